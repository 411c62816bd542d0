/*
 * Runs GET requests whose answers must be JSON objects and delivers the results through listeners.
 * request first hands any stored answer for the same url to the cache listener, synchronously on
 * the caller's thread, and then enqueues the call on OkHttp. The network outcome is posted to the
 * main thread as either onSuccess then onFinish, or onError alone. Successful bodies are stored by
 * url in an in-memory map that the caller's thread and OkHttp's threads share, and Requester uses
 * the same OkHttp client.
 */
package com.melnodex.opera.net;

import android.os.Handler;
import android.os.Looper;

import com.melnodex.opera.core.error.LoadError;
import com.melnodex.opera.net.callback.CacheListener;
import com.melnodex.opera.net.callback.ErrorListener;
import com.melnodex.opera.net.callback.SuccessListener;
import com.melnodex.opera.request.LoadRequest;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Sends opera's JSON requests with OkHttp and answers on the main thread. Answers are kept in
 * memory by url, so a later request of the same url can show the last answer first.
 */
public class NetClient {

    private static final NetClient INSTANCE = new NetClient();

    /**
     * Connect and read each give up after 30 seconds, which arrives in onFailure as an error with
     * code 0.
     */
    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Keyed by the full url, parameters included, and guarded by its own lock because OkHttp
     * writes it from its threads.
     */
    private final Map<String, String> cache = new HashMap<>();

    public static NetClient getInstance() {
        return INSTANCE;
    }

    OkHttpClient getClient() {
        return client;
    }

    /**
     * With a cache listener and useCache, a stored answer is handed over at once, before the
     * network one. Answers that are not a JSON object count as errors.
     */
    public void request(final LoadRequest request, final CacheListener<JSONObject> cacheListener,
                        boolean useCache, final SuccessListener<JSONObject> success,
                        final ErrorListener error) {
        final String url = request.getUrl();
        // Without both a cache listener and useCache nothing is read from the map, though the
        // answer is still stored afterwards.
        if (useCache && cacheListener != null) {
            String stored;
            synchronized (cache) {
                stored = cache.get(url);
            }
            if (stored != null) {
                try {
                    cacheListener.onCache(new JSONObject(stored));
                } catch (JSONException e) {
                    // a broken entry is skipped; the network answer follows anyway
                }
            }
        }
        client.newCall(new Request.Builder().url(url).get().build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Code 0 marks a failure with no HTTP status, such as a timeout or no connection.
                postError(error, new LoadError(0, e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    if (!response.isSuccessful()) {
                        postError(error, new LoadError(response.code(), response.message()));
                        return;
                    }
                    String body;
                    try {
                        // A missing body becomes an empty string, which then fails JSON parsing
                        // and is reported as a bad json error.
                        body = response.body() == null ? "" : response.body().string();
                    } catch (IOException e) {
                        postError(error, new LoadError(0, e.getMessage()));
                        return;
                    }
                    final JSONObject json;
                    try {
                        json = new JSONObject(body);
                    } catch (JSONException e) {
                        postError(error, new LoadError(response.code(), "bad json: " + e.getMessage()));
                        return;
                    }
                    // Only bodies that parsed as a JSON object are stored, so a failed or non-JSON
                    // answer keeps the previous entry.
                    synchronized (cache) {
                        cache.put(url, body);
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // With no success listener the answer is still cached, but nobody is
                            // told.
                            if (success != null) {
                                success.onSuccess(json);
                                success.onFinish();
                            }
                        }
                    });
                } finally {
                    // Closing in finally frees the connection on every path, including the early
                    // error returns.
                    response.close();
                }
            }
        });
    }

    private void postError(final ErrorListener listener, final LoadError loadError) {
        if (listener == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onError(loadError);
            }
        });
    }
}
