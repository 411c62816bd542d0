/*
 * Runs a karaoke session on a graph of audio nodes: a decoder for the backing track, a mic, two
 * mixers, a speaker and an encoder. While recording, the mic callback writes raw voice PCM into
 * two alternating buffers backed by one RandomAccessFile, and mixer1 sends the backing track (plus
 * the voice in real-time headphone mode) to the speaker. Preview reopens that file read-only and
 * plays it through a stub node on mixer1's record bus next to a fresh decode of the track. Save
 * feeds the same file through the stub into the main mixer, whose output the encoder writes to
 * mixedSong.recordPath. The shared status field selects what every render callback does, and a
 * finish listener counts node completions before moving to Stopped; delay and seek requests go
 * through mHandler.
 */
package com.garretra.songstudio;

import android.os.Handler;
import android.os.Message;

import com.gallavia.ksing.AppContext;
import com.gallavia.ksing.bean.Song;
import com.melnodex.common.util.DensityUtils;
import com.melnodex.oldboy.log.Logger;
import com.gallavia.ksing.utils.PrefUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

public class SongStudio2 extends BaseSongStudio{
    public final static String TAG = "SongStudio2";
    /**
     * Input bus indices used on both mixers; each callback also uses them to choose fifo (song) or
     * fifo1 (record).
     */
    public static final int songBus = 0;
    public static final int recordBus = 1;
    /**
     * Runs once when the class is initialised, so the native libraries are loaded before any
     * instance or node is built.
     */
    static
    {
        System.loadLibrary("openh264");
        System.loadLibrary("ffmpeg");
        System.loadLibrary("ffmpeg_jni");
    }
    /**
     * Raw voice PCM at RecordFilePath: opened read-write by record(), reopened read-only by
     * preview() and save(), and closed and set to null by the finish listener.
     */
    private RandomAccessFile recordRos = null;
    /**
     * Both buffers wrap recordRos; micCallback fills one until hasCanPut returns false, then
     * switches to the other, and saveBuffer writes both out.
     */
    private PreviewByteBuffer recordBuffer1 = null;
    private PreviewByteBuffer recordBuffer2 = null;
    private FFAudioDecoder decoder = new FFAudioDecoder();
    private FFAudioDecoder saveDecoder=new FFAudioDecoder();
    /**
     * Takes mixer as its input and writes to mixedSong.recordPath once save() starts it.
     */
    private FFAudioEncoder encoder = new FFAudioEncoder();
    private AudioNodeSpeaker speaker = new AudioNodeSpeaker();

    /**
     * mixer feeds the encoder during save; mixer1 feeds the speaker for recording and preview.
     */
    private AudioNodeMixer mixer = new AudioNodeMixer();
    private AudioNodeMixer mixer1 = new AudioNodeMixer();

    private AudioNodeMic mic = new AudioNodeMic(8192);
    /**
     * Supplies the recorded file to a mixer's record bus during preview and save; its data comes
     * from stubCallback.
     */
    private AudioNodeStub stub=new AudioNodeStub();
    boolean isHeadPhone = false;
    boolean isRealTime = false;
    /**
     * Set by setSkipTime: record() turns a positive value into skipFrame and writes a negative
     * value into fifo1 as leading silence.
     */
    long skipTime = 0;
    boolean isTimeAdjusted = false;
    /**
     * record() resets this to 0; while it is 0, getDuration falls back to the decoder's duration.
     */
    long totalFrame = 0;
    /**
     * Frames used up during save; getSavingProgress turns the total into seconds.
     */
    long savedFrame = 0;
    long skipFrame = 0;
    boolean imStop = true;
    /**
     * micCallback drops all mic data until record() sets this flag, just before the nodes start.
     */
    boolean isReady = false;
    AudioEffect effect = new AudioEffect();
    AudioEffect soundEffect = new AudioEffect();
    int latency = 0;
    /**
     * Bytes per frame of the mixer output, set in configRealTime; the callbacks multiply frame
     * counts by it to get byte counts and divide byte counts by it to get frames.
     */
    int mixerFrameSize = 0;
    /**
     * fifo serves the song bus and fifo1 the record bus; configRealTime sizes each at ten times
     * latency.
     */
    AudioWrapBuffer fifo;
    AudioWrapBuffer fifo1;

    public String recordFifoFileURL = DensityUtils.getStorageDir() + "/recorFifo.mp4";
    File outputFile = new File(recordFifoFileURL);
    FileOutputStream fos = null;
    /**
     * Signed value: save() pads fifo1 with silence when it is negative and skips that many file
     * bytes when it is positive.
     */
    private long totalDelayPos;//总延迟（毫秒）转换成音轨的pos



