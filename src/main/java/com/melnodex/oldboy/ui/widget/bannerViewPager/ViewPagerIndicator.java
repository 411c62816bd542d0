/*
 * Row of grey circles, one per page, with a theme-coloured DotView child placed over the current
 * page's circle and slid between circles by the scroll offset. The circles are painted in this
 * layout's own onDraw. The dot is positioned by hand in onLayout instead of by LinearLayout's
 * rules. Each setter stores its value and calls requestLayout, so the size from onMeasure and the
 * dot's position are recomputed on the next pass. The spacing of both depends on radius and
 * padding, which itemSpacing caches as a single step.
 */
package com.melnodex.oldboy.ui.widget.bannerViewPager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.melnodex.oldboy.R;

public class ViewPagerIndicator extends LinearLayout {

    private static final int DEFAULT_PADDING = 10;
    private static final int DEFAULT_RADIUS = 10;
    private static final int DEFAULT_POSITION = 0;

    private Context context;

    private Paint paint;
    private View dot;

    private int padding = DEFAULT_PADDING;
    private int radius = DEFAULT_RADIUS;
    /**
     * Distance between circle centres: one diameter plus one padding, 30 px by default. setPadding
     * and setRadius recompute it.
     */
    private int itemSpacing = 2 * DEFAULT_RADIUS + DEFAULT_PADDING;

    private int itemCount = 0;
    private int position = DEFAULT_POSITION;
    private float offset;

    public ViewPagerIndicator(Context context) {
        this(context, null);
    }

    public ViewPagerIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ViewPagerIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    private void initView() {
        setOrientation(HORIZONTAL);
        // A LinearLayout skips its own onDraw unless this is cleared, and then the circles would
        // not appear.
        setWillNotDraw(false);

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(getResources().getColor(R.color.bg_light_gray));

        dot = new DotView(context);
        addView(dot);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (int i = 0; i < itemCount; i++) {
            // Circle i is centred at x = padding + radius + i * (2 * radius + padding). With the
            // defaults, circle 0 sits at x 20 and circle 2 at x 80, all at y 20.
            canvas.drawCircle(padding + radius + i * radius * 2 + i * padding, padding + radius, radius, paint);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // The left edge is padding + itemSpacing * (position + offset); for example, position 1
        // with offset 0.5 gives 10 + 30 * 1.5 = 55. The right edge works out to left + 2 * radius,
        // because itemSpacing minus padding is one diameter.
        dot.layout((int)(padding + itemSpacing * (position + offset)),
                padding,
                (int) (itemSpacing * (position + 1 + offset)),
                padding + 2 * radius);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The width fits itemCount circles with padding between and around them. With the
        // defaults, 3 pages give 30 * 3 + 10 = 100 by 40 px, and zero pages give a width of 10.
        setMeasuredDimension((radius * 2 + padding) * itemCount + padding, 2 * radius + padding * 2);
    }

    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
        requestLayout();
    }

    /**
     * This is an overload, not View's four-argument setPadding; it changes only the gap used for
     * the circles and the dot.
     */
    public void setPadding(int padding) {
        this.padding = padding;
        itemSpacing = 2 * radius + padding;
        requestLayout();
    }

    public void setRadius(int radius) {
        this.radius = radius;
        itemSpacing = 2 * radius + padding;
        requestLayout();
    }

    public void setPositionAndOffset(int position, float offset){
        this.position = position;
        this.offset = offset;
        requestLayout();
    }

    /**
     * Sized and drawn from the outer class's radius. Its final bounds come from the explicit
     * layout call in the outer onLayout.
     */
    private class DotView extends View {
        private Paint paint;

        public DotView(Context context) {
            super(context);
            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setColor(getResources().getColor(R.color.theme_color));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // Centred at (radius, radius), so the circle fills its 2 * radius square.
            canvas.drawCircle(radius, radius, radius, paint);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            setMeasuredDimension(radius * 2, radius * 2);
        }
    }
}
