/*
 * Loads a whole raw resource into memory through the app context.
 */
package com.gallavia.ksing.util;

import com.gallavia.ksing.AppContext;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a raw resource of the app whole.
 */
public class ResourceBytes {

    /**
     * Returns null when the resource cannot be read.
     */
    public static byte[] read(int id) {
        InputStream in = null;
        try {
            in = AppContext.getContext().getResources().openRawResource(id);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // Reads 4096 bytes at a time until the stream reports its end.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            // An empty resource gives an empty array, not null.
            return out.toByteArray();
        } catch (Exception e) {
            // Any failure, including a missing resource id, turns into null rather than an
            // exception.
            return null;
        } finally {
            // The stream is closed on both paths, and close errors are ignored.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
    }
}
