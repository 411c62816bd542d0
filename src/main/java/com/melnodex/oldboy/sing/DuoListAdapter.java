/*
 * Keeps a lazily created DuoList as the data behind a ListView and passes every incoming item
 * through an optional ItemFilter before storing it. Items enter through the add, append, reset and
 * insert methods. After that, getCount, getItem and getItemId serve the list to the view, and
 * subclasses build rows in getView, typically using getInflater and the two click listeners. The
 * add, append, clear and reset methods end in refresh, which calls notifyDataSetChanged. Both
 * insert overloads and every remove method change the list without refreshing, so the caller must
 * call refresh afterwards. The filter is applied only as items arrive, so setFilter does not
 * re-check items already stored.
 */
package com.melnodex.oldboy.sing;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.melnodex.oldboy.App;
import com.melnodex.oldboy.data.list.DuoList;

import java.util.List;

/**
 * 与DuoList配合使用的Adapter
 *
 */
public abstract class DuoListAdapter<T> extends BaseAdapter {

    /**
     * Null until the first add, reset or getItems call; getCount, getItem and the remove methods
     * treat null as an empty list.
     */
    protected DuoList<T> items;

    protected Context context;
    protected ListView listView;

    protected View.OnClickListener clickListener;

    /**
     * Created once on the first getInflater call and reused afterwards.
     */
    private LayoutInflater inflater;

    /**
     * Stored by setPosition and not read anywhere in this class.
     */
    public int position;

    protected ItemClickListener<T> itemClickListener;

    /**
     * When null, every item is accepted.
     */
    private ItemFilter<T> filter;

    public interface ItemClickListener<T> {

        void onItemClick(View v, T item);
    }

    public DuoListAdapter(Context context) {
        this.context = context;
    }

    /**
     * Copies the array in order with no filtering; the filtering happens in the method it is
     * passed to.
     */
    private DuoList<T> arrayToList(T[] items) {
        DuoList<T> ls = new DuoList<>();
        for (T i:items) {
            ls.add(i);
        }
        return ls;
    }

    /**
     * Returns null to mean "rejected", so callers also drop a null item even when the filter would
     * accept it.
     */
    private T filterItem(T item){
        return  (filter == null || filter.accept(item) )? item : null;
    }

