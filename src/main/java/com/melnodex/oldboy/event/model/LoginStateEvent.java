/*
 * BaseEvent with one mutable boolean flag, set at construction.
 */
package com.melnodex.oldboy.event.model;

public class LoginStateEvent extends BaseEvent {

    public boolean flag;

    public LoginStateEvent(boolean flag) {
        this.flag = flag;
    }
}
