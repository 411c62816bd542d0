/*
 * Turns a flat item list into list rows of columns cells each. A row layout is built once, with
 * columns equal-width cells from the subclass's createCell. Every bind then works out each cell's
 * index, hides cells past the end and lets bindCell fill the rest. It also stores the index on the
 * cell with ViewUtils, so the shared click listener can map a click back to getItem(index).
 */
package com.melnodex.opera.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.melnodex.opera.data.DownloadTask;
import com.melnodex.opera.ui.base.BaseListAdapter;
import com.melnodex.opera.ui.helper.ViewUtils;

/**
 * A list whose rows hold several items side by side. getItem takes the item's index (as the
 * cells carry it, see ViewUtils.getPosition); the list has one row per columns items.
 */
abstract class GridRowAdapter extends BaseListAdapter<DownloadTask> {

    protected final Context context;
    private final int columns;
    /**
     * Both setters write this one listener, and the last call wins.
     */
    private View.OnClickListener clickListener;

    GridRowAdapter(Context context, int columns) {
        this.context = context;
        this.columns = columns;
    }

    public void setClickListener(View.OnClickListener listener) {
        clickListener = listener;
    }

    public void setOnClickListener(View.OnClickListener listener) {
        clickListener = listener;
    }

    @Override
    public int getCount() {
        // Ceiling division: 7 items in 3 columns make (7+2)/3 = 3 rows. columns must be positive.
        return (data.size() + columns - 1) / columns;
    }

    @Override
    public boolean isEmpty() {
        return data.isEmpty();
    }

    protected abstract View createCell(ViewGroup parent);

    protected abstract void bindCell(View cell, DownloadTask item);

    @Override
    public View getView(int row, View convertView, ViewGroup parent) {
        // A recycled row must be a layout this method built, holding columns children.
        LinearLayout layout = (LinearLayout) convertView;
        if (layout == null) {
            layout = new LinearLayout(parent.getContext());
            layout.setOrientation(LinearLayout.HORIZONTAL);
            for (int i = 0; i < columns; i++) {
                // A width of 0 with weight 1 shares the row's width equally among the cells.
                layout.addView(createCell(layout), new LinearLayout.LayoutParams(0,
                        ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            }
        }
        for (int i = 0; i < columns; i++) {
            View cell = layout.getChildAt(i);
            // For example, row 2 with 3 columns covers indexes 6, 7 and 8.
            int index = row * columns + i;
            DownloadTask item = getItem(index);
            // The last row may be short; its empty cells keep their space.
            cell.setVisibility(item == null ? View.INVISIBLE : View.VISIBLE);
            // A hidden cell keeps its old content and listener, but an invisible view takes no
            // clicks.
            if (item != null) {
                bindCell(cell, item);
                ViewUtils.setPosition(cell, index);
                cell.setOnClickListener(clickListener);
            }
        }
        return layout;
    }
}
