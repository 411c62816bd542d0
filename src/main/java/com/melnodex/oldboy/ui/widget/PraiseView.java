/*
 * A transparent, non-touchable PopupWindow holding a single TextView. showAtAnchor places it over
 * the anchor, runs a rise-and-fade animation on the text, and closes the popup when the animation
 * ends. Text and colour should be set before showing, because positioning measures the current
 * text.
 */
package com.melnodex.oldboy.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * The short "+1" that floats up from a praise button and fades away.
 */
public class PraiseView extends PopupWindow {

    private static final int DURATION = 800;

    private final TextView textView;

    public PraiseView(Context context) {
        super(context);
        textView = new TextView(context);
        textView.setTextColor(Color.rgb(255, 87, 34));
        textView.setTextSize(16);
        setContentView(textView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Not touchable, so taps go through to the views below while the text floats.
        setTouchable(false);
        setOutsideTouchable(false);
    }

    public void showText(String text) {
        textView.setText(text);
    }

    public void setTextColor(int color) {
        textView.setTextColor(color);
    }

    /**
     * Shows the text over the anchor, moved up by yOffset pixels when negative, then floats it up
     * and closes when the animation ends.
     */
    public void showAtAnchor(View anchor, int yOffset) {
        // UNSPECIFIED lets the text take its natural size, which the offsets below need before the
        // popup has laid it out.
        textView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // Centres the text horizontally on the anchor.
        int x = (anchor.getWidth() - textView.getMeasuredWidth()) / 2;
        // showAsDropDown places the popup below the anchor, so subtracting both heights puts the
        // popup's bottom at the anchor's top. For example, a 100-pixel anchor, 40-pixel text and
        // yOffset -10 give y = -150, ten pixels above the anchor.
        int y = -anchor.getHeight() - textView.getMeasuredHeight() + yOffset;
        showAsDropDown(anchor, x, y);

        AnimationSet set = new AnimationSet(true);
        // Over the 800 ms, the text rises by twice its own height while fading to fully
        // transparent.
        set.addAnimation(new TranslateAnimation(0, 0, 0, -textView.getMeasuredHeight() * 2));
        set.addAnimation(new AlphaAnimation(1f, 0f));
        set.setDuration(DURATION);
        set.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Dismiss is posted rather than called directly, so the popup is not torn down
                // inside the animation's own callback. isShowing skips a popup that has already
                // been closed.
                textView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (isShowing()) {
                            dismiss();
                        }
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        textView.startAnimation(set);
    }
}
