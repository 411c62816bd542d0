/*
 * Error listener of the profile submit request: whatever the HttpError holds, the activity shows
 * its toast for the fixed code BCSUpload.FAIL_REPORT_SERVER.
 */
package com.melnodex.oldboy.ui.view;

import com.melnodex.oldboy.base.http.HttpError;
import com.melnodex.oldboy.network.BCSUpload;
import com.melnodex.oldboy.network.NetworkListeners;

/**
 * The edited profile could not be reported to the server.
 */
class SubmitErrorListener implements NetworkListeners.ErrorListener {

    private final EditUserInfoActivity activity;

    SubmitErrorListener(EditUserInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onError(HttpError error) {
        activity.showErrorToast(BCSUpload.FAIL_REPORT_SERVER);
    }
}
