/*
 * Runs the launch screen: it records launch statistics, starts a background refresh of user info
 * and history for logged-in main launches, shows the privacy dialog to users who have not agreed,
 * and then shows the splash ad and starts a timer. Leaving the screen always goes through
 * navigateNext, which does nothing until delayElapsed is set. That flag is set by the splash timer
 * when no ad was presented, by the one-second timeout after an ad failure, or by onAdFinished. The
 * resumed flag, shared by onAdFinished, onResume and onPause, delays navigation after an ad is
 * dismissed until the activity is in the foreground. All pending timers are dropped in onDestroy.
 */
package com.melnodex.oldboy.ui.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.melnodex.base.utils.CryptUtils;
import com.melnodex.common.permission.PermissionDialog.PermissionDialogBuilder;
import com.melnodex.common.ui.view.CommonDialog;
import com.melnodex.componentbase.chat.ChatComponent;
import com.melnodex.core.thread.DuoThreadPool;
import com.melnodex.oldboy.App;
import com.melnodex.oldboy.DeviceInfo;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.advert.AdManager;
import com.melnodex.oldboy.advert.AdUnitName;
import com.melnodex.oldboy.ad.callback.AdEventListener;
import com.melnodex.oldboy.data.bean.BaseResponse;
import com.melnodex.oldboy.data.bean.UserBean;
import com.melnodex.oldboy.data.parser.ResponseParser;
import com.melnodex.oldboy.data.mgr.AccountManager;
import com.melnodex.oldboy.data.mgr.CloudListMgr;
import com.melnodex.oldboy.data.mgr.DataManager;
import com.melnodex.oldboy.data.mgr.UserManager;
import com.melnodex.oldboy.log.Logger;
import com.melnodex.oldboy.event.EventBus;
import com.melnodex.oldboy.event.model.LoginInvalidEvent;
import com.melnodex.oldboy.network.DuoHttpRequestFactory;
import com.melnodex.oldboy.network.NetworkApi;
import com.melnodex.oldboy.network.NetworkListeners;
import com.melnodex.oldboy.network.RequestUrl;
import com.melnodex.oldboy.push.PushHelper;
import com.melnodex.oldboy.thirdparty.umeng.AnalyticsManager;
import com.melnodex.oldboy.ui.base.BaseActivity;
import com.melnodex.oldboy.ui.dialog.ConfirmDialog;
import com.melnodex.oldboy.ui.dialog.PrivacyDialog2;
import com.melnodex.oldboy.ui.widget.AdContainerView;
import com.melnodex.oldboy.utils.AdAnalyticsUtils;
import com.melnodex.oldboy.utils.PermissionUtils2;
import com.melnodex.oldboy.utils.SharedPrefsUtil;

import com.melnodex.common.util.StringUtils;

import java.util.List;

import org.json.JSONObject;

public class SplashActivity extends BaseActivity {

    /**
     * Adds FLAG_ACTIVITY_NEW_TASK so callers without an activity context can use it. With
     * enterMain false, the launch count is not increased, the background user refresh is skipped,
     * and, unless the intent carries URI data or a "type" extra, navigateNext just finishes
     * without opening MainActivity.
     */
    public static void start(Context context, boolean enterMain) {
        Intent intent = new Intent(context, SplashActivity.class);
        intent.putExtra("isEnterMain", enterMain);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        context.startActivity(intent);
    }

    /**
     * Defaults to true and is written false on every launch. The old-user check in initViews can
     * therefore auto-agree only on the first launch that reads this key, and only if the launch
     * count is already at least 1.
     */
    private static final String SKIP_PRIVACY_DIALOG_KEY = "key_is_skip_privacy_dialog";

    private AdContainerView adContainerView;

