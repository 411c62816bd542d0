/*
 * Keeps albums and their task lists in two insertion-ordered maps keyed by album id, guarded by
 * the instance lock, and saves both after every change. Public changes update the maps, save, post
 * notifications to the main thread, then call schedule. schedule starts one background thread for
 * the first WAITING task when none runs. That thread streams into a .part file and checks
 * cancelRunning between reads. When it ends, it clears running and calls schedule again, so the
 * queue drains one task at a time.
 */
package com.melnodex.opera.download;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.melnodex.oldboy.App;
import com.melnodex.oldboy.download.DownloadState;
import com.melnodex.oldboy.log.Logger;
import com.melnodex.opera.core.event.EventBus;
import com.melnodex.opera.core.event.EventType;
import com.melnodex.opera.core.observer.DownloadObserver;
import com.melnodex.opera.data.DownloadTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Opera's downloads: albums (collections) and their tasks, kept in preferences as JSON. Tasks
 * download one at a time, in the order they were queued, into the app's external files folder.
 * Every change is told to the observers registered under EventType.OBSERVER_DOWNLOAD, on the main
 * thread.
 */
public class DownloadManager {

    private static final String TAG = "OperaDownload";
    private static final String PREFS = "opera_download";
    private static final String KEY_DATA = "albums";

    private static DownloadManager instance;

    /**
     * albums and tasks always share the same keys: addTasks, deleteGroup and load put or remove
     * both together, and save calls tasks.get for every album key.
     */
    private final Map<Integer, DownloadTask> albums = new LinkedHashMap<>();
    private final Map<Integer, List<DownloadTask>> tasks = new LinkedHashMap<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final OkHttpClient client = new OkHttpClient();
    /**
     * The task the download thread is working on, or null; only schedule sets it, and only the end
     * of download clears it.
     */
    private DownloadTask running;
    /**
     * Set when the running task is paused or deleted, and read by the download thread between
     * reads without the lock, hence volatile; schedule resets it for each new task.
     */
    private volatile boolean cancelRunning;

    public static synchronized DownloadManager getInstance() {
        if (instance == null) {
            instance = new DownloadManager();
        }
        return instance;
    }

    private DownloadManager() {
        load();
        // Downloads cut off when the app ended wait to be started again.
        for (List<DownloadTask> list : tasks.values()) {
            for (DownloadTask t : list) {
                if (t.state == DownloadState.DOWNLODING || t.state == DownloadState.PREPARING) {
                    t.state = DownloadState.PAUSE;
                }
            }
        }
    }

    // ---- paths

    private static File getDownloadDir() {
        Context context = App.getInstance();
        File base = context.getExternalFilesDir(null);
        // getExternalFilesDir returns null when shared storage is unavailable, so files then go to
        // internal storage, and a path computed later can differ from one stored earlier.
        if (base == null) {
            base = context.getFilesDir();
        }
        File dir = new File(base, "opera");
        if (!dir.exists()) {
            // If the folder can't be made, opening the part file throws later and the task ends
            // FAILED.
            dir.mkdirs();
        }
        return dir;
    }

    /** Where the task's file is (or will be) saved: <id>.mp4 for videos, <id>.mp3 otherwise. */
    public static String getFilePath(DownloadTask task) {
        // Only Video gets .mp4, so Audio, Col and Collist tasks all get .mp3; a video with id 42
        // is opera/42.mp4. Tasks with the same id and kind share one file, even in different
        // albums.
        String ext = task.mediaType == com.melnodex.opera.data.MediaType.Video ? ".mp4" : ".mp3";
        return new File(getDownloadDir(), task.id + ext).getAbsolutePath();
    }

    public static String getDownloadPath(DownloadTask task) {
        return getFilePath(task);
    }

    // ---- queries

    /** The tasks of an album, null for an album never added. */
    public synchronized List<DownloadTask> getTasks(int albumId) {
        List<DownloadTask> list = tasks.get(albumId);
        // A copy, so callers can iterate while other calls change the list; the tasks inside are
        // the live stored objects.
        return list == null ? null : new ArrayList<>(list);
    }

    /**
     * The albums whose type (download category) is the given one, in the order added; an album
     * made on the device (a channel's default album, the dance groups) has no type and files
     * under its parent, the channel.
     */
    public synchronized List<DownloadTask> getAlbums(int type) {
        List<DownloadTask> result = new ArrayList<>();
        for (DownloadTask album : albums.values()) {
            // Type 0 means the album was made on the device, so parentId is compared instead: an
            // album with type 0 and parentId 3 is listed by getAlbums(3).
            if ((album.type != 0 ? album.type : album.parentId) == type) {
                result.add(album);
            }
        }
        return result;
    }

