/*
 * Runs HTTP file downloads on background threads. Each download is written into a cache file,
 * which is renamed to its save path once complete, and an interrupted download resumes from a byte
 * offset with a Range request. A singleton keeps one DownloadThread per key in threadPool, with
 * threadKeys holding those keys newest first; startDownload registers and starts threads, and each
 * thread removes itself through removeFromPool when it stops. When three uncancelled threads
 * already exist, startDownload cancels one of them and queues its DownloadInfo in holdList; a
 * stopping thread then posts to the main looper to restart the first held entry. Progress and
 * results reach DownloadTaskListener callbacks on the download thread, under listenerLock.
 */
package com.melnodex.oldboy.download.downfile;

import android.os.Handler;
import android.os.Looper;

import com.melnodex.common.log.AppLog2;
import com.melnodex.common.log.ThrowableFormatter;
import com.melnodex.common.util.FileUtil2;
import com.melnodex.oldboy.device.dlna.errors.NetworkUtils;
import com.melnodex.common.util.StringUtils;
import com.melnodex.oldboy.App;
import com.melnodex.oldboy.storage.StoragePaths;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPInputStream;

public class DownloadManager {
    private static final String TAG = "DownloadManager";
    /**
     * Limit on uncancelled threads checked in startDownload; the thread at which the count reaches
     * this value is the one moved aside.
     */
    private static final int MAX_CONCURRENT_DOWNLOADS = 3;


    /**
     * Directory prefix handed to every new DownloadInfo; setCachePath stores its argument as
     * given, with no separator appended, and affects only downloads created afterwards.
     */
    private static String cachePath = StoragePaths.BaseSDCachePath + "/";
    /**
     * Failure codes are negative because informDownload treats any status below zero as a failure
     * and passes it to onTaskFail; the zero and positive values below pick the other callbacks.
     */
    public static int DOWNLOAD_FAIL_NO_NETWORK = -1;
    public static int DOWNLOAD_FAIL_WHEN_GET_URL = -2;
    public static int DOWNLOAD_FAIL_WHEN_PARSE_URL = -3;
    public static int DOWNLOAD_FAIL_WHEN_PARSE_URL1 = -4;
    public static int DOWNLOAD_FAIL_WHEN_PARSE_URL2 = -5;
    public static int DOWNLOAD_FAIL_CONNECT_UNKNOWN_HOST = -6;
    public static int DOWNLOAD_FAIL_CONNECT_INDEX_OUTOF_BOUNDS = -7;
    public static int DOWNLOAD_FAIL_CONNECT_MALFORMEDURL = -8;
    public static int DOWNLOAD_FAIL_CONNECT_IO_EXCEPTION = -9;
    public static int DOWNLOAD_FAIL_CONNECT_STATUS_CODE_ERROR = -10;
    public static int DOWNLOAD_FAIL_CONNECT_NULL_POINTER = -11;
    public static int DOWNLOAD_FAIL_RETRY_CONNECT_RESOURCE = -12;
    public static int DOWNLOAD_FAIL_CONTENT_LENGTH = -13;
    public static int DOWNLOAD_FAIL_WHEN_GETRESPONSECODE = -14;
    public static int DOWNLOAD_FAIL_INVALID_STATUS_CODE = -15;
    public static int DOWNLOAD_FAIL_NPE = -16;
    public static int DOWNLOAD_FAIL_DISK_IO = -17;
    public static int DOWNLOAD_FAIL_DISK_IO_NO_SPACE = -18;
    public static int DOWNLOAD_FAIL_RENAME_CACHE_WHEN_FINISH = -19;
    public static int DOWNLOAD_FAIL_FIND_DEST_FILE = -20;
    public static int DOWNLOAD_FAIL_FIND_CACHE_FILE = -21;

    public static int DOWNLOAD_CANCEL = 0;
    public static int DOWNLOAD_START = 1;
    public static int DOWNLOAD_PROGRESS = 2;
    public static int DOWNLOAD_FINISH = 3;
    /**
     * Used only to post the held-download check onto the main looper; destroy sets it to null,
     * after which stopping threads no longer start held downloads.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Holder idiom: the instance is built when InstanceHolder is first initialized, which the JVM
     * does once, on the first call here.
     */
    public static DownloadManager getInstance() {
        return InstanceHolder.instance;
    }

    private static class InstanceHolder {
        private static final DownloadManager instance = new DownloadManager();
    }

