/*
 * Keeps one shared playback controller that turns seek-bar releases and play or pause requests
 * into broadcast intents for the player, and relays player events to registered PlayerListener
 * objects. The inner playerListener receives player callbacks, caches duration, position and
 * buffer figures in fields, and fans each event out through forEachListener. onPlayProgress and
 * onBufferProgress compare play and buffer progress on a 0 to 200 scale. They set or clear the
 * buffering flag and broadcast the pause action when they do. The held activity is read from
 * AppState.MainActivity when the instance is built, and again by refreshActivity or
 * onResumeRefresh.
 */
package com.melnodex.oldboy.ui.controller;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.widget.SeekBar;

import com.melnodex.base.log.AppLog;
import com.melnodex.oldboy.base.messagemgr.MessageID;
import com.melnodex.oldboy.base.messagemgr.MessageManager;
import com.melnodex.oldboy.callback.SwitchCallback;
import com.melnodex.oldboy.data.CommonBean;
import com.melnodex.oldboy.data.global.AppState;
import com.melnodex.oldboy.data.global.Constants;
import com.melnodex.oldboy.media.PlayerEvents.PlayerListener;
import com.melnodex.oldboy.media.data.PlayMode;
import com.melnodex.oldboy.media.playback.PlayerManager;
import com.melnodex.oldboy.thirdparty.umeng.AnalyticsManager;
import com.melnodex.oldboy.ui.view.MainActivity;

