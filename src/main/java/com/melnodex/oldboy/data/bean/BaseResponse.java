package com.melnodex.oldboy.data.bean;

/**
 * The common reply of the app server: code (0 for success), msg and the payload in data. code
 * starts at -1, so a reply without a code field does not count as a success.
 */
public class BaseResponse<T> {

    private int code = -1;
    private String msg;
    private T data;

    public boolean isSuccess() {
        return code == 0;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
