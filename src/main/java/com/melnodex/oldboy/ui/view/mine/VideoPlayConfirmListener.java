package com.melnodex.oldboy.ui.view.mine;

import com.melnodex.oldboy.data.CommonBean;
import com.melnodex.oldboy.ui.dialog.ConfirmDialog;
import com.melnodex.oldboy.utils.PermissionUtils2;

/**
 * Remembers the tapped download and its completedList index, so that after the confirm dialog the
 * storage permission can be requested and playback resumed.
 */
class VideoPlayConfirmListener implements ConfirmDialog.OnSureClickListener {
    /**
     * Creates a new instance of VideoPlayConfirmListener.
     *
     * @param fragment the MineHomeFrg instance
     * @param clickBean the clicked item bean
     * @param index the index of the video in the completed list
     */
    VideoPlayConfirmListener(MineHomeFrg fragment, CommonBean clickBean, int index) {
        homeFrg = fragment;
        bean = clickBean;
        position = index;
    }

    @Override
    public void onSureClick() {
        // The result listener reads homeFrg, bean and position from this object.
        PermissionUtils2.requestStoragePermission(new PermissionResultListener(this));
    }

    final MineHomeFrg homeFrg;

    final CommonBean bean;

    final int position;
}
