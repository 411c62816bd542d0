/*
 * Plays PCM audio through an Android AudioTrack in streaming mode, pulling data from an input node
 * and an optional render callback on a dedicated thread. prepare() builds the track and starts the
 * thread, and startNode() begins playback. The run loop renders 1024-frame blocks and writes them
 * only while the track is playing. stopNoCallback() ends the loop, joins the thread and releases
 * the track, and syncStop() posts that stop to the Handler's thread. Playback time comes from the
 * track's head position, measured against a movable baseline or an end position saved when the
 * loop exits.
 */
package com.garretra.songstudio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.AudioTrack.OnPlaybackPositionUpdateListener;
import android.os.Handler;
import android.os.Message;

import com.melnodex.oldboy.log.Logger;

public class AudioNodeSpeaker extends AudioNode implements Runnable, OnPlaybackPositionUpdateListener {
    private static final String TAG = "AudioNodeSpeaker";

    interface onMarkerListen {
        void onMarkerFirst(int param);
    }

    int mStatus = 0;
    boolean isRunning = false;
    AudioTrack mPlayer;
    Thread mThread;
    boolean shouldStop;
    private int signature = 0;
    private int minBufferSize = 0;
    private int minSize;
    private onMarkerListen markerListen = null;

    /**
     * Created without a Looper argument, so it handles messages on the looper of the thread that
     * built this node. A stop runs only if msg.what equals the current signature, and startNode()
     * increments signature, so requests posted before a later start are ignored.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == signature)
                stopNode();
        }

        ;
    };

    public void onPeriodicNotification(AudioTrack player) {
    }

    /**
     * Fires once the head passes marker frame 1, which is set in initAudioPlayer. mStatus becomes
     * 1 in every case, but the listener gets the head position only while the track is initialized
     * and playing.
     */
    public void onMarkerReached(AudioTrack player) {
        mStatus = 1;
        if (mPlayer != null && mPlayer.getState() == AudioTrack.STATE_INITIALIZED
                && mPlayer.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
            if (markerListen != null)
                markerListen.onMarkerFirst(player.getPlaybackHeadPosition());
        }


    }

    public AudioNodeSpeaker() {
        setType(AudioNodeType.AudioNodeType_Speaker);
    }

    /**
     * The old track's listener is detached before release, so it sends no further callbacks to
     * this node.
     */
    private void initAudioPlayer() {
        if (mPlayer != null) {
            mPlayer.setPlaybackPositionUpdateListener(null);
            mPlayer.release();
            mPlayer = null;
        }
        // One channel maps to mono and any other count to stereo; format 0 maps to 8-bit PCM and
        // any other value to 16-bit.
        int channel = m_streamDescription.mChannels == 1 ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO;
        int format = m_streamDescription.mAudioFormat == 0 ? AudioFormat.ENCODING_PCM_8BIT
                : AudioFormat.ENCODING_PCM_16BIT;
        shouldStop = false;
        minBufferSize = AudioTrack.getMinBufferSize(m_streamDescription.mSampleRate, channel, format);
        // The buffer is five times the platform minimum, so a minimum of 4096 bytes gives 20480.
        minSize = minBufferSize * 5;
        mPlayer = new AudioTrack(AudioManager.STREAM_MUSIC, m_streamDescription.mSampleRate, channel, format,
                minSize, AudioTrack.MODE_STREAM);
        mPlayer.setNotificationMarkerPosition(1);
        mPlayer.setPositionNotificationPeriod(512);
        mPlayer.setPlaybackPositionUpdateListener(this);
    }

    /**
     * Must run before startNode(), which uses mPlayer without a null check.
     */
    public void prepare() {
        if (isRunning)
            return;
        initAudioPlayer();
        mThread = new Thread(this);
        mThread.setPriority(Thread.MAX_PRIORITY);
        mThread.start();
    }

    RenderCallback callback;

    public void setRenderCallback(int bus, RenderCallback callback) {
        this.callback = callback;
    }

    AudioNode mInputNode;

    public void setInputNode(int bus, AudioNode node) {
        mInputNode = node;
    }

