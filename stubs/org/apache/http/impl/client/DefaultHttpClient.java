package org.apache.http.impl.client;
/*
 * Stand-in for Apache HttpClient (org.apache.http), which the Android API jar used for this
 * build no longer carries; only the pieces HttpRequestService calls, on HttpURLConnection.
 */

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

public class DefaultHttpClient implements HttpClient {

    @Override
    public HttpResponse execute(HttpUriRequest request) throws IOException {
        final HttpURLConnection conn = (HttpURLConnection) request.getURI().toURL().openConnection();
        conn.setRequestMethod(request.getMethod());
        final int code = conn.getResponseCode();
        final HttpEntity entity = new HttpEntity() {
            @Override
            public InputStream getContent() throws IOException {
                // Status 400 and up reads HttpURLConnection's error stream, which is null when the
                // server sent no body, whereas Apache's client gives the body through the entity
                // for any status.
                return code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            }

            @Override
            public long getContentLength() {
                return conn.getContentLength();
            }
        };
        final StatusLine status = new StatusLine() {
            @Override
            public int getStatusCode() {
                return code;
            }
        };
        return new HttpResponse() {
            @Override
            public StatusLine getStatusLine() {
                return status;
            }

            @Override
            public HttpEntity getEntity() {
                return entity;
            }
        };
    }
}
