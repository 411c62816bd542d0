package com.youku.player2.plugin.dlnadevicepicker;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.youku.multiscreen.Client;
import com.yunos.tvhelper.youku.dlna.api.DlnaApiBu;

/**
 * Row holder for the device list; a click selects a known device or keeps it pending and searches
 * again.
 */
class DlnaDevicePickerView$ViewHolder
extends RecyclerView.ViewHolder
implements View.OnClickListener {
final DlnaDevicePickerView picker;

DlnaDevicePickerView$ViewHolder(DlnaDevicePickerView picker, ViewGroup v) {
    super(v);
    this.picker = picker;
}

@Override
public void onClick(View v1) {
    Client dev = null;
    if (picker.mIsViewCreated) {
        // Bounds check covers NO_POSITION (-1) and a list that shrank since binding.
        int adap = this.getAdapterPosition();
        dev = adap >= 0 && adap < this.picker.mDevs.size() ? (Client)picker.mDevs.get(adap) : null;
    }
    // Selects right away only if the DLNA layer still knows the device; otherwise it waits for
    // onDevAdd.
    if (dev != null && DlnaApiBu.api().devs().devs().contains(dev)) {
        this.picker.mPresenter.selectDevice(dev);
        this.picker.hide();
        return;
    }
    // Can store null, which drops any earlier pending device but still triggers a new search.
    this.picker.mPendingDev = dev;
    this.picker.handleDeviceRefresh();
}
}
