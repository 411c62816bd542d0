/*
 * Lists DLNA devices in a RecyclerView with one extra status row. While searching, which is the
 * starting state, a "searching" row sits above the devices. Once searching stops, a "not found"
 * row replaces an empty or null list. Selected devices are drawn in the highlight colour with
 * their check icon shown. Callers switch modes with setSearching and swap lists with update; both
 * rebind every row through notifyDataSetChanged. Row clicks go to the OnDeviceClickListener when
 * one is set.
 */
package com.melnodex.oldboy.ui.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melnodex.oldboy.R;
import com.melnodex.oldboy.device.dlna.DeviceInfo;

import java.util.List;

public class DeviceListAdapter extends RecyclerView.Adapter<DeviceViewHolder> {
    private List<DeviceInfo> devices;
    private Context                         context;
    /**
     * Starts as true, so a new adapter shows the searching row before any device arrives.
     */
    private boolean searching = true;
    private OnDeviceClickListener listener;

    public DeviceListAdapter(Context context, List<DeviceInfo> devices) {
        this.context = context;
        this.devices = devices;
    }

    public boolean isSearching() {
        return searching;
    }

    @Override
    public void onBindViewHolder(@NonNull DeviceViewHolder deviceViewHolder, int position) {
        // In searching mode device rows are shifted by one, so position shows devices.get(position
        // - 1).
        if (searching) {
            // The status row clears its click listener because a recycled holder may still hold
            // one from a device row.
            if (position == 0) {
                deviceViewHolder.titleText.setText(R.string.searching_device);
                deviceViewHolder.selectedIcon.setVisibility(View.GONE);
                deviceViewHolder.itemView.setOnClickListener(null);
                deviceViewHolder.titleText.setTextColor(ContextCompat.getColor(context, R.color.upload_text_color));
            } else {
                final DeviceInfo deviceInfo = devices.get(position - 1);
                deviceViewHolder.titleText.setText(deviceInfo.getName());
                deviceViewHolder.titleText.setTextColor(deviceInfo.isSelected() ? ContextCompat.getColor(context, R.color.btn_text_color_blue) : ContextCompat.getColor(context, R.color.upload_text_color));
                deviceViewHolder.selectedIcon.setVisibility(deviceInfo.isSelected() ? View.VISIBLE : View.GONE);
                // The click looks up devices.get(position - 1) in the current list at click time,
                // not the deviceInfo bound here.
                deviceViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (listener != null) {
                            listener.onDeviceClick(devices.get(position - 1));
                        }
                    }
                });
            }
        } else {
            // Reached only when getItemCount counted the "not found" row, so position is 0 here.
            if (devices == null || devices.size() == 0) {
                deviceViewHolder.titleText.setText(R.string.unfind_device);
                deviceViewHolder.selectedIcon.setVisibility(View.GONE);
                deviceViewHolder.itemView.setOnClickListener(null);
                deviceViewHolder.titleText.setTextColor(ContextCompat.getColor(context, R.color.upload_text_color));
            } else {
                final DeviceInfo deviceInfo = devices.get(position);
                deviceViewHolder.titleText.setText(deviceInfo.getName());
                deviceViewHolder.titleText.setTextColor(deviceInfo.isSelected() ? ContextCompat.getColor(context, R.color.btn_text_color_blue) : ContextCompat.getColor(context, R.color.upload_text_color));
                deviceViewHolder.selectedIcon.setVisibility(deviceInfo.isSelected() ? View.VISIBLE : View.GONE);
                deviceViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (listener != null) {
                            listener.onDeviceClick(devices.get(position));
                        }
                    }
                });
            }
        }

    }

    @NonNull
    @Override
    public DeviceViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View view = layoutInflater.inflate(R.layout.item_list_device, viewGroup, false);
        return new DeviceViewHolder(view);
    }

    public void setOnDeviceClickListener(OnDeviceClickListener listener) {
        this.listener = listener;
    }

    public void setSearching(boolean searching) {
        // A call with the current value returns early and skips a full rebind.
        if (this.searching == searching) {
            return;
        }
        this.searching = searching;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // The status row: "searching" before the devices, "not found" in place of an empty list.
        return (devices == null ? 0 : devices.size()) + (searching || devices == null || devices.isEmpty() ? 1 : 0);
    }

    public void update(List<DeviceInfo> devices) {
        // The list is kept by reference. Null is accepted, because counting and binding treat it
        // as empty.
        this.devices = devices;
        notifyDataSetChanged();
    }

    public interface OnDeviceClickListener{
        void onDeviceClick(DeviceInfo deviceInfo);
    }
}
