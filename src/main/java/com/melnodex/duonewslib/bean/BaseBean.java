/*
 * Gson model for the envelope fields that responses share: the keys msg, req_id and ret map to
 * msg, reqId and ret. Missing keys leave the strings null and ret at 0.
 */
package com.melnodex.duonewslib.bean;

import com.google.gson.annotations.SerializedName;

public class BaseBean {

    @SerializedName("msg")
    private String msg;
    @SerializedName("req_id")
    private String reqId;
    @SerializedName("ret")
    private int ret;

    public String getMsg() {
        return msg;
    }

    public String getReqId() {
        return reqId;
    }

    public int getRet() {
        return ret;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setReqId(String reqId) {
        this.reqId = reqId;
    }

    public void setRet(int ret) {
        this.ret = ret;
    }
}
