/*
 * Delegates all field reading to EventMonitor's Parcel constructor, which must read in the order
 * its writer used; newArray gives nulls.
 */
package com.youku.playerservice.ad;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 从Parcel还原EventMonitor.
 */
class EventMonitorCreator implements Parcelable.Creator<EventMonitor> {
    @Override
    public EventMonitor createFromParcel(Parcel in) {
        return new EventMonitor(in);
    }

    @Override
    public EventMonitor[] newArray(int size) {
        return new EventMonitor[size];
    }
}
