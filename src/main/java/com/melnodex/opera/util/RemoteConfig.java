/*
 * Keeps one process-wide JSON object of switches. The constructor loads the last stored answer
 * from private shared preferences, and getInstance starts a single network fetch the first time it
 * creates the instance. A successful answer replaces the values as a whole, is stored for the next
 * start and, if its text differs from the old text, is passed on to the listeners as a bare change
 * signal. A failed fetch is not retried within the process.
 */
package com.melnodex.opera.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.melnodex.oldboy.App;
import com.melnodex.opera.core.error.LoadError;
import com.melnodex.opera.net.NetClient;
import com.melnodex.opera.net.callback.ErrorListener;
import com.melnodex.opera.net.callback.SuccessListener;
import com.melnodex.opera.request.RequestFactory;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Switches of the opera app sent by the service. The last answer is kept, so a start uses what
 * the previous one fetched; a fetch runs once per process, and listeners hear when the values
 * changed.
 */
public class RemoteConfig {

    public interface Listener {
        void onConfigChanged();
    }

    private static final String PREFS = "opera_config";
    private static final String KEY = "config";
    /**
     * Created lazily under the class lock in getInstance.
     */
    private static RemoteConfig instance;

    private final List<Listener> listeners = new ArrayList<>();
    /**
     * Stays empty until an answer is loaded, so getValue returns null for every key until then.
     */
    private JSONObject values = new JSONObject();

    public static synchronized RemoteConfig getInstance() {
        if (instance == null) {
            instance = new RemoteConfig();
            // Runs only inside the first creation, so later getInstance calls never fetch again.
            instance.fetch();
        }
        return instance;
    }

    private RemoteConfig() {
        String stored = prefs().getString(KEY, null);
        // A missing stored string leaves the empty object, and an unparsable one is replaced by a
        // new empty object.
        if (stored != null) {
            try {
                values = new JSONObject(stored);
            } catch (JSONException e) {
                values = new JSONObject();
            }
        }
    }

    private SharedPreferences prefs() {
        return App.getInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private void fetch() {
        NetClient.getInstance().request(RequestFactory.createConfigRequest(), null, false,
                new SuccessListener<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        // Compared by serialized text, so an identical answer is stored again but
                        // notifies nobody.
                        boolean changed = !response.toString().equals(values.toString());
                        values = response;
                        // apply writes to disk in the background, and the in-memory values are
                        // already updated before it.
                        prefs().edit().putString(KEY, response.toString()).apply();
                        if (changed) {
                            // Iterates over a copy, so a listener may add or remove listeners
                            // during its callback.
                            for (Listener l : new ArrayList<>(listeners)) {
                                l.onConfigChanged();
                            }
                        }
                    }

                    @Override
                    public void onFinish() {
                    }
                }, new ErrorListener() {
                    @Override
                    public void onError(LoadError error) {
                        // the stored values stay in use
                    }
                });
    }

    /** The value under key as the service sent it (a String for text), null when absent. */
    public Object getValue(String key) {
        // opt returns null for a missing key instead of throwing.
        return values.opt(key);
    }

    public void addListener(Listener listener) {
        // Duplicates are ignored, so each listener is called once per change.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }
}
