/*
 * Builds the destination path for saving a chat image or video into a melnodex folder of the
 * shared Pictures or Movies directory. Afterwards it asks the media scanner to index the file so
 * galleries list it. notifyMediaScan only finds something once the file exists at that path.
 */
package com.melnodex.chat;

import android.media.MediaScannerConnection;
import android.os.Environment;

import java.io.File;

/**
 * Where chat images and videos are saved for the user, and telling the gallery about them.
 */
public class ChatMediaManager {

    private final ChatApp app;

    ChatMediaManager(ChatApp app) {
        this.app = app;
    }

    /**
     * The file in the public pictures (or movies) folder under the name of the downloaded file,
     * with a .jpg (or .mp4) extension when it has none.
     */
    public String getSavePath(String path, boolean isVideo) {
        String name = new File(path).getName();
        // For example, "/cache/abc" saved as a video becomes "abc.mp4", while "photo.png" keeps
        // its name. Any dot, even a leading one, counts as an extension.
        if (name.lastIndexOf('.') < 0) {
            name = name + (isVideo ? ".mp4" : ".jpg");
        }
        File dir = new File(Environment.getExternalStoragePublicDirectory(
                isVideo ? Environment.DIRECTORY_MOVIES : Environment.DIRECTORY_PICTURES), "melnodex");
        // Creates the melnodex folder on first use so the returned path has a parent.
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new File(dir, name).getAbsolutePath();
    }

    public void notifyMediaScan(String path, boolean isVideo) {
        if (app.getApplication() == null) {
            return;
        }
        // The MIME type follows isVideo, not the file's actual extension.
        MediaScannerConnection.scanFile(app.getApplication(), new String[]{path},
                new String[]{isVideo ? "video/mp4" : "image/jpeg"}, null);
    }
}
