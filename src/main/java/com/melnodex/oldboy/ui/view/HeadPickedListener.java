/*
 * Result listener of the head-image picker. onResult stores the path for upload and previews the
 * image. onError is empty, so a failed pick keeps the previous one.
 */
package com.melnodex.oldboy.ui.view;

import android.net.Uri;

import com.melnodex.oldboy.ui.dialog.SelectPicDialog;

/**
 * The picked (square-cropped) head image of EditUserInfoActivity: kept as the file to upload
 * on save, and shown at once.
 */
class HeadPickedListener implements SelectPicDialog.ResultListener {

    private final EditUserInfoActivity activity;

    HeadPickedListener(EditUserInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onError(int errorCode) {
    }

    @Override
    public void onResult(Uri uri, String filePath) {
        activity.localIconPath = filePath;
        if (activity.headImage != null) {
            // The preview is set from the uri, while the stored file path is what gets uploaded.
            activity.headImage.setImageURI(uri);
        }
    }
}
