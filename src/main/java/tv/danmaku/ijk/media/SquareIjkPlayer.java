/*
 * Wraps an IjkVideoView in a small view with a status icon and a loading spinner over it. Native
 * libraries load once in init; if that fails, prepared stays false and startPlayback and
 * updateStatusIcon do nothing. Taps on the square layout and playback completion are not handled
 * here but sent out as broadcasts for other receivers. Info and status callbacks from the player
 * switch between showing the icon and the spinner.
 */
package tv.danmaku.ijk.media;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.gallavia.ksing.R;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class SquareIjkPlayer extends FrameLayout {

    ImageView statusIcon;
    private View rootView;
    private RelativeLayout squareLayout;
    private IjkVideoView videoView;
    private ProgressBar loadingBar;

    private boolean prepared;
    private String url;

    private String logTag = "SquareIjkPlayer";
    private Context context;
    /**
     * States stored by setStatus; only LOADING and PLAYING change the UI there.
     */
    private int STATE_ERROR = -1;
    private int STATE_IDLE = 0;
    int STATE_LOADING = 1;
    int STATE_PLAYING = 2;
    int STATE_PAUSED = 3;
    private int status = STATE_IDLE;

    public String getUrl() {
        return url;
    }

    public void setImageView(String imageUrl) {
        videoView.setImageView(imageUrl);
    }

    public void setOnServiceConnectedListener(IjkVideoView.OnServiceConnectedListener listener) {
        videoView.setOnServiceConnectedListener(listener);
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Toggles on the video view's live playing state, with no check of status.
     */
    final void togglePlayback() {
        if (videoView.isPlaying()) {
            videoView.pause();
        } else {
            videoView.start();
        }
    }

    /**
     * Stops playback only if not already stopped, clears the two listeners set in init, destroys
     * the view and drops the stored context.
     */
    public void release() {
        if (!videoView.isStopped()) {
            videoView.stopPlayback();
        }
        videoView.setOnInfoListener(null);
        videoView.setmOnIjkVideoViewStatusListener(null);
        videoView.destroy();
        context = null;
    }

    /**
     * Ignores a null or empty URL, and does nothing unless the libraries loaded. Otherwise it
     * broadcasts the set-song action and stops any current playback. It then swaps the icon for
     * the spinner and prepares the new URL.
     */
    public void startPlayback() {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (prepared) {
            context.sendBroadcast(new Intent("floatijkplayer_set_song_message"));
            videoView.stopPlayback();
            statusIcon.setVisibility(View.GONE);
            loadingBar.setVisibility(View.VISIBLE);
            videoView.setVideoPath(url);
            videoView.preparePlayback();
        }
    }

    public SquareIjkPlayer(@NonNull Context context) {
        super(context);
        init(context);
    }

    /**
     * A load failure is logged under the tag "LttPlayer" and leaves prepared false; the layout is
     * built either way.
     */
    private void init(Context c) {
        try {
            IjkMediaPlayer.loadLibrariesOnce(null);
            IjkMediaPlayer.native_profileBegin("libijkplayer.so");
            prepared = true;
        } catch (Throwable e) {
            Log.e("LttPlayer", "loadLibraries error", e);
        }
        this.context = c;
        rootView = LayoutInflater.from(c).inflate(R.layout.square_ijkplayer, this);
        squareLayout = (RelativeLayout) rootView.findViewById(R.id.square_layout);
        videoView = (IjkVideoView) rootView.findViewById(R.id.ijkVideoView);
        statusIcon = (ImageView) rootView.findViewById(R.id.iv_audio_play_status);
        loadingBar = (ProgressBar) rootView.findViewById(R.id.progressBar);

        videoView.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(IMediaPlayer iMediaPlayer, int what, int extra) {
                // Buffering start hides the icon and shows the spinner, and buffering end reverses
                // that. Other codes return false.
                if (what == IjkMediaPlayer.MEDIA_INFO_BUFFERING_START) {
                    statusIcon.setVisibility(View.GONE);
                    loadingBar.setVisibility(View.VISIBLE);
                    return true;
                } else if (what == IjkMediaPlayer.MEDIA_INFO_BUFFERING_END) {
                    loadingBar.setVisibility(View.GONE);
                    statusIcon.setVisibility(View.VISIBLE);
                    return true;
                }
                return false;
            }
        });

        videoView.setmOnIjkVideoViewStatusListener(new IjkVideoView.OnIjkVideoViewStatusListener() {

            @Override
            public void onReady() {

            }

            @Override
            public void onStart() {
                setStatus(STATE_PLAYING);
            }

            @Override
            public void onPause() {
                setStatus(STATE_PAUSED);
            }

            @Override
            public void onResume() {

            }

            @Override
            public void onStop() {

            }

            @Override
            public void onCompletion() {
                // Completion is announced as a broadcast through the stored context rather than
                // through a listener.
                Intent intent = new Intent(Constants.ActionName.FLOATIJKPLAYER_PLAY_COMPELE);
                context.sendBroadcast(intent);
            }
        });

        // Alpha 0 keeps the video view's image laid out but invisible.
        videoView.getmImageView().setAlpha(0f);
        // A click only broadcasts the play-or-pause action; this view does not toggle playback
        // itself.
        squareLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Constants.ActionName.FLOATIJKPLAYER_PLAY_OR_PAUSE);
                context.sendBroadcast(intent);
            }
        });
    }

    public SquareIjkPlayer(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * PLAYING shows the icon and hides the spinner, and LOADING does the reverse; ERROR and PAUSED
     * are only recorded.
     */
    private void setStatus(int statusIdle) {
        status = statusIdle;
        if (statusIdle == STATE_ERROR) {
        } else if (statusIdle == STATE_LOADING) {
            statusIcon.setVisibility(View.GONE);
            loadingBar.setVisibility(View.VISIBLE);
        } else if (statusIdle == STATE_PLAYING) {
            statusIcon.setVisibility(View.VISIBLE);
            loadingBar.setVisibility(View.GONE);
        }
    }

    public SquareIjkPlayer(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Shows the pause icon while playing and the play icon otherwise, and hides the spinner. It
     * does nothing if the libraries did not load.
     */
    public void updateStatusIcon() {
        if (prepared) {
            statusIcon.setImageResource(videoView.isPlaying() ? R.drawable.weiboliu_audio_pause_icon : R.drawable.weiboliu_audio_play_icon);
            statusIcon.setVisibility(VISIBLE);
            loadingBar.setVisibility(GONE);
        }
    }
}