    public synchronized int getTaskCount() {
        int count = 0;
        for (List<DownloadTask> list : tasks.values()) {
            count += list.size();
        }
        return count;
    }

    /** Tasks waiting or downloading. */
    public synchronized int getActiveCount() {
        int count = 0;
        for (List<DownloadTask> list : tasks.values()) {
            for (DownloadTask t : list) {
                if (t.isDownloading()) {
                    count++;
                }
            }
        }
        return count;
    }

    public synchronized boolean isAdded(int albumId, int taskId) {
        return find(albumId, taskId) != null;
    }

    public synchronized boolean isDownloaded(int taskId) {
        DownloadTask t = find(taskId);
        return t != null && t.state == DownloadState.COMPELETED;
    }

    /** Downloaded and its file is still there. */
    public synchronized boolean isFileValid(int taskId) {
        DownloadTask t = find(taskId);
        // Also checks the disk, since the file can disappear while the stored state stays
        // COMPELETED.
        return t != null && t.state == DownloadState.COMPELETED && new File(getFilePath(t)).exists();
    }

    private DownloadTask find(int albumId, int taskId) {
        List<DownloadTask> list = tasks.get(albumId);
        if (list != null) {
            for (DownloadTask t : list) {
                if (t.id == taskId) {
                    return t;
                }
            }
        }
        return null;
    }

    /**
     * Returns the first task with that id across all albums, in the order the albums were added.
     */
    private DownloadTask find(int taskId) {
        for (List<DownloadTask> list : tasks.values()) {
            for (DownloadTask t : list) {
                if (t.id == taskId) {
                    return t;
                }
            }
        }
        return null;
    }

    // ---- changes

    /** Queues one task under the album; a task already in the album is not added again. */
    public void addTask(DownloadTask album, DownloadTask task) {
        List<DownloadTask> one = new ArrayList<>();
        one.add(task);
        addTasks(album, one);
    }

    public void addTasks(DownloadTask album, List<DownloadTask> items) {
        synchronized (this) {
            if (!albums.containsKey(album.id)) {
                // An album already present keeps the fields it was first stored with; later calls
                // only add tasks.
                albums.put(album.id, DownloadTask.fromJson(album.toJsonObject()));
                tasks.put(album.id, new ArrayList<DownloadTask>());
            }
            List<DownloadTask> list = tasks.get(album.id);
            for (DownloadTask item : items) {
                // Duplicates are checked within this album only; the same id under another album
                // is queued again.
                if (find(album.id, item.id) != null) {
                    continue;
                }
                DownloadTask t = DownloadTask.fromJson(item.toJsonObject());
                // The stored task is tied to this album whatever parent the item carried, and its
                // filePath is computed once here.
                t.parentId = album.id;
                t.parentName = album.name;
                t.filePath = getFilePath(t);
                t.state = DownloadState.WAITING;
                list.add(t);
            }
            save();
        }
        // Notifications and scheduling run after the lock is released; schedule takes the lock
        // itself.
        notifyCollectionChanged(album.id);
        schedule();
    }

    public void deleteTask(int albumId, int taskId) {
        synchronized (this) {
            DownloadTask t = find(albumId, taskId);
            if (t == null) {
                return;
            }
            tasks.get(albumId).remove(t);
            if (t == running) {
                // The download thread sees this at its next read, stops and deletes the part file;
                // the task is already out of the list and is not put back.
                cancelRunning = true;
            }
            // Removes a finished file if there is one; a running task's .part file is left to the
            // download thread.
            new File(getFilePath(t)).delete();
            save();
        }
        notifyItemDeleted(taskId, albumId);
        schedule();
    }

    /** Removes the album with all its tasks and files. */
    public void deleteGroup(int albumId) {
        List<DownloadTask> removed;
        synchronized (this) {
            removed = tasks.remove(albumId);
            albums.remove(albumId);
            if (removed != null) {
                for (DownloadTask t : removed) {
                    if (t == running) {
                        cancelRunning = true;
                    }
                    new File(getFilePath(t)).delete();
                }
            }
            save();
        }
        if (removed != null) {
            for (DownloadTask t : removed) {
                notifyItemDeleted(t.id, albumId);
            }
        }
        schedule();
    }

    public void startTask(int taskId) {
        DownloadTask t;
        synchronized (this) {
            t = find(taskId);
            // Any state but COMPELETED, including FAILED and PAUSE, is set back to WAITING.
            if (t == null || t.state == DownloadState.COMPELETED) {
                return;
            }
            t.state = DownloadState.WAITING;
            save();
        }
        notifyState(t);
        schedule();
    }

