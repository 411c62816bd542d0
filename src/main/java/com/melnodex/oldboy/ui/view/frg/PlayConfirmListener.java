/*
 * Sure-button handler for the play confirmation dialog. It carries the fragment, the play list and
 * the start position, and on click it requests storage permission with a PlayPermissionListener
 * that reads those values back.
 */
package com.melnodex.oldboy.ui.view.frg;

import com.melnodex.oldboy.ui.dialog.ConfirmDialog;
import com.melnodex.oldboy.utils.PermissionUtils2;

import java.util.List;

class PlayConfirmListener implements ConfirmDialog.OnSureClickListener {
    final VideoListFrg frg;
    final List list;
    final int position;

    PlayConfirmListener(VideoListFrg frg, List list, int position) {
        this.frg = frg;
        this.list = list;
        this.position = position;
    }

    @Override
    public void onSureClick() {
        PermissionUtils2.requestStoragePermission(new PlayPermissionListener(this));
    }
}