    /**
     * Guards adding, removing and clearing listeners and is held for a whole notification loop in
     * informDownload, so removeListener waits for callbacks already running.
     */
    private final Object listenerLock = new Object();
    /**
     * Becomes null after destroy; informDownload checks for that before notifying.
     */
    private CopyOnWriteArrayList<DownloadTaskListener> listeners = new CopyOnWriteArrayList<>();

    //登记下载线程用的。
    private final HashMap<String, DownloadThread> threadPool = new HashMap<String, DownloadThread>();
    //登记当前线程池的key,但是key是倒着放进去的。
    private final LinkedList<String> threadKeys = new LinkedList<String>();
    //当下载队列满时，后压入的下载约定为立即下载，所以放到 hold_array 里面后面先执行，而正常顺序下载的放到原有线程池数组的前面慢慢执行。
    //正常下载和立即下载运行时都会查询hold_array数组的状况，如果非空的话，就会取第一个并执行。
    private final LinkedList<DownloadInfo> holdList = new LinkedList<DownloadInfo>();

    public static boolean isDownloadComplete(DownloadInfo info) {
        // Requires some bytes recorded, the position at the end, and completed set; run creates
        // infos with completed true only for FINISH events. A null info gives false.
        return info != null && info.startPos > 0 && info.startPos == info.endPos && info.completed;
    }

    public static void setCachePath(String path) {
        DownloadManager.cachePath = path;
    }

    private DownloadManager() {
        AppLog2.log(TAG, "DownloadManager constructor begins.");
    }

    public void addListener(DownloadTaskListener listener) {
        synchronized (listenerLock) {
            if (listener != null) {
                listeners.add(listener);
            }
        }
    }

    /**
     * A key whose thread is still registered but already cancelled counts as not downloading, so
     * startDownload may start a second thread for it; that new thread waits for the old one to
     * exit.
     */
    public boolean isDownloading(String key) {
        if (StringUtils.isEmpty(key)) {
            return false;
        } else {
            synchronized (threadPool) {
                if (threadPool.containsKey(key) && !threadPool.get(key).cancel) {
                    return true;
                } else {
                    return false;
                }
            }
        }
    }

    /**
     * Does the same cancel pass as cancelAll, then drops listeners and mainHandler, so no further
     * callbacks are delivered and no held download is started. Threads stop only at their next
     * check of the cancel flag.
     */
    public void destroy() {
        synchronized (threadPool) {
            //先清空立即下载列表，以保证不再进行任何线程启动相关操作，否则可能产生不一致。
            holdList.clear();
            for (Map.Entry<String, DownloadThread> entry : threadPool.entrySet()) {
                final DownloadThread downloadThread = entry.getValue();
                downloadThread.setCancel(true);
            }
        }
        synchronized (listenerLock) {
            if (listeners != null) {
                listeners.clear();
                listeners = null;
            }
        }
        if (mainHandler != null) {
            mainHandler = null;
        }
    }

    public void removeListener(DownloadTaskListener listener) {
        synchronized (listenerLock) {
            if (listener != null) {
                listeners.remove(listener);
            }
        }
    }

