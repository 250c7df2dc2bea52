/*
 * Configures Glide so GlideUrl models load their InputStream through ExpandHttpUrlLoader, which
 * makes an ExpandHttpUrlFetcher for each request. registerComponents builds one OkHttpClient with
 * ExpandHttpUrlFetcher.ProgressInterceptor and installs a factory that gives every loader that
 * same client. Manifest parsing is off, so modules declared in the manifest are not loaded.
 */
package com.zenribex.airdiskhdd.utils;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;

import java.io.InputStream;

import okhttp3.OkHttpClient;

/**
 * The app's Glide module: every http(s) model (GlideUrl, and String/Uri addresses that Glide turns
 * into GlideUrls) is fetched by ExpandHttpUrlFetcher over one OkHttp client that reports download
 * progress to ProgressManager.
 */
@GlideModule
public class AirDiskGlideModule extends com.bumptech.glide.module.AppGlideModule {

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        // Built once per registration and shared by every loader the factory makes, so all image
        // downloads pass through the interceptor and share one connection pool.
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new ExpandHttpUrlFetcher.ProgressInterceptor())
                .build();
        // replace removes any earlier GlideUrl-to-InputStream loaders, so this one serves all such
        // requests.
        registry.replace(GlideUrl.class, InputStream.class, new ExpandHttpUrlLoader.Factory(client));
    }

    @Override
    public boolean isManifestParsingEnabled() {
        return false;
    }

    public static class ExpandHttpUrlLoader implements ModelLoader<GlideUrl, InputStream> {
        private final OkHttpClient client;

        ExpandHttpUrlLoader(OkHttpClient client) {
            this.client = client;
        }

        @Override
        public LoadData<InputStream> buildLoadData(GlideUrl model, int width, int height, Options options) {
            // The GlideUrl itself is the cache key, so the same address maps to the same cached
            // entry.
            return new LoadData<>(model, new ExpandHttpUrlFetcher(model, client));
        }

        @Override
        public boolean handles(GlideUrl model) {
            // Accepts every GlideUrl, so no model falls through to another loader.
            return true;
        }

        public static class Factory implements ModelLoaderFactory<GlideUrl, InputStream> {
            private final OkHttpClient client;

            public Factory(OkHttpClient client) {
                this.client = client;
            }

            @Override
            public ModelLoader<GlideUrl, InputStream> build(MultiModelLoaderFactory multiFactory) {
                return new ExpandHttpUrlLoader(client);
            }

            @Override
            public void teardown() {
            }
        }
    }
}
