/*
 * BaseEvent carrying one mutable int progress, set by the constructor.
 */
package com.melnodex.oldboy.event.model;

public class BalanceChangeEvent extends BaseEvent {

    public int progress;

    public BalanceChangeEvent(int progress) {
        this.progress = progress;
    }
}