    public void pauseTask(int taskId) {
        DownloadTask t;
        synchronized (this) {
            t = find(taskId);
            if (t == null || !t.isDownloading()) {
                return;
            }
            t.state = DownloadState.PAUSE;
            // The running thread stops at its next read. The PAUSE set here is kept, because
            // download leaves the state alone when cancelled.
            if (t == running) {
                cancelRunning = true;
            }
            save();
        }
        notifyState(t);
    }

    public void startGroup(int albumId) {
        // Works on a copy and calls startTask per id; each call saves and notifies on its own, so
        // a group of 10 saves up to 10 times.
        List<DownloadTask> list = getTasks(albumId);
        if (list != null) {
            for (DownloadTask t : list) {
                startTask(t.id);
            }
        }
    }

    public void pauseGroup(int albumId) {
        List<DownloadTask> list = getTasks(albumId);
        if (list != null) {
            for (DownloadTask t : list) {
                pauseTask(t.id);
            }
        }
    }

    // ---- the download thread

    /** Starts the next waiting task when nothing downloads. */
    private synchronized void schedule() {
        // One download at a time: while running is set, the end of download calls schedule again
        // to pick the next task.
        if (running != null) {
            return;
        }
        for (List<DownloadTask> list : tasks.values()) {
            for (final DownloadTask t : list) {
                // Scans albums in the order added and each album's tasks in list order, so an
                // older album's tasks go first even if a newer album's were queued earlier.
                if (t.state == DownloadState.WAITING) {
                    running = t;
                    cancelRunning = false;
                    // running is set under this method's lock before the thread starts, so
                    // concurrent schedule calls can't start a second thread; PREPARING marks the
                    // task until the response arrives.
                    t.state = DownloadState.PREPARING;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            download(t);
                        }
                    }, "opera-download").start();
                    return;
                }
            }
        }
    }

    private void download(final DownloadTask t) {
        String url = t.downloadUrl != null ? t.downloadUrl : t.url;
        File file = new File(getFilePath(t));
        File part = new File(file.getPath() + ".part");
        // Starts as FAILED, so every early exit, from a missing url to an HTTP error or a failed
        // rename, ends FAILED unless cancelled.
        DownloadState end = DownloadState.FAILED;
        try {
            if (url == null || url.length() == 0) {
                throw new IOException("no url");
            }
            Response response = client.newCall(new Request.Builder().url(url).build()).execute();
            try {
                if (!response.isSuccessful() || response.body() == null) {
                    throw new IOException("http " + response.code());
                }
                synchronized (this) {
                    // contentLength is -1 when the server sends no length; progress is then never
                    // computed and keeps its old value.
                    t.totalSize = response.body().contentLength();
                    t.downloadedSize = 0;
                    // A pause that came in while waiting for the response keeps its PAUSE state.
                    if (!cancelRunning) {
                        t.state = DownloadState.DOWNLODING;
                    }
                }
                postStarted(t);
                InputStream in = response.body().byteStream();
                // Always writes a fresh .part file, truncating any earlier one, so a paused task
                // restarts from byte 0.
                OutputStream out = new FileOutputStream(part);
                try {
                    byte[] buf = new byte[16 * 1024];
                    int n;
                    int lastPercent = -1;
                    while ((n = in.read(buf)) != -1) {
                        // Checked after each read, so a cancel takes effect after at most one more
                        // 16 KB read, and that chunk is not written.
                        if (cancelRunning) {
                            break;
                        }
                        out.write(buf, 0, n);
                        t.downloadedSize += n;
                        if (t.totalSize > 0) {
                            // Whole percent, rounded down: 5,000,000 of 20,000,000 bytes gives 25.
                            t.progress = (int) (t.downloadedSize * 100 / t.totalSize);
                            // Posts only when the percent changes, so a download posts progress at
                            // most about 101 times.
                            if (t.progress != lastPercent) {
                                lastPercent = t.progress;
                                postProgress(t);
                            }
                        }
                    }
                } finally {
                    out.close();
                }
            } finally {
                response.close();
            }
            // A failed rename leaves the .part file in place and the task FAILED.
            if (!cancelRunning && part.renameTo(file)) {
                end = DownloadState.COMPELETED;
            }
        } catch (IOException | RuntimeException e) {
            Logger.warn(TAG, "download " + t.id + " failed: " + e.getMessage());
        }
        synchronized (this) {
            if (cancelRunning) {
                // Paused or deleted meanwhile: the state set by pause stays, the part file goes.
                part.delete();
            } else {
                t.state = end;
                if (end == DownloadState.COMPELETED) {
                    t.progress = 100;
                }
            }
            running = null;
            save();
        }
        // notifyState reads the state now, so observers get this final state even if it changes
        // before the post runs.
        notifyState(t);
        schedule();
    }

    // ---- storage

    private SharedPreferences prefs() {
        return App.getInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private void load() {
        String json = prefs().getString(KEY_DATA, null);
        if (json == null) {
            return;
        }
        try {
            // A broken entry stops loading there: albums read before it stay, later ones are lost,
            // and the next save overwrites the stored text.
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);
                DownloadTask album = DownloadTask.fromJson(obj.getJSONObject("album"));
                JSONArray items = obj.getJSONArray("tasks");
                List<DownloadTask> list = new ArrayList<>();
                for (int j = 0; j < items.length(); j++) {
                    list.add(DownloadTask.fromJson(items.getJSONObject(j)));
                }
                albums.put(album.id, album);
                tasks.put(album.id, list);
            }
        } catch (JSONException e) {
            Logger.error(TAG, "stored downloads unreadable: " + e.getMessage());
        }
    }

    private void save() {
        JSONArray array = new JSONArray();
        try {
            for (DownloadTask album : albums.values()) {
                JSONObject obj = new JSONObject();
                obj.put("album", album.toJsonObject());
                JSONArray items = new JSONArray();
                for (DownloadTask t : tasks.get(album.id)) {
                    items.put(t.toJsonObject());
                }
                obj.put("tasks", items);
                array.put(obj);
            }
        } catch (JSONException e) {
            Logger.error(TAG, "save: " + e.getMessage());
            // On a JSON error nothing is written, so the stored text keeps the last saved state.
            return;
        }
        prefs().edit().putString(KEY_DATA, array.toString()).apply();
    }

    // ---- events

    private List<DownloadObserver> observers() {
        List<DownloadObserver> result = new ArrayList<>();
        // Looked up at every delivery, so an observer registered after a change was posted still
        // receives it; objects that are not DownloadObservers are skipped.
        for (Object o : EventBus.getInstance().getObservers(EventType.OBSERVER_DOWNLOAD)) {
            if (o instanceof DownloadObserver) {
                result.add((DownloadObserver) o);
            }
        }
        return result;
    }

    private void post(Runnable r) {
        handler.post(r);
    }

    private void notifyCounts() {
        final int count = getTaskCount();
        final int active = getActiveCount();
        for (DownloadObserver o : observers()) {
            o.onDownloadCountChanged(count, active);
            o.onGroupCountChanged(-1, -1);
        }
    }

    private void notifyCollectionChanged(final int albumId) {
        post(new Runnable() {
            @Override
            public void run() {
                for (DownloadObserver o : observers()) {
                    o.onCollectionChanged(albumId);
                    o.onDownloadIdChanged(albumId);
                }
                notifyCounts();
            }
        });
    }

    private void notifyItemDeleted(final int taskId, final int albumId) {
        // With DELET, observers receive a fresh task carrying only id and parentId.
        final DownloadTask deleted = new DownloadTask();
        deleted.id = taskId;
        deleted.parentId = albumId;
        post(new Runnable() {
            @Override
            public void run() {
                for (DownloadObserver o : observers()) {
                    o.onItemDeleted(taskId);
                    o.onDownloadStatusChanged(deleted, DownloadEvent.DELET);
                    o.onCollectionChanged(albumId);
                    o.onDownloadIdChanged(albumId);
                }
                notifyCounts();
            }
        });
    }

    private void notifyState(final DownloadTask t) {
        // The state is captured now because t is live, and the download thread or a pause may
        // change it before the runnable runs; t itself is passed as is.
        final DownloadState state = t.state;
        post(new Runnable() {
            @Override
            public void run() {
                for (DownloadObserver o : observers()) {
                    o.onDownloadStatusChanged(t, state);
                    if (state == DownloadState.COMPELETED) {
                        // A completed task gets a second call with FINISH after the state call.
                        o.onDownloadStatusChanged(t, DownloadEvent.FINISH);
                    }
                }
                notifyCounts();
            }
        });
    }

    private void postStarted(final DownloadTask t) {
        post(new Runnable() {
            @Override
            public void run() {
                for (DownloadObserver o : observers()) {
                    o.onDownloadStarted(t, t.progress);
                    o.onDownloadStatusChanged(t, DownloadEvent.START);
                }
                notifyCounts();
            }
        });
    }

    private void postProgress(final DownloadTask t) {
        // Unlike the other posts, progress does not refresh the counts.
        post(new Runnable() {
            @Override
            public void run() {
                for (DownloadObserver o : observers()) {
                    // Both calls read progress and downloadedSize when the runnable runs, not when
                    // it was posted.
                    o.onDownloadStarted(t, t.progress);
                    o.onDownloadProgress(t, t.downloadedSize);
                }
            }
        });
    }
}
