package com.melnodex.common.ui.view.hvviewpager;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * PagerAdapter that notifies listeners when pages become active, inactive or selected.
 */
public abstract class HVPagerAdapter extends PagerAdapter {
    /**
     * Same values as PagerAdapter's POSITION_NONE and POSITION_UNCHANGED, so either constant can
     * be returned from getItemPosition.
     */
    public static final int POSITION_NONE = -2;
    public static final int POSITION_UNCHANGED = -1;
    private static final String TAG = "HVPagerAdapter";

    /**
     * Holds the observers added through registerDataSetObserver; notifyDataSetChanged notifies
     * them after viewPagerObserver.
     */
    private final DataSetObservable dataSetObservable = new DataSetObservable();
    /**
     * Observer set by the view pager; notified before the registered observers
     */
    private DataSetObserver viewPagerObserver;
    /**
     * Positions currently marked active; absent keys read as false, so a position never seen
     * counts as inactive.
     */
    private SparseBooleanArray dirtyItems = new SparseBooleanArray();
    /**
     * Created on the first addListener call; null means no listener was ever added.
     */
    private List<PageListener> listeners;

    public void addListener(@NonNull PageListener listener) {
        if (listeners == null) {
            listeners = new ArrayList<>();
        }
        listeners.add(listener);
    }

    public void clearListeners() {
        if (listeners != null) {
            listeners.clear();
        }
    }

    /**
     * Returns the number of associated pages.
     * This method in general returns the ViewPager item count
     *
     * @return the number of associated pages
     */
    @Override
    public abstract int getCount();

    @Override
    public int getItemPosition(@NonNull Object object) {
        // By default pages keep their position on notifyDataSetChanged; override and return
        // POSITION_NONE for pages that must be recreated.
        return POSITION_UNCHANGED;
    }

    /**
     * @return null by default
     */
    @Override
    @Nullable
    public CharSequence getPageTitle(int position) {
        return null;
    }

    @Override
    public float getPageWidth(int position) {
        // Each page takes the full width of the pager.
        return 1f;
    }

    /**
     * Marks an item as active and notifies the listeners
     *
     * @param position The item's index
     */
    private void markItemDirty(int position) {
        dirtyItems.put(position, true);

        if (listeners != null) {
            for (PageListener listener : listeners) {
                listener.onItemActive(position);
            }
        }
    }

    /**
     * Marks an item as inactive and notifies the listeners
     *
     * @param position The item's index
     */
    void markItemClean(int position) {
        dirtyItems.put(position, false);

        if (listeners != null) {
            for (PageListener listener : listeners) {
                listener.onItemInactive(position);
            }
        }
    }

    /**
     * Marks the selected item and its neighbours as active and notifies the listeners
     * of the selection.
     *
     * @param position The item's index
     */
    void selectPage(int previousPosition, int position) {
        // With no listeners nothing is marked either, so dirtyItems stays untouched.
        if (listeners == null) {
            // Nobody is currently listening
            return;
        }

        // Neighbours are marked on every selection even if already active, so they get
        // onItemActive again; e.g. selecting 3 of 5 marks 2, 3 and 4, while selecting 0 marks only
        // 0 and 1.
        int prevPosition = position - 1;
        if (prevPosition >= 0) {
            // Mark the item before the current one
            markItemDirty(prevPosition);
        }

        // Indicate the current item
        if (!dirtyItems.get(position)) {
            // The current position is only marked if it is not already marked
            markItemDirty(position);
        }

        int nextPosition = position + 1;
        if (nextPosition < getCount()) {
            // Mark the next position as well
            markItemDirty(nextPosition);
        }

        // Selection is reported after the active marks, so listeners update items before
        // onPageSelected arrives.
        for (PageListener listener : listeners) {
            listener.onPageSelected(previousPosition, position);
        }
    }

    /**
     * @deprecated use {@link #destroyItem(ViewGroup, int, Object)} instead.
     */
    @Deprecated
    @Override
    public void destroyItem(@NonNull View container, int position, @NonNull Object object) {
        // Subclasses must override one of the two destroyItem overloads; the ViewGroup overload
        // forwards here.
        throw new UnsupportedOperationException("Required method destroyItem was not overridden");
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        destroyItem((View)container, position, object);
    }

    @Override
    @Deprecated
    public void finishUpdate(@NonNull View container) {
    }

    @Override
    public void finishUpdate(@NonNull ViewGroup view) {
        finishUpdate((View) view);
    }

    /**
     * You are required to override this method to instantiate item view and add it to ViewGroup
     *
     * @deprecated use {@link #instantiateItem(ViewGroup, int)} instead.
     */
    @Deprecated
    @Override
    @NonNull
    public Object instantiateItem(@NonNull View container, int position) {
        // Subclasses must override one of the instantiateItem overloads, otherwise adding a page
        // throws.
        throw new UnsupportedOperationException("Required method instantiateItem was not overridden");
    }

    /**
     * You are required to override this method to instantiate item view and add it to ViewGroup
     */
    @Override
    @NonNull
    public Object instantiateItem(@NonNull ViewGroup view, int position) {
        return instantiateItem((View) view, position);
    }

    @Override
    public abstract boolean isViewFromObject(@NonNull View view, @NonNull Object object);

    @Override
    public void notifyDataSetChanged() {
        // The lock pairs with setViewPagerObserver so the observer is read consistently; the pager
        // is notified first, the other observers after, outside the lock.
        synchronized (this) {
            if (viewPagerObserver != null) {
                viewPagerObserver.onChanged();
            }
        }
        dataSetObservable.notifyChanged();
    }

    @Override
    public void registerDataSetObserver(@NonNull DataSetObserver observer) {
        // Observers go to this class's own observable, which notifyDataSetChanged triggers.
        dataSetObservable.registerObserver(observer);
    }

    public void removeListener(@NonNull PageListener listener) {
        if (listeners != null) {
            listeners.remove(listener);
        }
    }

    @Override
    public void restoreState(@Nullable Parcelable state, @Nullable ClassLoader loader) {
    }

    @Override
    @Nullable
    public Parcelable saveState() {
        // No state is saved, so restoreState has nothing to restore.
        return null;
    }

    @Override
    @Deprecated
    public void setPrimaryItem(@NonNull View container, int position, @NonNull Object object) {
    }

    @Override
    public void setPrimaryItem(@NonNull ViewGroup view, int position, @NonNull Object object) {
        setPrimaryItem((View) view, position, object);
    }

    void setViewPagerObserver(DataSetObserver viewPagerObserver) {
        synchronized (this) {
            this.viewPagerObserver = viewPagerObserver;
        }
    }

    @Override
    @Deprecated
    public void startUpdate(@NonNull View container) {
    }

    @Override
    public void startUpdate(@NonNull ViewGroup view) {
        startUpdate((View) view);
    }

    @Override
    public void unregisterDataSetObserver(@NonNull DataSetObserver observer) {
        dataSetObservable.unregisterObserver(observer);
    }

    /**
     * This view pages listener will track item active and inactive
     */
    public static abstract class PageListener {
        /**
         * Called when an item is marked active
         *
         * @param position The item's index
         */
        public void onItemActive(int position) {
        }

        /**
         * Called when an item is marked inactive
         *
         * @param position The item's index
         */
        public void onItemInactive(int position) {
        }

        /**
         * Called when the pager was just changed to a different position
         *
         * @param position The item's index
         */
        public void onPageSelected(int previousPosition, int position) {
        }
    }
}
