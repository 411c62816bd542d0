/*
 * Plays one subscribed audio stream through an Android AudioTrack. A playback thread started by
 * startChannel pulls PCM chunks from the native managers, writes them to the track, and reports
 * loading, playing, error and finish transitions to mListener. In mix mode a second thread also
 * drives manager2.rungetdata every 10 ms and derives mPlayTime from the track's head position,
 * which the playback thread uses to keep mBeginTime close to the stream timestamps. Both threads
 * share the track, the time fields and the inherited shouldStop flag.
 */
package cn.symetix.gallavia.rtmpclient;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.text.TextUtils;
import android.util.Log;

import com.melnodex.oldboy.log.Logger;

public class AudioChannel extends Channel implements Runnable {
    boolean isRunning = false;
    Thread mThread;
    AudioTrack mPlayer;

    public AudioSubscriber.OnSubscriberListener mListener = null;

    public AudioChannel(String url, String[] p) {
        super(url, p);
    }

    /**
     * Stream position in milliseconds now being heard, computed as mBeginTime plus the track's
     * elapsed playback; it is written by the mix-mode thread and reset to 0 when run starts.
     */
    private long mPlayTime = 0;
    /**
     * Stream timestamp that playback is anchored to, -1 until the first timed chunk arrives; the
     * playback thread moves it forward when incoming timestamps run too far ahead of mPlayTime.
     */
    private long mBeginTime = 0;
    Thread mGetDataThread = null;
    /**
     * Mix-mode companion loop: it asks manager2 to fetch data for this cid and sid every 10 ms and
     * refreshes mPlayTime while the track is playing.
     */
    private Runnable getDataRun = new Runnable() {
        @Override
        public void run() {

            // The ids are parsed back from the strings stored by setSid and setCid; a missing or
            // non-numeric value falls back to 0.
            int sid = 0;
            if (!TextUtils.isEmpty(mFinger.get("sid"))) {
                try {
                    sid = Integer.parseInt(mFinger.get("sid"));
                } catch (Exception e) {
                }
            }
            int cid = 0;

            if (!TextUtils.isEmpty(mFinger.get("cid"))) {
                try {
                    cid = Integer.parseInt(mFinger.get("cid"));
                } catch (Exception e) {
                }
            }
            Log.d("audiodbg", "xxxxxx audio track runget data");
            while (!shouldStop) {
                if (manager2 != null) {
                    manager2.rungetdata(cid, sid, true);
                }
                if (mPlayer != null && mPlayer.getPlayState() == mPlayer.PLAYSTATE_PLAYING) {
                    // Head position counts frames, so frames divided by sample rate gives seconds;
                    // for example, 48000 frames at 24000 Hz is 2 s, so 2000 ms is added to
                    // mBeginTime.
                    long playtime = (long) (((float) mPlayer.getPlaybackHeadPosition() / (float) mPlayer
                            .getPlaybackRate()) * 1000);

                    mPlayTime = mBeginTime + playtime;
                }
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            Log.d("audiodbg", "xxxxxx audio track runget data end");
        }
    };

    /**
     * Creates a streaming track at 24000 Hz, stereo, 16-bit, with five times the minimum buffer,
     * but returns the minimum size itself, which run uses as the size of each pull.
     */
    private int initPlayer() {
        int audioRate = 24000;
        int channel = AudioFormat.CHANNEL_CONFIGURATION_STEREO;
        int recordformat = AudioFormat.ENCODING_PCM_16BIT;
        int audiominbuffer = AudioTrack.getMinBufferSize(audioRate, channel, recordformat);

        try {
            mPlayer = new AudioTrack(AudioManager.STREAM_MUSIC, audioRate,
                    AudioFormat.CHANNEL_CONFIGURATION_STEREO, AudioFormat.ENCODING_PCM_16BIT,
                    audiominbuffer * 5, AudioTrack.MODE_STREAM);
        } catch (Exception e) {
            e.printStackTrace();

            // retry with the minimum buffer size
            mPlayer = new AudioTrack(AudioManager.STREAM_MUSIC, audioRate,
                    AudioFormat.CHANNEL_CONFIGURATION_STEREO, AudioFormat.ENCODING_PCM_16BIT,
                    audiominbuffer, AudioTrack.MODE_STREAM);

        }

        Logger.log("audiodbgminibuffer", "minBufferSize: " + audiominbuffer);

        return audiominbuffer;
    }

    public long getPlayTime() {
        return mPlayTime;
    }

    /**
     * Last state reported to the listener, kept so that OnLoading and OnPlaying fire once per
     * transition rather than on every loop pass.
     */
    enum Status {
        STOP, PLAY, Load, NORMAL
    }

    public void prepare() {
        if (isRunning) {
            return;
        }
    }

    @Override
    public void run() {

        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);

        int bufferSize = initPlayer();
        int datasize = bufferSize * 1;
        int rsize = 0;
        int sleepcount = 0;
        int sizecount = -1;
        mPlayTime = 0;
        mBeginTime = -1;
        long positon = 0;
        long lastposion = 0;

        // The array is twice datasize, so a pull that asks for datasize bytes always fits.
        byte[] data = new byte[bufferSize * 2];


        int sid = 0;
        if (!TextUtils.isEmpty(mFinger.get("sid"))) {
            try {
                sid = Integer.parseInt(mFinger.get("sid"));
            } catch (Exception e) {
            }
        }
        int cid = 0;

        if (!TextUtils.isEmpty(mFinger.get("cid"))) {
            try {
                cid = Integer.parseInt(mFinger.get("cid"));
            } catch (Exception e) {
            }
        }
        Log.d("audiodbg", "xxxxxxxx audio channel begin " + mPlayer.getState() + "; cid = " + cid + "; sid = " + sid);

        Status status = Status.NORMAL;
        // Status starts at NORMAL, so a listener always gets one OnLoading before the first pull.
        if (mListener != null && status != Status.Load) {
            mListener.OnLoading(null);
        }
        status = Status.Load;

        try {
            Thread.sleep(500);
        } catch (Exception e) {
        }
        int initsize = 0;

        while (!shouldStop) {
            // initsize counts loop passes from 0 to 51 and then wraps, so the rsize logs appear
            // once every 52 passes.
            if (initsize == 0) {
                Logger.log("audiodbg", "audio channel run rsize: " + 0);
            }
            rsize = 0;
            if (manager != null) {
                rsize = manager.pulldata(sid, data, datasize);
            }
            // When both managers are set, both fill the same array and the manager2 size wins,
            // because rsize is overwritten below.
            if (manager2 != null) {

                DataSizeTime sizetime = manager2.pulldatatime(cid, sid, data, datasize, true);
                if (initsize == 0 && sizetime != null) {
                    Logger.log("audiodbgAudioChannel", "jni_pulldatatime end: " + sizetime + "; ; playtime: " + mPlayTime + "; chatime: " + (sizetime.time - mPlayTime));
                }
                if (sizetime != null) {
                    rsize = sizetime.size;
                    if (sizetime.time > 0) {

                        // The first positive timestamp anchors mBeginTime. Later ones only adjust
                        // it once mPlayTime has moved past it, which needs the mix-mode thread.
                        if (mBeginTime < 0) {
                            mBeginTime = sizetime.time;
                        } else {
                            if (mPlayTime - mBeginTime > 0) {
                                // A chunk more than 500 ms ahead of what is heard moves mBeginTime
                                // so that the gap drops to 500. For example, with mPlayTime 3000
                                // and a chunk at 4200, mBeginTime gains 700.
                                if (sizetime.time - mPlayTime > 500) {
                                    Logger.log("audiodbgAudioChannel", "adjust time: " + mBeginTime + "; +time" + (sizetime.time - mPlayTime - 600));
                                    mBeginTime += (sizetime.time - mPlayTime - 500);
                                }
                            }
                        }
                    }
                }
            }
            if (initsize == 0) {
                Logger.log("audiodbgAudioChannel", "audio channel run rsize: " + rsize);
            }

            initsize++;
            if (initsize > 51) {
                initsize = 0;
            }
            if (rsize == 0) {

                // The head position is sampled before and after a 50 ms wait; if it did not
                // advance, the stall counter grows.
                if (mPlayer.getState() == AudioTrack.STATE_INITIALIZED &&
                        mPlayer.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {

                    lastposion = mPlayer.getPlaybackHeadPosition();
                }
                try {
                    Thread.sleep(50);
                } catch (Exception e) {
                }

                if (mPlayer.getState() == AudioTrack.STATE_INITIALIZED &&
                        mPlayer.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
                    positon = mPlayer.getPlaybackHeadPosition();

                }

                Logger.log("audiodbg", "read size = 0; sizeCount: " + sizecount + "; " +
                        "positon: " + positon + "; lastposion: " + lastposion);

                if (positon - lastposion <= 0) {
                    sizecount++;
                }


                // More than five stalled empty passes, each of at least 50 ms, switch the listener
                // to loading.
                if (sizecount > 5 || sizecount == -1) {
                    if (mListener != null && status != Status.Load) {
                        mListener.OnLoading(null);
                    }
                    status = Status.Load;
                }

                // Past 150 stalls, OnError with code 0 fires, and it fires again on every further
                // stalled pass. sizecount is reset only when a non-empty pull reaches an
                // initialized track.
                if (sizecount > 150) {
                    if (mListener != null) {
                        mListener.OnError(null, 0);
                    }
                }
                continue;
            }

            if (mPlayer.getState() == AudioTrack.STATE_INITIALIZED) {
                if (mListener != null && status != Status.PLAY) {
                    mListener.OnPlaying(null);
                }
                status = Status.PLAY;
                sizecount = 0;

                if (rsize > 0) {
                    if (mPlayer.getState() != AudioTrack.STATE_INITIALIZED) {
                        shouldStop = true;
                        continue;
                    }

                    // Data is written before play(), so the track starts with samples queued;
                    // after that, chunks are only written.
                    if (mPlayer.getPlayState() != AudioTrack.PLAYSTATE_PLAYING) {
                        mPlayer.write(data, 0, rsize);
                        mPlayer.play();
                    } else {
                        mPlayer.write(data, 0, rsize);

                    }
                } else {
                    // Reached only when the pull returned a negative size.
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

            } else {
                Logger.log("audiodbg", "mPlayer getState: " + mPlayer.getState());
                try {
                    Thread.sleep(100);
                } catch (Exception e) {
                }

                // sleepcount is never reset, so twelve 100 ms waits on an uninitialized track in
                // total end the channel with OnError code 100.
                sleepcount++;

                if (sleepcount > 11) {
                    initPlayer();
                    if (mListener != null) {
                        mListener.OnError(null, 100);
                    }
                    shouldStop = true;
                    break;
                }
            }
        }

        // OnFinish is sent whether the loop ended through stopChannel or through the error break,
        // and it comes before the track is stopped and released.
        if (mListener != null) {
            mListener.OnFinish(null);
        }

        if (mPlayer != null) {
            // stop() is skipped on an uninitialized track, where AudioTrack throws
            // IllegalStateException.
            if (mPlayer.getState() != AudioTrack.STATE_UNINITIALIZED) {
                mPlayer.stop();
            }
            mPlayer.release();
        }
    }

    public void setListener(AudioSubscriber.OnSubscriberListener l) {
        mListener = l;
    }


    /**
     * In mix mode the data-fetch thread starts before the playback thread; each call creates new
     * threads.
     */
    public void startChannel(boolean ismix) {

        if (ismix) {
            mGetDataThread = new Thread(getDataRun);
            mGetDataThread.start();
        }
        mThread = new Thread(AudioChannel.this);
        mThread.start();
    }

    @Override
    public void stopChannel() {
        // Only raises the shared flag. Both threads see it at their next loop check, and the track
        // is released by the playback thread, not here.
        shouldStop = true;
    }

    @Override
    public void startChannel() {
        startChannel(false);
    }

    /**
     * Stores the ids as strings in mFinger, where run and the data-fetch loop parse them back.
     */
    public AudioChannel(String url, String[] p, int sid, int cid) {
        super(url, p);
        setSid(sid);
        setCid(cid);
    }
}
