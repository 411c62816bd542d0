package com.melnodex.oldboy.event.model;

/**
 * Holds one mutable boolean visible, set by the constructor.
 */
public class IntimateChangeEvent extends BaseEvent {

    public boolean visible;

    public IntimateChangeEvent(boolean visible) {
        this.visible = visible;
    }
}
