/*
 * Registers a Glide loader that turns SQLColumnValue models into InputStreams, prepended so Glide
 * tries it before loaders already registered for that pair.
 */
package com.quarelia.sqlitemasterpro2;

import android.content.Context;

import com.quarelia.glidewrappers.GlideCustomModelLoaderFactory;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

import java.io.InputStream;

@GlideModule
public final class MyGlideModule extends AppGlideModule {
    @Override
    public void registerComponents(Context context, Glide glide, Registry registry){
        registry.prepend(SQLColumnValue.class, InputStream.class, new GlideCustomModelLoaderFactory());
    }

}
