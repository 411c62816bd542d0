/*
 * Privacy settings screen that shows whether four runtime permissions are granted and opens the
 * system app-details page to change them. The "more" links open a policy page in WebViewActivity,
 * selected by type 1 to 4. A switch turns personalised push on or off: each change is stored in
 * preferences and sent to the server. Logged-in users also see an account-destroy row behind a
 * confirmation dialog. The permission labels are refreshed in onResume, so they update after
 * returning from system settings.
 */
package com.melnodex.oldboy.ui.view.mine;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.melnodex.oldboy.R;
import com.melnodex.oldboy.base.http.HttpError;
import com.melnodex.oldboy.log.Logger;
import com.melnodex.oldboy.data.mgr.UserManager;
import com.melnodex.oldboy.kuaixiu.WebViewActivity;
import com.melnodex.oldboy.network.DuoHttpRequestFactory;
import com.melnodex.oldboy.network.NetworkApi;
import com.melnodex.oldboy.network.NetworkListeners;
import com.melnodex.oldboy.network.RequestUrl;
import com.melnodex.oldboy.thirdparty.umeng.AnalyticsManager;
import com.melnodex.oldboy.ui.base.BaseActivity;
import com.melnodex.oldboy.ui.utils.StatusBarUtils;
import com.melnodex.oldboy.ui.dialog.CommonDialog;
import com.melnodex.oldboy.utils.PermissionUtils2;
import com.melnodex.oldboy.video.PostMvPlayer;

import com.melnodex.base.utils.PrefUtils;

import com.melnodex.oldboy.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 隐私设置页面
 */
