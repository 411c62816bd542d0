/*
 * Holds one process-wide Session that caches the logged-in account and per-URL upload and download
 * progress from two JSON files in the app cache directory. getSharedSession builds the single
 * instance on first use and creates the cache directory first. A new instance starts with empty
 * JSON objects and reads pg.json and robj.json from disk only when updateRobjAndProgress runs,
 * either called directly or through checkObjProgress when a progress lookup finds an object empty.
 * Progress readers look up a channel object by a SessionCacheType key, then a number by URL, and
 * return 0 when anything is missing. Notification counters are kept per account uid in an inner
 * NotifyCount.
 */
package com.gallavia.ksing.bean;

import android.os.Environment;

import com.gallavia.ksing.AppContext;
import com.melnodex.common.util.DensityUtils;
import com.melnodex.oldboy.log.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Session {
    private static String TAG = "Session";
    private static final String KShareroot = "/kshare";
    private JSONObject progressJson = null;
    private JSONObject robjJson = null;
    /**
     * Both cache file names below are appended to this path with no separator, so the files sit
     * inside the directory only when the path ends with one.
     */
    private static String requestObjCachePath = DensityUtils.getCachePath();
    private static String pgfilename = requestObjCachePath + "pg.json";
    private static String robjfilename = requestObjCachePath + "robj.json";
    /**
     * Listeners are held through weak references, so registering one does not keep it alive.
     */
    private List<WeakReference<SessionProgressListener>> mListeners = new ArrayList<WeakReference<SessionProgressListener>>();
    private ReferenceQueue<SessionProgressListener> rqueue = new ReferenceQueue<SessionProgressListener>();
    private static Account currentAccount;
    private NotifyCount mNotifyCount;

    public static String Cache_Key_AccountList = "accoutlist_key";
    private static Session session = null;
    private String KEY_UID = "uid";

    /**
     * When no account is set, this discards the shared Session and builds a fresh one through
     * getSharedSession, then checks again; the result can still be null, and then nothing more is
     * logged.
     */
    public static Account getCurrentAccount() {
        if(currentAccount == null) {
            Logger.debug(TAG, "getCurrentAccount null");
            session = null;
            getSharedSession();
        }
        if (currentAccount != null) {
            Logger.debug(TAG, "getCurrentAccount: not null: " + currentAccount.uid + "; " + currentAccount.nickname + "; " + currentAccount.gender);
        }
        return currentAccount;
    }

    public static String getRoot() {
        // Resolves to a kshare folder inside the app-specific external Downloads directory; the
        // folder itself is not created here.
        return AppContext.getContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getPath() + KShareroot;
    }

    /**
     * Synchronized so that concurrent first callers share one instance; the cache directory is
     * created before construction so the JSON files have an existing parent.
     */
    public static synchronized Session getSharedSession() {
        if (session == null) {
            File requestObjCacha = new File(requestObjCachePath);
            if (!requestObjCacha.exists()) {
                requestObjCacha.mkdirs();
            }
            Session.session = new Session();
        }
        return session;
    }

    private Session() {
        session = this;
        initEmptyObj();
    }

    private void checkObjProgress() {
        // Reloads both objects from disk when either one is empty, for example right after
        // construction, because initEmptyObj leaves both with length 0.
        if (robjJson.length() == 0 || progressJson.length() == 0) {
            updateRobjAndProgress();
        }
    }

    private void initEmptyObj() {
        progressJson = new JSONObject();
        robjJson = new JSONObject();
    }

    /**
     * Returns the file's content as a JSONObject, or an empty object when the file is missing,
     * empty, unreadable or not valid JSON.
     */
    private JSONObject generateCacheJson(String filename) {
        File file = new File(filename);
        JSONObject jsonObject = null;
        String json = "{}";
        if (file.exists()) {
            BufferedReader br = null;
            try {
                br = new BufferedReader(new FileReader(file));

                String temp = "";
                // Reset to empty so the lines are joined from scratch, without their line breaks.
                json = "";

                while ((temp = br.readLine()) != null) {
                    json = json + temp;
                }
                br.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // An existing but empty file, or one whose first read failed, ends up here and is treated
        // as an empty object.
        if(json == null || json.length() == 0) {
            json = "{}";
        }
        System.out.println(json);
        try {
            jsonObject = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
            jsonObject = new JSONObject();
        }
        return jsonObject;
    }

    /**
     * Keys for cached lists; Channel4Download and Channel4Upload name the top-level objects inside
     * the progress JSON that map each URL to its progress.
     */
    public static enum SessionCacheType {
        AccountList("account_list"), Channel4Download("channel4download_list"), Channel4Upload("channel4upload_list"),
        ProgressList4Download("progress4download_list"), ProgressList4Upload("progress4upload_list"),

        WeiboListAtMe("weibolist_atme"),
        WeiboListCommentMe("weibolist_commentme"),
        WeiboListMyPost("weibolist_mypost"),
        WeiboListFriends("weibolist_friends");


        private String mName;

        SessionCacheType(String name) {
            this.mName = name;
        }

        public String getString() {
            return this.mName;
        }
    }

    public float getDownloadProgress(String url) {
        try {
            synchronized (progressJson) {
                // For progress JSON {"channel4download_list":{"song.mp3":0.5}}, asking for
                // "song.mp3" returns 0.5; a missing channel, a missing URL or a non-numeric value
                // throws and is reported as 0. Unlike getUploadProgress, this does not reload from
                // disk first.
                return (float) (progressJson.getJSONObject(SessionCacheType.Channel4Download.getString()).getDouble(url));
            }
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Locks the object held before the reload, then swaps in freshly parsed copies of both files,
     * replacing any in-memory state.
     */
    public void updateRobjAndProgress() {
        synchronized (progressJson) {
            progressJson = generateCacheJson(pgfilename);
            robjJson = generateCacheJson(robjfilename);
        }

    }

    public float getUploadProgress(String url) {
        // Loads both objects from disk first if either is still empty.
        checkObjProgress();
        try {
            return (float) (progressJson.getJSONObject(SessionCacheType.Channel4Upload.getString()).getDouble(url));
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    public static interface SessionProgressListener {
        public void onDownloading();

        public void onUploading();
    }

    public Account getAccount() {
        return currentAccount;
    }

    public void addProgressListener(SessionProgressListener lis) {
        WeakReference<SessionProgressListener> weakListeners = new WeakReference<SessionProgressListener>(lis);
        mListeners.add(weakListeners);
    }

    /**
     * Created on first call and tagged with the current account's uid, so currentAccount must be
     * non-null on that first call.
     */
    public NotifyCount getNotifyNum() {
        if (mNotifyCount == null) {
            mNotifyCount = new NotifyCount();
            mNotifyCount.uid = currentAccount.uid;
        }
        return mNotifyCount;
    }

    /**
     * An inner class rather than a static one, so instances exist only through a Session; uid
     * starts at "-1" until it is assigned.
     */
    public class NotifyCount {
        public String uid;
        public int notifyClubApply;
        public int notifyReply;
        public int notifyat;
        public int notifyFans;
        public int notifyFanchang;
        public int notifySnsSina;
        public int notifySnsQQWeiBo;
        public int notifyRecevingGift;
        public int notifyMessage;
        public int family_topic;
        public int friend_topic;
        public int sysytemMessage_Lixian;
        public int count_GiftUnRead;
        public int count_FanWenUnRead;
        public int notifyInterval;

        public NotifyCount() {
            uid = "-1";
        }

        /**
         * Zeroes the unread counters but leaves uid, notifyMessage and notifyInterval unchanged.
         */
        public void setCountAllZero() {
            notifyReply = 0;
            notifyat = 0;
            notifyFans = 0;
            notifyFanchang = 0;
            notifySnsSina = 0;
            notifySnsQQWeiBo = 0;
            notifyRecevingGift = 0;
            notifyClubApply = 0;
            friend_topic = 0;
            family_topic = 0;
            sysytemMessage_Lixian = 0;
            count_GiftUnRead = 0;
            count_FanWenUnRead = 0;
        }

    }

    /**
     * Replaces the counts only when they belong to a different uid, so counters for the same
     * account are kept; nothing is created when no NotifyCount exists yet, and currentAccount must
     * be non-null once one does.
     */
    private void resetNotifyCount() {
        if (mNotifyCount != null && mNotifyCount.uid != null) {
            if (!mNotifyCount.uid.equals(currentAccount.uid)) {
                mNotifyCount = new NotifyCount();
                mNotifyCount.uid = currentAccount.uid;
            }
        }
    }

}
