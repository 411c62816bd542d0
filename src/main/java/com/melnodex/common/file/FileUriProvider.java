/*
 * Wraps Uri.fromFile to give a file-scheme Uri of the file's path, through static use only.
 */
package com.melnodex.common.file;

import android.net.Uri;

import java.io.File;

/** Uris of local files (file:// ones; the app declares no FileProvider). */
public final class FileUriProvider {

    private FileUriProvider() {
    }

    public static Uri getUri(File file) {
        return Uri.fromFile(file);
    }
}
