package com.tencent.aai.model.type;

/** Stand-in for Tencent Cloud speech recognition SDK (com.tencent.aai): the engine model and result format of a request. */
public class AudioRecognizeTemplate {
    private final String engineModelType;
    private final int resType;

    public AudioRecognizeTemplate(String engineModelType, int resType) {
        this.engineModelType = engineModelType;
        this.resType = resType;
    }
}
