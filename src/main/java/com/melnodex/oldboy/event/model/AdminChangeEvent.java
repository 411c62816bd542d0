/*
 * BaseEvent carrying four public, mutable fields, enabled, code, title and message, all set by its
 * single constructor.
 */
package com.melnodex.oldboy.event.model;

public class AdminChangeEvent extends BaseEvent {
    public String title;
    public String message;
    public boolean enabled;
    public int code;

    public AdminChangeEvent(boolean enabled, int code, String title, String message) {
        this.enabled = enabled;
        this.code = code;
        this.title = title;
        this.message = message;
    }
}
