/*
 * BaseEvent with one private int count, read with getCount and changeable after construction
 * through setCount.
 */
package com.melnodex.oldboy.event.model;

public class UsbEvent extends BaseEvent {
    private int count;

    public UsbEvent(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

}
