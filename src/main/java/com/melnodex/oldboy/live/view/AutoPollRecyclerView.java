/*
 * Scrolls a RecyclerView on its own. startPolling posts a task on the view that moves the content
 * 2 px right and 2 px down every 30 ms, and the task reposts itself while polling and autoScroll
 * are both true; stopPolling clears the flag and drops the pending post.
 */
package com.melnodex.oldboy.live.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.lang.ref.WeakReference;

public class AutoPollRecyclerView extends RecyclerView {
    private boolean autoScroll = true;

    private boolean polling ;
    private static final long POLL_DELAY = 30;

    private AutoPollTask pollTask;

    public AutoPollRecyclerView(@NonNull Context context) {
        super(context);
        pollTask = new AutoPollTask(this);
    }

    /**
     * Stopping first removes any pending post, so repeated calls keep one chain of tasks running
     * rather than stacking several.
     */
    public void startPolling() {
        if (polling ) {
            stopPolling();
        }
        autoScroll = true;
        polling = true;
        postDelayed(pollTask, POLL_DELAY);
    }

    public void stopPolling() {
        polling = false;
        removeCallbacks(pollTask);
    }

    public AutoPollRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        pollTask = new AutoPollTask(this);
    }

    /**
     * Returning false means the list never consumes a touch, so the user cannot drag or fling it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return false;
    }

    static class AutoPollTask implements Runnable {
        private final WeakReference<AutoPollRecyclerView> mReference;

        //使用弱引用避免泄露
        public AutoPollTask(AutoPollRecyclerView reference) {
            this.mReference = new WeakReference<>(reference);
        }

        @Override
        public void run() {
            AutoPollRecyclerView recyclerView = mReference.get();
            if (recyclerView != null && recyclerView.polling ) {
                if (recyclerView.autoScroll) {
                    recyclerView.scrollBy(2, 2); //每次滚动两个像素
                    recyclerView.postDelayed(recyclerView.pollTask, POLL_DELAY);
                }
            }
        }
    }


}
