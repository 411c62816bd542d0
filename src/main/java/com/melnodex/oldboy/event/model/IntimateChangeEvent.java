package com.melnodex.oldboy.event.model;

/**
 * Holds one mutable boolean upgraded (the fan-group level went up), set by the constructor.
 */
public class IntimateChangeEvent extends BaseEvent {

    public boolean upgraded;

    public IntimateChangeEvent(boolean upgraded) {
        this.upgraded = upgraded;
    }
}
