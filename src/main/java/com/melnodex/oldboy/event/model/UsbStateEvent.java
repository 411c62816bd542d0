package com.melnodex.oldboy.event.model;

/**
 * A change of the USB device state.
 */
public class UsbStateEvent extends BaseEvent {
    private int state;

    public UsbStateEvent(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }
}
