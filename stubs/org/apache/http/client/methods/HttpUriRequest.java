package org.apache.http.client.methods;
/*
 * Stand-in for Apache HttpClient (org.apache.http), which the Android API jar used for this
 * build no longer carries; only the pieces HttpRequestService calls, on HttpURLConnection.
 */

import java.net.URI;

public interface HttpUriRequest {
    String getMethod();

    URI getURI();
}
