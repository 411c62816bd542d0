package com.youku.uplayer;

/**
 * Thin wrapper that owns one AliMediaPlayer per instance; start, end and release all act on that
 * same player.
 */
public class AudioSplit {

	AliMediaPlayer aliMediaPlayer = new AliMediaPlayer();

	/**
	 * 音频分离任务开始
	 * @param inputPath 输入路径
	 * @param outputPath 输出路径
	 * @param bFramehead 传给播放器的分离参数
	 * @param onAudioSplitProgressListener 输出进度回调
	 */
	public void start(final String inputPath, final String outputPath,
					  int bFramehead, final OnAudioSplitProgressListener onAudioSplitProgressListener) {
		// The listener is set before the split begins so progress reported from the first moment
		// has a receiver.
		aliMediaPlayer.setmOnAudioSplitProgressListener(onAudioSplitProgressListener);
		aliMediaPlayer.mediaSplitBegin(inputPath, outputPath, bFramehead);
	}

	/**
	 * 音频分离任务结束
	 */
	public void end() {
		aliMediaPlayer.mediaSplitEnd();
	}

	/**
	 *音频分离任务释放
	 */
	public void release() {
		aliMediaPlayer.release();
	}

}
