/*
 * Wraps a single Android MediaPlayer as a process-wide Player reached through getInstance, and
 * registers itself as that player's prepared, completion, error, buffering and seek-complete
 * listener. play resets the player, sets the new source and starts asynchronous preparation.
 * onPrepared then sets the prepared flag and either starts playback or stays ready, depending on
 * autoStart. Until that flag is set, most control and query methods return early or report 0 or
 * false instead of touching the MediaPlayer. Each transition is reported through setState and the
 * listener fields inherited from Player.
 */
package com.melnodex.oldboy.media;

import android.media.MediaPlayer;
import android.net.Uri;
import android.view.SurfaceHolder;

import com.melnodex.base.log.AppLog;
import com.melnodex.media.player.Player;
import com.melnodex.oldboy.App;
import com.melnodex.oldboy.log.Logger;

public class SystemMediaPlayer extends Player
		implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener,
		MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnSeekCompleteListener {

	public static SystemMediaPlayer mIns;

	private static final String TAG = SystemMediaPlayer.class.getSimpleName();

	private MediaPlayer mediaPlayer;

	/**
	 * This flag is false from the start of play until onPrepared. It gates most calls because
	 * MediaPlayer throws IllegalStateException when controlled or queried before preparation.
	 */
	private boolean prepared = false;

	private String mediaUrl;

	private SystemMediaPlayer() {
		mediaPlayer = new MediaPlayer();

		mediaPlayer.setOnPreparedListener(this);
		mediaPlayer.setOnCompletionListener(this);
		mediaPlayer.setOnErrorListener(this);
		mediaPlayer.setOnBufferingUpdateListener(this);
		mediaPlayer.setOnSeekCompleteListener(this);
	}

	public static SystemMediaPlayer getInstance() {
		if (mIns == null) {
			mIns = new SystemMediaPlayer();
		}
		return mIns;
	}

	/**
	 * Holds the exception from the most recent failed play setup; a later successful play does not
	 * clear it.
	 */
	private Exception lastError;

	@Override
	public void setVolume(float leftVolume, float rightVolume) {
		if (!prepared) {
			return;
		}
		mediaPlayer.setVolume(leftVolume, rightVolume);
	}

	@Override
	public void stop() {
		if (!prepared) {
			return;
		}
		try {
			// If the MediaPlayer is in a state where stop is not allowed, the
			// IllegalStateException is caught and setState is skipped.
			mediaPlayer.stop();
			setState(1);
		} catch (IllegalStateException ex) {
			ex.printStackTrace();
		}
	}

	public Exception getLastError() {
		return lastError;
	}

	public int getVideoHeight() {
		return mediaPlayer.getVideoHeight();
	}

	public int getVideoWidth() {
		return mediaPlayer.getVideoWidth();
	}

	public void setDisplay(SurfaceHolder sh) {
		if (!prepared) {
			return;
		}
		mediaPlayer.setDisplay(sh);;
	}

	public void setScreenOn(boolean keepInBackground) {
		if (!prepared) {
			return;
		}
		mediaPlayer.setScreenOnWhilePlaying(keepInBackground);
	}

	@Override
	public int readPosition() {
		if (!prepared) {
			return 0;
		}
		try {
			return mediaPlayer.getCurrentPosition();
		} catch (Exception e) {
			return 0;
		}

	}

	@Override
	public int readDuration() {
		if (!prepared) {
			return 0;
		}
		try {
			return mediaPlayer.getDuration();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}
	
	
	@Override
	public boolean isPlayingNow() {
		if (!prepared) {
			return false;
		}
		try {
			return mediaPlayer.isPlaying();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public synchronized void pause() {
		Logger.info(TAG, "pause");
		if(!prepared) {
			return;
		}
		// Only a player that is actually playing is paused, so repeated pause calls do nothing.
		if (isPlayingNow()) {
			try {
				mediaPlayer.pause();
				setState(4);
			} catch (IllegalStateException e) {
				Logger.logException(e);
			}
		}
	}

	@Override
	public synchronized boolean play(String path) {
		Logger.info(TAG, "play " + path);
		this.mediaUrl = path;
		prepared = false;
		try {
			// reset returns the MediaPlayer to its idle state, the only state in which
			// setDataSource is accepted.
			reset();
			mediaPlayer.setDataSource(App.getApp(), Uri.parse(path));
			mediaPlayer.prepareAsync();
			setState(2);
		} catch (Exception e) {
			lastError = e;
			Logger.logException(e);
		}
		// Returns true even when setup threw; callers learn of that failure only through
		// getLastError.
		return true;
	}

	/**
	 * Skipped when already released. After release mediaPlayer is null and the singleton is
	 * cleared, so the next getInstance creates a new player.
	 */
	@Override
	public void release() {
		if (mediaPlayer == null) {
			return;
		}
		try {
			mediaPlayer.release();
			mediaPlayer = null;
			if (mIns == this) {
				mIns = null;
			}
			setState(1);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		if (bufferingUpdateListener != null) {
			bufferingUpdateListener.onBufferingUpdate(this, percent);
		}
	}

	public void onCompletion(MediaPlayer mp) {
		Logger.info(TAG, "play complete");
		setState(6);
		if (completionListener != null) {
			completionListener.onCompletion(this);
		}
	}

	public boolean onError(MediaPlayer mp, int what, int extra) {
		Logger.error(TAG, "onError, what:" + what + " extra:" + extra);
		if (errorListener != null) {
			errorListener.onError(this, what, extra);
		}
		// Returning true tells MediaPlayer the error was handled, so it does not also call
		// onCompletion.
		return true;
	}

	public void onPrepared(MediaPlayer mp) {
		Logger.info(TAG, "onPrepared");
		setState(3);
		prepared = true;
		try {
			// With autoStart, playback begins at once, the prepared listener is told, and the seek
			// listener receives (this, 0, 1); otherwise only the state is changed.
			if (autoStart) {
				mp.start();
				setState(5);
				if (preparedListener != null) {
					preparedListener.onPrepared(this);
				}
				if (seekListener != null) {
					seekListener.onSeek(this, 0, 1);
				}
			} else {
				setState(4);
			}
			// readyListener fires in both branches, after any start.
			if (readyListener != null) {
				readyListener.onReady(this);
			}
		} catch (Exception e) {
			// A failure while starting is reported to errorListener as MEDIA_ERROR_UNKNOWN with
			// extra 0, the same callback that player errors use.
			Logger.error(TAG, "play failed!");
			Logger.logException(e);
			if (errorListener != null) {
				errorListener.onError(this, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
			}
		}
	}

	@Override
	public void reset() {
		try {
			mediaPlayer.reset();
			setIdle(true);
			setState(1);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public synchronized void resume() {
		AppLog.info(TAG, "resume");
		if(!prepared) {
			return;
		}
		// Restarts only when the inherited state reports paused, just as pause only acts when the
		// player is playing.
		if (this.isPaused()) {
			try {
				mediaPlayer.start();
				setState(5);
			} catch (IllegalStateException e) {
				AppLog.logException(e);
			}
		}
	}

	@Override
	public void seekTo(int msec) {
		if(!prepared) {
			return;
		}
		// Seeks within the current prepared item.
		try {
			mediaPlayer.seekTo(msec);
		} catch (Exception e) {
			AppLog.logException(e);
		}
	}

	@Override
	public void setLooping(boolean looping) {
		if(!prepared) {
			return;
		}
		mediaPlayer.setLooping(looping);
	}

	@Override
	public void setMuted(boolean flag) {
	}

	@Override
	public int getBufferedPercent() {

		return 0;
	}

	@Override
	public void onSeekComplete(MediaPlayer mp) {

	}
}
