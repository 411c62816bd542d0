/*
 * Keeps one in-memory history list, loaded from preferences when the singleton is first built and
 * written back as a whole JSON array after every change. Changes and reads lock the instance. add
 * copies the observer list inside the lock and calls the observers after releasing it, so
 * observers never run while the lock is held. Observers hear only of additions, not of deletions.
 */
package com.melnodex.opera.data.history;

import android.content.Context;
import android.content.SharedPreferences;

import com.melnodex.base.func.DataCallback;
import com.melnodex.oldboy.App;
import com.melnodex.opera.core.config.HistoryConfig;
import com.melnodex.opera.core.observer.HistoryObserver;
import com.melnodex.opera.data.DownloadTask;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * Watch history, newest first, kept in preferences as JSON. An item watched again moves to the
 * front; an entry is the same item when id and parentId match.
 */
public class HistoryManager {

    private static final String PREFS = "opera_history";
    private static final String KEY = "items";
    private static HistoryManager instance;

    private final List<DownloadTask> items = new ArrayList<>();
    private final List<HistoryObserver> observers = new ArrayList<>();

    public static synchronized HistoryManager getInstance() {
        if (instance == null) {
            instance = new HistoryManager();
        }
        return instance;
    }

    private HistoryManager() {
        String json = prefs().getString(KEY, null);
        if (json != null) {
            try {
                JSONArray array = new JSONArray(json);
                for (int i = 0; i < array.length(); i++) {
                    items.add(DownloadTask.fromJson(array.getJSONObject(i)));
                }
            } catch (JSONException e) {
                // Unreadable stored JSON drops the whole history rather than keeping a partial
                // list, and the next save overwrites the stored text.
                items.clear();
            }
        }
    }

    private SharedPreferences prefs() {
        return App.getInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private void save() {
        JSONArray array = new JSONArray();
        for (DownloadTask t : items) {
            array.put(t.toJsonObject());
        }
        prefs().edit().putString(KEY, array.toString()).apply();
    }

    public synchronized void addObserver(HistoryObserver observer) {
        if (!observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public synchronized void removeObserver(HistoryObserver observer) {
        observers.remove(observer);
    }

    /** Puts the watched item (from folder, which may be null) at the front. */
    public void add(DownloadTask folder, DownloadTask item) {
        List<HistoryObserver> toTell;
        synchronized (this) {
            // Walks backwards so a removal doesn't shift entries not yet checked; every matching
            // entry goes, not just the first.
            for (int i = items.size() - 1; i >= 0; i--) {
                DownloadTask t = items.get(i);
                if (t.id == item.id && t.parentId == item.parentId) {
                    items.remove(i);
                }
            }
            items.add(0, item);
            // Trims from the oldest end: with saveCount 50 and 51 entries after the insert, the
            // last entry is dropped.
            while (items.size() > HistoryConfig.saveCount) {
                items.remove(items.size() - 1);
            }
            save();
            // Copied under the lock so observers can be added or removed while this list is being
            // called.
            toTell = new ArrayList<>(observers);
        }
        for (HistoryObserver o : toTell) {
            o.onHistoryChanged(item);
        }
    }

    /**
     * Matches by id and parentId like add; entries not in the history are ignored, and no observer
     * is told.
     */
    public synchronized void deleteItems(List<DownloadTask> toDelete) {
        for (DownloadTask d : toDelete) {
            for (int i = items.size() - 1; i >= 0; i--) {
                DownloadTask t = items.get(i);
                if (t.id == d.id && t.parentId == d.parentId) {
                    items.remove(i);
                }
            }
        }
        save();
    }

    /** Entries offset to offset+count-1 (fewer at the end), handed over at once. */
    public void loadItems(int offset, int count, DataCallback<List<DownloadTask>> callback) {
        List<DownloadTask> page = new ArrayList<>();
        synchronized (this) {
            // Offset 20 and count 10 with 25 entries gives entries 20 to 24; an offset past the
            // end gives an empty page.
            for (int i = offset; i < items.size() && i < offset + count; i++) {
                page.add(items.get(i));
            }
        }
        // Called on the caller's thread, after the lock is released.
        callback.onData(page);
    }
}
