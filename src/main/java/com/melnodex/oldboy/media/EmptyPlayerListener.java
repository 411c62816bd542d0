/*
 * Implements every PlayerListener callback as a no-op. It can be passed where a listener is
 * required, or subclassed so that only the events of interest are overridden. None of the methods
 * reads its arguments or keeps any state.
 */
package com.melnodex.oldboy.media;

import com.melnodex.oldboy.data.CommonBean;

public class EmptyPlayerListener implements PlayerEvents.PlayerListener {

	@Override
	public void onBuffer(boolean start, long position) {

	}

	@Override
	public void onBeanPlayed(CommonBean bean, long interval, long beanDuration, long beanStartTime,
			long beanEndTime, boolean startOrEnd, boolean completed) {

	}

	@Override
	public void onStart() {

	}

	@Override
	public void onStop() {

	}

	@Override
	public void onLoading(boolean start, long position) {

	}

	@Override
	public void onItemStarted(boolean isAutoPlay, CommonBean item) {

	}

	@Override
	public void onPaused(boolean fromUser) {

	}

	@Override
	public void onSeek(boolean fromUser, long position) {

	}

	@Override
	public void onTimeUpdate(boolean fromUser, long position) {

	}

	@Override
	public void onItemEnded(boolean isComplete, CommonBean item) {

	}

	@Override
	public void onMuteChanged(boolean flag) {

	}


	@Override
	public void onVideoSize(boolean portrait, int rotation, int width, int height) {

	}

}
