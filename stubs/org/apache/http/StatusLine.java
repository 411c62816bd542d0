package org.apache.http;
/*
 * Stand-in for Apache HttpClient (org.apache.http), which the Android API jar used for this
 * build no longer carries; only the pieces HttpRequestService calls, on HttpURLConnection.
 */

public interface StatusLine {
    int getStatusCode();
}
