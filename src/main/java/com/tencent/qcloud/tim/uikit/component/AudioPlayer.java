/*
 * Keeps one MediaRecorder session that records microphone audio as AAC in an MPEG-4 file in the
 * app's cache folder. startRecord first ends any session still open, then builds and starts a new
 * recorder. stopRecord stops it, reads the file's duration and reports to the callback saved at
 * start. The recorder, callback, path and duration are state shared by every caller of the
 * instance. Each callback is called at most once, because stopInternal clears it before calling
 * it.
 */
package com.tencent.qcloud.tim.uikit.component;

import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;

import com.melnodex.common.BaseApplicatoin;
import com.tencent.qcloud.tim.uikit.utils.TUIKitLog;

import java.io.File;

/**
 * Records the chat's voice messages with MediaRecorder into one file in the cache folder.
 * startRecord's callback hears success once stopRecord ends a recording, or failure.
 */
public class AudioPlayer {

    private static final String TAG = "AudioPlayer";
    /**
     * Shared instance returned by getInstance; all callers that use it share its fields.
     */
    private static final AudioPlayer INSTANCE = new AudioPlayer();

    public interface Callback {
        void onCompletion(Boolean success);
    }

    private MediaRecorder recorder;
    private Callback recordCallback;
    private String recordPath;
    private int duration;

    public static AudioPlayer getInstance() {
        return INSTANCE;
    }

    public void startRecord(Callback callback) {
        // Ends a recording that is still running, and tells its callback false, before the fields
        // are reused.
        stopInternal(false);
        recordCallback = callback;
        duration = 0;
        // The millisecond timestamp gives each recording a new file name of the form
        // chat_record_<millis>.m4a.
        recordPath = new File(BaseApplicatoin.getContext().getCacheDir(),
                "chat_record_" + System.currentTimeMillis() + ".m4a").getAbsolutePath();
        try {
            // MediaRecorder needs this order: source, then format, then encoder and file, then
            // prepare and start; calls in another order throw.
            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOutputFile(recordPath);
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            TUIKitLog.e(TAG, "startRecord failed: " + e.getMessage());
            // On failure the new callback is told false at once and the half-built recorder is
            // released.
            stopInternal(false);
        }
    }

    public void stopRecord() {
        stopInternal(true);
    }

    private void stopInternal(boolean success) {
        // The callback is taken and cleared first, so a second stop or a new start cannot report
        // it again.
        Callback callback = recordCallback;
        recordCallback = null;
        if (recorder != null) {
            try {
                // stop throws when nothing usable was recorded, for example when it is called
                // right after start; that counts as a failure.
                recorder.stop();
            } catch (Exception e) {
                success = false;
            }
            recorder.release();
            recorder = null;
        } else {
            // With no recorder there was nothing recording, so the result is false.
            success = false;
        }
        if (success) {
            // Only a successful stop reads the duration; startRecord has already set it to 0, so a
            // failed recording reports 0.
            duration = readDuration(recordPath);
        }
        if (callback != null) {
            callback.onCompletion(success);
        }
    }

    /** Milliseconds of the last recording; 0 if none succeeded. */
    public int getDuration() {
        return duration;
    }

    public String getPath() {
        return recordPath;
    }

    /**
     * Reads the container's duration metadata in milliseconds; a missing value or any read or
     * parse error gives 0.
     */
    private static int readDuration(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String value = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return value == null ? 0 : Integer.parseInt(value);
        } catch (Exception e) {
            return 0;
        } finally {
            // release is guarded so that its failure cannot replace the value being returned.
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }
}
