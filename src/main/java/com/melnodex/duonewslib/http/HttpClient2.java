/*
 * Builds a GET url from a base and a query map, sends it asynchronously on the shared OkHttp
 * client, and parses a successful body into the requested class with Gson. Every outcome goes
 * through the main handler, including a url that cannot be parsed. A Task wraps the OkHttp call,
 * and its cancel flag is checked at delivery time. Because of that, a cancelled request never
 * reaches the callback from deliver, even when its response has already arrived.
 */
package com.melnodex.duonewslib.http;

import com.google.gson.Gson;
import com.melnodex.duonewslib.DuoNewsLib;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

/**
 * GET requests whose JSON body is read into a bean with Gson.
 */
public class HttpClient2 {

    /**
     * Requests url with params as its query and hands the parsed body (or the failure) to callback
     * on the main thread, unless the returned task was cancelled first.
     */
    public static <T> IHttpTask get(String url, Map<String, String> params, final Class<T> cls,
                                  final HttpCallback<T> callback) {
        // HttpUrl.parse returns null for text that is not an http or https url; the failure is
        // posted rather than thrown, so callers handle every error in one place.
        HttpUrl base = HttpUrl.parse(url);
        if (base == null) {
            DuoNewsLib.getMainHandler().post(() -> callback.onFailure(new IllegalArgumentException(url)));
            // A Task with no call: cancelling it only sets the flag.
            return new Task(null);
        }
        HttpUrl.Builder builder = base.newBuilder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // addQueryParameter percent-encodes both key and value.
                builder.addQueryParameter(entry.getKey(), entry.getValue());
            }
        }
        Request request = new Request.Builder().url(builder.build()).get().build();
        Call call = HttpClient.getInstance().getClient().newCall(request);
        final Task task = new Task(call);
        // enqueue runs these callbacks on OkHttp's dispatcher threads, which is why both paths go
        // through deliver.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(task, null, e, callback);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // A non-2xx code or a missing body becomes an IOException so it takes the same
                    // catch path; for example, a 404 reaches the callback as an IOException with
                    // the message "HTTP 404".
                    if (!response.isSuccessful() || response.body() == null) {
                        throw new IOException("HTTP " + response.code());
                    }
                    // string() reads the whole body into memory; a Gson exception on malformed
                    // JSON is caught below.
                    T result = new Gson().fromJson(response.body().string(), cls);
                    deliver(task, result, null, callback);
                } catch (Exception e) {
                    deliver(task, null, e, callback);
                } finally {
                    // Closing in finally releases the response whether parsing succeeded or threw.
                    response.close();
                }
            }
        });
        return task;
    }

    /**
     * Called on an OkHttp thread, so both the cancel check and the callback are moved into the
     * posted block. Checking there rather than here also catches a cancel made after the response
     * arrived but before the main thread ran the block.
     */
    private static <T> void deliver(final Task task, final T result, final Exception error,
                                    final HttpCallback<T> callback) {
        DuoNewsLib.getMainHandler().post(() -> {
            if (task.isCanceled()) {
                return;
            }
            // A null result, which Gson returns for an empty body, is treated as a failure, and
            // error is null in that case.
            if (error != null || result == null) {
                callback.onFailure(error);
            } else {
                callback.onSuccess(result);
            }
        });
    }

    private static class Task implements IHttpTask {
        private final Call call;
        /**
         * volatile because the posted delivery reads it on a different thread from the one the
         * network callback ran on.
         */
        private volatile boolean canceled;

        Task(Call call) {
            this.call = call;
        }

        @Override
        public void cancel() {
            // The flag is set first, so a delivery that is already posted is dropped even if the
            // call has finished.
            canceled = true;
            if (call != null) call.cancel();
        }

        @Override
        public boolean isCanceled() {
            return canceled;
        }
    }
}
