/*
 * Helpers for text deduplication and time values. editDistance computes the Levenshtein distance,
 * and addIfDissimilar uses it to build a list of texts that differ from each other by at least 5
 * edits. The time methods convert between HH:MM:SS strings and milliseconds or seconds; DMC uses
 * them for seek targets and position replies. The remaining predicates test for empty, blank or
 * zero-valued text.
 */
package com.melnodex.oldboy.device.dlna.errors;

import android.text.TextUtils;

import java.util.Formatter;
import java.util.List;
import java.util.Locale;

public class TextHelper {
	
	public static int editDistance(String s1, String s2) {
		// Null, blank or zero-valued strings, as isBlankOrZero judges them, count as empty, so the
		// result is the other string's length; e.g. editDistance("0", "abc") is 3.
		if (isBlankOrZero(s1)) return s2.length();
		if (isBlankOrZero(s2)) return s1.length();
		
		int n1 = s1.length();
		int n2 = s2.length();
		int [][] dis = new int[n1+1][n2+1];
		
		for (int i = 0; i <= n1; ++i)
			dis[i][0] = i;
		for (int j = 0; j <= n2; ++j)
			dis[0][j] = j;
		
		// dis[i][j] is the distance between the first i chars of s1 and the first j of s2.
		// Insertion, deletion and substitution each cost 1 and a match costs 0, so kitten and
		// sitting give 3.
		for (int i = 1; i <= n1; ++i) {
			for (int j = 1; j <= n2; ++j) {
				dis[i][j] = Math.min(dis[i - 1][j], dis[i][j - 1]) + 1;
				if (s1.charAt(i-1) == s2.charAt(j-1))
					dis[i][j] = Math.min(dis[i][j], dis[i - 1][j - 1]);
				else dis[i][j] = Math.min(dis[i][j], dis[i - 1][j - 1] + 1);
			}
		}
		
		return dis[n1][n2];
	}

	// find out if the given text is similar to any of the texts in the uniqueTexts set.
	// If it is, return true.
	// otherwise, add text to uniqueTexts, and return false
	public static boolean addIfDissimilar(List<String> uniqueTexts, String text) {
		// Blank, zero-valued or under-8-character texts are never stored and always report false.
		if (isBlankOrZero(text) || text.length() < 8)
			return false;
		
		for (String k : uniqueTexts) {
			// Fewer than 5 edits counts as similar; e.g. a text differing from a stored one by a
			// single character returns true and is not added.
			if (editDistance(k, text) < 5)
				return true;
		}
		
		uniqueTexts.add(text);
		return false;
	}
	
	// format: 00:00:00 
	public static int timeToMillis(String s) {
		String[] a = s.split(":");
		// Fewer than three colon-separated parts gives 0; 01:02:05 gives (3600 + 120 + 5) * 1000 =
		// 3725000.
		if (a.length < 3) return 0;
		return ((Integer.valueOf(a[0]) * 3600 + Integer.valueOf(a[1]) * 60 + Integer.valueOf(a[2])) * 1000);
	}

	public static int timeToSeconds(String s) {
		int pos = s.indexOf(":");
		// No colon, or a colon at index 0, gives 0.
		if (pos <= 0) return 0;
		String [] ss = s.split(":");
		return Integer.parseInt(ss[2]) + (Integer.parseInt(ss[1]) * 60) + (Integer.parseInt(ss[0]) * 3600);
	}
	
	public static String formatDuration(int duration) {
		StringBuilder mFormatBuilder = new StringBuilder();
		Formatter mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());

		// The sub-second remainder is dropped and hours do not wrap at 24; e.g. 3725999 ms gives
		// 01:02:05.
		int totalSeconds = duration / 1000;

		int seconds = totalSeconds % 60;
		int minutes = (totalSeconds / 60) % 60;
		int hours = totalSeconds / 3600;

		mFormatBuilder.setLength(0);
		return mFormatter.format("%02d:%02d:%02d", hours, minutes, seconds).toString();
	}
	
	public static boolean isBlankOrZero(String s) {
		// Only ordinary spaces are stripped. Any number below 0.00001, including negatives such as
		// -3, counts as zero, while non-numeric text such as abc does not.
		if (s == null) s = ""; else s = s.replaceAll(" ", "");
		if (TextUtils.isEmpty(s)) return true;
		try {
			double d = Double.valueOf(s);
			return (d < 0.00001);
		} catch (Exception e) {
			return false;
		}
	}

	/** True for null or "". */
	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	public static boolean isNullOrBlank(String s) {
		return (s == null || s.trim().equals(""));
	}
	
}
