/*
 * Wraps the downloading list adapter for one album, built on the app context, and reuses its
 * selection as the playing rid: the selected-position slot holds a rid rather than a row index.
 */
package com.melnodex.oldboy.ui.adapter;

import com.melnodex.oldboy.App;
import com.melnodex.oldboy.data.CommonBean;

/**
 * The download rows of one album: the downloading list's rows, where the playing row is the one
 * whose rid is the playing rid.
 */
public class DownloadAdapter extends DownloadingListAdapter {

    public DownloadAdapter() {
        super(App.getContext());
    }

    public void setPlayingRid(int rid) {
        setSelectedPosition(rid);
    }

    public int getPlayingRid() {
        return getSelectedPosition();
    }

    public boolean removeItem(CommonBean bean) {
        return remove(bean);
    }
}
