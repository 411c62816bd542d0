package com.tencent.aai.config;

/** Stand-in for Tencent Cloud speech recognition SDK (com.tencent.aai): global limits on concurrent recognitions and slices. */
public class ClientConfiguration {
    /**
     * These limits are only stored and nothing here reads them; the real SDK caps concurrent
     * recognitions with them.
     */
    private static int maxAudioRecognizeConcurrentNumber = 2;
    private static int maxRecognizeSliceConcurrentNumber = 5;

    public static void setMaxAudioRecognizeConcurrentNumber(int number) {
        maxAudioRecognizeConcurrentNumber = number;
    }

    public static void setMaxRecognizeSliceConcurrentNumber(int number) {
        maxRecognizeSliceConcurrentNumber = number;
    }
}
