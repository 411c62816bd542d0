package com.tencent.aai.audio.data;

/** Stand-in for Tencent Cloud speech recognition SDK (com.tencent.aai): the microphone PCM source of a request. */
public class AudioRecordDataSource {
    private final boolean saveAudio;

    public AudioRecordDataSource(boolean saveAudio) {
        this.saveAudio = saveAudio;
    }
}
