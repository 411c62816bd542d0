/*
 * RefreshCallback whose refresh and load-more handlers both do nothing.
 */
package com.melnodex.oldboy.callback;

public class EmptyRefreshCallback implements RefreshCallback {

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {

    }
}
