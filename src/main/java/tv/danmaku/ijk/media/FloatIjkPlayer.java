/*
 * A floating mini player bar. It shows the playlist's selected track with a ring progress
 * indicator and a level animation, and controls playback through a bound MediaPlayerService.
 * Construction inflates the layout into this view, reads the selected track from the app-wide
 * playlist and requests a bind to the service. Attaching to a window registers a broadcast
 * receiver that swaps the shown track or hides the bar. Detaching unregisters it, unbinds the
 * service and clears context, track and handler. Play-button taps pause or resume through the
 * service and switch the ring's icon and the animation to match.
 */
package tv.danmaku.ijk.media;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gallavia.ksing.AppContext;
import com.gallavia.ksing.R;
import com.gallavia.ksing.bean.WeiBo;
import com.gallavia.ksing.player.Playlist;
import com.melnodex.oldboy.ui.widget.circleprogress.DonutProgress;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class FloatIjkPlayer extends LinearLayout implements View.OnClickListener {
    /**
     * Message code the receiver posts to handler when a song is announced while the bar is hidden;
     * the close broadcast removes it with every other pending message.
     */
    static final int MSG_UPDATE_PROGRESS = 1;
    String TAG = FloatIjkPlayer.class.getName();
    private View rootView;
    private DonutProgress progressBar;
    private AnimationDrawable levelAnimation;
    private Context context;
    /**
     * Runs on the main looper so its messages execute on the UI thread; it is set to null on
     * detach.
     */
    Handler handler = new FloatPlayerHandler(this, Looper.getMainLooper());
    private BroadcastReceiver receiver;
    WeiBo track;

    ServiceConnection serviceConnection = new FloatPlayerConnection(this);
    /**
     * togglePlayback tolerates a null service, but updateProgress and updatePlayState call it
     * directly and need it set.
     */
    MediaPlayerService service;

    public FloatIjkPlayer(@android.support.annotation.NonNull Context context) {
        super(context);
        initView(context);
    }

    public FloatIjkPlayer(@android.support.annotation.NonNull Context context, @android.support.annotation.Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public FloatIjkPlayer(@android.support.annotation.NonNull Context context, @android.support.annotation.Nullable AttributeSet attrs,
                          @android.support.annotation.AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        android.util.Log.v(TAG, "onAttachedToWindow");
        // A fresh receiver is created on each attach, listening for the song-set and close
        // actions.
        receiver = new Receiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("floatijkplayer_set_song_message");
        intentFilter.addAction("float_player_close");

        if (receiver != null && context != null) {
            context.registerReceiver(receiver, intentFilter);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Only the play button has an action; taps on the close button and the layout are
            // caught but do nothing here.
            case R.id.play_button:
                togglePlayback();
                break;
            case R.id.play_close:
                break;
            case R.id.layout:
                break;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        android.util.Log.v(TAG, "onDetachedFromWindow");
        // Unregistering has to come before context is set to null below, because it needs the same
        // context that registered the receiver.
        if (receiver != null && context != null) {
            context.unregisterReceiver(receiver);
        }
        unbindPlayerService();
        context = null;
        track = null;
        handler = null;
    }

    /**
     * Decides from the player's live isPlaying state, not a stored flag: while playing it pauses,
     * shows the play icon and stops the animation; otherwise it resumes, shows the pause icon and
     * starts it. With no service a tap does nothing.
     */
    private void togglePlayback() {
        //暂停播放
        if (service != null && service.getMediaPlayer() != null && service.getMediaPlayer().isPlaying()) {
            service.pausePlayback();
            progressBar.setBackgroundResource(R.drawable.float_ijkplayer_play);
            if (levelAnimation != null && levelAnimation.isRunning()) {
                levelAnimation.stop();
            }
        } else if (service != null) {
            service.resumePlayback();
            progressBar.setBackgroundResource(R.drawable.float_ijkplayer_pause);
            if (levelAnimation != null && !levelAnimation.isRunning()) {
                levelAnimation.start();
            }
        }
    }

    /**
     * Sets the ring to position over duration in thousandths, matching setMax(1000); e.g. 30000 ms
     * into a 120000 ms track gives 1000*30000/120000 = 250, a quarter ring. A non-positive
     * duration leaves the ring unchanged.
     */
    final void updateProgress() {
        IMediaPlayer mediaPlayer = service.getMediaPlayer();
        if (mediaPlayer != null) {
            long total = mediaPlayer.getCurrentPosition();
            long duration = mediaPlayer.getDuration();
            if (progressBar != null) {
                if (duration > 0) {
                    // use long to avoid overflow
                    long pos = (1000L * total) / duration;
                    progressBar.setProgress((int) pos);
                }
            }
        }
    }

    /**
     * Pause icon with running animation while playing; play icon with stopped animation otherwise,
     * including when there is no player.
     */
    final void updatePlayState() {
        if (service.getMediaPlayer() != null && service.getMediaPlayer().isPlaying()) {
            progressBar.setBackgroundResource(R.drawable.float_ijkplayer_pause);
            if (levelAnimation != null && !levelAnimation.isRunning()) {
                levelAnimation.start();
            }
        } else {
            progressBar.setBackgroundResource(R.drawable.float_ijkplayer_play);
            if (levelAnimation != null && levelAnimation.isRunning()) {
                levelAnimation.stop();
            }
        }
    }

    private void initView(Context context) {
        this.context = context;
        // Passing this as root makes the layout a child of this view, so findViewById on this
        // reaches its widgets.
        rootView = LayoutInflater.from(context).inflate(R.layout.float_ijkplayer, this);
        track = AppContext.getPlaylist().getSelectedTrack();
        rootView.setVisibility(track == null ? GONE : VISIBLE);
        rootView.findViewById(R.id.play_close).setOnClickListener(this);
        rootView.findViewById(R.id.play_button).setOnClickListener(this);
        rootView.findViewById(R.id.layout).setOnClickListener(this);
        ImageView songLevelAnimation = (ImageView) rootView.findViewById(R.id.song_level_animation);
        // The layout's ImageView drawable must be an AnimationDrawable or this cast throws.
        levelAnimation = (AnimationDrawable) songLevelAnimation.getDrawable();
        progressBar = (DonutProgress) rootView.findViewById(R.id.progressBar);
        progressBar.setMax(1000);
        Intent serviceIntent = new Intent(this.context, MediaPlayerService.class);
        // The service is delivered to the connection asynchronously, so it is not available yet
        // when the constructor returns.
        this.context.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        if (track != null) {
            ((TextView) findViewById(R.id.song_name)).setText(track.song_name);
            ((TextView) findViewById(R.id.singer_name)).setText(track.getFullName());
        }
    }


    public class Receiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("floatijkplayer_set_song_message".equals(intent.getAction())) {
                // Showing a hidden bar also posts MSG_UPDATE_PROGRESS; an already visible bar gets
                // no new message.
                if (rootView.getVisibility() == View.GONE) {
                    rootView.setVisibility(View.VISIBLE);
                    handler.sendEmptyMessage(MSG_UPDATE_PROGRESS);
                }
                Playlist playlist = AppContext.getPlaylist();
                track = playlist.getSelectedTrack();
                if (track != null) {
                    ((TextView) findViewById(R.id.song_name)).setText(track.song_name);
                    ((TextView) findViewById(R.id.singer_name)).setText(track.getFullName());
                }
                progressBar.setProgress(0);
            }

            if ("ijk_videoview_error".equals(intent.getAction())) {
                handler.removeMessages(MSG_UPDATE_PROGRESS);
            }

            if ("float_player_close".equals(intent.getAction())) {
                // A null token removes every pending callback and message before the bar is
                // hidden.
                handler.removeCallbacksAndMessages(null);
                rootView.setVisibility(View.GONE);
            }


        }
    }


    /**
     * Uses getContext() instead of the context field, which can be null. Unbinding a connection
     * that is not bound throws, and the catch only logs that.
     */
    public void unbindPlayerService() {
        try {
            this.getContext().unbindService(serviceConnection);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
