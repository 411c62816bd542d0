/*
 * List adapter whose rows wrap subclass content in a shared layout that adds a selection icon. The
 * holder K is created from the class's second type argument, subclass content is added to the
 * holder's container once, and bindItem is then called for every bind. In select mode the icon
 * shows and a row tap flips that item's checked flag. The SelectListener receives an all-selected
 * flag and the selected count after each change. selectAll and setSelectMode refresh only the
 * visible rows of the given list view.
 */
package com.melnodex.oldboy.ui.base.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.melnodex.oldboy.R;
import com.melnodex.oldboy.ui.utils.GenericTypeUtils;
import com.melnodex.ui.utils.ViewHelper;
import com.melnodex.ui.widget.PullAndLoadListView;

import java.util.ArrayList;
import java.util.List;

public abstract class SelectableAdapter<T extends CheckState, K extends ItemViews> extends BaseListAdapter<T> {
    private SelectListener selectListener;
    private boolean selectMode = false;
    /**
     * Taken from the constructor's context through getInflater(context), which also caches it in
     * the base class.
     */
    private LayoutInflater inflater;

    public SelectableAdapter(Context context) {
        inflater = getInflater(context);
    }

    @Override
    public final View getView(final int position, View convertView, ViewGroup parent) {
        K holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_list_common_select, parent, false);
            // 按泛型参数K创建holder实例
            holder = (K) GenericTypeUtils.newTypeArgInstance(SelectableAdapter.this, 1);
            holder.image = (ImageView) convertView.findViewById(R.id.select_iv);
            holder.container = (FrameLayout) convertView.findViewById(R.id.content_layout);
            // Added at index 0, so the subclass content sits beneath the container's other
            // children.
            View itemView = createContent(inflater, holder, holder.container);
            holder.container.addView(itemView, 0, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
            convertView.setTag(holder);
        } else {
            holder = (K) convertView.getTag();
        }
        bindSelectItem(holder, position, convertView);
        return convertView;
    }

    /**
     * 构建内部View
     */
    public abstract View createContent(LayoutInflater inflater, K holder, ViewGroup parent);

    public abstract void bindItem(K holder, int position);

    private void bindSelectItem(final K holder, final int position, View convertView) {
        // A null item means the position is out of range, and the row is left as it was.
        T item = getItem(position);
        if (item == null) {
            return;
        }

        bindItem(holder, position);
        holder.image.setVisibility(selectMode ? View.VISIBLE : View.GONE);
        holder.image.setSelected(item.isChecked());
        // A new listener is built on every bind. It captures this position and reads data at click
        // time.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectMode) {
                    T item = data.get(position);
                    item.setChecked(!item.isChecked());
                    holder.image.setSelected(item.isChecked());
                    if (selectListener != null) {
                        // Counts the whole list on every tap, so each toggle costs time in
                        // proportion to the list size.
                        int count = countSelected();
                        selectListener.onSelectChanged(isAllSelected(count), count);
                    }
                }
            }
        });
        convertView.setOnLongClickListener(longClickListener);
    }

    /**
     * Compares the checked count with the full list size. An empty list with a count of 0
     * therefore reports true.
     */
    private boolean isAllSelected(int count) {
        List<T> items = getData();
        return count == items.size();
    }

    private int countSelected() {
        int count = 0;
        List<T> items = getData();
        for (T item : items) {
            if (item.isChecked()) {
                count++;
            }
        }
        return count;
    }

    /**
     * Returns a new list of checked items in data order. Changes to it do not touch the adapter.
     */
    public List<T> getSelectedItems() {
        List<T> results = new ArrayList<>();
        for (T t : getData()) {
            if (t.isChecked()) {
                results.add(t);
            }
        }
        return results;
    }

    /**
     * Sets every flag first and then redraws. It reports the full size or 0 without recounting.
     */
    public void selectAll(PullAndLoadListView plv, boolean select) {
        for (T t : getData()) {
            t.setChecked(select);
        }

        ViewHelper.refreshVisibleItems(plv, this);
        if (selectListener != null) {
            selectListener.onSelectChanged(select, select ? getData().size() : 0);
        }
    }

    /**
     * Entering select mode keeps existing checks and reports them. Leaving it clears every flag
     * and reports (false, 0), and the mode callback always fires before the count callback.
     */
    public void setSelectMode(PullAndLoadListView plv, boolean selectMode) {
        this.selectMode = selectMode;
        ViewHelper.refreshVisibleItems(plv, this);

        if (selectListener != null) {
            selectListener.onSelectModeChanged(selectMode);
        }

        if (selectMode) {
            if (selectListener != null) {
                int count = countSelected();
                selectListener.onSelectChanged(isAllSelected(count), count);
            }
        } else {
            for (T t : getData()) {
                t.setChecked(false);
            }
            if (selectListener != null) {
                selectListener.onSelectChanged(false, 0);
            }
        }
    }

    public void setSelectListener(SelectListener listener) {
        this.selectListener = listener;
    }

    public interface SelectListener {
        void onSelectModeChanged(boolean selectMode);

        void onSelectChanged(boolean isAllSelected, int count);
    }
}
