/*
 * Wraps a SwipeRefreshLayout, held only weakly, and throttles its refreshes. Both a pull gesture
 * and requestRefresh show the spinner, but the client listener runs only if at least 5 seconds
 * have passed since the last forwarded refresh. Other methods forward to the layout while it is
 * still reachable. release drops the listener and the layout, after which every call does nothing.
 */
package com.melnodex.common.ui.view;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;

import com.melnodex.common.log.AppLog2;

import java.lang.ref.WeakReference;

/**
 * SwipeRefreshLayout辅助类
 */
public class SwipeRefreshHelper {
    private final static String TAG = "n";
    private long lastRefreshTime = 0;
    /**
     * Weak, so the helper does not keep the layout alive; every use checks both the reference and
     * its target.
     */
    private WeakReference<SwipeRefreshLayout> refreshLayoutRef;
    private SwipeRefreshLayout.OnRefreshListener refreshListener;

    public SwipeRefreshHelper(SwipeRefreshLayout refreshLayout) {
        refreshLayoutRef = new WeakReference<>(refreshLayout);
        // Pulls on the layout go through the same throttle as direct requestRefresh calls.
        refreshLayoutRef.get().setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                requestRefresh();
            }
        });
    }

    private void hideRefreshing() {
        setRefreshing(false);
    }

    public boolean isRefreshing() {
        return refreshLayoutRef != null && refreshLayoutRef.get() != null && refreshLayoutRef.get().isRefreshing();
    }

    /**
     * Stops the spinner before clearing the reference, since setRefreshing needs the layout.
     */
    public void release() {
        stopRefreshing();
        refreshListener = null;
        if (refreshLayoutRef != null) {
            if (refreshLayoutRef.get() != null) {
                refreshLayoutRef.clear();
            }
            refreshLayoutRef = null;
        }
    }

    public void setEnabled(boolean enable) {
        if (refreshLayoutRef != null && refreshLayoutRef.get() != null) {
            refreshLayoutRef.get().setEnabled(enable);
        }
    }

    public void setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener listener) {
        refreshListener = listener;
    }

    public void setRefreshing(boolean isRefreshing) {
        if (refreshLayoutRef != null && refreshLayoutRef.get() != null) {
            refreshLayoutRef.get().setRefreshing(isRefreshing);
        }
    }

    // 开始刷新
    public final void requestRefresh() {
        // lastRefreshTime starts at 0, so the first request always reaches the listener. Example:
        // a refresh forwarded at time t records t. A pull at t+3s finds 3000 < 5000, keeps the
        // spinner up for one second, then hides it without calling the listener.
        if (refreshLayoutRef != null && refreshLayoutRef.get() != null) {
            if (!isRefreshing()) {
                setRefreshing(true);
            }
            // 距离上次刷新间隔小于5s时不刷新，1s后收起刷新状态
            if (System.currentTimeMillis() - lastRefreshTime < 5000L) {
                AppLog2.d(TAG, "startRefreshing: Time less than 5s");
                // Posted to the main looper. If release ran in the meantime, the hide does nothing
                // because setRefreshing checks the reference.
                new Handler(Looper.getMainLooper()).postDelayed(() -> hideRefreshing(), 1000L);
                return;
            }

            if (refreshListener != null) {
                refreshListener.onRefresh();
            }
            // Recorded only for forwarded refreshes, so throttled pulls do not extend the 5-second
            // window. The spinner stays on until setRefreshing(false) or stopRefreshing is called.
            lastRefreshTime = System.currentTimeMillis();
        }
    }

    public void stopRefreshing() {
        if (isRefreshing()) {
            setRefreshing(false);
        }
    }
}
