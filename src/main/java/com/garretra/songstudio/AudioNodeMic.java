/*
 * Captures microphone audio with AudioRecord on a worker thread and passes it to the graph through
 * a native buffer: the worker writes each block it reads, and render reads it back out, then
 * applies any render callback and the base effect. prepare creates the recorder and resampler, and
 * startNode or startRecord starts recording and spawns the worker. stopNode or stopRecord sets
 * shouldStop and joins; the worker releases the recorder itself. Each block also updates a pitch
 * estimate and an optional analyser. A karaoke helper, when supported, is opened in startNode and
 * closed in stopNode, and settings made before that are stored and replayed.
 */
package com.garretra.songstudio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;

import com.gallavia.ksing.AppContext;
import com.gallavia.ksing.bean.SystemDevice;
import com.gallavia.ksing.utils.PrefUtil;
import com.melnodex.oldboy.log.Logger;
import com.vivo.mediatune.KaraokeMediaHelper;

import java.util.Arrays;

public class AudioNodeMic extends AudioNode implements AudioRecord.OnRecordPositionUpdateListener, Runnable {
    private static final String TAG = "AudioNodeMic";

    public enum RecordErrorException {
        MIC_REUSEED,
        MIC_NOT_ALLOW,
        MIC_ERROR,
    }

    public interface RecordException {
        public void OnException(RecordErrorException exception);
    }
    
    /**
     * Receives each full block read in render, before the effect, always with bus 0.
     */
    AudioNode.RenderCallback callback;

    AudioRecord mRecord;
    Thread mThread;
    /**
     * Recording rate used by prepare, getVice and getLatency; no shown code changes it from 44100.
     */
    int mInSampleRate = 44100;

    boolean firstTime = true;
    long skipframes = 0;
    boolean shouldStop = false;

    /**
     * Bytes per input sample: 1 when mAudioFormat is 0 (8-bit), otherwise 2; it is mirrored into
     * native code through setInputFrameSize.
     */
    int inputSampleSize = 2;

    /**
     * Set once startNode or startRecord spawns the worker and cleared by the worker on exit;
     * render and both stop methods check it.
     */
    boolean isRunning = false;
    /**
     * Token for syncStop. prepare and startNode increment it and startRecord and stopRecord reset
     * it to 0, so a queued stop message whose code no longer matches is ignored.
     */
    private int signature = 0;
    private KaraokeMediaHelper mKaraokeHelper = null;
    /**
     * The default handler only logs; setRecordException replaces it, and every report site checks
     * it for null.
     */
    public RecordException mRecordException = new RecordException() {
            @Override
            public void OnException(RecordErrorException exception) {
                Logger.log("mictrace","inner exception: " + exception);
            }
        };

    public AudioNodeMic(int sampleRate) {
        setType(AudioNodeType.AudioNodeType_Mic);
        init(sampleRate);
    }

    boolean first = true;
    private int rendercount = 0;
    
    @Override
    public int render(byte[] buffer, int size) {
        // With the worker not running nothing is read here; the base render just runs the effect,
        // if any, over whatever the buffer holds.
        if (!isRunning) {
            return super.render(buffer, size);
        }

        System.currentTimeMillis();

        // Pulls recorded data from the native buffer that the worker fills; a short read returns
        // at once, so neither the callback nor the effect sees partial data.
        int len = read(buffer, 0, size);

        if (len < size) {
                System.currentTimeMillis();

            return len;
        }
        
        if (callback != null) {
            callback.renderCallback(0, buffer, len);
        }
        
        int newlen = super.render(buffer, len);

                System.currentTimeMillis();

        return newlen;
    }

    private double currPitch = 0;
    
    public double getCurrentPitch() {
    	return currPitch;
    }

    @Override
    protected void finalize() throws Throwable {
        // Frees the native buffer first; the base finalize then frees the resampler.
        dealloc();
        super.finalize();
    }

    @Override
    public void run() {
        // Worker loop started by startNode or startRecord: it reads 1024-byte blocks until
        // shouldStop is set, then stops and releases the recorder and clears isRunning.
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);

        byte[] bytes = new byte[1024];
        int n = 0;
        int bytesPer = 16;

        if (m_streamDescription.mAudioFormat == 0) {
            bytesPer = 8;
        }

