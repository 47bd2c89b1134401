/*
 * Glide model loader that accepts every SQLColumnValue, keys the cache on the model object and
 * streams the model's byte data through GlideCustomDataFetcher, ignoring width, height and
 * options.
 */
package com.quarelia.glidewrappers;

import com.quarelia.sqlitemasterpro2.SQLColumnValue;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.signature.ObjectKey;

import java.io.InputStream;

public final class GlideCustomModelLoader implements ModelLoader<SQLColumnValue, InputStream>
{
	@Override
	public boolean handles(SQLColumnValue model)
	{
		return true;
	}
	
	@Override 
	public LoadData<InputStream> buildLoadData(SQLColumnValue model, int width, int height, Options options)
	{
		return new LoadData<InputStream>(new ObjectKey( model ),new GlideCustomDataFetcher( model ));
	}
}