    /**
     * Render callback for mixer's record bus, registered in configRealTime and removed by save().
     * It returns a frame count. During Saving or Paused it moves file bytes through the bus's
     * fifo. During Recording it waits for the fifo to hold a full block. In any other state it
     * reports a full block without touching the buffer.
     */
    AudioNode.RenderCallback mixCallbackRT = new AudioNode.RenderCallback() {
        @Override
        public int renderCallback(int bus, byte[] buffer, int buffersize) {
            int ret = 0;
            AudioWrapBuffer wrapBuffer;
            if (bus == songBus) {//伴奏fifo
                wrapBuffer = fifo;
            } else {//录音fifo
                wrapBuffer = fifo1;
            }
            if(status == SongStudioStatus.Saving || status == SongStudioStatus.Paused){
                try {
                    // Reads up to one block of bytes; with 4-byte frames and buffersize 1024 that
                    // is 4096 bytes, and a full read gives readframes 1024.
                    ret = recordRos.read(buffer, 0, mixerFrameSize*buffersize);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if(ret >0){
                    wrapBuffer.write(buffer, ret );
                }
                int readframes = wrapBuffer.read(buffer, mixerFrameSize*buffersize)/mixerFrameSize;

                // Throttles a full block while the decoder is not at status 6: sleeps half a
                // block's duration until the encoder has room for five blocks and the decoder
                // holds at least 5*buffersize, or until status leaves Saving.
                while(decoder.getStatus()!=6 && readframes == buffersize){
                    if((encoder.getBufferRemainSize()>= mixerFrameSize *buffersize * 5 &&
                            decoder.getBufferUsedSize()>= buffersize * 5)||status != SongStudioStatus.Saving)
                        break;
                    long mills = mixer.getOutputStreamFormat().getMillsByFrame(buffersize);
                    try {
                        Thread.sleep(mills/2);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    Logger.debug(TAG, "encoder buffer mixCallbackRT: "+encoder.getBufferRemainSize());
                }
                Logger.debug(TAG,"recordRos readframes: "+readframes+"; frames: " +buffersize+"; buffers: "+encoder.getBufferRemainSize() +"; min: "+ buffersize*3* mixerFrameSize);

                savedFrame+=readframes;
                // A short read means the record file ran out; on the record bus this sets the
                // decoder to status 3 unless it is already at status 6.
                if(readframes < buffersize){//录音bus用完，mixer混音结束
                    if(bus == recordBus && decoder.getStatus()!=6)
                        decoder.setStatus(3);
                }
            }else if(status == SongStudioStatus.Recording) {
                // Waits in half-block sleeps until the fifo holds a full block, status leaves
                // Recording, or the decoder is at status 6 with less than one block buffered.
                while((decoder.getStatus()!=6 ||
                    decoder.getBufferUsedSize() >= mixerFrameSize*buffersize )) {
                    int recordBusRemainSize = wrapBuffer.contentSize();
                    if (recordBusRemainSize >= mixerFrameSize * buffersize) {//fifo有足够的buffer给mixer
                        break;
                    }
                    if(status != SongStudioStatus.Recording)
                        break;
                    long mills = mixer.getOutputStreamFormat().getMillsByFrame(buffersize);
                    try {
                        Thread.sleep(mills/2);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                ret = wrapBuffer.read(buffer, mixerFrameSize * buffersize) / mixerFrameSize;
                // A short block while still recording means the input has run dry, so the mic (if
                // running) and the speaker are stopped synchronously.
                if (ret <buffersize && status == SongStudioStatus.Recording)
                {
                        if(mic.isRunning)
                        {
                            mic.syncStop();
                        }
                        speaker.syncStop();
                }
            }else{
                ret = buffersize;
            }
            return ret;
        }
    };
    protected boolean recordBufferBus1 = true;
    protected boolean songBufferBus1=true;

    /**
     * Registered on both mixer1 buses by configRealTime; preview() later clears them so mixer1
     * reads its input nodes. During Recording it reports a full block and stops mic and speaker
     * once it is asked for no frames while the decoder is at status 3 or 6. In Previewing or
     * Saving the record bus reads file bytes and the song bus reports none.
     */
    AudioNode.RenderCallback mix1Callback = new AudioNode.RenderCallback() {

        @Override
        public int renderCallback(int bus, byte[] buffer, int buffersize) {
            int ret = buffersize;

            if (status == SongStudioStatus.Recording) {

                if (buffersize <= 0 && (decoder.getStatus()==6 || decoder.getStatus()==3)) {
                    if (mic.isRunning) {
                        mic.syncStop();
                    }
                    speaker.syncStop();

                }
            }

            else if ((status == SongStudioStatus.Previewing || status == SongStudioStatus.Saving)) {


                if (bus == recordBus) {
                    try {
                        ret = recordRos.read(buffer, 0, mixer1.getSampleSize() * buffersize);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                else if (bus == songBus) {
                    ret = 0;
                }
                // RandomAccessFile.read returns -1 at end of file; that becomes 0 frames, and any
                // other byte count is turned into frames.
                if (ret < 0)
                    ret = 0;
                else
                    ret /= mixer1.getSampleSize();


            }
            return ret;
        }

    };

    /**
     * Mic output callback on bus 0; it always reports the full block. It stores data only while
     * Recording and after isReady, sending each block to the active PreviewByteBuffer.
     */
    AudioNode.RenderCallback micCallback = new AudioNode.RenderCallback() {

        @Override
        public int renderCallback(int bus, byte[] buffer, int buffersize) {
            int ret = buffersize;


            if ((status == SongStudioStatus.Recording)&& isReady) {

                // seek() restarts the decoder mSeekDelay ms before the target, so the mic blocks
                // captured during that lead-in are counted and dropped here rather than stored.
                // For example, seeking to 12000 ms drops the first 5000 ms of frames.
                if(hasSeek) {
                    if(hasSkipFrames<mSeekDelayFrames) {
                        hasSkipTime+=mDescription.getMillsByFrame(buffersize);
                        hasSkipFrames+=buffersize;
                        Logger.debug(TAG,"hasSkipTime: "+hasSkipTime +"; ret: "+buffersize+"; time: "+mDescription.getMillsByFrame(buffersize)+"; seekDelay: "+mSeekDelay
                        +"; hasSkipFrames: "+hasSkipFrames+"; seekDelayFrames: "+mSeekDelayFrames);
                        return buffersize;
                    }
                }


                // When the active buffer refuses a block, the flag flips so the next block goes to
                // the other buffer.
                if (recordBufferBus1) {
                    if (null != recordBuffer1) {
                        if (false == recordBuffer1.hasCanPut(buffer, 0, mixer1.getSampleSize() * buffersize)) {
                            recordBufferBus1 = false;
                        }
                    }
                }
                else if (null != recordBuffer2) {
                    if (false == recordBuffer2.hasCanPut(buffer, 0, mixer1.getSampleSize() * buffersize)) {
                        recordBufferBus1 = true;
                    }
                }
            }
            return ret;
        }

    };
    /**
     * Stub callback on bus 1. During Saving it pushes file bytes through fifo1 and throttles like
     * mixCallbackRT. During Previewing it either performs a pending seek from seekPos or reads a
     * block from the file. It returns a frame count.
     */
    AudioNode.RenderCallback stubCallback = new AudioNode.RenderCallback() {

        @Override
        public int renderCallback(int bus, byte[] buffer, int buffersize) {
            int ret = buffersize;

                if(status == SongStudioStatus.Saving){//录音混音保存
                    ret = 0;
                    try {
                        ret= recordRos.read(buffer, 0, mixerFrameSize*buffersize);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if(ret >0){
                        fifo1.write(buffer, ret );
                    }
                    int readframes = fifo1.read(buffer, mixerFrameSize*buffersize)/mixerFrameSize;
                    // Sleeps in half-block steps while the encoder lacks room for five blocks and
                    // the decoder, at status 2, holds fewer than five blocks' worth of bytes; it
                    // leaves if status leaves Saving.
                    while(readframes== buffersize){//当录音bus读取够了buffersize就向encoder发出数据
                        if(encoder.getBufferRemainSize()>= mixerFrameSize *buffersize * 5 &&
                                (decoder.getBufferUsedSize()>= buffersize * 5 * mixerFrameSize || decoder.mStatus != 2))
                            break;
                        if(status != SongStudioStatus.Saving)
                            break;
                        long mills = mixer.getOutputStreamFormat().getMillsByFrame(buffersize);
                        try {
                            Thread.sleep(mills/2);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        Logger.debug(TAG,"decoder.stats: "+decoder.mStatus);
                        Logger.debug(TAG,"encoder buffer: "+encoder.getBufferRemainSize()+"; decoder.getBufferUsedSize: "+decoder.getBufferUsedSize());
                    }
                    savedFrame+=readframes;
                    ret=readframes;
                }else if ((status == SongStudioStatus.Previewing )) {
                    // Starts as a byte count so the division at the end gives buffersize frames
                    // when the seek branch reads nothing.
                    ret =  buffersize * mixer1.getSampleSize();

                    if (seekPos > 0) {

                        // previewPause and the isSeeking flag keep further seekToPosition calls
                        // out until playback resumes.
                        isSeeking = true;
                        previewPause();
                        // Rounds down to a multiple of 4 bytes, e.g. 100003 becomes 100000.
                        seekPos = seekPos / 4 * 4;
                        try {
                            long pos = mDescription.getFramesByByte(seekPos);
                            // Aligns the frame position down to a multiple of 1024: 25000 frames
                            // become 25000 - 424 = 24576.
                            long tmp = pos % 1024;
                            pos = pos - tmp;
                            long time = mDescription.getMillsByFrame(pos);
                            long timeDecoder = time;
                            if(seekPos+totalDelayPos>0) {
                                // Places the file at the requested time plus the delay offset,
                                // rounded down to 4 bytes, before the decoder restarts.
                                recordRos.getChannel().position((mDescription.getByteSize(time)+totalDelayPos)/4*4);
                                speaker.flush();
                                decoder.stopDecoder();
                                decoder.setDataSource(song.banzouPath, mDescription);
                                if(isSlice){
                                    decoder.setStartEndTime(sliceBegin+(float)(time/1000.0),sliceEnd);
                                }else{
                                    decoder.setStartEndTime((float)(time/1000.0),-1);
                                }


                                if (null != soundEffect)
                                    soundEffect.reset();
                                decoder.startDecoder();
                                // The decoder may start at a different time than requested; this
                                // actual begin time is used to realign the voice file.
                                timeDecoder = decoder.getBeginTime();
                                Logger.debug(TAG, "timeDecoder: "+timeDecoder+"; size: " + 176400L * timeDecoder/1000 +"; len: "+recordRos.length());
                                // In slice mode the decoder time is measured from the song start,
                                // so sliceBegin is taken off to measure from the recording start.
                                if(isSlice){
                                    if(timeDecoder >sliceBegin*1000)
                                        timeDecoder = (long)(timeDecoder - sliceBegin*1000);
                                    Logger.debug(TAG, " slice timeDecoder: " + timeDecoder);

                                }
                                stub.clean();
                                // Second positioning, so the voice file matches the time the
                                // decoder really begins at.
                                recordRos.getChannel().position((mDescription.getByteSize(timeDecoder)+totalDelayPos)/4*4);
                                hasSeek = true;
                                // getCurrentPlaybackTime adds this offset to the speaker's time,
                                // since the speaker counts again from the restart.
                                mSeekTime = timeDecoder;
                                Logger.debug(TAG, "recordRos.position: " + recordRos.getFilePointer()+"; time: "+mDescription.getMillsByByte(recordRos.getFilePointer())
                                        +"; currentTime: "+decoder.getBeginTime());
                            }


                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // Cleared so the next callback reads the file normally instead of seeking
                        // again.
                        seekPos = 0;
                        try {
                            Thread.sleep(200);
                        } catch (Exception exx) {
                        }
                        previewPlay();
                        isSeeking = false;

                    } else {

                        try {
                            if (recordRos != null)
                                ret = recordRos.read(buffer, 0, buffersize * mixer1.getSampleSize());
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                    }

                    if (ret < 0)
                        ret = 0;
                    else
                        ret /= mixer1.getSampleSize();



            }
            return ret;
        }

    };


    /**
     * The effect goes on the stub in Previewing and Saving, since the recorded file flows through
     * it, and on the mic in all other states. mic.enableEffect is called in every case. The flag
     * is stored so preview, save and record can apply it again.
     */
    public void enableEffect(boolean b) {
        AudioNode node;
        switch (status)
        {
            case Previewing:
            case Saving:
                node=stub;
                break;
            default:
                node = mic;
                break;
        }



        EffectEnable = b;
        if (b)
        {
            node.attachEffect(effect);
        }
        else
        {
            node.attachEffect(null);
        }
        mic.enableEffect(b);

    }

    public SongStudio2(Song song) {
        this(song, true, sd_44K);
    }

    public SongStudio2(Song song, boolean isRealTime){
        this(song, isRealTime, sd_44K);
    }

    /**
     * A null description falls back to sd_44K. mixedSong is a clone of song, or an empty Song if
     * cloning fails; configRealTime then wires the node graph once.
     */
    public SongStudio2(Song song, boolean isRealTime, StreamDescription mDescription) {
        this.song = song;
        this.isRealTime = isRealTime;
        if (mDescription != null)
            this.mDescription = mDescription;
        else
            this.mDescription = BaseSongStudio.sd_44K;


        try {
            mixedSong = (Song) song.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            mixedSong = new Song();
        }
        configRealTime();
    }

    /**
     * Counts finishing nodes. Preview and recording finish at 3 counted finishes; save() sets
     * savingQuitCount to 1, so while Saving the first counted finish ends the session.
     */
    int finishFlag = 0;
    public int savingQuitCount = 3;
    /**
     * Only speaker, decoder, mic and encoder finishes are counted, and callbacks are ignored while
     * Previewing. When the count reaches the threshold, the count is reset, the owner is notified,
     * the file is closed and set to null, status becomes Stopped, and a pending retry starts
     * recording again.
     */
    AudioNode.FinishListener flistener = new AudioNode.FinishListener() {

        @Override
        public void onFinished(AudioNode node) {
            Logger.debug(TAG, "onFinished status = " + status+" :"+node.getClass()+"; savingQuitCount: "+savingQuitCount);
            Logger.debug(TAG, "before finishFlag = " +finishFlag+"; quitCount: "+3);
            int quitCount = 3;
            if(status == SongStudioStatus.Previewing) {
                Logger.debug(TAG, "status previewing: return");
                return;
            }
            if(status == SongStudioStatus.Saving)
                quitCount = savingQuitCount;
            AudioNode.AudioNodeType type = node.getType();
            switch (type){
                case  AudioNodeType_Speaker:
                case  AudioNodeType_Decoder:
                case  AudioNodeType_Mic:
                case  AudioNodeType_Encoder:
                    finishFlag++;
                    break;
                default:
                    break;
            }

            Logger.debug(TAG, "finishFlag = " +finishFlag+"; quitCount: "+quitCount+"; type: "+type);
            if (finishFlag == quitCount) {
                finishFlag = 0;

                if (onFinishListener != null) {
                    Logger.debug(TAG, "Saving onFinishListener status = " + status);
                    onFinishListener.onFinished(SongStudio2.this);
                }
                try {
                    if (recordRos != null)
                        recordRos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }finally {
                    recordRos = null;
                }
                status = SongStudioStatus.Stopped;

                Logger.debug(TAG, "status: " +status+"; onFinished");
                // Set by retry() while recording or paused; record() clears it first, so each
                // retry restarts only once.
                if(callRetry)
                    record();
            }
        }
    };

    @Override
    protected void finalize() throws Throwable {
        Logger.debug(TAG, "finalize");
        super.finalize();
    }

    public double getSavingProgress() {
        return mDescription.getMillsByFrame(savedFrame) / 1000.0;
    }

    @Override
    public double getCurrentPitch() {
        return mic.getCurrentPitch();
    }

    /**
     * After a seek the speaker counts from the restart, so mSeekTime is added, and in slice mode
     * sliceBegin is taken off. For example, mSeekTime 30000, speaker 2000 and sliceBegin 10 give
     * 22000 ms.
     */
    @Override
    public long getCurrentPlaybackTime() {
        long adjustTime = 0;
        if(hasSeek) {
            if(isSlice) {
                Logger.debug(TAG, "sliceBegin: "+sliceBegin +"; sliceEnd: "+sliceEnd+ "; delayBeginMic: "+delayBeginMic +"; seektime: "+mSeekTime+"; seekDelay: "+ mSeekDelay);
                adjustTime=(long) (sliceBegin*1000);
            }
            return (long) mSeekTime + speaker.getCurrentPlaybackTime() - adjustTime;
        }
        else {


            return speaker.getCurrentPlaybackTime();
        }
    }

    /**
     * Decoder duration (seconds to ms) while totalFrame is 0. Otherwise it is totalFrame less the
     * frames of the delayBeginMic lead-in, or all of totalFrame when there is no lead-in.
     */
    @Override
    public long getDuration() {
        if(totalFrame == 0)
        {
            return (long) (decoder.getDuration() * 1000.0);
        }else if(delayBeginMic > 0){

            long temp = totalFrame - mDescription.getFramesByByte(mDescription.getByteSize(delayBeginMic));
            return  mDescription.getMillsByFrame(temp);
        }else{
            return  mDescription.getMillsByFrame(totalFrame);
        }
    }


    public long getMillsByByte(long size){
        return mDescription.getMillsByByte(size);
    }

    /**
     * Leaves out the delayBeginMic lead-in at the start of the file; returns 0 when no file is
     * open or the I/O fails.
     */
    public long getRecordRosLength()
    {
        long ret=0;
        try {
            if (recordRos!= null)
                ret = recordRos.length()-mDescription.getByteSize(delayBeginMic);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return ret;
    }
    /**
     * File position less the lead-in bytes; 0 when no file is open or the I/O fails.
     */
    public long getRecordRosPointer()
    {
        long ret=0;
        try {
            if (recordRos!= null)
                ret = recordRos.getFilePointer()-mDescription.getByteSize(delayBeginMic);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return ret;
    }

    @Override
    public long getTotalPlaybackTime() {
        return getCurrentPlaybackTime();
    }

    public boolean isPlaying() {
        return speaker.isPlaying();
    }

    @Override
    public boolean isSinging() {
        // Any positive mic value counts as singing.
        int ret = mic.getVice();
        Logger.debug("isSinging", "ret: " + ret);
        if(ret>0)
            return true;
        else
            return false;
    }



    @Override
    public boolean isWritingByteBuffer() {
        // Reports writing only when both buffers exist and at least one has isWriting set.
        if (recordBuffer1 != null && recordBuffer2 != null)
            return recordBuffer1.isWriting || recordBuffer2.isWriting;
        else
            return false;
    }

    /**
     * Acts only while Recording and only for the "headphone" key; value is cast to boolean, so a
     * value that is not a Boolean throws. The voice reaches the speaker through mixer1 only in
     * real-time mode with headphones; otherwise the record bus stays disabled.
     */
    @Override
    public void onValueChanged(String key, Object value) {
        if (status != SongStudioStatus.Recording)
            return;
        if (key.equals("headphone")) {
            isHeadPhone = (boolean) value;
            if (isHeadPhone) {
                mic.changeVoicePlayBack(1);
            } else
            {
                mic.changeVoicePlayBack(0);
            }

            if (!isRealTime) {
                mixer1.disableBus(recordBus, true);
            }else
            {
                if(!isHeadPhone)
                {
                    mixer1.disableBus(recordBus, true);
                }
                else
                {
                    mixer1.disableBus(recordBus, false);
                }

            }
        }

    }

    /**
     * Allowed only from Recording; the encoder, speaker and mic are all paused so they stay in
     * step.
     */
    @Override
    public void pause() {

        if( status != SongStudioStatus.Recording )
            return;
        status = SongStudioStatus.Paused;
        Logger.debug(TAG, "status: " +status+"; pause");
        encoder.pause();
        speaker.pause();
        mic.pause();
    }


    /**
     * Stops any recording, reopens the voice file read-only at the delayBeginMic offset, and
     * rebuilds mixer1 with the stub on the record bus and the decoder on the song bus. It then
     * starts the decoder, waits 200 ms, drops the finish listeners and starts the speaker. A
     * stored delay is applied last, through the handler.
     */
    public void preview() {
        stop(true);
        fifo.clear();
        fifo1.clear();
        if(isSlice) {
            delayBeginMic = mStartDelay;
        }
        else
            delayBeginMic = 0;
        long delayMsg = mDescription.getByteSize(delayBeginMic);
        try {
            if(recordRos!=null)
                recordRos.close();
            recordRos = new RandomAccessFile(RecordFilePath, "r");
            recordRos.getChannel().position(delayMsg);
        } catch (IOException e) {
            e.printStackTrace();
        }
        hasSeek = false;
        mSeekTime = 0;


        status = SongStudioStatus.Previewing;
        Logger.debug(TAG, "status: " +status+"; preview");
        Logger.debug(TAG, "preview delayBeginMic: "+delayMsg);
        if (null != effect)
            effect.reset();
        enableEffect(EffectEnable);
        // enableEffect has just put the effect on the stub in this state; it is removed from the
        // mic so the voice is processed only once.
        mic.attachEffect(null);
        mixer1.setInputNode(recordBus,stub);
        stub.setRenderCallback(1,stubCallback);
        mixer1.disableBus(recordBus, false);
        // Removes the render callbacks so mixer1 pulls data from its input nodes instead.
        mixer1.setRenderCallback(0, null);
        mixer1.setRenderCallback(1, null);
        mixer1.setInputNode(songBus, decoder);


        speaker.flush();

        speaker.setOutputStreamFormat(mDescription);

        speaker.setInputNode(0, mixer1);
        decoder.setDataSource(song.banzouPath, mDescription);
        if(isSlice) {
            decoder.setStartEndTime(sliceBegin + (float) (delayBeginMic / 1000.0), sliceEnd);
        }else
            decoder.setStartEndTime(-1, -1);
        decoder.reset();
        if(null != soundEffect )
            soundEffect.reset();
        setPitch(mPitch);
        decoder.startNode();
        try {
            Thread.sleep(200);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // With no listeners, nodes finishing during preview are not counted toward finishFlag.
        cleanListen();
        speaker.prepare();
        speaker.startNode();
        Logger.debug(TAG, "totaldealyTime: "+totalDelayTime);
        if(totalDelayTime!=0||initDelayTime!=0)
            setDelay(totalDelayTime,true);
    }

    /**
     * Ignored while Saving; a stopped speaker means playback ended, so preview restarts from the
     * beginning instead of pausing.
     */
    public void previewPause() {
        if (status == SongStudioStatus.Saving) {
            return;
        }
        if (speaker.isStopped()) {
            preview();
        }
        else
            speaker.pause();
    }

    /**
     * Ignored while Saving; restarts preview if the speaker has stopped, otherwise resumes it.
     */
    public void previewPlay() {
        if (status == SongStudioStatus.Saving) {
            return;
        }
        if (speaker.isStopped())
            preview();
        else
            speaker.play();
    }


    /**
     * Called once from the constructor. It attaches the shared finish listener, names the "sox"
     * and "pitch" effects, registers the callbacks, and sets the format of the mixers, mic and
     * speaker. The first latency value is replaced by the byte size of 1000 ms, so each fifo holds
     * ten times that.
     */
    void configRealTime() {
        decoder.setFinishListener(flistener);
        mixer.setFinishListener(flistener);
        speaker.setFinishListener(flistener);
        encoder.setFinishListener(flistener);
        mic.setFinishListener(flistener);
        effect.attachEffect("sox");
        soundEffect.attachEffect("pitch");
        soundEffect.reset();
        setPitch(0);
        mic.setRenderCallback(0, micCallback);
        mic.setRecordException(mRecordException);
        mixer1.setOutputStreamFormat(mDescription);
        mixer1.setInputBusNumber(2);
        mixer1.setRenderCallback(0, mix1Callback);
        mixer1.setRenderCallback(1, mix1Callback);

        mixer.setOutputStreamFormat(mDescription);
        mixer.setInputBusNumber(2);
        mixer.setRenderCallback(recordBus, mixCallbackRT);
        mixerFrameSize = mixer.getOutputStreamFormat().getSampleSize();

        mic.setOutputStreamFormat(mDescription);

        speaker.setOutputStreamFormat(mDescription);
        speaker.setInputNode(0, mixer1);
        encoder.setInputNode(0, mixer);
        latency = mDescription.getByteSize(speaker.getLatency()+mic.getLatency());
        latency= mDescription.getByteSize(1000);
        fifo=new AudioWrapBuffer(10*latency);
        fifo1=new AudioWrapBuffer(10*latency);

    }
    /**
     * Attaches flistener to every counted node; cleanListen removes them all again.
     */
    private void initAllListen() {
        decoder.setFinishListener(flistener);
        mixer.setFinishListener(flistener);
        speaker.setFinishListener(flistener);
        encoder.setFinishListener(flistener);
        mic.setFinishListener(flistener);
    }

    private void cleanListen(){
        decoder.setFinishListener(null);
        mixer.setFinishListener(null);
        speaker.setFinishListener(null);
        encoder.setFinishListener(null);
        mic.setFinishListener(null);
    }

    /**
     * The pitch effect goes on the decoder, so only the backing track is shifted.
     */
    private void enablePitch(boolean enable) {
        AudioNode node = this.decoder;
        if (enable) {
            node.attachEffect(soundEffect);
        } else {
            node.attachEffect(null);
        }
    }
    /**
     * Lead-in in ms at the start of the voice file in slice mode; preview and save turn it into a
     * starting byte offset.
     */
    private long delayBeginMic = 0;
    boolean callRetry = false;
    /**
     * Deletes the old PCM files, opens the voice file read-write with two 512000-byte buffers on
     * it, and sets Recording. It then prepares the decoder, the encoder file and the mic and
     * starts the speaker. The mic starts only from the speaker's first marker callback, which does
     * nothing once status has left recording.
     */
    @Override
    public void record() {
        callRetry = false;

        try {
            File file = new File(songPcmFilePath);
            if (file.exists()) {
                file.delete();
            }
            file = new File(RecordFilePath);
            if (file.exists()) {
                file.delete();
            }
            recordRos = new RandomAccessFile(RecordFilePath, "rw");


            int recordBufferLen = 512 * 1000;

            recordBuffer1 = new PreviewByteBuffer(recordBufferLen, recordRos);
            recordBuffer2 = new PreviewByteBuffer(recordBufferLen, recordRos);


        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        status = SongStudioStatus.Recording;
        Logger.debug(TAG, "status: " +status+"; record");
        if (!isRealTime)
            mixer1.disableBus(recordBus, true);
        fifo.clear();
        fifo1.clear();

        speaker.setFinishListener(flistener);
        totalFrame = 0;
        mixer1.setInputNode(songBus, decoder);
        decoder.setDataSource(song.banzouPath, mDescription);
        decoder.reset();
        if(null != soundEffect )
            soundEffect.reset();
        setPitch(mPitch);
        if (isSlice) {
            decoder.setStartEndTime(sliceBegin, sliceEnd);
            delayBeginMic = mStartDelay;
        } else {
            decoder.setStartEndTime(-1, -1);
            delayBeginMic = 0;
        }
        decoder.startNode();
        encoder.setFile(mixedSong.recordPath, mDescription);
        mic.setRecordException(mRecordException);
        mic.reset();
        enableEffect(EffectEnable);
        stub.attachEffect(null);
        // status was set to Recording above, so this returns only if it has since changed to
        // Previewing or Stopped.
        if(status == SongStudioStatus.Previewing||status == SongStudioStatus.Stopped)
            return;
        mixer1.setInputNode(recordBus,mic);
        if (skipTime > 0) {
            skipFrame = mDescription.getSamples(skipTime);
        } else if (skipTime < 0) {
            byte[] empty = new byte[mDescription.getByteSize(-skipTime)];
            fifo1.write(empty, empty.length);
        }
        Logger.debug(TAG, "skipTime: " +skipTime);
        isReady = true;
        speaker.prepare();
        mic.prepare();
        speaker.startNode();
        mixer.setFinishListener(flistener);
        encoder.setFinishListener(flistener);
        speaker.setOnMarkerListen(new AudioNodeSpeaker.onMarkerListen() {
            @Override
            public void onMarkerFirst(int max) {
                if(status == SongStudioStatus.Previewing||status == SongStudioStatus.Stopped)
                    return;
                mic.startNode();
                mic.cutBuffer(max);
            }
        });
        initAllListen();
    }


    /**
     * Allowed only from Paused; the speaker, mic and encoder resume in that order.
     */
    @Override
    public void resume() {
        if( status != SongStudioStatus.Paused )
            return;
        status = SongStudioStatus.Recording;
        Logger.debug(TAG, "status: " +status+"; recording");
        speaker.play();
        mic.resume();
        encoder.resume();
        Logger.debug(TAG, "resume end");
    }

    /**
     * From Initted it records at once. From Paused or Recording it stops the nodes, and the finish
     * listener calls record() once they finish. In other states it does nothing.
     */
    @Override
    public void retry() {
        if(status == SongStudioStatus.Initted)
            record();
        else if(status == SongStudioStatus.Paused ||status == SongStudioStatus.Recording) {
            callRetry = true;
            stop(true);

        }

    }

    /**
     * Rebuilds the graph so the recorded file (through the stub) and a fresh decode are mixed into
     * the encoder. Listeners are removed before stop so the stop is not counted as a finish. The
     * encoder is started 500 ms later on mHandler, with its listeners attached again.
     */
    public void save() {

        finishFlag = 0;
        cleanListen();
        stop(true);
        fifo.clear();
        fifo1.clear();
        savedFrame = 0;
        finishFlag = 0;
        status = SongStudioStatus.Saving;

        savingQuitCount = 1;

        mixer.setName("mixer");
        mixer1.setName("mixer1");

        long delayMsg = mDescription.getByteSize(delayBeginMic);

        try
        {
            if (recordRos != null)
                recordRos.close();
            recordRos = new RandomAccessFile(RecordFilePath, "r");
            recordRos.getChannel().position(delayMsg);
            // A negative delay is written as that many zero bytes into fifo1 as leading silence; a
            // positive one skips that many file bytes. Both are cast to int.
            if(totalDelayPos <0){
                fifo1.clear();
                byte[] bytes = new byte[(int)(-totalDelayPos)];
                fifo1.write(bytes,bytes.length);
            }else if(totalDelayPos > 0){
                fifo1.clear();
                recordRos.skipBytes((int)totalDelayPos);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (null != effect)
            effect.reset();
        enableEffect(EffectEnable);
        mic.attachEffect(null);
        mixer.setInputNode(recordBus, stub);
        stub.setRenderCallback(1, stubCallback);
        stub.clean();

        mixer.disableBus(recordBus, false);
        // Clears mixer's callbacks, mixCallbackRT included, so mixer pulls from the stub and the
        // decoder directly.
        mixer.setRenderCallback(0, null);
        mixer.setRenderCallback(1, null);

        mixer.setInputNode(songBus, decoder);
        mixer.disableBus(songBus, false);

        decoder.reset();

        decoder.setDataSource(song.banzouPath,mDescription);
        if(isSlice) {
            decoder.setStartEndTime(sliceBegin + (float) (delayBeginMic / 1000.0), sliceEnd);
        }else{
            decoder.setStartEndTime(-1, -1);
        }


        if (null != soundEffect)
            soundEffect.reset();
        setPitch(mPitch);
        decoder.startNode();



        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {

                mixer.setFinishListener(flistener);
                encoder.setFinishListener(flistener);
                encoder.setFile(mixedSong.recordPath, mDescription);
                encoder.startNode();
            }
        }, 500);
    }


    /**
     * Each buffer is flipped, written to the file channel at its current position and cleared,
     * first buffer then second.
     */
    @Override
    public void saveBuffer() {
        try {
            if (null != recordBuffer1) {
                recordBuffer1.getByteBuffer().flip();
                recordRos.getChannel().write(recordBuffer1.getByteBuffer());
                recordBuffer1.getByteBuffer().clear();
            }

            if (null != recordBuffer2) {
                recordBuffer2.getByteBuffer().flip();
                recordRos.getChannel().write(recordBuffer2.getByteBuffer());
                recordBuffer2.getByteBuffer().clear();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Allowed only while Paused. Pending mic data is flushed, then the voice file is cut to the
     * target byte size, so new recording overwrites from that point. The decoder restarts
     * mSeekDelay ms earlier, which is the lesser of time and 5000, and micCallback drops that
     * lead-in. For example, time 3000 gives a delay of 3000 and a decoder start at 0 s.
     */
    public void seek(double time) {
        if (status != SongStudioStatus.Paused)
            return;
        long speakertime = getCurrentPlaybackTime();
        Logger.debug(TAG, "seekto time: " +(double)time/1000+"; time: "+time+"; speakertime: "+ speakertime);

        speaker.flush();

        speaker.changeLastPlaybackHeadPosition();
        long size = mDescription.getByteSize((long) time);

        try {

            // Flushed before reading the file pointer and length, so buffered mic data is on disk
            // before the truncation.
            saveBuffer();
            long filePosition = recordRos.getFilePointer();
            long reclength = recordRos.length();
            long playerSize = mDescription.getByteSize(speakertime);
            int minsize=mic.getMinSize();
            Logger.debug(TAG, "seekto size: " +size+": filePosition: "+filePosition+"; playposition: "+playerSize
                    +"; minsize: "+minsize+"; rectime: "+mDescription.getMillsByByte(filePosition)+"; reclength: "+reclength);
            long t = playerSize- filePosition;
            long freesize = mDescription.getByteSize(500);

            if (t>freesize)
                t = freesize;
            Logger.debug(TAG, "seekSize: " + size + "; t: " + t + "; ajustsize: " + freesize);

            // In slice mode the target is measured from the song start, so the bytes before
            // sliceBegin are taken off.
            if(isSlice && sliceBegin > 0)
                size -=mDescription.getByteSize((long)(sliceBegin*1000));
            Logger.debug(TAG, "seeksize: "+size+"; mic.left: "+mic.bufLeft()+"; micbuftime: "+mDescription.getMillsByByte(mic.bufLeft()));

            recordRos.setLength(size);
            recordRos.seek(size);

            if(time - 5000 <0)
                mSeekDelay = (long) time;
            else
                mSeekDelay = 5000;
            mSeekDelayFrames = mDescription.getSamples(mSeekDelay);
            Logger.debug(TAG, "recordRosSize: " + recordRos.getFilePointer());
            decoder.stopDecoder();
            decoder.setDataSource(song.banzouPath, mDescription);
            if(isSlice){
                decoder.setStartEndTime((float) ((time-mSeekDelay) / 1000.0),sliceEnd);
            }else{
                decoder.setStartEndTime((float) ((time-mSeekDelay) / 1000.0),-1);
            }
            decoder.startDecoder();
            mic.reset();
            hasSeek = true;
            hasSkipTime = 0;
            hasSkipFrames = 0;
        } catch (Exception e) {
            Logger.error(TAG, "seek", e);
        }
        mSeekTime = time;
    }

    /**
     * Pending preview seek in bytes, set by seekToPosition and handled and cleared by
     * stubCallback.
     */
    private int seekPos=0;
    boolean isSeeking=false;
    private boolean EffectEnable=false;
    private int mPitch = 0;
    /**
     * ms added to the speaker time after a seek.
     */
    public double mSeekTime=0;
    private boolean hasSeek = false;
    /**
     * Lead-in counters that micCallback compares with mSeekDelayFrames; seek() resets them.
     */
    private long hasSkipTime=0;
    private long hasSkipFrames = 0;
    /**
     * Works only while Previewing and not already seeking. It accepts pos only when pos +
     * totalDelayPos lies within [0, file length). In slice mode it adds the lead-in bytes, falling
     * back to pos if the sum overshoots.
     */
    public void seekToPosition(int pos) {


        if(status!= SongStudioStatus.Previewing){
            seekPos=0;
            return;
        }
        if(isSeeking)
            return;
        // 0 is changed to 4 because stubCallback only seeks when seekPos > 0.
        if(pos == 0)
            pos=4;
        try {
            if (null != recordRos && pos + totalDelayPos < recordRos.length() && pos + totalDelayPos >= 0) {
                seekPos = pos;
                if (isSlice) {
                    seekPos += mDescription.getByteSize(delayBeginMic);
                }
                if (seekPos + totalDelayPos > recordRos.length())
                    seekPos = pos;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        Logger.debug(TAG,"PositionseekToPosition"+pos+"; seekPos: "+seekPos );
    }

    /**
     * Posts the seek so seekToPosition runs on mHandler's thread.
     */
    public void seekToPositionOnHandler(final int pos) {

        if (mHandler != null) {
            mHandler.obtainMessage(SEEK_TO_POSITION, pos, 0).sendToTarget();
        }
    }

    /**
     * tag is ignored and delay is cut to an int; setDelayByMsg then runs on mHandler's thread.
     */
    @Override
    public void setDelay(long delay,boolean tag) {
        if (mHandler != null) {
            mHandler.obtainMessage(DELAY_MSG, (int)delay, 0).sendToTarget();
        }
    }

    /**
     * Stores the delay and turns the sum with initDelayTime into a byte offset. It pauses preview
     * and backs up 500 ms from the file position, or keeps that position if it would reach 0 or
     * less. It aligns to 1024 frames, moves the file and decoder there, realigns to the decoder's
     * begin time and resumes.
     */
    public void setDelayByMsg(int delay) {
        if(recordRos == null)
            return;
        totalDelayTime = delay;
        allDelayTime=totalDelayTime+initDelayTime;
        totalDelayPos = mDescription.getByteSize(allDelayTime);
        Logger.debug(TAG,"seek totalDelayPos :"+totalDelayPos );
        Logger.debug(TAG,"seekDelayTime :"+delay);
        Logger.debug(TAG,"totalDelayTime :"+totalDelayTime);
        Logger.debug(TAG,"initDelayTime: "+initDelayTime);
        Logger.debug(TAG,"allDelayTime: "+allDelayTime);
        Logger.debug(TAG,"status: "+status);
        previewPause();
        try {
            long currentPos = recordRos.getFilePointer();
            Logger.debug(TAG,"setDelayByMsg totalDelayPos :"+totalDelayPos+"; currentPos: "+currentPos);
            if(currentPos + totalDelayPos > 0) {

                long bytePos = currentPos - mDescription.getByteSize(500);
                if (bytePos <= 0) {
                    bytePos = currentPos;
                }
                long pos = mDescription.getFramesByByte((int) bytePos);
                long tmp = pos % 1024;
                pos = pos - tmp;
                long tempMills = mDescription.getMillsByFrame(pos);
                recordRos.getChannel().position((mDescription.getByteSize(tempMills)+totalDelayPos)/4*4);
                speaker.flush();
                speaker.changeLastPlaybackHeadPosition();
                decoder.stopDecoder();
                decoder.setDataSource(song.banzouPath, mDescription);
                if(isSlice){
                    decoder.setStartEndTime(sliceBegin+(float)(tempMills/1000.0),sliceEnd);
                }else{
                    decoder.setStartEndTime((float)(tempMills/1000.0),-1);
                }
                if (null != soundEffect)
                    soundEffect.reset();
                decoder.startDecoder();
                // currentPos now holds the decoder begin time in ms, not bytes.
                currentPos = decoder.getBeginTime();
                if(isSlice && currentPos > sliceBegin*1000)
                    currentPos = (long)(currentPos - sliceBegin*1000);
                hasSeek = true;
                mSeekTime = currentPos;
                recordRos.getChannel().position((mDescription.getByteSize(currentPos)+totalDelayPos)/4*4);
                Thread.sleep(200);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        previewPlay();
    }

    /**
     * Forces effects on, then sets the same parameter on the shared effect and on the mic.
     */
    @Override
    public  void setEffectByName(int which){
        enableEffect(true);
        effect.setEffectParam(which);
        mic.setEffectParam(which);
        Logger.debug("devsetEffectParam", "setEffectParam: " + which);
    }

    @Override
    public void setEffectEnable(boolean b) {
        enableEffect(b);
    }

    /**
     * 0 detaches the pitch effect from the decoder. mPitch is kept so record, preview and save can
     * apply it again after resetting the decoder.
     */
    @Override
    public void setPitch(int pitch) {
        mPitch = pitch;
        if (pitch == 0) {
            enablePitch(false);
        } else  {
            enablePitch(true);
        }
        if(null != soundEffect )
            soundEffect.setPitch(pitch);
        if(null != pitchListener )
            pitchListener.OnChange(pitch);
    }

    @Override
    public void setSkipTime(long micros) {
        skipTime = micros;
    }


    /**
     * For the record bus while Recording with the stored boolean preference set, both mixers stay
     * at unity and only the mic gets vol; otherwise the mixers and the mic all get vol.
     */
    @Override
    public void setVolume(int bus, float vol) {


        if (bus == recordBus) {

            if (status == SongStudioStatus.Recording && PrefUtil.getBoolean(AppContext.getContext(), "vivo_karaoke", false)){

                {
                    mixer.setInputVolume(bus,1.0f);
                    mixer1.setInputVolume(bus, 1.0f);
                    mic.setInputVolume(bus, vol);
                }
            }
            else {
                mixer.setInputVolume(bus, vol);
                mixer1.setInputVolume(bus, vol);
                mic.setInputVolume(bus, vol);
            }

        } else {

            mixer.setInputVolume(bus, vol);
            mixer1.setInputVolume(bus, vol);
            mic.setInputVolume(bus, vol);

        }
    }

    /**
     * Detaches listeners, callbacks and inputs, then sets the nodes and fifos to null, so any
     * later call that uses them throws NullPointerException.
     */
    public void destroy() {
        decoder.setFinishListener(null);
        mixer.setFinishListener(null);
        speaker.setFinishListener(null);
        encoder.setFinishListener(null);
        mic.setFinishListener(null);
        mic.setRenderCallback(0, null);
        mic.setRecordException(null);
        mixer1.setRenderCallback(0, null);
        mixer1.setRenderCallback(1, null);
        mixer.setRenderCallback(1, null);
        speaker.setInputNode(0, null);
        encoder.setInputNode(0, null);

        fifo.clear();
        fifo = null;
        fifo1.clear();
        fifo1 = null;

        decoder = null;
        mixer=null;
        speaker = null;

        encoder = null;
        mic = null;

        mixer1=null;
    }
    private static final int DELAY_MSG = 10004;
    private static final int SEEK_TO_POSITION = 10005;
    /**
     * The no-argument Handler binds to the Looper of the thread that builds this object; messages
     * carry their int value in arg1.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case DELAY_MSG:
                    int delay = msg.arg1;
                    setDelayByMsg(delay);
                    break;
                case SEEK_TO_POSITION:
                    int position = msg.arg1;
                    Logger.debug(TAG,"seek to position: "+position);
                    seekToPosition(position);

            }

        }
    };


    public long getBytePosByMills(int mills){
        return mDescription.getBytePosByMills(mills);
    }


    /**
     * Stops the nodes but leaves status as it was.
     */
    @Override
    public void stop() {
        stop(false);
    }

    @Override
    public boolean ChangeSong(Song song) {
        return false;
    }

    /**
     * The parameter hides the field of the same name. Recording or Paused stops the speaker,
     * decoder and mic, and only with imStop true becomes Stopped. Previewing stops the speaker and
     * decoder but keeps status Previewing. Other states do nothing.
     */
    public void stop(boolean imStop) {
        Logger.debug(TAG,"status "+status+" imstop "+imStop);
        boolean stopDone = true;
        switch (status) {
            case Paused:
            case Recording:
                Logger.debug(TAG,"stop 001");
                speaker.stopNode();
                Logger.debug(TAG,"stop 002");
                decoder.stopNode();
                Logger.debug(TAG,"stop 003");
                mic.stopNode();
                Logger.debug(TAG,"stop 004");
                stopDone = false;
                break;
            case Previewing:
                speaker.stopNode();
                decoder.stopNode();
                break;
        }

        if ((imStop == true ) && (stopDone == false)) {
            status = SongStudioStatus.Stopped;
            Logger.debug(TAG, "status: " +status+"; stop:"+imStop);
        }
    }

}
