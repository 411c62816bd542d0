/*
 * A lazily made singleton keeps every config value as a string in one map. The map is seeded with
 * four list-ad defaults and then with the reply saved under PREF_KEY, so readers get values before
 * the network answers. update sends the request, and onConfigLoaded merges the reply, saves it and
 * tells every listener through both of its callbacks. Map access is synchronized on the instance
 * and the listener list on itself, and listeners are called on a copy so they may add or remove
 * themselves while being told.
 */
package com.melnodex.oldboy.utils;

import com.melnodex.oldboy.network.DuoHttpRequestFactory;
import com.melnodex.oldboy.network.NetworkApi;
import com.melnodex.oldboy.network.NetworkListeners;
import com.melnodex.oldboy.network.RequestUrl;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 服务端配置: the key/value switches of the "getconfig" request (ad positions, update info, sdk
 * modes ...). Every value is kept as text. The last reply is stored, so the values are there
 * before the request of this launch returns; the listeners hear of each new reply.
 */
public class ServerConfig {

    /**
     * Holds only the last reply's data, not the merged map, so the defaults and setConfig values
     * are not saved.
     */
    private static final String PREF_KEY = "server_config_json";

    private static ServerConfig sInstance;

    private final HashMap<String, String> values = new HashMap<String, String>();
    private final List<ConfigListener> listeners = new ArrayList<ConfigListener>();

    public interface ConfigListener {
        default void onConfigUpdate() {
        }

        default void onServerConfigUpdated() {
        }
    }

    private ServerConfig() {
        // The list ads read these as numbers without a check, so they have a value from the start.
        values.put("stream_ad_start_pos", "3");
        values.put("stream_ad_interval", "6");
        values.put("portrait_video_list_ad_start_pos", "3");
        values.put("portrait_video_list_ad_interval", "6");
        // Saved values are applied after the defaults, so a stored reply overrides them.
        String saved = SharedPrefsUtil.getString(PREF_KEY, null);
        if (saved != null) {
            try {
                putAll(new JSONObject(saved));
            } catch (Exception e) {
                // A damaged saved reply is ignored and the defaults stay.
                e.printStackTrace();
            }
        }
    }

    /**
     * synchronized, so two threads calling at once get the same instance.
     */
    public static synchronized ServerConfig getInstance() {
        if (sInstance == null) {
            sInstance = new ServerConfig();
        }
        return sInstance;
    }

    /**
     * Asks the server for the current configuration.
     */
    public void update() {
        RequestUrl url = NetworkApi.getConfig();
        // With no address, no request is sent and the stored values stay.
        if (url == null) {
            return;
        }
        DuoHttpRequestFactory.newJsonRequest().asyncGet(url, new NetworkListeners.RemoteListener<JSONObject>() {
            @Override
            public void onRemoteStart() {
            }

            @Override
            public void onRemoteResult(JSONObject result) {
                onConfigLoaded(result);
            }
        }, null);
    }

    void onConfigLoaded(JSONObject result) {
        if (result == null) {
            return;
        }
        // The switches are read from the "data" object when there is one, otherwise from the top
        // level of the reply.
        JSONObject data = result.optJSONObject("data");
        if (data == null) {
            data = result;
        }
        // A merge, not a replacement: keys missing from this reply keep their earlier values.
        putAll(data);
        SharedPrefsUtil.putString(PREF_KEY, data.toString());
        List<ConfigListener> copy;
        synchronized (listeners) {
            copy = new ArrayList<ConfigListener>(listeners);
        }
        for (ConfigListener listener : copy) {
            listener.onConfigUpdate();
            // Each listener gets both callbacks, in this order, for every reply.
            listener.onServerConfigUpdated();
        }
    }

    private synchronized void putAll(JSONObject data) {
        Iterator<String> keys = data.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = data.opt(key);
            // JSON null is skipped, so a key sent as null keeps its old value. Numbers, booleans
            // and nested objects become text; for example, 3 becomes "3".
            if (value != null && value != JSONObject.NULL) {
                values.put(key, value.toString());
            }
        }
    }

    /**
     * The value as text, or null when the server never sent the key.
     */
    public synchronized Object getValue(String key) {
        return values.get(key);
    }

    public Object getConfig(String key) {
        return getValue(key);
    }

    public String getString(String key) {
        // The cast holds because every value put into the map is a String.
        return (String) getValue(key);
    }

    public synchronized void setConfig(String key, String value) {
        // The value lives only in memory: the next reply may overwrite it, and it is not saved.
        values.put(key, value);
    }

    public String getBdSdkMode() {
        return getString("bd_sdk_mode");
    }

    public String getTxSdkMode() {
        return getString("tx_sdk_mode");
    }

    public String getTtSdkMode() {
        return getString("tt_sdk_mode");
    }

    public void addListener(ConfigListener listener) {
        synchronized (listeners) {
            // Null and duplicate listeners are ignored, so each listener is called once per reply.
            if (listener != null && !listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public void addConfigListener(ConfigListener listener) {
        addListener(listener);
    }

    public void removeListener(ConfigListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }
}
