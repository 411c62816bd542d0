/*
 * Moves this layout with the finger and keeps it inside its parent. onInterceptTouchEvent decides
 * per gesture whether the children keep the touch: on DOWN it records the parent's size and the
 * start point, and it takes the gesture once the finger has gone 5 px or more on either axis.
 * onTouchEvent then moves the view with layout() on each MOVE, clamped to that recorded parent
 * size, and on UP turns the final bounds into margins and alignment rules. onLayout sets the
 * bounds fields, each MOVE overwrites them and UP reads them.
 */
package com.melnodex.oldboy.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.RelativeLayout;

import com.melnodex.base.log.AppLog;
import com.melnodex.common.util.ScreenUtils;

/**
 * RelativeLayout the user can drag inside its parent. Touches that move under 5 px still reach the
 * children as taps. On release, the position is saved as margins.
 */
public class FloatingButton extends RelativeLayout {

    private static final String TAG = "FloatingButton";
    /**
     * Last known bounds in parent coordinates, which ACTION_UP turns into margins.
     */
    private int top, left, right, bottom;
    /**
     * Raw screen position of the previous touch; each MOVE moves them forward, so every diff
     * covers one step only.
     */
    private int downX, downY;
    /**
     * Written only on DOWN in onInterceptTouchEvent; the clamping in onTouchEvent uses them.
     */
    private int parentWidth, parentHeight;
    /**
     * Set on DOWN and MOVE and not cleared in this class, so after the first DOWN onTouchEvent
     * reports each event as consumed.
     */
    private boolean isDragging;
    private ALIGN_DIRECTION alignDirection = ALIGN_DIRECTION.ALIGN_BOTTOM;

    public static enum ALIGN_DIRECTION {

        ALIGN_TOP, ALIGN_BOTTOM;
    }

    private long downTime = 0;
    private long lastTime = 0;
    /**
     * True once a MOVE past the tap threshold is seen; it makes the interceptor take the gesture.
     */
    private boolean isMoved = false;

    public FloatingButton(Context context) {
        super(context);
    }

    public FloatingButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FloatingButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 分发事件前允许父布局拦截, 分发之后禁止父布局拦截.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        requestDisallowInterceptTouchEvent(false);
        boolean dispatchTouchEvent = super.dispatchTouchEvent(ev);
        requestDisallowInterceptTouchEvent(true);
        return dispatchTouchEvent;
    }

    /**
     * 这里的实现方法是move和up事件中判断是否有拖动并且拖动距离较短,
     * 或者由于手指抖动带来的滑动事件, 依然认为是点击事件, 交给子view处理;
     * 其他情况则认为是拖动, 自己处理;
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        AppLog.log(TAG, "onInterceptTouchEvent");
        switch (ev.getAction()) {// 获得即将发生的事件类型
            case MotionEvent.ACTION_DOWN:
                /* 获得父控件要求的具体数值（若没有父控件，则默认是手机屏幕） */
                ViewParent parent = getParent();
                if (parent instanceof ViewGroup) {
                    ViewGroup parentGroup = (ViewGroup) parent;
                    parentHeight = parentGroup.getHeight();
                    parentWidth = parentGroup.getWidth();
                } else {
                    parentHeight = ScreenUtils.getScreenHeight();
                    parentWidth = ScreenUtils.getScreenWidth();
                }

                downX = (int) ev.getRawX();
                downY = (int) ev.getRawY();

                downTime = System.currentTimeMillis();
                isMoved = false;
                break;

            case MotionEvent.ACTION_MOVE:
                // No break: MOVE falls through to the distance check it shares with UP.
                isMoved = true;
            case MotionEvent.ACTION_UP:

                int moveDistanceX = (int) ev.getRawX() - downX;
                int moveDistanceY = (int) ev.getRawY() - downY;
                // Example: down at (100, 100) and now at (103, 104) is still a tap, while (108,
                // 100) is a drag.
                if (Math.abs(moveDistanceX) < 5 && Math.abs(moveDistanceY) < 5) {
                    // 移动距离较短, 认为是点击事件, 交给子view处理
                    isMoved = false;
                    return false;
                }
                break;
        }

        // 有拖动时自己处理, 即拖动
        if (isMoved || super.onInterceptTouchEvent(ev)) {
            return true;
        }

        return false;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // 在view的onLayout时, 其顶左右底边界值已经确定, 保存用于改变其位置
        top = t;
        left = l;
        right = r;
        bottom = b;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        AppLog.log(TAG, "onTouchEvent");
        switch (event.getAction()) {// 获得即将发生的事件类型
            case MotionEvent.ACTION_DOWN:
                AppLog.log(TAG, "action_down");
                downX = (int) event.getRawX();
                downY = (int) event.getRawY();
                isDragging = true;// 设置可以移动
                break;
            case MotionEvent.ACTION_MOVE:
                AppLog.log(TAG, "action_move");
                int diffX = (int) event.getRawX() - downX;// 相对上次触点的位移
                int diffY = (int) event.getRawY() - downY;
                isDragging = true;// 设置可以移动

                int l = getLeft() + diffX;// 设置移动后的坐标
                int t = getTop() + diffY;
                int r = getRight() + diffX;
                int b = getBottom() + diffY;

                // Each axis is clamped while keeping the size: with parentWidth 1080, width 200
                // and a step that would put r at 1150, r becomes 1080 and l becomes 880.
                if (l < 0) {
                    l = 0;
                    r = 0 + getWidth();
                }

                if (r > parentWidth) {
                    r = parentWidth;
                    l = r - getWidth();
                }

                if (t < 0) {
                    t = 0;
                    b = 0 + getHeight();
                }

                if (b > parentHeight) {
                    b = parentHeight;
                    t = b - getHeight();
                }

                // A later layout pass places the view from its layout params, which is why UP
                // writes this position into margins.
                layout(l, t, r, b);
                // 保存变化时的数值
                left = l;
                top = t;
                right = r;
                bottom = b;

                downX = (int) event.getRawX();
                downY = (int) event.getRawY();
                break;
            case MotionEvent.ACTION_UP:
                AppLog.log(TAG, "action_up");
                // The cast needs RelativeLayout.LayoutParams, so the parent is expected to be a
                // RelativeLayout.
                RelativeLayout.LayoutParams originParams = (RelativeLayout.LayoutParams) getLayoutParams();
                if (alignDirection == ALIGN_DIRECTION.ALIGN_BOTTOM) {
                    // Passing 0 removes the opposite rule, so only one vertical anchor is left.
                    originParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
                    originParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                } else {
                    originParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
                    originParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                }

                if (alignDirection == ALIGN_DIRECTION.ALIGN_BOTTOM) {
                    // With parentHeight 1920 and bottom 1700 the bottom margin is 220; the other
                    // vertical margin keeps its old value.
                    originParams.bottomMargin = parentHeight - bottom;
                } else {
                    originParams.topMargin = top;
                }
                originParams.leftMargin = left;
                setLayoutParams(originParams);
                break;
        }
        invalidate();// view本身重新绘制
        return isDragging || super.onTouchEvent(event);
    }

    /**
     * Takes effect on the next ACTION_UP; the view does not move now.
     */
    public void setAlignDirection(ALIGN_DIRECTION alignDirection) {
        this.alignDirection = alignDirection;
    }
}
