/*
 * Writes byte arrays or asset contents to files on disk, creating missing parent folders first.
 * Both methods report failure as false and close their streams in every case.
 */
package com.gallavia.ksing.utils;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Writes raw bytes to files: a debug dump of frames, or a copy of an asset.
 */
public class ByteFileSaver {

    /**
     * Writes data to path, creating the parent folder; returns false when writing fails.
     */
    public static boolean save(byte[] data, String path) {
        // Null input writes nothing. An empty array still creates an empty file and returns true.
        if (data == null || path == null) {
            return false;
        }
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            // The result of mkdirs is not checked; if the folder is still missing, opening the
            // stream fails and the method returns false.
            parent.mkdirs();
        }
        OutputStream out = null;
        try {
            // An existing file at path is overwritten.
            out = new FileOutputStream(file);
            out.write(data);
            return true;
        } catch (IOException e) {
            Log.w("ByteFileSaver", "save failed: " + e);
            return false;
        } finally {
            close(out);
        }
    }

    /**
     * Copies the asset to the file at dest unless that file already exists.
     */
    public static boolean copyAsset(Context context, String assetName, String dest) {
        File file = new File(dest);
        // An existing file counts as success on its own; its contents are not compared with the
        // asset.
        if (file.exists()) {
            return true;
        }
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getAssets().open(assetName);
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            Log.w("ByteFileSaver", "copyAsset failed: " + e);
            // The partial file is deleted so that a later call does not mistake it for a finished
            // copy.
            file.delete();
            return false;
        } finally {
            close(in);
            close(out);
        }
    }

    /**
     * Close errors are swallowed, so they never change the result already chosen.
     */
    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
            }
        }
    }
}
