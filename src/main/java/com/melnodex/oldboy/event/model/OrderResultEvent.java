/*
 * BaseEvent carrying an int code and a String label, both mutable and set together by the
 * constructor.
 */
package com.melnodex.oldboy.event.model;

public class OrderResultEvent extends BaseEvent {

    public int code;
    public String label;

    public OrderResultEvent(int code, String label) {
        this.code = code;
        this.label = label;
    }

}
