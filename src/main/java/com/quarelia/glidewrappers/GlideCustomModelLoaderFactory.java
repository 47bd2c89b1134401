/*
 * Factory that gives Glide a new GlideCustomModelLoader on each build, ignoring the multi-factory;
 * teardown has nothing to release because the loader holds no state.
 */
package com.quarelia.glidewrappers;

import com.quarelia.sqlitemasterpro2.SQLColumnValue;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;

import java.io.InputStream;

public class GlideCustomModelLoaderFactory implements ModelLoaderFactory<SQLColumnValue, InputStream> 
{
	@Override
    public ModelLoader<SQLColumnValue, InputStream> build(MultiModelLoaderFactory multiFactory) 
	{
		return new GlideCustomModelLoader();
	}

	@Override
	public void teardown()
	{}
}
