/*
 * Records karaoke audio and camera video, then previews and saves the result through a graph of
 * audio nodes driven by pull-style render callbacks. While recording, the speaker pulls mixer1,
 * whose callbacks copy each backing-track block and mic block into the fifo and fifo1 buffers and
 * into paired byte buffers backed by two PCM files. The encoder pulls mixer, whose callbacks drain
 * those fifos. Preview and save reopen both PCM files read-only and rewire the mixers so the same
 * callbacks read the files instead, with the recording shifted by a delay offset. A single finish
 * listener counts node finish events; when the count is reached it merges audio and video on save
 * and closes the files. The shared status field decides which branch every callback takes, so it
 * must be set before the nodes are started.
 */
package com.garretra.songstudio;

import android.os.AsyncTask;
import android.os.Handler;

import cn.symetix.gallavia.rtmpclient.FileInStream;
import cn.symetix.gallavia.rtmpclient.LocalAudioPubChannel;
import cn.symetix.gallavia.rtmpclient.LocalVideoPubChannel;
import cn.symetix.gallavia.rtmpclient.Mp4Merge;
import cn.symetix.gallavia.rtmpclient.PubInterface;
import cn.symetix.gallavia.rtmpclient.RtmpClientManager2;
import cn.symetix.gallavia.rtmpclient.VideoFrame;
import cn.symetix.gallavia.rtmpclient.VideoPlayerInterface;

import com.gallavia.ksing.AppContext;
import com.gallavia.ksing.bean.Song;
import com.melnodex.common.util.DensityUtils;
import com.melnodex.oldboy.log.Logger;
import com.gallavia.ksing.utils.PrefUtil;
import com.gallavia.ksing.utils.YuvRotationUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.Buffer;

public class LocalVideoSongStudio extends BaseSongStudio {
    public static final String TAG = "SongStudio2";
    /**
     * Bus indices used by both mixers: bus 0 carries the backing track, and bus 1 carries the mic
     * or the recorded voice.
     */
    public static final int recordBus = 1;
    public static final int songBus = 0;
    /**
     * Each flag selects which buffer of a pair gets the next block: songBufferBus1 in mix1Callback
     * and recordBufferBus1 in micCallback. A flag flips to the other buffer when the current one
     * refuses a block.
     */
    protected boolean songBufferBus1 = true;
    protected boolean recordBufferBus1 = true;
    /**
     * Lower bound in milliseconds between pushed video frames; pushVideoData uses the larger of
     * this value and the encoder's own minimum.
     */
    private static long MIN_DELAY_TIME = 28;

    static {
        // The native libraries load once, when the class initializes, before any node of an
        // instance is created.
        System.loadLibrary("openh264");
        System.loadLibrary("ffmpeg");
        System.loadLibrary("ffmpeg_jni");
    }

    /**
     * Opened read-write in record() and reopened read-only by preview() and save(); the finish
     * listener closes it and sets it to null.
     */
    private RandomAccessFile recordRos = null;

    /**
     * Each pair alternates over one file: two 500 KiB buffers hold the mic recording and two hold
     * the decoded backing track.
     */
    private PreviewByteBuffer recordBuffer1 = null;
    private PreviewByteBuffer recordBuffer2 = null;
    private PreviewByteBuffer songBuffer1 = null;
    private PreviewByteBuffer songBuffer2 = null;

    private RandomAccessFile songRos = null;
    /**
     * decoder supplies the backing track and saveEncoder writes the final audio file during save.
     * encoder and videoencoder push to the local publish channels while recording.
     * videoBlockEncoder receives frames read back from the recorded video file.
     */
    private FFAudioDecoder decoder = new FFAudioDecoder();
    private FFAudioEncoder saveEncoder = new FFAudioEncoder();
    private RtmpClientAudioEncoder encoder = new RtmpClientAudioEncoder();
    private RtmpClientVideoEncoder videoencoder = new RtmpClientVideoEncoder(false);

    private RtmpClientVideoEncoder videoBlockEncoder = new RtmpClientVideoEncoder(true);

    /**
     * Nodes wired in configRealTime: mixer1 feeds the speaker and mixer feeds the encoders. stub
     * takes the mic's place on bus 1 during preview and save.
     */
    private AudioNodeSpeaker speaker = new AudioNodeSpeaker();
    private AudioNodeMixer mixer = new AudioNodeMixer();
    private AudioNodeMixer mixer1 = new AudioNodeMixer();
    private AudioNodeMic mic = new AudioNodeMic(8192);
    private AudioNodeStub stub = new AudioNodeStub();

    boolean isHeadPhone = false;
    boolean isRealTime = false;
    /**
     * Mic offset in milliseconds, applied in record(). A positive value drops that many samples of
     * mic input; a negative value puts that much silence into fifo1 first.
     */
    long skipTime = 0;

    boolean isTimeAdjusted = false;

    /**
     * totalFrame counts mic frames seen while recording and drives getDuration. savedFrame counts
     * frames produced during save for getSavingProgress. skipFrame holds the mic frames still to
     * be dropped.
     */
    long totalFrame = 0;
    long savedFrame = 0;
    long skipFrame = 0;

    /**
     * stopNoCallback sets Stopped only when this flag is true.
     */
    boolean imStop = true;

    /**
     * Set in record() just before the speaker starts; mic data is buffered only once it is true.
     */
    boolean isReady = false;

    /**
     * Byte offset between the song file and the recording file, set by setDelay. A positive value
     * skips recording bytes; a negative value inserts leading silence.
     */
    private long totalDelayPos;

    private VideoPlayerInterface mPlayView = null;

    public LiveSongStudio.SongStudioMod mMod = LiveSongStudio.SongStudioMod.Normal;
    AudioEffect effect = new AudioEffect();

    AudioEffect soundEffect = new AudioEffect();

    int latency = 0;

    /**
     * fifo carries the backing track and fifo1 the voice, from mixer1's callbacks to mixer's.
     * mixerFrameSize is the byte size of one frame in mixer's format.
     */
    AudioWrapBuffer fifo;
    AudioWrapBuffer fifo1;
    int mixerFrameSize = 0;

    public String recordFifoFileURL = DensityUtils.getStoragePath() + "/recorFifo.mp4";
    File outputFile = new File(recordFifoFileURL);
    FileOutputStream fos = null;


