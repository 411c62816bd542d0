/*
 * Feeds a list of PopMenuAction entries to an AdapterView and shows each action's name in one
 * inflated row; clicks are not handled here.
 */
package com.tencent.qcloud.tim.uikit.component.action;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tencent.qcloud.tim.uikit.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of a popup menu: one label per action.
 */
public class PopDialogAdapter extends BaseAdapter {

    /**
     * Never null: setDataSource and release replace it with an empty list rather than null, so
     * getCount needs no check.
     */
    private List<PopMenuAction> dataSource = new ArrayList<>();

    public void setDataSource(List<PopMenuAction> dataSource) {
        // The caller's list is kept as given, so changes the caller makes to it afterwards are
        // seen by this adapter.
        this.dataSource = dataSource == null ? new ArrayList<PopMenuAction>() : dataSource;
        notifyDataSetChanged();
    }

    /** Drops the actions, so the adapter no longer holds their listeners. */
    public void release() {
        // Unlike setDataSource, this does not notify observers.
        dataSource = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return dataSource.size();
    }

    @Override
    public PopMenuAction getItem(int position) {
        return dataSource.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not stay with an action when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused when one is given; only a new row is inflated.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.pop_menu_adapter, parent, false);
        }
        TextView textView = convertView.findViewById(R.id.pop_menu_label);
        textView.setText(getItem(position).getActionName());
        return convertView;
    }
}
