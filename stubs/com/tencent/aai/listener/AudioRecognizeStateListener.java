package com.tencent.aai.listener;

import com.tencent.aai.model.AudioRecognizeRequest;

/** Stand-in for Tencent Cloud speech recognition SDK (com.tencent.aai): recording and voice-flow states. */
public interface AudioRecognizeStateListener {
    void onStartRecord(AudioRecognizeRequest request);

    void onStopRecord(AudioRecognizeRequest request);

    void onVoiceFlowStart(AudioRecognizeRequest request, int seq);

    void onVoiceFlowStartRecognize(AudioRecognizeRequest request, int seq);

    void onVoiceFlowFinishRecognize(AudioRecognizeRequest request, int seq);

    void onVoiceVolume(AudioRecognizeRequest request, int volume);

    void onVoiceFlowFinish(AudioRecognizeRequest request, int seq);

    /** Raw PCM read from the microphone. */
    void onNextAudioData(short[] audioDatas, int readLen);
}
