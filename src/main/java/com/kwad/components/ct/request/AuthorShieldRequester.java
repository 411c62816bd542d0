/*
 * Sends one author-shield request at a time for an author id and shield rule and reports the
 * outcome to a listener on the main thread. requestAuthorShield ignores calls while a request is
 * in flight, builds a NetworkRequester that creates the request and parses the JSON reply into an
 * AuthorShieldResponse, and posts success or failure to the main-looper handler tagged with this
 * instance. release cancels the current request and drops any posted callback not yet run.
 */
package com.kwad.components.ct.request;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;

import com.kwad.components.ct.response.model.home.AuthorShieldResponse;
import com.kwad.sdk.core.network.NetworkRequester;
import com.kwad.sdk.core.network.SimpleRequestListener;

import org.json.JSONException;
import org.json.JSONObject;

public final class AuthorShieldRequester {

    /**
     * Set before the request starts and cleared only inside the posted callback, after the
     * listener runs; while true, new calls return at once and their listener is never called.
     */
    boolean requesting = false;

    /**
     * Static, so all instances share it. release() removes only the posted callbacks queued by
     * this instance.
     */
    final static Handler mHandler = new Handler(Looper.getMainLooper());
    private NetworkRequester<AuthorShieldRequest, AuthorShieldResponse> authorShieldRequest;

    public interface AuthorShieldListener {
        @MainThread
        void onSuccess();
        @MainThread
        void onFailure();
    }

    public final void requestAuthorShield(final String authorId, final int shieldRule, final AuthorShieldListener listener) {
        if (requesting) {
            return;
        }
        requesting = true;
        this.authorShieldRequest = new NetworkRequester<AuthorShieldRequest, AuthorShieldResponse>() {
            @NonNull
            @Override
            public final AuthorShieldRequest createRequest() {
                return new AuthorShieldRequest(authorId, shieldRule);
            }

            @NonNull
            @Override
            public final AuthorShieldResponse parseData(String str) throws JSONException {
                // A malformed body makes the JSONObject constructor throw JSONException, which
                // parseData passes on to the requester.
                JSONObject jsonObject = new JSONObject(str);
                AuthorShieldResponse response = new AuthorShieldResponse();
                response.parseJson(jsonObject);
                return response;
            }
        };
        this.authorShieldRequest.request(new SimpleRequestListener<AuthorShieldRequest, AuthorShieldResponse>() {
            @Override
            public final void onError(@NonNull AuthorShieldRequest request, int netErrorCode, String errorMsg) {
                // Posting with this instance as token at the current uptime runs the callback on
                // the main thread as soon as possible, while still letting release remove it by
                // token.
                mHandler.postAtTime(new Runnable() {
                    @Override
                    public final void run() {
                        // The listener runs before requesting is reset, so a new request started
                        // from inside onFailure is ignored.
                        listener.onFailure();
                        requesting = false;
                    }
                }, AuthorShieldRequester.this, SystemClock.uptimeMillis());
            }

            @Override
            public final void onSuccess(@NonNull AuthorShieldRequest request, @NonNull final AuthorShieldResponse authorShieldResponse) {
                mHandler.postAtTime(new Runnable() {
                    @Override
                    public final void run() {
                        // Same order as onFailure: a request started from inside onSuccess is
                        // ignored.
                        listener.onSuccess();
                        requesting = false;
                    }
                }, AuthorShieldRequester.this, SystemClock.uptimeMillis());
            }
        });
    }

    public final void release() {
        if (this.authorShieldRequest != null) {
            this.authorShieldRequest.cancel();
        }
        // Runs even when no request exists, dropping any result already posted but not yet
        // delivered.
        mHandler.removeCallbacksAndMessages(this);
    }
}
