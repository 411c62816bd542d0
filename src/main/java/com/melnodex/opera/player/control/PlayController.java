/*
 * Plays a copied list of DownloadTask items through one MediaPlayer at a time and reports to two
 * listener lists. play copies the list and calls playIndex, which releases any previous player,
 * picks a source, prepares asynchronously and announces loading. On prepared it starts and begins
 * the ticker; on completion it moves to the next index or stops at the end. release is the single
 * teardown path shared by stop, errors and every new item, and a currentIndex of -1 means nothing
 * is current.
 */
package com.melnodex.opera.player.control;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import com.melnodex.oldboy.log.Logger;
import com.melnodex.opera.data.DownloadTask;
import com.melnodex.opera.data.MediaItem;
import com.melnodex.opera.download.DownloadManager;
import com.melnodex.opera.player.PlaybackCallback;
import com.melnodex.opera.player.PlayerEngine;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Opera's audio player: plays a list of items one after the other with the system MediaPlayer,
 * the downloaded file when there is one, else the item's url. Screens follow it through
 * listeners; the position is reported twice a second while playing.
 */
public class PlayController {

    private static final String TAG = "OperaAudio";
    /**
     * Interval of the ticker; 500 ms gives two position reports per second.
     */
    private static final long TICK_MS = 500;
    private static PlayController instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Listeners are always iterated over copies, so one may remove itself from inside a callback.
     */
    private final List<PlayerEngine.PlayStateListener> stateListeners = new ArrayList<>();
    private final List<PlaybackCallback.Listener> playbackListeners = new ArrayList<>();
    /**
     * A copy of the caller's list, so later changes to that list do not reach playback.
     */
    private final List<DownloadTask> playlist = new ArrayList<>();
    private DownloadTask folder;
    private int currentIndex = -1;
    private MediaPlayer player;
    /**
     * False from creation until onPrepared, so controls and the ticker ignore a player that is
     * still loading.
     */
    private boolean prepared;

    public static synchronized PlayController getInstance() {
        if (instance == null) {
            instance = new PlayController();
        }
        return instance;
    }

    public void addListener(PlayerEngine.PlayStateListener listener) {
        if (!stateListeners.contains(listener)) {
            stateListeners.add(listener);
        }
    }

    public void addListener(PlaybackCallback.Listener listener) {
        if (!playbackListeners.contains(listener)) {
            playbackListeners.add(listener);
        }
    }

    public void removeListener(PlayerEngine.PlayStateListener listener) {
        stateListeners.remove(listener);
    }

