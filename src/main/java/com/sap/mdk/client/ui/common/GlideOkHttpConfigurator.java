/*
 * Configures Glide with a 50 MB bitmap pool and an internal disk cache sized from the cache
 * settings. It also loads images over the network through the OkHttp client from ClientProvider,
 * replacing the excluded stock OkHttp module.
 */
package com.sap.mdk.client.ui.common;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.annotation.Excludes;
import com.bumptech.glide.integration.okhttp3.OkHttpLibraryGlideModule;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool;
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.AppGlideModule;
import com.sap.cloud.mobile.foundation.common.ClientProvider;
import com.sap.mdk.client.foundation.SharedLoggerManager;

import java.io.InputStream;

import okhttp3.OkHttpClient;

/**
 * The Glide configuration to enable image loading using OkHttp with SAP Mobile Services supplied configuration.
 *
 */
@Excludes({OkHttpLibraryGlideModule.class})
public class GlideOkHttpConfigurator extends AppGlideModule {

    /**
     * {@inheritDoc}
     */
    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        builder.setBitmapPool(new LruBitmapPool(50 *1024*1024));
        // Defaults to 1 GB (1024 × 1024 × 1024 bytes) unless ImageCacheSizeMB holds a positive
        // value. For example, 200 gives 209715200 bytes.
        long cacheSizeInBytes = CommonUtil.getCacheSize(1024L * 1024L * 1024L, "ImageCacheSizeMB");
        builder.setDiskCache(new InternalCacheDiskCacheFactory(context, cacheSizeInBytes));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        OkHttpClient okHttpClient = ClientProvider.get();
        glide.getRegistry()
                .replace(GlideUrl.class, InputStream.class, new OkHttpUrlLoader.Factory(okHttpClient));
        SharedLoggerManager.mdcInfo("-> OKHTTPClient configured with Glide");
    }
}
