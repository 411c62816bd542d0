/*
 * Offers two independent ways to react to the soft keyboard, both driven by global-layout
 * callbacks. attach shrinks the activity's content view to the visible window height while the
 * keyboard covers more than a quarter of the window, and restores the first measured height when
 * it closes. registerKeyboardListener compares the decor view's visible height with the last
 * settled value and reports show or hide when it moves by more than 200 pixels.
 */
package com.melnodex.oldboy.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.melnodex.common.util.ScreenUtils;
import com.melnodex.oldboy.log.Logger;

/**
 * 用于处理Activity的contentView高度适应屏幕大小来缩小
 */
@SuppressWarnings("SameParameterValue")
public class SoftKeyBoardHelper {

    private static final String TAG = "SoftKeyBoardHelper";
    private int originalHeight, lastVisibleHeight;
    private boolean isFirstLayout = true;

    private View contentView;
    private FrameLayout.LayoutParams contentLayoutParams;
    private int extraOffset;

    /**
     * Only the registered layout listener keeps the helper alive. attach must run after
     * setContentView, so the content frame already has a child.
     */
    private SoftKeyBoardHelper(Activity activity) {
        FrameLayout content = activity.findViewById(android.R.id.content);
        contentView = content.getChildAt(0);
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            onLayoutChanged();
        });
        contentLayoutParams = (FrameLayout.LayoutParams) contentView.getLayoutParams();
    }

    public static void attach(Activity activity) {
        new SoftKeyBoardHelper(activity);
    }

    private int getVisibleHeight() {
        Rect r = new Rect();
        contentView.getWindowVisibleDisplayFrame(r);
        return r.bottom - r.top;
    }

    private void onLayoutChanged() {
        // The first layout records the unshrunk height, which is restored whenever the keyboard is
        // judged closed.
        if (isFirstLayout) {
            originalHeight = contentView.getHeight();
            isFirstLayout = false;
        }
        adjustLayoutHeight();
    }

    private void adjustLayoutHeight() {
        //获取当前可见布局高度
        int visibleHeight = getVisibleHeight();
        // Skips work when the visible height is unchanged, which keeps the requestLayout below
        // from re-triggering this listener without end.
        if (visibleHeight != lastVisibleHeight) {
            int windowHeight = contentView.getRootView().getHeight();
            //界面缩小的高度，软件盘的高度
            int windowSoftKeyHeight = windowHeight - visibleHeight;
            // A change counts as a keyboard only when it hides more than a quarter of the window.
            // For example, a 2000 px window with 1200 px visible gives 800 > 500, so the content
            // height becomes 1200 plus extraOffset on API 19 and up.
            if (windowSoftKeyHeight > windowHeight / 4) {
                if (Build.VERSION.SDK_INT >= 19) {
                    contentLayoutParams.height = windowHeight - windowSoftKeyHeight + extraOffset;
                } else {
                    contentLayoutParams.height = windowHeight - windowSoftKeyHeight;
                }
            } else {
                contentLayoutParams.height = originalHeight;
            }
            contentView.requestLayout();
            lastVisibleHeight = visibleHeight;
        }
    }

    /**
     * Mutable box so the anonymous listener can carry the last settled height from one callback to
     * the next.
     */
    private static class HeightHolder {
        int lastHeight;
    }

    public interface KeyboardListener {
        void onKeyboardShown(int height);

        void onKeyboardHidden();
    }

    public static void registerKeyboardListener(final Activity activity, final KeyboardListener listener) {
        final View decorView = activity.getWindow().getDecorView();
        final HeightHolder holder = new HeightHolder();

        decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                decorView.getWindowVisibleDisplayFrame(r);
                int height = r.height();
                Logger.log("SoftKeyBoardHelper", "height:" + height + "width:" + r.width());
                Logger.log("SoftKeyBoardHelper", "wrapper.height:" + holder.lastHeight);
                Logger.log("SoftKeyBoardHelper", "statusBarHeight:" + ScreenUtils.getStatusBarHeight());
                Logger.log("SoftKeyBoardHelper", "navigationBarHeight:" + ScreenUtils.getNavigationBarHeight(activity));
                // The first callback only records a baseline and reports nothing.
                if (holder.lastHeight == 0) {
                    holder.lastHeight = height;
                    return;
                }
                // A positive diff means the visible area shrank; for example, going from 1800 to
                // 1100 gives 700, which is reported as the keyboard height. Changes within 200 px
                // leave the baseline unchanged, so small shifts add up until one exceeds the
                // threshold.
                int diff = holder.lastHeight - height;
                if (diff > 200) {
                    if(listener != null){
                        listener.onKeyboardShown(diff);
                    }
                    holder.lastHeight = height;
                } else if (diff < -200) {
                    if(listener != null){
                        listener.onKeyboardHidden();
                    }
                    holder.lastHeight = height;
                }
            }
        });
    }
}
