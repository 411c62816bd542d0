/*
 * Builds the tab titles for a MagicIndicator CommonNavigator that is bound to a ViewPager. Each
 * title is a ScaleTransitionPagerTitleView wrapped in a BadgePagerTitleView. Positions listed in
 * badgePositions also get a badge text view, pinned near the top-right corner of the title text. A
 * click first notifies the optional OnTitleClickListener and then moves the pager to that page. No
 * indicator line is drawn under the titles.
 */
package com.melnodex.oldboy.thirdparty.indicator;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.melnodex.common.util.DensityUtils2;
import com.melnodex.oldboy.R;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.badge.BadgeAnchor;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.badge.BadgePagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.badge.BadgeRule;

public class TabIndicatorAdapter2 extends CommonNavigatorAdapter {

    private ViewPager viewPager;
    private List<String> titles;
    /**
     * Tab indexes that get a badge. getTitleView checks this list with contains, so order and
     * duplicates do not matter.
     */
    private List<Integer> badgePositions;
    private OnTitleClickListener clickListener;
    /**
     * Defaults to 20. Only the four-argument constructor changes it, and getTitleView passes it to
     * setTextSize for every title.
     */
    private int textSize = 20;

    public TabIndicatorAdapter2(ViewPager viewPager, List<String> titles) {
        // An empty list stands in for no badges, so the contains check in getTitleView always has
        // a list to search.
        this(viewPager, titles, new ArrayList<Integer>());
    }

    /** A null badge list means no badges. */
    public TabIndicatorAdapter2(ViewPager viewPager, List<String> titles, List<Integer> badgePositions) {
        this.viewPager = viewPager;
        this.titles = titles;
        this.badgePositions = badgePositions == null ? new ArrayList<Integer>() : badgePositions;
    }

    public TabIndicatorAdapter2(ViewPager viewPager, List<String> titles, List<Integer> badgePositions, int textSize) {
        this.viewPager = viewPager;
        this.titles = titles;
        // This list is stored as given, with no null replacement. Callers of this constructor must
        // therefore pass a non-null list, because getTitleView calls contains on it unchecked.
        this.badgePositions = badgePositions;
        this.textSize = textSize;
    }

    @Override
    public int getCount() {
        // Null titles give zero tabs, so the navigator never asks getTitleView for a position that
        // would read the null list.
        return titles == null ? 0 : titles.size();
    }

    @Override
    public IPagerIndicator getIndicator(Context context) {
        // Returning null means the navigator draws no indicator under the titles.
        return null;
    }

    @Override
    public IPagerTitleView getTitleView(Context context, final int position) {
        BadgePagerTitleView badgePagerTitleView = new BadgePagerTitleView(context);
        ScaleTransitionPagerTitleView titleView = new ScaleTransitionPagerTitleView(context, DensityUtils2.dp2px(15.0F));
        titleView.setMinScale(1.0F);
        titleView.setText(titles.get(position));
        titleView.setTextSize(textSize);
        titleView.setNormalColor(ContextCompat.getColor(context, R.color.white));
        titleView.setSelectedColor(ContextCompat.getColor(context, R.color.tab_nav_selected_color));
        // Each listener captures its own final position. clickListener is read at click time, so a
        // listener set after the views are built still receives clicks.
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onTitleClick(titles.get(position), position);
                }
                // The listener is notified before the page changes, so it sees the click while the
                // old page is still current.
                if (viewPager != null) {
                    viewPager.setCurrentItem(position);
                }
            }
        });
        badgePagerTitleView.setInnerPagerTitleView(titleView);

        // The int position is autoboxed to Integer, so it matches list entries by value.
        if (badgePositions.contains(position)) {
            TextView badgeTextView = (TextView) LayoutInflater.from(context).
                    inflate(R.layout.badge_count_layout, null);
            badgeTextView.setText("新");
            // 设置BadgeView
            badgePagerTitleView.setBadgeView(badgeTextView);
            // The badge sits 3dp to the right of the text's right edge and level with the text's
            // top edge.
            badgePagerTitleView.setXBadgeRule(new BadgeRule(BadgeAnchor.CONTENT_RIGHT,
                    net.lucode.hackware.magicindicator.buildins.UIUtil.dip2px(context, 3.0)));
            badgePagerTitleView.setYBadgeRule(new BadgeRule(BadgeAnchor.CONTENT_TOP, 0));
            // With auto-cancel off, the badge stays visible after its tab is selected.
            badgePagerTitleView.setAutoCancelBadge(false);
        }

        return badgePagerTitleView;
    }

    /**
     * This may be called at any time or left unset; each click checks for null.
     */
    public void setClickListener(OnTitleClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public interface OnTitleClickListener {
        void onTitleClick(String selectTitle, int index);
    }

}
