/*
 * PostPraiseResultEvent subtype adding nothing; its start and end come from the parent.
 */
package com.melnodex.oldboy.event.model;

public class ImagePraiseEvent extends PostPraiseResultEvent {

    public ImagePraiseEvent(int start, int end) {
        super(start, end);
    }
}
