/*
 * Static helpers turn millisecond or second counts, byte sizes and plain counts into display
 * strings; format and formatDuration pass straight through to formatClock, and formatSrtTime to
 * formatSrtTimestamp. The only state is defaultLocale, read once when the class loads and used
 * only by formatCount.
 */
package com.melnodex.oldboy.ui.utils;

import java.util.Date;
import java.util.Locale;

public class DurationFormatter {

	private static final int WAN_THRESHOLD = 10000;

	private static Locale defaultLocale = Locale.getDefault();

	/**
	 * Milliseconds as a clock, as formatClock gives it: "MM:SS", or "HH:MM:SS" from one hour.
	 */
	public static String format(long ms) {
		return formatClock(ms);
	}

	public static String formatDuration(long ms) {
		return formatClock(ms);
	}

	public static String formatSrtTime(long ms) {
		return formatSrtTimestamp(ms);
	}

	public static String formatMinutesSeconds(long time) {
		// Minutes are not wrapped into hours: 3725000 ms gives 3725 s, so 62 minutes and 5
		// seconds, "62分05秒".
		long secondsLeft = time / 1000 % 60; // 得到S余数
		long minutes = time / 1000 / 60; // 得到分钟数
		return String.format(Locale.getDefault(), "%02d分%02d秒", minutes,
				secondsLeft);
	}

	public static String formatFileSize(float size) {
		float f;
		String unit;
		if (size > 1024f * 1024f * 1024f) {
			// Scaling by 100 before Math.round and dividing by 100 after keeps two decimals:
			// 1572864 bytes gives 150 hundredths of a MB, so "1.5MB". Any size up to one GB, zero
			// included, takes the MB branch.
			f = 100 * size / 1024 / 1024 / 1024;
			f = Math.round(f) / 100f;
			unit = "GB";
		} else {
			f = 100 * size / 1024 / 1024f;
			f = Math.round(f) / 100f;
			unit = "MB";
		}
		return f + unit;
	}

	public static String formatDurationChinese(int duration) {
		int min = duration / 60;
		int second = duration % 60;
		int hour = min / 24;
		min = min % 24;
		if (hour > 0) {
			return String.format("%d天%d小时%d分钟", hour, min, second);
		} else if (min > 0) {
			return String.format("%d小时%d分钟", min, second);
		} else {
			return String.format("%d分钟", second);
		}
	}

	public static String formatCount(long count) {
		if (count < WAN_THRESHOLD) {
			return String.valueOf(count);
		}
		// Example: 12345 gives 1.2345, printed with one decimal as "1.2万".
		return String.format(defaultLocale, "%.1f万", count * 1.0 / 10000);
	}

	public static String formatClock(long playTime) {
		// Whole seconds are split into hours and the remainder: 3725000 ms gives 1, 2 and 5, so
		// "01:02:05", while 65000 ms stays "01:05" because hour is 0.
		int time = (int) (playTime / 1000);
		int hour = time / 3600;
		int minute = (time - hour * 3600) / 60;
		int secoend = (time - hour * 3600) % 60;
		if (hour > 0) {
			return String.format(Locale.getDefault(), "%02d:%02d:%02d", hour,
					minute, secoend);
		}
		return String.format(Locale.getDefault(), "%02d:%02d", minute, secoend);
	}

	/**
	 * 按年份和一年中的第几天判断给定时间是否与今天在同一天
	 * 
	 * @param time
	 *            时间(暂时只写了秒级别的)
	 * @return 同一天返回true
	 */
	public static boolean isSameDay(long time) {
		// Input is in seconds. The year and the day of the year are compared together. Today
		// and any later day both return true.
		Date now, date;
		now = new Date();
		date = new Date(time * 1000);
		// %tj pads the day of year to three digits, so year and day join into one number that only
		// grows as days pass.
		String nowYearDay = String.format("%1$tY%1$tj", now);
		String yearDay = String.format("%1$tY%1$tj", date);
		int correNum;
		try {
			correNum = Integer.parseInt(nowYearDay) - Integer.parseInt(yearDay);
			if (correNum < 1) {
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			return false;
		}
	}

	public static String formatSrtTimestamp(long ms) {
		long millisecond = ms % 1000;
		// Hours are not wrapped at 24, and the milliseconds fill the three-digit field after the
		// comma: 3725042 ms gives "01:02:05,042".
		long second = ms / 1000;
		long minute = second / 60;
		second = second % 60;
		long hour = minute / 60;
		minute = minute % 60;
		return String.format("%02d:%02d:%02d,%03d", hour, minute, second,
				millisecond);
	}

	public static String formatElapsed(long now) {
		// Same split as formatClock, but kept in long arithmetic without the int cast.
		long second = now / 1000;
		long minute = second / 60;
		second = second % 60;
		long hour = minute / 60;
		minute = minute % 60;

		if (hour > 0) {
			return String.format("%02d:%02d:%02d", hour, minute, second);
		} else {
			return String.format("%02d:%02d", minute, second);
		}
	}

}
