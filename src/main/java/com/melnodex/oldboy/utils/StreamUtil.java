/*
 * Copies the stream in 8 KB chunks into memory and decodes the bytes once at the end.
 */
package com.melnodex.oldboy.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a whole stream as UTF-8 text; null when the stream is null or cannot be read. The stream
 * is left open for its owner to close.
 */
public class StreamUtil {

    public static String readString(InputStream in) {
        if (in == null) {
            return null;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // Decoding once at the end keeps intact a multi-byte character that is split across
            // two chunks.
            return out.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
