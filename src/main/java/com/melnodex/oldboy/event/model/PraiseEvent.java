/*
 * Event whose postId stays at -1 unless the poster sets it.
 */
package com.melnodex.oldboy.event.model;

/**
 * A praise: postId names the praised post (negative for none), bizType its kind.
 */
public class PraiseEvent extends BaseEvent {

    public int postId = -1;
    public int bizType;

}
