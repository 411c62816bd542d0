/*
 * Immutable pair of counts set once in the constructor; for example current 2 and total 5 means
 * two of five files are copied.
 */
package com.melnodex.oldboy.event.model;

/**
 * Count of files copied to USB so far (current) out of total, for the copy dialog.
 */
public class UsbCopyDialogEvent extends BaseEvent {
    private int current;
    private int total;

    public UsbCopyDialogEvent(int current, int total) {
        this.current = current;
        this.total = total;
    }

    public int getCurrent() {
        return current;
    }

    public int getTotal() {
        return total;
    }
}
