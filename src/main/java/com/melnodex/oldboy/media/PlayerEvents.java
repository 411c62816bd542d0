package com.melnodex.oldboy.media;

import com.melnodex.oldboy.data.CommonBean;

/**
 * Holds the shared action strings, error codes and callback interfaces used between the player and
 * its callers.
 */
public class PlayerEvents {
	/**
	 * Action strings for progress, error, buffering and notify events; senders and receivers must
	 * use identical values.
	 */
	public static class ProgressActions {
		public static final String PROGRESS = "melnodex.child.story.progress";

		public static final String ERROR = "melnodex.child.story.error";

		public static final String BUFFERRING = "melnodex.child.story.bufferring";

		public static final String NOTIFY = "melnodex.child.story.notify";

	}

	/**
	 * Control action strings; each must stay distinct or the handlers cannot tell the commands
	 * apart.
	 */
	public static class ControlActions {
		public static final String PLAY = "melnodex.child.story.play";
		public static final String PAUSE = "melnodex.child.story.pause";
		public static final String STOP = "melnodex.child.story.stop";

		public static final String SEEK = "melnodex.child.story.seek";

		public static final String NEXT = "melnodex.child.story.next";

		public static final String PREV = "melnodex.child.story.prev";

		public static final String EXIT = "melnodex.child.story.exit";
	}

	/**
	 * ERROR_TYPE values name where a failure came from, and ERROR_VALUE values give the specific
	 * cause; the two ranges overlap numerically, so they must not be mixed up.
	 */
	public static class ErrorCodes {
		public static final String EXIT_KILL = "kill_process";

		/**
		 * Error types run from 0 to 5.
		 */
		public static final int ERROR_TYPE_MUSIC = 0;// 音频播放出错
		public static final int ERROR_TYPE_ASL = 1;// asl出错
		public static final int ERROR_TYPE_NETWORK = 2;// 网络出错
		public static final int ERROR_TYPE_IO = 3;// 磁盘IO出错
		public static final int ERROR_TYPE_UNKNOWN = 4;// 未知错误
		public static final int ERROR_TYPE_EXIT_UNKNOWN = 5;// 出错退出

		/**
		 * Error values start at 1, not 0.
		 */
		public static final int ERROR_VALUE_UNKNOWN = 1;
		public static final int ERROR_VALUE_FILE_DELETED = 2;
		public static final int ERROR_VALUE_CANNOT_DECODE = 3;// 异常格式
		public static final int ERROR_VALUE_NO_RESOURCE = 4;// 音频无资源
		public static final int ERROR_VALUE_NO_MUSIC = 5;
		public static final int ERROR_VALUE_NO_LOAD = 6;
		public static final int ERROR_VALUE_NO_SPACE = 7;
		public static final int ERROR_VALUE_ASL = 8;// 网络异常
		public static final int ERROR_VALUE_LOADER = 9;// 资源加载异常

		// Media player playing state
		public static final int NOTIFY_PREPARING = 0;
		/**
		 * Notify codes share the numbers 0 to 2 with the error types and are only meaningful
		 * alongside the NOTIFY action.
		 */
		public static final int NOTIFY_PREPARED = 1;
		public static final int NOTIFY_STATUS_CHANGED = 2;
	}

	public interface PrepareListener {
		void onPrepare();
	}

	public interface FlagListener {
		void onFlag(boolean bValue);
	}

	public interface PlaybackStateListener {
		void onStateOn();

		void onStateOff();
	}

	public interface PlaybackToggleListener {
		void onToggleOn();

		void onToggleOff();
	}

	public interface CommonBeanCallback {
		void onItemChanged(int newIndex, int oldIndex, CommonBean bean);

		void onItemPlayed(CommonBean bean);

		void onItemSelected(CommonBean bean);
	}

	public interface ItemResultListener {
		/**
		 * @param isNew
		 *            是否有更新内容
		 * @param newBean
		 *            获取内容。
		 */
		void onResult(boolean isNew, CommonBean newBean);
	}


	/**
	 * Full player callback contract; implementers that need only a few events can extend
	 * EmptyPlayerListener instead.
	 */
	public interface PlayerListener {
		/**
		 * Media item started
		 */
		public void onItemStarted(boolean isAutoPlay, CommonBean item);

		/**
		 * Media item ended
		 *
		 * @param isComplete
		 *            Whether this media item finished playing
		 */
		public void onItemEnded(boolean isComplete, CommonBean item);

		public void onStart();

		/**
		 * Media player paused
		 *
		 * @param fromUser
		 *            Whether from user action
		 */
		void onPaused(boolean fromUser);

		void onStop();

		/**
		 * Seeked media player playback position
		 *
		 * @param fromUser
		 *            Whether from user action
		 * @param position
		 *            Seeked playback position
		 */
		public void onSeek(boolean fromUser, long position);

		/**
		 * start is true when buffering begins and false when it ends; position is the playback
		 * position at that moment.
		 */
		public void onBuffer(boolean start, long position);

		public void onLoading(boolean start, long position);

		/**
		 * Media player volume is adjusted
		 */
		public void onMuteChanged(boolean flag);

		/**
		 * Called when playback time updated
		 *
		 * @param fromUser
		 *            Whether from user action
		 * @param position
		 *            Current playback position
		 */
		public void onTimeUpdate(boolean fromUser, long position);

        /*
         * Called when play music
         */
		void onBeanPlayed(CommonBean bean, long interval, long beanDuration, long beanStartTime,
				long beanEndTime, boolean startOrEnd, boolean completed);


		void onVideoSize(boolean portrait, int rotation, int width, int height);

	}
}