public class PrivacySettingActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Labels showing "已开启" or "去设置", filled in by checkSdcardAndPhoneState.
     */
    private TextView voiceState;
    private TextView cameraState;
    private TextView readPhoneState;
    private TextView sdcardState;
    private Switch pushSwitch;




    /**
     * Sends the push setting as an async GET; the reply's "msg" and any failure are only logged,
     * and the caller stores the preference whatever the outcome.
     */
    private void sendPushRequest(RequestUrl requestUrl) {
        DuoHttpRequestFactory.newJsonRequest().asyncGet(requestUrl, new NetworkListeners.RemoteListener<JSONObject>() {
            @Override
            public void onRemoteStart() {

            }

            @Override
            public void onRemoteResult(JSONObject result) {
                try {
                    String msg = JsonUtils.getString(result, "msg");
                    Logger.debug(PostMvPlayer.Tag, msg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new NetworkListeners.ErrorListener() {
            @Override
            public void onError(HttpError error) {
                Logger.debug(PostMvPlayer.Tag, "请求出错");
            }
        });
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, PrivacySettingActivity.class);
        context.startActivity(intent);
    }

    /**
     * Opens this app's details page in system settings, using the settings action string and a
     * "package:" URI.
     */
    public void openAppSettings() {
        Intent intent = new Intent();
        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        Uri uri = Uri.parse("package:" + getPackageName());
        intent.setData(uri);
        startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        // -1 means no policy page; the four "more" links set types 1 to 4, which open a web page
        // after the switch.
        int policyType = -1;
        switch (view.getId()) {
            // 各项权限，跳转到系统设置
            case R.id.rl_camera_permission:
            case R.id.rl_sdcard_permission:
            case R.id.rl_voice_permission:
            case R.id.rl_read_phone_permission:
                openAppSettings();
                break;
            // 读写sdcard的权限--详情
            case R.id.tv_sdcard_more:
                policyType = 1;
                break;

            case R.id.tv_phone_more:
                policyType = 2;
                break;

            case R.id.tv_camera_more:
                policyType = 3;
                break;

            case R.id.tv_voice_more:
                policyType = 4;
                break;

            // 后退按钮
            case R.id.iv_left_btn:
                finish();
                break;
            case R.id.ll_push:
                //点击切换个性化推送
                pushSwitch.setChecked(!pushSwitch.isChecked());
                break;
            case R.id.rl_destory_account:
                //注销功能
                AnalyticsManager.Ins_Analytics.sendEvent("event_account_setting_destroy_account");
                // Confirming the dialog opens AccountDestroyActivity; cancelling only dismisses
                // it.
                new CommonDialog.Builder(this)
                        .setTitle("温馨提示")
                        .setMessage("注销账号会把账号以及账号所有内容删除，不可撤销，请谨慎操作！")
                        .setNegativeButton("取消", new CommonDialog.DialogClickListener() {
                            @Override
                            public void onClick(CommonDialog dialog) {
                                dialog.dismiss();
                            }
                        }).setPositiveButton("确定", new CommonDialog.DialogClickListener() {
                    @Override
                    public void onClick(CommonDialog dialog) {
                        dialog.dismiss();
                        AccountDestroyActivity.start(PrivacySettingActivity.this);
                    }
                }).setPositiveTextColor(ContextCompat.getColor(this, R.color.destroy_dialog_confirm_color)).show();
                break;
        }

        if (policyType > -1) {
            String url = NetworkApi.getPermissionPolicyUrl(policyType);
            Logger.debug("PrivacySetting==", url);
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("url", url);
            intent.putExtra("title", "权限详情");
            startActivity(intent);
        }
    }

    private void checkSdcardAndPhoneState() {
        // Returns early when the views are not bound yet, because all four labels are set here.
        if (sdcardState == null) {
            return;
        }
        boolean readPermission = PermissionUtils2.hasStoragePermissionsGranted();
        sdcardState.setText(readPermission ? "已开启" : "去设置");
        // The phone-state permission is checked directly with ContextCompat; the other three go
        // through PermissionUtils2.
        int readPhone = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);
        readPhoneState.setText(readPhone == PackageManager.PERMISSION_GRANTED ? "已开启" : "去设置");
        boolean cameraPermission = PermissionUtils2.hasPermissions(this, Manifest.permission.CAMERA);
        cameraState.setText(cameraPermission ? "已开启" : "去设置");
        boolean recordPermission = PermissionUtils2.hasPermissions(this, Manifest.permission.RECORD_AUDIO);
        voiceState.setText(recordPermission ? "已开启" : "去设置");
    }

    @Override
    protected void onResume() {
        super.onResume();
        checkSdcardAndPhoneState();
    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_privacy_setting;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        StatusBarUtils.setStatusBarColor(this, getResources().getColor(R.color.theme_color),0);
        findViewById(R.id.rl_sdcard_permission).setOnClickListener(this);
        findViewById(R.id.rl_read_phone_permission).setOnClickListener(this);
        findViewById(R.id.rl_camera_permission).setOnClickListener(this);
        findViewById(R.id.rl_voice_permission).setOnClickListener(this);
        // The account-destroy row is only wired and made visible for logged-in users.
        if (UserManager.getInstance().isLoggedIn()) {
            findViewById(R.id.rl_destory_account).setOnClickListener(this);
            findViewById(R.id.rl_destory_account).setVisibility(View.VISIBLE);
        }

        findViewById(R.id.ll_push).setOnClickListener(this);
        findViewById(R.id.iv_left_btn).setOnClickListener(this);

        findViewById(R.id.tv_voice_more).setOnClickListener(this);
        findViewById(R.id.tv_camera_more).setOnClickListener(this);
        findViewById(R.id.tv_phone_more).setOnClickListener(this);
        findViewById(R.id.tv_sdcard_more).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_fragment_title)).setText("隐私设置");
        voiceState = (TextView) findViewById(R.id.tv_voice_state);
        cameraState = (TextView) findViewById(R.id.tv_camera_state);
        readPhoneState = (TextView) findViewById(R.id.tv_read_phone_state);
        sdcardState = (TextView) findViewById(R.id.tv_sdcard_state);
        pushSwitch = (Switch) findViewById(R.id.sw_push);

        // The stored value defaults to on and is applied before the listener is attached, so
        // restoring it sends no request.
        boolean isPush = PrefUtils.getBoolean("personal_push", true);
        pushSwitch.setChecked(isPush);
        pushSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                //设置是否推送
                RequestUrl requestUrl = NetworkApi.setPersonalPush(isChecked);
                sendPushRequest(requestUrl);
                PrefUtils.putBoolean("personal_push", isChecked);

            }
        });
    }

    @Override
    protected boolean isEventBusEnabled() {
        // This screen does not take part in the event bus.
        return false;
    }



}
