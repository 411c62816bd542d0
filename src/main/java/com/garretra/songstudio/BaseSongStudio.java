/*
 * Abstract base for a song session, holding the state its subclasses share: the song, stream
 * description, status, delay values, slice range, and listeners for finishing, interruption, pitch
 * and record errors. Subclasses supply playback, recording, saving, volume and effect control
 * through the abstract methods. This class gives fixed defaults for real-time mode and current
 * pitch, and empty handlers for headset and microphone changes. Shared paths for video, audio,
 * recorded PCM and song PCM all point into the directory from DensityUtils.getDirPath().
 */
package com.garretra.songstudio;

import com.gallavia.ksing.bean.Song;
import com.melnodex.common.util.DensityUtils;

public abstract class BaseSongStudio implements SongStudioInterface {
    public boolean isSlice() {
        return isSlice;
    }

    public Song song;
    public StreamDescription mDescription;
    /**
     * Every instance starts as Initted. The field is public, so code outside subclasses can also
     * change it.
     */
    public SongStudioStatus status = SongStudioStatus.Initted;
    public long totalDelayTime = 0;
    public static final String READMODE = "r";
    public static final String FILEMODE = "rw";
    public static final long SEEK_DELAY = 5000L;
    public int savingQuitCount = 3;
    public long initDelayTime = 0;
    public long allDelayTime = 0;


    public interface OnFinishListener {
        void onFinished(BaseSongStudio SongStudio);
    }

    public interface OnInterruptListener {
        void OnInterrupted(BaseSongStudio SongStudio, AudioNode.InterruptAction action);
    }

    /**
     * These are public, non-final statics, so reassigning one affects every session that reads it.
     */
    public static StreamDescription sd_24K = new StreamDescription(24000, 2, 1);
    public static StreamDescription sd_44K = new StreamDescription(44100, 2, 1);
    /**
     * Built once when the class initializes, so they keep the directory DensityUtils.getDirPath()
     * returned at that moment.
     */
    public static final String videoFilePath = DensityUtils.getDirPath() + "/video.mp4";
    public static final String audioFilePath = DensityUtils.getDirPath() + "/audio.mp4";

    public static final String RecordFilePath = DensityUtils.getDirPath() + "/rec.pcm";
    public static final String songPcmFilePath = DensityUtils.getDirPath() + "/song.pcm";
    OnFinishListener onFinishListener = null;
    OnInterruptListener onInterruptListener = null;
    public AudioNodeMic.RecordException mRecordException = null;

    public enum SongStudioStatus {
        Initted, Stopped, Recording, Previewing, Saving, Paused,
    }

    public Song mixedSong;
    protected OnPitchChangeListener pitchListener = null;

    public void setOnFinishListener(OnFinishListener onFinishListener) {
        this.onFinishListener = onFinishListener;
    }

    public void setOnInterruptListener(OnInterruptListener onInterruptListener) {
        this.onInterruptListener = onInterruptListener;
    }

    @Override
    public void setRecordException(AudioNodeMic.RecordException mRecordException) {
        this.mRecordException = mRecordException;
    }

    @Override
    public void setPitchListener(OnPitchChangeListener pitchListener) {
        this.pitchListener = pitchListener;
    }

    public abstract long getCurrentPlaybackTime();

    public abstract boolean isWritingByteBuffer();

    public abstract void pause();

    public abstract void record();

    @Override
    public abstract void onValueChanged(String key, Object value);

    @Override
    public abstract void setDelay(long delay, boolean set);

    @Override
    public abstract void setEffectEnable(boolean flag);

    @Override
    public abstract void setPitch(int value);

    @Override
    public abstract void setSkipTime(long time);

    public abstract void resume();

    public abstract long getDuration();

    public abstract void retry();

    public abstract void stop();

    public abstract void saveBuffer();

    /**
     * Without an override, a session reports itself as not real-time and ignores headset and
     * microphone changes.
     */
    @Override
    public boolean isRT() {
        return false;
    }

    @Override
    public void setHeadSetPlug(boolean plugFlag) {

    }

    @Override
    public abstract void setVolume(int mediaVal, float readGain);

    public void setInitDelayTime(long initDelayTime) {
        this.initDelayTime = initDelayTime;
    }

    public abstract boolean isSinging();

    @Override
    public void setHaveMic(boolean isHaveMic) {

    }

    protected boolean isSlice = false;

    /**
     * Stores the flag and both bounds together. The bounds keep their values even when isSlice is
     * false.
     */
    public void setSlice(boolean isSlice, float begin, float end) {
        this.isSlice = isSlice;
        this.sliceBegin = begin;
        this.sliceEnd = end;

    }

    public void setStartDelay(long startDelay) {
        this.mStartDelay = startDelay;
    }

    protected float sliceBegin = 0f;

    protected float sliceEnd = 0f;

    /**
     * Default start delay, replaced by setStartDelay. mSeekDelay starts at SEEK_DELAY (5000) and
     * mSeekDelayFrames at 0.
     */
    protected long mStartDelay = 6000;

    protected long mSeekDelay = SEEK_DELAY;

    protected long mSeekDelayFrames = 0;

    /**
     * Returns 0 unless a subclass overrides it.
     */
    public double getCurrentPitch() {
        return 0;
    }
}
