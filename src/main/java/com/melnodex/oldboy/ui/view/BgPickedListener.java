/*
 * Result listener of the background picker. onResult stores the path on EditUserInfoActivity for
 * upload at save time and loads a preview. onError does nothing, so an earlier pick stays.
 */
package com.melnodex.oldboy.ui.view;

import android.net.Uri;
import android.text.TextUtils;

import com.melnodex.oldboy.R;
import com.melnodex.oldboy.ui.dialog.SelectPicDialog;
import com.melnodex.oldboy.ui.utils.ImageLoader2;

/**
 * The picked (6:5 cropped) background image of EditUserInfoActivity: kept as the file to upload
 * on save, and shown at once when the picker gave a path.
 */
class BgPickedListener implements SelectPicDialog.ResultListener {

    private final EditUserInfoActivity activity;

    BgPickedListener(EditUserInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onError(int errorCode) {
    }

    @Override
    public void onResult(Uri uri, String filePath) {
        // Stored even when empty, and it replaces any earlier path.
        activity.localBgPath = filePath;
        if (activity.topBgView != null && !TextUtils.isEmpty(filePath)) {
            ImageLoader2.load(activity, filePath, activity.topBgView, R.drawable.ic_user_detail_default_bg);
        }
    }
}
