/*
 * BaseEvent with one mutable boolean flag, assigned by its constructor.
 */
package com.melnodex.oldboy.event.model;

public class FlagOnlyEvent extends BaseEvent {
    public FlagOnlyEvent(boolean flag) {
        this.flag = flag;
    }

    public boolean flag;
}
