/*
 * Sure-button handler from DownloadMusicDetailFrgV2. The bean and its list position are captured
 * when the dialog is built and passed unchanged to restartDownload on tap.
 */
package com.melnodex.oldboy.ui.view.mine;

import com.melnodex.oldboy.ui.dialog.ConfirmDialog;
import com.melnodex.oldboy.data.CommonBean;

/**
 * Confirmed without storage access: the download resumes.
 */
class ResumeDialogListener implements ConfirmDialog.OnSureClickListener {
    final DownloadMusicDetailFrgV2 frg;
    final CommonBean bean;
    final int position;

    ResumeDialogListener(DownloadMusicDetailFrgV2 frg, CommonBean bean, int position) {
        this.frg = frg;
        this.bean = bean;
        this.position = position;
    }

    @Override
    public void onSureClick() {
        frg.restartDownload(bean, position);
    }
}