    private TextView skipView;
    private LinearLayout toastLayout;
    private FrameLayout adContainer;
    /**
     * Once true, the splash timer's runnable does nothing, and navigation is left to ad dismissal
     * or ad failure.
     */
    private boolean adPresented = false;
    private Handler handler = new Handler();
    /**
     * Gate checked by navigateNext. Every path that should leave the screen sets it to true first.
     */
    private boolean delayElapsed = false;
    /**
     * Delay used by startSplashTimer. It is chosen in initViews and raised to 3000 ms after the
     * user agrees to the privacy policy.
     */
    private long delayMillis;
    private boolean enterMain = true;

    private boolean autoLogout = false;

    protected boolean isFullScreen() {
        return false;
    }

    @Override
    protected void beforeContentView() {
        super.beforeContentView();
        setTheme(R.style.Theme);
        Intent intent = getIntent();
        // A launch that only brings an existing task forward requests finish right away, so this
        // splash instance is closed.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) == Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) {
            finish();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_splash;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        adContainerView = (AdContainerView) this.findViewById(R.id.ad_container_root);
        skipView = (TextView) this.findViewById(R.id.skip_view);
        toastLayout = (LinearLayout) findViewById(R.id.ll_toast);
        adContainer = (FrameLayout) findViewById(R.id.adContainer);

        enterMain = getIntent().getBooleanExtra("isEnterMain", true);
        if (!AdManager.getInstance().isSplashAdEnabled()) {
            delayMillis = 1000;
        }
        // Each branch of this chain assigns delayMillis, so it decides the final value. Force wait
        // comes first, then hot wait for non-main launches, then wait-enabled; each gives 3000 ms,
        // and anything else gives 1000 ms. For example, enterMain false with hot wait on and force
        // wait off gives 3000.
        if (AdManager.getInstance().isSplashForceWait()) {
            delayMillis = 3000;
        } else if (AdManager.getInstance().isHotSplashWait() && !enterMain) {
            delayMillis = 3000;
        } else if (AdManager.getInstance().isSplashWaitEnabled()) {
            delayMillis = 3000;
        } else {
            delayMillis = 1000;
        }

        SharedPrefsUtil.putLong("key_open_app_time", System.currentTimeMillis());
        // Runs on the thread pool rather than the UI thread. The user refresh, history reload and
        // badge reset happen only for logged-in launches that enter main.
        DuoThreadPool.submit(DuoThreadPool.JobType.NORMAL, new Runnable() {
            @Override
            public void run() {
                DeviceInfo.initScreenMetrics(SplashActivity.this);
                if (DataManager.isLoggedIn() && enterMain) {
                    //加载用户信息
                    fetchUserInfo();
                    //拉取历史记录数据
                    loadHistoryList();
                    //重置角标数
                    PushHelper.setHuaweiBadge(App.getContext(), 0);
                }
            }
        });

        if (DataManager.getLaunchCount() >= 1 && SharedPrefsUtil.getBoolean(SKIP_PRIVACY_DIALOG_KEY, true)) {
            // 老用户跳过隐私政策弹窗
            SharedPrefsUtil.putBoolean("key_agree_privacy", true);
        }
        // Cleared unconditionally, so from now on a user with no stored agreement always gets the
        // privacy dialog.
        SharedPrefsUtil.putBoolean(SKIP_PRIVACY_DIALOG_KEY, false);

        if (enterMain) {
            DataManager.increaseAppLaunchCount();
        }

        // -1 marks a first open time that was never stored, so the time of the first launch is
        // saved once and kept.
        if (DataManager.getFirstOpenTime() == -1) {
            DataManager.saveFirstOpenTime(System.currentTimeMillis());
        }

        // When the dialog is shown, ad loading is deferred to its onAgree callback, which calls
        // loadAd after a one-second post.
        if (!showPrivacyDialogIfNeeded()) {
            loadAd();
        }
    }

