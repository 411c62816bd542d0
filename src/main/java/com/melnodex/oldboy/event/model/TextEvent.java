/*
 * BaseEvent carrying one mutable text string, set by its constructor.
 */
package com.melnodex.oldboy.event.model;

public class TextEvent extends BaseEvent {
    public String text;

    public TextEvent(String text) {
        this.text = text;
    }
}
