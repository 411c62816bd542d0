/*
 * Asks the user to become a VIP, showing a message chosen by vipType and a "not today" row with a
 * checkbox. Checking the box stores the current time through the DataManager setter that matches
 * vipType, and unchecking stores -1. Both the row click and the checkbox listener do this and send
 * a check or uncheck event. Showing, closing and going to VIP also send VIP_RECOMMEND_DIALOG
 * events, each keyed by the type number as a string. dismiss is overridden to restore full screen
 * when the current activity is a PortraitVideoPlayActivity in landscape.
 */
package com.melnodex.oldboy.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.melnodex.common.util.ScreenUtils;
import com.melnodex.oldboy.App;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.data.mgr.DataManager;
import com.melnodex.oldboy.thirdparty.umeng.AnalyticsManager;
import com.melnodex.oldboy.ui.view.PortraitVideoPlayActivity;
import com.melnodex.oldboy.ui.view.mine.VipActivity;

import java.util.HashMap;

public class VipRecommendDialog extends Dialog implements View.OnClickListener {

    private Context context;
    private CheckBox checkBox;

    /**
     * The one-argument constructor leaves the type as VIP_AD.
     */
    private int vipType = VIP_AD;
    /**
     * Type codes. Any other value keeps the layout's text and matches no case in any switch, so no
     * time is stored.
     */
    public static final int VIP_DOWN = 100001;
    public static final int VIP_AD = 100002;
    public static final int VIP_FAVORITE = 100003;
    public static final int VIP_FAVORITE_UP = 100004;

    public VipRecommendDialog(@NonNull Context context) {
        super(context, R.style.DDDialog);
        this.context = context;
    }

    public VipRecommendDialog(@NonNull Context context, int vipType) {
        super(context, R.style.DDDialog);
        this.context = context;
        this.vipType = vipType;
    }

