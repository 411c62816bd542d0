/*
 * Immutable pair set once in the constructor: progress as a percent and speed in whole MB/s, since
 * both are ints.
 */
package com.melnodex.oldboy.event.model;

/**
 * Progress of a copy to USB: percent done and speed in MB/s.
 */
public class UsbCopyProgressEvent extends BaseEvent {
    private int progress;
    private int speed;

    public UsbCopyProgressEvent(int progress, int speed) {
        this.progress = progress;
        this.speed = speed;
    }

    public int getProgress() {
        return progress;
    }

    public int getSpeed() {
        return speed;
    }
}
