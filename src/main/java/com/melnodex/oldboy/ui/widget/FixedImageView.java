/*
 * An ImageView whose height is derived from its width. The width comes from the measure spec. The
 * height comes from the setAspect ratio when that is nonzero, and otherwise from the
 * fiv_aspectMode XML attribute. Both values are passed to super as EXACTLY specs, so the parent's
 * height constraint doesn't limit the result.
 */
package com.melnodex.oldboy.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.melnodex.oldboy.R;

public class FixedImageView extends AppCompatImageView {

    private int aspectMode = 0; // width:height, 0-16:9,1-3:2,2-4:3,3-1:1,4-10:16
    /**
     * Height divided by width; 0 means unset and selects aspectMode, so setAspect(0) goes back to
     * the XML mode.
     */
    private double aspectRatio = 0;

    public FixedImageView(Context context) {
        this(context, null);
    }

    public FixedImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FixedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FixedImageView);
        // Values outside 0..4 fall back to 16:9.
        aspectMode = a.getInt(R.styleable.FixedImageView_fiv_aspectMode, 0);
        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // getDefaultSize gives the spec size for AT_MOST and EXACTLY but 0 for UNSPECIFIED, so an
        // unconstrained width measures 0 by 0.
        int parentW = getDefaultSize(0, widthMeasureSpec);
        int parentH = getDefaultSize(0, heightMeasureSpec);

        // Set only so the width can be read back; super.onMeasure below replaces it.
        setMeasuredDimension(parentW, parentH);
        int width = getMeasuredWidth();
        int height = width;

        if (aspectRatio == 0) {
            switch (aspectMode) {
                case 0:
                    // Integer division truncates; for example, width 1080 gives 607. Mode 4 makes
                    // the view taller than wide: 1080 gives 1728.
                    height = width * 9 / 16;
                    break;
                case 1:
                    height = width * 2 / 3;
                    break;
                case 2:
                    height = width * 3 / 4;
                    break;
                case 3:
                    height = width;
                    break;
                case 4:
                    height = width * 16 / 10;
                    break;
                default:
                    height = width * 9 / 16;
                    break;
            }
        } else {
            // Truncated toward zero; for example, ratio 0.5 at width 1000 gives 500.
            height = (int) (width * aspectRatio);
        }
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    public void setAspect(double ratio) {
        aspectRatio = ratio;
        // requestLayout makes the new ratio take effect at the next measure pass.
        requestLayout();
    }
}
