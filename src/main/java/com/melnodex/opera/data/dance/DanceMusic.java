/*
 * Plain holder for one dance tune's data and its row's play state and progress, which the setters
 * change while the list plays. getFirstLetter derives the letter-index group from the pinyin.
 */
package com.melnodex.opera.data.dance;

import com.melnodex.opera.data.MediaItem;

/**
 * A dance tune: its audio, pinyin (for the letter index) and number of videos, with the play
 * state of its row (0 stopped, 1 paused, 2 playing, 3 failed) and progress.
 */
public class DanceMusic {

    private int id;
    private String title;
    private String pinyin;
    private int videoCount;
    /**
     * The tune's audio as a MediaItem, so it can be downloaded like any other task.
     */
    private MediaItem audio;
    /**
     * Only stored here; the meanings of 0 to 3 come from the class comment, and nothing in this
     * class checks the range.
     */
    private int playState;
    private long progress;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPinyin() {
        return pinyin;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public int getVideoCount() {
        return videoCount;
    }

    public void setVideoCount(int videoCount) {
        this.videoCount = videoCount;
    }

    public MediaItem getAudio() {
        return audio;
    }

    public void setAudio(MediaItem audio) {
        this.audio = audio;
    }

    public int getPlayState() {
        return playState;
    }

    public void setPlayState(int playState) {
        this.playState = playState;
    }

    public long getProgress() {
        return progress;
    }

    public void setProgress(long progress) {
        this.progress = progress;
    }

    /** Upper-case first letter of the pinyin; '#' when it does not start with a letter. */
    public char getFirstLetter() {
        if (pinyin == null || pinyin.length() == 0) {
            return '#';
        }
        char c = Character.toUpperCase(pinyin.charAt(0));
        // Only ASCII letters count: pinyin "ai" gives 'A', while "3d" or a first character outside
        // A-Z after upper-casing gives '#'.
        return c >= 'A' && c <= 'Z' ? c : '#';
    }
}
