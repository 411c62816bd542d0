/*
 * Holds process-wide audio settings for OpenSL playback, echo and delay, and answers device checks
 * from the SystemDevice brand, manufacturer and model plus the Android SDK level. getInstance
 * creates the single instance on first call, and every caller then shares its mutable public
 * fields.
 */
package com.gallavia.ksing.bean;

import android.os.Build;
import android.text.TextUtils;

import com.melnodex.oldboy.log.Logger;

public class OpenSLConfig {
    private final static String TAG = "OpenSLConfig";
    private static OpenSLConfig instance = null;

    public static OpenSLConfig getInstance() {
        if (instance == null) {
            instance = new OpenSLConfig();
            if (Build.VERSION.SDK_INT > 16)
                instance.useOpenSL = true;
        }
        return instance;
    }

    public boolean useOpenSL = true;
    public boolean useEcho = true;//回声
    public boolean useEchoEffect = true;//混响
    public boolean useAutoDelay = true;//三星延时
    public long mDelay = 0;

    /**
     * Returns the caller's delay while useAutoDelay is true, otherwise the stored mDelay. With
     * useAutoDelay false and mDelay 120, getDelay(80) gives 120.
     */
    public long getDelay(long delay) {
        if (useAutoDelay) {
            return delay;
        }
        return mDelay;
    }

    public int mSupportOriginal = -1;

    public boolean isSupport() {
        return useOpenSL;
    }

    public boolean isSupportEcho() {
        return useEcho;
    }

    /**
     * Reads the same useEcho flag as isSupportEcho, so the two always agree.
     */
    public boolean isUserSetEcho() {
        return useEcho;
    }

    public boolean isSupportEchoEffect() {
        return useEchoEffect;
    }

    public boolean isSamsungLowLatency() {
        return true;
    }

    public void setSamsungLowLatency(boolean has) {

    }

    public boolean hasSetSamsungLowLatency() {
        return true;
    }

    public int getSupportOriginal() {
        //-1 不支持，-2，不设置，否则按设置选择
        return mSupportOriginal;
    }

    /**
     * True only when the brand or manufacturer equals "samsung", ignoring case, and the SDK level
     * is above 22.
     */
    public boolean isSamsung() {
        if (SystemDevice.getInstance().BRAND.equalsIgnoreCase("samsung") || SystemDevice.getInstance().MANUFACTURER.equalsIgnoreCase("samsung")) {
            if (Build.VERSION.SDK_INT > 22) {
                return true;
            }
        }
        return false;
    }

    /**
     * Logs the brand, then returns false whenever isSamsungLowLatency is true. Otherwise it
     * returns true for Samsung devices above SDK 22 or any vivo brand.
     */
    public boolean isNormalOpensl() {
        Logger.log(TAG, "brand: " + SystemDevice.getInstance().BRAND);

        if (isSamsungLowLatency())
            return false;

        if (SystemDevice.getInstance().BRAND.equalsIgnoreCase("samsung") || SystemDevice.getInstance().MANUFACTURER.equalsIgnoreCase("samsung")) {
            if (Build.VERSION.SDK_INT > 22) {
                return true;
            }
        }

        if (SystemDevice.getInstance().BRAND.equalsIgnoreCase("vivo")) {
            return true;
        }

        return false;
    }

    /**
     * Compares the lower-cased model by prefix, so "OPPO R9s Plus" matches "oppo r9s"; an empty or
     * null model gives false.
     */
    public boolean isUseVoiceRecogntion() {
        if (!TextUtils.isEmpty(SystemDevice.getInstance().MODEL)) {
            String model = SystemDevice.getInstance().MODEL.toLowerCase();
            Logger.log(TAG, "use vr: " + model);
            if (model.startsWith("oppo r9s")) {
                return true;
            }

            if (model.startsWith("oppo a57")) {
                return true;
            }
        }
        return false;
    }

}
