/*
 * Wires the app into Umeng push. registerPush installs the message and click handlers, registers
 * the device, and also registers the vendor channels. A successful registration stores the device
 * token in mDeviceToken and calls bindAlias, which sets a user or device alias and posts token and
 * alias to the server. Notification clicks are reduced to a type and a data string taken from the
 * message's extra object. They are handled at once by handlePushMessage when an activity is
 * current, or handed to SplashActivity otherwise. The tag and alias helpers act only in the main
 * process and swallow SDK exceptions, so callers get no failure signal.
 */
package com.melnodex.oldboy.push;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.melnodex.common.util.StringChecks;

import com.melnodex.common.util.NumberUtils;
import com.melnodex.base.utils.SystemUtils;
import com.melnodex.common.util.StringUtils;
import com.melnodex.common.log.AppLog2;
import com.melnodex.componentbase.chat.ChatComponent;
import com.melnodex.moudle.push.PushChannel;
import com.melnodex.moudle.push.PushManager;
import com.melnodex.moudle.push.huawei.HuaWeiRegister;
import com.melnodex.moudle.push.meizu.MeizuPushRegister;
import com.melnodex.moudle.push.oppo.OppoPushRegister;
import com.melnodex.moudle.push.vivo.VivoPushRegister;
import com.melnodex.moudle.push.xiaomi.MiPushRegister;
import com.melnodex.oldboy.App;
import com.melnodex.oldboy.DeviceInfo;
import com.melnodex.oldboy.base.http.HttpError;
import com.melnodex.oldboy.data.CommonBean;
import com.melnodex.oldboy.data.bean.UserBean;
import com.melnodex.oldboy.data.bean.UserSysMessageBean;
import com.melnodex.oldboy.data.global.AppState;
import com.melnodex.oldboy.data.list.CommonBeanList;
import com.melnodex.oldboy.data.mgr.UserManager;
import com.melnodex.oldboy.data.parser.CommonBeanParser2;
import com.melnodex.oldboy.data.parser.SystemMessageParser2;
import com.melnodex.oldboy.media.playback.PlayerManager;
import com.melnodex.oldboy.network.DuoHttpRequestFactory;
import com.melnodex.oldboy.network.NetworkApi;
import com.melnodex.oldboy.network.NetworkListeners;
import com.melnodex.oldboy.network.RequestUrl;
import com.melnodex.oldboy.ui.base.LoadableFrg;
import com.melnodex.oldboy.ui.utils.NavigationUtils;
import com.melnodex.oldboy.ui.view.PortraitVideoPlayActivity;
import com.melnodex.oldboy.ui.view.SplashActivity;
import com.melnodex.oldboy.ui.view.frg.DramaGenrePageFrg;
import com.melnodex.oldboy.ui.view.user.UserMessageFrg;
import com.melnodex.oldboy.utils.MetaDataUtils;
import com.meituan.android.walle.WalleChannelReader;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.commonsdk.utils.UMUtils;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.api.UPushAliasCallback;
import com.umeng.message.api.UPushRegisterCallback;
import com.umeng.message.api.UPushTagCallback;
import com.umeng.message.common.inter.ITagManager;
import com.umeng.message.entity.UMessage;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static helpers and one piece of shared mutable state, mDeviceToken, which the
 * register callback writes and bindAlias reads.
 */
public class PushHelper {

    private static final String LOG_TAG = "PushHelper";
    /**
     * 免打扰设置，开启后无法收到push消息
     * 用tag标记，删掉tag即打开push
     */
    public static final String PUSH_TAG_NO_DISTURB = "no_disturb";

    //推送消息标签
    public static final String PUSH_MESSAGE_TYPE = "type";
    /**
     * Intent extra keys under which dealWithCustomAction passes the click's type and data to
     * SplashActivity when no activity is in front.
     */
    public static final String PUSH_MESSAGE_DATA = "data";
    /**
     * Keys looked up in the push message's extra object; the matching key also becomes the type
     * string that handlePushMessage switches on.
     */
    public static final String PUSH_EXTRA_MSG_KEY = "sys_msg";
    public static final String PUSH_EXTRA_VIDEO_KEY = "hot_video_msg";
    public static final String PUSH_EXTRA_MEW_DRAMA_VIDEO_KEY = "new_drama_video_msg";

