package com.melnodex.oldboy.callback;

import com.melnodex.oldboy.base.messagemgr.MessageObserver;
import com.melnodex.oldboy.data.CommonBean;
import com.melnodex.oldboy.download.DownloadState;

/**
 * Download item and list events; DownloadListener2 supplies no-op versions of all seven methods.
 */
public interface DownloadObserver extends MessageObserver {

    void onItemStateChanged(CommonBean item, DownloadState state);

    void onItemRemoved(int position);

    void onItemAdded(CommonBean item);

    void onItemProgress(CommonBean item, long count);

    void onRangeChanged(int start, int count);

    void onCountChanged(int count);

    void onItemIndexChanged(CommonBean item, int index);
}
