/*
 * Turns timestamps and date strings into display text, using one set of SimpleDateFormat patterns
 * created with the lazily built singleton. String inputs are parsed with the full date-time
 * pattern, and formatYearMonthDay falls back to the date-only pattern; text that parses with
 * neither comes back unchanged. The relative methods refresh the static current date first, then
 * compare year, month and day against today and yesterday to choose a pattern.
 */
package com.melnodex.oldboy.ui.controller;

import com.melnodex.common.util.StringUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 只维护一份对象
 * 
 * 会有多次显示的地方使用该类
 */
public class TimeTextFormatter {
	/**
	 * volatile lets the double-checked locking in getInstance publish a fully built object to
	 * other threads.
	 */
	private volatile static TimeTextFormatter instance;

	/**
	 * The current date is read again before each relative format, so "today" and "yesterday" below
	 * are judged against that date.
	 */
	private static int currentYear;
	private static int currentMonth;
	private static int currentDay;

	/**
	 * These formatters are shared by every caller and are not synchronized; SimpleDateFormat keeps
	 * state while formatting or parsing.
	 */
	private static SimpleDateFormat ymdFormat, fullFormat, todayFormat, yesterdayFormat,
			monthDayTimeFormat, yearMonthDayTimeFormat, yearMonthDayFormat, timeFormat,
			yearMonthFormat;

	/**
	 * Copies the clock into the static fields. Every method that compares against today calls this
	 * first, because the fields are only as fresh as the last call.
	 */
	private static void refreshCurrentDate() {
		Calendar c = Calendar.getInstance();
		currentYear = c.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based; adding 1 gives 1 to 12 so it matches the month read from a
		// parsed date the same way.
		currentMonth = c.get(Calendar.MONTH) + 1;
		currentDay = c.get(Calendar.DAY_OF_MONTH);
	}

