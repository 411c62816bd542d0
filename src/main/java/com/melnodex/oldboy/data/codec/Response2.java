package com.melnodex.oldboy.data.codec;

/**
 * A decoded reply: code 0 (or 200) when the body could be decoded, msg the cache signature the
 * server sent with it, data the decoded body.
 */
public class Response2<T> {
    public int code;
    public String msg;
    public T data;

    public Response2(int code, String msg, T data) {
        this.code = code;
        this.msg = msg;
        this.data = data;
    }
}
