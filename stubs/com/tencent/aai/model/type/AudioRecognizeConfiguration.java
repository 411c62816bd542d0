package com.tencent.aai.model.type;

/** Stand-in for Tencent Cloud speech recognition SDK (com.tencent.aai): silence detection and volume callback timing. */
public class AudioRecognizeConfiguration {
    private boolean silentDetectTimeOut;
    private int audioFlowSilenceTimeOut;
    private int minAudioFlowSilenceTime;
    private int minVolumeCallbackTime;

    public static class Builder {
        private final AudioRecognizeConfiguration configuration = new AudioRecognizeConfiguration();

        public Builder setSilentDetectTimeOut(boolean silentDetectTimeOut) {
            configuration.silentDetectTimeOut = silentDetectTimeOut;
            return this;
        }

        public Builder audioFlowSilenceTimeOut(int millis) {
            configuration.audioFlowSilenceTimeOut = millis;
            return this;
        }

        public Builder minAudioFlowSilenceTime(int millis) {
            configuration.minAudioFlowSilenceTime = millis;
            return this;
        }

        public Builder minVolumeCallbackTime(int millis) {
            configuration.minVolumeCallbackTime = millis;
            return this;
        }

        public AudioRecognizeConfiguration build() {
            return configuration;
        }
    }
}
