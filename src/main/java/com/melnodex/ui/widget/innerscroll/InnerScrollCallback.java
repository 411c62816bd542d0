package com.melnodex.ui.widget.innerscroll;

import android.view.MotionEvent;

/**
 * 内部回调接口
 */
public interface InnerScrollCallback {

    // ////////////////////////////////////////////////////////////////////////////////
    // ////////////////////////////////////////////////////////////////////////////////
    // 公有接口
    // ////////////////////////////////////////////////////////////////////////////////
    // ////////////////////////////////////////////////////////////////////////////////
    /**
     * 内置容器是否可滑动
     *
     * @return true 可以继续滑动 false 不可继续滑动
     */
    public boolean canScrollUp();

    /**
     * 是否已经划过Top
     *
     * @return true 是否已经划过
     */
    public boolean isScrolledPastTop();

    /**
     * 分发事件
     *
     * @param ev
     *            事件
     */
    public boolean dispatchEvent(MotionEvent ev);

}
