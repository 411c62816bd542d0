package com.melnodex.oldboy.callback;

import com.melnodex.oldboy.data.CommonBean;
import com.melnodex.oldboy.download.DownloadState;

/**
 * Implements every DownloadObserver method as a no-op, so a subclass overrides only the events it
 * handles.
 */
public class DownloadListener2 implements DownloadObserver {

    @Override
    public void onItemProgress(CommonBean bean, long count) {

    }

    @Override
    public void onItemStateChanged(CommonBean bean, DownloadState state) {

    }

    @Override
    public void onRangeChanged(int start, int count) {

    }

    @Override
    public void onItemAdded(CommonBean bean) {

    }

    @Override
    public void onItemRemoved(int position) {

    }

    @Override
    public void onCountChanged(int count) {

    }

    @Override
    public void onItemIndexChanged(CommonBean downloadTask, int i) {

    }
}
