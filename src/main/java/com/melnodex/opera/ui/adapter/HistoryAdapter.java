/*
 * Binds watch history items and keeps the edit mode and a selection list on the adapter itself. In
 * edit mode a row click toggles its item in the selection and reports the new count; outside edit
 * mode it asks PlayerManager to play that single item. setEditMode and selectAll reset or fill the
 * selection and always tell the SelectionListener, so the screen's counters stay in step.
 */
package com.melnodex.opera.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melnodex.common.util.ImageUtils;
import com.melnodex.opera.R;
import com.melnodex.opera.data.DownloadTask;
import com.melnodex.opera.media.player.PlayerManager;
import com.melnodex.opera.ui.base.BaseListAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Watch history rows. Outside edit mode a row plays its video again; in edit mode rows are
 * selected with a check box and the listener hears the selection count.
 */
public class HistoryAdapter extends BaseListAdapter<DownloadTask> {

    public interface SelectionListener {
        void onSelectionChanged(boolean isAll, int selCnt);

        void onEditModeChanged(boolean bOn);
    }

    private boolean editMode = false;
    /**
     * Holds item references; contains and remove match items through the items' equals.
     */
    private final List<DownloadTask> selected = new ArrayList<>();
    private SelectionListener selectionListener;
    private View.OnLongClickListener longClickListener;

    public void setSelectionListener(SelectionListener listener) {
        selectionListener = listener;
    }

    public void setOnItemLongClickListener(View.OnLongClickListener listener) {
        longClickListener = listener;
    }

    /** Entering or leaving edit mode clears the selection. */
    public void setEditMode(ListView listView, boolean on) {
        editMode = on;
        selected.clear();
        notifyDataSetChanged();
        if (selectionListener != null) {
            selectionListener.onEditModeChanged(on);
            // After any switch the selection is empty, so the listener always hears isAll false
            // and count 0.
            selectionListener.onSelectionChanged(false, 0);
        }
    }

    public void selectAll(ListView listView, boolean all) {
        selected.clear();
        if (all) {
            // Selecting all copies every data item into the selection; deselecting leaves it
            // empty.
            selected.addAll(data);
        }
        notifyDataSetChanged();
        notifySelection();
    }

    public List<DownloadTask> getSelectedItems() {
        // Returns a copy, so the caller may change it without touching the selection.
        return new ArrayList<>(selected);
    }

    private void notifySelection() {
        if (selectionListener != null) {
            // isAll needs a non-empty list, so an empty history never reports all selected; 4
            // selected out of 4 reports true and 4.
            selectionListener.onSelectionChanged(!data.isEmpty() && selected.size() == data.size(), selected.size());
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.opera_item_history, parent, false);
        }
        final DownloadTask item = getItem(position);
        ((TextView) convertView.findViewById(R.id.opera_title)).setText(item.title != null ? item.title : item.name);
        ((TextView) convertView.findViewById(R.id.opera_count)).setText(item.parentName == null ? "" : item.parentName);
        ImageUtils.loadImage(parent.getContext(), (ImageView) convertView.findViewById(R.id.opera_cover),
                item.cover, R.drawable.opera_cover_default);
        CheckBox check = (CheckBox) convertView.findViewById(R.id.opera_check);
        check.setVisibility(editMode ? View.VISIBLE : View.GONE);
        // The check state is rebuilt from the selection on every bind because rows are recycled.
        check.setChecked(selected.contains(item));
        convertView.setOnLongClickListener(longClickListener);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editMode) {
                    // remove returns false when the item is absent, so this one step toggles it: a
                    // selected item is removed, and any other item is added.
                    if (!selected.remove(item)) {
                        selected.add(item);
                    }
                    // The redraw shows the new check state, and the listener then hears the count.
                    notifyDataSetChanged();
                    notifySelection();
                } else {
                    // Plays only this item, as a one-item list starting at index 0; the first
                    // argument is null.
                    PlayerManager.getInstance().play(null, Collections.singletonList(item), 0);
                }
            }
        });
        return convertView;
    }
}
