/*
 * Plain data holder for a channel-list response, with a cost, an error code, a message, a trace id
 * and a list of channels, each with a key, a name and track info. Every field has only a plain
 * getter and setter, with no checks or defaults beyond Java's own.
 */
package com.melnodex.oldboy.data.bean;

import java.util.List;

public class YkCannelBean {

 
    private int cost;
    private int error;
    private String msg;
    private OpenapiBean openapi;
 
    /**
     * Stays null until setResult is called, so callers must check before iterating.
     */
    private List<ResultBean> result;
 
    public int getCost() {
        return cost;
    }
 
    public int getError() {
        return error;
    }
 
    public String getMsg() {
        return msg;
    }
 
    public OpenapiBean getOpenapi() {
        return openapi;
    }
 
    public List<ResultBean> getResult() {
        return result;
    }
 
    public void setCost(int cost) {
        this.cost = cost;
    }
 
    public void setError(int error) {
        this.error = error;
    }
 
    public void setMsg(String msg) {
        this.msg = msg;
    }
 
    public void setOpenapi(OpenapiBean openapi) {
        this.openapi = openapi;
    }
 
    public void setResult(List<ResultBean> result) {
        this.result = result;
    }
 
    /**
     * Wraps the single trace id string.
     */
    public static class OpenapiBean {
 
        private String traceId;
 
        public String getTraceId() {
            return traceId;
        }
 
        public void setTraceId(String traceId) {
            this.traceId = traceId;
        }
    }
 
    public static class ResultBean {
 
        /**
         * Field names keep their underscores, so the accessors are named getChannel_key and so on.
         */
        private int channel_key;
        private String channel_name;
        private String track_info;
 
        public int getChannel_key() {
            return channel_key;
        }
 
        public String getChannel_name() {
            return channel_name;
        }
 
        public String getTrack_info() {
            return track_info;
        }
 
        public void setChannel_key(int channel_key) {
            this.channel_key = channel_key;
        }
 
        public void setChannel_name(String channel_name) {
            this.channel_name = channel_name;
        }
 
        public void setTrack_info(String track_info) {
            this.track_info = track_info;
        }
    }
}
