package com.melnodex.oldboy;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.melnodex.oldboy.data.mgr.AccountManager;
import com.melnodex.oldboy.push.PushHelper;
import com.melnodex.oldboy.utils.SharedPrefsUtil;

/**
 * 设备与安装信息: screen size, version, channel and ids, read once by App at start and then
 * read by everyone as plain fields.
 */
public class DeviceInfo {

    public static Context CONTEXT;

    // 屏幕宽高(像素), 由 initScreenMetrics 更新
    public static int WIDTH;
    public static int HEIGHT;

    public static String APP_NAME = "";
    public static String PROD = "";
    // versionName, compared part by part with the server's latest version
    public static String VERSION_CODE = "";
    public static String VERSION_NAME = "";
    // versionCode as text
    public static String VERSION_CODEV2 = "";
    public static String INSTALL_SOURCE = "";
    public static String UMENG_CHANNEL = "";
    public static String DEVICE_NAME = Build.MODEL;

    // Empty until the user has agreed to the privacy policy (see readDeviceId)
    public static String ANDROID_ID = "";
    public static String DEVICE_ID = "";
    public static boolean GET_DEVICE_ID_SUCCESS = false;

    // 正在播放音频的舞曲页面, -1 为不是舞曲页面
    public static int CURRENT_AUDIO_PLAY_PAGE = -1;

    private static String sChannel;

    public static void init(Context context) {
        CONTEXT = context.getApplicationContext();
        APP_NAME = AccountManager.getAppName();
        PROD = AccountManager.getProduct();
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            VERSION_CODE = pi.versionName == null ? "" : pi.versionName;
            VERSION_CODEV2 = String.valueOf(pi.versionCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
        VERSION_NAME = APP_NAME + "_" + VERSION_CODE;
        sChannel = PushHelper.getChannel(context);
        if (sChannel == null) {
            sChannel = "";
        }
        UMENG_CHANNEL = sChannel;
        INSTALL_SOURCE = sChannel;
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        WIDTH = dm.widthPixels;
        HEIGHT = dm.heightPixels;
        readDeviceId(context);
    }

    /**
     * The android id is read only after the privacy policy was agreed to; App calls this again
     * when the user agrees.
     */
    public static void readDeviceId(Context context) {
        if (!SharedPrefsUtil.getBoolean("key_agree_privacy", false)) {
            return;
        }
        String id = null;
        try {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        GET_DEVICE_ID_SUCCESS = !TextUtils.isEmpty(id);
        ANDROID_ID = id == null ? "" : id;
        DEVICE_ID = ANDROID_ID;
    }

    public static void initScreenMetrics(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        WIDTH = dm.widthPixels;
        HEIGHT = dm.heightPixels;
    }

    public static String getChannel() {
        return sChannel == null ? "" : sChannel;
    }
}