    /**
     * Must run after setContentView, because every findViewById here depends on the inflated
     * layout.
     */
    private void setupViews() {
        checkBox = findViewById(R.id.check_iv);
        findViewById(R.id.tv_yes).setOnClickListener(this);
        findViewById(R.id.iv_close).setOnClickListener(this);
        View v = findViewById(R.id.rl_not_toast_today);
        v.setOnClickListener(this);
        TextView mTvMessage = findViewById(R.id.tv_app_name);
        switch (vipType) {
            // VIP_AD keeps the message already in the layout.
            case VIP_AD:
                break;
            case VIP_DOWN:
                mTvMessage.setText("会员尊享极速下载");
                break;
            case VIP_FAVORITE:
                mTvMessage.setText("会员可收藏更多内容");
                break;
            case VIP_FAVORITE_UP:
                // INVISIBLE hides the "not today" row but keeps its space, so the layout around it
                // does not shift.
                v.setVisibility(View.INVISIBLE);
                mTvMessage.setText("当前收藏已达上限，\n开通会员可收藏更多内容。");
                break;
        }
        findViewById(R.id.tv_cancel).setOnClickListener(this);
        // Fires on every change of checked state, including changes made by setChecked in onClick.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    switch (vipType) {
                        case VIP_AD:
                            DataManager.setVipAdTipTime(System.currentTimeMillis());
                            break;
                        case VIP_DOWN:
                            DataManager.setLastNotDownVipDialogTime(System.currentTimeMillis());
                            break;
                        case VIP_FAVORITE:
                        case VIP_FAVORITE_UP:
                            DataManager.setLastNotFavoriteVipDialogTime(System.currentTimeMillis());
                            break;
                    }
                    // For VIP_DOWN the map sent is {"100001": "check"}.
                    HashMap hashMap = new HashMap<String, String>();
                    hashMap.put("" + vipType, "check");
                    AnalyticsManager.Ins_Analytics.sendEvent("VIP_RECOMMEND_DIALOG", hashMap);
                } else {
                    switch (vipType) {
                        case VIP_AD:
                            // -1 replaces the stored time when the box is unchecked.
                            DataManager.setVipAdTipTime(-1);
                            break;
                        case VIP_DOWN:
                            DataManager.setLastNotDownVipDialogTime(-1);
                            break;
                        case VIP_FAVORITE:
                        case VIP_FAVORITE_UP:
                            DataManager.setLastNotFavoriteVipDialogTime(-1);
                            break;
                    }
                    HashMap hashMap = new HashMap<String, String>();
                    hashMap.put("" + vipType, "uncheck");
                    AnalyticsManager.Ins_Analytics.sendEvent("VIP_RECOMMEND_DIALOG", hashMap);
                }
            }
        });
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // instanceof is false for null, so the check also covers the case where no current
        // activity is known.
        Activity activity = App.getApp().getCurrentActivity();
        // A landscape player goes back to full screen once the dialog is gone
        if (activity instanceof PortraitVideoPlayActivity) {
            if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                ScreenUtils.enterFullScreen(activity);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_not_toast_today:
                // Flipping the box here first runs the checked-change listener, and the block
                // below then runs for the new state.
                checkBox.setChecked(!checkBox.isChecked());
                if (checkBox.isChecked()) {
                    switch (vipType) {
                        case VIP_AD:
                            DataManager.setVipAdTipTime(System.currentTimeMillis());
                            break;
                        case VIP_DOWN:
                            DataManager.setLastNotDownVipDialogTime(System.currentTimeMillis());
                            break;
                        case VIP_FAVORITE:
                        case VIP_FAVORITE_UP:
                            DataManager.setLastNotFavoriteVipDialogTime(System.currentTimeMillis());
                            break;
                    }
                    HashMap hashMap = new HashMap<String, String>();
                    hashMap.put("" + vipType, "check");
                    AnalyticsManager.Ins_Analytics.sendEvent("VIP_RECOMMEND_DIALOG", hashMap);
                } else {
                    switch (vipType) {
                        case VIP_AD:
                            DataManager.setVipAdTipTime(-1);
                            break;
                        case VIP_DOWN:
                            DataManager.setLastNotDownVipDialogTime(-1);
                            break;
                        case VIP_FAVORITE:
                        case VIP_FAVORITE_UP:
                            DataManager.setLastNotFavoriteVipDialogTime(-1);
                            break;
                    }
                    HashMap hashMap = new HashMap<String, String>();
                    hashMap.put("" + vipType, "uncheck");
                    AnalyticsManager.Ins_Analytics.sendEvent("VIP_RECOMMEND_DIALOG", hashMap);
                }
                break;
            case R.id.iv_close:
            case R.id.tv_cancel:
                dismiss();
                HashMap hashMap = new HashMap<String, String>();
                hashMap.put("" + vipType, "close");
                AnalyticsManager.Ins_Analytics.sendEvent("VIP_RECOMMEND_DIALOG", hashMap);
                break;
            case R.id.tv_yes:
                // Dismissing first runs the full-screen restore before VipActivity starts.
                dismiss();
                VipActivity.start(context);
                switch (vipType) {
                    case VIP_AD:
                        AnalyticsManager.Ins_Analytics.sendEvent("ENTER_VIP_PAGE_FROM", "close_ad_dialog");
                        break;
                    case VIP_DOWN:
                        AnalyticsManager.Ins_Analytics.sendEvent("ENTER_VIP_PAGE_FROM", "close_download_dialog");
                        break;
                    case VIP_FAVORITE:
                        AnalyticsManager.Ins_Analytics.sendEvent("ENTER_VIP_PAGE_FROM", "close_favorite_dialog");
                        break;
                    case VIP_FAVORITE_UP:
                        AnalyticsManager.Ins_Analytics.sendEvent("ENTER_VIP_PAGE_FROM", "close_favorite_up_dialog");
                        break;
                }
                // hashMap was declared in the close case and is in scope here but not initialised
                // on this path, so it is assigned rather than redeclared.
                hashMap = new HashMap<String, String>();
                hashMap.put("" + vipType, "go_vip");
                AnalyticsManager.Ins_Analytics.sendEvent("VIP_RECOMMEND_DIALOG", hashMap);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_close_ad_vip_tip);
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER;
        window.setAttributes(params);
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        setupViews();
        // onCreate runs only on the first show of an instance, so showing the same instance again
        // sends no new "show" event.
        HashMap hashMap = new HashMap<String, String>();
        hashMap.put("" + vipType, "show");
        AnalyticsManager.Ins_Analytics.sendEvent("VIP_RECOMMEND_DIALOG", hashMap);
    }
}