    /**
     * Never returns null: null or empty input gives a new empty list. For example, a filter that
     * accepts even numbers turns [1,2,3,4] into [2,4].
     */
    private DuoList<T> filterList(List<T> items){
        if (null == items || items.size() <= 0){
            return  new DuoList<>();
        }

        DuoList<T> ls = new DuoList<>();
        for (T item : items){
            if (filter == null || filter.accept(item) ) {
                ls.add(item);
            }
        }
        return ls;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * Appends a filtered copy of the input, so the caller's list is not adopted as the backing
     * store.
     */
    public void addAll(DuoList<T> items) {
        DuoList<T> tmpItem = filterList(items);
        if (tmpItem != null) {
            if (this.items == null) {
                this.items = new DuoList<>();
            }
            this.items.appendList(tmpItem);
            refresh();
        }
    }

    public void add(T item) {
        T tmpItem = filterItem(item);
        if (tmpItem != null) {
            if (items == null) {
                items = new DuoList<T>();
            }
            items.add(tmpItem);
            refresh();
        }
    }

    /**
     * A null or empty array is ignored and no refresh happens.
     */
    public void addArray(T[] items) {
        if (null == items || items.length == 0){
            return;
        }
        addAll(arrayToList(items));
    }

    /**
     * With no current list, the filtered copy itself becomes the backing store; otherwise its
     * items are added to the end of the existing list.
     */
    public void setItemsOrAppend(DuoList<T> items) {
        DuoList<T> tmpItem = filterList(items);
        if (tmpItem == null) {
            return;
        }
        if(this.items == null) {
            this.items = tmpItem;
        } else {
            this.items.addAll(tmpItem);
        }
        refresh();
    }

    /**
     * Empties the existing list instance rather than dropping it, then refreshes even when there
     * was no list.
     */
    public void clear() {
        if(items != null) {
            items.clear();
        }
        refresh();
    }

    public final boolean containsItem(T item) {
        if (items == null) {
            return false;
        }
        return items.contains(item);
    }

    @Override
    public int getCount() {
        int count = 0;
        if (items != null) {
            count = items.size();
        }
        return count;
    }

    /**
     * 重置数据项后回调
     *
     * @param count
     *            数据项数
     */
    public void onItemCountChanged(int count) {

    }

    @Override
    public T getItem(int position) {
        // Returns null for any index outside 0..size-1 or when there is no list.
        if (items != null && position >= 0 && position < items.size()) {
            return items.get(position);
        }

        return null;
    }


    /**
     * Any position outside 0..size appends instead. With 3 items, pos 3 or pos 5 both put the item
     * at the end, and pos -1 does too. No refresh follows.
     */
    public void insert(T item, int pos) {
        T tmpItem = filterItem(item);
        if (tmpItem == null) {
            return;
        }
        if (items == null) {
            items = new DuoList<T>();
        }
        if(pos >= 0 && pos <= items.size()) {
            items.add(pos, tmpItem);
        } else {
            items.add(tmpItem);
        }
    }

    public LayoutInflater getInflater() {
        if (inflater == null) {
            if (context != null) {
                inflater = LayoutInflater.from(context);
            } else {
                // Falls back to the application-wide context when the adapter was built with a
                // null context.
                inflater = LayoutInflater.from(App.getContext());
            }
        }
        return inflater;
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the index, so an item's id changes whenever items before it are added
        // or removed.
        return position;
    }

    @Override
    public abstract View getView(int position, View convertView, ViewGroup parent);

    /**
     * Guarantees a non-null list, but changes made directly to it skip the filter and refresh.
     */
    public final DuoList<T> getItems() {
        if (items == null) {
            items = new DuoList<T>();
        }
        return items;
    }

    public final ListView getListView(){
        return listView;
    }


    public void refresh() {
        notifyDataSetChanged();
    }

    /**
     * Removes only an index in 0..size-1 and reports whether it did; the view is not refreshed.
     */
    public final boolean removeAt(int pos) {
        if (items != null && pos >= 0 && pos < items.size()) {
            items.remove(pos);
            return true;
        }
        return false;
    }

    /**
     * Stops after removing the first item that matches, so at most one item goes per call. The
     * filter must be non-null once a list exists.
     */
    public final boolean removeIf(ItemFilter<T> filter) {
        if(items == null) {
            return false;
        }
        for(int i = 0; i < items.size(); i++) {
            if(filter.accept(items.get(i))) {
                items.remove(i);
                return true;
            }
        }
        return false;
    }

    /**
     * Delegates to the list's own remove. When no list exists it returns true.
     */
    public final boolean removeItem(T item) {
        if(items != null) {
            return items.remove(item);
        }

        return true;
    }


    public final void removeAllItems(DuoList<T> removes) {
        if(items == null) {
            return;
        }
        items.removeAll(removes);
    }

    /**
     * Uses the same bounds as removeAt: false for a missing list or an index outside 0..size-1.
     */
    public final boolean removeAtChecked(int pos) {
        if (items == null || pos < 0 || pos >= items.size()) {
            return false;
        }
        items.remove(pos);
        return true;
    }

    public void setItemClickListener(ItemClickListener<T> itemClickListener) {
        this.itemClickListener = itemClickListener;
    }


    public void setFilter(ItemFilter<T> filter) {
        this.filter = filter;
    }

    /**
     * Replaces the backing list with a filtered copy, then reports the new size through
     * onItemCountChanged before refreshing. Only the two reset methods call that hook.
     */
    public void resetItems(DuoList<T> items) {
        this.items = filterList(items);
        if (this.items != null) {
            onItemCountChanged(this.items.size());
        }
        refresh();
    }

    public void resetItemsList(List<T> items) {
        this.items = filterList(items);
        if (this.items != null) {
            onItemCountChanged(this.items.size());
        }
        refresh();
    }

    /**
     * A null array leaves the items untouched, while an empty array resets to an empty list.
     */
    public final void resetFromArray(T[] items) {
        if (null == items) {
            return;
        }
        resetItems(arrayToList(items));
    }

    /**
     * The list view must be non-null. Binding also installs this adapter on it.
     */
    public void bindListView(ListView listView) {
        this.listView = listView;
        this.listView.setAdapter(this);
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }


    /**
     * Creates the list first, so items is non-null even if filtering leaves nothing to insert. An
     * index outside 0..size appends, as in the single-item insert, and no refresh follows.
     */
    public void insert(DuoList<T> elements, int index) {
        if (this.items == null) {
            this.items = new DuoList<T>();
        }
        DuoList<T> tmpItem = filterList(elements);
        if(index >= 0 && index <= this.items.size()) {
            this.items.addAll(index, tmpItem);
        } else {
            this.items.appendList(tmpItem);
        }
    }
}