    /**
     * Logs in again with the stored login type and utoken. When the utoken is empty, the type is
     * "phonenumber" and a phone exists, the request instead carries an encrypted payload of phone
     * and device id. navigateNext reads autoLogout when it runs, so the logout flag reaches
     * MainActivity only if this response arrived before navigation.
     */
    private void fetchUserInfo() {
        //没有登录，直接返回
        if (!UserManager.getInstance().isLoggedIn()) return;

        RequestUrl url = NetworkApi.login(UserManager.getInstance().getFrom(), UserManager.getInstance().getUtoken(),
                "", "");

        //登录类型为手机号，并且手机号存在
        if (TextUtils.isEmpty(UserManager.getInstance().getUtoken()) && "phonenumber".equals(
                UserManager.getInstance().getFrom()) && !StringUtils.isEmpty(
                UserManager.getInstance().getPhone())) {
            String ui = buildEncryptedUserInfo(UserManager.getInstance().getPhone());
            url = NetworkApi.login(UserManager.getInstance().getFrom(), "", ui, "");
        }

        DuoHttpRequestFactory.newStringRequest().asyncGet(url,
                new NetworkListeners.RemoteListener<String>() {
                    @Override
                    public void onRemoteStart() {

                    }

                    @Override
                    public void onRemoteResult(String resultParser) {
                        BaseResponse<UserBean> response =
                                ResponseParser.getInstance().parseUser(resultParser);
                        if (response != null) {
                            if (response.isSuccess() && response.getData() != null) {
                                UserBean user = response.getData();
                                // isRecord is reset to 0 before the user is stored, so the stored
                                // profile always starts with it cleared.
                                if (user.getLivebc_room_profile() != null) {
                                    user.getLivebc_room_profile().isRecord = 0;
                                }

                                UserManager.getInstance().setUser(user);
                                AnalyticsManager.Ins_Analytics.sendEvent("EVENT_LAUNCH_LOGIN_OK");
                            }

                            // Checked separately from isSuccess. A 360 code logs the user out,
                            // marks autoLogout for MainActivity's toast, and broadcasts
                            // LoginInvalidEvent.
                            if (response.getCode() == 360) {
                                UserManager.getInstance().logout();
                                autoLogout = true;
                                EventBus.post(new LoginInvalidEvent());
                                AnalyticsManager.Ins_Analytics.sendEvent("event_launch_login_exit");
                            }
                        }
                    }
                }, null);
    }

    private void loadHistoryList() {
        // The array holds only HISTORY, so this loop refreshes one list before the refreshAll
        // call.
        for (CloudListMgr.ListType type : new CloudListMgr.ListType[]{
                CloudListMgr.ListType.HISTORY}) {
            CloudListMgr.getInstance().refreshList(type);
        }

        CloudListMgr.getInstance().refreshAll();
    }

