// Stand-in for ijkplayer's tv.danmaku.ijk.media.player.AndroidMediaPlayer (not served): an
// IMediaPlayer over the platform's android.media.MediaPlayer.
package tv.danmaku.ijk.media.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.TimedText;
import android.net.Uri;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.Map;

import tv.danmaku.ijk.media.player.misc.ITrackInfo;

public class AndroidMediaPlayer extends AbstractMediaPlayer {
    private final MediaPlayer mInternalMediaPlayer;
    private final Listeners mListeners = new Listeners();

    /**
     * Unlike ijkplayer's AndroidMediaPlayer, whose constructor also sets the new MediaPlayer to
     * the STREAM_MUSIC audio stream, this stub leaves the platform default until
     * setAudioStreamType is called.
     */
    public AndroidMediaPlayer() {
        mInternalMediaPlayer = new MediaPlayer();
        attachListeners();
    }

    private void attachListeners() {
        mInternalMediaPlayer.setOnPreparedListener(mListeners);
        mInternalMediaPlayer.setOnBufferingUpdateListener(mListeners);
        mInternalMediaPlayer.setOnCompletionListener(mListeners);
        mInternalMediaPlayer.setOnSeekCompleteListener(mListeners);
        mInternalMediaPlayer.setOnVideoSizeChangedListener(mListeners);
        mInternalMediaPlayer.setOnErrorListener(mListeners);
        mInternalMediaPlayer.setOnInfoListener(mListeners);
        mInternalMediaPlayer.setOnTimedTextListener(mListeners);
    }

    public MediaPlayer getInternalMediaPlayer() {
        return mInternalMediaPlayer;
    }

    @Override
    public void setDisplay(SurfaceHolder sh) {
        mInternalMediaPlayer.setDisplay(sh);
    }

    @Override
    public void setSurface(android.view.Surface surface) {
        mInternalMediaPlayer.setSurface(surface);
    }

    @Override
    public void setDataSource(Context context, Uri uri, Map<String, String> headers) throws IOException {
        mInternalMediaPlayer.setDataSource(context, uri, headers);
    }

    /**
     * The path goes to MediaPlayer as given, whereas ijkplayer's version first turns a file: URI
     * into its plain path.
     */
    @Override
    public void setDataSource(String path) throws IOException {
        mInternalMediaPlayer.setDataSource(path);
    }

    @Override
    public void prepareAsync() throws IllegalStateException {
        mInternalMediaPlayer.prepareAsync();
    }

    @Override
    public void start() throws IllegalStateException {
        mInternalMediaPlayer.start();
    }

    @Override
    public void stop() throws IllegalStateException {
        mInternalMediaPlayer.stop();
    }

    @Override
    public void pause() throws IllegalStateException {
        mInternalMediaPlayer.pause();
    }

    @Override
    public void setScreenOnWhilePlaying(boolean screenOn) {
        mInternalMediaPlayer.setScreenOnWhilePlaying(screenOn);
    }

    @Override
    public int getVideoWidth() {
        return mInternalMediaPlayer.getVideoWidth();
    }

    @Override
    public int getVideoHeight() {
        return mInternalMediaPlayer.getVideoHeight();
    }

    @Override
    public int getVideoSarNum() {
        return 1;
    }

    @Override
    public int getVideoSarDen() {
        return 1;
    }

    @Override
    public boolean isPlaying() {
        try {
            return mInternalMediaPlayer.isPlaying();
        } catch (IllegalStateException e) {
            return false;
        }
    }

    @Override
    public void seekTo(long msec) throws IllegalStateException {
        mInternalMediaPlayer.seekTo((int) msec);
    }

    @Override
    public long getCurrentPosition() {
        try {
            return mInternalMediaPlayer.getCurrentPosition();
        } catch (IllegalStateException e) {
            return 0;
        }
    }

    @Override
    public long getDuration() {
        try {
            return mInternalMediaPlayer.getDuration();
        } catch (IllegalStateException e) {
            return 0;
        }
    }

    @Override
    public void release() {
        mInternalMediaPlayer.release();
        resetListeners();
    }

    /**
     * Only the internal MediaPlayer is reset, so listeners set through AbstractMediaPlayer stay
     * attached. ijkplayer's reset also clears them with resetListeners and re-attaches its
     * internal listeners.
     */
    @Override
    public void reset() {
        mInternalMediaPlayer.reset();
    }

    @Override
    public void setAudioStreamType(int streamtype) {
        mInternalMediaPlayer.setAudioStreamType(streamtype);
    }

    @Override
    public void setLooping(boolean looping) {
        mInternalMediaPlayer.setLooping(looping);
    }

    @Override
    public ITrackInfo[] getTrackInfo() {
        MediaPlayer.TrackInfo[] tracks = mInternalMediaPlayer.getTrackInfo();
        ITrackInfo[] infos = new ITrackInfo[tracks == null ? 0 : tracks.length];
        for (int i = 0; i < infos.length; i++) {
            final MediaPlayer.TrackInfo track = tracks[i];
            infos[i] = new ITrackInfo() {
                public int getTrackType() {
                    return track.getTrackType();
                }

                public String getLanguage() {
                    return track.getLanguage();
                }

                public String getInfoInline() {
                    return track.toString();
                }
            };
        }
        return infos;
    }

    private class Listeners implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
            MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnSeekCompleteListener,
            MediaPlayer.OnVideoSizeChangedListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener,
            MediaPlayer.OnTimedTextListener {
        public void onPrepared(MediaPlayer mp) {
            notifyOnPrepared();
        }

        public void onCompletion(MediaPlayer mp) {
            notifyOnCompletion();
        }

        public void onBufferingUpdate(MediaPlayer mp, int percent) {
            notifyOnBufferingUpdate(percent);
        }

        public void onSeekComplete(MediaPlayer mp) {
            notifyOnSeekComplete();
        }

        public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
            notifyOnVideoSizeChanged(width, height, 1, 1);
        }

        public boolean onError(MediaPlayer mp, int what, int extra) {
            return notifyOnError(what, extra);
        }

        public boolean onInfo(MediaPlayer mp, int what, int extra) {
            return notifyOnInfo(what, extra);
        }

        public void onTimedText(MediaPlayer mp, TimedText text) {
            notifyOnTimedText(text == null ? null : new IjkTimedText(text.getBounds(), text.getText()));
        }
    }
}
