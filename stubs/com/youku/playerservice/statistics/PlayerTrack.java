package com.youku.playerservice.statistics;

import android.content.Context;

import com.youku.base.log.Logger;
import com.youku.playerservice.PlayVideoInfo;
import com.youku.playerservice.data.MediaDataSource;
import com.youku.playerservice.util.ExceptionUtil;
import com.youku.playerservice.util.PlayerLogger;

/**
 * Stand-in for the Youku player service's play tracker. There is no Youku statistics service
 * here: trackers log their events and send nothing.
 */
public class PlayerTrack {
    final Context context;
    final PlayTrackStrategy$SessionInfo sessionInfo = new PlayTrackStrategy$SessionInfo();
    PlayTrackStrategy$PlayTracker tracker;
    String deviceId;

    public PlayerTrack(Context context) {
        this.context = context;
    }

    /** Binds the finished tracker to the source it played. */
    void bindTracker(PlayTrackStrategy$PlayTracker tracker, MediaDataSource videoInfo) {
        if (tracker != null) {
            tracker.flushVideo(videoInfo);
        }
    }

    /** No error needs special handling without the statistics service. */
    boolean handleSpecialError(int what, int extra) {
        return false;
    }

    /** Stand-in for the Youku player tracker's event forwarder: holds the tracker its tasks use. */
    static class EventForwarder {
        final PlayerTrack playerTrack;

        EventForwarder(PlayerTrack playerTrack) {
            this.playerTrack = playerTrack;
        }

        static class ErrorReportTask implements Runnable {
            final EventForwarder forwarder;
            final int what;
            final int extra;
            final PlayVideoInfo playVideoInfo;
            final MediaDataSource videoInfo;

            ErrorReportTask(EventForwarder forwarder, int what, int extra, PlayVideoInfo playVideoInfo, MediaDataSource videoInfo) {
                this.forwarder = forwarder;
                this.what = what;
                this.extra = extra;
                this.playVideoInfo = playVideoInfo;
                this.videoInfo = videoInfo;
                return;
            }

            @Override
            public void run() {
                Logger.log("NewPlayerTrack", new StringBuilder("onError  what=").append(this.what).append(" extra=").append(this.extra).toString());
                PlayerLogger.logError(new StringBuilder("播放器出现错误 MediaPlayer onError what=").append(this.what).append(" extra=").append(this.extra).toString());
                // A what of 400 is logged as a no-network loading case and skipped entirely, with no error
                // report and no flush.
                if (this.what != 400) {
                    // When handleSpecialError returns true, the generic error report is skipped, but the
                    // video is flushed in either case.
                    if (!this.forwarder.playerTrack.handleSpecialError(this.what, this.extra)) {
                        this.forwarder.playerTrack.tracker.reportError(this.what, this.extra, this.playVideoInfo, this.videoInfo);
                    }
                    this.forwarder.playerTrack.tracker.flushVideo(this.videoInfo);
                } else {
                    Logger.log("NewPlayerTrack", "MEDIA_LOADING_NO_NETWORK, do not report");
                }
                return;
            }
        }

        static class NewTrackerTask implements Runnable {
            final EventForwarder forwarder;
            final MediaDataSource videoInfo;
            final PlayVideoInfo playVideoInfo;
            final PlayerStatistics playTimeTrack;

            NewTrackerTask(EventForwarder forwarder, MediaDataSource videoInfo, PlayVideoInfo playVideoInfo, PlayerStatistics playTimeTrack) {
                this.forwarder = forwarder;
                this.videoInfo = videoInfo;
                this.playVideoInfo = playVideoInfo;
                this.playTimeTrack = playTimeTrack;
                return;
            }

            @Override
            public void run() {
                // The current tracker is bound to the video info before it is replaced, because the next
                // line overwrites the only reference to it.
                this.forwarder.playerTrack.bindTracker(this.forwarder.playerTrack.tracker, this.videoInfo);
                this.forwarder.playerTrack.tracker = new PlayTrackStrategy$PlayTracker(this.forwarder.playerTrack.context, this.playVideoInfo, this.forwarder.playerTrack.sessionInfo, this.forwarder.playerTrack);
                this.forwarder.playerTrack.tracker.start();
                PlayerTrack playerTrack = this.forwarder.playerTrack;
                // The device id is fetched again on every run of this task.
                playerTrack.deviceId = ExceptionUtil.getDeviceId(this.forwarder.playerTrack.context);
                // Only whether playTimeTrack is present is checked. The report itself goes through the
                // session's own play-time tracker.
                if (this.playTimeTrack != null) {
                    this.forwarder.playerTrack.sessionInfo.getPlayTimeTracker().report();
                }
                return;
            }
        }
    }
}