    /**
     * 构造登录所需ui
     */
    private String buildEncryptedUserInfo(String phone) {
        // Returns null if building the JSON or encrypting throws. That null is then passed to
        // NetworkApi.login as the ui argument.
        String ui = null;
        JSONObject jo = new JSONObject();

        try {
            jo.put("phone", phone);
            jo.put("did", DeviceInfo.ANDROID_ID);

            ui = CryptUtils.encrypt(jo.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ui;
    }

    /**
     * Receives splash ad callbacks from AdManager.showSplashAd. Callbacks that change navigation
     * return early once the activity is finishing, so a closed splash starts nothing.
     */
    private AdEventListener adListener = new AdEventListener() {
        @Override
        public void onAdPresent() {
            if (isFinishing()) {
                return;
            }
            Logger.log(TAG, "onAdPresent");
            adPresented = true;
            applyAdLayout();
        }

        @Override
        public void onAdClick() {
            Logger.log(TAG, "onAdClick");
        }

        @Override
        public void onCountdown(long millisUntilFinished) {
            skipView.setVisibility(View.VISIBLE);
            // Rounds to the nearest second: 2400 ms shows "跳过 | 2" and 2600 ms shows "跳过 | 3".
            // Math.round on a float returns an int, which matches %d.
            skipView.setText(String.format(skipTextFormat, Math.round(millisUntilFinished / 1000f)));
        }

        @Override
        public void onProgressUpdate(long millisUntilFinished,
                               long total) {
        }

        @Override
        public void onAdDismissed() {
            if (isFinishing()) {
                return;
            }
            Logger.log(TAG, "onAdDismissed");
            // Goes through the resumed handshake instead of navigating directly, so a dismissal
            // that happens while the activity is paused waits for onResume.
            onAdFinished();
        }

        @Override
        public void onAdFailed(String msg) {
            if (isFinishing()) {
                return;
            }
            Logger.log(TAG, "onAdFailed");
            // Unlike the splash timer, this timeout ignores adPresented and navigates after one
            // second.
            scheduleTimeout(1000);
        }
    };

    private static final String skipTextFormat = "跳过 | %d";

    private void scheduleTimeout(final long delay) {
        // The handler is null after onDestroy, so no timeout is posted once the activity is gone.
        if (handler != null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    delayElapsed = true;
                    navigateNext();
                }
            }, delay);
        }
    }

    /**
     * Depth-first search that returns the first leaf view passing isValidAdView. Children of a
     * nested group are searched before that group's later siblings. It returns null when no leaf
     * matches or the container is null.
     */
    private View findAdView(ViewGroup viewGroup) {
        View result = null;
        if (viewGroup == null) {
            return null;
        }
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View view = viewGroup.getChildAt(i);
            if (view instanceof ViewGroup) {
                result = findAdView((ViewGroup) view);
            } else if (isValidAdView(view)) {
                result = view;
            }

            if (result != null) {
                break;
            }
        }
        return result;
    }

    private boolean isValidAdView(View view) {
        // Accepts a view whose left edge is past half the container's right coordinate and whose
        // bottom is above half its bottom coordinate. With right 1080 and bottom 1920, the view
        // needs left > 540 and bottom < 960.
        return adContainer != null
                && view != null
                && adContainer.getRight() / 2 < view.getLeft()
                && adContainer.getBottom() / 2 > view.getBottom();
    }

    /**
     * Routes by priority. First, URI data forwards its "action" and "params" query values to
     * MainActivity. Next, a "type" extra from the push path forwards type and data with clear-top
     * flags. Otherwise, for main launches, the chat service may handle the intent, and if it does
     * not, MainActivity opens with the auto-logout flag.
     */
    private void navigateNext() {
        if (delayElapsed) {
            Intent mIntent = getIntent();
            if (mIntent != null && mIntent.getData() != null) {
                Uri uri = mIntent.getData();
                String action = uri.getQueryParameter("action");
                String param = uri.getQueryParameter("params");

                Logger.log(TAG, "param :" + param);
                Logger.log(TAG, "action : " + action);
                Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                intent.putExtra("action", action);
                intent.putExtra("param", param);
                startActivity(intent);
                finish();
            } else if (mIntent != null && mIntent.hasExtra("type")) {
                Logger.log(TAG, "onCreate, from_push sys_msg: " + mIntent.getStringExtra("type"));
                Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP
                        | Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("type", mIntent.getStringExtra("type"));
                intent.putExtra("data", mIntent.getStringExtra("data"));
                startActivity(intent);
                finish();
            } else {
                if (enterMain) {
                    Object msg = ChatComponent.Ins.service().parseMessage(getIntent());
                    if (msg != null) {
                        // A message that the chat service both parses and handles finishes the
                        // splash without opening MainActivity.
                        if (ChatComponent.Ins.service().handleMessage(msg)) {
                            finish();
                            return;
                        }
                    }

                    Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                    intent.putExtra("auto_logout_toast", autoLogout);
                    startActivity(intent);
                }
            }

            // Reached by the first two branches and by the fallback, including when enterMain is
            // false, so the splash always closes once the gate is open.
            this.finish();
        }
    }

    private void applyAdLayout() {
        // The source string decides the layout: "tx" shows the skip view. With click-area limiting
        // on, the toast layout is registered as a zone first. Then "bd" adds the top-right view
        // found by findAdView, which may be null, and "tx" adds the skip view. "tt" hides the
        // toast and adds the full container bounds as a zone.
        String adConfig = AdManager.getInstance().getSplashAdSource();
        if ("tx".equals(adConfig)) {
            skipView.setVisibility(View.VISIBLE);
        }
        if (AdManager.getInstance().isClickAreaLimited()) {
            toastLayout.setVisibility(View.VISIBLE);
            adContainerView.addViewZone(toastLayout);

            if ("bd".equals(adConfig)) {
                View adView = findAdView(adContainer);
                adContainerView.addViewZone(adView);
            } else if ("tx".equals(adConfig)) {
                adContainerView.addViewZone(skipView);
            } else if ("tt".equals(adConfig)) {
                toastLayout.setVisibility(View.GONE);
                adContainerView.addZone(
                        adContainerView.getLeft(),
                        adContainerView.getTop(),
                        adContainerView.getRight(),
                        adContainerView.getBottom()
                );
            }
        }
    }

    /**
     * Called directly from initViews, or one second after privacy agreement. Only when ads and
     * waiting are both enabled on Android versions below 10 does the timer start depend on showP.
     * If showP shows its dialog, the timer is started later by the permission callbacks.
     */
    public void loadAd() {
        //显示开屏
        AdManager.getInstance().showSplashAd(
                this, adContainerView, adListener, enterMain
        );

        if (AdManager.getInstance().isSplashAdEnabled() && AdManager.getInstance().isSplashWaitEnabled()) {
            //大于等于 Android 10系统走单独逻辑
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                startSplashTimer();
            } else {
                //动态权限授权
                if (showP()) {
                    startSplashTimer();
                }
            }
        } else {
            startSplashTimer();
        }

        Logger.log("chuanshanjia==version==", TTAdSdk.getAdManager().getSDKVersion());
    }

    private boolean showP() {
        //权限授权逻辑
        long lastTime = System.currentTimeMillis() - DataManager.getLastPermissionDialogTime();

        // 48 * 60 * 60 * 1000 is 172,800,000 ms (two days), which fits in an int. The dialog
        // appears only when that much time has passed since the last one and either the storage or
        // the phone-state permission is missing.
        if ((lastTime) > 48 * 60 * 60 * 1000 &&
                (!PermissionUtils2.hasStoragePermission() || !PermissionUtils2.hasPhoneStatePermission())) {
            //大于2天，并且权限中不全部包含存储权限
            ConfirmDialog confirmDialog = new ConfirmDialog(this, true);
            confirmDialog.setOnSureClickListener(new ConfirmDialog.OnSureClickListener() {
                @Override
                public void onSureClick() {
                    //点击了允许
                    AnalyticsManager.Ins_Analytics.sendEvent("event_splash_permission", "dialog_click_yes");
                    requestStoragePermissions();
                }
            });
            confirmDialog.show();
            // Records the time the dialog was shown, then returns false so that loadAd does not
            // start the timer itself.
            DataManager.setLastPermissionDialogTime(System.currentTimeMillis());
            //仅显示弹窗
            AnalyticsManager.Ins_Analytics.sendEvent("event_splash_permission", "dialog_show");
            return false;
        } else {
            return true;
        }
    }

    private void requestStoragePermissions() {
        // A grant, even a partial one, starts the timer. A denial starts it too, unless quick is
        // true (reported as always_deny). In that case a non-cancelable dialog explains the need,
        // and the timer is restarted only from its cancel listener.
        PermissionUtils2.requestPermissions(new PermissionUtils2.PermissionListener() {
            @Override
            public void onGranted(List<String> granted,
                                  boolean isAll) {
                if (isAll) {
                    AnalyticsManager.Ins_Analytics.sendEvent("event_splash_permission", "granted");
                }
                startSplashTimer();
            }

            @Override
            public void onDenied(List<String> denied,
                                 boolean quick) {
                if (!quick) {
                    AnalyticsManager.Ins_Analytics.sendEvent("event_splash_permission", "denied");
                    //非始终拒绝
                    startSplashTimer();
                } else {
                    AnalyticsManager.Ins_Analytics.sendEvent("event_splash_permission", "always_deny");
                    //始终拒绝，显示设置框
                    String tipStr = getResources().getString(R.string.app_name) +
                            "需要获取[存储空间]和[设备信息]权限，用于下载视频和您的账号安全";
                    new PermissionDialogBuilder(SplashActivity.this)
                            .setCancelable(false)
                            .setCanceledOnTouchOutside(false)
                            .setMessage(tipStr)
                            .setButtonStyle(1)
                            .setOnConfirmClickListener(new CommonDialog.DialogClickListener() {
                                @Override
                                public void onClick(CommonDialog dialog) {
                                    dialog.dismiss();
                                }
                            })
                            .setCancelListener(new CommonDialog.CancelListener() {
                                @Override
                                public void onCancel(CommonDialog dialog) {
                                    startSplashTimer();
                                }
                            })
                            .show();
                }
            }
        });
    }

    private boolean showPrivacyDialogIfNeeded() {
        // Returns true when the dialog was shown, and initViews then skips loadAd. Disagreeing
        // finishes the activity without loading an ad.
        if (!SharedPrefsUtil.getBoolean("key_agree_privacy", false)) {
            PrivacyDialog2 dialog = new PrivacyDialog2(this);
            dialog.show();

            dialog.setListener(new PrivacyDialog2.PrivacyListener() {
                @Override
                public void onAgree() {
                    App.getInstance().onPrivacyAgreed();
                    //用户同意隐私政策后进行开屏拉取和请求
                    delayMillis = 3000;
                    adContainer.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadAd();
                        }
                    }, 1000);
                }

                @Override
                public void onDisagree() {
                    finish();
                }
            });

            return true;
        }

        return false;
    }

    // 开屏广告未展示时，延迟后进入下一页
    public void startSplashTimer() {
        // Each call posts its own runnable, so calls from both loadAd and a permission callback
        // post two timers. The failure report is sent only when ads are enabled, waiting is
        // disabled, and force or hot wait is on.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!adPresented) {
                    delayElapsed = true;
                    if (AdManager.getInstance().isSplashAdEnabled() && !AdManager.getInstance().isSplashWaitEnabled() &&
                            (AdManager.getInstance().isSplashForceWait() || AdManager.getInstance().isHotSplashWait())) {
                        AdAnalyticsUtils.reportFailure("请求失败4-超过三秒，开屏关闭", AdUnitName.SPLASH_AD,
                                AdManager.getInstance().getSplashAdSource(), "");
                    }
                    navigateNext();
                }
            }
        }, delayMillis);
    }

    /**
     * Works as a two-step handshake with onResume. Dismissed while in the foreground (resumed
     * true), it navigates at once. Dismissed while paused (resumed false, for example after an ad
     * click), it only sets resumed, so the next onResume calls back in and navigation then
     * happens.
     */
    public void onAdFinished() {
        Log.d(TAG, "this.hasWindowFocus():" + this.hasWindowFocus());
        if (resumed) {
            delayElapsed = true;
            navigateNext();
        } else {
            resumed = true;
        }
    }

    private static final String TAG = SplashActivity.class.getSimpleName();

    //活动是否恢复过
    public boolean resumed = false;

    /**
     * 强制gc
     */
    public void forceGc() {
        // Requests garbage collection and runs pending finalizers; any exception is printed rather
        // than thrown. It is called from onDestroy.
        try {
            Runtime.getRuntime().gc();
            System.runFinalization();//强制调用失去引用对象的finalize方法
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (handler != null) {
            // Drops pending timers so they cannot navigate after destroy. Setting the handler to
            // null also makes scheduleTimeout a no-op.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }

        forceGc();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //屏蔽返回键和home键
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            // Returning true consumes these keys, so they do nothing on the splash screen.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleared here so that an ad dismissal during the pause defers navigation to the next
        // onResume.
        resumed = false;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // True here only if onAdFinished set it while paused, which means a dismissal is waiting
        // to navigate.
        if (resumed) {
            onAdFinished();
        }
        resumed = true;
    }

    @Override
    protected void initListeners() {
    }
}
