/*
 * Declares the control surface of a song studio: effects and pitch, per-track volume, delay and
 * skip time, headset and mic state, song changes, playback time queries, and listeners for finish,
 * interrupt and pitch change.
 */
package com.garretra.songstudio;

import com.gallavia.ksing.bean.Song;

public interface SongStudioInterface {

	public void setEffectByName(int index);

	public void setRecordException(AudioNodeMic.RecordException exception);

	boolean isRT();

	void onValueChanged(String key, Object value);

	void setOnFinishListener(BaseSongStudio.OnFinishListener listener);

	void setOnInterruptListener(BaseSongStudio.OnInterruptListener listener);

	boolean ChangeSong(Song song);

	void setVolume(int track, float vol);

	void setDelay(long delay, boolean isAsc);

	void setSkipTime(long time);

	long getTotalPlaybackTime();

	long getCurrentPlaybackTime();

	void setHaveMic(boolean haveMic);

	/**
	 * Given to setPitchListener and called with each new pitch value.
	 */
	interface OnPitchChangeListener {
		void OnChange(int pitch);
	}

	void setPitchListener(OnPitchChangeListener listener);

	void setEffectEnable(boolean enable);

	void setHeadSetPlug(boolean plug);

	void setPitch(int pitch);

	long getDuration();

}
