/*
 * Gives the whole app one shared holder of Retrofit clients for the vendor cloud. getRetrofit
 * keeps one client for each call style: slot 1 returns RxJava Observables and slot 0 returns plain
 * Calls. Each client is built on first use with 15-second connect and read timeouts and a Gson
 * converter, and the cached client is returned after that.
 */
package com.zenribex.airdiskhdd.server;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit client of the vendor cloud (the AirdiskHDD/... paths of DMService).
 */
public class DMServiceRequester {

    /**
     * Retrofit requires the base URL to end with a slash; the relative paths of the calls are
     * resolved against it.
     */
    public static final String BASE_URL = "http://a.vendor.example/";
    public static final String APP_ID = "YOUR_APP_ID";
    public static final String APP_KEY = "YOUR_APP_KEY";

    /**
     * volatile lets the double-checked getInstance see a fully built instance from another thread;
     * the lock is taken only while the instance is still null.
     */
    private static volatile DMServiceRequester sInstance;
    private final Retrofit[] retrofits = new Retrofit[2];

    public static DMServiceRequester getInstance() {
        if (sInstance == null) {
            synchronized (DMServiceRequester.class) {
                if (sInstance == null) {
                    sInstance = new DMServiceRequester();
                }
            }
        }
        return sInstance;
    }

    /**
     * withRx: calls return rx Observables (every DMService method does); otherwise plain Calls.
     */
    public synchronized Retrofit getRetrofit(boolean withRx) {
        // The boolean picks the slot, so the two clients never replace each other.
        int i = withRx ? 1 : 0;
        if (retrofits[i] == null) {
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(15, TimeUnit.SECONDS)
                    .build();
            Retrofit.Builder builder = new Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create());
            if (withRx) {
                // Only the client built here can serve interface methods that return Observable;
                // the plain client has no adapter for them.
                builder.addCallAdapterFactory(RxJavaCallAdapterFactory.create());
            }
            retrofits[i] = builder.build();
        }
        return retrofits[i];
    }
}
