/*
 * Base ListView adapter that keeps a generic item list, an optional filter and shared listener
 * fields, leaving only getView to subclasses. Items arrive through setData, add, addAll, addArray
 * and insert, and all of these pass them through the filter before they reach the list. The list
 * is created lazily, so it can be null until the first add, insert or getData call, and every
 * reader checks for that. add, addAll and setData notify the ListView themselves. insert, clear
 * and the remove methods do not, so the caller must call refresh() afterwards.
 */
package com.melnodex.oldboy.ui.base.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.melnodex.oldboy.App;

import com.melnodex.common.util.Filter;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseListAdapter<T> extends BaseAdapter {
    @SuppressWarnings("unused")
    private static final String TAG = BaseListAdapter.class.getSimpleName();

    /**
     * Backing list. It is null until something creates it, and once created it is the live list
     * that getData hands out.
     */
    protected List<T> data;

    protected ItemClickListener<T> itemListener;

    protected View.OnClickListener clickListener;
    protected View.OnLongClickListener longClickListener;

    protected ListView listView;

    private LayoutInflater inflater;

    /**
     * Only stored here. This class itself never reads it.
     */
    public int groupIndex;

    /**
     * When set, items it rejects are dropped on the way in. Items already in the list are not
     * re-checked when the filter changes.
     */
    private Filter<T> filter;

    public void setGroupIndex(int groupIndex) {
        this.groupIndex = groupIndex;
    }

    public final boolean contains(T item) {
        if (null == data)
            return false;

        return data.contains(item);
    }

    /* (non-Javadoc)
     * @see android.widget.Adapter#getCount()
     */
    @Override
    public int getCount() {
        if (null != data)
            return data.size();
        else
            return 0;
    }

    /* (non-Javadoc)
     * @see android.widget.Adapter#getItem(int)
     */
    @Override
    public final T getItem(int position) {
        // Out-of-range positions yield null rather than throwing, so subclass binding code can
        // receive a null item.
        if (null != data && position >= 0 && position < data.size())
            return data.get(position);
        else
            return null;
    }

    /* (non-Javadoc)
     * @see android.widget.Adapter#getItemId(int)
     */
    @Override
    public final long getItemId(int position) {
        // The id is just the position, so ids shift whenever items are inserted or removed.
        return position;
    }

    public final List<T> getData() {
        // Creates an empty list on demand so callers can add to the returned list directly. Such
        // changes still need refresh().
        if (data == null) {
            data = new ArrayList<T>();
        }
        return data;
    }

    public final ListView getListView() {
        return listView;
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    /**
     * 删除指定位置的Item数据
     *
     * @param position 删除数据的position位置
     * @return true 删除成功
     * false 删除失败
     */
    public final boolean removeAt(int position) {
        // Rejects a null list and out-of-range positions. The ListView is not notified.
        if (null == data || position < 0 || position >= data.size()) {
            return false;
        }

        data.remove(position);
        return true;
    }

    /**
     * 根据模板删除数据
     *
     * @param filter 删除条件
     * @return true 删除成功
     * false 删除失败
     */
    public final boolean removeFirstMatch(Filter<T> filter) {
        if (null == data) {
            return false;
        }

        // Scans from the front and removes only the first item the given filter accepts. For [a,
        // b, b] with a filter matching b, only index 1 goes.
        for (int i = 0; i < data.size(); ++i) {
            if (filter.accept(data.get(i))) {
                data.remove(i);
                return true;
            }
        }

        return false;
    }

    /**
     * 根据item删除数据
     *
     * @param item 要删除的数据
     * @return true 删除成功
     * false 删除失败
     */
    public final boolean remove(T item)
    {
        if (null != data) {
            // Removes the first element that is equal to item.
            return data.remove(item);
        }

        return true;
    }

    /**
     * 根据给出的list列表删除数据
     *
     * @param items 要删除的数据列表
     */
    public final void removeAllItems(List<T> items) {
        if (null == data) {
            return;
        }

        // Removes every element equal to any entry in items, duplicates included.
        data.removeAll(items);
    }

    /**
     * 根据给出的数据对应的position删除
     *
     * @param idx 数据对应的位置
     * @return true 删除成功
     * false 删除失败
     */
    public final boolean removeAtIndex(int idx) {
        if (null != data && idx >= 0 && idx < data.size()) {
            data.remove(idx);
            return true;
        }
        return false;
    }


    public void setItemListener(ItemClickListener<T> listener) {
        itemListener = listener;
    }


    /**
     * 设置数据过滤条件
     *
     * @param filter 过滤条件
     */
    public void setFilter(Filter<T> filter) {
        this.filter = filter;
    }

    /**
     * 添加一个item数据
     *
     * @param item 数据
     */
    public void add(T item) {
        // A rejected item becomes null here, so it is silently ignored.
        item = filterItem(item);
        if (null == item)
            return;

        if (data == null)
            data = new ArrayList<T>();

        data.add(item);
        refresh();
    }

    /**
     * 添加list数据
     *
     * @param items list数据
     */
    public void addAll(List<T> items) {
        // filterList returns a new list, so the caller's list is copied rather than kept.
        items = filterList(items);
        if (null == items)
            return;

        if (data == null)
            data = new ArrayList<T>();

        data.addAll(items);
        refresh();
    }

    /**
     * 添加数组数据
     *
     * @param items 数组数据
     */
    public void addArray(T[] items) {
        // Null or empty arrays return before any copy is made.
        if (null == items || 0 == items.length)
            return;

        addAll(toList(items));
    }

    private List<T> toList(T[] obj) {
        ArrayList<T> items = new ArrayList<T>(obj.length);
        for (T t : obj)
            items.add(t);

        return items;
    }

    /**
     * 清空所有数据
     */
    public void clear() {
        if (data != null) {
            data.clear();
        }
    }

    private T filterItem(T item) {
        if (null == filter)
            return item;

        if (!filter.accept(item))
            return null;

        return item;
    }

    private List<T> filterList(List<T> items) {
        // Always returns a fresh list and never null. For example, null input gives an empty list,
        // and [a, b, c] with a filter rejecting b gives [a, c].
        List<T> newItems = new ArrayList<T>();
        if (null != items && items.size() > 0) {
            for (T item : items) {
                if (null != filter && !filter.accept(item))
                    continue;

                newItems.add(item);
            }
        }

        return newItems;
    }

    /**
     * 给当前adapter设置数据
     * <p>
     * 数据在此会经过过滤
     *
     * @param items 当前数据列表
     */
    public void setData(List<T> items) {
        // After this, data is a filtered copy and never null. For example, setData(null) leaves an
        // empty list and reports 0 to onDataCountChanged.
        items = filterList(items);
        data = items;
        if (null != data)
            onDataCountChanged(data.size());
        refresh();
    }

    /**
     * Hook for subclasses that receives the filtered item count on each setData.
     */
    public void onDataCountChanged(int n) {
    }

    public final void setDataArray(T[] items) {
        if (null == items)
            return;

        setData(toList(items));
    }

    public void bindListView(ListView listView) {
        this.listView = listView;
        listView.setAdapter(this);
    }

    public void setClickListener(View.OnClickListener l) {
        this.clickListener = l;
    }

    public void setLongClickListener(View.OnLongClickListener l) {
        this.longClickListener = l;
    }

    public LayoutInflater getInflater() {
        return getInflater(App.getApp().getCurrentActivity());
    }

    public LayoutInflater getInflater(Context context) {
        // Cached on the first call, so a context passed on later calls is ignored.
        if (null == inflater) {
            inflater = LayoutInflater.from(context);
        }

        return inflater;
    }

    @Override
    public abstract View getView(int position, View convertView, ViewGroup parent);

    public interface ItemClickListener<T> {
        void onItemClick(View v, T item, int pos);
    }

    public void insert(T item, int pos) {
        item = filterItem(item);
        if (null == item)
            return;

        if (data == null)
            data = new ArrayList<T>();

        // Out-of-range positions append instead of throwing. With 3 items, pos 5 and pos 3 both
        // add at the end, while pos 1 shifts the later items down.
        if (pos < 0 || pos > data.size())
            data.add(item);
        else
            data.add(pos, item);
    }

    public void insert(List<T> items, int pos) {
        if (data == null)
            data = new ArrayList<T>();

        // Filtered into a new list, so a null items argument inserts nothing.
        items = filterList(items);

        if (pos < 0 || pos > data.size())
            data.addAll(items);
        else
            data.addAll(pos, items);
    }

}
