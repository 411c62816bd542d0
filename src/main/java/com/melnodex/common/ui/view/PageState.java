/*
 * Integer page states, from idle through loading, loaded, failed and empty. PageStateDef lets lint
 * check that an int field or parameter holds one of them, and it is kept in source only.
 */
package com.melnodex.common.ui.view;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class PageState {
	/**
	 * 原始状态
	 **/
	public static final int PAGE_STATE_IDLE = 1001;

	/**
	 * 加载中
	 **/
	public static final int PAGE_STATE_LOADING = 1002;

	/**
	 * 加载完成
	 **/
	public static final int PAGE_STATE_LOADED = 1003;

	/**
	 * 加载失败
	 **/
	public static final int PAGE_STATE_FAILED = 1004;

	/** 空布局 **/
	public static final int PAGE_STATE_EMPTY = 1005;

	/**
	 * 页面状态
	 **/
	@Retention(RetentionPolicy.SOURCE)
	@IntDef({ PAGE_STATE_IDLE, PAGE_STATE_LOADING, 
		PAGE_STATE_LOADED, PAGE_STATE_FAILED, PAGE_STATE_EMPTY })
	public @interface PageStateDef {
	}
}
