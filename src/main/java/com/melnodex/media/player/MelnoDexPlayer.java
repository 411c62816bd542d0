/*
 * Plays an AAC or MP3 file through a streaming AudioTrack, using a decode thread and a play thread
 * that hand one shared PCM buffer back and forth. play() first stops any earlier session, then
 * picks a decoder from the file extension, opens it, sizes the track and the buffer, and starts
 * both threads. The decode thread refills pcmBuffer only while bufferedBytes is zero, and the play
 * thread writes it to the track and sets bufferedBytes back to zero; the two coordinate through
 * this object's monitor with wait/notifyAll. stopPlayback() sets the stop flag, interrupts and
 * joins both threads, and only then releases the decoder and the track.
 */
package com.melnodex.media.player;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.melnodex.media.decoder.AudioDecoder;
import com.melnodex.media.decoder.NativeAACDecoder;
import com.melnodex.media.decoder.NativeMP3Decoder;

public class MelnoDexPlayer extends Player {
	private static final String LOG_TAG = "MelnodexAudioPlayer";
	/**
	 * Equals 4096; the PCM buffer length is rounded up to a multiple of this value.
	 */
	private final static int BUFFER_ALIGNMENT = (16 * 256);

	private final Object trackLock = new Object();
	private AudioTrack audioTrack = null;

	private final Object decoderLock = new Object();
	private AudioDecoder decoder;
	private int bufferedBytes = 0;
	private short[] pcmBuffer = null;

	/**
	 * Both thread loops poll this flag. requestStop() sets it and play() clears it.
	 */
	private boolean stopRequested = false;
	private boolean decodeFinished = false;

	private DecodeThread decodeThread = null;
	private PlayThread playThread = null;

	/**
	 * Calls decodeChunk every 30 ms until stop is requested or an empty read finds the decoder at
	 * end of stream; it then sets the state and notifies the completion listener once. An
	 * interrupt during the sleep ends the loop.
	 */
	class DecodeThread extends Thread {
		private boolean finished = false;

		@Override
		public void run() {
			super.run();
			while (!stopRequested) {
				if (finished) {
					setState(6);
					if (completionListener != null)
						completionListener.onCompletion(MelnoDexPlayer.this);
					break;
				} else if (isCompletedNormally()) {
					break;
				} else {
					// A zero result comes from an empty read or an interrupted wait, so end of
					// stream is only re-checked then.
					if (0 == decodeChunk()) {
						finished = isDecodeFinished();
					}
				}
				try {
					Thread.sleep(30);
				} catch (Exception e) {
					break;
				}
			}
		}
	}

	private boolean isDecodeFinished() {
		return decodeFinished;
	}

