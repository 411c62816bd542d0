package com.tencent.aai.exception;

/** Stand-in for Tencent Cloud speech recognition SDK (com.tencent.aai): a failed recognition, with its code and message. */
public class ServerException extends Exception {
    private final int code;

    public ServerException(int code, String message) {
        super(message);
        this.code = code;
    }

    @Override
    public String toString() {
        return "ServerException{code=" + code + ", message=" + getMessage() + "}";
    }
}
