/*
 * Hosts the app's main screen and runs its launch sequence: onCreate sets up the controllers, the
 * event bus, USB and media-button receivers, then either shows a launch interstitial ad or goes
 * straight to permission prompts, subscription popups and MainController.onLaunchReady. The
 * pending intent, from getIntent or onNewIntent, is routed by handleIntent to a live room or to
 * the push handler, but only once the launch ad is out of the way: from onStart when launch ads
 * are off, and from the ad callbacks or onNewIntent when they are on.
 * AppState.LAUNCH_INTERSTITIAL_CLOSE is the shared flag recording whether that launch ad has
 * finished. USB permission checks that come up while the app is in the background are deferred
 * through resumeUsbPending and usbRefreshPending and rerun in onResume. finish() sends the task to
 * the background instead of ending the activity.
 */
package com.melnodex.oldboy.ui.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.melnodex.base.utils.CustomToast;
import com.melnodex.common.permission.PermissionDialog.PermissionDialogBuilder;
import com.melnodex.common.ui.view.CommonDialog;
import com.melnodex.common.util.CountFormatter;
import com.melnodex.common.util.DensityUtils2;
import com.melnodex.core.thread.DuoThreadPool;
import com.melnodex.oldboy.App;
import com.melnodex.oldboy.DeviceInfo;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.advert.AdManager;
import com.melnodex.oldboy.advert.AdUnitName;
import com.melnodex.oldboy.ad.callback.AdEventListener;
import com.melnodex.oldboy.data.bean.VipInfoBean;
import com.melnodex.oldboy.data.global.AppState;
import com.melnodex.oldboy.data.mgr.DataManager;
import com.melnodex.oldboy.data.mgr.UpdateManager;
import com.melnodex.oldboy.data.mgr.UserManager;
import com.melnodex.oldboy.device.usb.UsbMgr;
import com.melnodex.oldboy.event.EventBus;
import com.melnodex.oldboy.event.model.BaseEvent;
import com.melnodex.oldboy.event.model.LoginInvalidEvent;
import com.melnodex.oldboy.event.model.RefreshEvent;
import com.melnodex.oldboy.event.model.UsbEvent;
import com.melnodex.oldboy.live.audience.AudienceActivity;
import com.melnodex.oldboy.live.manager.GiftCacheManager;
import com.melnodex.oldboy.live.roomutil.commondef.RoomInfo;
import com.melnodex.oldboy.log.Logger;
import com.melnodex.oldboy.media.playback.PlayerManager;
import com.melnodex.oldboy.push.PushHelper;
import com.melnodex.oldboy.receiver.MediaBtnReceiver;
import com.melnodex.oldboy.service.DuoService;
import com.melnodex.oldboy.thirdparty.umeng.AnalyticsManager;
import com.melnodex.oldboy.ui.controller.MainController;
import com.melnodex.oldboy.ui.controller.MainTabController;
import com.melnodex.oldboy.ui.dialog.ConfirmDialog;
import com.melnodex.oldboy.ui.dialog.SubscribeTopPopDialog;
import com.melnodex.oldboy.ui.dialog.VipWillExpiredDialog;
import com.melnodex.oldboy.ui.utils.NotificationUtils;
import com.melnodex.oldboy.ui.utils.StatusBarUtils;
import com.melnodex.oldboy.utils.CommonUtils;
import com.melnodex.oldboy.utils.FontScaleReporter;
import com.melnodex.oldboy.utils.JsonUtils2;
import com.melnodex.oldboy.utils.PermissionUtils2;
import com.melnodex.oldboy.utils.PhoneLoginUtils;
import com.melnodex.oldboy.utils.ServerConfig;
import com.umeng.message.PushAgent;
import com.umeng.socialize.UMShareAPI;

import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import com.melnodex.common.util.StringUtils;

public class MainActivity extends FragmentActivity implements ServerConfig.ConfigListener {

    private static final String TAG = "MainActivity====";

    /**
     * Set to the most recently created instance in onCreate and not cleared in onDestroy;
     * getInstance returns it.
     */
    public static MainActivity Instance;

    /**
     * Static and created once, so registerMediaButton(false) unregisters the same object that
     * registerMediaButton(true) registered.
     */
    public static MediaBtnReceiver mediaBtnReceiver = new MediaBtnReceiver();

