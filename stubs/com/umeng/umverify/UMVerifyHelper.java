/*
 * Stand-in for com.umeng.umverify.UMVerifyHelper (umeng one-tap phone-number sign-in, not served).
 * Sign-in is unavailable here: the environment check, page preparation and token requests all
 * report failure (code 600008, "one-tap sign-in unavailable") to their listeners on the main
 * thread, so the app falls back to its other sign-in ways.
 */
package com.umeng.umverify;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.umeng.umverify.listener.UMActivityResultListener;
import com.umeng.umverify.listener.UMAuthUIControlClickListener;
import com.umeng.umverify.listener.UMPreLoginResultListener;
import com.umeng.umverify.listener.UMTokenResultListener;
import com.umeng.umverify.view.UMAuthRegisterXmlConfig;
import com.umeng.umverify.view.UMAuthUIConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class UMVerifyHelper {

    private static final String CODE_UNAVAILABLE = "600008";
    private static final String MSG_UNAVAILABLE = "一键登录不可用";

    private static UMVerifyHelper instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private UMTokenResultListener authListener;
    private UMAuthUIControlClickListener uiClickListener;
    private UMActivityResultListener activityResultListener;
    private UMAuthUIConfig authUIConfig;
    private UMAuthRegisterXmlConfig xmlConfig;

    private UMVerifyHelper() {
    }

    public static synchronized UMVerifyHelper getInstance(Context context, UMTokenResultListener listener) {
        if (instance == null) {
            instance = new UMVerifyHelper();
        }
        instance.authListener = listener;
        return instance;
    }

    private static String unavailableJson() {
        JSONObject object = new JSONObject();
        try {
            object.put("code", CODE_UNAVAILABLE);
            object.put("msg", MSG_UNAVAILABLE);
        } catch (JSONException e) {
            // keys and values are plain strings
        }
        return object.toString();
    }

    private void reportUnavailable() {
        final UMTokenResultListener listener = authListener;
        if (listener == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onTokenFailed(unavailableJson());
            }
        });
    }

    /**
     * The key is dropped here, while umeng's helper keeps it to authenticate its check and token
     * requests.
     */
    public void setAuthSDKInfo(String info) {
    }

    public void setAuthListener(UMTokenResultListener listener) {
        authListener = listener;
    }

    public void setUIClickListener(UMAuthUIControlClickListener listener) {
        uiClickListener = listener;
    }

    public void setActivityResultListener(UMActivityResultListener listener) {
        activityResultListener = listener;
    }

    public void checkEnvAvailable(int type) {
        reportUnavailable();
    }

    public String getVerifyId(Context context) {
        return null;
    }

    public void getLoginToken(Context context, int timeout) {
        reportUnavailable();
    }

    public void accelerateLoginPage(int timeout, final UMPreLoginResultListener listener) {
        if (listener == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onTokenFailed("", unavailableJson());
            }
        });
    }

    /**
     * Nothing to close, as no sign-in page ever opens in this stub; umeng's helper closes its open
     * page here.
     */
    public void quitLoginPage() {
    }

    public void setAuthUIConfig(UMAuthUIConfig config) {
        authUIConfig = config;
    }

    public void addAuthRegisterXmlConfig(UMAuthRegisterXmlConfig config) {
        xmlConfig = config;
    }

    public void removeAuthRegisterXmlConfig() {
        xmlConfig = null;
    }

    public void removeAuthRegisterViewConfig() {
    }
}
