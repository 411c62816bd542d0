/*
 * Deletes every download on the page one at a time through the fragment's removeBean.
 */
package com.melnodex.oldboy.ui.view.mine;

import android.view.View;

import com.melnodex.oldboy.data.CommonBean;

import java.util.ArrayList;

/**
 * "确定" of the delete-all dialog: each download of the page is removed as its own delete does
 * it, which shows the empty page after the last one.
 */
class DeleteAllConfirmListener implements View.OnClickListener {
    final DownloadMusicDetailFrgV2 frg;

    DeleteAllConfirmListener(DownloadMusicDetailFrgV2 frg) {
        this.frg = frg;
    }

    @Override
    public void onClick(View v) {
        if (frg.allBeans == null) {
            return;
        }
        // The copy is taken first, so the loop is not disturbed if removeBean changes allBeans.
        for (CommonBean bean : new ArrayList<>(frg.allBeans)) {
            frg.removeBean(bean);
        }
    }
}