    /**
     * Render callback for both of mixer's buses while recording: it hands the encoder what
     * mixer1's callbacks put into the matching fifo.
     */
    AudioNode.RenderCallback mixCallbackRT = new AudioNode.RenderCallback() {

        @Override
        public int renderCallback(int bus, byte[] abl, int frameCount) {
            AudioWrapBuffer f = null;
            if (bus == songBus) {
                f = fifo;
            } else {
                f = fifo1;
            }

            // Paused also reads here, but the wait loop breaks at once when status is not
            // Recording, so a paused read takes whatever is buffered. Each wait sleeps half a
            // block's duration: a 1024-frame block at 44100 Hz lasts about 23 ms, so the sleep is
            // about 11 ms.
            if (status == SongStudioStatus.Recording || status == SongStudioStatus.Paused) {
                // Wait for enough buffered data, unless the decoder has finished and is running dry.
                while (decoder.getStatus() != 6 || decoder.getBufferUsedSize() >= mixerFrameSize * frameCount) {
                    if (f.contentSize() >= mixerFrameSize * frameCount || status != SongStudioStatus.Recording) {
                        break;
                    }
                    long t = mixer.getOutputStreamFormat().getMillsByFrame(frameCount);
                    try {
                        Thread.sleep(t / 2);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // Reads at most one block, so the frames returned may be fewer than requested when
                // the loop exits with the fifo short.
                int byts = f.read(abl, mixerFrameSize * frameCount);
                int frames = byts / mixerFrameSize;

                // A short block during Recording stops the mic, if it is running, and the speaker
                // synchronously; the short frame count is still returned.
                if (frames < frameCount) {
                    if (status == SongStudioStatus.Recording) {
                        if (mic.isRunning) {
                            mic.syncStop();
                        }
                        speaker.syncStop();
                    }
                }

                return frames;
            }
            // Outside recording and pause, abl is left untouched and reported as a full block.
            return frameCount;
        }
    };


    /**
     * Render callback for mixer1 while recording. After rewiring it also serves mixer during save
     * and mixer1 during preview. status picks whether it copies live blocks into the fifos or
     * reads the PCM files.
     */
    AudioNode.RenderCallback mix1Callback = new AudioNode.RenderCallback() {

        @Override
        public int renderCallback(int bus, byte[] abl, int frameCount) {
            if (status == SongStudioStatus.Recording) {
                AudioWrapBuffer f = null;
                if (bus == songBus) {
                    f = fifo;
                } else {
                    f = fifo1;
                }
                // The song block goes into fifo, and the returned frame count becomes the number
                // of frames fifo accepted.
                if (bus == songBus) {
                    int count = f.write(abl, frameCount * mixer1.getSampleSize()) / mixer1.getSampleSize();
                    // The same block is also offered to the active song buffer; a refusal switches
                    // later blocks to the other buffer of the pair.
                    if (songBufferBus1) {
                        if (songBuffer1 != null && !songBuffer1.hasCanPut(abl, 0, frameCount * mixer1.getSampleSize())) {
                            songBufferBus1 = false;
                        }
                    } else {
                        if (songBuffer2 != null && !songBuffer2.hasCanPut(abl, 0, frameCount * mixer1.getSampleSize())) {
                            songBufferBus1 = true;
                        }

                    }
                    frameCount = count;
                } else if (bus == recordBus) {
                    // Mic frames count toward totalFrame even while skipFrame is being consumed.
                    // During the skip, nothing goes into fifo1 and frameCount is returned
                    // unchanged.
                    if (mic.isRunning) {
                        if (isReady) {
                            totalFrame += frameCount;
                            int count = 0;
                            // Whole blocks are dropped until skipFrame reaches zero or below. For
                            // example, 2205 with 1024-frame blocks goes 1181, 157, then -867, so
                            // three blocks are dropped.
                            if (skipFrame > 0 ) {
                                skipFrame -= frameCount;
                            } else {
                                byte[] byBuf = abl;
                                int byteSize = frameCount * mixer1.getSampleSize();
                                count = f.write(byBuf, byteSize) / mixer1.getSampleSize();
                                frameCount = count;
                            }

                            // In slice mode the local file starts, and the paused pushes resume,
                            // once the counted mic time first exceeds delayBeginMic. hasStartRtmp
                            // stops this from repeating.
                            if (!hasStartRtmp && isSlice) {
                                if (mDescription.getMillsByFrame(totalFrame) > delayBeginMic) {
                                    new startRtmpTask().execute();
                                    hasStartRtmp = true;
                                }
                            }
                        }
                    }
                }
            } else if (status == SongStudioStatus.Previewing || status == SongStudioStatus.Saving) {
                // A pending seek from seekToPosition is applied once here and then cleared. Both
                // positions are rounded down to a multiple of 4, so 1003 becomes 1000, and the
                // recording is offset by totalDelayPos.
                if (seekPos > 0) {
                    try {
                        recordRos.getChannel().position((seekPos + totalDelayPos) / 4L * 4);
                        songRos.getChannel().position(seekPos / 4 * 4);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    seekPos = 0;
                }
                try {
                    if (bus == recordBus) {
                        // While the song pointer plus a negative delay is still below zero, the
                        // voice has not begun. The whole buffer is zeroed and reported as a full
                        // block.
                        if (songRos.getFilePointer() + totalDelayPos >= 0) {
                            frameCount = recordRos.read(abl, 0, frameCount * mixer1.getSampleSize());
                        } else {
                            // frameCount briefly holds a byte count in every branch; the division
                            // below turns it back into frames.
                            frameCount = frameCount * mixer1.getSampleSize();
                            for (int i = 0;i < abl.length;i++) {
                                abl[i] = 0;
                            }
                        }
                    } else if (bus == songBus) {
                        frameCount = songRos.read(abl, 0, frameCount * mixer1.getSampleSize());
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // A read that returns -1 at end of file becomes 0 frames.
                frameCount = frameCount < 0 ? 0 : frameCount / mixer1.getSampleSize();
            }

            return frameCount;
        }
    };

    /**
     * Mic render callback: while recording and ready, it offers each block to the active record
     * buffer and switches buffers on a refusal. It always returns frameCount unchanged.
     */
    AudioNode.RenderCallback micCallback = new AudioNode.RenderCallback() {

        @Override
        public int renderCallback(int bus, byte[] abl, int frameCount) {
            if (status == SongStudioStatus.Recording) {
                if (isReady) {
                    if (recordBufferBus1) {
                        if (recordBuffer1 != null && !recordBuffer1.hasCanPut(abl, 0, frameCount * mixer1.getSampleSize())) {
                            recordBufferBus1 = false;
                        }
                    } else {
                        if (recordBuffer2 != null && !recordBuffer2.hasCanPut(abl, 0, frameCount * mixer1.getSampleSize())) {
                            recordBufferBus1 = true;
                        }

                    }

                }

            }
            return frameCount;
        }
    };

    /**
     * Render callback for the stub node, which takes the mic's place on bus 1 during preview and
     * save.
     */
    AudioNode.RenderCallback stubCallback = new AudioNode.RenderCallback() {
        @Override
        public int renderCallback(int bus, byte[] abl, int frameCount) {
            // Previewing status read file.
            int ret = 0;
            byte[] byBuf = abl;
            if (status == SongStudioStatus.Saving) {
                try {
                    // Recording bytes pass through fifo1, so any silence that save() put there for
                    // a negative delay comes out first.
                    ret = recordRos.read(byBuf, 0, mixerFrameSize * frameCount);
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
                if (ret > 0) {
                    fifo1.write(byBuf, ret);
                }

                int byts = fifo1.read(abl, mixerFrameSize * frameCount);
                int count = byts / mixerFrameSize;
                // Only a full block is throttled. It waits, sleeping half a block's duration per
                // pass, until saveEncoder has room for five more blocks or saving ends.
                while (count == frameCount) {
                    if (status != SongStudioStatus.Saving) {
                        break;
                    }
                    if (saveEncoder.getBufferRemainSize() >= frameCount * 5 * mixerFrameSize) {
                        break;
                    }
                    long t = mixer.getOutputStreamFormat().getMillsByFrame(frameCount);
                    try {
                        Thread.sleep(t / 2);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                // savedFrame feeds getSavingProgress.
                savedFrame += count;
                return count;
            } else if (status == SongStudioStatus.Previewing) {
                try {
                    // Same rule as the recording-bus branch of mix1Callback: zeros until the song
                    // pointer plus the delay reaches zero, then data from the recording file.
                    if (songRos.getFilePointer() + totalDelayPos >= 0) {
                        frameCount = recordRos.read(byBuf, 0, frameCount * mixer1.getSampleSize());
                    } else {
                        frameCount = frameCount * mixer1.getSampleSize();
                        for (int i = 0;i < byBuf.length; i++) {
                            byBuf[i] = 0;
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                frameCount = frameCount < 0 ? 0 : frameCount / mixer1.getSampleSize();
            }
            return frameCount;
        }
    };

    /**
     * finishFlag counts node finish events. savingQuitCount is the count that completes a save;
     * save() sets it to 1.
     */
    int finishFlag = 0;
    public int savingQuitCount = 3;
    AudioNode.InterruptListener interruptlistener = new AudioNode.InterruptListener() {

		@Override
		public void onInterrupted(AudioNode node, AudioNode.InterruptAction action) {
			if(onInterruptListener != null) {
				onInterruptListener.OnInterrupted(LocalVideoSongStudio.this, action);
			}
			
		}
    	
    };

    /**
     * delayBeginMic is the slice start in milliseconds; its byte size is the offset that both PCM
     * files skip in preview and save. hasStartRtmp records whether the local file has started for
     * this take.
     */
    private long delayBeginMic = 0;
    private boolean hasStartRtmp = false;

    /**
     * Counts node finish events and, when the count for the current status is reached, completes
     * the take or the save.
     */
    AudioNode.FinishListener flistener = new AudioNode.FinishListener() {
		
		@Override
		public void onFinished(AudioNode node) {
			Logger.d(TAG, "onFinished status = " + status + " :" + node.getClass() + "; type: " + node.getType());
            Logger.d("luoleisave", "onFinished status = " + status + " :" + node.getClass() + "; type: " + node.getType());
			int quitCount = 0;
			// Previewing needs 2 finishes, Saving needs savingQuitCount, and any other status
			// needs 4.
			switch (status) {
			case Previewing:
				quitCount = 2;
				break;
			case Saving:
				quitCount = savingQuitCount;
				break;

			default:
				quitCount = 4;
				break;
			}

            Logger.d("luoleisave", "end finishFlag: " + finishFlag);
                // The cases fall through. A video encoder finish also runs the audio encoder
                // steps, and both then reach the finishFlag increment shared with the speaker,
                // decoder and mic.
                switch (node.getType()) {
                    case VideoNodeType_Encoder:
                        stopRtmpClient();
                    case AudioNodeType_Encoder:
                        // While recording, the paired byte buffers are flushed into the PCM files
                        // when the audio encoder finishes.
                        if (status == SongStudioStatus.Recording) {
                            saveBuffer();
                        }
                        if (status != SongStudioStatus.Saving) {
                            stopRtmpClient();
                        }
                    case AudioNodeType_Speaker:
                    case AudioNodeType_Decoder:
                    case AudioNodeType_Mic:
                        finishFlag++;
                        break;

                    default:
                        break;
                }
            Logger.d("luoleisave", "save end: " + (System.currentTimeMillis() - mBeginSave));

            // The test is for equality, so the completion block runs only on the exact count for
            // the current status; the counter then starts over.
            if (finishFlag == quitCount) {
                finishFlag = 0;
                Logger.d("luoleisave", "save end: " + (System.currentTimeMillis() - mBeginSave));
                if (status == SongStudioStatus.Saving) {
                    Logger.d("luoleisave", "merge save begin");
                    Mp4Merge merge  = new Mp4Merge();
                    Logger.d(TAG, "audioFilePath: " + audioFilePath + "; videopath: " + videoFilePath + ";resultpath" + mixedSong.recordPath);
                    // The audio file written by saveEncoder and the video file are combined into
                    // mixedSong.recordPath before the listener is told.
                    int ret = merge.mp4merge(audioFilePath, videoFilePath, mixedSong.recordPath);
                    Logger.d("luoleisave", "merge save end: ret: " + ret);
                }

                if (onFinishListener != null) {
                    Logger.d(TAG, "Saving onFinishListener status = " + status);
                    onFinishListener.onFinished(LocalVideoSongStudio.this);
                }

                // Both files are closed and set to null after the listener runs, and status
                // becomes Stopped last.
                try {
                    if (recordRos != null) {
                        recordRos.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    recordRos = null;
                }

                try {
                    if (songRos != null) {
                        songRos.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    songRos = null;
                }

                status = SongStudioStatus.Stopped;
			}
		}
	};
	
	FFAudioDecoder.DecodeListener decodeListener = new FFAudioDecoder.DecodeListener() {

		@Override
		public void onStatusChanged(FFAudioDecoder node) {
			
		}
	};

    /**
     * Input and output frame sizes from initInOutVideo, passed by startLocalFile to the local file
     * writer.
     */
    private int mWidth;
    private int mHeight;
    private int mOutWidth;
    private int mOutHeight;
    private PubInterface mAudioInput = null;
    private PubInterface mVideoInput = null;
    private boolean EffectEnable = false;

    public LocalVideoSongStudio(Song song, boolean isRealTime) {
        this(song, isRealTime, null);
    }

    /**
     * A null description falls back to BaseSongStudio.sd_44K. mixedSong is a clone of song, and
     * its recordPath is the save target; if cloning fails an empty Song is used. configRealTime
     * builds the graph from mDescription, so mDescription is set first.
     */
    public LocalVideoSongStudio(Song song, boolean isRealTime, StreamDescription description) {
        this.song = song;
        this.isRealTime = isRealTime;
        if (description != null) {
            this.mDescription = description;
        } else {
            this.mDescription = BaseSongStudio.sd_44K;
        }
        try {
            mixedSong = (Song) song.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            mixedSong = new Song();
        }
        configRealTime();
    }

    /**
     * Crops an outWidth by outHeight window from a width by height frame and rotates it for 90 and
     * 270 degrees. The data after the Y plane is copied as outHeight/2 rows of outWidth bytes,
     * using the same row stride, width. Example: width 640 and percent 10 give startPosition 64;
     * at 180 or 270 degrees the window starts at 640-360-64 = 216, clamped at 0. The output holds
     * outWidth*outHeight*1.5 bytes, which is 259200 for 360 by 480.
     */
    private byte[] cutYUV420(byte[] yuv420, int width, int height, int outWidth, int outHeight, int angle, long percent) {
        byte[] cutD = new byte[(int) (outWidth * outHeight * 1.5)];
        int ySize = outWidth * outHeight;
        int startPosition = (int) (width * percent / 100);
        if (angle == 180 || angle == 270) {
            int nStartPos = width - outWidth - startPosition < 0 ? 0 : width - outWidth - startPosition;
            for (int i = 0; i < outHeight; i++) {
                System.arraycopy(yuv420, i * width + nStartPos, cutD, i * outWidth, outWidth);
            }
            for (int i = 0; i < outHeight / 2; i++) {
                System.arraycopy(yuv420, i * width + width * height + nStartPos, cutD, ySize + i * outWidth, outWidth);
            }
        } else {
            for(int i=0; i < outHeight; i++) {
                System.arraycopy(yuv420, i*width + startPosition, cutD, i*outWidth, outWidth);
            }
            // 裁剪UV
            for(int i=0; i < outHeight/2; i++) {
                System.arraycopy(yuv420, i*width+width*height + startPosition, cutD, ySize + i*outWidth, outWidth);
            }
        }
        // Rotation runs after cropping; 0 and 180 degrees get no rotation here.
        if(angle==90 ) {
            cutD = YuvRotationUtils.rotate90(cutD, outWidth, outHeight);
        } else if (angle == 270) {
            cutD = YuvRotationUtils.rotate270(cutD, outWidth, outHeight);
        }

        return cutD;
    }

    /**
     * Always crops to 360 by 480 before any rotation.
     */
    private byte[] processVideoData(byte[] buf, int width, int height, int rotation, long percent) {
        return cutYUV420(buf, width, height, 360, 480, rotation, percent);
    }

    public void initInOutVideo(int inWidth, int inHeight, int outWidth, int outHeight) {
        mWidth = inWidth;
        mHeight = inHeight;
        mOutWidth = outWidth;
        mOutHeight = outHeight;
    }
    /**
     * On a background thread, runs startLocalFile and then resumes both pushes; mix1Callback
     * starts it once slice recording passes delayBeginMic.
     */
    private class startRtmpTask extends AsyncTask<Void,Void,Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            startLocalFile();
            encoder.resumePush();
            videoencoder.resumePush();
            return null;
        }
    }

    /**
     * The output path depends on status: videoFilePath while recording, audioFilePath while
     * saving, and mixedSong.recordPath otherwise.
     */
    private void startLocalFile() {
        String localPath = mixedSong.recordPath;
        RtmpClientManager2 manager = RtmpClientManager2.getInstance();
        if (status == SongStudioStatus.Recording) {
            localPath = videoFilePath;
        }

        if (status == SongStudioStatus.Saving) {
            localPath = audioFilePath;
        }
        Logger.d("RtmpClientVideoEncoder", "startLocalFile: " + localPath);
        manager.startLocalFile(localPath, mWidth, mHeight, mOutWidth, mOutHeight, mDescription.mSampleRate, 0, 4000000);
    }


    /**
     * Reads the recorded video back through FileInStream on a new thread. mCurrentSaveTime tracks
     * the time of the last frame pushed.
     */
    private void startVideoDecoder() {
        mCurrentSaveTime = 0;
        FileInStream fileInStream = new FileInStream(videoFilePath);
        fileInStream.startDecode();
        new Thread(new readVideoRunner(fileInStream)).start();
    }

    private class readVideoRunner implements Runnable {

        private FileInStream inStream = null;
        public readVideoRunner(FileInStream stream) {
            inStream = stream;
        }
        @Override
        public void run() {
            if (inStream == null) {
                return;
            }
            // Null frames, frames with null data and frames without a size are skipped, and the
            // loop reads again. It ends only on a frame marked isEnd.
            while (true) {
                VideoFrame frame = inStream.readVideo();
                if (frame == null || frame.mData == null) {

                } else {
                    if (frame.mSize == null) {

                    } else {
                        if (frame.mSize.isEnd == 1) {
                            Logger.d("FileInStream", "read end frame");
                            Logger.d(TAG, "video stop");
                            // A synthetic node typed as the video encoder is passed to flistener,
                            // so the end of the video counts as a finish event.
                            AudioNode node = new AudioNode();
                            node.setType(AudioNode.AudioNodeType.VideoNodeType_Encoder);
                            flistener.onFinished(node);
                            break;
                        } else {
                                Logger.d("ffmpeg_dev", "videoencoder push video: " + frame.mSize.mCurrent);
                                videoBlockEncoder.pushVideo(frame.mData, frame.mSize.mCurrent, false);
                                mCurrentSaveTime = frame.mSize.mCurrent;
                        }
                    }
                }

            }
        }

    }

    /**
     * Creates the local audio and video publish channels, stops and replaces any earlier ones, and
     * starts the manager once both are attached. When local is true the local file starts at once;
     * record() passes true outside slice mode.
     */
    public void initRtmpClient(boolean local) throws Exception {
        LocalAudioPubChannel audiochannel = new LocalAudioPubChannel("local", null);
        audiochannel.setSid(2);
        audiochannel.setCid(2);
        LocalVideoPubChannel videochannel = new LocalVideoPubChannel("local", null);
        videochannel.setOutQuality(-1, 0);
        videochannel.setSid(2);
        videochannel.setCid(2);
        RtmpClientManager2 manager2 = RtmpClientManager2.getInstance();
        Logger.d("luolei", "audiochannel sid: " + audiochannel.getSid() + "; cid: " + audiochannel.getCid());
        if (mAudioInput != null) {
            mAudioInput.stop();
            mAudioInput = null;
        }
        audiochannel.updateManager(manager2);
        mAudioInput = audiochannel;
        audiochannel.startChannel();
        Logger.d("luolei", "videochannel sid: " + videochannel.getSid() + "; cid: " + videochannel.getCid());

        if (mVideoInput != null) {
            mVideoInput.stop();
            mVideoInput = null;
        }
        videochannel.updateManager(manager2);
        mVideoInput = videochannel;
        videochannel.startChannel();
        manager2.startManager();

        if (local) {
            startLocalFile();
        }
    }

    @Override
    public boolean ChangeSong(Song song) {
        return false;
    }

    @Override
    public void setSkipTime(long st) {
    }

    /**
     * Wires the graph: the speaker pulls mixer1 and the encoder pulls mixer, and both mixers use
     * mDescription. The finish listeners of decoder, mixer, speaker, encoder and mic all go to
     * flistener. record() later sets mixer1's inputs and mixer's bus 0 callback.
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
        soundEffect.setPitch(0);

        mic.attachEffect(effect);
        mic.setRenderCallback(0, micCallback);

        mic.setRecordException(mRecordException);

        mixer1.setOutputStreamFormat(mDescription);
        mixer1.setInputBusNumber(2);
        mixer1.setRenderCallback(0, mix1Callback);
        mixer1.setRenderCallback(1, mix1Callback);

        mixer.setOutputStreamFormat(mDescription);
        mixer.setInputBusNumber(2);
        mixer.setRenderCallback(1, mixCallbackRT);

        // Read only after mixer has its format, since both fifo callbacks size their reads and
        // waits by it.
        mixerFrameSize = mixer.getOutputStreamFormat().getSampleSize();

        mic.setOutputStreamFormat(mDescription);
        speaker.setOutputStreamFormat(mDescription);
        speaker.setInputNode(0, mixer1);

        encoder.setInputNode(0, mixer);

        latency = mDescription.getByteSize(speaker.getLatency() + mic.getLatency());
        latency = mDescription.getByteSize(1000);

        // Each fifo holds ten times the byte size that mDescription gives for 1000 ms.
        fifo = new AudioWrapBuffer(latency * 10);
        fifo1 = new AudioWrapBuffer(latency * 10);

    }

    FileOutputStream mFile = null;
    FileOutputStream mFile2 = null;
    FileOutputStream mFile3 = null;

    long lastPlayTime = 0;

    public void attachPlayView(VideoPlayerInterface playerInterface) {
        mPlayView = playerInterface;
    }

    /**
     * During preview and save the effect goes on stub; otherwise it goes on mic. EffectEnable
     * keeps the choice so that record, preview and save can reapply it.
     */
    public void enableEffect(boolean enable) {
        AudioNode node = null;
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
     * Headphone changes matter only while recording. The mic playback mode follows the headphone
     * flag. mixer1 bus 1, the voice heard through the speaker, stays enabled only when recording
     * in real time with headphones.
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
                Logger.d("luoleionvaluechanged", "headPhone: " + isHeadPhone + "; isRealTime: " + isRealTime);
                if (!isRealTime) {
                    mixer1.disableBus(1, true);
                } else {
                    if (!isHeadPhone) {
                        mixer1.disableBus(1, true);
                    } else {
                        mixer1.disableBus(1, false);
                    }

                }

            }
        }
    }

    /**
     * Starts a take: fresh PCM files and buffers, the publish channels, the decoder and the
     * speaker. The mic starts from the speaker's first marker.
     */
    @Override
	public void record() {
        lastPlayTime = 0;
        try {
            // Old PCM files are deleted so that the rw opens start empty. Each file gets two
            // buffers of 500*1024 = 512000 bytes.
            File f = new File(BaseSongStudio.songPcmFilePath);
            if (f.exists()) {
                f.delete();
            }

            f = new File(BaseSongStudio.RecordFilePath);
            if (f.exists()) {
                f.delete();
            }

            songRos = new RandomAccessFile(BaseSongStudio.songPcmFilePath, "rw");
            recordRos = new RandomAccessFile(BaseSongStudio.RecordFilePath, "rw");
            recordBuffer1 = new PreviewByteBuffer(500 * 1024, recordRos);
            recordBuffer2 = new PreviewByteBuffer(500 * 1024, recordRos);
            songBuffer1 = new PreviewByteBuffer(500 * 1024, songRos);
            songBuffer2 = new PreviewByteBuffer(500 * 1024, songRos);
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        }

        // status must be Recording before initRtmpClient, because startLocalFile chooses
        // videoFilePath from it.
        status = SongStudioStatus.Recording;

        try {
            initRtmpClient(!isSlice);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        // Without real time, the voice is kept out of the speaker mix.
        if (!isRealTime) {
            mixer1.disableBus(1, true);
        }

        fifo.clear();
        fifo1.clear();

        effect.reset();
        totalFrame = 0;
        mixer1.setInputNode(0, decoder);
        mixer.setInputNode(0, null);
        mixer.setRenderCallback(0, mixCallbackRT);

        decoder.setMod(mMod);
        if (song != null)
            decoder.setDataSource(song.banzouPath, this.mDescription);
        decoder.reset();
        soundEffect.reset();
        decoder.attachEffect(soundEffect);
        // In slice mode the decoder plays only sliceBegin to sliceEnd, and the pushes stay paused
        // until mix1Callback sees delayBeginMic pass. Otherwise the local file has already started
        // and the pushes resume at once.
        if (isSlice) {
            decoder.setStartEndTime(sliceBegin, sliceEnd);
            delayBeginMic = mStartDelay;
            hasStartRtmp = false;
        } else {
            decoder.setStartEndTime(-1, -1);
            delayBeginMic = 0;
            hasStartRtmp = true;
        }
        decoder.startNode();

        encoder.setPubChannel(mAudioInput);
        encoder.setCanPub(false);
        if (mVideoInput != null) {
            videoencoder.setPubChannel(mVideoInput);
            videoencoder.stopNode();
            videoencoder.startNode();
        }

        mic.setRecordException(mRecordException);
        mic.reset();
        enableEffect(EffectEnable);
        stub.attachEffect(null);
        if (status != SongStudioStatus.Previewing && status != SongStudioStatus.Stopped) {
            mixer1.setInputNode(1, mic);

            // A positive skipTime becomes a sample count dropped in mix1Callback. A negative one
            // writes that duration of zero bytes into fifo1, which delays the voice in the encoded
            // mix.
            if (skipTime > 0) {
                skipFrame = mDescription.getSamples(skipTime);
            } else if (skipTime < 0) {
                byte[] buffer = new byte[mDescription.getByteSize(-skipTime)];
                fifo1.write(buffer, buffer.length);
            }
            Logger.d(TAG, "skipTime: " + skipTime);
            isReady = true;
            speaker.prepare();

            mic.prepare();
            speaker.startNode();

            if (isSlice) {
                encoder.pausePush();
                videoencoder.pausePush();
            } else {
                encoder.resumePush();
                videoencoder.resumePush();
            }
            // The mic and the audio encoder start only on the speaker's first marker, and the
            // marker frame is passed to the mic's cutBuffer.
            speaker.setOnMarkerListen(new AudioNodeSpeaker.onMarkerListen() {
                @Override
                public void onMarkerFirst(int frame) {
                    if (status != SongStudioStatus.Previewing && status != SongStudioStatus.Stopped) {
                        Logger.d(TAG, "setOnMarkerListen: status " + status);
                        mic.startNode();
                        mic.cutBuffer(frame);
                        encoder.startNode();
                    }
                }
            });
        }
	}

	private void closeFile(FileOutputStream fileStream) {
	    if (fileStream != null) {
            try {
                fileStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
	
	@Override
	public void pause() {
		// Only Recording moves to Paused, and resume only reverses that move; other states are
		// ignored.
		if(status == SongStudioStatus.Recording) {
			status = SongStudioStatus.Paused;
			encoder.pause();
			videoencoder.pause();
			mic.pause();
			speaker.pause();
		}
	}

	@Override
	public void resume() {
		if (status == SongStudioStatus.Paused) {
			status = SongStudioStatus.Recording;
			mic.resume();
			speaker.play();
			encoder.resume();
			videoencoder.resume();
		}
	}
	
	/**
	 * Used by save(): it calls the previewing speaker's stopNoCallback rather than stopNode, and
	 * does nothing to the recording nodes.
	 */
	private void stopNoCallback() {
		SongStudioStatus prevStatus = status;
		closeFile();
		switch (prevStatus) {
		case Previewing:
			speaker.stopNoCallback();
			break;
		default:
			break;
		}
		
		if (imStop) {
			status = SongStudioStatus.Stopped;
		}
	}
	
	/**
	 * When immediately is false, status is left as it is, and the finish events counted by
	 * flistener move it to Stopped. encoder.stop gets 1 in that case and 0 otherwise.
	 */
	private void stop(boolean immediately) {
		Logger.d("SongStudio2", "status " + status + " imstop " + immediately);
        SongStudioStatus prevStatus = status;
        closeFile();
        switch (prevStatus) {
            case Previewing:
                speaker.stopNode();
                break;
            case Paused:
            case Recording:
                Logger.d("SongStudio2", "prevStatus: Recording ;; stoprtmpclient()");
                stopRtmpClient();
                speaker.stopNode();
                decoder.stopNode();
                mic.stopNode();
                if (!immediately) {
                    encoder.stop(1);
                } else {
                    encoder.stop(0);
                }

                videoencoder.stopNode();
                mAudioInput.stop();
                break;
            default:
                break;
        }


        if (immediately) {
            status = SongStudioStatus.Stopped;
        }
	}
	
	/**
	 * Ends the take at once, builds a fresh effect set to reverb, and records again; record()
	 * attaches the new effect through enableEffect.
	 */
	@Override
	public void retry() {
		stop(true);
		effect = new AudioEffect();
		effect.attachEffect("reverb");
        record();
	}
	
	/**
	 * Turns the two PCM files into an audio file. mixer is rewired to read the song file through
	 * mix1Callback on bus 0 and the recording through stub on bus 1, and saveEncoder pulls mixer
	 * after a 500 ms delay.
	 */
	public void save() {
        stopNoCallback();

        finishFlag = 0;

        fifo.clear();
        fifo1.clear();

        savedFrame = 0;

		status = SongStudioStatus.Saving;
		Logger.d(TAG, "status: " + status + "; totalDealyPos: " + totalDelayPos);
        // With a quit count of 1, the first counted finish ends the save and triggers the merge.
        savingQuitCount = 1;
        encoder.setFinishListener(flistener);

        saveEncoder.setInputNode(0, mixer);
        mixer.setName("mixer");
        mixer1.setName("mixer1");

        // Both files skip the slice start, and the recording is then shifted by totalDelayPos. A
        // value of -4000 puts 4000 zero bytes in fifo1, so the voice starts 4000 bytes late; +4000
        // skips 4000 recording bytes.
        long beginInRecord = mDescription.getByteSize(delayBeginMic);

        try {
            if (recordRos != null) {
                recordRos.close();
            }
            recordRos = new RandomAccessFile(BaseSongStudio.RecordFilePath, "r");

            recordRos.getChannel().position(beginInRecord);
            if (totalDelayPos < 0) {
                fifo1.clear();
                byte[] buffer = new byte[(int) -(totalDelayPos)];
                fifo1.write(buffer, buffer.length);
            } else if (totalDelayPos > 0){
                recordRos.skipBytes((int) totalDelayPos);
            }
        } catch (IOException e1) {
            e1.printStackTrace();
        }

        try {
            if (songRos != null) {
                songRos.close();
            }
            songRos = new RandomAccessFile(BaseSongStudio.songPcmFilePath, "r");
            songRos.getChannel().position(beginInRecord);
        } catch (IOException e1) {
            e1.printStackTrace();
        }

		if (effect != null) {
			effect.reset();
		}
		enableEffect(EffectEnable);

		mic.attachEffect(null);
		mixer.setInputNode(1, stub);
		stub.setRenderCallback(0, stubCallback);
		mixer.disableBus(1, false);
		mixer.setRenderCallback(0, mix1Callback);
		mixer.setRenderCallback(1, null);
		mixer.setInputNode(0, null);

        Logger.d("luoleisave", "begin");
        mBeginSave = System.currentTimeMillis();

        // mHandler posts to the looper of the thread that constructed this object.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {

                mixer.setFinishListener(flistener);
                saveEncoder.setFinishListener(flistener);
                saveEncoder.setFile(audioFilePath, mDescription);

                saveEncoder.startNode();
            }
        }, 500);

		Logger.d(TAG, "save staring");
	}

	/**
	 * Acts only while recording: it crops and rotates the frame unless origin is set, shows it,
	 * and pushes it when enough playback time has passed since the last push. With an encoder
	 * minimum of 40 ms the threshold is 40, so after a push at 1000 ms a frame at 1030 ms is
	 * dropped and one at 1041 ms is pushed.
	 */
	public void pushVideoData(byte[] buff, int Length, int Width, int Height, int nDegree, long percent, boolean origin) {
        if (videoencoder == null) {
            return;
        }
        if (status == SongStudioStatus.Recording) {
            byte[] frame = new byte[Length];
            if (!origin) {
              frame = processVideoData(buff, Width, Height, nDegree, percent);
            } else {
                System.arraycopy(buff, 0, frame, 0, Length);
            }

            long time = getTotalPlaybackTime();

            if (time - lastPlayTime > (MIN_DELAY_TIME > videoencoder.getMinDealyTime()?MIN_DELAY_TIME:videoencoder.getMinDealyTime())) {
                videoencoder.pushVideo(frame, time, origin);
                lastPlayTime = time;
                Logger.d(TAG, "push video: " + time);
            } else {
                Logger.d(TAG, "drop video: " + time);
            }
            // The preview view is drawn with every frame, dropped ones included, always at 480 by
            // 360.
            if (mPlayView != null) {
                mPlayView.drawFrame(480, 360, frame);
            }
        }
	}

    public long getRecordRosLength() {
        try {
            if (recordRos != null) {
                return recordRos.length();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return 0;
    }

    public long getRecordRosPointer() {
        try {
            if (recordRos != null) {
                return recordRos.getFilePointer();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Both song getters subtract the slice-start byte offset, so their values count from the slice
     * start.
     */
    public long getSongRosPointer() {
        try {
            if (songRos != null) {
                return songRos.getFilePointer() - mDescription.getByteSize(delayBeginMic);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return 0;
    }

    public long getSongRosLength() {
        if (songRos != null) {
            try {
                return songRos.length() - mDescription.getByteSize(delayBeginMic);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    /**
     * Milliseconds of audio produced so far during save.
     */
    public double getSavingProgress() {
        return mDescription.getMillsByFrame(savedFrame);
    }

    /**
     * Until any mic frames are counted, the decoder's duration scaled by 1000 is returned; after
     * that, the recorded mic time.
     */
    @Override
    public long getDuration() {
    	if (totalFrame == 0) {
    		return (long) (decoder.getDuration() * 1000);
    	} else {
    		return mDescription.getMillsByFrame(totalFrame);
    	}
		
	}

	@Override
	public long getCurrentPlaybackTime() {
		return speaker.getCurrentPlaybackTime();
	}

	/**
	 * True when the mic's getVice value exceeds 2.
	 */
	@Override
	public boolean isSinging() {
        int ret = mic.getVice();
        Logger.d("isSinging", "ret: " + ret);
        if (ret > 2) {
            return true;
        } else {
            return false;

        }
	}

	@Override
	public long getTotalPlaybackTime() {
		return speaker.getTotalPlaybackTime();
	}

	@Override
	public double getCurrentPitch() {
		return mic.getCurrentPitch();
	}

	@Override
	public void setPitch(int pitch) {
		if (soundEffect != null) {
			soundEffect.setPitch(pitch);
			if(pitchListener != null) {
				pitchListener.OnChange(pitch);
			}
		}
	}

	/**
	 * For the voice bus while recording, a preference flag keeps both mixers at 1.0 and applies
	 * the volume only in the mic. Otherwise all three nodes get the same volume.
	 */
	@Override
	public void setVolume(int bus, float volume) {
        if (bus == recordBus) {
            if (status == SongStudioStatus.Recording) {
                if (PrefUtil.getBoolean(AppContext.getContext(), "vivo_karaoke", false)) {
                    mixer.setInputVolume(bus, 1.0f);
                    mixer1.setInputVolume(bus, 1.0f);
                    mic.setInputVolume(bus, volume);
                    return;
                }
            }

            mixer.setInputVolume(bus, volume);
            mixer1.setInputVolume(bus, volume);
            mic.setInputVolume(bus, volume);
        } else {
            mixer.setInputVolume(bus, volume);
            mixer1.setInputVolume(bus, volume);
            mic.setInputVolume(bus, volume);
        }
	}

    /**
     * Turns the effect on, then sets the same type on the shared effect and on the mic.
     */
    @Override
    public void setEffectByName(int type) {
        enableEffect(true);
        effect.setEffectParam(type);
        mic.setEffectParam(type);
        Logger.d("luoleisetEffectParam", "setEffectParam: " + type);
    }

    @Override
    public void setEffectEnable(boolean enable) {
        enableEffect(enable);
    }

    private void closeFile() {
    	closeFile(mFile);
    	closeFile(mFile2);
    	closeFile(mFile3);
	}

    @Override
    public void stop() {
        Logger.d("SongStudio2", "luolei localvideoSong stop");
        stop(false);
    }

	/**
	 * Stops both publish channels if present, then the connection and the local file writer;
	 * stop() and flistener both call it.
	 */
	public void stopRtmpClient() {
	    if (mAudioInput != null) {
            mAudioInput.stop();
        }
        if (mVideoInput != null) {
            mVideoInput.stop();
        }
        RtmpClientManager2.getInstance().stopConnect(-1);
        Logger.d(TAG, "stopLocalFile");
        RtmpClientManager2.getInstance().stopLocalFile();
        Logger.d(TAG, "stopRtmpClient");
    }

    private int seekPos = 0;
	/**
	 * Takes a byte position counted from the slice start. In range, seekPos becomes position plus
	 * the byte size of delayBeginMic. mix1Callback applies it on its next file read and resets it
	 * to 0.
	 */
	public void seekToPosition(int position) {
		try {

			if (recordRos != null) {
                long calculatePos = position + totalDelayPos;
                if (calculatePos > recordRos.length()) {
                    position = (int) (recordRos.length() - totalDelayPos);
                } else if (calculatePos < 0) {
                    position = 0;
                } else {
                    seekPos = position;
                }
                seekPos += mDescription.getByteSize(delayBeginMic);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		Logger.d(TAG, "PositionseekToPosition" + position);
	}

	/**
	 * Converts milliseconds to bytes with mDescription, then seeks there.
	 */
	public void seekToMillsec(long millsec) {
		seekToPosition(mDescription.getByteSize(millsec));
	}

	public long getMillsByByte(long pos) {
		return mDescription.getMillsByByte(pos);
	}

	public byte[] getPauseData() {
		if (videoencoder != null) {
			return videoencoder.getPauseHolder();
		}
		return null;
	}

	/**
	 * Returns false until record() has created all four buffers.
	 */
	@Override
	public boolean isWritingByteBuffer() {
        if (recordBuffer1 == null || recordBuffer2 == null || songBuffer1 == null || songBuffer2 == null) {
            return false;
        }
        return recordBuffer1.isWriting || recordBuffer2.isWriting || songBuffer1.isWriting || songBuffer2.isWriting;
	}

	/**
	 * Each buffer is flipped, written at its file's current position and cleared for reuse. Record
	 * buffers go to recordRos and song buffers to songRos.
	 */
	@Override
	public void saveBuffer() {
        try {
            if (recordBuffer1 != null) {
                ((Buffer) recordBuffer1.getByteBuffer()).flip();
                recordRos.getChannel().write(recordBuffer1.getByteBuffer());
                ((Buffer) recordBuffer1.getByteBuffer()).clear();
            }

            if (recordBuffer2 != null) {
                ((Buffer) recordBuffer2.getByteBuffer()).flip();
                recordRos.getChannel().write(recordBuffer2.getByteBuffer());
                ((Buffer) recordBuffer2.getByteBuffer()).clear();
            }

            if (songBuffer1 != null) {
                ((Buffer) songBuffer1.getByteBuffer()).flip();
                songRos.getChannel().write(songBuffer1.getByteBuffer());
                ((Buffer) songBuffer1.getByteBuffer()).clear();
            }

            if (songBuffer2 != null) {
                ((Buffer) songBuffer2.getByteBuffer()).flip();
                songRos.getChannel().write(songBuffer2.getByteBuffer());
                ((Buffer) songBuffer2.getByteBuffer()).clear();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
	}

    /**
     * Stores the delay and converts delay plus initDelayTime into bytes in totalDelayPos. It then
     * moves the recording pointer to the song pointer plus that offset, rounded down to a multiple
     * of 4 and clamped at 0. Example: song pointer 10000 and offset -4410 give 5590, then 5588.
     */
    @Override
    public void setDelay(long delayTime, boolean reference) {
        if (recordRos != null) {
            totalDelayTime = delayTime;
            allDelayTime = totalDelayTime + initDelayTime;
            totalDelayPos = mDescription.getByteSize(allDelayTime);
            Logger.d(TAG, "seek totalDelayPos :" + totalDelayPos);
            Logger.d(TAG, "seekDelayTime :" + delayTime);
            Logger.d(TAG, "totalDelayTime :" + totalDelayTime);
            Logger.d(TAG, "initDelayTime: " + initDelayTime);
            Logger.d(TAG, "allDelayTime: " + allDelayTime);
            try {
                synchronized (recordRos) {
                    long currentPos = songRos.getFilePointer();
                    long updatePos = currentPos + totalDelayPos;
                    if (updatePos < 0) {
                        recordRos.seek(0);
                    } else {
                        recordRos.seek(updatePos / 4 * 4);
                    }
                }

            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }

    public void seek(double percent) {
        decoder.seek(percent);
    }

    /**
     * Ignored during save. A stopped speaker restarts the whole preview; otherwise playback
     * resumes.
     */
    public void previewPlay() {
        if (status == SongStudioStatus.Saving) {
            return;
        }
        if (speaker.isStopped()) {
            preview();
        } else {
            speaker.play();
        }
    }

    /**
     * Ignored during save. A stopped speaker restarts the whole preview; otherwise playback
     * pauses.
     */
    public void previewPause() {
        if (status == SongStudioStatus.Saving) {
            return;
        }
        if (speaker.isStopped()) {
            preview();
        } else {
            speaker.pause();
        }
    }

    public boolean isPreviewPause() {
        return speaker.isPaused() && status == SongStudioStatus.Previewing;
    }

    public boolean isPreviewStop() {
        return speaker.isStopped() && status == SongStudioStatus.Previewing;
    }

    public boolean isPlaying() {
        return speaker.isPlaying();
    }

    public void prepareForPlay() {
        speaker.prepare();
        decoder.prepare();
    }

	/**
	 * Calls stop() without immediacy first. Both files then reopen read-only at the slice start,
	 * the delay is reapplied, and mixer1 is rewired so bus 0 reads the song file through
	 * mix1Callback and bus 1 reads the recording through stub.
	 */
	public void preview() {
		stop();
        fifo.clear();
        fifo1.clear();
        effect.reset();
        if (isSlice) {
            delayBeginMic = mStartDelay;
        } else {
            delayBeginMic = 0;
        }
        long skipBegin = mDescription.getByteSize(delayBeginMic);
        try {
            if (recordRos != null) {
                recordRos.close();
            }

            recordRos = new RandomAccessFile(BaseSongStudio.RecordFilePath, "r");
            recordRos.getChannel().position(skipBegin);
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            if (songRos != null) {
                songRos.close();
            }

            songRos = new RandomAccessFile(BaseSongStudio.songPcmFilePath, "r");
            songRos.getChannel().position(skipBegin);
        } catch (IOException e1) {
            e1.printStackTrace();
        }

        Logger.d(TAG, "totaldealyTime: " + totalDelayTime);
        // setDelay repositions the reopened files, so it runs only after both opens.
        if (totalDelayTime != 0 || initDelayTime != 0) {
            setDelay(totalDelayTime, true);
        }
        status = SongStudioStatus.Previewing;
        Logger.d(TAG, "status: " + status + "; preview");
		if (effect != null) {
			effect.reset();
		}
		enableEffect(EffectEnable);
		mic.attachEffect(null);
		mixer1.setInputNode(1, stub);
		stub.setRenderCallback(0, stubCallback);
		stub.clean();
        mixer1.disableBus(1, false);
		mixer1.setRenderCallback(0, mix1Callback);
		mixer1.setRenderCallback(1, null);
		mixer1.setInputNode(0, null);
		
		speaker.prepare();
		speaker.startNode();
	}

    private Handler mHandler = new Handler();
    private long mBeginSave = 0;
    private long mCurrentSaveTime = 0;

	/**
	 * Plays any file straight from the decoder to the speaker, bypassing both mixers, and marks
	 * status Previewing.
	 */
	public void play(String label) {
		status = SongStudioStatus.Previewing;
		decoder.prepare();
		decoder.setDataSource(label, mDescription);
		speaker.setOutputStreamFormat(mDescription);
		speaker.setInputNode(0, decoder);
		speaker.prepare();
		decoder.startNode();
		speaker.startNode();
	}

}
