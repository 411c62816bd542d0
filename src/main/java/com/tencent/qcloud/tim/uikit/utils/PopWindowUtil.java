/*
 * A single helper that builds and shows a focusable popup sized to its content.
 */
package com.tencent.qcloud.tim.uikit.utils;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * Shows a content view as a popup menu.
 */
public class PopWindowUtil {

    /**
     * Shows contentView at (x, y) in window coordinates over parent; touching outside dismisses it.
     */
    public static PopupWindow popupWindow(View contentView, View parent, int x, int y) {
        // The last argument makes the popup focusable, so it takes key events such as back.
        PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A background drawable is set because older Android versions need one for outside touches
        // and back to dismiss the popup.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAtLocation(parent, Gravity.NO_GRAVITY, x, y);
        // Returned so that the caller can dismiss it.
        return popupWindow;
    }
}
