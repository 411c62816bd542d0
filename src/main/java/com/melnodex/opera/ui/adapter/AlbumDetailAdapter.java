/*
 * Lays episodes out two to a list row: row r shows the items at 2r and 2r+1. Each button carries
 * its item index as its tag, so the shared click listener can call getItem with that index to find
 * the episode. With an odd count, the second button of the last row is invisible.
 */
package com.melnodex.opera.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.melnodex.opera.R;
import com.melnodex.opera.data.DownloadTask;
import com.melnodex.opera.ui.base.BaseListAdapter;

/**
 * Episodes of an album, two buttons to a row; each button's tag is its episode's index, and
 * getItem takes that index.
 */
public class AlbumDetailAdapter extends BaseListAdapter<DownloadTask> {

    private View.OnClickListener clickListener;

    public void setClickListener(View.OnClickListener listener) {
        clickListener = listener;
    }

    @Override
    public int getCount() {
        // Rounds up: 5 episodes give (5+1)/2 = 3 rows, and 0 episodes give 0 rows.
        return (data.size() + 1) / 2;
    }

    @Override
    public boolean isEmpty() {
        return data.isEmpty();
    }

    @Override
    public View getView(int row, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.opera_item_episodes, parent, false);
        }
        // For example, row 2 binds indexes 4 and 5.
        bind((Button) convertView.findViewById(R.id.item_first), row * 2);
        bind((Button) convertView.findViewById(R.id.item_sec), row * 2 + 1);
        return convertView;
    }

    private void bind(Button button, int index) {
        DownloadTask item = getItem(index);
        // The second button of a short last row keeps its space.
        button.setVisibility(item == null ? View.INVISIBLE : View.VISIBLE);
        // A hidden button is not rebound and keeps its old tag and listener, but an invisible view
        // receives no clicks.
        if (item != null) {
            button.setText(item.title != null ? item.title : item.name);
            // Text, enabled state, tag and listener are all set on every bind because rows are
            // recycled.
            button.setEnabled(true);
            button.setTag(index);
            button.setOnClickListener(clickListener);
        }
    }
}