	/**
	 * Waits in 10 ms slices until the play thread has drained the buffer, then reads under
	 * decoderLock. It returns samples per channel: 4096 shorts in stereo give 2048. notifyAll
	 * wakes a writeChunk waiting for data.
	 */
	private synchronized int decodeChunk() {
		while (true) {
			if (bufferedBytes > 0) {
				try {
					wait(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
					return 0;
				}
			} else {
				break;
			}
		}
		int ret = 0;
		synchronized (decoderLock) {
			// Despite its name, this holds a count of shorts, since it is passed as the size to
			// AudioTrack.write(short[], ...).
			bufferedBytes = decoder.readShortSamples(pcmBuffer);
			if (bufferedBytes == 0) {
				decodeFinished = decoder.isEndOfStream();
				ret = 0;
			} else {
				ret = decoder.getChannelCount();
			}
		}
		if (ret > 0 && bufferedBytes > 0) {
			ret = bufferedBytes / ret;
		} else {
			ret = 0;
		}
		notifyAll();
		return ret;
	}

	class PlayThread extends Thread {
		@Override
		public void run() {
			super.run();
			while (!stopRequested && !isCompletedNormally()) {
				while (isPaused()) {
					try {
						Thread.sleep(100);
					} catch (Exception e) {
						return;
					}
				}

				writeChunk();
				try {
					Thread.sleep(20);
				} catch (Exception e) {
					break;
				}
			}
		}
	}

	/**
	 * Waits until samples are buffered or decoding has finished, then writes them. Clearing
	 * bufferedBytes afterwards is what lets decodeChunk read the next chunk.
	 */
	private synchronized void writeChunk() {
		while (true) {
			if (0 == bufferedBytes && !decodeFinished) {
				try {
					wait(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
					return;
				}
			} else {
				break;
			}
		}
		if (bufferedBytes > 0) {
			int nWriteReturnValue = -3;
			synchronized (trackLock) {
				// A pause that lands after the outer check skips the write; the samples stay
				// buffered for after resume.
				if (isPaused())
					return;
				nWriteReturnValue = audioTrack.write(pcmBuffer, 0,
						bufferedBytes);
			}
			if (nWriteReturnValue == AudioTrack.ERROR_INVALID_OPERATION
					|| nWriteReturnValue == AudioTrack.ERROR_BAD_VALUE) {
				if (errorListener != null) {
					errorListener.onError(this, nWriteReturnValue, 0);
				}
				// bufferedBytes is left set, so the same samples are written again on the next
				// pass.
				return;
			}
			bufferedBytes = 0;
		}
		notifyAll();
	}

	@Override
	public int getBufferedPercent() {
		return 0;
	}

	@Override
	public int readPosition() {
		if (null == decoder)
			return 0;
		return decoder.getCurrentPosition();
	}

	@Override
	public int readDuration() {
		if (null == decoder)
			return 0;
		// Position is returned from the decoder as is, but the duration is multiplied by 1000.
		return decoder.getDuration() * 1000;
	}

	@Override
	public void pause() {
		if (!isPlaying())
			return;

		setState(4);
		synchronized (trackLock) {
			if (null == audioTrack)
				return;
			try {
				audioTrack.pause();
			} catch (IllegalStateException e) {
				return;
			}
		}
	}

	@Override
	public boolean play(String dataSource) {
		// Ends the previous session's threads and releases its decoder and track before anything
		// new is set up.
		stopPlayback();

		// stopPlayback left this set; it must be cleared, or the new threads would exit at once.
		stopRequested = false;

		// Takes the text after the last dot, so "song.MP3" gives "MP3", which is compared
		// case-insensitively. With no dot, play() fails.
		int pos = dataSource.lastIndexOf(".");
		if (pos == -1)
			return false;
		String extension = dataSource.substring(pos + 1);
		boolean bExtensionMatch = false;

		if (decoder != null) {
			String[] sa = decoder.getSupportedExtensions();
			for (String e : sa) {
				if (e.equalsIgnoreCase(extension)) {
					bExtensionMatch = true;
					break;
				}
			}
			if (!bExtensionMatch)
				decoder = null;
		}

		if (decoder == null) {
			if (extension.equalsIgnoreCase("aac")) {
				decoder = new NativeAACDecoder();
			} else if (extension.equalsIgnoreCase("mp3")) {
				decoder = new NativeMP3Decoder();
			} else {
				return false;
			}
		}

		int nCC, nSR;
		setState(2);

		synchronized (decoderLock) {

			if (-1 == decoder.open(dataSource)) {
				setState(1);
				return false;
			}

			nCC = decoder.getChannelCount();
			nSR = decoder.getSampleRate();
			int nBR = decoder.getBitrate();
			int nDuration = decoder.getDuration();
			int nSPF = decoder.getSamplesPerFrame();

			// A zero in any of these values rejects the file.
			if (nCC == 0 || nSR == 0 || nBR == 0 || nDuration == 0
					|| nSPF == 0) {
				setState(1);
				return false;
			}
		}

		int channelConfiguration = AudioFormat.CHANNEL_CONFIGURATION_MONO;
		if (nCC > 1)
			channelConfiguration = AudioFormat.CHANNEL_CONFIGURATION_STEREO;
		int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
		int nOutputBufferSize = AudioTrack.getMinBufferSize(nSR,
				channelConfiguration, audioFormat) << 1;
		if (nOutputBufferSize == AudioTrack.ERROR_BAD_VALUE
				|| nOutputBufferSize == AudioTrack.ERROR) {
			if (errorListener != null) {
				errorListener.onError(this, nOutputBufferSize, 0);
			}
			setState(1);
			return false;
		} else {

			try {
				audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, nSR,
						channelConfiguration, audioFormat, nOutputBufferSize,
						AudioTrack.MODE_STREAM);
			} catch (Exception e) {
				if (errorListener != null) {
					errorListener.onError(this, -1, 0);
				}
				setState(1);
				return false;
			}

			// Halving converts the output size from bytes to 16-bit samples, then rounds up to
			// 4096. For example, 14000 bytes gives 7000, plus 4095 is 11095, which masks down to
			// 8192 shorts.
			int nPCMBufferSize = (nOutputBufferSize >> 1) + BUFFER_ALIGNMENT
					- 1;
			nPCMBufferSize = nPCMBufferSize & ~(BUFFER_ALIGNMENT - 1);

			// An existing array is reused when its length already matches.
			if (null == pcmBuffer || pcmBuffer.length != nPCMBufferSize) {
				pcmBuffer = null;
				pcmBuffer = new short[nPCMBufferSize];
			}

			setState(3);
			if (null != preparedListener) {
				preparedListener.onPrepared(this);
			}
			// Without autoStart, the track is created but not played until resume() is called.
			if (autoStart) {
				synchronized (trackLock) {
					try {
						audioTrack.play();
					} catch (IllegalStateException e) {
						return false;
					}
				}
				setState(5);
				if (null != seekListener) {
					seekListener.onSeek(this, 0, 1);
				}
			} else {
				setState(4);
			}
			// The threads start only after the track and buffer exist.
			decodeThread = new DecodeThread();
			decodeThread.setName("decode_thread");
			playThread = new PlayThread();
			playThread.setName("play_thread");

			decodeThread.start();
			playThread.start();

			return true;
		}

	}

	@Override
	public void release() {
		stopPlayback();

		completionListener = null;
		errorListener = null;
		preparedListener = null;
		bufferingUpdateListener = null;
		seekListener = null;
	}

	@Override
	public void setLooping(boolean looping) {
	}

	@Override
	public void setMuted(boolean mute) {
	}

	@Override
	public void setVolume(float leftVolume, float rightVolume) {
		if (audioTrack != null)
			audioTrack.setStereoVolume(leftVolume, rightVolume);
	}

	@Override
	public void resume() {
		if (!isPaused())
			return;

		synchronized (trackLock) {
			if (null != audioTrack) {
				try {
					audioTrack.play();
				} catch (IllegalStateException e) {
					return;
				}
			}
		}
		setState(5);
	}

	@Override
	public void stop() {
		stopPlayback();
	}

	@Override
	public void reset() {
		stopPlayback();
	}

	@Override
	public boolean isPlayingNow() {
		return isPlaying();
	}

	/**
	 * The interrupts break the threads out of their sleep and wait calls. Joining both threads
	 * before releasing the decoder and track ensures neither thread touches them after release.
	 */
	public void stopPlayback() {
		requestStop();
		if (decodeThread != null && decodeThread.isAlive()) {
			try {
				decodeThread.interrupt();
				decodeThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			decodeThread = null;
		}

		if (playThread != null && playThread.isAlive()) {
			try {
				playThread.interrupt();
				playThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			playThread = null;
		}
		// Resets the shared buffer state so the next play() starts with an empty buffer.
		synchronized (decoderLock) {
			if (null != decoder) {
				decoder.release();
			}
			bufferedBytes = 0;
			decodeFinished = false;
			decoder = null;
		}

		synchronized (trackLock) {
			if (null != audioTrack) {
				audioTrack.stop();
				audioTrack.release();
				audioTrack = null;
			}
		}

		setState(1);
	}

	@Override
	public void seekTo(int msec) {
		// Holding decoderLock keeps a seek from interleaving with a readShortSamples call.
		synchronized (decoderLock) {
			if (null != decoder) {
				decoder.seekTo(msec);
			}
		}
	}

	public void requestStop() {
		stopRequested = true;
	}
}
