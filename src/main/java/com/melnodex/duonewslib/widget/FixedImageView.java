/*
 * An image view whose height is always derived from its measured width, using either a ratio set
 * in code through setAspect or one of five fixed proportions picked by an XML attribute. The
 * constructor reads the proportion mode once. setAspect overrides it and asks for a new layout,
 * and onMeasure then forces both sizes to exact values.
 */
package com.melnodex.duonewslib.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.melnodex.duonewslib.R;

public class FixedImageView extends AppCompatImageView {
    /**
     * Proportion code read from the layout attribute; 1 gives 3:2, 2 gives 4:3, 3 gives square, 4
     * gives 10:16, and 0 or any unknown value gives 16:9.
     */
    private int aspectMode = 0;
    /**
     * Height divided by width; 0 means no custom ratio, so aspectMode decides.
     */
    private double aspect = 0;

    public FixedImageView(Context context) {
        this(context, null);
    }

    public FixedImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FixedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.FixedImageView);
        aspectMode = array.getInt(R.styleable.FixedImageView_fixed_proportion, 0);
        array.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width is settled first from the parent's spec, because every height below is
        // computed from it.
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
        int width = getMeasuredWidth();
        int height;
        if (aspect == 0) {
            switch (aspectMode) {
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
                    // This is the only mode that makes the view taller than wide, e.g. width 300
                    // gives height 480.
                    height = width * 16 / 10;
                    break;
                case 0:
                default:
                    // Integer division truncates, e.g. width 350 gives 350*9/16 = 196.
                    height = width * 9 / 16;
                    break;
            }
        } else {
            // The cast truncates, e.g. aspect 0.5 with width 301 gives 150.
            height = (int) (width * aspect);
        }
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height,
                MeasureSpec.EXACTLY));
    }


    /**
     * 设置宽高比例
     *
     * @param aspect 高/宽
     */
    public void setAspect(double aspect) {
        this.aspect = aspect;
        // The new ratio is only used by onMeasure, so a layout pass is needed for it to show.
        requestLayout();
    }
}
