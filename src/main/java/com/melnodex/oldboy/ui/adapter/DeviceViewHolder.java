/*
 * Holds the title text and selected-check icon of one device row, looked up once when
 * DeviceListAdapter inflates the item view.
 */
package com.melnodex.oldboy.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnodex.oldboy.R;

class DeviceViewHolder extends RecyclerView.ViewHolder {
    public TextView  titleText;
    public ImageView selectedIcon;

    public DeviceViewHolder(View itemView) {
        super(itemView);
        titleText = itemView.findViewById(R.id.tv_device_title);
        selectedIcon = itemView.findViewById(R.id.iv_device_selected);
    }
}
