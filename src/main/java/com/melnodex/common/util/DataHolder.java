package com.melnodex.common.util;

import android.util.SparseArray;

import com.melnodex.base.log.AppLog;

import java.lang.ref.SoftReference;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Keeps objects under integer keys, held by soft references.
 */
public class DataHolder {
	private static final String TAG = "LargeObjectDepository";

	private static AtomicInteger nextKey = new AtomicInteger(1);
	private static SparseArray<SoftReference<Object>> objectRefs = new SparseArray<SoftReference<Object>>();

	/**
	 * Take the mapping object
	 */
	public static <T> T take(int key) {
		// A cleared soft reference is treated like an unknown key, so null can mean never stored,
		// already removed or collected.
		SoftReference<Object> objRef = objectRefs.get(key);
		if (null == objRef || null == objRef.get())
			return null;

		try {
			return (T) objRef.get();
		} catch (Exception e) {
			AppLog.error("LargeObjectDepository", "take: Incorrect object identify! " + key);
			return null;
		}
	}

	/**
	 * Put object and get the identify key
	 */
	public static <T> int put(T obj) {
		// Keys start at 1 and each put takes a new one, so the same object put twice gets two
		// different keys.
		int key = nextKey.getAndIncrement();
		objectRefs.put(key, new SoftReference<Object>(obj));
		return key;
	}

	public static <T> T remove(int key) {
		T o = take(key);
		// Only a key that still yields an object is removed; an unknown or cleared key returns
		// null and leaves the map as it was.
		if (null != o)
			objectRefs.remove(key);
		return o;
	}

	/**
	 * Same as take: the object under key, or null.
	 */
	public static <T> T get(int key) {
		return take(key);
	}

}
