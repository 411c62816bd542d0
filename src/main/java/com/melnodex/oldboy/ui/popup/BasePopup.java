/*
 * Base for popup windows. Subclasses call init once the content view is set; init makes the window
 * focusable and closable by outside touches, then hands the content view to initViews. Each show
 * method displays the window and then calls onShown and onPostShow in that order. Any dismissal is
 * passed on to the optional DismissCallback.
 */
package com.melnodex.oldboy.ui.popup;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

public abstract class BasePopup extends PopupWindow {

    private DismissCallback dismissCallback = null;

    protected Context context;

    protected abstract void initViews(View view);

    public BasePopup(Context context, View contentView, int width, int height) {
        super(contentView, width, height);
        this.context = context;
    }

    /**
     * Leaves the content view unset, so a content view must be set before init, or initViews
     * receives none.
     */
    public BasePopup(Context context) {
        this.context = context;
    }

    protected void init() {
        setFocusable(true);
        setOutsideTouchable(true);
        // A 1×1 bitmap gives the window a background drawable to go with the outside-touch
        // setting.
        setBackgroundDrawable(new BitmapDrawable(context.getResources(), Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                notifyDismiss();
            }
        });
        initViews(getContentView());
    }

    protected void notifyDismiss() {
        if (dismissCallback != null) {
            dismissCallback.onDismiss();
        }
    }

    public void setDismissCallback(DismissCallback dismissCallback) {
        this.dismissCallback = dismissCallback;
    }

    protected void showCentered(View anchor) {
        showAtLocation(anchor, Gravity.CENTER, 0, 0);
    }

    protected void onShown() {

    }

    public void show(View anchor) {
        showCentered(anchor);
        onShown();
        onPostShow();
    }

    protected void onPostShow() {

    }

    public void showDropDown(View anchor, int xoff, int yoff) {
        showAsDropDown(anchor, xoff, yoff);
        onShown();
        onPostShow();
    }

    public void showAtOffset(View parent, int gravity, int x, int y) {
        showAtLocation(parent, gravity, x, y);
        onShown();
        onPostShow();
    }

    public interface DismissCallback {
        void onDismiss();
    }
}
