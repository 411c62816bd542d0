/*
 * Pager adapter serving a fixed array of already-created fragments with their titles; the page
 * count comes from titles, so fragments needs at least as many entries.
 */
package com.melnodex.local.ui.local;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

public class LocalDataTabAdapter extends FragmentStatePagerAdapter {
    private String[] titles;
    private Fragment[] fragments;

    LocalDataTabAdapter(FragmentManager fm, String[] titles, Fragment[] fragments) {
        super(fm);
        this.titles = titles;
        this.fragments = fragments;
    }

    @Override
    public int getCount() {
        // Null titles give zero pages.
        return titles == null ? 0 : titles.length;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments[position];
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }
}
