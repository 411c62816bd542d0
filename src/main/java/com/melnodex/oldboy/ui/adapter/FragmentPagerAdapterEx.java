package com.melnodex.oldboy.ui.adapter;

import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.melnodex.base.log.AppLog;

/**
 * Implementation of {@link PagerAdapter} that
 * represents each page as a {@link Fragment} that is persistently
 * kept in the fragment manager as long as the user can return to the page.
 * <p/>
 * <p>This version of the pager is best for use when there are a handful of
 * typically more static fragments to be paged through, such as a set of tabs.
 * The fragment of each page the user visits will be kept in memory, though its
 * view hierarchy may be destroyed when not visible.  This can result in using
 * a lot of memory since fragments can retain the view hierarchy state and any
 * references to it, including Bitmaps.</p>
 */
public abstract class FragmentPagerAdapterEx extends PagerAdapter {
    private static final String TAG = "FragmentPagerAdapter";
    private final FragmentManager fragmentManager;
    private FragmentTransaction curTransaction = null;
    private Fragment currentPrimaryItem = null;

    public FragmentPagerAdapterEx(final FragmentManager fm) {
        this.fragmentManager = fm;
    }

    private String makeFragmentName(long id) {
        // The tag includes this adapter's hashCode. A different adapter instance on the same
        // manager never finds these fragments and creates new ones.
        return "android:switcher:" + hashCode() + ":" + id;
    }

    @Override
    public void startUpdate(ViewGroup container) {
    }

    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {
        // One transaction collects every add, attach and detach of a pager update; finishUpdate
        // commits it.
        if (this.curTransaction == null) {
            this.curTransaction = this.fragmentManager.beginTransaction();
        }

        final long itemId = getItemId(position);
        // Do we already have this fragment?
        String name = makeFragmentName(itemId);
        Fragment fragment = this.fragmentManager.findFragmentByTag(name);
        // A fragment found by tag was detached earlier, so it is reattached with its state rather
        // than recreated.
        if (fragment != null) {
            AppLog.d(TAG, "Attaching item #" + itemId + ": f=" + fragment);
            this.curTransaction.attach(fragment);
        } else {
            // Pages left in this container by an earlier adapter, or restored after the screen was
            // recreated, are removed so the new pages do not stack over them.
            for (Fragment stale : this.fragmentManager.getFragments()) {
                if (stale != null && stale.getId() == container.getId() && stale.getTag() != null
                        && !stale.getTag().startsWith("android:switcher:" + hashCode() + ":")) {
                    this.curTransaction.remove(stale);
                }
            }
            fragment = getItem(position);
            AppLog.d(TAG, "Adding item #" + itemId + ": f=" + fragment);
            this.curTransaction.add(container.getId(), fragment, makeFragmentName(itemId));
        }

        // Non-primary pages start with the menu and user-visible hint off; setPrimaryItem turns
        // them on for the current page.
        if (fragment != this.currentPrimaryItem) {
            fragment.setMenuVisibility(false);
            fragment.setUserVisibleHint(false);
        }

        return fragment;
    }

    @Override
    public void destroyItem(final ViewGroup container, final int position, final Object object) {
        if (this.curTransaction == null) {
            this.curTransaction = this.fragmentManager.beginTransaction();
        }

        long itemId = getItemId(position);
        AppLog.d(TAG, "Detaching item #" + itemId + ": f=" + object + " v=" + ((Fragment) object).getView());
        // Detach rather than remove: the fragment stays in the manager with its tag, so
        // instantiateItem can reattach it.
        this.curTransaction.detach((Fragment) object);
    }

    @Override
    public void setPrimaryItem(final ViewGroup container, final int position, final Object object) {
        final Fragment fragment = (Fragment) object;
        if (fragment != this.currentPrimaryItem) {
            if (this.currentPrimaryItem != null) {
                this.currentPrimaryItem.setMenuVisibility(false);
                this.currentPrimaryItem.setUserVisibleHint(false);
            }
            if (fragment != null) {
                fragment.setMenuVisibility(true);
                fragment.setUserVisibleHint(true);
            }
            this.currentPrimaryItem = fragment;
        }
    }

    @Override
    public void finishUpdate(final ViewGroup container) {
        if (this.curTransaction != null) {
            // commitAllowingStateLoss avoids an exception when the update happens after state is
            // saved. executePendingTransactions then runs it at once, so page views exist for
            // isViewFromObject.
            this.curTransaction.commitAllowingStateLoss();
            this.curTransaction = null;
            this.fragmentManager.executePendingTransactions();
        }
    }

    @Override
    public boolean isViewFromObject(final View view, final Object object) {
        return ((Fragment) object).getView() == view;
    }

    @Override
    public Parcelable saveState() {
        // No pager state is saved, and restoreState ignores anything passed in.
        return null;
    }

    @Override
    public void restoreState(final Parcelable state, final ClassLoader loader) {
    }

    /**
     * Return the Fragment associated with a specified position.
     */
    public abstract Fragment getItem(int position);

    /**
     * Return a unique identifier for the item at the given position.
     * <p/>
     * <p>The default implementation returns the given position.
     * Subclasses should override this method if the positions of items can change.</p>
     *
     * @param position Position within this adapter
     * @return Unique identifier for the item at position
     */
    public long getItemId(int position) {
        // The id feeds the fragment tag. If positions can shift, override this, or a page would
        // reattach another page's fragment.
        return position;
    }
}
