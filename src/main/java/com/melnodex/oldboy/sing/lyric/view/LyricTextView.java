/*
 * Draws its text normally and then, when mRealScrollX is positive, draws the same text again in
 * the theme color, clipped to a band starting at iconPixcel. This highlights the part of a lyric
 * already sung. setUserIconWidth sets the left offset of that band, and the caller sets
 * mRealScrollX, the width in pixels covered so far.
 */
package com.melnodex.oldboy.sing.lyric.view;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.support.v7.widget.AppCompatTextView;

import com.melnodex.oldboy.R;
import com.melnodex.oldboy.sing.lyric.Sentence;

public class LyricTextView extends android.support.v7.widget.AppCompatTextView {
    /**
     * Highlight width in pixels, measured from iconPixcel; 0 or less disables the overlay.
     */
    public float mRealScrollX;
    public Sentence.Position mPosition = Sentence.Position.RIGHT;
    public int iconPixcel;

    public LyricTextView(Context context) {
        super(context);
    }

    @SuppressLint("NewApi")
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mRealScrollX > 0) {
            getPaint().setColor(getContext().getResources().getColor(R.color.theme_color));
            canvas.save();
            // The clip limits the second pass to x from iconPixcel to iconPixcel + mRealScrollX.
            // For example, iconPixcel 50 and mRealScrollX 120 recolor x 50..170. save/restore
            // drops the clip so later drawing is not cut.
            canvas.clipRect(iconPixcel, 0, mRealScrollX + iconPixcel, getHeight());
            canvas.drawText(getText().toString(), iconPixcel, getBaseline(), getPaint());
            canvas.restore();
        }
    }

    public void setUserIconWidth(int padding, int iconWith) {
        // The highlight starts after the padding plus the icon, e.g. 10 + 40 gives 50 px.
        iconPixcel = padding + iconWith;

    }

}
