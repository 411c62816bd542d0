/*
 * Holds a reply to sending a comment: a result code, a message and the created comment record in
 * RetBean. No methods act on the data beyond getters and setters, so callers read code and ret
 * directly.
 */
package com.melnodex.oldboy.data.bean;

import java.util.List;

public class SendCommentResponseData {

    /**
     * Starts at -1, so an instance whose code is never set reads as -1 rather than 0.
     */
    private int code = -1;
    private RetBean ret;
    private String msg;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public RetBean getRet() {
        return ret;
    }

    public void setRet(RetBean ret) {
        this.ret = ret;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    /**
     * The comment record inside the reply: who wrote it, its text, time, counters, the post and
     * comment it answers, a nested id object and a media list.
     */
    public static class RetBean {

        private int cmtcnt;
        private String dev;
        private int dlcnt;
        private int id;
        private int porn;
        private int prascnt;
        /**
         * Together with reply_suid, holds the comment and user this comment answers, as numbers
         * sent in the reply.
         */
        private int reply_cmtid;
        private int reply_suid;
        private int sharecnt;
        private int suid;
        private String text;
        private String time;
        private int to_post_id;
        /**
         * uid is a string while suid is an int, so the two are separate fields and not different
         * forms of one value.
         */
        private String uid;
        private String utoken;
        private int viewcnt;
        /**
         * Nested object rather than a plain value; its only content is the $id string in IdBean.
         */
        private IdBean _id;

        /**
         * Element type is left open as a wildcard, so callers must check or cast each entry they
         * read.
         */
        private List<?> media;

        public int getCmtcnt() {
            return cmtcnt;
        }

        public void setCmtcnt(int cmtcnt) {
            this.cmtcnt = cmtcnt;
        }

        public String getDev() {
            return dev;
        }

        public void setDev(String dev) {
            this.dev = dev;
        }

        public int getDlcnt() {
            return dlcnt;
        }

        public void setDlcnt(int dlcnt) {
            this.dlcnt = dlcnt;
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

        public int getPrascnt() {
            return prascnt;
        }

        public void setPrascnt(int prascnt) {
            this.prascnt = prascnt;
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

        public int getSharecnt() {
            return sharecnt;
        }

        public void setSharecnt(int sharecnt) {
            this.sharecnt = sharecnt;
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

        public int getViewcnt() {
            return viewcnt;
        }

        public void setViewcnt(int viewcnt) {
            this.viewcnt = viewcnt;
        }

        public IdBean get_id() {
            return _id;
        }

        public void set_id(IdBean _id) {
            this._id = _id;
        }

        public List<?> getMedia() {
            return media;
        }

        public void setMedia(List<?> media) {
            this.media = media;
        }

        /**
         * Wraps a single string field whose name starts with $, which is legal in a Java
         * identifier, with a matching getter and setter.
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
}
