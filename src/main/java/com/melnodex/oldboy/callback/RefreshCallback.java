/*
 * MessageObserver with one call to refresh and one to load more.
 */
package com.melnodex.oldboy.callback;

import com.melnodex.oldboy.base.messagemgr.MessageObserver;

public interface RefreshCallback extends MessageObserver {

    void onRefresh();

    void onLoadMore();
}
