/*
 * Abstract BaseEvent holding a final start and end pair, set once; several subclasses add nothing
 * to it.
 */
package com.melnodex.oldboy.event.model;

public abstract class PostPraiseResultEvent extends BaseEvent {
    public final int start;
    public final int end;

    public PostPraiseResultEvent(int start, int end) {
        this.start = start;
        this.end = end;
    }
}
