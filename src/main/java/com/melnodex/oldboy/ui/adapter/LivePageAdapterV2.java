/*
 * Feeds a ViewPager from a list of fragments that the adapter copies into its own list, so the
 * caller's list can change without affecting the pager until setFragments is called.
 * getItemPosition returns a fragment's current index only while it is added and still listed, and
 * returns POSITION_NONE otherwise, so after setFragments the pager drops or moves pages.
 * instantiateItem falls back to adding the listed fragment itself when the superclass returns a
 * different one. destroyItem removes unlisted fragments directly through the FragmentManager.
 * saveState returns null, so the adapter keeps no page state.
 */
package com.melnodex.oldboy.ui.adapter;

import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class LivePageAdapterV2 extends FragmentStatePagerAdapter {

    private List<Fragment> fragments = new ArrayList<>();
    private FragmentManager fragmentManager;

    public LivePageAdapterV2(FragmentManager fragmentManager, List<Fragment> fragments) {
        super(fragmentManager);
        this.fragmentManager = fragmentManager;
        if (fragments == null) {
            return;
        }
        this.fragments.addAll(fragments);
    }

    @Override
    public Parcelable saveState() {
        return null;
    }

    public void setFragments(List<Fragment> fragments) {
        if (fragments == null) {
            return;
        }
        this.fragments.clear();
        this.fragments.addAll(fragments);
        notifyDataSetChanged();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        // A fragment still listed goes through the superclass, while one removed by setFragments
        // is taken out at once with a synchronous transaction that tolerates state loss.
        if (fragments.contains(fragment)) {
            super.destroyItem(container, position, object);
        } else {
            fragmentManager.beginTransaction().remove(fragment).commitNowAllowingStateLoss();
        }
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getItemPosition(Object object) {
        Fragment fragment = (Fragment) object;
        if (fragment.isAdded() && fragments.contains(object)) {
            return fragments.indexOf(object);
        }
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        Fragment result = fragments.get(position);
        if (fragment == result) {
            return fragment;
        }
        fragmentManager.beginTransaction().add(container.getId(), result).commitNowAllowingStateLoss();
        return result;
    }
}
