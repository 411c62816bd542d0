/*
 * BaseEvent holding an int and a CopyTaskInfo, each readable under several names: getState returns
 * the same int as getIndex, and getTaskInfo and getUsbInfo return the same object as getDevice.
 * Setters change both in place.
 */
package com.melnodex.oldboy.event.model;

import com.melnodex.oldboy.device.usb.CopyTaskInfo;

public class UsbCopyStateEvent extends BaseEvent {
    private int index;
    private CopyTaskInfo device;

    public UsbCopyStateEvent(int index, CopyTaskInfo device) {
        this.index = index;
        this.device = device;
    }

    public int getIndex() {
        return index;
    }

    public CopyTaskInfo getDevice() {
        return device;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setDevice(CopyTaskInfo device) {
        this.device = device;
    }

    /**
     * Leaves device null, so getDevice, getTaskInfo and getUsbInfo return null for events built
     * this way.
     */
    public UsbCopyStateEvent(int index) {
        this.index = index;
    }

    /**
     * The copy state the screens read: -1 a copy started (device holds its task), 0 or 1 it ended.
     */
    public int getState() {
        return index;
    }

    public CopyTaskInfo getTaskInfo() {
        return device;
    }

    public CopyTaskInfo getUsbInfo() {
        return device;
    }
}