    /**
     * Starts as "" and is set only in the register success callback, so any bindAlias before that
     * uploads the initial value instead of a token.
     */
    public static String mDeviceToken = "";

    /**
     * Deletes the alias of type "account" built from the current suid. It does nothing outside the
     * main process or when formatId yields an empty string, and it logs the SDK's result only.
     */
    public static void removeAccountAlias() {
        if (!isMainProcess(App.getContext())) {
            return;
        }
        String alias = NumberUtils.formatId(UserManager.getInstance().getSuid());
        if (TextUtils.isEmpty(alias)) {
            return;
        }
        try {
            PushAgent.getInstance(App.getContext()).deleteAlias(alias, "account",
                    (isSuccess, message) -> AppLog2.debug(LOG_TAG, "deleteAlias --> isSuccess: " + isSuccess + " message: " + message));
        } catch (Exception ex) {
        }
    }

    /**
     * Counterpart of removeAccountAlias for the device alias, the ANDROID_ID formatted under type
     * "not_login", as set by bindAlias for logged-out users.
     */
    public static void removeDeviceAlias() {
        if (!isMainProcess(App.getContext())) {
            return;
        }
        String alias = NumberUtils.formatDeviceId(DeviceInfo.ANDROID_ID);
        if (TextUtils.isEmpty(alias)) {
            return;
        }
        try {
            PushAgent.getInstance(App.getContext()).deleteAlias(alias, "not_login",
                    (isSuccess, message) -> AppLog2.debug(LOG_TAG, "deleteAlias --> isSuccess: " + isSuccess + " message: " + message));
        } catch (Exception ex) {
        }
    }

    /**
     * Adds all given tags in one SDK call; success is only logged, and an exception thrown while
     * reaching the tag manager is dropped.
     */
    public static void addTags(String... tags) {
        if (!isMainProcess(App.getContext())) {
            return;
        }
        try {
            PushAgent.getInstance(App.getContext()).getTagManager().addTags(new UPushTagCallback<ITagManager.Result>() {

                @Override
                public void onMessage(boolean isSuccess, ITagManager.Result result) {
                    AppLog2.debug(LOG_TAG, "addTags --> isSuccess: " + isSuccess);
                }
            }, tags);
        } catch (Exception e) {
        }
    }

    /**
     * Mirror of addTags; removing PUSH_TAG_NO_DISTURB turns push back on.
     */
    public static void deleteTags(String... tags) {
        if (!isMainProcess(App.getContext())) {
            return;
        }
        try {
            PushAgent.getInstance(App.getContext()).getTagManager().deleteTags(new UPushTagCallback<ITagManager.Result>() {

                @Override
                public void onMessage(boolean isSuccess, ITagManager.Result result) {
                    AppLog2.debug(LOG_TAG, "deleteTags --> isSuccess: " + isSuccess);
                }
            }, tags);
        } catch (Exception e) {
        }
    }

    /**
     * Prefers the channel written into the APK by Walle; when that read is empty it falls back to
     * the UMENG_CHANNEL meta-data in the manifest.
     */
    public static String getChannel(Context context) {
        String channel = WalleChannelReader.getChannel(context);
        if (!StringChecks.isEmpty(channel)) {
            return channel;
        }
        return MetaDataUtils.getString(context, "UMENG_CHANNEL");
    }

    /**
     * Delegates to UMUtils; the alias and tag helpers use it so that only one process talks to the
     * push SDK.
     */
    public static boolean isMainProcess(Context context) {
        return UMUtils.isMainProgress(context);
    }