	/**
	 * The formatters are static but assigned here, so they exist only after getInstance has built
	 * the instance.
	 */
	private TimeTextFormatter() {
		refreshCurrentDate();

		ymdFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

		fullFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

		todayFormat = new SimpleDateFormat("今天 HH:mm", Locale.getDefault());
		yesterdayFormat = new SimpleDateFormat("昨天 HH:mm", Locale.getDefault());
		monthDayTimeFormat = new SimpleDateFormat("MM月dd日 HH:mm", Locale.getDefault());
		yearMonthDayTimeFormat = new SimpleDateFormat("yyyy年MM月dd日 HH:mm", Locale.getDefault());
		yearMonthDayFormat = new SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault());
		timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
		yearMonthFormat = new SimpleDateFormat("yyyy年MM月", Locale.getDefault());
	}

	/**
	 * The outer check skips the lock once the instance exists. The inner check, inside the lock,
	 * stops two threads that both saw null from each building one.
	 */
	public static TimeTextFormatter getInstance() {
		if (instance == null) {
			synchronized (TimeTextFormatter.class) {
				if (instance == null) {
					instance = new TimeTextFormatter();
				}
			}
		}
		return instance;
	}

	/**
	 * Returns null instead of throwing on any parse failure, including a null or malformed string,
	 * so callers can try another pattern.
	 */
	private Date parseDate(String dateStr, DateFormat format) {
		try {
			return format.parse(dateStr);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 将yyyy-MM-dd HH:mm:ss或yyyy-MM-dd字符串格式换成yyyy年MM月dd日字符串
	 */
	public String formatYearMonthDay(String dateStr) {
		if (StringUtils.isEmpty(dateStr)) {
			return "";
		}
		// The full pattern is tried first; "2013-09-16 11:15:00" parses there, while "2013-09-16"
		// fails and falls through to the date-only pattern.
		Date date = parseDate(dateStr, fullFormat);
		if (date == null) {
			date = parseDate(dateStr, ymdFormat);
		}
		if (date == null) {
			// Text matching neither pattern comes back unchanged rather than as an empty string.
			return dateStr;
		}
		return yearMonthDayFormat.format(date);
	}

	/**
	 * 将时间戳转换为字符串
	 */
	public String formatFullTime(long timestamp) {
		// Passes the long straight to DateFormat.format, which accepts a Number. The other methods
		// wrap it in a Date first; the output is the same.
		return fullFormat.format(timestamp);
	}

	/**
	 * 将时间戳转换为字符串
	 */
	public String formatYmd(long timestamp) {
		return ymdFormat.format(new Date(timestamp));
	}

	/**
	 * 将yyyy-MM-dd HH:mm:ss字符串转换为 今天|昨天|MM月dd日|yyyy年MM月dd日格式
	 */
	public String formatShortRelative(String dateStr) {
		// Only null gives an empty string here; an empty string fails to parse and is returned as
		// is.
		if (dateStr == null) {
			return "";
		}

		// 解析时间
		Date date = parseDate(dateStr, fullFormat);
		if (date == null) {
			return dateStr;
		}

		return formatShortRelativeDate(date);
	}

	/**
	 * For example, if today is 16 September 2013, then 16 September 11:15 gives the today pattern,
	 * 15 September gives the yesterday pattern, 1 March 2013 gives month, day and time, and any
	 * 2012 date gives year, month and day with no time.
	 */
	public String formatShortRelativeDate(Date date) {
		refreshCurrentDate();
		// 得到时间日历
		Calendar dateCal = Calendar.getInstance();
		dateCal.setTime(date);

		int year = dateCal.get(Calendar.YEAR);
		int month = dateCal.get(Calendar.MONTH) + 1;
		int day = dateCal.get(Calendar.DAY_OF_MONTH);

		// 今天
		if (currentYear == year && currentMonth == month && currentDay == day) {
			return todayFormat.format(date);
		}

		// 昨天
		dateCal.setTime(new Date());
		// Adding -1 day lets Calendar roll over month and year, e.g. 1 January 2014 gives 31
		// December 2013.
		dateCal.add(Calendar.DAY_OF_MONTH, -1);
		int yYear = dateCal.get(Calendar.YEAR);
		int yMonth = dateCal.get(Calendar.MONTH) + 1;
		int yDay = dateCal.get(Calendar.DAY_OF_MONTH);
		// A date later than today in the current year is neither today nor yesterday, so it falls
		// through to the month-day-time pattern.
		if (yYear == year && yMonth == month && yDay == day) {
			return yesterdayFormat.format(date);
		}

		// 今年
		if (currentYear == year) {
			return monthDayTimeFormat.format(date);
		}

		// 非今年
		return yearMonthDayFormat.format(date);
	}

	/**
	 * 将yyyy-MM-dd HH:mm:ss字符串转换为 今天 11:15或昨天 11:15或09月16日 11:15或2013年09月16日 11:15格式
	 */
	public String formatLongRelative(String dateStr) {
		if (dateStr == null) {
			return "";
		}

		// 解析时间
		Date date = parseDate(dateStr, fullFormat);
		if (date == null) {
			return dateStr;
		}

		return formatLongRelativeDate(date);
	}

	/**
	 * Follows the same steps as formatShortRelativeDate. Only the last branch differs: it keeps
	 * the time for dates outside the current year.
	 */
	public String formatLongRelativeDate(Date date) {
		refreshCurrentDate();
		// 得到时间日历
		Calendar dateCal = Calendar.getInstance();
		dateCal.setTime(date);

		int year = dateCal.get(Calendar.YEAR);
		int month = dateCal.get(Calendar.MONTH) + 1;
		int day = dateCal.get(Calendar.DAY_OF_MONTH);

		// 今天
		if (currentYear == year && currentMonth == month && currentDay == day) {
			return todayFormat.format(date);
		}

		// 昨天
		dateCal.setTime(new Date());
		dateCal.add(Calendar.DAY_OF_MONTH, -1);
		int yYear = dateCal.get(Calendar.YEAR);
		int yMonth = dateCal.get(Calendar.MONTH) + 1;
		int yDay = dateCal.get(Calendar.DAY_OF_MONTH);
		if (yYear == year && yMonth == month && yDay == day) {
			return yesterdayFormat.format(date);
		}

		// 今年
		if (currentYear == year) {
			return monthDayTimeFormat.format(date);
		}

		// 非今年
		return yearMonthDayTimeFormat.format(date);
	}

	/**
	 * 将时间戳转换为 HH:mm格式
	 */
	public String formatClock(long timestamp) {
		return timeFormat.format(new Date(timestamp));
	}

	/**
	 * 将时间戳转换为yyyy年MM月dd日格式
	 */
	public String formatYearMonthDayLong(long timestamp) {
		return yearMonthDayFormat.format(new Date(timestamp));
	}

	/**
	 * 将时间戳转换为yyyy年MM月格式
	 */
	public String formatYearMonth(long timestamp) {
		return yearMonthFormat.format(new Date(timestamp));
	}

	/**
	 * 将时间戳转换为 HH:mm格式
	 */
	public String formatTime(long timestamp) {
		// Gives the same output as formatClock: hour and minute only.
		return formatClock(timestamp);
	}

	/**
	 * 将时间戳转换为yyyy-MM-dd格式
	 */
	public String formatDate(long timestamp) {
		return formatYmd(timestamp);
	}

	/**
	 * 按月分组的标题，yyyy年MM月格式
	 */
	public String formatGroupTitle(long timestamp) {
		return formatYearMonth(timestamp);
	}

	public String formatNow() {
		return fullFormat.format(new Date());
	}

	public String formatMonthDay(long timestamp) {
		// Compares only the year, so today and yesterday get the month-day-time pattern like any
		// other date this year.
		refreshCurrentDate();
		// 得到时间日历
		Date date = new Date(timestamp);
		Calendar dateCal = Calendar.getInstance();
		dateCal.setTime(date);
		int year = dateCal.get(Calendar.YEAR);
		// 今年
		if (currentYear == year) {
			return monthDayTimeFormat.format(date);
		}

		// 非今年
		return yearMonthDayTimeFormat.format(date);
	}

}