    /**
     * Set by the delayed check in onStop when no activity of the app is started; onResume reruns
     * the USB permission check only when this and usbRefreshPending are both true, then resets
     * both.
     */
    public boolean resumeUsbPending = false;
    public boolean stopped = false;
    /**
     * Set by onMessageEvent when a UsbEvent with count zero arrives while no activity is started,
     * so the check waits for the next resume.
     */
    public boolean usbRefreshPending = false;
    public MainController mainController;
    public MainTabController controllerBinder;
    /**
     * Intent still to be routed by handleIntent; null means nothing is pending. Cleared in onStop
     * and once a push message has been dispatched.
     */
    private Intent pendingIntent;

    /**
     * Kept by onMultiWindowModeChanged; onConfigurationChanged reads it to update only the screen
     * height while in multi-window mode.
     */
    private boolean inMultiWindow = false;

    /**
     * Created lazily and reused by showNotificationPermissionDialog; onResume replaces its content
     * with the success layout when notifications become allowed while it is open.
     */
    private BottomSheetDialog permissionDialog;

    public static MainActivity getInstance() {
        return Instance;
    }

    /**
     * MainController gets the original saved state even though super.onCreate was handed an empty
     * Bundle; the tab controller is bound to this activity and reports tab changes to
     * MainController.
     */
    private void initController(Bundle savedInstanceState) {
        mainController = new MainController(this, savedInstanceState);
        controllerBinder = new MainTabController();
        controllerBinder.attach(this);
        controllerBinder.setOnTabChangeListener(mainController);
    }

    /**
     * Read from the launching intent's auto_logout_toast extra; once the toast has been shown
     * here, autoLogoutToastShown stops onMessageEvent from showing a second one for a
     * LoginInvalidEvent.
     */
    private boolean autoLogoutToast = false;
    private boolean autoLogoutToastShown = false;

    /**
     * True only until the end of the first onResume, so only later resumes check whether to swap
     * the permission dialog to its success layout.
     */
    private boolean firstResume = true;

    /**
     * True from onAdPresent until onAdFailed or onAdDismissed.
     */
    private boolean adShowing = false;

    /**
     * Returns false when it showed the storage and phone-state dialog, true otherwise; the caller
     * shows the notification dialog only on true, because on false that dialog comes from the
     * permission callbacks instead. The dialog is offered at most once per 2 days, 2*24*3600*1000
     * = 172,800,000 ms: if it was last shown one day (86,400,000 ms) ago, this returns true
     * without a dialog even when permissions are missing.
     */
    private boolean showPermissionDialogIfNeeded(){
        if (System.currentTimeMillis() - DataManager.getLastPermissionDialogTime() > 2 * 24 * 3600L * 1000
                && !(PermissionUtils2.hasStoragePermission() && PermissionUtils2.hasPhoneStatePermission())) {
            ConfirmDialog dialog = new ConfirmDialog(this, true);
            dialog.setShowNotificationTip(!PermissionUtils2.isNotificationAllowed(this));
            dialog.setOnSureClickListener(new ConfirmDialog.OnSureClickListener() {
                @Override
                public void onSureClick() {
                    AnalyticsManager.Ins_Analytics.sendEvent("event_splash_permission",
                            "dialog_click_yes");
                    requestStoragePermissions();
                }
            });
            dialog.show();
            // The time is stored when the dialog is shown, not when it is answered, so the two-day
            // window starts even if the user closes it without choosing.
            DataManager.setLastPermissionDialogTime(System.currentTimeMillis());
            AnalyticsManager.Ins_Analytics.sendEvent("event_splash_permission",
                    "dialog_show");

            return false;

        }
        return true;
    }

