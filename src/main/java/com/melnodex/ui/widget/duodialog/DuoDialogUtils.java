/*
 * Gives one shared helper that acts on whichever DuoDialog obtain found last. obtain binds the
 * dialog view from an activity. show then fills it, sizes it from dp values, refuses to cover a
 * dialog already showing, and sets upgradeFlag. dismissUnlessUpgrade reads that flag to keep an
 * upgrade prompt open on back press.
 */
package com.melnodex.ui.widget.duodialog;

import android.app.Activity;

import com.melnodex.base.log.AppLog;
import com.melnodex.common.util.DensityUtils2;

import com.melnodex.common.util.StringUtils;


public class DuoDialogUtils {
	private static final String TAG = "DuoDialogUtils";
	/**
	 * Holds the last bound dialog view across every caller, so calls after obtain act on that view
	 * until obtain binds another.
	 */
	private static DuoDialogUtils INSTANCE = new DuoDialogUtils();
	private DuoDialog dialog;
	private Boolean upgradeFlag = false;
	
	
	/**
	 * A null activity returns the instance with its previous dialog still bound.
	 */
	public static DuoDialogUtils obtain(Activity act,int dialogId){
		if(act == null) {
			return INSTANCE;
		}
		INSTANCE.dialog = (DuoDialog) act.findViewById(dialogId);
		return INSTANCE;
	}

	/** The dialog under dialogId in the activity, shown at the default size. */
	public static DuoDialogBuilder create(Activity act, int dialogId) {
		return DuoDialogBuilder.with(act, dialogId);
	}

	/**
	 * 显示勾选框，dialog在显示中时返回null
	 */
	public DuoDialogUtils showCheckBox(String checkPrompt,boolean checkDefault) {
		// Returns null while the dialog is showing, so a chained call has to check the result
		// first.
		if(dialog != null && dialog.isShowing()){
			return null;
		}
		dialog.setChecked(checkDefault);
		dialog.setCheckPrompt(checkPrompt);
		dialog.setCheckBoxVisible(true);
		return INSTANCE;
	}
	
	/**
	 * 关闭dialog
	 */
	public void dismiss() {
		if(isShowing()){
			dialog.hide();
		}
	}
	
	/**
	 * dialog是否在显示中
	 */
	public boolean isShowing(){
		if(dialog != null && dialog.isShowing()){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * dialog中不是升级页面的时候隐藏dialog
	 * @return dialog是否在显示中
	 */
	/** Back press: closes the dialog (unless it is an upgrade prompt); true when one was showing. */
	public boolean handleBackPressed() {
		return dismissUnlessUpgrade();
	}

	/**
	 * Returns true whenever the dialog is showing, even when upgradeFlag keeps it open, so the
	 * back press still counts as handled.
	 */
	public boolean dismissUnlessUpgrade() {
		if (dialog != null && dialog.isShowing()) {
			if (upgradeFlag) {
				return true;
			}else {
				dialog.hide();
				return true;
			}
		} else {
			return false;
		}
	}
	
	/**
	 * width and height are in dp and pass through DensityUtils2.dip2px. upgradeFlag becomes true
	 * only when there is exactly one button and the content contains the phrase tested below. Any
	 * other call clears it.
	 */
	public void show(String title,String content,float width,float height,DialogButton... btns){
		if (dialog != null && dialog.isShowing()) {
			AppLog.d(TAG, "对话框不允许重叠，先取消上一个对话框");
			return;
		}
		dialog.setPanelSize(DensityUtils2.dip2px(dialog.getContext(), height),
				DensityUtils2.dip2px(dialog.getContext(), width));
		dialog.setTitle(title);
		dialog.setContent(content);
		
		dialog.setBtn(btns);
		if (btns != null && btns.length == 1
				&& !StringUtils.isEmpty(content) && content.contains("是否升级")) {
			upgradeFlag = true;
		}else {
			upgradeFlag = false;
		}
		dialog.show();
	}
	
	public void showDefault(String title, String content,
			DialogButton... btns) {
		// Fixed size of 300 wide by 230 high, in dp.
		show(title, content, 300, 230, btns);
	}
	
}
