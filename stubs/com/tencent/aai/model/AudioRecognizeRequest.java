package com.tencent.aai.model;

import com.tencent.aai.audio.data.AudioRecordDataSource;
import com.tencent.aai.model.type.AudioRecognizeTemplate;

import java.util.concurrent.atomic.AtomicInteger;

/** Stand-in for Tencent Cloud speech recognition SDK (com.tencent.aai): one recognition request and its options. */
public class AudioRecognizeRequest {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    private final int requestId = NEXT_ID.getAndIncrement();
    private AudioRecordDataSource dataSource;
    private AudioRecognizeTemplate template;
    private int filterDirty;
    private int filterModal;
    private int filterPunc;
    private int convertNumMode = 1;
    private int needvad = 1;

    public int getRequestId() {
        return requestId;
    }

    public static class Builder {
        private final AudioRecognizeRequest request = new AudioRecognizeRequest();

        public Builder pcmAudioDataSource(AudioRecordDataSource dataSource) {
            request.dataSource = dataSource;
            return this;
        }

        public Builder template(AudioRecognizeTemplate template) {
            request.template = template;
            return this;
        }

        public Builder setFilterDirty(int filterDirty) {
            request.filterDirty = filterDirty;
            return this;
        }

        public Builder setFilterModal(int filterModal) {
            request.filterModal = filterModal;
            return this;
        }

        public Builder setFilterPunc(int filterPunc) {
            request.filterPunc = filterPunc;
            return this;
        }

        public Builder setConvert_num_mode(int convertNumMode) {
            request.convertNumMode = convertNumMode;
            return this;
        }

        public Builder setNeedvad(int needvad) {
            request.needvad = needvad;
            return this;
        }

        public AudioRecognizeRequest build() {
            return request;
        }
    }
}
