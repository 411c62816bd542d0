/*
 * BaseEvent pairing a mutable enabled flag with a message string, both set by the constructor.
 */
package com.melnodex.oldboy.event.model;

public class TextToggleEvent extends BaseEvent {
    public boolean enabled;
    public String message;

    public TextToggleEvent(boolean enabled, String message) {
        this.enabled = enabled;
        this.message = message;
    }
}
