/*
 * Makes a ScrollView share one vertical drag with an inner scrollable reached through
 * InnerScrollCallback. dispatchTouchEvent stores each event's raw coordinates after dispatch, and
 * the intercept and touch handlers compare new events against them. On a move, onTouchEvent either
 * hands the drag to the inner view or scrolls itself by the finger's delta. Handing off cancels
 * the outer gesture and starts the inner one with a synthetic DOWN. Taking the drag back cancels
 * the inner gesture. With no callback set, it acts as a plain ScrollView.
 */
package com.melnodex.ui.widget.innerscroll;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

import com.melnodex.base.log.AppLog;

/**
 * 外层 ScrollView, 在内置滑动容器需要滑动时将触摸事件转给
 * {@link InnerScrollCallback#dispatchEvent(MotionEvent)}
 */
public class InnerScrollView extends ScrollView {

	private static final String TAG = "KwScrollView";
    private InnerScrollCallback callback;
    // Slop
    private int touchSlop = 5;
    // 上一次触摸事件的X、Y坐标
    private float lastRawX, lastRawY;
    // 是否正在拦截事件
    private boolean intercepting;
    // ScrollView 组件头尺
    private int headerHeight = 0;

    public InnerScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InnerScrollView(Context context) {
        super(context);
    }

    // //////////////////////////////////////////////////////////////////////////////////
    // ////////////////////////////////////////////////////////////////////////////////
    // 初始化设置
    // ///////////////////////////////////////////////////////////////////////////////
    // //////////////////////////////////////////////////////////////////////////////////
    /**
     * 设置内置滑动容器
     *
     * @param callback
     *            内置滑动容器回调
     */
    public void setInnerScroll(InnerScrollCallback callback) {
        this.callback = callback;
    }

    /**
     * 设置{@link InnerScrollView}头部相加高度. 在处理滑动事件的时候, InnerScrollView对处于
     * 滑动中的事件进行拦截,拦截到自己处理,为此需要单独设置头部高度
     * <br />
     * <b>警告: 错误设置将会阻断事件的传递</b>
     * @param height 高度
     */
    public void setScrHeaderHegiht(int height){
        // Upward drags scroll this view until getScrollY reaches this value. From then on
        // onTouchEvent sends them to the inner view.
        headerHeight = height;
    }

    /**
     * 手动转发事件给内置容器
     *
     * @param e
     *            事件
     */
    private void sendCallbackEvent(MotionEvent e, int action) {
		// The copy keeps the event's times and local coordinates but has a new action and meta
		// state 0.
		MotionEvent scroll = MotionEvent.obtain(
				e.getDownTime(), e.getEventTime(), action, e.getX(),
				e.getY(), 0);
		try {
			callback.dispatchEvent(scroll);
			scroll.recycle();
		} catch (Exception ex) {
			AppLog.e(TAG,ex);
		}
    }

    /**
     * 发送改动作给ScrollView
     *
     * @param e
     * @param action
     */
    private void dispatchToScrollView(MotionEvent e, int action) {
        MotionEvent scroll = MotionEvent.obtain(e.getDownTime(),
                e.getEventTime(), action, e.getX(), e.getY(), 0);
        try {
        	// Calls super directly so the synthetic cancel skips this class's dispatchTouchEvent
        	// and does not overwrite lastRawX or lastRawY.
        	super.dispatchTouchEvent(scroll);
        	scroll.recycle();
        } catch (Exception ex) {
        	AppLog.e(TAG,ex);
        }
    }

    /**
     * 进入滚动事件
     *
     * @param e
     */
    private void beginIntercept(MotionEvent e) {
        // This guard sends at most one synthetic DOWN per handoff, however many moves arrive.
        if (intercepting)
            return;
        intercepting = true;
        // send CANCEL event to ScrollView
        dispatchToScrollView(e, MotionEvent.ACTION_CANCEL);
        // raise down event manually
        sendCallbackEvent(e, MotionEvent.ACTION_DOWN);
    }

    /**
     * 退出滚动事件
     *
     * @param e
     */
    private void endIntercept(MotionEvent e) {
        // Sends the inner view a CANCEL only if it currently owns the drag.
        if (!intercepting)
            return;
        intercepting = false;
        sendCallbackEvent(e, MotionEvent.ACTION_CANCEL);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if(callback == null)
            return super.dispatchTouchEvent(ev);
        // 本次触摸事件的Y大于上一次(向下滑动),内置容器不可滑动,则结束滚动事件
        if (ev.getRawY() - lastRawY > 0.0f
                && MotionEvent.ACTION_MOVE == ev.getAction()
                && !callback.canScrollUp()) {
            endIntercept(ev);
        } else if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // A new gesture clears the flag without sending anything to the inner view.
            intercepting = false;
        }
        boolean result = super.dispatchTouchEvent(ev);
        // These are stored after dispatch, so the handlers run during this event compare against
        // the previous one.
        lastRawX = ev.getRawX();
        lastRawY = ev.getRawY();
        return result;

    }

    /**
     * 获取InnerScrollView头部高度，即滑动中事件拦截的离顶高度
     * @return 头部高度
     */
    public int getScrHeaderHeight(){
    	return headerHeight;
    }
    
    @Override
    protected int computeScrollDeltaToGetChildRectOnScreen(Rect rect) {
        return 0;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            float x = ev.getRawX(), y = ev.getRawY();
            // Example: dx 10 and dy 4 is mostly horizontal and dx 2 and dy 3 is under the slop, so
            // neither is taken. dx 2 and dy 12 is taken.
            if (Math.abs(x - lastRawX) > Math.abs(y - lastRawY)
                    || Math.abs(y - lastRawY) < touchSlop) {
                return false;
            }
            // The result is ignored, and the move is intercepted anyway.
            super.onInterceptTouchEvent(ev);
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent ev) {
    	if(callback == null)
    		return super.onTouchEvent(ev);
    	if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            int offset = (int) ev.getRawY();
            // offset greater than lastRawY means the finger moved down, which goes to an inner
            // view that can still scroll up. A finger moving up goes to the inner view once this
            // view has scrolled past headerHeight.
            if ((offset > lastRawY && callback.canScrollUp())
                    || (offset < lastRawY && getScrollY() >= headerHeight)) {
                beginIntercept(ev);
                try {
                	// Any exception from the inner view counts as unhandled.
                	return callback.dispatchEvent(ev);
                } catch (Exception npe) {
                	return false;
                }
            } else {
                endIntercept(ev);
                // Scrolls by the finger's delta. Example: lastRawY 500 and offset 480 add 20 to
                // getScrollY.
                scrollTo(getScrollX(),
                        (int) (lastRawY - offset) + getScrollY());
                return true;
            }
        } else if (ev.getAction() == MotionEvent.ACTION_UP && intercepting) {
            // The inner view gets a real UP only when it has scrolled past its top, and a CANCEL
            // otherwise. intercepting stays set until the next DOWN.
            if (callback.isScrolledPastTop()) {
                sendCallbackEvent(ev, MotionEvent.ACTION_UP);
            } else {
                sendCallbackEvent(ev, MotionEvent.ACTION_CANCEL);
            }
            return true;
        }
        try {
			// Actions not handled above go to ScrollView, and any exception there is logged and
			// reported as unhandled.
			return super.onTouchEvent(ev);
		} catch (Exception e) {
			AppLog.e(TAG, e);
			return false;
		}
  }

}
