/*
 * Shows a guide page on turning on notifications, picking a separate layout when
 * CommonUtils.isVivo() is true. The go button sends an analytics event, opens the notification
 * settings and closes the page; the left button only closes it. The main screen's notification
 * dialog opens it through start().
 */
package com.melnodex.oldboy.ui.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.melnodex.oldboy.R;
import com.melnodex.oldboy.thirdparty.umeng.AnalyticsManager;
import com.melnodex.oldboy.ui.base.BaseActivity;
import com.melnodex.oldboy.ui.utils.StatusBarUtils;
import com.melnodex.oldboy.utils.CommonUtils;
import com.melnodex.oldboy.utils.PermissionUtils2;

public class NotiPermissionGuidActivity extends BaseActivity implements View.OnClickListener {
   public static void start(Context context){
       context.startActivity(new Intent(context, NotiPermissionGuidActivity.class));
   }

    @Override
    public void onClick(View v) {
        // Click targets are wired in initViews.
        switch (v.getId()){
            case R.id.tv_permission_go:
                AnalyticsManager.Ins_Analytics.sendEvent("noti_permission_guid_page", "click_go");
                PermissionUtils2.openNotificationSettings(this);
                // Closing the page here means returning from the settings lands back on the main
                // screen, whose onResume can switch the open dialog to its success layout.
                finish();
                break;

            case R.id.iv_left_btn:
                finish();
                break;
        }
    }

    @Override
    protected void beforeContentView() {
        super.beforeContentView();

        StatusBarUtils.setStatusBarColor(this, getResources().getColor(R.color.theme_color),
                0);
    }

    @Override
    protected int getLayoutId() {
        // Both layouts must contain tv_permission_go, iv_left_btn and tv_fragment_title, since
        // initViews looks them up unconditionally.
        if (CommonUtils.isVivo()){
            return R.layout.activity_noti_permission_guid_vivo;
        }
        return R.layout.activity_noti_permission_guid;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        findViewById(R.id.tv_permission_go).setOnClickListener(this);
        findViewById(R.id.iv_left_btn).setOnClickListener(this);

        ((TextView)findViewById(R.id.tv_fragment_title)).setText("权限开启教程");

        AnalyticsManager.Ins_Analytics.sendEvent("noti_permission_guid_show");
    }

    @Override
    protected void initListeners() {

    }

    protected boolean isTitleBarHidden() {
        return false;
    }
}
