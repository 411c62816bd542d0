/*
 * BaseEvent with one private enabled flag, set by the constructor and later through setEnabled;
 * getEnabled returns its current value.
 */
package com.melnodex.oldboy.event.model;

public class RefreshEvent extends BaseEvent {
    private boolean enabled;

    public RefreshEvent(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

}
