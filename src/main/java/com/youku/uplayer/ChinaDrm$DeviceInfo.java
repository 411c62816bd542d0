package com.youku.uplayer;

import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 传给DRM初始化的设备信息（JSON）.
 */
class ChinaDrm$DeviceInfo {
    final ChinaDrm drm;

    ChinaDrm$DeviceInfo(ChinaDrm drm) {
        this.drm = drm;
    }

    String toJsonString() {
        JSONObject json = new JSONObject();
        try {
            json.put("manufacturer", Build.MANUFACTURER);
            json.put("model", Build.MODEL);
            json.put("os_version", Build.VERSION.RELEASE);
            json.put("sdk_int", Build.VERSION.SDK_INT);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
