package com.tencent.aai.model;

/** Stand-in for Tencent Cloud speech recognition SDK (com.tencent.aai): the text of one recognised slice or segment. */
public class AudioRecognizeResult {
    private String voiceId;
    private String text;
    private long startTime;
    private long endTime;

    public String getVoiceId() {
        return voiceId;
    }

    public String getText() {
        return text;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }
}
