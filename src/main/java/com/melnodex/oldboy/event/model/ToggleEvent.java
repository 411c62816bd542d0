/*
 * BaseEvent with enabled and checked flags; the two-argument constructor sets checked from show,
 * and the other leaves it false.
 */
package com.melnodex.oldboy.event.model;

public class ToggleEvent extends BaseEvent {
    public boolean enabled;
    //默认false
    public boolean checked = false;

    public ToggleEvent(boolean enabled) {
        this.enabled = enabled;
    }

    public ToggleEvent(boolean enabled, boolean show) {
        this.enabled = enabled;
        this.checked = show;
    }
}
