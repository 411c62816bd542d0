/*
 * Shows a caller-supplied view centred over a full-screen wrapper whose background fades in to
 * translucent black. The nested Builder collects the activity, content view and touch options.
 * build() hands the Builder to the private constructor, and showPopup then reparents the content
 * into a fresh wrapper and shows it over the activity's content view. Dismissal, whether explicit
 * or by an outside tap, removes the window at once without a reverse animation.
 */
package com.melnodex.oldboy.ui.popup;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.melnodex.oldboy.R;

/**
 * @use 在中间显示对话框
 */
public class CenterPopupWindow extends PopupWindow {

    private static final String TAG = "CenterPopupWindow";


    /**
     * Holds every setting and the content view; the private constructor assigns it once, from
     * build().
     */
    private Builder builder;


    /**
     * Runs when a tap reaches the wrapper, meaning it fell outside whatever the content view
     * consumed.
     */
    private void onOutsideClick(View view) {
        if (builder.contentView != null) {
            animateDismiss(false, builder.contentView);
        }
    }

    /**
     * With show true, the wrapper's background animates over 150 ms from transparent to 60% black;
     * at the end value 0.6 the alpha is (int)(0.6 × 255) = 153. With show false, the window is
     * dismissed at once.
     */
    private void animateDismiss(boolean show, View contentView) {
        if (show) {
            ValueAnimator valueAnimator = ValueAnimator.ofFloat(0f, 0.6f).setDuration(150);
            valueAnimator.addUpdateListener(animation -> {
                float alpha = (float) animation.getAnimatedValue();
                contentView.setBackgroundColor(Color.argb((int) (alpha * 255), 0, 0, 0));
            });
            valueAnimator.start();
        } else {
            super.dismiss();
        }
    }


    public void showPopup() {
        if (builder == null) {
            return;
        }
        // Without both an activity and a content view, nothing is shown.
        if (builder.activity != null && builder.contentView != null) {
            // Each call inflates a new wrapper, so the content view is always moved into a fresh
            // parent.
            RelativeLayout contentView = (RelativeLayout) View.inflate(builder.activity, R.layout.center_popupwindow, null);
            if (builder.cancelOnTouchOutside) {
                contentView.setOnClickListener(view -> {
                    onOutsideClick(view);
                });
            }
            // A view can have only one parent. An unparented view is added directly, keeping its
            // own layout params when it has any. A view held elsewhere is first removed from its
            // old ViewGroup.
            if (builder.contentView.getParent() == null) {
                if (builder.contentView.getLayoutParams() != null) {
                    contentView.addView(builder.contentView, builder.contentView.getLayoutParams());
                } else {
                    contentView.addView(builder.contentView);
                }
            } else if (!(builder.contentView.getParent() instanceof ViewGroup)) {
                // A parent that is not a ViewGroup cannot release the view, so the popup is not
                // shown at all.
                return;
            } else if (builder.contentView.getParent() != contentView) {
                ((ViewGroup) builder.contentView.getParent()).removeView(builder.contentView);
                if (builder.contentView.getLayoutParams() != null) {
                    contentView.addView(builder.contentView, builder.contentView.getLayoutParams());
                } else {
                    contentView.addView(builder.contentView);
                }
            }
            animateDismiss(true, contentView);
            super.setContentView(contentView);
            // The window covers the whole screen so that the dimmed wrapper fills it.
            setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            setTouchable(builder.touchable);
            setFocusable(builder.focusable);
            // The window itself ignores outside touches; cancelling on a tap outside the content
            // is handled by the wrapper's click listener.
            setOutsideTouchable(false);
            setBackgroundDrawable(new ColorDrawable());
            // If the activity is finishing, the window is configured but never shown.
            if (!builder.activity.isFinishing()) {
                showAtLocation((View) builder.activity.findViewById(android.R.id.content), Gravity.CENTER, 0, 0);
            }
        }
    }

    @Override
    public void dismiss() {
        // Dismissal is skipped when no content view was set.
        if (builder.contentView != null) {
            animateDismiss(false, builder.contentView);
        }
    }

    @Override
    public void setContentView(View contentView) {
        // Calls made before the private constructor assigns builder, such as any from the
        // superclass constructor, return without effect. After that, only the first content view
        // is kept; later calls are ignored.
        if (builder == null) {
            return;
        }
        if (builder.contentView == null) {
            builder.contentView = contentView;
        }
    }


    public static class Builder {

        private Activity activity;
        private View contentView;
        private boolean focusable;
        private boolean cancelOnTouchOutside;
        private boolean touchable;
        private boolean enabled;

        /**
         * By default the popup is touchable and focusable and does not cancel on outside taps.
         */
        public Builder(@NonNull Activity activity) {
            this.activity = activity;
            this.cancelOnTouchOutside = false;
            this.touchable = true;
            this.focusable = true;
        }

        public Builder setCancelOnTouchOutside(boolean flag) {
            this.cancelOnTouchOutside = flag;
            return this;
        }

        public Builder setFocusable(boolean focusable) {
            this.focusable = focusable;
            return this;
        }

        public Builder setTouchable(boolean touchable) {
            this.touchable = touchable;
            return this;
        }

        public Builder setContentView(View contentView) {
            this.contentView = contentView;
            return this;
        }


        /**
         * Each call builds and shows a new window, so repeated calls stack separate popups.
         */
        public void show() {
            build().showPopup();
        }


        public CenterPopupWindow build() {
            return new CenterPopupWindow(this);
        }
    }


    private CenterPopupWindow(Builder builder) {
        this.builder = builder;
    }


}
