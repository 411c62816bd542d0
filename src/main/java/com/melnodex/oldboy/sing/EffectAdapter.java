/*
 * Holds the effect list and one selected position, and every change calls notifyDataSetChanged so
 * the grid redraws. Each cell is a TextView with the effect's name, highlighted when its position
 * matches the selection.
 */
package com.melnodex.oldboy.sing;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gallavia.ksing.utils.EffectUtils.EffectInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of voice effects in the mixer panel; the selected one is drawn highlighted.
 */
public class EffectAdapter extends BaseAdapter {

    private final Context context;
    private List<EffectInfo> data = new ArrayList<EffectInfo>();
    /**
     * Starts at the first effect. It is not checked against the list, so a position outside it
     * highlights no cell.
     */
    private int selectedIndex = 0;

    public EffectAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<EffectInfo> list) {
        // A null list becomes an empty one, so getCount returns 0 instead of failing.
        data = list != null ? list : new ArrayList<EffectInfo>();
        notifyDataSetChanged();
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public EffectInfo getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell is reused only if it is a TextView. Every property is set again below,
        // because a recycled cell keeps the look of its last position.
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        // 8 dp in pixels for this screen.
        int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        view.setGravity(Gravity.CENTER);
        view.setText(getItem(position).getName());
        view.setSelected(position == selectedIndex);
        // The selected cell gets the accent color; all others are white.
        view.setTextColor(position == selectedIndex ? Color.parseColor("#FFFF4A6A") : Color.WHITE);
        return view;
    }
}
