/*
 * Pager adapter over a fixed list of fragments and a parallel list of tab titles. The two
 * constructors differ only in the fragment manager they use: a fragment's child manager for nested
 * pagers, or an activity's support manager. The adapter tolerates a null or empty fragment list
 * and a title list shorter than the fragments, but the title list itself must not be null.
 */
package com.melnodex.oldboy.ui.base.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.melnodex.oldboy.ui.adapter.FragmentPagerAdapterEx;

import java.util.List;

public class CommonPagerAdapter extends FragmentPagerAdapterEx {

    private List<Fragment> fragments;
    private List<String> titles;

    public CommonPagerAdapter(Fragment fragment, List<Fragment> fragments, List<String> titles) {
        super(fragment.getChildFragmentManager());
        this.fragments = fragments;
        this.titles = titles;
    }

    public CommonPagerAdapter(FragmentActivity activity, List<Fragment> fragments, List<String> titles) {
        super(activity.getSupportFragmentManager());
        this.fragments = fragments;
        this.titles = titles;
    }

    @Override
    public int getCount() {
        return fragments == null ? 0 : fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        // An empty or null list yields null. Any other out-of-range position still throws from
        // List.get.
        if (fragments == null || fragments.size() == 0)
            return null;
        return fragments.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Missing titles become an empty string. For example, 3 fragments with 2 titles gives page
        // 2 the title "".
        if (titles.size() > position)
            return titles.get(position);
        else
            return "";
    }

}
