/*
 * Holds a comment record with the same shape as SendCommentResponseData.RetBean, but its counters
 * are named commentnum, downnum, praisenum, sharenum and viewnum and its media list holds
 * integers. No code or message wrapper is included, so the record is the whole object. It has only
 * getters and setters.
 */
package com.melnodex.oldboy.data.bean;

import java.util.List;

public class SendCommentResponseData_Temp {

    /**
     * Counters here use *num names, so data keyed with the *cnt names of RetBean does not fill
     * them.
     */
    private int commentnum;
    private String dev;
    private int downnum;
    private int id;
    /**
     * Held as an int like the other counters, with no range check in this class.
     */
    private int porn;
    private int praisenum;
    private int reply_cmtid;
    private int reply_suid;
    private int sharenum;
    private int suid;
    private String text;
    private String time;
    private int to_post_id;
    private String uid;
    private String utoken;
    private int viewnum;
    /**
     * Nested object holding one $id string, as in the RetBean version.
     */
    private IdBean _id;
    /**
     * Unlike RetBean's wildcard list, each media entry here is typed as an Integer.
     */
    private List<Integer> media;

    public int getCommentnum() {
        return commentnum;
    }

    public void setCommentnum(int commentnum) {
        this.commentnum = commentnum;
    }

    public String getDev() {
        return dev;
    }

    public void setDev(String dev) {
        this.dev = dev;
    }

    public int getDownnum() {
        return downnum;
    }

    public void setDownnum(int downnum) {
        this.downnum = downnum;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getPorn() {
        return porn;
    }

    public void setPorn(int porn) {
        this.porn = porn;
    }

    public int getPraisenum() {
        return praisenum;
    }

    public void setPraisenum(int praisenum) {
        this.praisenum = praisenum;
    }

    public int getReply_cmtid() {
        return reply_cmtid;
    }

    public void setReply_cmtid(int reply_cmtid) {
        this.reply_cmtid = reply_cmtid;
    }

    public int getReply_suid() {
        return reply_suid;
    }

    public void setReply_suid(int reply_suid) {
        this.reply_suid = reply_suid;
    }

    public int getSharenum() {
        return sharenum;
    }

    public void setSharenum(int sharenum) {
        this.sharenum = sharenum;
    }

    public int getSuid() {
        return suid;
    }

    public void setSuid(int suid) {
        this.suid = suid;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getTo_post_id() {
        return to_post_id;
    }

    public void setTo_post_id(int to_post_id) {
        this.to_post_id = to_post_id;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUtoken() {
        return utoken;
    }

    public void setUtoken(String utoken) {
        this.utoken = utoken;
    }

    public int getViewnum() {
        return viewnum;
    }

    public void setViewnum(int viewnum) {
        this.viewnum = viewnum;
    }

    public IdBean get_id() {
        return _id;
    }

    public void set_id(IdBean _id) {
        this._id = _id;
    }

    public List<Integer> getMedia() {
        return media;
    }

    public void setMedia(List<Integer> media) {
        this.media = media;
    }

    /**
     * A separate type from SendCommentResponseData.RetBean.IdBean even though both hold one $id
     * string, so an instance of one cannot be assigned to the other.
     */
    public static class IdBean {

        private String $id;

        public String get$id() {
            return $id;
        }

        public void set$id(String $id) {
            this.$id = $id;
        }
    }
}
