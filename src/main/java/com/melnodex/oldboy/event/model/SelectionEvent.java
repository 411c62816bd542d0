/*
 * BaseEvent with one final int selected, fixed at construction.
 */
package com.melnodex.oldboy.event.model;

public class SelectionEvent extends BaseEvent {

    public final int selected;

    public SelectionEvent(int selected) {
        this.selected = selected;
    }
}
