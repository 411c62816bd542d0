/*
 * start runs compose on a new thread. compose first sums the segment durations, used only for
 * progress. It then takes the muxer's tracks from the first segment and copies each segment's
 * samples in list order into that one muxer. The outcome reaches the listener once. A failed or
 * thrown compose deletes the output file first.
 */
package com.melnodex.oldboy.sing;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaMuxer;

import com.melnodex.oldboy.log.Logger;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Joins the mp4 segments of one song (recorded one after another between pauses) into one mp4,
 * one after the other, without re-encoding: the samples are copied and their times moved on by
 * the length of the segments before. All segments come from the same recorder, so the first
 * one's audio and video formats are used for the output. Runs on its own thread; the listener is
 * called there.
 */
class VideoComposer {

    private static final String TAG = "VideoComposer";

    /**
     * Both methods are called on the composing thread, not the caller's.
     */
    interface ComposeCallback {
        void onComposeFinished(boolean succeed);

        /**
         * ms of the joined video written so far, of maxMs in all.
         */
        void onComposeProgress(long ms, long maxMs);
    }

    private final List<String> segmentPaths;
    private final String outputPath;
    private ComposeCallback listener;

    VideoComposer(List<String> segmentPaths, String outputPath) {
        // The list is copied, so later changes to the caller's list do not affect a compose in
        // progress.
        this.segmentPaths = new ArrayList<String>(segmentPaths);
        this.outputPath = outputPath;
    }

    void setComposeListener(ComposeCallback listener) {
        this.listener = listener;
    }

    void start() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean succeed = false;
                try {
                    succeed = compose();
                } catch (Exception e) {
                    Logger.log(TAG, "compose failed", e);
                }
                if (!succeed) {
                    // Any partial output is deleted before the listener hears of the failure.
                    new File(outputPath).delete();
                }
                if (listener != null) {
                    listener.onComposeFinished(succeed);
                }
            }
        }, TAG).start();
    }

    private boolean compose() throws Exception {
        // An empty list fails without creating the output file.
        if (segmentPaths.isEmpty()) {
            return false;
        }
        long totalUs = 0;
        for (String path : segmentPaths) {
            // A segment whose duration cannot be read counts as 0, which only shortens the
            // progress maximum.
            totalUs += durationUs(path);
        }
        MediaMuxer muxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        int videoTrack = -1;
        int audioTrack = -1;
        MediaExtractor first = new MediaExtractor();
        try {
            first.setDataSource(segmentPaths.get(0));
            // Only the first video and the first audio track are added; further tracks of either
            // kind are not.
            for (int i = 0; i < first.getTrackCount(); i++) {
                MediaFormat format = first.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                if (mime == null) {
                    continue;
                }
                if (mime.startsWith("video/") && videoTrack < 0) {
                    videoTrack = muxer.addTrack(format);
                } else if (mime.startsWith("audio/") && audioTrack < 0) {
                    audioTrack = muxer.addTrack(format);
                }
            }
        } finally {
            first.release();
        }
        // With neither kind of track, the muxer is released without being started and compose
        // fails.
        if (videoTrack < 0 && audioTrack < 0) {
            muxer.release();
            return false;
        }
        muxer.start();
        // One 2 MiB buffer and one BufferInfo are reused for every sample of every segment.
        ByteBuffer buffer = ByteBuffer.allocate(2 * 1024 * 1024);
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        long offsetUs = 0;
        try {
            for (String path : segmentPaths) {
                // segmentEndUs starts at the offset and rises to the latest shifted sample time.
                // Example: a first segment whose last sample is at 9.96 s and whose duration is 10
                // s gives max(9.96 s + 40 ms, 0 + 10 s) = 10 s as the next offset. If the duration
                // reads 0, the 40 ms gap alone applies.
                long segmentEndUs = offsetUs;
                MediaExtractor extractor = new MediaExtractor();
                try {
                    extractor.setDataSource(path);
                    // targets maps each track index of this segment to a muxer track, or -1. Only
                    // tracks with a target are selected, so every sample read has a valid target.
                    int[] targets = new int[extractor.getTrackCount()];
                    for (int i = 0; i < targets.length; i++) {
                        String mime = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
                        targets[i] = -1;
                        if (mime != null && mime.startsWith("video/")) {
                            targets[i] = videoTrack;
                        } else if (mime != null && mime.startsWith("audio/")) {
                            targets[i] = audioTrack;
                        }
                        if (targets[i] >= 0) {
                            extractor.selectTrack(i);
                        }
                    }
                    while (true) {
                        int size = extractor.readSampleData(buffer, 0);
                        if (size < 0) {
                            break;
                        }
                        int target = targets[extractor.getSampleTrackIndex()];
                        // Every sample is shifted by the total length of the segments before this
                        // one, so the timestamps keep rising across segments.
                        long timeUs = offsetUs + extractor.getSampleTime();
                        // The extractor's sync flag is carried over as the key-frame flag, so key
                        // frames stay marked in the joined file.
                        info.set(0, size, timeUs,
                                (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0
                                        ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0);
                        muxer.writeSampleData(target, buffer, info);
                        segmentEndUs = Math.max(segmentEndUs, timeUs);
                        if (listener != null) {
                            // Example: at 12.5 s of 30 s in all this reports (12500, 30000). When
                            // every duration read as 0, the maximum is 1 rather than 0.
                            listener.onComposeProgress(timeUs / 1000, Math.max(totalUs / 1000, 1));
                        }
                        extractor.advance();
                    }
                } finally {
                    extractor.release();
                }
                // The next segment starts one frame (about 40 ms) after this one's last sample.
                offsetUs = Math.max(segmentEndUs + 40000, offsetUs + durationUs(path));
            }
            // The muxer is stopped only after all segments are copied; an exception skips the
            // stop, but the finally still releases the muxer.
            muxer.stop();
        } finally {
            muxer.release();
        }
        return true;
    }

    private static long durationUs(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String ms = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // Metadata gives ms as text, e.g. "5230" becomes 5230000 µs. A missing value, or any
            // failure to read it, yields 0.
            return ms == null ? 0 : Long.parseLong(ms) * 1000;
        } catch (Exception e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }
}
