/*
 * Answers where an item can be played from on the device, through two shared strategy objects:
 * Local checks the download record and the file on disk and gives a file Uri, while Library gives
 * the item's own filePath when that file exists. Both give null rather than throwing when there is
 * nothing.
 */
package com.melnodex.opera.media;

import android.net.Uri;

import com.melnodex.opera.data.DownloadTask;
import com.melnodex.opera.download.DownloadManager;

import java.io.File;

/**
 * Where a video can be played from on this device: the downloaded file (local) or a file the
 * item names in the device's media library. Each gives null when it has nothing.
 */
public class MediaProvider {

    public interface Local {
        /** The downloaded file of the item in the given quality, null when not downloaded. */
        Uri getUri(DownloadTask task, String quality);
    }

    public interface Library {
        /** A file path for the item outside the downloads, null when there is none. */
        String getUrl(DownloadTask task, String quality);
    }

    private static final Local LOCAL = new Local() {
        @Override
        public Uri getUri(DownloadTask task, String quality) {
            File file = new File(DownloadManager.getFilePath(task));
            // Both the download record and the file are needed, so a task marked downloaded whose
            // file was deleted gives null.
            if (DownloadManager.getInstance().isDownloaded(task.id) && file.exists()) {
                return Uri.fromFile(file);
            }
            return null;
        }
    };

    private static final Library LIBRARY = new Library() {
        @Override
        public String getUrl(DownloadTask task, String quality) {
            if (task.filePath != null && new File(task.filePath).exists()) {
                return task.filePath;
            }
            return null;
        }
    };

    public static Local getLocal() {
        return LOCAL;
    }

    public static Library getLibrary() {
        return LIBRARY;
    }
}
