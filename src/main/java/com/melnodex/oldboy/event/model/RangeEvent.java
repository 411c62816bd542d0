/*
 * Like PostPraiseResultEvent it holds start and end ints, but here both stay mutable.
 */
package com.melnodex.oldboy.event.model;

public class RangeEvent extends BaseEvent {
    public int start;
    public int end;

    public RangeEvent(int start, int end) {
        this.start = start;
        this.end = end;
    }
}
