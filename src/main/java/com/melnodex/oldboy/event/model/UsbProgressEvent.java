/*
 * Immutable pair set once in the constructor: a showType code that chooses what the dialog shows,
 * and a progress value.
 */
package com.melnodex.oldboy.event.model;

/**
 * Progress of a copy to USB, with the state the copy dialog shows.
 */
public class UsbProgressEvent extends BaseEvent {
    private int showType;
    private int progress;

    public UsbProgressEvent(int showType, int progress) {
        this.showType = showType;
        this.progress = progress;
    }

    public int getShowType() {
        return showType;
    }

    public int getProgress() {
        return progress;
    }
}
