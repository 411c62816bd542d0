/*
 * Writes either a Bitmap compressed at quality 100 or Base64 text decoded to raw bytes. Both go
 * through a FileOutputStream from the shared open helper, which first creates any missing parent
 * folders. Each method returns false on null input or on failure and always closes the stream.
 */
package com.melnodex.ui.utils;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/** Writes images to files as JPEG; the folders on the way are made. */
public final class ImageSaver {

    private ImageSaver() {
    }

    public static boolean saveImage(Bitmap bitmap, String path) {
        // A null bitmap or path returns false before any file is touched.
        if (bitmap == null || path == null) {
            return false;
        }
        OutputStream out = null;
        try {
            out = open(path);
            // The result is compress's own success flag.
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            // Runs on every path, including the returns inside try.
            close(out);
        }
    }

    /** Decodes the Base64 text (an optional "data:...;base64," head is skipped) into the file. */
    public static boolean saveBase64Image(String base64, String path) {
        if (base64 == null || path == null) {
            return false;
        }
        // Example: "data:image/png;base64,<payload>" keeps only <payload>. Text without the
        // "data:" head is decoded whole, even if it contains a comma.
        int comma = base64.indexOf(',');
        if (base64.startsWith("data:") && comma > 0) {
            base64 = base64.substring(comma + 1);
        }
        OutputStream out = null;
        try {
            // Decoding happens before the file is opened, so bad Base64 throws
            // IllegalArgumentException, which is caught below, and no file is created.
            byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
            out = open(path);
            out.write(bytes);
            return true;
        } catch (IOException | IllegalArgumentException e) {
            e.printStackTrace();
            return false;
        } finally {
            close(out);
        }
    }

    private static OutputStream open(String path) throws IOException {
        File file = new File(path);
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            // The mkdirs result is not checked; if it fails, FileOutputStream throws
            // FileNotFoundException, an IOException the callers catch.
            dir.mkdirs();
        }
        return new FileOutputStream(file);
    }

    private static void close(OutputStream out) {
        if (out != null) {
            try {
                // A failure on close is ignored, because the save result is already decided.
                out.close();
            } catch (IOException e) {
                // nothing more to do
            }
        }
    }
}
