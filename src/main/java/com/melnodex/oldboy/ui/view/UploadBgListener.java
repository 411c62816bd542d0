/*
 * Upload listener of the background image, the second step of the save chain. Success calls
 * submitProfile, while a failure shows the error code and ends the chain. The start, progress and
 * item callbacks are empty.
 */
package com.melnodex.oldboy.ui.view;

import com.melnodex.oldboy.network.BCSUpload;

/**
 * Upload of the new background image: when it is done the profile is sent; a failure shows the
 * upload's error code (BCSUpload.FAIL_*).
 */
class UploadBgListener implements BCSUpload.UploadListener {

    private final EditUserInfoActivity activity;

    UploadBgListener(EditUserInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onFinished() {
        activity.submitProfile();
    }

    @Override
    public void onError(int errorCode, Object object) {
        activity.showErrorToast(errorCode);
    }

    @Override
    public void onProgress(long finishSize, long totalSize) {
    }

    @Override
    public void onItemDone(int finishItem, int totalItem) {
    }
}