    public void removeListener(PlaybackCallback.Listener listener) {
        playbackListeners.remove(listener);
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    /**
     * Only sets the index; the player and listeners are untouched, and the ticker then reports
     * whatever item the new index points to.
     */
    public void setCurrentIndex(int index) {
        currentIndex = index;
    }

    /** The item playing or paused, null when none. */
    public DownloadTask getCurrentItem() {
        return currentIndex >= 0 && currentIndex < playlist.size() ? playlist.get(currentIndex) : null;
    }

    public DownloadTask getFolder() {
        return folder;
    }

    public boolean isPlaying() {
        return player != null && prepared && player.isPlaying();
    }

    /** Plays item index of the list (from folder, which may be null). */
    public void play(DownloadTask folder, List<? extends DownloadTask> list, int index) {
        this.folder = folder;
        playlist.clear();
        if (list != null) {
            playlist.addAll(list);
        }
        // An out-of-range index, including any index into an empty or null list, leaves nothing
        // current.
        playIndex(index);
    }

    private void playIndex(int index) {
        // Releasing first means listeners hear onStopped(false) and onRelease for the old item
        // before the new start.
        release(false);
        if (index < 0 || index >= playlist.size()) {
            currentIndex = -1;
            return;
        }
        // Kept so that playback listeners see both the previous and the new index, or -1 when
        // nothing played before.
        int oldIndex = currentIndex;
        currentIndex = index;
        final DownloadTask item = playlist.get(index);
        String source = sourceOf(item);
        // With no source no player is created at all, and the index still points at the failed
        // item.
        if (source == null) {
            notifyError(item, 0, 0);
            return;
        }
        player = new MediaPlayer();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                mp.start();
                for (PlayerEngine.PlayStateListener l : new ArrayList<>(stateListeners)) {
                    l.onReady();
                    l.onDuration(false, mp.getDuration());
                    l.onPlayStateChanged(true);
                }
                for (PlaybackCallback.Listener l : new ArrayList<>(playbackListeners)) {
                    l.onDurationReady(true, mp.getDuration());
                }
                // Starts the position reports; the ticker keeps reposting itself while playing.
                handler.post(ticker);
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                for (PlayerEngine.PlayStateListener l : new ArrayList<>(stateListeners)) {
                    l.onPlayStop(true, asMediaItem(item));
                }
                for (PlaybackCallback.Listener l : new ArrayList<>(playbackListeners)) {
                    l.onPlayEnd(true, item);
                }
                // The list plays on; after the last item the player stops.
                if (currentIndex + 1 < playlist.size()) {
                    // For example, with three items, completing index 1 plays index 2, and
                    // completing index 2 stops and clears the index.
                    playIndex(currentIndex + 1);
                } else {
                    stop();
                }
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                notifyError(item, what, extra);
                // Returning true marks the error as handled, so MediaPlayer does not call the
                // completion listener and the list does not move on.
                release(false);
                return true;
            }
        });
        player.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                for (PlayerEngine.PlayStateListener l : new ArrayList<>(stateListeners)) {
                    // The percent is passed as the buffered time, and 100 counts as fully
                    // buffered.
                    l.onBuffering(percent >= 100, percent);
                }
                for (PlaybackCallback.Listener l : new ArrayList<>(playbackListeners)) {
                    l.onBufferingUpdate(true, percent);
                }
            }
        });
        try {
            player.setDataSource(source);
            player.prepareAsync();
        } catch (IOException | IllegalStateException e) {
            // A failure here goes out as an error with codes 0 and the player is released, so no
            // loading event is sent.
            Logger.warn(TAG, "play " + item.id + ": " + e.getMessage());
            notifyError(item, 0, 0);
            release(false);
            return;
        }
        // Sent after prepareAsync returns, so loading and start come before onReady and the
        // duration.
        for (PlayerEngine.PlayStateListener l : new ArrayList<>(stateListeners)) {
            l.onLoading(true, 0);
            l.onPlayStart(true, asMediaItem(item));
        }
        for (PlaybackCallback.Listener l : new ArrayList<>(playbackListeners)) {
            l.onPlayStart(true, oldIndex, index, 0);
        }
    }

    /** The downloaded file when it is there, else the play url, else the url. */
    private static String sourceOf(DownloadTask item) {
        // A downloaded file wins only when its record and the file both exist; an empty playUrl is
        // skipped, and otherwise the url is used.
        String file = DownloadManager.getFilePath(item);
        if (DownloadManager.getInstance().isDownloaded(item.id) && new File(file).exists()) {
            return file;
        }
        if (item.playUrl != null && item.playUrl.length() > 0) {
            return item.playUrl;
        }
        return item.url;
    }

    private static MediaItem asMediaItem(DownloadTask item) {
        // Items that are not MediaItem reach PlayerEngine listeners as null.
        return item instanceof MediaItem ? (MediaItem) item : null;
    }

    /** Pauses while playing, resumes while paused; without a prepared item it does nothing. */
    public void togglePlay() {
        if (player == null || !prepared) {
            return;
        }
        boolean playing;
        if (player.isPlaying()) {
            player.pause();
            playing = false;
            for (PlaybackCallback.Listener l : new ArrayList<>(playbackListeners)) {
                l.onPaused(false);
            }
        } else {
            player.start();
            playing = true;
            // The ticker stops reposting once playback pauses, so resuming must post it again.
            handler.post(ticker);
            for (PlaybackCallback.Listener l : new ArrayList<>(playbackListeners)) {
                l.onResumed(false);
            }
        }
        for (PlayerEngine.PlayStateListener l : new ArrayList<>(stateListeners)) {
            l.onPlayStateChanged(playing);
        }
    }

    /** Stops and releases the player; the list stays, with nothing current. */
    public void stop() {
        // release(true) gives listeners onStopped(true), while item changes and errors give false.
        release(true);
        currentIndex = -1;
    }

    private void release(boolean force) {
        // Removing the ticker first keeps it from reading a player that is about to be released.
        handler.removeCallbacks(ticker);
        if (player != null) {
            try {
                // stop throws on a player that never started, such as one still preparing; that
                // case is ignored and release still runs.
                player.stop();
            } catch (IllegalStateException e) {
                // not started yet
            }
            player.release();
            player = null;
            // Listeners hear onStopped and onRelease only when a player existed, so releasing with
            // none is silent.
            prepared = false;
            for (PlayerEngine.PlayStateListener l : new ArrayList<>(stateListeners)) {
                l.onStopped(force);
                l.onRelease();
            }
        }
    }

    private void notifyError(DownloadTask item, int what, int extra) {
        for (PlayerEngine.PlayStateListener l : new ArrayList<>(stateListeners)) {
            // errorType is always 0; what and extra are MediaPlayer's codes, or 0 when playback
            // never got a source.
            l.onError(true, 0, what, extra);
        }
        for (PlaybackCallback.Listener l : new ArrayList<>(playbackListeners)) {
            l.onPlayError(true, item);
        }
    }

    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            // Not reposting here is what ends the ticker after pause, completion, error or
            // release.
            if (player == null || !prepared || !player.isPlaying()) {
                return;
            }
            long position = player.getCurrentPosition();
            long duration = player.getDuration();
            DownloadTask item = getCurrentItem();
            for (PlayerEngine.PlayStateListener l : new ArrayList<>(stateListeners)) {
                l.onPosition(false, position);
                l.onStatus(asMediaItem(item), position, duration, 0, duration, true, false);
            }
            for (PlaybackCallback.Listener l : new ArrayList<>(playbackListeners)) {
                l.onPositionChanged(true, position);
                l.onProgressUpdate(item, duration, position, 0, 0, false, true);
            }
            handler.postDelayed(this, TICK_MS);
        }
    };
}
