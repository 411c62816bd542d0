/*
 * BaseEvent carrying a single mutable enabled flag, set at construction.
 */
package com.melnodex.oldboy.event.model;

public class EnabledEvent extends BaseEvent {
    public boolean enabled;

    public EnabledEvent(boolean enabled) {
        this.enabled = enabled;
    }
}
