/*
 * Pager adapter whose fragment manager is supplied by the caller. It shows a list of fragments and
 * their titles, and the count falls to 0 when the fragment list is null or empty. getItem and
 * getPageTitle index the lists directly, so the title list must have at least as many entries as
 * there are fragments.
 */
package com.melnodex.oldboy.ui.base.adapter;

import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.melnodex.common.util.CollectionUtils;

import java.util.List;

public class CommonPagerAdapterV2 extends FragmentPagerAdapter {

    private List<Fragment> fragments;
    private List<String> titles;

    public CommonPagerAdapterV2(FragmentManager fm, List<Fragment> fragments, List<String> titles) {
        super(fm);
        this.fragments = fragments;
        this.titles = titles;
    }


    @Override
    public int getCount() {
        return CollectionUtils.isEmpty(fragments) ? 0 : fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

}
