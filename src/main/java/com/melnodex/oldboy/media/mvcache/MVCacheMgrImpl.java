/*
 * Decides, for each requested video item and quality, whether playback comes from a stored
 * download, a finished cache file, a partial cache file or a fresh download through a local HTTP
 * proxy, and reports each change to MVCacheObserver listeners through MessageManager. prepareCache
 * picks the mode and starts a URL request when needed; play and shouldUseCache then run
 * requestPlay, which acts on that mode. The CacheFileWriter reports back through the CacheListener
 * callbacks, which update the shared flags requesting, downloading, localFileReady, cacheError,
 * canPlay and canSeek that the query methods read. These flags are written by caller methods,
 * pooled jobs and observer callbacks alike, so the order in which those run decides the state.
 * lastRid, set by markCurrent, marks an item whose cache may no longer be seeked or reused.
 */
package com.melnodex.oldboy.media.mvcache;

import android.net.Uri;
import android.text.TextUtils;

import com.melnodex.base.log.AppLog;
import com.melnodex.oldboy.device.dlna.errors.NetworkUtils;
import com.melnodex.core.thread.DuoThreadPool;
import com.melnodex.oldboy.callback.MVCacheObserver;
import com.melnodex.oldboy.storage.StoragePaths;
import com.melnodex.oldboy.base.messagemgr.MessageID;
import com.melnodex.oldboy.base.messagemgr.MessageManager;
import com.melnodex.oldboy.data.CommonBean;
import com.melnodex.oldboy.media.mvcache.file.CacheFileOps;
import com.melnodex.oldboy.media.mvcache.file.CacheFileWriter;
import com.melnodex.oldboy.media.mvcache.file.CacheInfo;
import com.melnodex.oldboy.media.mvcache.file.CacheListener;
import com.melnodex.oldboy.media.mvcache.proxy.HttpGetProxy;
import com.melnodex.oldboy.lifecycle.NetworkPolicy;
import com.melnodex.common.util.FileUtils2;

import java.io.File;
import java.util.Random;

public class MVCacheMgrImpl implements MVCacheMgr, CacheListener {
    private static final String TAG = MVCacheMgrImpl.class.getSimpleName();

    /**
     * Proxy settings shared by every instance; setProxyInfo writes all three, and volatile lets
     * other threads see the new values.
     */
    public static volatile String agentIp = "";
    public static volatile int agentPort = 0;
    public static volatile boolean useWoProxy = false;

    /**
     * Playback source chosen by prepareCache, checked in this order: a stored download, a complete
     * cache file, a partial cache file, or a new download.
     */
    static final int MODE_LOCAL_FILE = 1;
    static final int MODE_FINISHED_CACHE = 2;
    static final int MODE_UNFINISHED_CACHE = 3;
    static final int MODE_DOWNLOAD = 4;

    private static String CACHE_SUFFIX = ".dat";
    private static String DELAY_SUFFIX = ".delay";
    private static String[] CACHE_SUFFIXES = {CACHE_SUFFIX};
    /**
     * Seven days: 1000*60*60*24*7 = 604,800,000 ms, which still fits in int arithmetic before it
     * is widened to long.
     */
    private static final long CACHE_MAX_AGE_MS = 1000 * 60 * 60 * 24 * 7 * 1;
    /**
     * Cycles 1, 2, 3 across getImgUrl calls, so successive calls use different numbered hosts.
     */
    private static volatile int imgIndex = 1;

    private Random random = new Random(System.currentTimeMillis());
    /**
     * Per-item request tallies kept by countRequest; they reset whenever the item id changes.
     */
    private int successCount = 0, failCount = 0;
    private long currentRid = 0;
    /**
     * Static, so autoClearOldCache starts its sweep at most once per loaded class, across all
     * instances.
     */
    private static boolean clearTaskStarted = false;

    boolean canPlay = false;
    boolean canSeek = false;
    boolean requesting = false; // 标记是否有正在请求的url，没有时为false
    boolean localFileReady = false; // 1MB标记，标记缓存文件是否已经完整接收，true时播放和seek正常
    /**
     * Starts as download until prepareCache chooses otherwise; release does not reset it.
     */
    int mode = MODE_DOWNLOAD;
    HttpGetProxy proxy;
    boolean downloading = false; // 标记歌曲的1MB缓存是否正在请求，服务连接没有断掉就为true
    /**
     * Set by onError. It stays true until play finds a writer to reset, and while it is set
     * without an active download, requestPlay refuses with a file I/O error.
     */
    boolean cacheError = false;
    /**
     * Id of the item marked by markCurrent, or 0. An item with this id is neither seekable nor
     * reused from cache.
     */
    long lastRid = 0;
    CacheFileOps cacheTask;
    CommonBean currentBean;
    String currentQuality;
    Uri currentUri;
    boolean continuing = false; // 还没连接成功的url

