package com.quarelia.glidewrappers;

import com.quarelia.sqlitemasterpro2.SQLColumnValue;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.data.DataFetcher;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/**
 * Glide fetcher that serves the blob bytes of one SQLColumnValue as an in-memory stream.
 */
public class GlideCustomDataFetcher implements DataFetcher<InputStream> 
{
	private final SQLColumnValue model;
	private boolean cancelled = false;
	
	public GlideCustomDataFetcher(SQLColumnValue model) 
	{
		this.model=model;
	}
	
	@Override
	public void loadData(Priority priority, DataCallback<? super InputStream> callback)
	{
		// A cancelled or null-model load returns without calling the callback, so Glide gets
		// neither data nor a failure from this fetcher.
		if (cancelled) 
		{
			return;
		}

		if( model == null ) 
		{
			return;
		}

		// We make sure we aren't cancelled and if we aren't we'll pass
		// off our loaded InputStream to the callback as soon as it is
		// available.

		if( cancelled ) 
		{
			return;
		}

		// Wraps the bytes already held by the model; nothing is read from disk or network here.
		callback.onDataReady( new ByteArrayInputStream( model.getbData( )) );
	}

	@Override
	public void cleanup()
	{}

	@Override
	public void cancel() 
	{
		cancelled = true;
	}

	@Override
	public Class<InputStream> getDataClass()
	{
		return InputStream.class;
	}

	@Override
	public DataSource getDataSource() 
	{
		// Reported as REMOTE, which Glide uses when deciding how to cache the result.
		return DataSource.REMOTE;
	}
}
