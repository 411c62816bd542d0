/*
 * Provides ear monitoring through the OPPO karaoke media service on devices where that package is
 * installed. isSupported checks for the package, then checks either the karaoke app's version on
 * SDK 30 or the device model on other SDK levels. init and onResume pass callbacks to the
 * MediaApiProvider obtained for the stored context. Those callbacks start loopback and report to
 * the listener given to setListener, so setListener should be called before init. destroy releases
 * that provider, and the volume, mode and enable calls do nothing here.
 */
package com.melnodex.oldboy.sing.earback;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.melnodex.oldboy.log.Logger;
import com.melnodex.oldboy.thirdparty.umeng.AnalyticsManager;
import com.melnodex.oldboy.utils.CommonUtils;
import com.melnodex.oldboy.utils.PreferenceUtils;

/**
 * 基于 OPPO 卡拉OK服务（com.coloros.karaoke）的耳返实现
 */
public class OplusEarBack implements EarBackController {
    private EarBackListener listener;
    public Context context;

    private String supportedVersions = "";

    public OplusEarBack(Context context) {
        this.context = context;
    }

    /**
     * Removes "_beta" from both strings, splits them into pieces and compares the pieces in order.
     * It returns true when after is not lower than befor over their common length. For "123"
     * against "12", pieces 1 and 2 are equal, so the loop ends with flag 0 and the result is true.
     * Empty input returns false, and a piece that is not a number makes Integer.parseInt throw
     * NumberFormatException.
     */
    private boolean compareVersions(String after, String befor) {
        if (TextUtils.isEmpty(after) || TextUtils.isEmpty(befor)) {
            Logger.d("", "");
            return false;
        }
        after = after.replace("", "");
        befor = befor.replace("", "");

        after = after.replace("_beta", "");
        befor = befor.replace("_beta", "");
        String[] afterarr = after.split("");
        String[] beforarr = befor.split("");
        int flag = 0;

        // Both branches loop only over the shorter array, so extra trailing pieces on either side
        // never change the result.
        if (afterarr.length >= beforarr.length) {
            for (int i = 0; i < beforarr.length; ++i) {
                flag = Integer.parseInt(afterarr[i]) - Integer.parseInt(beforarr[i]);
                if (flag > 0) {
                    return true;
                }
                if (flag < 0) {
                    return false;
                }
            }
            if (flag == 0) {
                return true;
            }
        } else {
            for (int i = 0; i < afterarr.length; ++i) {
                flag = Integer.parseInt(afterarr[i]) - Integer.parseInt(beforarr[i]);
                if (flag > 0) {
                    return true;
                }
                if (flag < 0) {
                    return false;
                }
            }
            if (flag == 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isSupported() {
        if (CommonUtils.isPackageInstalled("com.coloros.karaoke")) {
            String model = CommonUtils.getDeviceModel();

            // On SDK 30, support depends only on the karaoke app's version name, which is also
            // sent as an analytics event. The model check below is not reached on this path.
            if (Build.VERSION.SDK_INT == 30) {
                String version = CommonUtils.getAppVersionName(("com.coloros.karaoke"));
                if (TextUtils.isEmpty(version)) {
                    return false;
                } else {
                    AnalyticsManager.Ins_Analytics.sendEvent("oppo_earback_version", version);
                }
                return compareVersions(version, "");
            }
            // On other SDK levels, the device model must appear within supportedVersions, and a
            // null model counts as unsupported.
            if (model == null) {
                return false;
            }

            Logger.d("", model);

            if (supportedVersions.contains(model)) {
                Logger.d("", "");
                return true;
            }
        }
        return false;
    }

    /**
     * Volume, mode and enable requests are accepted but have no effect in this implementation.
     */
    @Override
    public void setVolume(int soundVolume) {
    }

    @Override
    public void setMode(int type) {
    }

    @Override
    public void setListener(EarBackListener callback) {
        this.listener = callback;
    }

    @Override
    public void destroy() {
        // Releases the provider obtained for the same context that init and onResume use.
        com.oplus.ocs.mediaunit.MediaApiProvider.get(context).release();
    }

    @Override
    public void init() {
        // The callback passed here starts loopback and stores sp_open_ear_monitoring as true, the
        // same key SilentEarBack.init reads. It then notifies the listener if one is set.
        com.oplus.ocs.mediaunit.MediaApiProvider.get(context).c(new com.oplus.ocs.base.common.api.f_2() {
            @Override
            public void a() {
                Logger.d("", "");
                com.oplus.ocs.mediaunit.MediaApiProvider.get(context).startLoopback();
                PreferenceUtils.putBoolean("sp_open_ear_monitoring", true);
                if (listener != null) {
                    listener.initSuccess();
                }
            }
        });

        // This callback logs the message from bVar.b() and forwards it to initFailed. With no
        // listener set, the failure is only logged.
        com.oplus.ocs.mediaunit.MediaApiProvider.get(context).a(new com.oplus.ocs.base.common.api.e_2() {
            @Override
            public void a(com.oplus.ocs.base.common.b bVar) {
                Logger.d("", bVar.b());
                if (listener != null) {
                    listener.initFailed(bVar.b());
                }
            }
        });
    }

    @Override
    public void onResume() {
        // Repeats the loopback-starting callback from init, but only while isSupported still
        // holds. It does not write the preference or register a failure callback.
        if (!isSupported()) {
            return;
        }

        com.oplus.ocs.mediaunit.MediaApiProvider.get(context).c(new com.oplus.ocs.base.common.api.f_2() {
            @Override
            public void a() {
                Logger.d("", "");
                com.oplus.ocs.mediaunit.MediaApiProvider.get(context).startLoopback();
                if (listener != null) {
                    listener.initSuccess();
                }
            }
        });
    }

    @Override
    public void setEnabled(boolean enabled) {
    }
}