    public MVCacheMgrImpl() {
    }

    /**
     * Appends the link to a host chosen by imgIndex. For example, a call made while the index is 3
     * uses host 3 and wraps the index to 1 for the next call. Any throwable gives null.
     */
    public static String getImgUrl(String imgPiclink) {
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("http://img");
            sb.append(String.valueOf(imgIndex));
            imgIndex++;
            if (imgIndex >= 4) {
                imgIndex = 1;
            }
            sb.append(".kwcdn.kuwo.cn:81/wmvpic/");
            sb.append(imgPiclink);

            return sb.toString();
        } catch (Throwable e) {
            // ignore
        }
        return null;
    }

    /**
     * Creates the writer and proxy once and reuses them after that; the proxy serves from its
     * creation on. bContinusPlay tells it whether cached bytes are sent first.
     */
    private void initProxyCache(boolean bContinusPlay) throws Exception {
        AppLog.log(TAG, "initProxyCacheObj, bContinusPlay:" + bContinusPlay);
        // The writer is made first because the proxy is built over it. After release both are null
        // and get rebuilt here.
        if (cacheTask == null) {
            cacheTask = new CacheFileWriter(this);
            proxy = new HttpGetProxy((CacheFileWriter) cacheTask);
        }
        if (proxy == null) {
            throw new Exception("create proxy object exception!");
        }
        proxy.setBean(currentBean, bContinusPlay);
        cacheTask.setBean(currentBean, currentQuality);
    }

    /**
     * Acts on the mode chosen by prepareCache: it registers or publishes a ready file, or marks
     * the request as waiting for the download. It returns false only on a cache error or a missing
     * writer.
     */
    private boolean requestPlay(final CommonBean bean, final String mvQuality) {
        // A broken download cannot be resumed, so observers get ERROR_FILEIO_ERROR and the caller
        // gets false. While downloading is still true, the request goes on.
        if (cacheError && !downloading) { // 断掉的不能seek
            MessageManager.getInstance().asyncNotify(MessageID.OBSERVER_MVCACHE, new MessageManager.Caller<MVCacheObserver>() {
                @Override
                public void call() {
                    ob.onModeChanged(MVCacheMgr.ERROR_FILEIO_ERROR);
                }
            });
            return false;
        }
        switch (mode) {
            case MODE_LOCAL_FILE:
                // With no record from queryCache, a pooled job saves records for the download path
                // and only then marks playback ready. With a record, playback is ready at once.
                if (!(NetworkPolicy.getCacheStore().queryCache(bean, mvQuality) != null)) {
                    canSeek = true;
                    requesting = true;
                    DuoThreadPool.submit(DuoThreadPool.JobType.NORMAL, new Runnable() {

                        @Override
                        public void run() {
                            // Built as download dir + rid + "_" + quality + ".mp4"; for example,
                            // rid 42 at quality MP4 gives 42_MP4.mp4.
                            final String savePath = StoragePaths.getDownloadDir(bean) + bean.mRid + "_"
                                    + mvQuality + ".mp4";
                            // Records are saved on the MessageManager runner, which reads
                            // currentBean when it runs, not the bean passed to requestPlay.
                            MessageManager.getInstance().asyncRun(new MessageManager.Runner() {

                                @Override
                                public void call() {
                                    if ("MP4".equals(mvQuality)) {
                                        //如果网络下载到SD卡里面的是流畅或高清,则超清也有
                                        NetworkPolicy.getCacheStore().saveRecord(currentBean, "MP4L");
                                    }


                                    NetworkPolicy.getCacheStore().saveRecord(currentBean, savePath);
                                }
                            });
                            // The flags flip inside the observer callback, so canPlay turns true
                            // only when this notification is dispatched.
                            MessageManager.getInstance().asyncNotify(MessageID.OBSERVER_MVCACHE, new MessageManager.Caller<MVCacheObserver>() {

                                @Override
                                public void call() {
                                    requesting = false;
                                    canPlay = true;
                                    canSeek = false;
                                    ob.onTitleChanged(savePath);
                                }
                            });
                        }
                    });
                } else {
                    requesting = false;
                    canPlay = true;
                }
                break;
            case MODE_FINISHED_CACHE:
                // A finished cache needs the writer made by prepareCache; without it the request
                // fails.
                if (cacheTask == null) {
                    return false;
                }
                currentBean = bean;
                currentQuality = mvQuality;
                localFileReady = true;
                cacheTask.setBean(bean, mvQuality);
                // notifyCacheReady, including the file move in moveToPublic, runs on a pool thread
                // rather than the caller's thread.
                DuoThreadPool.submit(DuoThreadPool.JobType.NORMAL, new Runnable() {

                    @Override
                    public void run() {
                        notifyCacheReady(mvQuality);
                    }
                });
                break;
            case MODE_UNFINISHED_CACHE:
                // Playback stays blocked until the download completes and onSaved calls
                // notifyCacheReady.
                requesting = true;
                canPlay = false;
                canSeek = true;
                // 通知UI改变显示方式
                MessageManager.getInstance().asyncNotify(MessageID.OBSERVER_MVCACHE, new MessageManager.Caller<MVCacheObserver>() {

                    @Override
                    public void call() {
                        ob.onFinished();
                    }
                });
                break;
            case MODE_DOWNLOAD:
                // localFileReady true here means onSaved saw the cached size equal the content
                // size, so the file is published as for a finished cache.
                if (localFileReady) {
                    if (cacheTask == null) {
                        return false;
                    }
                    currentBean = bean;
                    cacheTask.setBean(bean, mvQuality);
                    DuoThreadPool.submit(DuoThreadPool.JobType.NORMAL, new Runnable() {

                        @Override
                        public void run() {
                            notifyCacheReady(mvQuality);
                        }
                    });
                } else { // 本地没有文件则等待
                    requesting = true;
                    canPlay = false;
                    canSeek = true;
                    // 通知UI改变显示方式
                    if (downloading) {
                        MessageManager.getInstance().asyncNotify(MessageID.OBSERVER_MVCACHE, new MessageManager.Caller<MVCacheObserver>() {

                            @Override
                            public void call() {
                                ob.onFinished();
                            }
                        });
                    }
                }
                break;
        }
        // True means the request was accepted, not that playback can start yet.
        return true;
    }

    /**
     * Renames matching cache files to random .delay names in the same folder instead of deleting
     * them, recursing into each listed entry.
     */
    private void cleanCacheFiles(String dir) {
        FileUtils2.createDir(dir);
        File file = new File(dir);
        if (!file.exists()) {
            return;
        }
        if (file.isDirectory()) {
            // Only entries matching the .dat suffix are visited; each one is passed back in, and a
            // file is renamed in the else branch.
            File[] files = FileUtils2.listFilesBySuffix(dir, CACHE_SUFFIXES);
            for (File f : files) {
                cleanCacheFiles(f.getPath());
            }

        } else {
            String parent = FileUtils2.getParentPath(dir) + File.separator;
            String delayName = random.nextInt() + DELAY_SUFFIX;
            // On a name clash another random int is prepended. For example, if 123.delay is taken
            // the next try is -45123.delay, and the loop ends once a free name appears.
            while (FileUtils2.isFileExist(parent + delayName)) {
                delayName = random.nextInt() + delayName;
            }
            file.renameTo(new File(parent + delayName));
        }
    }

    /**
     * Stores proxy settings for all instances and tells observers. The callback reads useWoProxy
     * when it runs, so a later call made before dispatch decides the value sent.
     */
    public static void setProxyInfo(final boolean useProxy, String ip, int port) {
        AppLog.log("MVCache", "set proxy info useProxy=" + useProxy + " ip=" + ip + " port=" + port);
        agentIp = ip;
        agentPort = port;
        useWoProxy = useProxy;
        MessageManager.getInstance().asyncNotify(MessageID.OBSERVER_MVCACHE, new MessageManager.Caller<MVCacheObserver>() {

            @Override
            public void call() {
                ob.onPlayingChanged(useWoProxy);
            }
        });
    }

    /**
     * Publishes the cache file and records it, or reports a file I/O error when moveToPublic gives
     * an empty path.
     */
    protected void notifyCacheReady(final String mvQuality) {
        // Reads cacheTask once, so a later release that nulls the field does not change which
        // writer this call uses.
        final CacheFileOps task = cacheTask;
        if (task == null) {
            return;
        }
        final String savePath = task.moveToPublic();
        if (TextUtils.isEmpty(savePath)) {
            MessageManager.getInstance().asyncNotify(MessageID.OBSERVER_MVCACHE, new MessageManager.Caller<MVCacheObserver>() {

                @Override
                public void call() {
                    ob.onModeChanged(MVCacheMgr.ERROR_FILEIO_ERROR);
                }
            });
        } else {
            // Runs on the MessageManager runner and reads currentBean at that time. MP4 also gets
            // an MP4L record before the path record.
            MessageManager.getInstance().asyncRun(new MessageManager.Runner() {

                @Override
                public void call() {
                    if ("MP4".equals(mvQuality)) {
                        //如果网络下载到SD卡里面的是流畅或高清,则超清也有
                        NetworkPolicy.getCacheStore().saveRecord(currentBean, "MP4L");
                    }

                    NetworkPolicy.getCacheStore().saveRecord(currentBean, savePath);
                }
            });
            MessageManager.getInstance().asyncNotify(MessageID.OBSERVER_MVCACHE, new MessageManager.Caller<MVCacheObserver>() {

                @Override
                public void call() {
                    requesting = false;
                    canPlay = true;
                    canSeek = false;
                    ob.onTitleChanged(savePath);
                }
            });
        }
    }

    /**
     * Counts per item. For example, success then failure for rid 5 gives 1 and 1; a call for rid 6
     * first zeroes both counts, then counts itself.
     */
    public void countRequest(Boolean bSuccess, long newRid) {
        if (currentRid != newRid) {
            currentRid = newRid;
            successCount = 0;
            failCount = 0;
        }
        if (bSuccess) {
            successCount++;
        } else {
            failCount++;
        }
    }

    /**
     * On a NET pool job, turns the source URL into a proxy URL and reports it through onUriLoaded,
     * or reports ERROR_NETWORK_ERROR or ERROR_URL_EMPTY through onIndexChanged. quality and rid
     * are not used.
     */
    public void requestPlayUrl(final String quality, final long rid, final String ori_url) {

        DuoThreadPool.submit(DuoThreadPool.JobType.NET, new Runnable() {

            @Override
            public void run() {
                if (!NetworkUtils.isNetworkAvailable()) {
                    MessageManager.getInstance().asyncNotify(MessageID.OBSERVER_MVCACHE, new MessageManager.Caller<MVCacheObserver>() {

                        @Override
                        public void call() {
                            ob.onIndexChanged(MVCacheMgr.ERROR_NETWORK_ERROR);
                        }
                    });
                    return;
                }

                String url = ori_url;
                // Snapshot of proxy. Without a proxy, either before initProxyCache or after
                // release, the result is reported as ERROR_URL_EMPTY.
                HttpGetProxy httpProxy = proxy;
                if (!TextUtils.isEmpty(url) && httpProxy != null) {
                    final String localMvUrl = httpProxy.rewriteUrl(url);
                    AppLog.log("MVCache", "4.threadRequestMVUrl, proxy url:" + localMvUrl);
                    MessageManager.getInstance().asyncNotify(MessageID.OBSERVER_MVCACHE, new MessageManager.Caller<MVCacheObserver>() {

                        @Override
                        public void call() {
                            if (TextUtils.isEmpty(localMvUrl)) {
                                ob.onIndexChanged(MVCacheMgr.ERROR_URL_EMPTY);
                            } else {
                                ob.onUriLoaded(Uri.parse(localMvUrl));
                            }
                        }
                    });
                    return;
                }

                MessageManager.getInstance().asyncNotify(MessageID.OBSERVER_MVCACHE, new MessageManager.Caller<MVCacheObserver>() {

                    @Override
                    public void call() {
                        ob.onIndexChanged(MVCacheMgr.ERROR_URL_EMPTY);
                    }
                });
            }
        });

    }

    @Override
    public void onPause() {
        if (cacheTask != null) {
            cacheTask.stop(); // 取消等待中的下载任务
        }
        // After stopping, a download or partial cache can still play but no longer seek; stored
        // and finished files stay seekable. onError applies the same table.
        switch (mode) {
            case MODE_DOWNLOAD:
                canPlay = true;
                canSeek = false;
                break;
            case MODE_UNFINISHED_CACHE:
                canPlay = true;
                canSeek = false;
                break;
            case MODE_FINISHED_CACHE:
                canPlay = true;
                canSeek = true;
                break;
            case MODE_LOCAL_FILE:
                canPlay = true;
                canSeek = true;
                break;
        }
    }

    @Override
    public boolean canPlayCache() {
        // A pending request overrides every mode.
        if (requesting == true) {
            return false; // 刚要使用缓存时，可能cache模块还没有准备好，所以在过渡过程中不能使用缓存
        }
        if (mode == MODE_LOCAL_FILE || mode == MODE_FINISHED_CACHE || localFileReady == true) {
            return true; // 在1MB以上才可以使用下载缓存
        }
        // Otherwise falls back to canPlay, which prepareCache and the mode tables in onPause and
        // onError set to true.
        return canPlay;
    }

    @Override
    public void play(final CommonBean bean, final String mvQuality) {
        // Clearing lastRid makes prepareCache reset the writer for any item with a nonzero rid,
        // even one that was marked before.
        lastProgress = -1;
        lastRid = 0;
        // An earlier error is cleared only when a writer exists to reset. Otherwise requestPlay
        // refuses with ERROR_FILEIO_ERROR unless downloading is true.
        if (cacheError) {
            if (cacheTask != null) {
                cacheError = false;
                cacheTask.reset(false);
            }
        }
        prepareCache(bean, mvQuality);
        // Set after prepareCache, which may have cleared requesting for a new item, so requestPlay
        // and the listener callbacks see a pending request.
        requesting = true;
        canPlay = false;
        requestPlay(bean, mvQuality);
    }

    @Override
    public void onCreated(CacheInfo ci) {
        // downloading is set even without a pending request. onFinished and the progress reset to
        // 0 happen only while a play request waits.
        downloading = true;
        if (requesting == false) {
            return;
        }
        lastProgress = 0;
        AppLog.log("CacheDown", "---startCacheFile---" + ci.toString());
        MessageManager.getInstance().asyncNotify(MessageID.OBSERVER_MVCACHE, new MessageManager.Caller<MVCacheObserver>() {

            @Override
            public void call() {
                ob.onFinished();
            }
        });
    }

    @Override
    public boolean cancelRequest(CommonBean bean, String quality) {
        // Only clears the pending flag; the writer is not stopped, and the result is always false.
        requesting = false;
        return false;
    }

    @Override
    public void clearCache() {
        cleanCacheFiles(StoragePaths.getDir(7));
    }

    @Override
    public boolean isWaiting() {
        // Only download and partial-cache modes wait for data; stored and finished files never do.
        if (mode == MODE_UNFINISHED_CACHE || mode == MODE_DOWNLOAD) {
            return requesting;
        }
        return false;
    }

    @Override
    public void autoClearOldCache() {
        if (clearTaskStarted) {
            return;
        }
        clearTaskStarted = true;
        DuoThreadPool.submit(DuoThreadPool.JobType.NORMAL, new Runnable() {

            @Override
            public void run() {
                final String dir = StoragePaths.getDir(7);
                final File[] files = FileUtils2.listFiles(dir);
                if (files != null && files.length > 0) {
                    int count = 0;
                    try {
                        int len = files.length;
                        // Deletes each file in the directory from StoragePaths.getDir(7) that is
                        // older than CACHE_MAX_AGE_MS by modification time. For example, a file
                        // changed 8 days ago has an interval of 691,200,000 > 604,800,000 and is
                        // deleted. count includes every file found old.
                        for (int i = len - 1; i >= 0; i--) {
                            final File file = files[i];
                            final long interval = System.currentTimeMillis() - file.lastModified();
                            if (interval > CACHE_MAX_AGE_MS) {
                                count++;
                                file.delete();
                            }
                        }
                        AppLog.log("MVCache", "-----autoClearOldCacheFiles--count=" + count);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public void onError(CacheInfo ci, Exception e) {
        downloading = false;
        // Observers hear only the first error of a pending request. Later errors add nothing until
        // play clears cacheError.
        if (cacheError == false && requesting == true) {
            MessageManager.getInstance().asyncNotify(MessageID.OBSERVER_MVCACHE, new MessageManager.Caller<MVCacheObserver>() {

                @Override
                public void call() {
                    ob.onModeChanged(MVCacheMgr.ERROR_FILEIO_ERROR);
                }
            });
        }
        cacheError = true;
        requesting = false;
        // Same flag table as onPause: partial data can still play but not seek.
        switch (mode) {
            case MODE_DOWNLOAD:
                canPlay = true;
                canSeek = false;
                break;
            case MODE_UNFINISHED_CACHE:
                canPlay = true;
                canSeek = false;
                break;
            case MODE_FINISHED_CACHE:
                canPlay = true;
                canSeek = true;
                break;
            case MODE_LOCAL_FILE:
                canPlay = true;
                canSeek = true;
                break;
        }
    }

    @Override
    public boolean isDownloading() {
        // A fully received cache file also counts, so this stays true after the download ends.
        if (localFileReady) {
            return true;
        }
        return downloading;
    }

    @Override
    public boolean isCacheAvailable() {
        // The item marked by markCurrent never offers its cache; other items follow canSeek.
        if (currentBean != null && currentBean.mRid == lastRid) {
            return false;
        }
        return canSeek;
    }

    @Override
    public void onLoaded(CacheInfo ci, long loadedSize) {
        // Receiving data sets downloading, which lets requestPlay pass its error check. The byte
        // count goes to observers through onPositionChanged.
        downloading = true;
        final long oldFileSize = loadedSize;
        MessageManager.getInstance().asyncNotify(MessageID.OBSERVER_MVCACHE, new MessageManager.Caller<MVCacheObserver>() {

            @Override
            public void call() {
                ob.onPositionChanged(oldFileSize);
            }
        });
    }

    @Override
    public void prepareCache(CommonBean bean, final String quality) {
        // A null bean is ignored, and no state changes.
        if (bean == null) {
            return;
        }
        // A change of item or quality drops any pending request.
        if (currentBean == null || currentBean.mRid != bean.mRid || currentQuality != quality) {
            requesting = false;
        }
        currentBean = bean;
        currentQuality = quality;
        continuing = false;
        // Provisional: it stays true only if a finished cache is found below, and is set false
        // before the partial and download checks.
        localFileReady = true;

        AppLog.log(TAG, "name:" + bean.mName + ", rid:" + bean.mRid + ", filesize:" + bean.mFileSize);

        AppLog.log(TAG, "online url:" + bean.mDUrl);

        // [2]检查该线上歌曲是否已经下载过，如果已经下载返回其路径
        currentUri = NetworkPolicy.getCacheStore().getCacheUri(bean, quality);
        if (currentUri != null) {
            mode = MODE_LOCAL_FILE;
            canPlay = true;
            // Seekable only while the cache store has no record for this item and quality.
            canSeek = NetworkPolicy.getCacheStore().queryCache(bean, quality) == null;
            AppLog.log(TAG, "1.本地已有下载文件，downCacheFileReturn:" + currentUri.toString());
            MessageManager.getInstance().asyncNotify(MessageID.OBSERVER_MVCACHE, new MessageManager.Caller<MVCacheObserver>() {

                @Override
                public void call() {
                    ob.onUriSaved(currentUri);
                }
            });
            return;
        }
        // [3]检查是否存在该歌曲的未下载完成的文件和已经缓存文件
        try {
            // If the proxy cannot be made, mode and flags keep the values set above and no request
            // starts.
            initProxyCache(false);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // The marked item (lastRid) keeps the writer's previous cache files; any other item
        // discards them.
        if (lastRid != bean.mRid) {
            cacheTask.reset(false); // 新的歌曲，删除上次的缓存文件
        }
        final Uri cacheUri = cacheTask.getCompletedUri();
        currentUri = cacheUri;
        if (currentUri != null) {
            mode = MODE_FINISHED_CACHE;
            canPlay = true;
            canSeek = true;
            AppLog.log(TAG, "2.本地有完整缓存文件，getFinishedCacheFile:" + currentUri.toString());
            MessageManager.getInstance().asyncNotify(MessageID.OBSERVER_MVCACHE, new MessageManager.Caller<MVCacheObserver>() {

                @Override
                public void call() {
                    ob.onUriChanged(cacheUri, true);
                }
            });
            return;
        }
        localFileReady = false;
        currentUri = cacheTask.getUnfinishedUri();
        if (currentUri != null) {
            mode = MODE_UNFINISHED_CACHE;
            canPlay = true;
            canSeek = true;
            AppLog.log(TAG, "3.本地有未完成缓存文件，getUnfinishCacheFile:" + currentUri.toString());
            MessageManager.getInstance().asyncNotify(MessageID.OBSERVER_MVCACHE, new MessageManager.Caller<MVCacheObserver>() {

                @Override
                public void call() {
                    ob.onUriChanged(currentUri, false);
                }
            });
            return;
        }

        mode = MODE_DOWNLOAD;
        canPlay = true;
        canSeek = true;
        if (bean.mRid == lastRid) {
            // 还是上次的缓存文件，需要重新下载获取新地址，但是不可以seek，不能删除上次的缓存文件
            canSeek = false;
        } else {
            lastRid = 0;
        }
        AppLog.log(TAG, "4.没有下载文件也没有缓存，准备下载");
        // Counted as a successful request; continuePlay counts its retries as failures.
        countRequest(true, bean.mRid);
        requestPlayUrl(quality, bean.mRid, bean.mDUrl);
    }

    @Override
    public void onSaved(CacheInfo ci) {
        downloading = false;
        if (ci == null) {
            return;
        }
        // Complete only when the bytes written equal the content size, for example 1,048,576 of
        // 1,048,576. A shorter file leaves localFileReady false, and nothing is published.
        if (ci.cacheFileSize == ci.urlContentSize) {
            localFileReady = true;
        } else {
            localFileReady = false;
            return;
        }
        if (requesting) {
            AppLog.log("CacheDown", "---endCacheFile---" + ci.toString());
            // notifyCacheReady runs on this callback's thread here, unlike requestPlay, which
            // submits it to the pool.
            notifyCacheReady(ci.quality);
            requesting = false;
        }
    }

    /**
     * -1 after play means no progress has been reported yet. onCreated sets it to 0, so a first
     * onProgress of 0 is skipped.
     */
    private int lastProgress = -1;

    @Override
    public void onProgress(CacheInfo ci, int progress) {
        final int process = progress;
        // Only changed values are sent. The callback reads lastProgress when dispatched, so with
        // quick updates it may report a later value than the one that triggered it.
        if (lastProgress != progress) {
            lastProgress = progress;
            AppLog.log("CacheDown", "---downloadCacheProcess-------" + process + "--------------------");
            MessageManager.getInstance().asyncNotify(MessageID.OBSERVER_MVCACHE, new MessageManager.Caller<MVCacheObserver>() {

                @Override
                public void call() {
                    ob.onVolumeChanged(lastProgress);
                }
            });
        }
    }

    @Override
    public void onStopped(CacheInfo ci) {
        // Clears both flags without notifying observers, unlike onError.
        downloading = false;
        requesting = false;
    }

    @Override
    public void release() {
        // The writer is released before the proxy built over it, and the next initProxyCache
        // recreates both. mode, cacheError and currentQuality keep their values.
        if (cacheTask != null) {
            cacheTask.release();
            cacheTask = null;
        }
        if (proxy != null) {
            proxy.release();
            proxy = null;
        }
        requesting = false;
        canPlay = false;
        canSeek = false;
        localFileReady = false; // 1MB标记，标记缓存文件是否已经完整接收，true时播放和seek正常
        lastRid = 0;
        currentBean = null;
        currentUri = null;
    }

    @Override
    public boolean continuePlay(CommonBean bean, String quality, long posi) {
        if (mode != MODE_UNFINISHED_CACHE) {
            return true; // 0KB未缓存的，就不考虑重试播放了
        }
        if (continuing == true) {
            return true; // 式图继续上次的断点
        }
        AppLog.log("MVCache", "3.continueRequestMVPlayUrl-------------posi:" + posi);
        // Stays set until the next prepareCache, so only the first stall of a partial cache
        // triggers a new URL request. Every path returns true.
        continuing = true;
        localFileReady = false;

        currentBean = bean;
        currentQuality = quality;
        try {
            // If the proxy cannot be made, continuing stays set, so no retry happens until
            // prepareCache runs again.
            initProxyCache(true);
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
        canPlay = true;
        canSeek = true;
        mode = MODE_DOWNLOAD;
        if (bean.mRid == lastRid) {
            canSeek = false;
        } else {
            lastRid = 0;
        }
        // Counted as a failed request for this item before the new URL is requested.
        countRequest(false, bean.mRid);
        requestPlayUrl(currentQuality, bean.mRid, bean.mDUrl);
        return true;
    }

    @Override
    public String getLocalFilePath(CommonBean bean, String qualitySuffix) {
        if (bean == null || TextUtils.isEmpty(qualitySuffix)) {
            return null;
        }

        // Uses the last path segment of the download URL: a URL ending in /x/abc gives abc.mp4 in
        // the cache directory. A URL made only of slashes splits to an empty array and yields
        // null. qualitySuffix is only checked for emptiness.
        String[] strs = bean.mDUrl.split("/");
        String fileName;
        File f = null;
        if (strs != null && strs.length > 0) {
            fileName = StoragePaths.getDir(7) + File.separatorChar + strs[strs.length - 1] + ".mp4";
            f = new File(fileName);
            if (f.exists()) {
                return f.getAbsolutePath();
            }
        }

        return null;
    }

    @Override
    public int getStatus() {
        // No status is tracked; the result is always 0.
        return 0;
    }

    @Override
    public void checkCacheFileValid(CommonBean bean, String qualitySuffix) {
        if (bean == null || null == qualitySuffix) {
            return;
        }
        String checkPath = null;
        // Deletes the file the current mode would play. For example, rid 42 in finished-cache mode
        // removes 42-0.mp4 from the cache directory. In download mode nothing is deleted.
        switch (mode) {
            case MODE_LOCAL_FILE:
                checkPath = StoragePaths.getDownloadDir(bean) + File.separator + "tmp_" + bean.mRid + ".mp4";
                break;
            case MODE_FINISHED_CACHE:
                checkPath = StoragePaths.getDir(7) + File.separator + bean.mRid + "-0" + ".mp4";
                break;
            case MODE_UNFINISHED_CACHE:
                checkPath = StoragePaths.getDir(7) + File.separator + bean.mRid + "-0" + ".download";
                break;
        }
        if (checkPath != null) {
            File f = new File(checkPath);
            if (f.exists()) {
                AppLog.log("MVCache", "--checkCacheFileIsValid-deleted--bad--file---" + checkPath);
                f.delete();
            }
        }
    }

    @Override
    public boolean markCurrent(CommonBean bean) {
        if (bean == null) {
            return false;
        }
        // Later requests for this rid are barred from cache use and seeking. If it is the current
        // item, its writer is stopped as well.
        lastRid = bean.mRid;
        if (currentBean != null && currentBean.mRid == lastRid) {
            canSeek = false; // 由于有条件限制不能重新获取新的url以及使用再次缓存，所以不能再使用seek了
            if (cacheTask != null) {
                cacheTask.stop();
            }
        }
        return true;
    }

    @Override
    public boolean hasLocalCache(CommonBean bean) {
        boolean cacheExist = false;
        // True if hasCacheFile finds a file for either MP4 or MP4L.
        if (hasCacheFile(bean, "MP4")) {
            return true;
        } else if (hasCacheFile(bean, "MP4L")) {
            return true;
        }
        return cacheExist;
    }

    @Override
    public boolean shouldUseCache(CommonBean bean, String quality) {
        if (!canSeek) {// 不可以seek时不让使用缓存
            return false;
        }
        if (requesting) {// 下载缓存期间不让使用缓存
            return true;
        }
        if (bean != null && bean.mRid == lastRid) {
            return false; // 当前缓存文件是上次的，不能再使用了
        }
        // Otherwise starts the play flow through requestPlay and returns its result, so this query
        // changes state.
        return requestPlay(bean, quality);
    }

    @Override
    public boolean isLocalMode() {
        // In local-file mode canSeek is false once the cache store has a record for the item, so
        // this is true only for a recorded stored download.
        return mode == MODE_LOCAL_FILE && !canSeek;
    }

    @Override
    public boolean hasCacheFile(CommonBean bean, String qualitySuffix) {
        if (bean == null || qualitySuffix == null) {
            return false;
        }

        // check cache dir
        String cachePath = StoragePaths.getDir(7) + File.separator + bean.mRid + "-"
                + bean.mFileSize + ".mp4";
        // Looks for rid-filesize.mp4 (rid 42 with size 1000 gives 42-1000.mp4), first in the cache
        // directory and then in the item's download directory. qualitySuffix is only checked for
        // null.
        boolean fileExist = new File(cachePath).exists();
        if (!fileExist) {
            cachePath = StoragePaths.getDownloadDir(bean) + bean.mRid + "-"
                    + bean.mFileSize + ".mp4";
            fileExist = new File(cachePath).exists();
        }

        return fileExist;
    }

}
