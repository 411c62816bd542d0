/*
 * A karaoke studio that decodes an accompaniment track, mixes it with microphone audio, plays the
 * result through the speaker and publishes it over RTMP, optionally with cropped camera frames.
 * configRealTime, run by every constructor, wires the node graph. The decoder and mic feed mixer1,
 * which the speaker pulls from. mix1Callback copies each mixer1 input bus into fifo or fifo1, and
 * mixCallbackRT drains those FIFOs into mixer, which the encoder pulls from. record must set up
 * the RTMP channels through initRtmpClient before any node starts; stop, retry and the shared
 * finish listener tear the session down, and the shared status field gates every callback.
 */
package com.garretra.songstudio;

import cn.symetix.gallavia.rtmpclient.AudioPubChannel;
import cn.symetix.gallavia.rtmpclient.Client;
import cn.symetix.gallavia.rtmpclient.NetStream;
import cn.symetix.gallavia.rtmpclient.PubInterface;
import cn.symetix.gallavia.rtmpclient.RtmpClientManager2;
import cn.symetix.gallavia.rtmpclient.VideoPlayerInterface;
import cn.symetix.gallavia.rtmpclient.VideoPubChannel;
import cn.symetix.gallavia.rtmpclient.VideoSize;

import com.gallavia.ksing.AppContext;
import com.gallavia.ksing.bean.Song;
import com.melnodex.common.util.DensityUtils;
import com.melnodex.oldboy.log.Logger;
import com.gallavia.ksing.utils.PrefUtil;
import com.gallavia.ksing.utils.URLUtils;
import com.gallavia.ksing.utils.YuvRotationUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class LiveSongStudio extends BaseSongStudio {

    static {
        // Runs once when the class is initialised; if any native library is missing,
        // System.loadLibrary throws UnsatisfiedLinkError and the class cannot be used.
        System.loadLibrary("openh264");
        System.loadLibrary("ffmpeg");
        System.loadLibrary("ffmpeg_jni");
    }

    public static final String TAG = "SongStudio2";

    /**
     * fifo holds song-bus audio and fifo1 holds record-bus audio; mix1Callback writes them on the
     * speaker path and mixCallbackRT reads them on the encoder path. configRealTime sizes each
     * one.
     */
    AudioWrapBuffer fifo;
    AudioWrapBuffer fifo1;

    private FFAudioDecoder decoder = new FFAudioDecoder();
    private RtmpClientAudioEncoder encoder = new RtmpClientAudioEncoder();
    private RtmpClientVideoEncoder videoencoder = new RtmpClientVideoEncoder(false);
    private AudioNodeSpeaker speaker = new AudioNodeSpeaker();
    private AudioNodeMixer mixer = new AudioNodeMixer();
    private AudioNodeMixer mixer1 = new AudioNodeMixer();
    private AudioNodeMic mic = new AudioNodeMic(0x80000);
    private AudioNodeStub stub = new AudioNodeStub();

    private int mWidth;
    private int mHeight;
    private int mOutWidth;
    private int mOutHeight;
    /**
     * pushVideoData forwards a frame only when playback time has moved more than this many
     * milliseconds since the last pushed frame, so frames are at least 43 ms apart, about 23 per
     * second at most.
     */
    private static long MIN_DELAY_TIME = 42;

    boolean isHeadPhone = false;
    boolean isRealTime = false;
    /**
     * A positive value makes record drop that much mic audio through skipFrame; a negative value
     * makes it prefill fifo1 with that much silence.
     */
    long skipTime = 0;
    boolean isTimeAdjusted = false;
    /**
     * totalFrame counts record-bus frames seen while the mic runs and the studio is ready;
     * getDuration converts it to milliseconds at 24 kHz.
     */
    long totalFrame = 0, savedFrame = 0;
    long skipFrame = 0;
    boolean imStop = true;
    boolean isReady = false;


    private VideoPlayerInterface mPlayView = null;

    private int mBitRate = -1;
    private int mQuality = 0;

    public enum SongStudioMod {
        Normal, Perform
    }

    /**
     * 更新采集和视频播放参数
     */
    public void updateInOutVideo(int width, int height, int outWidth, int outHeight, int bitRate, int quality) {
        mWidth = width;
        mHeight = height;
        mOutWidth = outWidth;
        mOutHeight = outHeight;
        mBitRate = bitRate;
        mQuality = quality;

        if (mVideoInput != null) {
            VideoSize inV = new VideoSize(width, height);
            VideoSize outV = new VideoSize(outWidth, outHeight);
            mVideoInput.updateVideoSize(inV, outV, bitRate, quality);
        }
    }

    /**
     * 初始化视频播放参数
     */
    public void initInOutVideo(int width, int height, int outWidth, int outHeight, int bitRate, int quality) {
        mWidth = width;
        mHeight = height;
        mOutWidth = outWidth;
        mOutHeight = outHeight;
        mBitRate = bitRate;
        mQuality = quality;
    }

    /**
     * All four sizes must be positive; otherwise initRtmpClient leaves the channel at its own
     * default sizes.
     */
    public boolean isSetInOutSize() {
        return mWidth > 0 && mHeight > 0 && mOutWidth > 0 && mOutHeight > 0;
    }

    public void attachPlayView(VideoPlayerInterface playView) {
        mPlayView = playView;
    }

    public SongStudioMod mMod = SongStudioMod.Normal;

    public LiveSongStudio(Song s, String url, String params, String checkSum) {
        this(s, true, url, params, checkSum, SongStudioMod.Normal);
    }

    /**
     * The single URL serves as both record and audio URL. mVideoUrl stays null and mPushVideo
     * stays false, so initRtmpClient builds only the audio-only client. A null mod keeps Normal.
     */
    public LiveSongStudio(Song s, boolean isRealTime, String url, String params, String checkSum, SongStudioMod mod) {
        this.song = s;
        this.isRealTime = isRealTime;
        this.mRecordUrl = url;
        this.mAudioUrl = url;
        this.mParams = params;
        this.mChecksum = checkSum;
        if (mod != null) {
            this.mMod = mod;
        }
        configRealTime();
    }

    /**
     * isAppPage turns on video pushing and makes initRtmpClient build a second set of channels
     * from videoUrl, besides the audio-only one from audioUrl.
     */
    public LiveSongStudio(Song s, boolean isRealTime, String audioUrl, String videoUrl, SongStudioMod mod, boolean isAppPage) {
        this.song = s;
        this.isRealTime = isRealTime;
        this.mAudioUrl = audioUrl;
        this.mVideoUrl = videoUrl;
        if (mod != null) {
            this.mMod = mod;
        }
        mPushVideo = isAppPage;
        configRealTime();
    }

    AudioEffect effect = new AudioEffect();
    AudioEffect soundEffect = new AudioEffect();


    int latency = 0;
    int mixerFrameSize = 0;


    public String recordFifoFileURL = DensityUtils.getStoragePath() + "/recorFifo.mp4";
    File outputFile = new File(recordFifoFileURL);
    FileOutputStream fos = null;

    /**
     * Feeds mixer, and so the encoder. During recording it waits until the chosen FIFO holds a
     * full request of mixerFrameSize * frames bytes, sleeping half the request's duration between
     * checks. The wait ends early once the decoder reports status 6 with less than one request
     * left. With frames = 1024, it waits for 1024 * mixerFrameSize bytes. Outside recording it
     * reports all frames without filling the buffer.
     */
    AudioNode.RenderCallback mixCallbackRT = new AudioNode.RenderCallback() {

        @Override
        public int renderCallback(int bus, byte[] buffer, int frames) {
            AudioWrapBuffer fifoCallBack;
            if (bus == songBus) {
                fifoCallBack = fifo;
            } else {
                fifoCallBack = fifo1;
            }
            if (status == SongStudioStatus.Recording) {
                // wait for the FIFO to fill unless the decoder has finished and drained its buffer
                while (decoder.getStatus() != 6
                        || decoder.getBufferUsedSize() >= mixerFrameSize * frames) {
                    int avai = fifoCallBack.contentSize();
                    if (avai >= mixerFrameSize * frames)
                        break;
                    long mills = mixer.getOutputStreamFormat().getMillsByFrame(frames);
                    try {
                        Thread.sleep(mills / 2);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                // The read is converted back to whole frames. A short read while recording means
                // the audio has run out, so the mic and speaker are stopped and their finish
                // events can end the session.
                int bytesRead = fifoCallBack.read(buffer, mixerFrameSize * frames);
                int readSize = bytesRead / mixerFrameSize;
                if (readSize < frames && status == SongStudioStatus.Recording) {
                    if (mic.isRunning) {
                        mic.syncStop();
                    }
                    speaker.syncStop();
                }
                return readSize;
            }

            return frames;
        }
    };

    /**
     * Bus indices shared by both mixers, the FIFO selection in the callbacks, and setVolume.
     */
    public static final int songBus = 0;
    public static final int recordBus = 1;
    protected boolean recordBufferBus1 = true;
    protected boolean songBufferBus1 = true;
    /**
     * Registered on both mixer1 buses, it taps speaker-path audio into the FIFOs. Song-bus data is
     * always copied while recording. Record-bus data is copied only once the mic runs and record
     * has set isReady. The return value counts the frames actually written, so a full FIFO yields
     * fewer frames.
     */
    AudioNode.RenderCallback mix1Callback = new AudioNode.RenderCallback() {
        @Override
        public int renderCallback(int bus, byte[] buffer, int frames) {
            if (status == SongStudioStatus.Recording) {
                AudioWrapBuffer _fifo;
                if (bus == songBus) {
                    _fifo = fifo;
                } else {
                    _fifo = fifo1;
                }

                if (bus == recordBus) {
                    if (mic.isRunning && isReady) {
                        totalFrame += frames;
                        // Mic audio is discarded until skipFrame is used up. If it starts at 2400
                        // and each call brings 1024 frames, three calls are dropped (2400, 1376,
                        // 352 remaining) and writing resumes when it reaches -672.
                        if (skipFrame > 0) {
                            skipFrame -= frames;
                            return frames;
                        }
                        int size = _fifo.write(buffer, frames * mixer1.getSampleSize());
                        return size / mixer1.getSampleSize();
                    }
                } else if (bus == songBus) {
                    //write songbuffer to FIFO
                    int size = _fifo.write(buffer, frames * mixer1.getSampleSize());
                    return size / mixer1.getSampleSize();
                }
            }
            return frames;
        }
    };

    AudioNode.RenderCallback micCallback = new AudioNode.RenderCallback() {
        @Override
        public int renderCallback(int bus, byte[] buffer, int frames) {
            if (status == SongStudioStatus.Recording) {
                if (isReady) {

                }
            }
            return frames;
        }
    };

    /**
     * Number of finished nodes counted by flistener in the current session; it is reset to zero
     * once the expected count is reached.
     */
    int finishFlag = 0;
    AudioNode.InterruptListener interruptlistener = new AudioNode.InterruptListener() {
        @Override
        public void onInterrupted(AudioNode node, AudioNode.InterruptAction type) {
            if (onInterruptListener != null) {
                onInterruptListener.OnInterrupted(LiveSongStudio.this, type);
            }
        }
    };

    /**
     * Ends a session once enough nodes have finished. Previewing expects 2 finishes (decoder and
     * speaker only), Saving expects savingQuitCount, and any other status expects 4. Nodes of
     * types other than encoder, speaker, decoder and mic are not counted. On reaching the target,
     * the count resets, status becomes Stopped and onFinishListener is told.
     */
    AudioNode.FinishListener flistener = new AudioNode.FinishListener() {
        @Override
        public void onFinished(AudioNode node) {
            Logger.log(TAG, "onFinished status = " + status + " :" + node.getClass());
            int flag = 0;

            switch (status) {
                case Previewing:
                    flag = 2;
                    break;
                case Saving:
                    flag = savingQuitCount;
                    break;
                default:
                    flag = 4;
                    break;
            }

            AudioNode.AudioNodeType type = node.getType();


            switch (type) {
                case AudioNodeType_Encoder:
                    // With no break, an encoder finish both closes the RTMP channels and counts
                    // toward finishFlag.
                    stopRtmpClient();
                case AudioNodeType_Speaker:
                case AudioNodeType_Decoder:
                case AudioNodeType_Mic:
                    finishFlag++;
                    break;

                default:
                    break;
            }

            if (finishFlag == flag) {
                finishFlag = 0;
                status = SongStudioStatus.Stopped;

                if (onFinishListener != null) {
                    Logger.log(TAG, "Saving onFinishListener status = " + status);
                    onFinishListener.onFinished(LiveSongStudio.this);
                }
            }
        }
    };

    FFAudioDecoder.DecodeListener decodeListener = new FFAudioDecoder.DecodeListener() {
        @Override
        public void onStatusChanged(FFAudioDecoder decoder) {
        }
    };

    StreamDescription sd_24K = new StreamDescription(24000, 2, 1);
    StreamDescription sd_44K = new StreamDescription(44100, 2, 1);

    public String mRecordUrl = null;
    public String mParams = null;
    public String mChecksum = null;
    public String mAudioUrl = null;
    public String mVideoUrl = null;
    private boolean mPushVideo = false;
    /**
     * mAudioInput is the audio channel built from the video URL set, mVideoInput the video
     * channel, and mOnlyAudioInput the channel on the audio URL. initRtmpClient sets them and
     * stopRtmpClient stops and clears them.
     */
    private PubInterface mAudioInput = null;
    private PubInterface mVideoInput = null;
    private PubInterface mOnlyAudioInput = null;

    @Override
    public void setPitch(int pitch) {
        if (soundEffect != null) {
            soundEffect.setPitch(pitch);
        }
    }

    @Override
    public void pause() {
    }

    @Override
    public void setSkipTime(long time) {
        skipTime = time;
    }

    @Override
    public void resume() {
    }

    public long getCurrentPlaybackTime() {
        return speaker.getCurrentPlaybackTime();
    }

    public long getMillsByByte(long pos) {
        return sd_24K.getMillsByByte(pos);
    }

    public long getTotalPlaybackTime() {
        return speaker.getTotalPlaybackTime();
    }

    /**
     * Before any mic frame has been counted, it falls back to the decoder's duration scaled by
     * 1000; afterwards it reports how long the counted mic audio lasts at 24 kHz.
     */
    public long getDuration() {
        if (totalFrame == 0)
            return (long) (decoder.getDuration() * 1000);
        return sd_24K.getMillsByFrame(totalFrame);
    }

    public double getSavingProgress() {
        return sd_24K.getMillsByFrame(savedFrame) / 1000.0;
    }

    @Override
    public boolean isSinging() {
        return false;
    }

    /**
     * Preview wires the decoder straight into the speaker, bypassing both mixers. flistener
     * therefore expects two finishes in this status.
     */
    public void play(String path) {
        status = SongStudioStatus.Previewing;

        decoder.prepare();
        decoder.setDataSource(path, sd_24K);
        speaker.setOutputStreamFormat(sd_24K);
        speaker.setInputNode(0, decoder);
        speaker.prepare();

        decoder.startNode();
        speaker.startNode();
    }

    public void prepareForPlay() {
        speaker.prepare();
        decoder.prepare();
    }

    /**
     * Builds the fixed part of the graph. Both mixer1 buses go through mix1Callback. Only mixer
     * bus 1 gets its callback here; record attaches bus 0. The speaker pulls from mixer1 and the
     * encoder from mixer, all at 24 kHz.
     */
    void configRealTime() {
        decoder.setFinishListener(flistener);
        decoder.setDecodeListener(decodeListener);

        mixer.setFinishListener(flistener);
        speaker.setFinishListener(flistener);

        encoder.setFinishListener(flistener);
        encoder.setInterruptListener(interruptlistener);

        mic.setFinishListener(flistener);

        effect.attachEffect("sox");
        effect.setEffectParam(1);

        soundEffect.attachEffect("pitch");
        soundEffect.reset();
        soundEffect.setPitch(0);

        mic.setRenderCallback(0, micCallback);

        mic.setRecordException(mRecordException);

        mixer1.setOutputStreamFormat(sd_24K);
        mixer1.setInputBusNumber(2);
        mixer1.setRenderCallback(0, mix1Callback);
        mixer1.setRenderCallback(1, mix1Callback);

        mixer.setOutputStreamFormat(sd_24K);
        mixer.setInputBusNumber(2);
        mixer.setRenderCallback(1, mixCallbackRT);


        // Bytes per frame of mixer output, which mixCallbackRT uses to turn frame counts into FIFO
        // byte counts.
        mixerFrameSize = mixer.getOutputStreamFormat().getSampleSize();

        mic.setOutputStreamFormat(sd_24K);
        mixer.setName("mixer");
        mixer1.setName("mixer1");

        speaker.setOutputStreamFormat(sd_24K);
        speaker.setInputNode(0, mixer1);

        encoder.setInputNode(0, mixer);


        latency = sd_24K.getByteSize(speaker.getLatency() + mic.getLatency());
        // Each FIFO holds ten times one second's worth of 24 kHz bytes.
        latency = sd_24K.getByteSize(1000);
        fifo = new AudioWrapBuffer(latency * 10);
        fifo1 = new AudioWrapBuffer(latency * 10);
    }

    @Override
    public void record() {
        lastPlayTime = 0;
        try {
            // A failed RTMP setup, such as a missing or short audio URL, is reported to the
            // interrupt listener as an error, and recording does not start.
            initRtmpClient();
        } catch (Exception e) {
            e.printStackTrace();
            interruptlistener.onInterrupted(encoder, AudioNode.InterruptAction.Error);
            return;
        }
        status = SongStudioStatus.Recording;
        if (!isRealTime) {
            mixer1.disableBus(1, true);
        }

        fifo.clear();
        fifo1.clear();

        effect.reset();
        totalFrame = 0;

        mixer1.setInputNode(songBus, decoder);
        // Mixer's song bus gets no input node, only the callback, so the encoder reads song audio
        // from fifo rather than decoding a second time.
        mixer.setInputNode(songBus, null);
        mixer.setRenderCallback(songBus, mixCallbackRT);

        decoder.setMod(mMod);

        if (song != null)
            decoder.setDataSource(song.banzouPath, sd_24K);
        decoder.reset();

        soundEffect.reset();
        decoder.attachEffect(soundEffect);

        if (isSlice) {
            decoder.setStartEndTime(sliceBegin, sliceEnd);
        } else {
            decoder.setStartEndTime(-1.0f, -1.0f);
        }

        decoder.startNode();

        // In app-page mode, the encoder publishes to both the combined channel and the audio-only
        // channel; otherwise it publishes to the audio-only channel alone.
        if (mAudioInput != null) {
            encoder.setPubChannel(mAudioInput);
            encoder.setPubChannel2(mOnlyAudioInput);
        } else {
            encoder.setPubChannel(mOnlyAudioInput);
        }

        if (mVideoInput != null) {
            videoencoder.setPubChannel(mVideoInput);
            // Stopping before starting makes each take begin with a fresh video encoder run.
            videoencoder.stopNode();
            videoencoder.startNode();

        }
        mic.setRecordException(mRecordException);
        mic.reset();

        enableEffect(EffectEnable);


        stub.attachEffect(null);
        // Status was set to Recording above, so this normally holds. The marker callback repeats
        // the test, so the mic and encoder are not started if stop or preview happened in between.
        boolean tip = status != SongStudioStatus.Previewing;
        tip &= (status != SongStudioStatus.Stopped);
        if (tip) {
            mixer1.setInputNode(recordBus, mic);
            if (skipTime > 0) {
                skipFrame = sd_24K.getSamples(skipTime);
            } else if (skipTime < 0) {
                // A negative skipTime puts that many milliseconds of silence ahead of the vocal in
                // fifo1, delaying the voice against the song in the published mix. With skipTime =
                // -50, the block is sd_24K.getByteSize(50) bytes.
                byte[] zero = new byte[sd_24K.getByteSize(-skipTime)];
                fifo1.write(zero, zero.length);
            }
            Logger.log(TAG, "skipTime: " + skipTime);
            // From here on, mix1Callback copies mic audio into fifo1.
            isReady = true;

            speaker.prepare();
            mic.prepare();

            speaker.startNode();
            speaker.setOnMarkerListen(new AudioNodeSpeaker.onMarkerListen() {
                @Override
                public void onMarkerFirst(int currentPos) {
                    boolean tip = status != SongStudioStatus.Previewing;
                    tip &= (status != SongStudioStatus.Stopped);
                    if (tip) {
                        Logger.log(TAG, "setOnMarkerListen: status " + status + "; current: " + currentPos);
                        mic.startNode();
                        // The mic buffer is trimmed using the speaker position reported at the
                        // first marker, and the encoder starts at the same moment.
                        mic.cutBuffer(currentPos);
                        encoder.startNode();
                    }
                }
            });
        }
    }

    @Override
    public boolean ChangeSong(Song song) {
        if (mMod == SongStudioMod.Perform && status == SongStudioStatus.Recording) {
            this.song = song;
            if (decoder.getStatus() == 2 || decoder.getStatus() == 3) {
                decoder.setMod(mMod);
                decoder.stopDecoder();
                if (song != null)
                    decoder.setDataSource(song.banzouPath, sd_24K);
                decoder.reset();
                decoder.startNode();
                speaker.changeLastPlaybackHeadPosition();
                return true;
            }
        }
        return false;
    }


    /**
     * Acts on a snapshot of status. A plain stop passes 1 to the encoder and leaves status alone,
     * so flistener sets Stopped once the nodes report finishing. A retry passes 0 and sets Stopped
     * at once so record can follow straight away. Both clear mRecordException.
     */
    private void stop(boolean isRetry) {
        Logger.log(TAG, "status " + status + " imstop " + isRetry);
        SongStudioStatus cstatus = status;
        closeFile();
        switch (cstatus) {
            case Previewing:
                speaker.stopNode();
                decoder.stopNode();
                break;
            case Recording:
            case Paused:

                speaker.stopNode();
                decoder.stopNode();

                mic.setRecordException(null);
                mic.stopNode();

                if (!isRetry) {
                    encoder.stop(1);
                } else {
                    encoder.stop(0);
                }

                videoencoder.stopNode();
                stopRtmpClient();
                break;
            default:
                break;
        }
        if (isRetry) {
            status = SongStudioStatus.Stopped;
        }
        mRecordException = null;
    }

    private void closeFile() {
        closeFile(mFile);
        closeFile(mFile2);
        closeFile(mFile3);
    }

    private void closeFile(FileOutputStream _file) {
        if (_file != null) {
            try {
                _file.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void stop() {
        stop(false);
    }

    @Override
    public void retry() {
        stop(true);
        effect = new AudioEffect();
        effect.attachEffect("reverb");
        record();
    }

    public void seek(double timeInMils) {
        decoder.seek(timeInMils);
    }

    public long getSongRosLength() {
        return 0;
    }

    public long getSongRosPointer() {
        return 0;
    }

    public long getRecordRosLength() {
        return 0;
    }

    public long getRecordRosPointer() {
        return 0;
    }

    private boolean EffectEnable = false;


    /**
     * 改变录音人声音效
     */
    public void enableEffect(boolean enable) {
        AudioNode node;
        switch (status) {
            case Previewing:
            case Saving:
                node = stub;
                break;
            default:
                node = mic;
                break;
        }
        EffectEnable = enable;
        if (enable) {
            node.attachEffect(effect);

        } else {
            node.attachEffect(null);
        }

        mic.enableEffect(enable);
    }

    /**
     * 切换人声音效
     */
    @Override
    public void setEffectByName(int index) {
        if (index == 4) {
            enableEffect(false);
        } else {
            enableEffect(true);
            effect.setEffectParam(index);
            mic.setEffectParam(index);
            Logger.log("jdoesetEffectParam", "setEffectParam: " + index);
        }
    }

    @Override
    public void setEffectEnable(boolean enable) {
        enableEffect(enable);
    }

    @Override
    public void setVolume(int bus, float volume) {
        if (bus != recordBus) {
            mixer.setInputVolume(bus, volume);
            mixer1.setInputVolume(bus, volume);
            mic.setInputVolume(bus, volume);
        } else {
            if (status == SongStudioStatus.Recording && PrefUtil.getBoolean(AppContext.getContext(), "vivo_karaoke", false)) {
                mixer.setInputVolume(bus, 1);
                mixer1.setInputVolume(bus, 1);
                mic.setInputVolume(bus, volume);
            } else {
                mixer.setInputVolume(bus, volume);
                mixer1.setInputVolume(bus, volume);
                mic.setInputVolume(bus, volume);
            }
        }
    }

    /**
     * 检测耳机状态
     */
    @Override
    public void onValueChanged(String key, Object value) {
        if (status == SongStudioStatus.Recording) {
            if (key.equals("headphone")) {
                isHeadPhone = (Boolean) value;
                if (isHeadPhone) {
                    mic.changeVoicePlayBack(1);
                } else {
                    mic.changeVoicePlayBack(0);
                }
                if (!isRealTime) {
                    mixer1.disableBus(recordBus, true);
                } else {
                    if (isHeadPhone) {
                        mixer1.disableBus(recordBus, false);
                    } else {
                        mixer1.disableBus(recordBus, true);
                    }
                }
            }
        }
    }

    public boolean isPlaying() {
        return speaker.isPlaying();
    }

    /**
     * Crops a YUV frame laid out as a luma plane followed by height/2 chroma rows of the same
     * stride, as in NV21. Rows are taken from the top, and a horizontal offset cut = width * time
     * / 100 treats time as a percentage. For orientations 180 and 270 the offset is measured from
     * the right: width 640, outWidth 360 and time 25 give cut 160 and cutOut 640 - 360 - 160 =
     * 120, clamped at 0. Only 90 and 270 are then rotated.
     */
    private byte[] cutYUV420(byte[] data, int width, int height, int outWidth, int outHeight, int
            orientation, long time) {
        int ySize = width * height;
        byte[] out = new byte[(int) (outWidth * outHeight * 1.5)];

        int cut = (int) (width * time / 100);

        int cutOut = 0;
        if (orientation != 180 && orientation != 270) {
            for (int i = 0; i < outHeight; i++) {
                System.arraycopy(data, i * width + cut, out, i * outWidth, outWidth);
            }
            for (int i = 0; i < outHeight / 2; i++) {
                System.arraycopy(data, ySize + i * width + cut, out, outWidth * outHeight + i * outWidth, outWidth);
            }

        } else {
            cutOut = width - outWidth - cut;
            if (cutOut < 0) {
                cutOut = 0;
            }

            for (int i = 0; i < outHeight; i++) {
                System.arraycopy(data, i * width + cutOut, out, i * outWidth, outWidth);
            }
            for (int i = 0; i < outHeight / 2; i++) {
                System.arraycopy(data, ySize + i * width + cutOut, out, outWidth * outHeight + i * outWidth, outWidth);
            }
        }


        if (orientation == 90) {
            out = YuvRotationUtils.rotate90(out, outWidth, outHeight);
        } else if (orientation == 270) {
            out = YuvRotationUtils.rotate270(out, outWidth, outHeight);
        }

        return out;
    }

    private byte[] processVideoData(byte[] data, int videoWidth, int videoHeight, int orientation, long time) {
        // Always crops to 360 wide by 480 high, so the output is 360 * 480 * 1.5 bytes, whatever
        // len was.
        return cutYUV420(data, videoWidth, videoHeight, 360, 480, orientation, time);
    }


    /**
     * Does nothing unless app-page video is on and status is Recording. Frames are stamped with
     * the speaker's total playback time, so video follows the audio clock. Frames closer than
     * MIN_DELAY_TIME are dropped from the encoder but still drawn on the preview view at 480 by
     * 360.
     */
    public void pushVideoData(byte[] data, int len, int width, int height, int orientation, long time, boolean raw) {
        if (mPushVideo && videoencoder != null) {
            if (status == SongStudioStatus.Recording) {
                byte[] output = new byte[len];
                if (!raw) {
                    output = processVideoData(data, width, height, orientation, time);
                } else {
                    System.arraycopy(data, 0, output, 0, len);
                }
                long curtime = getTotalPlaybackTime();

                if (curtime - lastPlayTime > MIN_DELAY_TIME) {
                    Logger.log(TAG, "push video: " + curtime);
                    videoencoder.pushVideo(output, curtime, raw);
                    lastPlayTime = curtime;
                } else {
                    Logger.log(TAG, "drop video: " + curtime);
                }
                if (mPlayView != null) {
                    mPlayView.drawFrame(480, 360, output);
                }
            }
        }
    }

    FileOutputStream mFile = null;
    FileOutputStream mFile2 = null;
    FileOutputStream mFile3 = null;

    long lastPlayTime = 0;

    /**
     * The audio URL must split into at least two parts, with part 0 used for the client and
     * channel and part 1 for the stream; otherwise it throws and record reports an error. An
     * audio-only client with cid 3 and sid 2 is always built. In app-page mode, processURLS picks
     * the layout for the video URLs. ONE_STREAM uses one stream with both channels on client 2.
     * ONE_CLIENT uses two streams (sid 2 audio, sid 3 video) on client 2. TWO_CLIENT puts video on
     * its own client 3. ERROR keeps audio only.
     */
    public void initRtmpClient() throws Exception {
        // 利用URLUtils分别将音视频的两组地址，保存到数组string[]里面
        boolean isAppPage = mPushVideo;
        String[] audioURLs = URLUtils.splitPath(mAudioUrl);
        String[] videoURLs = URLUtils.splitPath(mVideoUrl);
        String[] videoURLs2 = URLUtils.splitPath(mVideoUrl);
        if (audioURLs == null || audioURLs.length < 2) {
            throw new Exception();
        }


        AudioPubChannel onlyAudioChannel = null;
        NetStream onlyAudioStream = null;
        Client onlyAudioClient = null;

        AudioPubChannel audioPubChannel = null;
        NetStream audioStream = null;
        Client audioClient = null;

        VideoPubChannel videoPubChannel = null;
        NetStream videoStream = null;
        Client videoClient = null;

        {
            onlyAudioChannel = new AudioPubChannel(audioURLs[0], null);
            onlyAudioChannel.setSid(2);
            onlyAudioChannel.setCid(3);
            onlyAudioStream = new NetStream(audioURLs[1], onlyAudioChannel, null, true);
            onlyAudioStream.setSid(2);

            onlyAudioClient = new Client(audioURLs[0], null);
            onlyAudioClient.setCid(3);
            onlyAudioClient.addStream(onlyAudioStream);
        }

        if (isAppPage) {
            RtmpClientManager2.RTMP_TYPE type = RtmpClientManager2.processURLS(videoURLs, videoURLs2);
            Logger.log("jdoe", "initRtmpClient processURLS type: " + type);

            audioPubChannel = new AudioPubChannel(videoURLs[0], null);
            audioPubChannel.setSid(2);
            audioPubChannel.setCid(2);

            switch (type) {
                case ONE_STREAM:
                    if (isAppPage) {
                        videoPubChannel = new VideoPubChannel(videoURLs2[1], null);
                        videoPubChannel.setSid(2);
                        videoPubChannel.setCid(2);
                        videoPubChannel.setOutQuality(mBitRate, mQuality);
                        if (isSetInOutSize()) {
                            videoPubChannel.setInOutSize(mWidth, mHeight, mOutWidth, mOutHeight);
                        }
                    }

                    audioStream = new NetStream(videoURLs[1], audioPubChannel, videoPubChannel, true);
                    audioStream.setSid(2);
                    audioClient = new Client(videoURLs[0], null);
                    audioClient.setCid(2);
                    audioClient.addStream(audioStream);
                    break;
                case ONE_CLIENT:
                    //串流方式
                    if (isAppPage) {
                        videoPubChannel = new VideoPubChannel(videoURLs2[1], null);
                        videoPubChannel.setSid(3);
                        videoPubChannel.setCid(2);
                        videoPubChannel.setOutQuality(mBitRate, mQuality);
                        if (isSetInOutSize()) {
                            videoPubChannel.setInOutSize(mWidth, mHeight, mOutWidth, mOutHeight);
                        }
                        videoStream = new NetStream(videoURLs2[1], null, videoPubChannel, true);
                        videoStream.setSid(3);

                    }

                    audioStream = new NetStream(videoURLs[1], audioPubChannel, null, true);
                    audioClient = new Client(videoURLs[0], null);
                    audioStream.setSid(2);
                    audioClient.setCid(2);
                    audioClient.addStream(audioStream);
                    audioClient.addStream(videoStream);
                    break;
                case TWO_CLIENT:
                    if (isAppPage) {
                        videoPubChannel = new VideoPubChannel(videoURLs2[1], null);
                        videoPubChannel.setSid(2);
                        videoPubChannel.setCid(3);
                        videoPubChannel.setOutQuality(mBitRate, mQuality);
                        if (isSetInOutSize()) {
                            videoPubChannel.setInOutSize(mWidth, mHeight, mOutWidth, mOutHeight);
                        }
                        videoStream = new NetStream(videoURLs2[1], null, videoPubChannel, true);
                        videoClient = new Client(videoURLs2[0], null);
                        videoStream.setSid(2);
                        videoClient.setCid(3);
                        videoClient.addStream(videoStream);
                    }

                    audioStream = new NetStream(videoURLs[1], audioPubChannel, null, true);
                    audioClient = new Client(videoURLs[0], null);
                    audioStream.setSid(2);
                    audioClient.setCid(2);
                    audioClient.addStream(audioStream);
                    break;
                case ERROR:
                    audioStream = new NetStream(videoURLs[1], audioPubChannel, null, true);
                    audioClient = new Client(videoURLs[0], null);
                    audioStream.setSid(2);
                    audioClient.setCid(2);
                    audioClient.addStream(audioStream);
                    break;
            }
        }


        // Clients are registered with the shared manager, and each channel is started after
        // stopping the one it replaces; startManager runs last, once everything is in place.
        RtmpClientManager2 clientMgr = RtmpClientManager2.getInstance();
        if (audioClient != null) {
            Logger.log("jdoe", "audio client cid: " + audioClient.cid);
            Logger.log("jdoe", "audio url 0: " + videoURLs[0]);
            Logger.log("jdoe", "audio url 1: " + videoURLs[1]);
            clientMgr.addClient(audioClient);
        }
        if (videoClient != null) {
            Logger.log("jdoe", "video client cid: " + videoClient.cid);
            Logger.log("jdoe", "video url 0: " + videoURLs2[0]);
            Logger.log("jdoe", "video url 1: " + videoURLs2[1]);
            clientMgr.addClient(videoClient);
        }

        Logger.log("jdoe", "audio client cid: " + onlyAudioClient.cid);
        Logger.log("jdoe", "audio url 0: " + audioURLs[0]);
        Logger.log("jdoe", "audio url 1: " + audioURLs[1]);
        clientMgr.addClient(onlyAudioClient);


        if (audioPubChannel != null) {
            Logger.log("jdoe", "audiochannel sid: " + audioPubChannel.getSid() + "; cid: " + audioPubChannel.getCid());
            if (mAudioInput != null) {
                mAudioInput.stop();
                mAudioInput = null;
            }
            mAudioInput = audioPubChannel;
            audioPubChannel.startChannel();
        }


        if (videoPubChannel != null) {
            Logger.log("jdoe", "videochannel sid: " + videoPubChannel.getSid() + "; cid: " + videoPubChannel.getCid());
            if (mVideoInput != null) {
                mVideoInput.stop();
                mVideoInput = null;
            }
            mVideoInput = videoPubChannel;
            videoPubChannel.startChannel();
        }


        Logger.log("jdoe", "onlyaudiochannel sid: " + onlyAudioChannel.getSid() + "; cid: " + onlyAudioChannel.getCid());
        if (mOnlyAudioInput != null) {
            mOnlyAudioInput.stop();
            mOnlyAudioInput = null;
        }
        mOnlyAudioInput = onlyAudioChannel;
        onlyAudioChannel.startChannel();


        clientMgr.startManager();

    }


    /**
     * Stops and clears whichever channels exist, then closes connections 2 and 3, the client ids
     * initRtmpClient assigns. It is called both from stop and when the encoder finishes, so a
     * second call finds the fields null and only repeats stopConnect.
     */
    public void stopRtmpClient() {
        if (mAudioInput != null) {
            mAudioInput.stop();
            mAudioInput = null;
        }

        if (mVideoInput != null) {
            mVideoInput.stop();
            mVideoInput = null;
        }

        if (mOnlyAudioInput != null) {
            mOnlyAudioInput.stop();
            mOnlyAudioInput = null;
        }

        RtmpClientManager2.getInstance().stopConnect(2);
        RtmpClientManager2.getInstance().stopConnect(3);
        Logger.log("jdoe", "stopRtmpClient");
    }

    @Override
    public boolean isWritingByteBuffer() {
        return false;
    }

    @Override
    public void saveBuffer() {

    }

    @Override
    public void setDelay(long mills, boolean increase) {

    }

    /**
     * Forwards the listener to the decoder, which reports the end of the accompaniment.
     */
    public void setSongEndListener(FFAudioDecoder.OnSongEndListener listener) {
        if (decoder != null) {
            decoder.setSongEndListener(listener);
        }
    }
}
