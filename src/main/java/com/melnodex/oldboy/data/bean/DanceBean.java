/*
 * Describes one dance item (title, thumbnail, pinyin, video count) along with its playback state.
 * setPinyin derives an upper-case index letter or '#' from the pinyin. getDuration reads the
 * duration from the attached CommonBean. playStatus holds one of the four STATE_ constants and
 * starts at STATE_PREPARING.
 */
package com.melnodex.oldboy.data.bean;

import com.melnodex.oldboy.data.CommonBean;

public class DanceBean {
    private int id;
    private String title;
    private String thumb;
    private String pinyin;
    private char firstChar;
    private int videoCnt;

    public static final int STATE_PREPARING = 0;
    public static final int STATE_PLAYING = 1;
    public static final int STATE_PAUSE = 2;
    public static final int STATE_ERROR = 3;

    private int playStatus = STATE_PREPARING;
    private long progress;
    private CommonBean hotAudio;


    /**
     * Needs hotAudio to be set first, or the dereference throws a NullPointerException.
     */
    public long getDuration(){
        return hotAudio.mDuration;
    }

    public char getFirstChar() {
        return firstChar;
    }

    public CommonBean getHotAudio() {
        return hotAudio;
    }

    public int getId() {
        return id;
    }

    public String getPinyin() {
        return pinyin;
    }

    public long getProgress() {
        return progress;
    }

    public int getPlayStatus(){
        return playStatus;
    }

    public String getThumb() {
        return thumb;
    }

    public String getTitle() {
        return title;
    }

    public int getVideoCnt() {
        return videoCnt;
    }

    public void setHotAudio(CommonBean hotAudio) {
        this.hotAudio = hotAudio;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
        // A null pinyin throws here, and so does an empty one from substring. For example, "wuta"
        // gives 'W', "3ren" gives '#', and a non-ASCII letter such as "é" also gives '#'.
        String firstlatter = pinyin.substring(0,1);
        if(firstlatter.matches("[A-Za-z]")){
            firstChar = firstlatter.toUpperCase().charAt(0);
        }else{
            firstChar = '#';
        }
    }

    public void setProgress(long progress) {
        this.progress = progress;
    }

    /**
     * Despite the name, this stores any int as the play status; callers should pass one of the
     * STATE_ constants.
     */
    public void setStatePause(int playStatus){
        this.playStatus = playStatus;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setVideoCnt(int videoCnt) {
        this.videoCnt = videoCnt;
    }
}
