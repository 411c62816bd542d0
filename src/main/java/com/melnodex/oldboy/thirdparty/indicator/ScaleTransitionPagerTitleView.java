/*
 * Adds scaling on top of the MagicIndicator colour title. The navigator calls onEnter and onLeave
 * with a fraction, and after the parent blends the colour, each call sets both scale axes linearly
 * from that fraction.
 */
package com.melnodex.oldboy.thirdparty.indicator;

import android.content.Context;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;

/**
 * A tab title that grows while its page comes in and shrinks back to minScale as it leaves, on
 * top of the colour blend, with the given horizontal padding.
 */
public class ScaleTransitionPagerTitleView extends ColorTransitionPagerTitleView {
    private float minScale = 0.75f;

    public ScaleTransitionPagerTitleView(Context context, int horizontalPadding) {
        super(context);
        setPadding(horizontalPadding, 0, horizontalPadding, 0);
    }

    @Override
    public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {
        super.onEnter(index, totalCount, enterPercent, leftToRight);
        // 0 gives minScale and 1 gives full size. With 0.75 and a fraction of 0.5: 0.75 + 0.25 *
        // 0.5 = 0.875.
        float scale = minScale + (1.0f - minScale) * enterPercent;
        setScaleX(scale);
        setScaleY(scale);
    }

    @Override
    public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {
        super.onLeave(index, totalCount, leavePercent, leftToRight);
        // Runs the other way: 0 is full size and 1 is minScale. With 0.75 and a fraction of 0.4: 1
        // - 0.25 * 0.4 = 0.9.
        float scale = 1.0f + (minScale - 1.0f) * leavePercent;
        setScaleX(scale);
        setScaleY(scale);
    }

    public float getMinScale() {
        return minScale;
    }

    /**
     * Not range-checked, and not applied at once; it takes effect at the next onEnter or onLeave
     * call.
     */
    public void setMinScale(float minScale) {
        this.minScale = minScale;
    }
}
