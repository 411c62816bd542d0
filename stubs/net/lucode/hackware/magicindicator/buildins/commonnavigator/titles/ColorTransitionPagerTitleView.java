/*
 * Stand-in for net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView
 * (MagicIndicator, not served): a SimplePagerTitleView whose colour blends between the normal and
 * selected colours as the page scrolls.
 */
package net.lucode.hackware.magicindicator.buildins.commonnavigator.titles;

import android.content.Context;

public class ColorTransitionPagerTitleView extends SimplePagerTitleView {

    public ColorTransitionPagerTitleView(Context context) {
        super(context);
    }

    @Override
    public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {
        setTextColor(blend(mSelectedColor, mNormalColor, leavePercent));
    }

    @Override
    public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {
        setTextColor(blend(mNormalColor, mSelectedColor, enterPercent));
    }

    @Override
    public void onSelected(int index, int totalCount) {
    }

    @Override
    public void onDeselected(int index, int totalCount) {
    }

    /** The colour fraction of the way from start to end, channel by channel. */
    protected static int blend(int start, int end, float fraction) {
        int a = blendChannel(start >>> 24, end >>> 24, fraction);
        int r = blendChannel((start >> 16) & 0xff, (end >> 16) & 0xff, fraction);
        int g = blendChannel((start >> 8) & 0xff, (end >> 8) & 0xff, fraction);
        int b = blendChannel(start & 0xff, end & 0xff, fraction);
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    private static int blendChannel(int start, int end, float fraction) {
        return start + Math.round((end - start) * fraction);
    }
}
