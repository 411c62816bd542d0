/*
 * Pages a list of fragments in a ViewPager and keeps them alive between visits. Pages are detached
 * instead of removed. When a page comes back, the fragment found under a tag built from the
 * container id and the position is reattached. instantiateItem and destroyItem queue work on one
 * shared transaction, which finishUpdate commits and runs at once. setPrimaryItem moves the menu
 * and user-visible hints to the current page, and saveState returns null, so no pager state is
 * saved through it.
 */
package com.melnodex.oldboy.ui.adapter;

import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;

import com.melnodex.base.log.AppLog;

import java.util.List;

public class LivePageAdapter extends FragmentStatePagerAdapter {
    private static final String logTag = "FragmentPagerAdapter";
    private final FragmentManager mFragmentManager;
    /**
     * Opened by the first instantiateItem or destroyItem of an update pass and cleared in
     * finishUpdate.
     */
    private FragmentTransaction mCurTransaction = null;
    private List<Fragment> fragments;
    /**
     * The page whose menu and user-visible hint are on; each other page this adapter instantiates
     * starts with them off.
     */
    private Fragment mCurrentPrimaryItem = null;
    private List<String> titles;
    /**
     * Id of the pager view. instantiateItem refreshes it before any tag is built.
     */
    private int mContainerId;

    public LivePageAdapter(FragmentManager fm) {
        super(fm);
        mFragmentManager = fm;
    }

    public LivePageAdapter(FragmentManager fm, List<Fragment> fragments, List<String> titles) {
        super(fm);
        this.mFragmentManager = fm;
        this.fragments = fragments;
        this.titles = titles;
    }

    @Override
    public int getCount() {
        // An adapter built with the FragmentManager-only constructor has no fragments and reports
        // 0 pages.
        return fragments == null ? 0 : fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments != null && fragments.size() != 0 ? fragments.get(position) : null;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // A position beyond the titles list gets an empty title.
        return titles.size() > position ? titles.get(position) : "";
    }

    /**
     * The id is the position itself, so a fragment tag belongs to a position rather than to a
     * particular fragment.
     */
    public long getItemId(int position) {
        return position;
    }

    //id和position是一 一对应的
    private String makeFragmentTag(long id) {
        // The container's view id is part of the tag, so two pagers on one FragmentManager do not
        // pick up each other's fragments.
        return "android:switcher:" + mContainerId + ":" + id;
    }

    @Override
    public void startUpdate(ViewGroup container) {
    }

    public Object instantiateItem(ViewGroup container, int position) {
        if (this.mCurTransaction == null) {
            this.mCurTransaction = this.mFragmentManager.beginTransaction();
        }

        mContainerId = container.getId();
        long itemId = this.getItemId(position);
        String tag = makeFragmentTag(itemId);
        // A fragment already in the manager under this tag was detached earlier. It is reattached
        // with its state instead of being fetched again from getItem.
        Fragment fragment = this.mFragmentManager.findFragmentByTag(tag);
        if (fragment != null) {
            AppLog.d(logTag, "Attaching item #" + itemId + ": f=" + fragment);
            this.mCurTransaction.attach(fragment);
        } else {
            fragment = this.getItem(position);
            AppLog.d(logTag, "Adding item #" + itemId + ": f=" + fragment);
            // A new page is added to the container under the same tag, so later passes find it.
            this.mCurTransaction.add(container.getId(), fragment, makeFragmentTag(itemId));
        }

        // Pages other than the current primary start with menus and user-visible hints off until
        // setPrimaryItem picks them.
        if (fragment != this.mCurrentPrimaryItem) {
            fragment.setMenuVisibility(false);
            fragment.setUserVisibleHint(false);
        }

        return fragment;
    }

    public void destroyItem(ViewGroup container, int position, Object object) {
        if (this.mCurTransaction == null) {
            this.mCurTransaction = this.mFragmentManager.beginTransaction();
        }

        long itemId = this.getItemId(position);
        String itemString = String.valueOf(object);
        Fragment fragment = (Fragment) object;
        AppLog.d(logTag, "Detaching item #" + itemId + ": f=" + itemString + " v=" + fragment.getView());
        // Detaching rather than removing keeps the fragment in the FragmentManager under its tag,
        // so instantiateItem can reattach it later.
        this.mCurTransaction.detach(fragment);
    }

    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        // The hints change only when the page changes: the old primary is switched off before the
        // new one is switched on.
        if (fragment != this.mCurrentPrimaryItem) {
            if (this.mCurrentPrimaryItem != null) {
                this.mCurrentPrimaryItem.setMenuVisibility(false);
                this.mCurrentPrimaryItem.setUserVisibleHint(false);
            }

            if (fragment != null) {
                fragment.setMenuVisibility(true);
                fragment.setUserVisibleHint(true);
            }

            this.mCurrentPrimaryItem = fragment;
        }

    }

    public void finishUpdate(ViewGroup container) {
        if (this.mCurTransaction != null) {
            // The transaction is committed allowing state loss and then run at once with
            // executePendingTransactions, so added fragments have views by the time the pager
            // calls isViewFromObject. The field is cleared in between, so the next pass opens a
            // new transaction.
            this.mCurTransaction.commitAllowingStateLoss();
            this.mCurTransaction = null;
            this.mFragmentManager.executePendingTransactions();
        }

    }

    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // A page matches a view only when that view is the fragment's own root view.
        return ((Fragment) object).getView() == view;
    }

    public Parcelable saveState() {
        return null;
    }

    public void restoreState(Parcelable state, ClassLoader loader) {
    }
}