    /**
     * setupPushHandlers runs before register so the message and click handlers are already in
     * place when the SDK starts delivering.
     */
    public static void registerPush(Context context) {

        PushAgent pushAgent = PushAgent.getInstance(context);

        setupPushHandlers(context);

        //注册推送服务
        pushAgent.register(new UPushRegisterCallback() {
            @Override
            public void onSuccess(String deviceToken) {
                //注册成功会返回deviceToken
                Log.i(LOG_TAG, "deviceToken --> " + deviceToken);
                // Store the token before bindAlias, because bindAlias reads mDeviceToken to build
                // the upload.
                mDeviceToken = deviceToken;
                bindAlias();
            }

            @Override
            public void onFailure(String s, String s1) {
                Log.e(LOG_TAG, "register failure：--> " + "code:" + s + ",desc:" + s1);
            }
        });

        // setPullUpEnable(false) is dropped: the served push 6.0.1 has no pull-up switch (it only tuned behaviour).

        //推送预留厂商通道
        registerVendorChannels(context);
    }

    /**
     * A null user counts as "no disturb off", so the no_disturb tag is deleted and push stays
     * enabled.
     */
    public static void updateNoDisturbTag() {
        if (!isMainProcess(App.getContext())) {
            return;
        }
        UserBean user = UserManager.getInstance().getUserData();
        if (user != null && user.isPushNoDisturb()) {
            addTags(PUSH_TAG_NO_DISTURB);
        } else {
            deleteTags(PUSH_TAG_NO_DISTURB);
        }
    }