        if (mRecord == null) {
            return;
        }

    	// When the isMeizu3 flag is set, recording is started here on the worker instead of in
    	// startNode or startRecord; a failure reports MIC_REUSEED, releases the recorder and exits
    	// before the loop.
    	if (SystemDevice.getInstance().isMeizu3) {
            try {
                mRecord.startRecording();
            } catch (Exception e) {
                Logger.log("mictracestartNode", "xxx", e);
                e.printStackTrace();

                if (mRecordException != null) {
                    mRecordException.OnException(RecordErrorException.MIC_REUSEED);
                }

                mRecord.release();
                mRecord = null;
                isRunning = false;
                return;
            }
    	}

        inputSampleSize = bytesPer / 8;
        setInputFrameSize(inputSampleSize);

        //start main process

        Logger.log("AudioNodeMic", "Thread start");

        // Last read result seen. Starting at -100 makes the first read count as a change, so a
        // negative result is reported once per change instead of on every pass.
        int num = -100;
        
        mPitch = new Pitch(mInSampleRate, bytes.length, 2, 1);
        
        int count = 0;

        while (!this.shouldStop) {
            System.currentTimeMillis();
        	 // While the recorder is stopped it is restarted every 200 ms, and on the 21st pass
        	 // shouldStop is set and MIC_NOT_ALLOW reported, about 4.2 s in. n is set to 0 so the
        	 // step below writes one silent block per pass.
        	 if (mRecord.getRecordingState() == AudioRecord.RECORDSTATE_STOPPED) {
        		 try {
					 mRecord.startRecording();
				 } catch (Exception e) {
					 e.printStackTrace();
				 }
        		 count++;
        		 if (count > 20) {
        			 shouldStop = true;
        			 if (mRecordException != null) {
                         mRecordException.OnException(RecordErrorException.MIC_NOT_ALLOW);
                     }
        		 }
                 try {
                	 Thread.sleep(200);
                 } catch (InterruptedException e1) {
                	 e1.printStackTrace();
                 }
                 
                 n = 0;
        	 } else {
                n = mRecord.read(bytes, 0, bytes.length);
                // Pitch is estimated on every read, even while paused; getCurrentPitch returns it
                // to other threads.
                currPitch = mPitch.getPitch(bytes);
            
                if (num != n) {
            	    if (n < 0) {
            		    if (mRecordException != null) {
                            mRecordException.OnException(RecordErrorException.MIC_NOT_ALLOW);
                        }
            	    }
            	
            	    num = n;
                }

                // While paused, reads and pitch updates go on, but nothing reaches the native
                // buffer or the analyser.
                if (paused) {
                    continue;
                }
            }

            // recorder still stopped: feed silence instead of waiting
            if (n == 0) {
                // A zero-length read while recording is skipped; only a stopped recorder turns 0
                // into the silence case.
                if (mRecord.getRecordingState() != AudioRecord.RECORDSTATE_STOPPED) {
                    continue;
                }
                n = -1;
            }

            // Negative read errors and the stopped case both become one zeroed 1024-byte block, so
            // the consumer keeps receiving data.
            if (n < 0) {
                Arrays.fill(bytes, (byte) 0);
                n = bytes.length;
        	}

            System.currentTimeMillis();
            // The length passed is n divided by the sample size, e.g. 1024 bytes of 16-bit audio
            // gives 512.
            write(bytes, 0, n/inputSampleSize);
            
            // The analyser exists only once getVice has been called, and it gets the raw byte
            // count.
            if (mAudioEigen != null) {
                mAudioEigen.addSamples(bytes, n);
            }
        }

        // stop and release can throw if the recorder is in a bad state; the fields below are reset
        // either way.
        try {
            Logger.log("AudioNodeMic","mRecord begin stop");
            mRecord.stop();
            mRecord.release();
        } catch (Exception e) {
            e.printStackTrace();
        }

