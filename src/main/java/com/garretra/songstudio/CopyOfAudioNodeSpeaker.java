/*
 * Streams PCM through an Android AudioTrack from an input node and an optional render callback on
 * a dedicated thread. prepare() builds the track, with a buffer five times the platform minimum,
 * and starts the thread at once. startNode() begins playback, and the run loop renders and writes
 * only while the track is playing. stopNode() stops the track, joins the thread and calls
 * onFinished(). syncStop() posts that stop to the Handler's thread, guarded by a signature that
 * each startNode() increments.
 */
package com.garretra.songstudio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.AudioTrack.OnPlaybackPositionUpdateListener;
import android.os.Handler;
import android.os.Message;

import com.melnodex.oldboy.log.Logger;

public class CopyOfAudioNodeSpeaker extends AudioNode implements Runnable, OnPlaybackPositionUpdateListener {
    private static final String TAG = "CopyOfAudioNodeSpeaker";



    interface onMarkerListen {
        void onMarkerFirst();
    }

    int mStatus = 0;
    boolean isRunning = false;
    AudioTrack mPlayer;
    Thread mThread;
    boolean shouldStop;
    private int signature = 0;
    private int minSize;
    private onMarkerListen markerListen = null;

    /**
     * Bound to the looper of the constructing thread. It stops the node only when msg.what matches
     * the current signature, so stops posted before a later startNode() are ignored.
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
     * Reached after frame 1, the marker set in prepare. This sets mStatus to 1 and notifies the
     * listener without checking the play state.
     */
    public void onMarkerReached(AudioTrack player) {
        mStatus = 1;
        Logger.log("AudioNodeSpeaker", "AudioNodeSpeaker onMarkerReached current frames : " + player.getPlaybackHeadPosition());
        if (markerListen != null)
            markerListen.onMarkerFirst();


    }

    public CopyOfAudioNodeSpeaker() {
        setType(AudioNodeType.AudioNodeType_Speaker);
    }

    /**
     * Track creation and thread start happen together here, so one call per run is needed before
     * startNode(). The isRunning guard prevents a second track while playing.
     */
    public void prepare() {
        if (isRunning)
            return;
        int channel = m_streamDescription.mChannels == 1 ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO;
        int format = m_streamDescription.mAudioFormat == 0 ? AudioFormat.ENCODING_PCM_8BIT
                : AudioFormat.ENCODING_PCM_16BIT;
        shouldStop = false;
        minSize = AudioTrack.getMinBufferSize(m_streamDescription.mSampleRate, channel, format) * 5;
        mPlayer = new AudioTrack(AudioManager.STREAM_MUSIC, m_streamDescription.mSampleRate, channel, format,
                minSize, AudioTrack.MODE_STREAM);
        Logger.log(TAG,
                "mPlayer: " + m_streamDescription.mSampleRate + "; channel: " + channel + "; format: " + format);
        mPlayer.setNotificationMarkerPosition(1);
        mPlayer.setPositionNotificationPeriod(512);
        mPlayer.setPlaybackPositionUpdateListener(this);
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
     * The callback runs only when the input node filled the request. With no input node, ret stays
     * 0 and the result is 0 for any positive request.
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

    public void run() {
        Logger.log("AudioNodeSpeaker", "Thread running");
        int frameCount = 1024;
        byte[] buffer = new byte[frameCount * sampleSize];
        int ret = 0;
        boolean isFirstPlay = true;
        while (!shouldStop) {
            if (mPlayer.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
                writeSize += frameCount;
                // Asks for frameCount * sampleSize, the buffer's byte length, and treats the
                // return as the number of bytes to write.
                ret = render(buffer, frameCount * sampleSize);
                Logger.log("CopyOfAudioNodeSpeaker", "ret: " + ret);
                int totalWritenCount = 0;
                if (isFirstPlay)
                    isFirstPlay = false;

                // write returns the count it accepted, so writing continues from the advanced
                // offset until all ret bytes are in. For example, ret 4096 could go in as 3000 and
                // then 1096.
                while (totalWritenCount < ret) {
                    totalWritenCount += mPlayer.write(buffer, totalWritenCount, ret - totalWritenCount);
                    Logger.log("CopyOfAudioNodeSpeaker", "haswrite: " + totalWritenCount);
                }

            } else {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {

                    e.printStackTrace();
                }
            }
        }
        // Runs after the loop ends, so the track is stopped on this thread before it exits.
        mPlayer.stop();
        Logger.log("AudioNodeSpeaker", "Thread exit");
    }

    /**
     * Milliseconds from the minimum buffer size: bytes times 1000 divided by sample rate times
     * getSampleSize(), truncated by integer division.
     */
    public long getLatency() {
        int channel = m_streamDescription.mChannels == 1 ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO;
        int format = m_streamDescription.mAudioFormat == 0 ? AudioFormat.ENCODING_PCM_8BIT
                : AudioFormat.ENCODING_PCM_16BIT;
        long totalNum = AudioTrack.getMinBufferSize(m_streamDescription.mSampleRate, channel, format) * 1000;
        long bytesPerSecond = m_streamDescription.mSampleRate * m_streamDescription.getSampleSize();
        long latency = totalNum / bytesPerSecond;
        Logger.log("AudioNodeSpeaker", "latency: " + latency + "ms");
        return latency;
    }

    public int getStatus() {
        return mStatus;
    }

    /**
     * Needs mPlayer from prepare(). Incrementing signature discards earlier syncStop requests.
     */
    public void startNode() {
        if (isRunning)
            return;
        signature++;
        mPlayer.play();
        Logger.log("AudioNodeSpeaker", "state" + mPlayer.getPlayState());
        isRunning = true;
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
     * Head position since frame 0 divided by the sample rate, times 1000, so 22050 frames at 44100
     * Hz gives 500 ms.
     */
    public long getCurrentPlaybackTime() {
        if (mPlayer != null) {
            long currentPlaybackHeadPosition = mPlayer.getPlaybackHeadPosition();
            double total = currentPlaybackHeadPosition;
            double totalPlayBackTime = (total / m_streamDescription.getSampleRate()) * 1000.0;
            return (long) totalPlayBackTime;
        }
        return 0;
    }

    public boolean isPlaying() {
        return mPlayer.getPlayState() == AudioTrack.PLAYSTATE_PLAYING;
    }

    public boolean isStopped() {
        return mPlayer.getPlayState() == AudioTrack.PLAYSTATE_STOPPED;
    }

    public void setOnMarkerListen(onMarkerListen listen) {
        markerListen = listen;
    }

    /**
     * The track is stopped before shouldStop is set, so the loop drops into its sleep branch until
     * it sees the flag and exits. onFinished fires only if the node was running.
     */
    public void stopNode() {
        Logger.log("AudioNodeSpeaker", "stopNode");
        if (!isRunning)
            return;
        mPlayer.stop();
        shouldStop = true;
        try {
            mThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        mStatus = 0;
        shouldStop = false;
        isRunning = false;
        onFinished();
    }

    public void syncStop() {
        mHandler.sendEmptyMessage(this.signature);
    }
}
