/*
 * Settings a picker implementation accepts before it runs, plus the callback it reports through:
 * either an error code, or the picture as both a Uri and a file path.
 */
package com.melnodex.oldboy.ui.dialog;

import android.net.Uri;

/**
 * A picture picker (camera or album) that can crop what was picked: its settings and the
 * callback that receives the result.
 */
public interface CropPicker {

    /**
     * Gets the picked (and cropped) picture, or an error code.
     */
    interface ResultCallback {
        void onError(int errorCode);

        void onResult(Uri uri, String filePath);
    }

    void setAspectRatio(int aspectX, int aspectY);

    void setResultCallback(ResultCallback callback);

    void setLocalPicker(boolean useLocalPicker);

    void setMaxSize(int maxWidth, int maxHeight);
}
