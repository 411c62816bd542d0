/*
 * Pager adapter that keeps an ordered list of TabInfo entries. addTab appends an entry and
 * notifies the pager. getItem builds each tab's fragment on first request from its class name and
 * args, and caches it in the entry. The constructor attaches this adapter to the given ViewPager,
 * so tabs added later appear through notifyDataSetChanged. onPauseFragments and onResumeFragments
 * forward lifecycle calls only to cached fragments that are currently added.
 */
package com.melnodex.oldboy.ui.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.melnodex.oldboy.ui.view.MainActivity;

import java.util.ArrayList;

/**
 * Pager adapter that keeps a list of tabs and lazily creates one fragment per tab.
 */
public class TabsAdapter extends FragmentPagerAdapter {

    /**
     * Used only to instantiate fragments. A null context passed to the constructor falls back to
     * MainActivity.Instance.
     */
    private final Context context;

    private final ViewPager viewPager;

    private final ArrayList<TabInfo> tabs = new ArrayList<TabInfo>();

    /**
     * Holds one tab's description and, once getItem has run for it, the fragment built for it.
     */
    public static class TabInfo {
        private final Class<?> fragmentClass;
        private final Bundle args;
        public Fragment fragment;
        public String title;
        private String tag;

        TabInfo(String _tag, String _title, Class<?> _class, Bundle _args) {
            tag = _tag;
            title = _title;
            fragmentClass = _class;
            args = _args;
            fragment = null;
        }
    }

    public TabsAdapter(Context context, FragmentManager fm, ViewPager pager) {
        super(fm);
        this.context = context == null ? MainActivity.Instance : context;
        viewPager = pager;
        viewPager.setAdapter(this);
    }

    public void onPauseFragments() {
        for (TabInfo tab : tabs) {
            // Tabs whose fragment hasn't been built yet, or isn't added, are skipped.
            if (tab != null && tab.fragment != null && tab.fragment.isAdded()) {
                tab.fragment.onPause();
            }
        }
    }

    public void onResumeFragments() {
        for (TabInfo tab : tabs) {
            if (tab != null && tab.fragment != null && tab.fragment.isAdded()) {
                tab.fragment.onResume();
            }
        }
    }

    public void addTab(String tag, String title, Class<?> clss, Bundle args) {
        TabInfo info = new TabInfo(tag, title, clss, args);
        tabs.add(info);
        notifyDataSetChanged();
    }

    @Override
    public String getPageTitle(int position) {
        // An empty list returns null. Otherwise the position wraps by modulo, so position 5 with 3
        // tabs returns the title at index 2.
        if (tabs.size() == 0) {
            return null;
        }
        return tabs.get(position % tabs.size()).title;
    }

    @Override
    public final int getCount() {
        return tabs.size();
    }

    @Override
    public final Fragment getItem(int position) {
        // There is no bounds check, so the position must be below getCount(). Later calls return
        // the cached fragment, not a new one.
        TabInfo info = tabs.get(position);
        if (info.fragment == null) {
            // Fragment.instantiate builds the fragment by reflection from the class name, so the
            // class needs a public no-argument constructor.
            info.fragment = Fragment.instantiate(context, info.fragmentClass.getName(), info.args);
        }
        return info.fragment;
    }
}
