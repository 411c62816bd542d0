/*
 * Shows a flat list of CommonBean items as a grid inside a ListView by packing `columns` items
 * into each list row. Each row is a horizontal LinearLayout, built once per recycled view, that
 * alternates narrow dividers with cells inflated from the subclass layout. Subclasses supply the
 * cell layout, a holder type T for each cell, and bindCell, which binds a data index into a
 * holder. Each visible cell is tagged with its data index and given the shared click listener.
 */
package com.melnodex.oldboy.ui.base.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;

import com.melnodex.common.util.DensityUtils2;
import com.melnodex.oldboy.data.CommonBean;

import java.util.List;

public abstract class GridAdapter<T> extends BaseListAdapter<CommonBean> {
    /**
     * Per-row cache keyed by column index. It holds the subclass holder and the cell view for each
     * column.
     */
    protected class GridHolder {
        public SparseArray<T> images = new SparseArray<T>();
        public SparseArray<View> views = new SparseArray<View>();
    }

    private Context context;
    private int columns = 3;
    private int padding = 0;

    public GridAdapter(Context context) {
        this(context, 1);
    }

    /**
     * getItemPadding runs inside the constructor, after context is assigned but before any
     * subclass field initializers.
     */
    public GridAdapter(Context context, int columns) {
        this.columns = columns;
        this.context = context;
        padding = getItemPadding();
    }

    private View createDivider() {
        View view = new View(context);
        // Width 0 with weight 1, so dividers share the spare width with the cells in proportion to
        // their weights.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, -2, 1.0f);
        view.setLayoutParams(params);
        view.setBackgroundColor(Color.parseColor("#ff0000"));
        return view;
    }

    protected int getItemPadding() {
        return DensityUtils2.dip2px(context, 10.0f);
    }

    @Override
    public int getCount() {
        if (data != null) {
            // Ceiling division gives the number of rows. For example, 7 items in 3 columns makes
            // (7 + 2) / 3 = 3 rows.
            return columns == 1 ? data.size() : (data.size() + columns - 1) / columns;
        } else {
            return 0;
        }

    }

    protected abstract int getItemLayoutRes();

    protected abstract void bindCell(T holder, int pos);

    protected abstract T createHolder(View view);

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (null == convertView) {
            LinearLayout layout = new LinearLayout(context);
            convertView = layout;
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
            layout.setLayoutParams(params);
            layout.setOrientation(LinearLayout.HORIZONTAL);
            layout.setPadding(0, 0, 0, padding);

            GridHolder holder = new GridHolder();
            for (int i = 0; i < columns; i++) {
                layout.addView(createDivider());
                View view = getInflater().inflate(getItemLayoutRes(), null);
                // Each cell weighs 10 against each divider's 1. With 3 columns the total weight is
                // 4 + 30 = 34, so each cell gets 10/34 of the row width.
                LinearLayout.LayoutParams paramsChild = new LinearLayout.LayoutParams(0, -2, 10.0f);
                view.setLayoutParams(paramsChild);
                layout.addView(view);
                holder.images.append(i, createHolder(view));
                holder.views.append(i, view);
            }
            layout.addView(createDivider());

            convertView.setTag(holder);
        }

        GridHolder holder = (GridHolder) convertView.getTag();
        if (data == null || data.size() == 0) {
            return convertView;
        } else {
            for (int i = 0; i < columns; i++) {
                // Row 2 with 3 columns covers data indices 6, 7 and 8. Cells past the end become
                // INVISIBLE rather than GONE, so the last row keeps its column widths.
                int idx = columns * position + i;
                View view = holder.views.get(i);
                if (idx < data.size()) {
                    view.setVisibility(View.VISIBLE);
                    bindCell(holder.images.get(i), idx);
                    // The index tag lets clickListener find the data item from the clicked view.
                    view.setTag(idx);
                    view.setOnClickListener(clickListener);
                } else
                    view.setVisibility(View.INVISIBLE);
            }
        }
        return convertView;
    }
}
