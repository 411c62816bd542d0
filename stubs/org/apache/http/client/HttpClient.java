package org.apache.http.client;
/*
 * Stand-in for Apache HttpClient (org.apache.http), which the Android API jar used for this
 * build no longer carries; only the pieces HttpRequestService calls, on HttpURLConnection.
 */

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;

import java.io.IOException;

public interface HttpClient {
    HttpResponse execute(HttpUriRequest request) throws IOException;
}
