/*
 * Serves a list of ready-made Views to a ViewPager, using each View as its own page key. Pages are
 * never removed from the container on destroy. They are re-attached when instantiated again.
 */
package com.belvofen.adapter;

import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class PageViewPagerAdapter extends PagerAdapter {
    private List<View> views;
    private boolean loop = false;

    public PageViewPagerAdapter(List<View> views, boolean loop) {
        this.views = views;
        this.loop = loop;
        // A null list is replaced by an empty one, so getCount reports 0 instead of failing.
        if (null == views) {
            this.views = new ArrayList<>();
        }
    }

    public PageViewPagerAdapter(List<View> views) {
        this.views = views;
        if (null == views) {
            this.views = new ArrayList<>();
        }
    }
    @Override
    public int getCount() {
        return this.views.isEmpty() ? 0 : this.views.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // instantiateItem returns the View itself, so identity comparison matches a page to its
        // view.
        return view == object;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Views stay attached; instantiateItem re-adds them when needed
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // The position is wrapped onto the list, so with 3 views position 4 shows view 1.
        position = position % this.views.size();
        View view = this.views.get(position);
        // Removing the view first when it is already a child of this container avoids addView
        // rejecting a child that still has a parent.
        if (container.equals(view.getParent())) {
            container.removeView(view);
        }
        container.addView(view);
        return view;
    }
}