    /**
     * Failure and dismissal run the same steps as the no-ad branch of onCreate: update check,
     * handling the pending intent, marking the launch ad closed, subscription popups and
     * onLaunchReady.
     */
    private AdEventListener interstitialAdListener = new AdEventListener() {
        @Override
        public void onAdFailed(String s) {
            adShowing = false;
            UpdateManager.getInstance().update();
            handleIntent(pendingIntent);
            // From here on onNewIntent handles new intents at once instead of only storing them.
            AppState.LAUNCH_INTERSTITIAL_CLOSE = true;
            showSubscribePopups();
            mainController.onLaunchReady();
        }

        @Override
        public void onAdPresent() {
            adShowing = true;
            // Cleared while the ad is visible so onNewIntent only stores incoming intents rather
            // than acting on them over the ad.
            AppState.LAUNCH_INTERSTITIAL_CLOSE = false;
        }

        @Override
        public void onAdClick() {

        }

        @Override
        public void onAdDismissed() {
            adShowing = false;
            UpdateManager.getInstance().update();
            handleIntent(pendingIntent);
            AppState.LAUNCH_INTERSTITIAL_CLOSE = true;
            showSubscribePopups();
            mainController.onLaunchReady();
        }

        @Override
        public void onCountdown(long millisUntilFinished) {

        }

        @Override
        public void onProgressUpdate(long currentPosition, long duration) {

        }

    };

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stored here and acted on later by onStart, or by the ad callbacks when the launch ad
        // is enabled. Once the launch interstitial is closed it is handled right away.
        pendingIntent = intent;
        if (AdManager.getInstance().isLaunchAdEnabled() && AppState.LAUNCH_INTERSTITIAL_CLOSE) {
            handleIntent(pendingIntent);
        }
    }

    /**
     * Registers or unregisters the static receiver for ACTION_MEDIA_BUTTON at the highest priority
     * and passes the same flag to MediaBtnReceiver. Android throws IllegalArgumentException when
     * unregistering a receiver that is not registered, so a false call must follow a true one.
     */
    private void registerMediaButton(boolean register) {
        final IntentFilter filter = new IntentFilter(Intent.ACTION_MEDIA_BUTTON);
        filter.setPriority(Integer.MAX_VALUE);
        if (register) {
            registerReceiver(mediaBtnReceiver, filter);
        } else {
            unregisterReceiver(mediaBtnReceiver);
        }
        MediaBtnReceiver.setMediaButtonReceiver(this, register);
    }

    /**
     * Which permissions are requested is decided inside PermissionUtils2. Every outcome, granted
     * or denied, ends by calling showNotificationPermissionDialog; a denial with never-ask-again
     * also shows a non-cancelable dialog explaining why storage and device info are needed.
     */
    private void requestStoragePermissions() {
        PermissionUtils2.requestPermissions(new PermissionUtils2.PermissionListener() {
            @Override
            public void onDenied(List<String> deniedPermission, boolean neverAskAgain) {

                if (!neverAskAgain) {
                    showNotificationPermissionDialog();
                    AnalyticsManager.Ins_Analytics.sendEvent("event_splash_permission",
                            "denied");
                }

                if (neverAskAgain) {
                    showNotificationPermissionDialog();

                    AnalyticsManager.Ins_Analytics.sendEvent("event_splash_permission",
                            "always_deny");
                    String text = getResources().getString(R.string.app_name)
                            + "需要获取[存储空间]和[设备信息]权限，用于下载视频和您的账号安全";
                    new PermissionDialogBuilder(MainActivity.this).setCancelable(false)
                            .setMessage(text).setPermissionType(1)
                            .setCancelListener(new CommonDialog.DialogClickListener() {
                                @Override
                                public void onClick(CommonDialog dialog) {
                                    dialog.dismiss();
                                }
                            }).show();
                }
            }

            @Override
            public void onGranted(List<String> grantedPermission, boolean all) {
                if (all) {
                    AnalyticsManager.Ins_Analytics.sendEvent("event_splash_permission",
                            "granted");
                }

                showNotificationPermissionDialog();
            }
        });
    }

    /**
     * Logged-in users only. With a login wheel chance, a SubscribeTopPopDialog with a null message
     * is shown first and the subscription message dialog is chained after it closes; otherwise the
     * message dialog is shown directly. It appears only when its id exceeds the stored one: newest
     * 12 against stored 10 shows it and stores 12, and a later call with 12 shows nothing.
     */
    private void showSubscribePopups() {
        if (!UserManager.getInstance().isLoggedIn()) {
            return;
        }
        if (UserManager.USER_DATA.hasLoginWheelChance()) {
            final SubscribeTopPopDialog subDialog = SubscribeTopPopDialog.newInstance(null);
            subDialog.show(getSupportFragmentManager(), "SubscribeTopPopDialog");
            subDialog.setDismissListener(new SubscribeTopPopDialog.DismissListener() {
                @Override
                public void onDismissed() {
                    int newTopicId = UserManager.USER_DATA.getNewest_subscribe_msg_id();
                    if (newTopicId > DataManager.getLastSubscribeMsgId()
                            && UserManager.USER_DATA.getSubscribe_msg() != null) {
                        DataManager.setLastSubscribeMsgId(newTopicId);
                        SubscribeTopPopDialog.newInstance(UserManager.USER_DATA.getSubscribe_msg())
                                .show(getSupportFragmentManager(), "SubscribeTopPopDialog");
                    }
                }
            });
            UserManager.USER_DATA.setWheel_game_login(0);

            // 发送登陆获取转盘的事件
            AnalyticsManager.Ins_Analytics.sendEvent("GET_WHEEL_GAME_CHANCE");
            AnalyticsManager.Ins_Analytics.sendEvent("WHEEL_GAME_CHANCE_FROM", "login");
        } else {
            int newTopicId = UserManager.USER_DATA.getNewest_subscribe_msg_id();
            if (newTopicId > DataManager.getLastSubscribeMsgId()
                    && UserManager.USER_DATA.getSubscribe_msg() != null) {
                DataManager.setLastSubscribeMsgId(newTopicId);
                SubscribeTopPopDialog.newInstance(UserManager.USER_DATA.getSubscribe_msg())
                        .show(getSupportFragmentManager(), "SubscribeTopPopDialog");
            }
        }

    }

    /**
     * If notifications are already allowed, only the update check runs. Otherwise the reused
     * bottom sheet is shown, and its dismiss listener runs the update check later, so the check
     * follows the dialog rather than competing with it.
     */
    private void showNotificationPermissionDialog() {
        if (PermissionUtils2.isNotificationAllowed(this)) {
            UpdateManager.getInstance().update();
            return;
        }

        HashMap<String, String> map = new HashMap<>();
        map.put("dev", CommonUtils.getPhoneBrandName());
        map.put("os_version", CountFormatter.format(Build.VERSION.SDK_INT,""));
        if (permissionDialog == null){
            permissionDialog = new BottomSheetDialog(this, R.style.BottomSheetDialogStyle);
        }
        // Repeated calls while the sheet is open return here without re-inflating it or replacing
        // its listeners.
        if (permissionDialog.isShowing()){
            return;
        }
        View contentView = View.inflate(this, R.layout.dialog_noti_permission, null);

        permissionDialog.setContentView(contentView);

        contentView.findViewById(R.id.tv_permission_go).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, String> map = new HashMap<>();
                map.put("dialog", "yes");
                AnalyticsManager.Ins_Analytics.sendEvent("event_notification_permission_dialog", map);

                PermissionUtils2.openNotificationSettings(MainActivity.this);
            }
        });

        contentView.findViewById(R.id.tv_permission_how).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, String> map = new HashMap<>();
                map.put("dialog", "goto_how");
                AnalyticsManager.Ins_Analytics.sendEvent("event_notification_permission_dialog", map);
                NotiPermissionGuidActivity.start(MainActivity.this);
            }
        });

        // Closing the sheet by any route bumps the shown count, records the time for DataManager's
        // later checks and then runs the update check.
        permissionDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                HashMap<String, String> map = new HashMap<>();
                map.put("dialog", "close");
                AnalyticsManager.Ins_Analytics.sendEvent("event_notification_permission_dialog", map);
                DataManager.increaseNotificationDialogCount();
                // 关闭时调用
                DataManager.setLastShowNotificationDialogTime();
                UpdateManager.getInstance().update();
            }
        });

        permissionDialog.show();
        // Only the show event carries the dev and os_version entries; the click and close events
        // build fresh maps without them.
        map.put("dialog", "show");
        AnalyticsManager.Ins_Analytics.sendEvent("event_notification_permission_dialog", map);
    }

    /**
     * VIP到期天数提醒弹框
     */
    private void showVipExpireDialog(){

        // VIP users with vipInfo only. end_date is in seconds, hence the *1000 before comparing
        // with the millisecond clock; the window is 7*24*60*60*1000 = 604,800,000 ms, which fits
        // an int. An end date 3 days ahead leaves 259,200,000 ms, under the limit, so the dialog
        // shows if DataManager and AdManager both allow it; dates already past give a negative
        // difference and also pass, while negative end dates are excluded.
        if(!UserManager.getInstance().isVip()){
            return;
        }

        VipInfoBean vipInfo = UserManager.USER_DATA.getVipInfo();

        if (vipInfo == null) {
            return;
        }

        long endTime = vipInfo.end_date;

        if (endTime > -1 && ((endTime * 1000) - System.currentTimeMillis()) < 7 * 24 * 60 * 60 *
                1000 && DataManager.canShowVipExpiredDialog() && AdManager.getInstance().isVipExpireRemindEnabled()) {
            VipWillExpiredDialog expiredDialog = new VipWillExpiredDialog(this);
            expiredDialog.show();
            // Records the time so later canShowVipExpiredDialog calls can throttle the dialog.
            DataManager.setLastShowVipExpiredDialogTime();
        }
    }

    /**
     * 刷新 debug 用的简单图标提示
     */
    public void updateTestViewVisibility() {
        // Called from onCreate and on every RefreshEvent; activity_main must contain test_view.
        TextView testView = (TextView) findViewById(R.id.test_view);
        if (DataManager.isOpenTest()) {
            testView.setVisibility(View.VISIBLE);
        } else {
            testView.setVisibility(View.GONE);
        }
    }

    /**
     * So finish() never destroys this activity; the teardown in onDestroy runs only when the
     * system destroys it.
     */
    @Override
    public void finish() {
        // 不结束页面，退到后台
        moveTaskToBack(true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results to the share library so its login and share flows receive their
        // callbacks.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Logger.d(TAG, "onConfigurationChanged==");
        // In multi-window mode only the height is recalculated, converting
        // newConfig.screenHeightDp to pixels; full metrics are read again when
        // onMultiWindowModeChanged reports leaving that mode.
        if (inMultiWindow){
            DeviceInfo.HEIGHT = DensityUtils2.dp2px(newConfig.screenHeightDp);
        }else {
            DeviceInfo.initScreenMetrics(this);
        }

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // 传入空Bundle，不恢复已保存的状态
        super.onCreate(new Bundle());
        setContentView(R.layout.activity_main);
        Instance = this;
        //全局存储mainActivity
        AppState.MainActivity = this;

        StatusBarUtils.setStatusBarColor(this, getResources().getColor(R.color.theme_color), 0);

        EventBus.register(this);
        // 初始化屏幕尺寸, 用于layout
        DeviceInfo.initScreenMetrics(this);
        // 记住需要处理的intent
        pendingIntent = getIntent();
        initController(savedInstanceState);
        // Removed again in onDestroy.
        ServerConfig.getInstance().addListener(this);
        // 更新测试按钮状态
        updateTestViewVisibility();
        // 设定USB按键监听
        UsbMgr.getInstance().registerReceiver(this);
        UsbMgr.getInstance().checkPermission();
        // Registered once here; MainController.exitApp unregisters it when the activity is destroyed.
        registerMediaButton(true);

        //这里多处判断是否应该弹窗
        if (AdManager.getInstance().isLaunchAdEnabled()) {


            // Intents carrying an action or type extra skip the launch ad: the flag is set first
            // so this handleIntent and any later onNewIntent act immediately. This branch, like
            // the one setting the flag below, calls onLaunchReady only through the VIP block at
            // the end of onCreate.
            if (pendingIntent.hasExtra("action") || pendingIntent.hasExtra("type")){
                AppState.LAUNCH_INTERSTITIAL_CLOSE = true;
                handleIntent(pendingIntent);
            }
            else if (AdManager.getInstance().isLaunchInterstitialEnabled() && AdManager.getInstance().isLaunchAdEnabled()) {

                // The interstitial listener completes the launch steps when the ad fails or is
                // dismissed.
                AdManager.getInstance().showInterstitialAd(this, AdUnitName.LAUNCH_INTERSTITIAL_AD, interstitialAdListener);
            } else {
                AppState.LAUNCH_INTERSTITIAL_CLOSE = true;
            }
        } else {
            // Without launch ads, below API 29 and with the check switched on, the storage and
            // phone-state dialog may come first; the notification dialog is shown here only when
            // that dialog was not needed. From API 29 the notification dialog is shown directly.
            if (AdManager.getInstance().isStoragePermissionCheckEnabled() && Build.VERSION.SDK_INT < 29){
                if (showPermissionDialogIfNeeded()){
                    showNotificationPermissionDialog();
                }

            }else {
                showNotificationPermissionDialog();
            }


            // With launch ads off, onNewIntent never handles intents itself; onStart does.
            AppState.LAUNCH_INTERSTITIAL_CLOSE = true;

            showSubscribePopups();
            mainController.onLaunchReady();
        }

        // When this toast is shown, autoLogoutToastShown stays true for the activity's life and
        // suppresses the LoginInvalidEvent toast.
        autoLogoutToast = getIntent().getBooleanExtra("auto_logout_toast", false);
        if (autoLogoutToast) {
            autoLogoutToastShown = true;
            CustomToast.show("检测到该账号在其他手机登录，本机登录已失效，请重新登录。");
        }

        NotificationUtils.getInstance().createNotification();

        //标记成功启动过app
        AdManager.getInstance().setLaunched(true);

        PushAgent.getInstance(this).onAppStart();

        // Font scale reporting and gift preloading run on the thread pool as NORMAL jobs, off the
        // main thread.
        DuoThreadPool.submit(DuoThreadPool.JobType.NORMAL, new Runnable() {
            @Override
            public void run() {
                FontScaleReporter.reportFontScale(MainActivity.this);

                // 房间礼物预加载
                GiftCacheManager.getInstance().preloadGifts();
            }
        });

        //一键登录 尽早初始化
        if (!UserManager.getInstance().isLoggedIn()) {
            PhoneLoginUtils.getInstance().initAuth();
        }

        // Runs for VIP users whatever branch was taken above, so showSubscribePopups and
        // onLaunchReady are called again here, and again from the ad callbacks when a launch ad is
        // shown.
        if(UserManager.getInstance().isVip()){
            showSubscribePopups();
            showVipExpireDialog();
            mainController.onLaunchReady();
        }
    }

    @Override
    protected void onDestroy() {
        // Undoes the registrations made in onCreate, including removing mainController from the
        // event bus, before MainController.exitApp runs.
        super.onDestroy();
        UsbMgr.getInstance().unregisterReceiver(this);
        ServerConfig.getInstance().removeListener(this);
        EventBus.unregister(this);
        EventBus.unregister(mainController);

        MainController.exitApp();
    }

    /**
     * 常用按键按下
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Search is swallowed, back goes to mainController instead of the default handling, and
        // the volume keys always adjust the music stream with the system volume UI. Any exception,
        // such as a missing audio service or controller, falls back to the default key handling.
        try {
            final AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            switch (keyCode) {
                case KeyEvent.KEYCODE_SEARCH:
                    // 屏蔽搜索键
                    return true;
                case KeyEvent.KEYCODE_BACK:
                    mainController.onBackPressed();
                    return true;
                case KeyEvent.KEYCODE_VOLUME_UP:
                    audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager
                            .ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
                    return true;
                case KeyEvent.KEYCODE_VOLUME_DOWN:
                    audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager
                            .ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
                    return true;
            }
            return super.onKeyDown(keyCode, event);
        } catch (Exception e) {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * UI线程的消息回调
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BaseEvent event) {
        // Only count zero is acted on: with an activity started the permission check runs now,
        // otherwise it is deferred to onResume through usbRefreshPending. Other counts are
        // ignored.
        if (event instanceof UsbEvent) {
            UsbEvent ue = (UsbEvent) event;
            if (ue.getCount()== 0) {
                if (App.getApp().hasStartedActivities()) {
                    UsbMgr.getInstance().checkPermission();
                } else
                    usbRefreshPending = true;
            }
            return;
        }

        if (event instanceof RefreshEvent) {
            updateTestViewVisibility();
            return;
        }

        // Skipped when the auto-logout toast was already shown at creation, so the user does not
        // get both.
        if (event instanceof LoginInvalidEvent) {
            if (autoLogoutToastShown) {
                return;
            }

            CustomToast.show("检测到账号在其他手机登录，本机登录已失效，请重新登录。");
            return;
        }
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        // Leaving multi-window mode reads the full screen metrics again; while in it,
        // onConfigurationChanged updates only the height.
        inMultiWindow = isInMultiWindowMode;
        Logger.d(TAG, "onMultiWindowModeChanged==");
        if (!inMultiWindow){
            DeviceInfo.initScreenMetrics(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        AnalyticsManager.Ins_Analytics.onPause(this);
        // Pauses the controller and its views after analytics is told of the pause.
        if (mainController != null) {
            mainController.onPause();
            mainController.pauseViews();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsManager.Ins_Analytics.onResume(this);
        // Reclaims the media button on every resume and reconnects DuoService if it dropped.
        MediaBtnReceiver.setMediaButtonReceiver(this, true);
        if (!DuoService.isConnected())
            DuoService.connect();

        // Both flags must be set: the app went fully into the background (onStop) and a zero-count
        // UsbEvent arrived meanwhile. Either alone leaves them untouched.
        if (resumeUsbPending && usbRefreshPending) {
            UsbMgr.getInstance().checkPermission();
            resumeUsbPending = false;
            usbRefreshPending = false;
        }

        if (mainController != null) {
            // The controller is told whether the player is playing or still preparing.
            mainController.onResume(PlayerManager.getInstance().isPlaying() || PlayerManager.getInstance()
                    .isPreparing());
            mainController.resumeViews();
        }

        if (!firstResume){
            // When the user comes back from the notification settings with the sheet still open
            // and permission now allowed, its content becomes the success layout; tapping close
            // dismisses it, which runs the dismiss listener with its count, time and update check.
            if (permissionDialog != null && permissionDialog.isShowing() && PermissionUtils2
                    .isNotificationAllowed(this)){
                View contentView = View.inflate(this, R.layout.dialog_noti_permission_success,
                        null);
                permissionDialog.setContentView(contentView);
                contentView.findViewById(R.id.tv_close).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        permissionDialog.dismiss();
                    }
                });
            }
        }

        firstResume = false;
    }

    @Override
    protected void onStart() {
        super.onStart();

        if (!AdManager.getInstance().isLaunchAdEnabled()) {
            handleIntent(pendingIntent);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Checked 500 ms later, after any next activity has had time to start, so only a stop that
        // leaves no started activity sets resumeUsbPending.
        App.getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!App.getApp().hasStartedActivities())
                        resumeUsbPending = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 500);

        stopped = true;
        // An intent not yet handled when the activity stops is dropped, so the next onStart has
        // nothing to route.
        pendingIntent = null;
    }

    @Override
    public void onServerConfigUpdated() {

    }

    /**
     * Two kinds of intent: an action extra with a JSON param, where openlive opens a single live
     * room, and a type extra from a push, which goes to PushHelper. Null intents and empty fields
     * stop early.
     */
    public void handleIntent(Intent intent) {
        if (intent == null) {
            return;
        }

        if (intent.hasExtra("action")) {
            String action = intent.getStringExtra("action");
            String param = intent.getStringExtra("param");

            Logger.d(TAG, "param :" + param);
            Logger.d(TAG, "action : " + action);
            if (StringUtils.isEmpty(param)) {
                return;
            }

            if ("openlive".equals(action)) {
                // A param that does not parse into a RoomInfo gives null and opens nothing.
                RoomInfo rm = JsonUtils2.fromJson(param, RoomInfo.class);
                if (rm == null){
                    return;
                }
               AudienceActivity.startSingleRoom(this, rm);
            }
        } else if (intent.hasExtra("type")) {
            String type = intent.getStringExtra("type");
            String data = intent.getStringExtra("data");

            // Removed before the emptiness check, so even an incomplete push is consumed and the
            // same intent is not dispatched twice.
            intent.removeExtra("type");
            intent.removeExtra("data");

            Logger.d(TAG, "from push type: " + type);
            Logger.d(TAG, "from push sys_msg: " + data);

            if (StringUtils.isEmpty(type) || StringUtils.isEmpty(data)) {
                return;
            }

            pendingIntent = null;

            PushHelper.handlePushMessage(this, type, data);
        }
    }

}
