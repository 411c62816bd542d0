package org.apache.http.util;
/*
 * Stand-in for Apache HttpClient (org.apache.http), which the Android API jar used for this
 * build no longer carries; only the pieces HttpRequestService calls, on HttpURLConnection.
 */

import org.apache.http.HttpEntity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class EntityUtils {

    private EntityUtils() {
    }

    /** The whole body in the given charset (ISO-8859-1 when null); null for a null entity. */
    public static String toString(HttpEntity entity, String defaultCharset) throws IOException {
        if (entity == null) {
            return null;
        }
        InputStream in = entity.getContent();
        if (in == null) {
            return null;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // This stub always decodes with this charset or ISO-8859-1, while Apache's EntityUtils
            // first uses the charset named in the entity's Content-Type header.
            return out.toString(defaultCharset != null ? defaultCharset : "ISO-8859-1");
        } finally {
            in.close();
        }
    }
}
