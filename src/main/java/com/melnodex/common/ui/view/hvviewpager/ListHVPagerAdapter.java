/*
 * Pager adapter over a DataList that pools CommonViewHolder instances per item type.
 * instantiateItem takes a pooled holder or inflates a new one, records it by position and attaches
 * its view; destroyItem detaches the view and returns the holder to its type's pool. An inner
 * ItemListener, registered with the base adapter in the constructor, turns activation and
 * selection callbacks into onItemUpdated and onItemSelected calls. When such a callback arrives
 * for a position that has no live holder yet, the position is parked in pendingPositions or
 * pendingSelection and replayed once instantiateItem creates that page.
 */
package com.melnodex.common.ui.view.hvviewpager;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.melnodex.oldboy.ui.view.comment.CommonViewHolder;
import com.melnodex.common.data.list.DataList;

import java.util.ArrayList;
import java.util.List;

/**
 * Convenience adapter class that handles the creation of item views and their recycling.
 * Override onItemSelected(CommonViewHolder, T, int) to make selection changes in the view
 * Override onItemUpdated(CommonViewHolder, T, int) to update the item's views whenever needed
 *
 * @param <T> The list item type
 */
public abstract class ListHVPagerAdapter<T> extends HVPagerAdapter {
    /**
     * Default type returned by getItemViewType and used as the key into recycledHolders.
     */
    public final static int ITEM_TYPE_ITEM = Integer.MAX_VALUE - 1;
    private static final String TAG3 = "ListHVPagerAdapter";

    protected Activity activity;
    protected DataList<T> dataSource;
    private ItemListener listener;
    /**
     * Position whose selection arrived before its holder existed, or null when none is waiting;
     * only one is kept, so a later early selection replaces an earlier one.
     */
    private Integer pendingSelection;
    /**
     * Positions activated before instantiateItem ran for them; an entry is consumed when that
     * position is instantiated.
     */
    private List<Integer> pendingPositions;
    /**
     * Live holders keyed by page position, filled in instantiateItem and removed in destroyItem.
     */
    private SparseArray<CommonViewHolder> holders;
    /**
     * Idle holders, one list per item type, reused from the end of the list.
     */
    private SparseArray<List<CommonViewHolder>> recycledHolders;
    protected int layoutId = 0;

    public ListHVPagerAdapter(Activity context, @NonNull DataList<T> datas) {
        this(context, datas, 0);
    }

    public ListHVPagerAdapter(Activity context, @NonNull DataList<T> datas, int layoutId) {
        holders = new SparseArray<>();
        recycledHolders = new SparseArray<>();
        pendingPositions = new ArrayList<>();
        pendingSelection = null;
        activity = context;
        dataSource = datas;
        this.layoutId = layoutId;
        // Registering the listener here lets activation and selection from the base adapter reach
        // this class; unregister() removes it again.
        listener = new ItemListener();
        addListener(listener);
    }


    /**
     * Override this in case you want to return multiple item types (depending on the position, etc.)
     *
     * @param position The position of the item
     * @return One positive number per type
     */
    protected int getItemViewType(int position) {
        return ITEM_TYPE_ITEM;
    }

    /**
     * Every item type maps to the single layoutId by default, so a subclass with several types
     * overrides this as well.
     */
    protected int getLayoutId(int itemType) {
        return layoutId;
    }

    protected T getItem(int position) {
        return dataSource.getListData(position);
    }

    @Override
    public int getCount() {
        return dataSource.getListSize();
    }

    public int getDataSize() {
        return dataSource.getListSize();
    }

    protected CommonViewHolder createHolder(ViewGroup container, int itemType) {
        int layout = getLayoutId(itemType);
        // A layout id of zero or less, which is what the two-argument constructor sets, throws
        // instead of inflating.
        if (layout > 0) {
            return CommonViewHolder.inflate2(container.getContext(), container, layout);
        } else {
            throw new IllegalArgumentException("layoutId can not be null");
        }
    }

    @Override
    @NonNull
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        int itemType = getItemViewType(position);
        // This local list shadows the holders field and is the recycle pool for this item type.
        List<CommonViewHolder> holders = recycledHolders.get(itemType);
        if (holders == null) {
            holders = new ArrayList<>();
            recycledHolders.put(itemType, holders);
        }
        // Inflate only when the pool is empty; otherwise the most recently recycled holder is
        // reused.
        if (holders.isEmpty()) {
            holders.add(createHolder(container, itemType));
        }
        CommonViewHolder holder = holders.get(holders.size() - 1);
        holders.remove(holders.size() - 1);

        this.holders.put(position, holder);
        // Replays an activation that came in before this page existed; for example, selectPage(0,
        // 3) marks 2, 3 and 4 active, and if only page 3 has a holder, 2 and 4 are queued until
        // they are instantiated.
        if (pendingPositions.contains(position)) {
            // The cast makes remove drop the value rather than the element at that index.
            pendingPositions.remove((Integer) position);
            onItemUpdated(holder, getItem(position), position);
        }
        // The comparison unboxes the Integer, so the null check must come first to avoid a
        // NullPointerException.
        if (pendingSelection != null && pendingSelection == position) {
            pendingSelection = null;
            onItemSelected(holder, getItem(position), position);
        }
        // The view itself is returned as the page key, which isViewFromObject compares by
        // identity.
        container.addView(holder.getConvertView());
        return holder.getConvertView();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
        // The holder is looked up by position, and the item type is recomputed below, so both must
        // match what instantiateItem saw or the holder lands in the wrong pool.
        CommonViewHolder holder = holders.get(position);
        holders.remove(position);
        // getItem reads the data source at this position, so the list must still hold that index
        // when the page is destroyed.
        T item = getItem(position);
        onViewRecycled(holder, item, position);
        int itemType = getItemViewType(position);
        List<CommonViewHolder> holders = recycledHolders.get(itemType);
        if (holders == null) {
            holders = new ArrayList<>();
            recycledHolders.put(itemType, holders);
        }
        holders.add(holder);
    }

    /**
     * After this, selection and activation no longer reach onItemSelected or onItemUpdated.
     */
    public void unregister() {
        if (listener != null) {
            removeListener(listener);
        }
    }

    protected void onViewRecycled(CommonViewHolder holder, T item, int position) {

    }

    protected void onItemUpdated(CommonViewHolder holder, T item, int position) {

    }

    protected abstract void onItemSelected(CommonViewHolder holder, T item, int position);

    /**
     * Bridges base adapter page events to holder callbacks and defers those whose page has no
     * holder yet.
     */
    public class ItemListener extends PageListener {
        @Override
        public void onItemActive(int position) {
            if (holders == null) {
                return;
            }
            CommonViewHolder holder = holders.get(position);
            if (holder == null) {
                // The update can kick in before instantiateItem() gets called
                pendingPositions.add(position);
                return;
            }
            onItemUpdated(holder, getItem(position), position);
        }

        @Override
        public void onItemInactive(int position) {
        }

        @Override
        public void onPageSelected(int previousPosition, int position) {
            if (holders == null) {
                return;
            }

            CommonViewHolder holder = holders.get(position);
            if (holder == null) {
                // The selection can kick in before instantiateItem() gets called
                pendingSelection = position;
                return;
            }
            // A direct selection clears any earlier deferred one so that it is not replayed later.
            pendingSelection = null;
            onItemSelected(holder, getItem(position), position);
        }
    }
}
