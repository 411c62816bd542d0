/*
 * A single static parse turns the JSON body fetched for a download confirmation into an ApkInfo.
 * Any exception from the JSON reading is caught and gives null, so callers need only a null check.
 */
package com.melnodex.oldboy.ad.utils;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Reads the app details of a download confirmation from the info url's JSON: the fields may sit
 * at the top level or under "data", under the names ApkInfo uses. Returns null for empty or
 * unreadable text, or when no app name is given.
 */
public class ApkInfoParser {
    public static ApkInfo parse(String content) {
        if (TextUtils.isEmpty(content)) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(content);
            JSONObject data = json.optJSONObject("data");
            // Without a "data" object, the top-level object itself holds the fields.
            if (data == null) {
                data = json;
            }
            ApkInfo info = new ApkInfo();
            info.appName = data.optString("appName", null);
            info.authorName = data.optString("authorName", null);
            info.versionName = data.optString("versionName", null);
            // optLong gives 0 for a size or publish time that is missing or not numeric.
            info.fileSize = data.optLong("fileSize");
            info.iconUrl = data.optString("iconUrl", null);
            info.permissionsUrl = data.optString("permissionsUrl", null);
            info.privacyAgreementUrl = data.optString("privacyAgreementUrl", null);
            info.apkPublishTime = data.optLong("apkPublishTime");
            JSONArray permissions = data.optJSONArray("permissions");
            // Without a "permissions" array, the list is left as ApkInfo sets it.
            if (permissions != null) {
                info.permissions = new ArrayList<>();
                for (int i = 0; i < permissions.length(); i++) {
                    // Entries that are not strings come back as their text form, so a number 5 is
                    // added as "5".
                    info.permissions.add(permissions.optString(i));
                }
            }
            // The app name is the one required field: a body with every field except the name
            // still gives null.
            return TextUtils.isEmpty(info.appName) ? null : info;
        } catch (Exception e) {
            return null;
        }
    }
}
