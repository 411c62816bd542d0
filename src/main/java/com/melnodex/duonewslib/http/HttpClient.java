/*
 * Holds one shared OkHttpClient for the news module. init builds it once, with 15-second connect
 * and read timeouts and a disk cache at DuoNewsLib's cache path when one is set. getClient returns
 * that client. If getClient runs before init, it creates a plain client, and init then returns
 * early, so init must come first for the timeouts and cache to apply.
 */
package com.melnodex.duonewslib.http;

import com.melnodex.duonewslib.DuoNewsLib;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

/**
 * The news module's one OkHttp client, with its response cache in the configured folder.
 */
public class HttpClient {

    /**
     * 10 × 1024 × 1024 = 10,485,760 bytes.
     */
    private static final long CACHE_SIZE = 10 * 1024 * 1024;
    private static final HttpClient INSTANCE = new HttpClient();

    private OkHttpClient client;

    public static HttpClient getInstance() {
        return INSTANCE;
    }

    public synchronized void init() {
        if (client != null) {
            return;
        }
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS);
        String cachePath = DuoNewsLib.getInstance().getHttpCachePath();
        // With no cache path, the client is built without a response cache.
        if (cachePath != null) {
            builder.cache(new Cache(new File(cachePath), CACHE_SIZE));
        }
        client = builder.build();
    }

    public synchronized OkHttpClient getClient() {
        if (client == null) {
            client = new OkHttpClient();
        }
        return client;
    }
}