    /**
     * @param url      下载地址
     * @param savePath 最终要保存的文件路径
     * @param key      下载任务的key
     * @return DownloadInfo，参数无效时返回null
     */
    public DownloadInfo startDownload(String url, String savePath, String key) {
        DownloadInfo info;
        // The prefix test is case-insensitive, so "https" and "HTTP" URLs pass as well.
        if (StringUtils.isEmpty(key) || StringUtils.isEmpty(savePath) || StringUtils.isEmpty(url) || !url.toLowerCase().startsWith("http")) {
            return null;
        } else {
            try {
                // A failing DownloadInfo constructor is treated like invalid arguments: the caller
                // gets null and nothing starts.
                info = new DownloadInfo(url, savePath, key, cachePath);
            } catch (DownloadException e) {
                e.printStackTrace();
                return null;
            }
        }

        // Checked once without the lock, then again under it, because another thread may register
        // the same key between the two checks.
        if (!isDownloading(key)) {
            AppLog2.log(TAG, info.key + ": \u51c6\u5907\u4e3a\u5f53\u524dkey\u521b\u5efa\u4e0b\u8f7d\u7ebf\u7a0b\u5e76\u6dfb\u52a0\u8fdb\u7ebf\u7a0b\u6c60");

            synchronized (threadPool) {
                if (isDownloading(key)) {
                    return info;
                }
                // Example: threadKeys is [C, B, A], all running. C makes acv 1, B makes 2, A makes
                // 3, so A is cancelled and its info held; the new thread D leaves C, B and D
                // running. With only two running, the loop ends without cancelling anything.
                // Cancelled threads still in the pool are skipped by the count.
                int acv = 0;
                for (int i = 0; i < threadKeys.size(); ++i) {
                    final String threadKey = threadKeys.get(i);
                    final DownloadThread downloadThread = threadPool.get(threadKey);
                    //计数当前执行中线程个数
                    if (!downloadThread.cancel) {
                        acv++;
                    }
                    //如果超过上限，把最前面一个标记为cancel，注意这里并不真正立即移除。
                    if (acv >= MAX_CONCURRENT_DOWNLOADS) {
                        downloadThread.setCancel(true);
                        //去掉当前队列的，放到立即下载的候补队列里。
                        DownloadInfo img_data = downloadThread.getDownThreadData();
                        if (img_data != null) {
                            // Added at the front, so the most recently displaced download is the
                            // first one startHeldDownload restarts.
                            holdList.addFirst(img_data);
                        }
                        // At most one thread is displaced per call.
                        break;
                    }
                }
                //创建并添加当前线程。
                DownloadThread downloadThread = new DownloadThread(info);
                // The thread is registered in threadPool before it starts, so isDownloading
                // sees it at once and it counts toward the limit.
                downloadThread.register();
                downloadThread.start();
            }
        } else {
            // The caller gets a new info object, but no second thread is created.
            AppLog2.log(TAG, info.key + ": \u5f53\u524dkey\u6b63\u5728\u4e0b\u8f7d\u4e2d\uff0c\u76f4\u63a5\u8fd4\u56de\u5c31\u597d");
        }
        return info;
    }

    /**
     * 取消所有下载的任务
     */
    public void cancelAll() {
        // Clearing holdList under the same lock means threads that stop after this find nothing to
        // restart. Listeners and mainHandler are kept, unlike in destroy, so later startDownload
        // calls behave normally.
        synchronized (threadPool) {
            //先清空立即下载列表，以保证不再进行任何线程启动相关操作，否则可能产生不一致。
            holdList.clear();
            for (Map.Entry<String, DownloadThread> entry : threadPool.entrySet()) {
                final DownloadThread downloadThread = entry.getValue();
                downloadThread.setCancel(true);
            }
        }
    }

    /**
     * Runs one download. Setting cancel is the only way to stop it, and run checks it before
     * contacting the network, after connecting, and after each chunk written.
     */
    class DownloadThread extends Thread {
        /**
         * Reported as endPos when the server gives no positive Content-Length; the rest of run
         * compares img_size with it to tell a known size from an unknown one.
         */
        private static final int ERROR_FILE_SIZE = -2;
        private DownloadInfo mData = null;
        /**
         * Set from other threads through setCancel; once true it also silences failure, progress,
         * finish and start callbacks, leaving only the cancel event.
         */
        private boolean cancel = false;
        /**
         * Earlier thread for the same key that this one replaced in threadPool; run waits for it
         * to exit before doing anything else.
         */
        private DownloadThread legacyThread = null;

        public DownloadThread(DownloadInfo data) {
            mData = data;
        }

        public boolean getCancel() {
            return cancel;
        }

        public void setCancel(boolean cancel) {
            AppLog2.log(TAG, "Thread " + this.mData.key + ": set Cancel");
            this.cancel = cancel;
        }

        public final DownloadInfo getDownThreadData() {
            return mData;
        }

        /**
         * startDownload calls this only when isDownloading is false, so an existing entry here
         * belongs to a cancelled thread that has not exited. That thread is kept as legacyThread,
         * and the key keeps its existing place in threadKeys; a new key goes to the front. In
         * either case the map then points to this thread, so the old thread's removeFromPool
         * leaves the entry alone.
         */
        private void register() {
            String key = mData.key;
            synchronized (threadPool) {
                if (threadPool.containsKey(key)) {
                    AppLog2.log(TAG, mData.key + ": \u53d1\u73b0\u7ebf\u7a0b\u6c60\u4e2d\u6709\u4e00\u6837\u7684\u7ebf\u7a0b\uff0c\u4e00\u5b9a\u662f\u5df2\u7ecfcancel\u4f46\u662f\u8fd8\u6ca1\u6709\u9000\u51fa\u7684\u3002");
                    legacyThread = threadPool.get(key);
                } else {
                    threadKeys.addFirst(key);
                }
                threadPool.put(key, this);
            }
        }

