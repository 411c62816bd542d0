package org.apache.http.client.methods;
/*
 * Stand-in for Apache HttpClient (org.apache.http), which the Android API jar used for this
 * build no longer carries; only the pieces HttpRequestService calls, on HttpURLConnection.
 */

import java.net.URI;

public class HttpGet implements HttpUriRequest {
    private final URI uri;

    public HttpGet(String uri) {
        this.uri = URI.create(uri);
    }

    @Override
    public String getMethod() {
        return "GET";
    }

    @Override
    public URI getURI() {
        return uri;
    }
}
