/*
 * BaseEvent with one mutable loading flag, set by the constructor.
 */
package com.melnodex.oldboy.event.model;

public class LoadingEvent extends BaseEvent {

    public boolean loading;

    public LoadingEvent(boolean loading) {
        this.loading = loading;
    }

}