        mRecord = null;
        shouldStop = false;
        isRunning = false;
        Logger.log("AudioNodeMic", "Thread exit");
    }

    boolean paused = false;

    int minisize = 8192;

    /**
     * The base call replaces the description, so the input sample size is recomputed from its
     * format and sent to native code.
     */
    @Override
    public void setOutputStreamFormat(StreamDescription description) {
        super.setOutputStreamFormat(description);
        int bytesPer = 16;
        if (m_streamDescription.mAudioFormat == 0) {
            bytesPer = 8;
        }
        inputSampleSize = bytesPer/8;
        setInputFrameSize(inputSampleSize);
    }

    private int recorderSize;

    /**
     * Resets the native buffer and bumps signature, then, only if no recorder exists, creates one
     * at mInSampleRate with the minimum buffer size the platform reports.
     */
    public void prepare() {
        reset();
        signature += 1;
        if (mRecord == null) {
            int rate = this.mInSampleRate;
            // 16 is the value of AudioFormat.CHANNEL_IN_MONO, the same mono layout passed to
            // getMinBufferSize.
            int channels = 16;//AudioFormat.CHANNEL_IN_MONO;
            int bytesPer = 16;
            int format = AudioFormat.ENCODING_PCM_16BIT;


            if (m_streamDescription.mAudioFormat == 0) {
                bytesPer = 8;
                format = AudioFormat.ENCODING_PCM_8BIT;
            }
            inputSampleSize = bytesPer/8;
            setInputFrameSize(inputSampleSize);

            // getMinBufferSize returns a negative error code for unsupported parameters; MIC_ERROR
            // is then reported and no recorder is created, so the start methods return early on a
            // null mRecord.
            minSize = android.media.AudioRecord.getMinBufferSize(rate, AudioFormat.CHANNEL_IN_MONO, format);
            if (minSize <= 0) {
            	Logger.log(TAG, "minSize: " + minSize + "; rate: " + rate + "; channel: " + channels + "; format: " + format);
                if (mRecordException != null) {
                    mRecordException.OnException(RecordErrorException.MIC_ERROR);
                }
            }
            
            if (minSize > 0) {
                mRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, rate, channels, format, minSize);
            }
            skipframes = minSize/2;

            // The native resampler is set up with the output description's rate and the mic rate.
            initResample(2, bytesPer, 1, m_streamDescription.mSampleRate, mInSampleRate);
        } else {
            Logger.log(TAG, "Already started");
        }
    }

    public void pause() {
        Logger.log("AudioNodeMic", "pause");
    }

    public void resume() {
        Logger.log("AudioNodeMic", "resume");
    }

    private native void init(int sampleRate);
    public native void cutBuffer(int size);
    public native long remain();
    public native long bufLeft();
    public native void reset();

    private native void dealloc();
    private native void setInputFrameSize(int size);
    private native int write(byte[] buf, int offset, int len);
    private native int read(byte[] buf, int offset, int len);
    private native void stop();

    /**
     * Lazily creates a mono analyser at the mic rate; only blocks the worker reads after this
     * first call reach it.
     */
    public int getVice() {
        if (mAudioEigen == null) {
            mAudioEigen = new AudioEigen(new StreamDescription(mInSampleRate, 1, 1));
        }
        return mAudioEigen.get();
    }

    /**
     * Unlike startNode it calls prepare first and opens no karaoke helper. signature ends at 2:
     * reset to 0, incremented in prepare, then again here.
     */
    public void startRecord() {
        signature = 0;
        prepare();
        firstTime = true;
        reset();
        signature += 1;
        rendercount = 0;
        Logger.log("AudioNodeMic", "mRecord = " + mRecord);
        if (mRecord == null) {
            return;
        }

    	// On other devices recording starts here; a failure only reports MIC_REUSEED, and the
    	// worker still starts and keeps retrying while the recorder stays stopped.
    	if (!SystemDevice.getInstance().isMeizu3) {
            try {
                mRecord.startRecording();
            } catch (Exception e) {
                Logger.log("AudioNodeMic", "xxx", e);
                e.printStackTrace();

                if (mRecordException != null) {
                    mRecordException.OnException(RecordErrorException.MIC_REUSEED);
                }
            }
    	}

        isRunning = true;
        mThread = new Thread(this);
        mThread.start();
        Logger.log("AudioNodeMic", "start");
    }
    
    /**
     * Sets shouldStop and waits for the worker; unlike stopNode it neither calls native stop nor
     * notifies the finish listener. Resetting signature drops any pending syncStop.
     */
    public void stopRecord() {
    	signature = 0;
    	
    	if (!isRunning) {
            return;
        }

        shouldStop = true;

        try {
            if (mThread != null) {
            	mThread.join();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        
        // Cleared after the join so that a later start begins with shouldStop false.
        shouldStop = false;

        Logger.log("AudioNodeMic","stopRecord");
    }

    @Override
    public void startNode() {
    	startVivoKaraoke();
        super.startNode();
        firstTime = true;
        
        reset();
        signature += 1;
        
        rendercount = 0;
        Logger.log("mictracestartNode", "mRecord = " + mRecord);
        if (mRecord == null) {
            return;
        }

    	if (!SystemDevice.getInstance().isMeizu3) {
            try {
                mRecord.startRecording();
            } catch (Exception e) {
                Logger.log("mictracestartNode", "xxx", e);
                e.printStackTrace();

                if (mRecordException != null) {
                	mRecordException.OnException(RecordErrorException.MIC_REUSEED);
                }
            }
    	}

        isRunning = true;
        mThread = new Thread(this);
        mThread.start();
    }

    @Override
    public void stopNode() {
        super.stopNode();

        Logger.log("AudioNodeMic","stopNode: " + isRunning);
        // Returning here skips onFinished, so the listener fires only for a running node.
        if (!isRunning) {
            return;
        }

        shouldStop = true;

        stop();

        try {
            if (mThread != null) {
            	mThread.join();
            }
        } catch (InterruptedException e) {
        	e.printStackTrace();
        }
        shouldStop = false;

        onFinished();
        
    	stopVivoKaraoke();

        Logger.log("AudioNodeMic","");
    }

    int minSize = 0;

    public int getMinSize() {
        return minSize;
    }

    @Override
    public void onMarkerReached(AudioRecord audioRecord) {
        Logger.log(TAG,"first frame came");
    }

    @Override
    public void onPeriodicNotification(AudioRecord audioRecord) {

    }

    private AudioEigen mAudioEigen = null;

    public long getLatency() {
        int encoding = AudioFormat.ENCODING_PCM_16BIT;
        if (m_streamDescription.mAudioFormat == 0) {
            encoding = AudioFormat.ENCODING_PCM_8BIT;
        }
        int size = AudioRecord.getMinBufferSize(mInSampleRate, AudioFormat.CHANNEL_IN_MONO, encoding);
        // The result is in milliseconds. Frames are 2 bytes each, e.g. 3584 bytes
        // at 44100 Hz give 3584*1000/88200 = 40 ms.
        long millis = ( size * 1000) / (mInSampleRate * 2);
        Logger.log(TAG,"latency: " + millis +"ms");
        return millis;
    }

    /**
     * Built with the no-argument Handler constructor, so it binds to the Looper of the thread
     * creating this node and runs stopNode there.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == signature) {
            	 stopNode();
            }
        }
    };

	/**
	 * Posts the current signature as the message code; if a restart or stopRecord changes
	 * signature before it is handled, the stop is skipped.
	 */
	public void syncStop() {
		 mHandler.sendEmptyMessage(signature);
	}
	

	public void setRecordException(RecordException exception) {
		Logger.log("mictrace", "set Exception: " + exception);
		mRecordException = exception;
    }
    
    /**
     * Only one callback is kept; the bus number is ignored.
     */
    @Override
    public void setRenderCallback(int inBusNumber, AudioNode.RenderCallback callback) {
    	
    	this.callback = callback;
    }
    
    private int initPreMode = -1;

    /**
     * Parameter set used when effects are off: pre-mode 1, zero feedback delay and gain, room type
     * 5.
     */
    private void originalSound() {
        if (mKaraokeHelper != null) {
            mKaraokeHelper.setPreModeParam(1);
            mKaraokeHelper.setFbDlyParam(0);
            mKaraokeHelper.setFbGainParam(0);
            mKaraokeHelper.setRoomTypeParam(5);
        }
    }

    /**
     * Without an open helper the mode is only stored, for startVivoKaraoke to replay. Modes 0 to 2
     * map to pre-mode 4 and mode 3 to 1; any other value falls back to originalSound.
     */
    public void setEffectParam(int initPreMode) {
    	Logger.log("mictracevivo", "setEffectParam: " + initPreMode);
     	if (mKaraokeHelper == null) {
        	this.initPreMode = initPreMode;
    		
    		return;
    	}
     	
    	int preMode = -1;

        switch (initPreMode) {
            case 0:
            case 1:
            case 2:
                preMode = 4;
                break;
            case 3:
                preMode = 1;
                break;
            default:
                break;
        }

    	if (preMode > 0) {
            mKaraokeHelper.setPreModeParam(preMode);
        } else {
    		// 关闭vivo音效
    		originalSound();
    	}
    }
    
    private float initSongVol = 0.7f;
    private float initRecordVol = 0.7f;
    
    /**
     * Bus 0 is music and bus 1 the mic. With the helper open the 0..1 volume is scaled by 12 and
     * truncated, e.g. 0.7 gives 8, and bus 1 sets echo to the same level; otherwise the value is
     * stored.
     */
    @Override
    public void setInputVolume(int inBusNumber, float volume) {
        if (mKaraokeHelper != null) {
            switch (inBusNumber) {
                case 0:

                	mKaraokeHelper.setMusicVolParam((int)(volume*12));

                    break;    
				case 1:
				    int vol = (int)(volume*12);
                	mKaraokeHelper.setMicVolParam(vol);
                	mKaraokeHelper.setEchoVolParam(vol);

                    break;

                default:
                    break;
            }
        } else {
        	switch (inBusNumber) {
        		case 0:
        			initSongVol = volume;
        			break;
        			
        		case 1:
        			initRecordVol = volume;
        			break;
        			
        		default:
        			break;
        	}
        }
    }

    /**
     * With no helper it drops any stored mode so none is replayed later; with a helper only
     * disabling acts, by applying originalSound.
     */
    public void enableEffect(boolean enabled) {
    	Logger.log("mictracevivo", "enableEffect: " + enabled);
     	if (mKaraokeHelper == null) {
    		initPreMode = -1;
    		
    		return;
    	}
     	
     	if (!enabled) {
            originalSound();
        }
    }

    public void changeVoicePlayBack(int mode) {
        if (mKaraokeHelper != null) {
        	mKaraokeHelper.setPlayFeedbackParam(mode);
        }
    }
    
    private boolean isVivoKaraoke() {
    	boolean ret = false;
    	if (mKaraokeHelper != null) {
    		ret = mKaraokeHelper.isKTVMode();
    	}
    	
    	return ret;
    }
    
	/**
	 * Replaces any open helper and keeps the new one only if the device supports karaoke, then
	 * configures it and replays the stored mode and volumes. If KTV mode is still off it is closed
	 * again; otherwise the mode flag is saved in preferences.
	 */
	private void startVivoKaraoke() {
		Logger.log("mictracevivo", "startVivoKaraoke");
		if (mKaraokeHelper != null) {
			stopVivoKaraoke();
		}
		
		mKaraokeHelper = new KaraokeMediaHelper(AppContext.getContext());
		if (!mKaraokeHelper.isDeviceSupportKaraoke()) {

			mKaraokeHelper = null;
		} else {
			mKaraokeHelper.openKTVDevice();
			mKaraokeHelper.setVoiceOutParam(2);
			mKaraokeHelper.setPlayFeedbackParam(1);

			mKaraokeHelper.setKTVNSMode(0);

            if (initPreMode >= 0) {
                setEffectParam(initPreMode);
            }

            // With the helper now set, these calls go straight to it rather than to the stored
            // fields.
            setInputVolume(1, initRecordVol);
            setInputVolume(0, initSongVol);
			
			if (!mKaraokeHelper.isKTVMode()) {
				stopVivoKaraoke();
			} else {
				PrefUtil.putBoolean(AppContext.getContext(), "vivo_karaoke", mKaraokeHelper.isKTVMode());
			}
		}
	}
	
	/**
	 * Turns voice output and feedback off before closing the device, then drops the helper so
	 * later volume and effect calls are stored instead.
	 */
	private void stopVivoKaraoke() {
		Logger.log("mictracevivo", "stopVivoKaraoke");
		if (mKaraokeHelper == null) {

			return;
		}
		
		mKaraokeHelper.setVoiceOutParam(0);

		mKaraokeHelper.setPlayFeedbackParam(0);

        mKaraokeHelper.setKTVNSMode(0);
        mKaraokeHelper.closeKTVDevice();
        
        mKaraokeHelper = null;
		
	}

    /**
     * Replaced at the start of each worker run.
     */
    private Pitch mPitch;
}