    /**
     * Runs the action for one clicked push. An empty type matches no case and does nothing. A null
     * type makes the string switch throw NullPointerException, which the catch prints, as it does
     * for JSON parse errors in data.
     */
    public static void handlePushMessage(Context context, String type, String data) {
        try {
            switch (type) {
                case PUSH_EXTRA_VIDEO_KEY:
                    // The hot-video payload is parsed into a single item and played as a one-item
                    // list at index 0.
                    CommonBean item = CommonBeanParser2.getInstance().parse(new JSONObject(data));
                    if (item != null) {
                        CommonBean tempPlayListInfoBean = new CommonBean();
                        // The playlist bean and the item share the name "推送" and the id -11, so
                        // the item's parent fields point at this throwaway playlist.
                        tempPlayListInfoBean.mName = "推送";
                        tempPlayListInfoBean.mRid = -11;

                        ArrayList<CommonBean> tempList = new CommonBeanList();
                        item.mPname = "推送";
                        item.mPid = -11;
                        tempList.add(item);

                        // AppState.isVideoPlayLoad is reset before play is called.
                        AppState.isVideoPlayLoad = false;
                        PlayerManager.getVideoController().play(tempPlayListInfoBean, tempList, 0);
                    }
                    break;
                case PUSH_EXTRA_MEW_DRAMA_VIDEO_KEY:
                    CommonBean dramaItem = CommonBeanParser2.getInstance().parse(new JSONObject(data));
                    if (dramaItem != null) {
                        LoadableFrg f = DramaGenrePageFrg.newInstanceOpenNew(dramaItem);
                        f.setStandalone(true);
                        NavigationUtils.showMainFragment(f, "DramaGenrePageFrg");
                    }
                    break;
                case PUSH_EXTRA_MSG_KEY:
                    // System messages are ignored for logged-out users; only a logged-in session
                    // opens them through UserMessageFrg.
                    if (!UserManager.getInstance().isLoggedIn())
                        break;

                    UserSysMessageBean bean = SystemMessageParser2.getInstance().parseString(data);
                    if (bean != null)
                        UserMessageFrg.handleMessageClick(context, bean);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Both calls compute the channel through getChannel and use the same APP_KEY; init also
     * receives MESSAGE_SECRET and the phone device type.
     */
    public static void initPush(Context context) {
        UMConfigure.init(context, PushKeys.APP_KEY, getChannel(context), UMConfigure.DEVICE_TYPE_PHONE, PushKeys.MESSAGE_SECRET);
        //友盟SDK预初始化
        UMConfigure.preInit(context, PushKeys.APP_KEY, getChannel(context));
    }

    private static void setupPushHandlers(Context context) {
        PushAgent pushAgent = PushAgent.getInstance(context);
        //关闭控制角标显示（不显示角标）
        pushAgent.setDisplayNotificationNumber(0);
        // Tells the SDK which package to look in for notification resources.
        pushAgent.setResourcePackageName("com.melnodex.oldboy");
        //消息处理
        pushAgent.setMessageHandler(new UmengMessageHandler() {
            @Override
            public void dealWithCustomMessage(Context context, UMessage uMessage) {
                super.dealWithCustomMessage(context, uMessage);
                Log.i(LOG_TAG, "custom receiver:" + uMessage.getRaw().toString());
            }

            @Override
            public void dealWithNotificationMessage(Context context, UMessage uMessage) {
                super.dealWithNotificationMessage(context, uMessage);
                Log.i(LOG_TAG, "notification receiver:" + uMessage.getRaw().toString());
            }

            @Override
            public Notification getNotification(Context context, UMessage msg) {
                Log.i(LOG_TAG, "notification getNotification:" + msg.getRaw().toString());
                // Returning the superclass notification keeps the SDK's default notification for
                // every message.
                return super.getNotification(context, msg);
            }
        });
        //处理通知栏点击事件
        pushAgent.setNotificationClickHandler(new UmengNotificationClickHandler() {
            @Override
            public void launchApp(Context context, UMessage msg) {
                super.launchApp(context, msg);
                Log.i(LOG_TAG, "click launchApp: " + msg.getRaw().toString());
            }

            // Custom click action. The keys are checked in a fixed order: sys_msg, then
            // hot_video_msg, then new_drama_video_msg. For example, an extra holding both sys_msg
            // and hot_video_msg is handled as a system message.
            @Override
            public void dealWithCustomAction(Context context, UMessage msg) {
                super.dealWithCustomAction(context, msg);
                JSONObject raw = msg.getRaw();
                Log.i(LOG_TAG, "dealWithCustomAction: " + raw);
                // Type and data default to "", so a message without extra, or with none of the
                // known keys, reaches handlePushMessage or SplashActivity as a no-op.
                String type = "";
                String data = "";
                try {
                    if (raw != null && raw.has("extra")) {
                        JSONObject extra = raw.getJSONObject("extra");
                        if (extra != null) {
                            if (extra.has(PUSH_EXTRA_MSG_KEY)) {
                                type = PUSH_EXTRA_MSG_KEY;
                                data = extra.optString(PUSH_EXTRA_MSG_KEY);
                            } else if (extra.has(PUSH_EXTRA_VIDEO_KEY)) {
                                type = PUSH_EXTRA_VIDEO_KEY;
                                data = extra.optString(PUSH_EXTRA_VIDEO_KEY);
                            } else if (extra.has(PUSH_EXTRA_MEW_DRAMA_VIDEO_KEY)) {
                                type = PUSH_EXTRA_MEW_DRAMA_VIDEO_KEY;
                                data = extra.optString(PUSH_EXTRA_MEW_DRAMA_VIDEO_KEY);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // When an activity is in front, the message is handled in place. A
                // PortraitVideoPlayActivity is finished first, and that happens before
                // handlePushMessage runs.
                Activity curActivity = App.getApp().getCurrentActivity();
                if (curActivity != null) {
                    if (curActivity instanceof PortraitVideoPlayActivity) {
                        curActivity.finish();
                    }
                    handlePushMessage(context, type, data);
                } else {
                    // With no current activity the app is started through SplashActivity with the
                    // type and data as extras. FLAG_ACTIVITY_NEW_TASK is required because the
                    // callback context need not be an Activity.
                    Intent intent = new Intent(context, SplashActivity.class);
                    intent.putExtra(PUSH_MESSAGE_TYPE, type);
                    intent.putExtra(PUSH_MESSAGE_DATA, data);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    AppLog2.debug(LOG_TAG, "type==" + type);
                    AppLog2.debug(LOG_TAG, "data==" + data);
                    context.startActivity(intent);
                }
            }

            @Override
            public void dismissNotification(Context context, UMessage msg) {
                super.dismissNotification(context, msg);
                Log.i(LOG_TAG, "click dismissNotification: " + msg.getRaw().toString());
            }

            @Override
            public void openActivity(Context context, UMessage msg) {
                super.openActivity(context, msg);
                Log.i(LOG_TAG, "click openActivity: " + msg.getRaw().toString());
            }
        });
    }

    /**
     * Registers each vendor channel with its ids from PushKeys; the vendor register for HW needs
     * the Application object, which is why the context is cast.
     */
    private static void registerVendorChannels(Context context) {
        //注册小米、华为、魅族、OPPO、vivo通道
        MiPushRegister.register(context, PushKeys.MI_APP_ID, PushKeys.MI_APP_KEY);
        HuaWeiRegister.register((Application) context.getApplicationContext());
        MeizuPushRegister.register(context, PushKeys.MZ_APP_ID, PushKeys.MZ_APP_SECRET);
        OppoPushRegister.register(context, PushKeys.OPPO_APP_ID, PushKeys.OPPO_APP_SECRET);
        VivoPushRegister.register(context);

        //设置点击消息回调
        PushManager.getInstance().setOnNotificationClickListener(new PushManager.OnNotificationClickListener() {
            @Override
            public void onNotificationClick(PushChannel channel, String extra) {
                if (channel == PushChannel.MI) {
                    Intent launcherIntent = new Intent(App.getContext(), SplashActivity.class);
                    launcherIntent.putExtra("ext", extra);
                    launcherIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    App.getContext().startActivity(launcherIntent);
                }
            }
        });
    }

    /**
     * Posts the token to the report endpoint as encrypted JSON. The alias field is omitted when
     * empty, and a JSONException while building is printed and the request still sent. The result
     * is ignored and errors are only logged.
     */
    public static void uploadDeviceToken(String deviceToken, String alias) {
        RequestUrl url = NetworkApi.reportPushToken();
        JSONObject object = new JSONObject();
        try {
            object.put("device_token", deviceToken);
            if (!StringUtils.isEmpty(alias)) {
                object.put("alias", alias);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


        DuoHttpRequestFactory.getInstance().asyncJsonPostEncrypt(url, object, new NetworkListeners.RemoteListener<JSONObject>() {
            @Override
            public void onRemoteStart() {

            }

            @Override
            public void onRemoteResult(JSONObject jsonObject) {

            }
        }, new NetworkListeners.ErrorListener() {
            @Override
            public void onError(HttpError error) {
                AppLog2.debug("onError", error.toString());
            }
        });
    }

    /**
     * Reads the token PushManager holds for the channel and hands it with buzId to the chat
     * service for offline push; an empty token is logged and nothing is set.
     */
    private static void setPushTokenToTim(PushChannel channel, long buzId) {
        String token = PushManager.getInstance().getToken(channel);
        if (!TextUtils.isEmpty(token)) {
            ChatComponent.Ins.service().setOfflinePushToken(buzId, token);
        } else {
            AppLog2.info(LOG_TAG, "setPushTokenToTIM third token is empty");
        }
    }

    /**
     * Binds a user-id alias when logged in, else a device-id alias. Outside the main process the
     * alias stays "" and only the token is uploaded.
     */
    // After a login the screens rebind the alias to the user (onLogin, onUserLogin, refreshAlias)
    // and refresh the no-disturb tag (updateState, updateUserTags, refreshTags).
    public static void onLogin() {
        bindAlias();
    }

    public static void onUserLogin() {
        bindAlias();
    }

    public static void refreshAlias() {
        bindAlias();
    }

    public static void updateState() {
        updateNoDisturbTag();
    }

    public static void updateUserTags() {
        updateNoDisturbTag();
    }

    public static void refreshTags() {
        updateNoDisturbTag();
    }

    /**
     * alias starts empty so that, outside the main process, uploadDeviceToken still runs with the
     * token alone.
     */
    public static void bindAlias() {
        String alias = "";

        if (isMainProcess(App.getContext())) {
            String aliasType = "";

            // Logged-in users get the formatted suid under type "account"; otherwise the formatted
            // ANDROID_ID is used under "not_login".
            if (UserManager.getInstance().isLoggedIn()) {
                alias = NumberUtils.formatId(UserManager.getInstance().getSuid());
                aliasType = "account";
            } else {
                alias = NumberUtils.formatDeviceId(DeviceInfo.ANDROID_ID);
                aliasType = "not_login";
            }

            if (!TextUtils.isEmpty(alias)) {
                try {
                    // removeAccountAlias runs before setAlias and deletes the account alias that
                    // formatId gives for the current suid.
                    removeAccountAlias();
                    PushAgent.getInstance(App.getContext()).setAlias(alias, aliasType, new UPushAliasCallback() {
                        @Override
                        public void onMessage(boolean isSuccess, String message) {
                            AppLog2.debug(LOG_TAG, "setAlias --> isSuccess: " + isSuccess + " message: " + message);
                        }
                    });
                } catch (Exception ex) {}
            }
        }

        // Runs whether or not an alias was set, so every call reports the current mDeviceToken.
        uploadDeviceToken(mDeviceToken, alias);
    }

    /**
     * Checks the vendor tests in order and acts on the first match only; an unmatched device sends
     * nothing. The isOppo branch also creates the notification channel before setting its token.
     */
    public static void syncVendorToken() {
        if (SystemUtils.isXiaomi()) {
            setPushTokenToTim(PushChannel.MI, PushKeys.MI_PUSH_BUZID);
        } else if (SystemUtils.isHuawei()) {
            setPushTokenToTim(PushChannel.HW, PushKeys.HW_PUSH_BUZID);
        } else if (SystemUtils.isMeizu()) {
            setPushTokenToTim(PushChannel.MZ, PushKeys.MZ_PUSH_BUZID);
        } else if (SystemUtils.isOppo()) {
            createNotificationChannel(App.getContext());
            setPushTokenToTim(PushChannel.OPPO, PushKeys.OPPO_PUSH_BUZID);
        } else if (SystemUtils.isVivo()) {
            setPushTokenToTim(PushChannel.VIVO, PushKeys.VIVO_PUSH_BUZID);
        }
    }

    /**
     * Does nothing below API 26, where notification channels do not exist; the platform allows
     * creating the same id again, so repeated calls are harmless.
     */
    public static void createNotificationChannel(Context context) {
        // 如果是Android 8.0以上的手机
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // 创建NotificationChannel
            // 通知渠道的id
            String id = "opera_im";
            CharSequence name = "私信";
            //用户可以看到的通知渠道的描述
            String description = "私信离线推送通知";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel notificationChannel = new NotificationChannel(id, name,
                    importance);
            // 配置通知渠道的属性
            notificationChannel.setDescription(description);

            // 最后在notificationmanager中创建该通知渠道
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            if (notificationManager != null) {
                // getSystemService may return null, and the channel is only registered when a
                // manager exists.
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }
    }

    /**
     * 设置华为角标
     *
     * @param context 上下文
     * @param number  消息数量
     */
    public static void setHuaweiBadge(Context context, int number) {
        // Returns at once on devices where SystemUtils.isHuawei is false. Otherwise it sends the
        // count to the launcher's badge provider through ContentResolver.call with method
        // "change_badge", and any exception is only logged.
        if (!SystemUtils.isHuawei()) {
            return;
        }
        AppLog2.info(LOG_TAG, "huawei badge = " + number);
        try {
            Bundle extra = new Bundle();
            extra.putString("package", "com.melnodex.opera");
            extra.putString("class", "com.melnodex.oldboy.ui.view.SplashActivity");
            extra.putInt("badgenumber", number);
            context.getContentResolver().call(Uri.parse("content://com.huawei.android.launcher.settings/badge/"),
                    "change_badge", null, extra);
        } catch (Exception e) {
            AppLog2.error(LOG_TAG, "huawei badge exception: " + e.getLocalizedMessage());
        }

    }

}
