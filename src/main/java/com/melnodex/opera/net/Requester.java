/*
 * Fires form POSTs through NetClient's shared OkHttp client and forgets them: the caller gets no
 * result, failures are logged as warnings and answers only by their status code.
 */
package com.melnodex.opera.net;

import com.melnodex.oldboy.log.Logger;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Posts reports whose answer nobody waits for.
 */
public class Requester {

    private static final String TAG = "Requester";
    private static final Requester INSTANCE = new Requester();

    public static Requester getInstance() {
        return INSTANCE;
    }

    /** Posts the map as a form; the result is only logged. */
    public void send(String url, Map<String, String> params) {
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            // A null value is sent as an empty field rather than being left out.
            form.add(e.getKey(), e.getValue() == null ? "" : e.getValue());
        }
        Request request = new Request.Builder().url(url).post(form.build()).build();
        // The call runs on OkHttp's threads, and send returns at once.
        NetClient.getInstance().getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Logger.warn(TAG, "send failed: " + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                Logger.debug(TAG, "sent, code " + response.code());
                // The response is closed unread so that its connection is released.
                response.close();
            }
        });
    }
}