        @Override
        public void run() {
            AppLog2.log(TAG, mData.key + ": begin running.");
            String key = mData.key;

            //注意，这里是了吧上一个线程（如果有的话）的标记为Cancel，并没有真正立即移除，所以这个地方就可能会有两个线程同时处于运行状态。
            //上一个线程只是不能继续执行磁盘操作和下一步而已。所以在后面就进行了所有数据访问之前，先检查上一线程是不是已经退出了。通过这种方式实现线程的完全串行化。
            AppLog2.log(TAG, mData.key + ": run: 1");

            if (legacyThread != null) {
                // Polls every 200 ms. An interrupt is only printed and the wait continues, so run
                // never goes past this point while the old thread is alive.
                while (legacyThread.isAlive()) {
                    try {
                        sleep(200);
                        AppLog2.log(TAG, mData.key + ": \u7b49\u5f85\u4e4b\u524dcancel\u7684\u7ebf\u7a0b\u9000\u51fa");
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            AppLog2.log(TAG, mData.key + ": run: 2");

            // Local copy of the resume offset; it is reset to 0 if the server ignores the range,
            // while mData.startPos keeps the original value.
            long start_pos = mData.startPos;

            //第一次检查，能够在排在第一个或者刚好就没有排队的时候调度到
            if (cancel) {
                AppLog2.log(TAG, mData.key + ": downloadResource(" + key + "): Cancel 1.");
                informDownload(listeners, new DownloadInfo(mData), DownloadManager.DOWNLOAD_CANCEL);
                removeFromPool();
                return;
            }

            if (!NetworkUtils.isNetworkAvailable(App.getContext())) {
                AppLog2.log(TAG, mData.key + ": downloadResource(" + key + "): network is unavailable.");
                informDownload(listeners, new DownloadInfo(mData), DOWNLOAD_FAIL_NO_NETWORK);
                removeFromPool();
                return;
            }

            // An endPos above zero equal to startPos means an earlier run fetched the whole body,
            // so no request is made. Start is announced with completed=false before the outcome is
            // known.
            if (mData.startPos == mData.endPos && mData.endPos > 0) {
                //首先通告下载开始了
                informDownload(listeners, new DownloadInfo(mData.url, mData.savePath, mData.key, mData.getLocalFile(), mData.startPos, mData.endPos, false), DOWNLOAD_START);
                if (mData.completed) {
                    if (FileUtil2.exists(mData.savePath)) {
                        AppLog2.log(TAG, mData.key + ": \u4e4b\u524d\u5df2\u7ecf\u4e0b\u8f7d\u5b8c\u6210\u4e86\uff0c\u76f4\u63a5\u53d1\u9001\u5b8c\u6210\u6d88\u606f\u5e76\u8fd4\u56de\u3002");
                        informDownload(listeners, new DownloadInfo(mData.url, mData.savePath, mData.key, mData.getLocalFile(), mData.startPos, mData.endPos, true), DOWNLOAD_FINISH);
                    } else {
                        // Reached when completed is set but nothing exists at savePath; listeners
                        // get DOWNLOAD_FAIL_FIND_DEST_FILE.
                        FileUtil2.deleteFile(mData.savePath);
                        informDownload(listeners, new DownloadInfo(mData.url, mData.savePath, mData.key, mData.getLocalFile(), mData.startPos, mData.endPos, false), DOWNLOAD_FAIL_FIND_DEST_FILE);
                    }
                } else {
                    AppLog2.log(TAG, mData.key + ": \u4e4b\u524d\u5df2\u7ecf\u4e0b\u8f7d\u5b8c\u6210\u4e86\uff0c\u4f46\u662f\u8fd8\u6ca1\u6709\u91cd\u547d\u540d\u3002");
                    // completed is false here, meaning the body sits in the cache file but was
                    // never moved, so only the rename is retried.
                    if (FileUtil2.rename(mData.getLocalFile(), mData.savePath)) {
                        AppLog2.log(TAG, mData.key + ": \u91cd\u547d\u540d\u6210\u529f\uff0c\u4e0b\u8f7d\u5b8c\u6210\u3002");
                        informDownload(listeners, new DownloadInfo(mData.url, mData.savePath, mData.key, mData.getLocalFile(), mData.startPos, mData.endPos, true), DOWNLOAD_FINISH);
                    } else {
                        AppLog2.log(TAG, mData.key + ": \u91cd\u547d\u540d\u5931\u8d25\uff0c\u4e0b\u8f7d\u5931\u8d25\u3002");
                        informDownload(listeners, new DownloadInfo(mData.url, mData.savePath, mData.key, mData.getLocalFile(), mData.startPos, mData.endPos, false), DOWNLOAD_FAIL_RENAME_CACHE_WHEN_FINISH);
                    }
                }
                removeFromPool();
                return;
            }

            //已经下载了一部分但是缓存文件不存在时，报告下载失败。
            if (mData.startPos > 0 && mData.startPos < mData.endPos && !FileUtil2.exists(mData.getLocalFile())) {
                AppLog2.log(TAG, mData.key + ": \u8fd8\u6ca1\u6709\u4e0b\u8f7d\u5b8c\u6210\u4f46\u662f\u7f13\u5b58\u6587\u4ef6\u4e22\u5931\u4e86");
                informDownload(listeners, new DownloadInfo(mData.url, mData.savePath, mData.key, mData.getLocalFile(), mData.startPos, mData.endPos, false), DOWNLOAD_FAIL_FIND_CACHE_FILE);
                removeFromPool();
                return;
            }

            HttpURLConnection connection = null;
            AppLog2.log(TAG, mData.key + "downloadResource(" + key + "): start_pos = " + start_pos);
            try {
                // Every DownloadException from buildConnection is reported as
                // DOWNLOAD_FAIL_CONNECT_NULL_POINTER; the code the exception carries is not read
                // here.
                connection = buildConnection(mData.url);
            } catch (DownloadException e) {
                AppLog2.log(TAG, mData.key + ": buildConnection failed 1");
                informDownload(listeners, new DownloadInfo(mData.url, mData.savePath, mData.key, mData.getLocalFile(), mData.startPos, mData.endPos, false), DOWNLOAD_FAIL_CONNECT_NULL_POINTER);
                removeFromPool();
                return;
            }
            // This return comes before the try whose finally disconnects, so the connection is
            // closed explicitly.
            if (cancel) {
                AppLog2.log(TAG, mData.key + ": downloadResource(" + mData.url + "): Cancel 2.");
                informDownload(listeners, new DownloadInfo(mData.url, mData.savePath, mData.key, mData.getLocalFile(), mData.startPos, mData.endPos, false), DOWNLOAD_CANCEL);
                removeFromPool();
                if (connection != null) {
                    connection.disconnect();
                }
                return;
            }
            AppLog2.log(TAG, mData.key + ": downloadResource(" + key + "): connect finished!");
            // img_size is the length of this response body, not of the whole file, and stays -1
            // until read. finished counts bytes written in this run. Both are declared outside the
            // try so the catch blocks can report the position reached.
            long img_size = -1;
            long finished = 0;
            RandomAccessFile os = null;
            InputStream inputStream = null;

            try {
                // A server that ignores the range answers 200 with the full body, so writing
                // starts again from the beginning.
                if (start_pos > 0 && connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    start_pos = 0;
                }
                // Example: resuming at 1000, a 206 reply with length 4000 gives endPos 5000 and
                // writing from 1000. A 200 reply with length 5000 sets start_pos to 0 and also
                // gives endPos 5000. A missing or zero length gives -2.
                img_size = connection.getContentLength();
                AppLog2.log(TAG, mData.key + ": downloadResource(" + key + "): getContentLength = " + img_size);
                if (img_size <= 0) {
                    img_size = ERROR_FILE_SIZE;
                }
                informDownload(listeners, new DownloadInfo(mData.url, mData.savePath, mData.key, mData.getLocalFile(), mData.startPos, img_size == ERROR_FILE_SIZE ? ERROR_FILE_SIZE : img_size + start_pos, false), DOWNLOAD_START);
                AppLog2.log(TAG, mData.key + ": downloadResource(" + key + "): filesize = " + (img_size == ERROR_FILE_SIZE ? ERROR_FILE_SIZE : img_size + start_pos));

                String contentEncoding = connection.getContentEncoding();
                AppLog2.log(TAG, "Conent-Encoding:" + contentEncoding);
                // Decoded only when the server labels the body gzip, even though buildConnection
                // asks for identity; img_size still comes from the Content-Length header.
                if (!StringUtils.isEmpty(contentEncoding) && contentEncoding.toLowerCase().contains("gzip")) {
                    inputStream = new GZIPInputStream(connection.getInputStream());
                } else {
                    inputStream = connection.getInputStream();
                }
                AppLog2.log(TAG, mData.key + ": save file path:" + mData.getLocalFile());

                try {
                    // Mode "rw" creates the file if missing and keeps its existing bytes, so the
                    // part written earlier stays in place for a resume.
                    os = new RandomAccessFile(mData.getLocalFile(), "rw");
                } catch (IOException e) {
                    AppLog2.log(TAG, mData.key + ": fail to open RandomAccessFile.");
                    throw e;
                }

                if (img_size != ERROR_FILE_SIZE) {
                    // Sizes the file to the expected total, extending it or cutting off any stale
                    // tail; with an unknown size the file keeps its current length.
                    os.setLength(start_pos + img_size);
                }

                byte buffer[] = new byte[20 * 1024];
                int len = 0;
                os.seek(start_pos);

                // read returns -1 at the end of the stream. Each 20 KB chunk produces one progress
                // event whose position is finished + start_pos.
                while ((len = inputStream.read(buffer, 0, buffer.length)) > 0) {
                    os.write(buffer, 0, len);
                    finished += len;
                    // Checked after the write, so the chunk just read is on disk and the cancel
                    // event reports a position that includes it.
                    if (cancel) {
                        AppLog2.log(TAG, mData.key + ": downloadResource(" + key + "): Cancel 3.");
                        informDownload(listeners, new DownloadInfo(mData.url, mData.savePath, mData.key, mData.getLocalFile(), finished + start_pos, img_size == ERROR_FILE_SIZE ? ERROR_FILE_SIZE : img_size + start_pos, false), DOWNLOAD_CANCEL);
                        if (os != null) {
                            os.close();
                            os = null;
                        }
                        if (connection != null) {
                            connection.disconnect();
                        }
                        removeFromPool();
                        return;
                    } else {
                        informDownload(listeners, new DownloadInfo(mData.url, mData.savePath, mData.key, mData.getLocalFile(), finished + start_pos, img_size == ERROR_FILE_SIZE ? ERROR_FILE_SIZE : img_size + start_pos, false), DOWNLOAD_PROGRESS);
                    }
                }
                AppLog2.log(TAG, mData.key + ": downloadResource(" + key + "): out of read loop.");
                if (os != null) {
                    os.close();
                    os = null;
                }
                // The stream ended early. Example: offset 1000, expected 4000, received 2500, so
                // the failure reports startPos 3500 and endPos 5000. The cache file is not
                // removed.
                if (img_size != ERROR_FILE_SIZE && finished < img_size) {
                    informDownload(listeners, new DownloadInfo(mData.url, mData.savePath, mData.key, mData.getLocalFile(), finished + start_pos, img_size + start_pos, false), DOWNLOAD_FAIL_CONNECT_IO_EXCEPTION);
                    removeFromPool();
                    return;
                }
                //文件大小未知时，以实际下载到的位置作为结束位置
                if (!FileUtil2.rename(mData.getLocalFile(), mData.savePath)) {
                    AppLog2.log(TAG, mData.key + ": Fail to rename the cache file.");
                    // The cache file is complete but could not be moved to savePath.
                    // completed=false with startPos==endPos lets a later run retry only the rename.
                    informDownload(listeners, new DownloadInfo(mData.url, mData.savePath, mData.key, mData.getLocalFile(), finished + start_pos, img_size == ERROR_FILE_SIZE ? finished + start_pos : img_size + start_pos, false), DOWNLOAD_FAIL_RENAME_CACHE_WHEN_FINISH);
                    removeFromPool();
                    return;
                } else {
                    informDownload(listeners, new DownloadInfo(mData.url, mData.savePath, mData.key, mData.getLocalFile(), finished + start_pos, img_size == ERROR_FILE_SIZE ? finished + start_pos : img_size + start_pos, true), DOWNLOAD_FINISH);
                }
                connection.disconnect();
                AppLog2.log(TAG, mData.key + ": downloadResource(" + key + "): download thread end!");
                removeFromPool();

            } catch (FileNotFoundException e) {
                AppLog2.logException(e);
                AppLog2.log(TAG, mData.key + ": downloadResource(" + key + "): getAEZipParser file exception");
                informDownload(listeners, new DownloadInfo(mData.url, mData.savePath, mData.key, mData.getLocalFile(), finished + start_pos, img_size == ERROR_FILE_SIZE ? ERROR_FILE_SIZE : start_pos + img_size, false), DOWNLOAD_FAIL_DISK_IO);
                removeFromPool();
                return;
            } catch (IOException e) {
                AppLog2.logException(e);
                AppLog2.log(TAG, mData.key + ": downloadResource(" + key + "): notify listener that disk failed!");
                String errorMsg = e.getLocalizedMessage();
                // A match on the message text picks DOWNLOAD_FAIL_DISK_IO_NO_SPACE; every other
                // I/O error is reported as DOWNLOAD_FAIL_DISK_IO.
                informDownload(listeners, new DownloadInfo(mData.url, mData.savePath, mData.key, mData.getLocalFile(), finished + start_pos, img_size == ERROR_FILE_SIZE ? ERROR_FILE_SIZE : start_pos + img_size, false), (errorMsg != null && errorMsg.contains("No space left on device")) ? DOWNLOAD_FAIL_DISK_IO_NO_SPACE : DOWNLOAD_FAIL_DISK_IO);
                e.printStackTrace();
                removeFromPool();
                return;
            } catch (Exception e) {
                // Any other exception gets the same disk classification as an IOException.
                AppLog2.logException(e);
                AppLog2.log(TAG, mData.key + ": downloadResource(" + key + "): notify failed, exception");
                String errorMsg = e.getLocalizedMessage();
                informDownload(listeners, new DownloadInfo(mData.url, mData.savePath, mData.key, mData.getLocalFile(), finished + start_pos, img_size == ERROR_FILE_SIZE ? ERROR_FILE_SIZE : start_pos + img_size, false), (errorMsg != null && errorMsg.contains("No space left on device")) ? DOWNLOAD_FAIL_DISK_IO_NO_SPACE : DOWNLOAD_FAIL_DISK_IO);
                e.printStackTrace();
                removeFromPool();
                return;
            } finally {
                // Runs on every path out of the try, including the early returns inside it.
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }

        /**
         * Opens the connection with a Range header from mData.startPos and a 5-second connect
         * timeout, then reads the status. Each listed exception becomes a DownloadException with
         * its own code, and a status outside the accepted set becomes
         * DOWNLOAD_FAIL_CONNECT_STATUS_CODE_ERROR.
         */
        private HttpURLConnection buildConnection(String url) throws DownloadException {
            HttpURLConnection conn = null;
            int statusCode = 0;
            final long start_pos = mData.startPos;
            AppLog2.log(TAG, mData.key + ": buildConnection, url = " + url);
            try {
                URL downloadUrl = new URL(url);
                conn = (HttpURLConnection) downloadUrl.openConnection();
                conn.setConnectTimeout(5000);
                //请求不压缩的内容
                conn.setRequestProperty("Accept-Encoding", "identity");
                //从已下载的位置继续下载
                conn.setRequestProperty("RANGE", "bytes=" + start_pos + "-");
                conn.connect();
                statusCode = conn.getResponseCode();
            } catch (UnknownHostException e) {
                AppLog2.log(TAG, mData.key + ": downloadResource(" + mData.url + "): UnknownHostException!");
                throw new DownloadException(DownloadManager.DOWNLOAD_FAIL_CONNECT_UNKNOWN_HOST);
            } catch (IndexOutOfBoundsException e) {
                AppLog2.log(TAG, mData.key + ": downloadResource(" + mData.url + "): IndexOutOfBoundsException!");
                throw new DownloadException(DownloadManager.DOWNLOAD_FAIL_CONNECT_INDEX_OUTOF_BOUNDS);
            } catch (MalformedURLException e) {
                AppLog2.log(TAG, mData.key + ": downloadResource(" + mData.url + "): MalformedURLException!");
                throw new DownloadException(DownloadManager.DOWNLOAD_FAIL_CONNECT_MALFORMEDURL);
            } catch (IOException e) {
                AppLog2.log(TAG, mData.key + ": downloadResource(" + mData.url + "): IOException!" + ThrowableFormatter.format(e));
                throw new DownloadException(DownloadManager.DOWNLOAD_FAIL_CONNECT_IO_EXCEPTION);
            } catch (NullPointerException e) {
                AppLog2.log(TAG, mData.key + ": downloadResource(" + mData.url + "): Null Pointer Exception!");
                throw new DownloadException(DownloadManager.DOWNLOAD_FAIL_CONNECT_NULL_POINTER);
            }
            AppLog2.log(TAG, mData.key + ": downloadResource(" + mData.url + "): http status code = " + statusCode + " ,url = " + url);
            // Any 2xx passes, and so does a negative status, which getResponseCode returns when
            // the reply is not valid HTTP. Example: 206 or 200 pass, 404 throws.
            if (!((statusCode >= 200 && statusCode < 300) || statusCode < 0)) {
                AppLog2.log(TAG, mData.key + ": downloadResource(" + mData.url + "): http status code error!");
                throw new DownloadException(DownloadManager.DOWNLOAD_FAIL_CONNECT_STATUS_CODE_ERROR);
            }

            return conn;
        }

        /**
         * Runs on the main thread through checkAndStartHoldDownload. It restarts the first held
         * entry through startDownload, which may in turn displace another running thread. If that
         * key is already downloading again, no thread is created, but the entry is still removed.
         * The nested lock on threadPool is reentrant.
         */
        private void startHeldDownload() {
            AppLog2.log(TAG, "in Main Thread! Check the hold array.");
            synchronized (threadPool) {
                if (holdList.size() > 0) {
                    final DownloadInfo first_img = holdList.removeFirst();
                    AppLog2.log(TAG, "get the first thread in hold array. key = " + first_img.key);
                    startDownload(first_img.url, first_img.savePath, first_img.key);
                }
            }
        }

        /**
         * Only posts the check and never blocks the caller; it does nothing after destroy has
         * cleared mainHandler.
         */
        private void checkAndStartHoldDownload() {
            if (mainHandler != null) {
                AppLog2.log(TAG, mData.key + ": Download-Finish processed! ready to check the hold array!");
                mainHandler.post(() -> {
                    startHeldDownload();
                });
            }
        }

        /**
         * Chooses the callback from task_status. Failure, progress, finish and start are
         * suppressed once cancel is set, but cancel events are always delivered. Callbacks run on
         * this download thread while listenerLock is held.
         */
        private void informDownload(final CopyOnWriteArrayList<DownloadTaskListener> listeners, final DownloadInfo info, final int task_status) {
            synchronized (listenerLock) {
                if (listeners != null) {
                    if (task_status < 0) {
                        if (!cancel) {
                            AppLog2.log(TAG, mData.key + ": infrom DownloadFailed");
                            for (final DownloadTaskListener listener : listeners) {
                                listener.onTaskFail(info, task_status);
                            }
                        }
                    } else if (task_status == DOWNLOAD_CANCEL) {
                        if (info.startPos > 0) {
                            AppLog2.log(TAG, mData.key + ": DownloadCancel Received! updateDownloadInfo");
                        }
                        AppLog2.log(TAG, mData.key + ": inform DownloadCancel");
                        for (final DownloadTaskListener listener : listeners) {
                            listener.onTaskCancel(info);
                        }
                    } else if (task_status == DOWNLOAD_PROGRESS) {
                        if (!cancel) {
                            for (final DownloadTaskListener listener : listeners) {
                                listener.onTaskProgress(info);
                            }
                        }
                    } else if (task_status == DOWNLOAD_FINISH) {
                        AppLog2.log(TAG, mData.key + ": DownloadFinish Recevied! updateDownloadInfo.");
                        if (!cancel) {
                            AppLog2.log(TAG, mData.key + ": inform DownloadFinish!");
                            for (final DownloadTaskListener listener : listeners) {
                                listener.onTaskFinish(info);
                            }
                        }
                    } else if (task_status == DOWNLOAD_START) {
                        AppLog2.log(TAG, mData.key + ": DOWNLOAD_START! updateDownloadInfo");
                        if (!cancel) {
                            AppLog2.log(TAG, mData.key + ": inform DOWNLOAD_START to listeners");
                            for (final DownloadTaskListener listener : listeners) {
                                listener.onTaskStart(info);
                            }
                        }
                    }
                }
            }
        }

        /**
         * Removes the entry only if it still belongs to this thread, then may trigger a held
         * download. It is called before each return in run, so every thread that stops gives a
         * held download a chance to start.
         */
        private void removeFromPool() {
            //这个函数不是仅仅为了remove而存在的。
            AppLog2.log(TAG, mData.key + ": removeFromPool");
            synchronized (threadPool) {
                // Identity check: if a newer thread for the same key replaced this one, the entry
                // and its threadKeys position stay for that newer thread.
                if (threadPool.get(mData.key) == this) {
                    threadPool.remove(mData.key);
                    AppLog2.log(TAG, mData.key + ": removed from thread pool.");
                    for (int i = 0; i < threadKeys.size(); ++i) {
                        String key = threadKeys.get(i);
                        if (key != null && key.equals(mData.key)) {
                            threadKeys.remove(i);
                            break;
                        }
                    }
                }

                // A thread that was moved into holdList does not, by stopping, restart its own
                // held entry at once; it waits until another thread stops.
                for (int i = 0; i < holdList.size(); ++i) {
                    if (holdList.get(i).key.equals(mData.key)) {
                        return;
                    }
                }
                // One held entry is started for each thread that stops.
                checkAndStartHoldDownload();
            }
        }
    }

}
