/*
 * Uses the fragment's categories list to turn the selected tab position into its channel name, and
 * reports that name as a select_news_category event.
 */
package com.melnodex.duonewslib.ui.fragment;

import android.support.v4.view.ViewPager;

import com.melnodex.duonewslib.stats.ActivityStats;

import java.util.HashMap;
import java.util.Map;

/**
 * Counts each channel the user switches to.
 */
class CategoryPageChangeListener extends ViewPager.SimpleOnPageChangeListener {

    private final DuoNewsFragment fragment;

    CategoryPageChangeListener(DuoNewsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPageSelected(int position) {
        // A null list, an out-of-range position or a fragment with no context sends nothing.
        if (fragment.categories == null || position < 0 || position >= fragment.categories.size()
                || fragment.getContext() == null) {
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("category", fragment.categories.get(position).getName());
        ActivityStats.onEvent(fragment.getContext(), "select_news_category", map);
    }
}
