/*
 * Describes an accompaniment track by id, name, singer and duration, filled from a JSON object.
 * The id also decides whether the track is local.
 */
package com.gallavia.ksing.bean;

import android.text.TextUtils;

import com.melnodex.common.util.JsonUtil;

import java.io.Serializable;

import org.json.JSONObject;

public class Banzou implements Serializable {
    private static final long serialVersionUID = 1L;
    public String bzid = "";
    public String name = "";
    public String singer = "";
    public long bztime = 0;
    public long bzhasTime = 0;

    /**
     * An empty id or a numeric id of zero or below counts as local. For example "" or "-3" gives
     * true, "120" gives false, and a non-numeric id such as "x1" gives false.
     */
    public boolean isLocalSong() {
        if (TextUtils.isEmpty(bzid)) {
            return true;
        } else {
            try {
                return Integer.parseInt(bzid) <= 0 ? true : false;
            } catch (Exception e) {
                return false;
            }
        }
    }

    /**
     * A null object is ignored and leaves the fields unchanged; bzhasTime is never set here.
     */
    public void parseBanzou(JSONObject json) {
        if (null == json) {
            return;
        }
        bzid = json.optString("bzid", "");
        name = JsonUtil.getString(json, "name", "");
        singer = JsonUtil.getString(json, "singer", "");
        bztime = json.optLong("bztime", 0);
    }
}
