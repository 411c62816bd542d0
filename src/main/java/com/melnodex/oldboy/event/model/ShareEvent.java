/*
 * Event whose postId defaults to -1 and bizType to 0 until set.
 */
package com.melnodex.oldboy.event.model;

/**
 * A share was made; bizType 1 marks a post, whose share count the lists bump for postId.
 */
public class ShareEvent extends BaseEvent {

    public int postId = -1;
    public int bizType;

}