import com.melnodex.common.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class MainPlayCtrl implements SeekBar.OnSeekBarChangeListener {
    /**
     * Activity used for broadcasts and runOnUiThread; read at construction and again in
     * refreshActivity.
     */
    FragmentActivity activity;
    private static MainPlayCtrl instance;
    private final String logTag = "MainPlayController";
    /**
     * Full span of scaled progress values; seek-bar progress is read on this scale, so 200 means
     * the end of the media.
     */
    private final int progressScale = 200;
    /**
     * Wall-clock time of the last handled seek-bar release, used for the one-second check in
     * onStopTrackingTouch.
     */
    private long lastSeekTime = 0;
    /**
     * Media length as last reported by onLoading or onBufferProgress; zero until then.
     */
    long duration = 0;
    long position = 0;
    /**
     * Play position and buffered length stored by onPlayProgress and onBufferProgress for the
     * buffering checks.
     */
    private long bufferedPosition = 0;
    private long bufferedDuration = 0;
    /**
     * Cached playing state set by dispatchPauseState and replayed by addListener, while isPlaying
     * asks the audio controller instead.
     */
    private boolean playing;
    /**
     * True while the user drags the seek bar; onPlayProgress skips its buffer checks meanwhile.
     */
    private boolean seeking = false;
    /**
     * Set when onPlayProgress broadcasts the pause action for too little buffer ahead, cleared in
     * onBufferProgress once enough is buffered.
     */
    private boolean buffering = false;
    /**
     * Set by onLoading; until then seekPlayer does nothing and the position and duration getters
     * return 0.
     */
    private boolean mediaReady = false;
    /**
     * Bean from the latest onItemEnded event, handed to listeners that are added later.
     */
    CommonBean currentBean = null;
    boolean beanChanged = false;

    /**
     * Captures the current main activity; getInstance builds only the first instance.
     */
    private MainPlayCtrl() {
        activity = (FragmentActivity) AppState.MainActivity;
    }

    private void broadcastAction(String action) {
        broadcastAndTrack(null, null, action);
    }

    /**
     * Broadcasts through MainActivity.Instance rather than the held activity, and sends an
     * analytics event only when category is non-empty, so broadcastAction, which passes null,
     * never logs one.
     */
    private void broadcastAndTrack(String category, String label, String action) {
        Intent intent = new Intent(action);
        MainActivity.Instance.sendBroadcast(intent);
        if (!StringUtils.isEmpty(category)) {
            AnalyticsManager.Ins_Analytics.sendEvent(category, label);
        }
    }

    /**
     * Asks the player to seek to pos; the local extra is always false here.
     */
    private void sendSeekBroadcast(int pos) {
        Intent intent = new Intent("melnodex.child.story.seek");
        intent.putExtra("local", false);
        intent.putExtra("pos", pos);
        activity.sendBroadcast(intent);
    }

    /**
     * Notifies observers registered under OBSERVER_PLAY with a SwitchCallback caller that calls
     * setLocked(false); the play mode argument is not read.
     */
    private void registerPlayObserver(@SuppressWarnings("unused") final PlayMode playMode) {
        MessageManager.getInstance().notifyObservers(MessageID.OBSERVER_PLAY,
                new MessageManager.Caller<SwitchCallback>() {
                    @Override
                    public void call() {
                        ob.setLocked(false);
                    }
                });
    }

    /**
     * Posts to the UI thread, records playing as the inverse of isPause and passes isPause to each
     * listener's onMuteChanged, which is how mute events from the player reach listeners as pause
     * state.
     */
    final void dispatchPauseState(final boolean isPause) {
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                playing = !isPause;
                forEachListener(new PlayerVisitor() {
                    @Override
                    public void visit(PlayerListener listener) {
                        listener.onMuteChanged(isPause);
                    }
                });
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    NotificationManager notificationManager = (NotificationManager) activity
                            .getSystemService(Context.NOTIFICATION_SERVICE);
                }
            }
        });
    }

    /**
     * Broadcasts the stop action through the held activity; no cached state changes here.
     */
    public void broadcastStop() {
        Intent intent = new Intent("melnodex.child.story.stop");
        activity.sendBroadcast(intent);
    }

    /**
     * Callback applied to one listener at a time by forEachListener.
     */
    interface PlayerVisitor {
        void visit(PlayerListener playerListener);
    }

    /**
     * Visits listeners in insertion order on the calling thread; addListener rejects null and
     * removes duplicates, so each listener is visited once.
     */
    final void forEachListener(PlayerVisitor visitor) {
        if (listeners != null) {
            for (int i = 0; i < listeners.size(); i++) {
                visitor.visit(listeners.get(i));
            }
        }
    }

    /**
     * Registered listeners in the order they were added; addListener moves a re-added listener to
     * the end.
     */
    private List<PlayerListener> listeners = new ArrayList<>();
    /**
     * Receives player events, updates cached fields for some of them and forwards each to the
     * registered listeners; isIgnored returns false, so no event is filtered.
     */
    private PlayerListener playerListener = new PlayerListener() {

        private boolean isIgnored() {
            return false;
        }

        @Override
        public void onPaused(final boolean paused) {

            if (isIgnored())
                return;

            forEachListener(new PlayerVisitor() {
                @Override
                public void visit(PlayerListener listener) {
                    if (listener != null) {
                        listener.onPaused(paused);
                    }
                }
            });
        }

        @Override
        public void onTimeUpdate(final boolean isLocal, final long positionMs) {
        }

        @Override
        public void onStart() {

        }

        @Override
        public void onStop() {
            if (isIgnored())
                return;
            forEachListener(new PlayerVisitor() {
                @Override
                public void visit(PlayerListener listener) {
                    if (listener != null) {
                        listener.onStop();
                    }
                }
            });
        }

        @Override
        public void onBeanPlayed(final CommonBean beanPlayed, final long position, final long bufferedPosition,
                                 final long duration, final long bufferedDuration, final boolean isPlaying,
                                 final boolean isBuffering) {
            if (isIgnored())
                return;
            forEachListener(new PlayerVisitor() {
                @Override
                public void visit(PlayerListener listener) {
                    if (listener != null) {
                        listener.onBeanPlayed(beanPlayed, position, bufferedPosition, duration, bufferedDuration, isPlaying, isBuffering);
                    }
                }
            });
        }

        @Override
        public void onBuffer(final boolean isLocal, final long secProgress) {
            if (isIgnored())
                return;

            // Updates buffer figures on the calling thread before the UI-thread fan-out; the
            // cached duration is passed as the length, so onBufferProgress keeps it and only
            // bufferedDuration changes.
            onBufferProgress(duration, secProgress);

            // Only this event and the pause state are posted to the UI thread; the other events
            // are forwarded on the thread that delivers them.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    forEachListener(new PlayerVisitor() {
                        @Override
                        public void visit(PlayerListener listener) {
                            listener.onBuffer(isLocal, secProgress);
                        }
                    });
                }
            });
        }

        @Override
        public void onItemStarted(final boolean isLocal, final CommonBean bean) {
            forEachListener(new PlayerVisitor() {
                @Override
                public void visit(PlayerListener listener) {
                    if (listener != null) {
                        listener.onItemStarted(isLocal, bean);
                    }
                }
            });
        }

        @Override
        public void onItemEnded(final boolean isLocal, final CommonBean bean) {
            if (isIgnored())
                return;

            // Records the ended bean as current so listeners added later through addListener
            // receive it.
            beanChanged = false;
            currentBean = bean;
            forEachListener(new PlayerVisitor() {
                @Override
                public void visit(PlayerListener listener) {
                    if (listener != null) {
                        listener.onItemEnded(isLocal, bean);
                    }
                }
            });
        }

        @Override
        public void onLoading(final boolean isLocal, final long duration) {
            if (isIgnored())
                return;

            // Stores the reported length and marks media ready, which enables seekPlayer and the
            // position and duration getters.
            MainPlayCtrl.this.duration = duration;
            mediaReady = true;

            forEachListener(new PlayerVisitor() {
                @Override
                public void visit(PlayerListener listener) {
                    listener.onLoading(isLocal, duration);
                }
            });
        }

        @Override
        public void onVideoSize(boolean isLocal, int width, int height, int px) {
        }

        @Override
        public void onSeek(final boolean isLocal, final long position) {
            if (isIgnored()) {
                return;
            }
            // Caches the seek target so getCurrentPosition and addListener report it before the
            // next progress update.
            MainPlayCtrl.this.position = position;
            forEachListener(new PlayerVisitor() {
                @Override
                public void visit(PlayerListener listener) {
                    listener.onSeek(isLocal, position);
                }
            });
        }

        @Override
        public void onMuteChanged(boolean isMute) {
            if (isIgnored())
                return;
            dispatchPauseState(isMute);
        }

    };

    /**
     * Builds the instance on the first call and returns the same one afterwards.
     */
    public static MainPlayCtrl getInstance() {
        if (instance == null) {
            instance = new MainPlayCtrl();
        }
        return instance;
    }

    /**
     * Converts a 0 to 200 progress into a media position: duration 180000 and progress 100 give
     * 180000 * 100 / 200 = 90000, which is broadcast. Ignored until onLoading marks media ready.
     */
    public void seekPlayer(int progress) {
        if (mediaReady) {
            sendSeekBroadcast((int) (duration * progress / progressScale));
        }
    }

    /**
     * Ignores null and removes any earlier registration so the listener is held once. It then
     * calls onBeanPlayed at once with the cached bean, position, buffered position and playing
     * flag; duration and buffered duration are passed as 0 and buffering as false.
     */
    public void addListener(PlayerListener listener) {
        if (listener == null) {
            return;
        }
        listeners.remove(listener);
        listeners.add(listener);
        listener.onBeanPlayed(currentBean, position, bufferedPosition, 0, 0, playing, false);
    }

    /**
     * Scales against the first argument in long arithmetic before the int cast: duration 400 and
     * position 100 give 100 * 200 / 400 = 50. A zero duration returns 0 instead of dividing by
     * zero.
     */
    private int toScaledProgress(long duration, long position) {
        if (0 == duration) {
            return 0;
        }
        return (int) (position * progressScale / duration);
    }

    public void onPlayProgress(long position, long bufferedPosition) {
        // Position is stored before any check, so getCurrentPosition stays current even while
        // seeking or when this returns early.
        this.position = position;
        if (position <= 0) {
            return;
        }
        if (seeking) {
            return;
        }
        this.bufferedPosition = bufferedPosition;

        if (position <= 0 || bufferedPosition < 0) {
            return;
        }
        int pRate = toScaledProgress(position, bufferedPosition);
        // No buffering pause when everything is buffered, the length is unknown or a pause is
        // already in effect.
        if (bufferedDuration == duration || duration == 0 || buffering) {
            return;
        }
        int bRate = toScaledProgress(duration, bufferedDuration);
        // Pauses when the buffered lead, converted back from scale units, is within
        // BUFFER_PAUSE_LEN and under 190 of 200 is buffered: pRate 100, bRate 150 and duration
        // 2000 give (150 - 100) * 2000 / 200 = 500.
        if (pRate < bRate) {
            long restTime = (bRate - pRate) * duration / progressScale;
            if (restTime <= Constants.BUFFER_PAUSE_LEN && bRate < 190) {
                buffering = true;
                broadcastAction("melnodex.child.story.pause");
            }
        }
    }

    /**
     * Stores the media length and buffered length even when invalid, then returns early for a
     * length of zero or less or a negative buffered length.
     */
    public void onBufferProgress(long curPosition, long curBufferedPosition) {
        duration = curPosition;
        this.bufferedDuration = curBufferedPosition;
        if (curPosition <= 0 || curBufferedPosition < 0) {
            return;
        }
        // Counts as fully buffered unless the two differ: length 1000 with 500 buffered gives 500
        // * 200 / 1000 = 100.
        int bRate = progressScale;
        if (curPosition != curBufferedPosition) {
            bRate = (int) (curBufferedPosition * progressScale / curPosition);
        }
        // During a buffering pause the lead of buffer over play is converted to a time; once it
        // reaches BUFFER_RESUME_LEN or the media is fully buffered, the pause action is broadcast
        // again and the flag is cleared.
        if (buffering) {
            long restTime = (bRate - toScaledProgress(this.position, this.bufferedPosition)) * duration
                    / progressScale;
            if (restTime >= Constants.BUFFER_RESUME_LEN || bRate == progressScale) {
                Intent iSeek = new Intent("melnodex.child.story.pause");
                activity.sendBroadcast(iSeek);
                AppLog.log(logTag, "sendSeekEvent 6");
                buffering = false;
            }
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    /**
     * The pause action is sent while the audio controller reports playing, the play action
     * otherwise.
     */
    public void togglePlayPause() {
        // Only the pause path sends an analytics event; both paths broadcast through the held
        // activity.
        if (isPlaying()) {
            Intent iSeek = new Intent("melnodex.child.story.pause");
            activity.sendBroadcast(iSeek);
            AnalyticsManager.Ins_Analytics.sendEvent("ActPlayOperate", "VideoPlayOrPause");
        } else {
            activity.sendBroadcast(new Intent("melnodex.child.story.play"));
        }
    }

    public void onStart() {

    }

    public void onStop() {

    }

    public void onModeChanged(int position, PlayMode mode) {

    }

    public void removeListener(PlayerListener listener) {
        listeners.remove(listener);
    }

    /**
     * Resetting lastSeekTime to 0 lets the following release pass its one-second check, and
     * seeking stops onPlayProgress from running buffer checks during the drag.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        lastSeekTime = 0;
        seeking = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // A release within one second of the last handled one is dropped, though seeking is still
        // cleared at the end.
        long now = System.currentTimeMillis();
        if (now - lastSeekTime > 1000) {
            lastSeekTime = now;
            int pRate = seekBar.getProgress();
            int bRate = seekBar.getSecondaryProgress();

            // With the thumb behind the buffered mark, a seek to position * pRate / 200 is
            // broadcast. The branches differ only in the log tag, which records whether everything
            // was buffered, the lead was short without a pause, the lead was long during a pause,
            // or none of these.
            if (pRate < bRate) {
                long curPos = position * pRate / progressScale;
                if (bufferedDuration == duration) {
                    sendSeekBroadcast((int) (curPos));
                    AppLog.log(logTag, "sendSeekEvent 5");
                } else if (!buffering && (bRate - pRate) * duration / progressScale <= Constants.BUFFER_PAUSE_LEN) {
                    sendSeekBroadcast((int) (curPos));
                    AppLog.log(logTag, "sendSeekEvent 1");
                } else if (buffering && ((bRate - pRate) * duration / progressScale >= Constants.BUFFER_RESUME_LEN)) {
                    sendSeekBroadcast((int) (curPos));
                    AppLog.log(logTag, "sendSeekEvent 2");
                } else {
                    sendSeekBroadcast((int) (curPos));
                    AppLog.log(logTag, "sendSeekEvent 3");
                }
            } else if (pRate == progressScale) {
                sendSeekBroadcast((int) (position));
                AppLog.log(logTag, "sendSeekEvent 4");
            }
        }
        seeking = false;
    }

    public void onReset() {

    }

    public void onDestroy() {

    }

    /**
     * Narrowed to int; returns 0 until onLoading has marked media ready.
     */
    public int getCurrentPosition() {
        if (mediaReady) {
            return (int) position;
        }
        return 0;
    }

    public int getPlayerDuration() {
        if (mediaReady) {
            return (int) duration;
        }
        return 0;
    }

    /**
     * Re-reads the main activity so later broadcasts and UI posts go to the current one.
     */
    public void refreshActivity() {
        activity = (FragmentActivity) AppState.MainActivity;
    }

    /**
     * Asks the audio controller directly instead of reading the cached playing field.
     */
    public boolean isPlaying() {
        return PlayerManager.getAudioController().isPlaying();
    }

    public void onResumeRefresh() {
        refreshActivity();
    }
}
