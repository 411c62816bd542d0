/*
 * Builds a GET url from a base and ordered parameters; values are URL-encoded as UTF-8, while keys
 * are appended as given.
 */
package com.melnodex.opera.request;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A GET request of the opera service: base url plus query parameters in insertion order.
 */
public class LoadRequest {

    private final String baseUrl;
    private final Map<String, String> params = new LinkedHashMap<>();

    public LoadRequest(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public LoadRequest add(String key, Object value) {
        // Null becomes an empty value, and re-adding a key replaces its value but keeps its first
        // position.
        params.put(key, value == null ? "" : String.valueOf(value));
        return this;
    }

    /**
     * For example base "http://h/s.php?" with ac=list and page=2 gives
     * "http://h/s.php?ac=list&page=2".
     */
    public String getUrl() {
        StringBuilder sb = new StringBuilder(baseUrl);
        // A base that already ends in ? or & needs no separator before the first parameter.
        boolean first = baseUrl.endsWith("?") || baseUrl.endsWith("&");
        if (!first && !params.isEmpty()) {
            // For example, a base without ? gets ? before ac=list, a base with a query already
            // gets &, and with no parameters the base is returned unchanged.
            sb.append(baseUrl.contains("?") ? '&' : '?');
            first = true;
        }
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (!first) {
                sb.append('&');
            }
            first = false;
            sb.append(e.getKey()).append('=').append(encode(e.getValue()));
        }
        return sb.toString();
    }

    /** The url is also the key its answer is cached under. */
    public String getCacheKey() {
        return getUrl();
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    @Override
    public String toString() {
        return getUrl();
    }
}