    /**
     * The callback is consulted only when the input node filled the whole request, and its return
     * then replaces the count. With no input node, ret stays 0, so for any positive frameCount the
     * result is 0 and the callback never runs.
     */
    public int render(byte[] buffer, int frameCount) {
        int ret = 0;
        if (mInputNode != null)
            ret = mInputNode.render(buffer, frameCount);
        if (ret < frameCount)
            return ret;
        if (callback != null) {
            return callback.renderCallback(0, buffer, frameCount);
        }
        return ret;
    }

    public int writeSize = 0;
    public int totalWriteSize = 0;
    public int mLastWrite = 0;
    private long lastPlaybackHeadPosition = 0;
    private long lastTotalPlayTime = 0;
    private long lastSystemTime = 0;

    private void writeDataToPlayer(byte[] data, int part, int offset) {

        mPlayer.write(data, 0, offset);
        mPlayer.getPlaybackHeadPosition();

        mLastWrite = totalWriteSize;

    }

    public void run() {
        Logger.log(TAG, "Thread running");

        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);

        int frameCount = 1024;
        byte[] buffer = new byte[frameCount * sampleSize];
        int renderedFrames = 0;
        boolean isFirstPlay = true;
        int sleepTimes = 0;
        while (!shouldStop) {
            if (mPlayer != null && mPlayer.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {

                writeSize += frameCount;
                renderedFrames = render(buffer, frameCount);

                totalWriteSize += renderedFrames;

                mPlayer.getPlaybackHeadPosition();

                // render returns frames, so the bytes written are renderedFrames times sampleSize.
                writeDataToPlayer(buffer, 0, renderedFrames * sampleSize);

                // A short render waits 10 ms and a full one resets the count. Starting from 0, the
                // 52nd short render in a row finds 51 > 50 and leaves the loop.
                if (renderedFrames < frameCount) {
                    // Stop the playback loop after too many short renders in a row
                    if (sleepTimes++ > 50)
                        break;
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {

                        e.printStackTrace();
                    }
                } else
                    sleepTimes = 0;

                if (isFirstPlay)
                    isFirstPlay = false;
                continue;
            }
            // While the track is paused or stopped nothing is rendered, and the loop polls every
            // 10 ms.
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // The head position is saved before flush and stop so that getCurrentPlaybackTime can
        // report where playback ended.
        if (mPlayer != null && mPlayer.getState() == AudioTrack.STATE_INITIALIZED) {
            mEndPosition = mPlayer.getPlaybackHeadPosition();
            mPlayer.flush();
            mPlayer.stop();
        }
    }

    /**
     * Uses the minimum buffer size, not the five-times buffer actually allocated. For example,
     * 14112 bytes at 44100 Hz with getSampleSize() 4 gives 14112000 / 176400 = 80 ms, and integer
     * division truncates the result.
     */
    public long getLatency() {
        int channel = m_streamDescription.mChannels == 1 ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO;
        int format = m_streamDescription.mAudioFormat == 0 ? AudioFormat.ENCODING_PCM_8BIT
                : AudioFormat.ENCODING_PCM_16BIT;
        long totalNum = AudioTrack.getMinBufferSize(m_streamDescription.mSampleRate, channel, format) * 1000;
        long bytesPerSecond = m_streamDescription.mSampleRate * m_streamDescription.getSampleSize();
        long latency = totalNum / bytesPerSecond;
        Logger.log(TAG, "latency: " + latency + "ms");
        return latency;
    }

    public int getStatus() {
        return mStatus;
    }

    /**
     * Needs mPlayer from prepare(). If the track is not initialized, it is rebuilt every 50 ms
     * with no retry limit.
     */
    public void startNode() {
        if (isRunning)
            return;
        lastTotalPlayTime = 0;
        signature++;
        while (mPlayer.getState() != AudioTrack.STATE_INITIALIZED) {
            this.initAudioPlayer();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        mPlayer.play();

        isRunning = true;
        mEndPosition = 0;
    }

    public void play() {
        if (mPlayer != null) {
            mPlayer.play();
        }
    }

    public void pause() {
        if (!isRunning)
            return;
        if (mPlayer != null) {
            mPlayer.pause();
        }
    }

    /**
     * Frames played since the changeLastPlaybackHeadPosition baseline are turned into
     * milliseconds, using mEndPosition once the track is stopped. A negative difference counts as
     * 0. A head of 88200 with a baseline of 44100 at 44100 Hz gives 1000 ms.
     */
    public long getCurrentPlaybackTime() {
        if (mPlayer != null && mPlayer.getState() == AudioTrack.STATE_INITIALIZED) {
            long currentPlaybackHeadPosition = 0;
            if (mPlayer.getPlayState() == AudioTrack.PLAYSTATE_STOPPED) {
                currentPlaybackHeadPosition = mEndPosition;
            } else {
                currentPlaybackHeadPosition = mPlayer.getPlaybackHeadPosition();
            }
            currentPlaybackHeadPosition = currentPlaybackHeadPosition - lastPlaybackHeadPosition;

            double total = currentPlaybackHeadPosition >= 0 ? currentPlaybackHeadPosition : 0;
            double totalPlayBackTime = (total / m_streamDescription.getSampleRate()) * 1000.0;
            return (long) totalPlayBackTime;
        }
        return 0;
    }

    public long getTotalPlaybackTime() {
        if (mPlayer != null && mPlayer.getState() == AudioTrack.STATE_INITIALIZED) {
            long currentPlaybackHeadPosition = mPlayer.getPlaybackHeadPosition();
            double total = currentPlaybackHeadPosition;
            double totalPlayBackTime = (total / m_streamDescription.getSampleRate()) * 1000.0;
            return (long) totalPlayBackTime;
        }
        return 0;
    }

    public void flush() {
        if (mPlayer != null && mPlayer.getState() == AudioTrack.STATE_INITIALIZED)
            mPlayer.flush();
    }

    public boolean isPlaying() {
        boolean isPlaying = false;
        if (mPlayer != null && mPlayer.getState() != AudioTrack.STATE_UNINITIALIZED) {
            isPlaying = mPlayer.getPlayState() == AudioTrack.PLAYSTATE_PLAYING;
        }
        return isPlaying;
    }

    /**
     * Returns false until startNode has run, even if the track is paused.
     */
    public boolean isPaused() {
        if (!isRunning)
            return false;
        boolean isPaused = false;
        if (mPlayer != null) {
            isPaused = mPlayer.getPlayState() == AudioTrack.PLAYSTATE_PAUSED;
        }
        return isPaused;
    }

    public boolean isStopped() {
        if (mPlayer == null)
            return false;
        return mPlayer.getPlayState() == AudioTrack.PLAYSTATE_STOPPED;
    }


    public void changeLastPlaybackHeadPosition() {
        if (mPlayer != null && mPlayer.getState() == AudioTrack.STATE_INITIALIZED) {
            lastPlaybackHeadPosition = mPlayer.getPlaybackHeadPosition();
        }
    }

    public void setOnMarkerListen(onMarkerListen listen) {
        markerListen = listen;
    }

    long mEndPosition;

    /**
     * Joining lets run finish its own flush and stop before the track is released. Returning false
     * when not running lets stopNode skip onFinished.
     */
    public boolean stopNoCallback() {
        if (!isRunning)
            return false;
        mPlayer.flush();
        Logger.log(TAG, "mPlayer.stop");
        shouldStop = true;
        try {
            mThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (mPlayer != null) {
            if (mPlayer.getState() == AudioTrack.STATE_INITIALIZED) {
                mPlayer.flush();
                mPlayer.stop();
            }
            mPlayer.setPlaybackPositionUpdateListener(null);
            mPlayer.release();
            mPlayer = null;
        }
        mStatus = 0;
        shouldStop = false;
        isRunning = false;
        return true;
    }

    public void stopNode() {
        if (stopNoCallback())
            onFinished();
    }

    public void syncStop() {
        mHandler.sendEmptyMessage(this.signature);
    }
}
