/*
 * Holds the token in memory. It is loaded lazily through SpHelper on the first getToken call and
 * written back by saveToken. A missing token becomes an empty string and is logged, so requests
 * still go out.
 */
package com.melnodex.duonewslib.manager;

import com.melnodex.duonewslib.utils.SpHelper;
import com.melnodex.oldboy.log.Logger;

/**
 * The access token of the news service. The service gives a token only to a registered partner,
 * and the partner key is not in the project, so initToken leaves the token empty unless one was
 * stored before.
 */
public class TokenManager {

    private static final String TAG = "TokenManager";
    private static final String KEY_TOKEN = "news_access_token";
    private static final TokenManager INSTANCE = new TokenManager();

    /**
     * Null until initToken or saveToken runs.
     */
    private String token;

    public static TokenManager getInstance() {
        return INSTANCE;
    }

    public void initToken() {
        token = SpHelper.get(KEY_TOKEN, "");
        if (token.isEmpty()) {
            Logger.a(TAG, "no news access token: the partner key is not configured");
        }
    }

    public String getToken() {
        // Loads only once, so an empty token is not looked up again on later calls.
        if (token == null) {
            initToken();
        }
        return token;
    }

    public void saveToken(String token) {
        this.token = token;
        SpHelper.put(KEY_TOKEN, token);
    }
}
