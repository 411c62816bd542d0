package com.youku.playerservice.error;

/** Stand-in for the Youku player service's error: a code and a message. */
public class PlayerError {
    private final int errorCode;
    private final String errorMessage;

    public PlayerError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
