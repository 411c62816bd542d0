/*
 * Event with one flag: true asks the video lists to pause, false to resume.
 */
package com.melnodex.oldboy.event.model;

/**
 * Pauses (isPause true) or resumes the other video lists.
 */
public class ListPauseEvent extends BaseEvent {

    public boolean isPause;

    public ListPauseEvent(boolean isPause) {
        this.isPause = isPause;
    }
}
