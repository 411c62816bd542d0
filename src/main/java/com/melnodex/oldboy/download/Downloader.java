/*
 * Downloads one CommonBean's URL over HTTP into a cache file, then copies it to the final path and
 * records progress and state in "download_table". start() runs KwRunnable on a new thread; it
 * checks network and free space, then calls downloadFromUrl, which resumes from the cache file's
 * length with a Range request, throttles speed for non-VIP users and writes in fixed-size chunks.
 * Every state change, progress step, file length and error goes to callbackHandler as a Message
 * whose what is a DownloadEvent ordinal and whose obj is the bean. The stopped flag is shared
 * between caller threads and the download thread: pause(), userPause() and stop() set it, and the
 * read loop checks it before each read. Errors other than the non-retriable ones re-run the task
 * on the same thread through tryRetry.
 */
package com.melnodex.oldboy.download;

import android.os.Handler;

import com.melnodex.base.log.AppLog;
import com.melnodex.oldboy.device.dlna.errors.NetworkUtils;
import com.melnodex.base.utils.SystemUtils;
import com.melnodex.oldboy.base.db.CommonDbDao;
import com.melnodex.oldboy.data.CommonBean;
import com.melnodex.oldboy.data.global.AppState;
import com.melnodex.oldboy.data.mgr.UserManager;
import com.melnodex.oldboy.device.dlna.errors.TextHelper;
import com.melnodex.oldboy.log.Logger;
import com.melnodex.ui.utils.ClickThrottle;

import com.melnodex.common.util.FileUtils2;
import com.melnodex.common.util.IoUtils;
import com.melnodex.common.util.StringUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;

/**
 * 下载具体实现类
 **/
public class Downloader {
    private static final String LOG_TAG = "下载";
    private static String AUDIO_FORMAT = "aac";
    private static String BITRATE = "48k";
    private static int DEFAULT_BITRATE = 48;
    private static int LARGE_BUFFER_SIZE = 256 * 1024;
    private static int SMALL_BUFFER_SIZE = 32 * 1024;

    private static String EMPTY_TEXT = "";

    /**
     * Runs on the thread created by start(), and is also called directly from tryRetry on whatever
     * thread reported the error.
     */
    private Runnable downloadTask = new KwRunnable();

    private Handler callbackHandler;
    /**
     * True means no download loop should run; it starts true, start() clears it before launching
     * the thread, and any state other than PREPARING or DOWNLODING sets it again.
     */
    private boolean stopped = true;
    private CommonBean downloadBean;

    private String retryUrl;
    /**
     * Counts consecutive retries and is reset to 0 after each chunk is written; totalRetries only
     * resets in start(), so a run allows at most 3 retries in a row and 10 in total.
     */
    private int retryCount = 0;
    private int totalRetries = 0;
    /**
     * Chunk size for both the read buffer and each disk write. Only the constructor sets it, to 64
     * KiB.
     */
    private int bufferSize;
    /**
     * Set by pause() so that the PAUSE the download loop reports afterwards is turned into WAITING
     * in notifyStateChanged.
     */
    private boolean pauseRequested = false;
    /**
     * Multiplied by 512 to get the byte budget per one-second window for non-VIP users: 512 * 500
     * = 256000 bytes.
     */
    private int speedLimit = 500;

    // 最后一次下载，速度检测时刻
    private long lastSpeedCheckTime;
    // 最后一次检测时，快照长度
    private long lastCheckedSize;

    /**
     * Every Downloader instance passes this same key to ClickThrottle.
     */
    private static final String PROGRESS_REPORT_KEY = "db_report_progress";

    /**
     * Derives the temporary and final paths from the bean and writes them back into it, so later
     * code reads the paths from the bean.
     */
    public Downloader(CommonBean bean, Handler handler) {
        callbackHandler = handler;
        downloadBean = bean;
        downloadBean.mCachePath = DownloadManager2.getTmpFilePath(bean);
        downloadBean.mFilePath = DownloadManager2.getSafeFilePath(bean);
        bufferSize = 64 * 1024;
    }

    /**
     * Called from notifyStateChanged before the bean's state is replaced. The cache is copied only
     * if it holds at least mFileSize bytes, and it is deleted only once the final file exists, so
     * a failed copy leaves the cache in place.
     */
    private void finishDownload() {
        // 完成时，需要更新设置各项参数
        downloadBean.mDownloadSize = downloadBean.mFileSize;
        downloadBean.mDlProgress = 100;
        downloadBean.mDownloadState = DownloadState.COMPELETED;
        if (FileUtils2.getFileSize(downloadBean.mCachePath) >= downloadBean.mFileSize) {
            FileUtils2.copyFile(downloadBean.mCachePath, downloadBean.mFilePath);
        }
        // 完成后，尝试删除
        if (FileUtils2.exists(downloadBean.mFilePath)) {
            FileUtils2.delete(downloadBean.mCachePath);
        }
        CommonDbDao.getInstance()
                .update("download_table", downloadBean);
    }

    /**
     * 参数检测
     *
     * @return 参数是否合格
     */
    private final boolean validateParams(String url, String dest) {
        // A false result has already been passed to reportError, so callers just return.
        if (StringUtils.isEmpty(url)) {
            reportError(DownloadError.PARAM_ERROR);
            return false;
        }

        if (StringUtils.isEmpty(dest)) {
            reportError(DownloadError.PARAM_ERROR);
            return false;
        }

        return true;
    }

    /**
     * 下载核心方法，从某URL位置下载文件到目标位置，此方法为同步方法，需放到子线程中执行
     *
     * @param url 下载URL
     */
    private final void downloadFromUrl(String url) {
        if (!validateParams(url, downloadBean.mCachePath)) {
            return;
        }
        // If the size is known and the file at getUrlFilePath already holds that many bytes, that
        // file is copied into place and the network is skipped entirely.
        if (downloadBean.mFileSize > 0
                && FileUtils2.getFileSize(DownloadManager2.getUrlFilePath(downloadBean)) >= downloadBean.mFileSize) {
            FileUtils2.copyFile(DownloadManager2.getUrlFilePath(downloadBean),
                    downloadBean.mFilePath);

            if (FileUtils2.exists(downloadBean.mFilePath)) {
                // 完成后，尝试删除
                FileUtils2.delete(DownloadManager2.getUrlFilePath(downloadBean));
            }
            notifyStateChanged(DownloadState.COMPELETED);
            stopped = true;
            return;
        }


        // The cache file is opened before the connection because openCacheFile may reset
        // mDownloadSize and mFileSize, and openConnection then uses those values to choose between
        // probing the length and sending a Range request.
        RandomAccessFile raf = openCacheFile(downloadBean.mCachePath);
        if (raf == null) {
            return;
        }

        long downloadSize = downloadBean.mDownloadSize;
        HttpURLConnection urlConn = null;
        InputStream netStream = null;
        Logger.debug("tracer", "url: " + url);
        // A null connection means openConnection has already reported an error or a completion, so
        // only the file is closed here.
        urlConn = openConnection(url, downloadSize);
        if (urlConn == null) {
            IoUtils.closeQuietly(raf);
            return;
        }
        try {
            // A 200 reply to a ranged request means the server ignored Range and is sending the
            // whole body. The write position and counter are rewound to avoid appending a full
            // copy after the partial data.
            if (downloadSize > 0 && urlConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                // 服务器返回完整内容，从头写入
                raf.seek(0);
                downloadSize = 0;
            }
            netStream = urlConn.getInputStream();
        } catch (IOException e) {
            logError(DownloadError.GET_NETSTREAM_ERROR, e);
            reportError(DownloadError.GET_NETSTREAM_ERROR);
            return;
        }

        try {
            // The buffer collects several reads until it is full. For example, with a 100000-byte
            // file the first write happens at 65536 bytes, then at EOF the remaining 34464 bytes
            // are written and the loop ends.
            byte[] buf = new byte[bufferSize];
            int currentBufferSize = 0;
            while (true) {
                if (!NetworkUtils.isNetworkAvailable()) {
                    reportError(DownloadError.NETWORK_DISCONNECTED);
                    break;
                }

                // Speed limiting applies only when the user is not VIP and AppState.VIP_SPEED is
                // off.
                if (!UserManager.getInstance().isVip() && !AppState.VIP_SPEED) {
                    long sizeDifference = downloadSize - lastCheckedSize;
                    if (sizeDifference > 512 * speedLimit) {
                        long currentCheckingTime = System.currentTimeMillis();
                        // Sleeps out the rest of the one-second window once more than 256000 bytes
                        // have arrived since the last check. With the last check at T and now at
                        // T+300 ms, it sleeps 700 ms. Because lastSpeedCheckTime starts at 0, the
                        // first check never sleeps and only records the time and size. Gaps of 100
                        // ms or less are not slept.
                        long sleepTime = lastSpeedCheckTime + 1000 - currentCheckingTime;
                        if (sleepTime > 100) {
                            try {
                                Logger.verbose("下载", "sleep---" + sleepTime);
                                Thread.sleep(sleepTime);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        lastSpeedCheckTime = currentCheckingTime;
                        lastCheckedSize = downloadSize;
                    }
                }

                if (!stopped) {
                    // Reads only into the unfilled tail of buf, so a short read keeps what is
                    // already buffered.
                    int read = netStream.read(buf, currentBufferSize, bufferSize
                            - currentBufferSize);
                    currentBufferSize = currentBufferSize + (read == -1 ? 0 : read);
                    // A chunk is written when the buffer is full, or at EOF if bytes remain.
                    if (currentBufferSize >= bufferSize
                            || (read == -1 && currentBufferSize > 0)) {
                        // Any successful write counts as progress, so the consecutive-retry budget
                        // starts over.
                        retryCount = 0;
                        raf.write(buf, 0, currentBufferSize);
                        downloadSize = downloadSize + currentBufferSize;
                        // Leaves before updateProgress, so the final percentage and database write
                        // come from the COMPELETED path through finishDownload.
                        if (downloadSize >= downloadBean.mFileSize) {
                            break;
                        }
                        currentBufferSize = 0;
                        updateProgress((int) downloadSize);
                    }
                    // 网络流已读完
                    if (read == -1) {
                        // EOF below the expected size, including EOF with an empty buffer, goes to
                        // reportError, which may retry.
                        if (downloadSize < downloadBean.mFileSize) {
                            reportError(DownloadError.DOWNLOAD_IO_ERROR);
                            return;
                        }
                        break;
                    }
                } else {
                    // stopped was set by pause, userPause or stop. The PAUSE report may become
                    // WAITING in notifyStateChanged.
                    notifyStateChanged(DownloadState.PAUSE);
                    break;
                }
            }

            if (downloadSize >= downloadBean.mFileSize) {
                notifyStateChanged(DownloadState.COMPELETED);
            }
            stopped = true;
            return;
        } catch (IOException e) {
            logError(DownloadError.DOWNLOAD_IO_ERROR, e);
            reportError(DownloadError.DOWNLOAD_IO_ERROR);
            return;
        } catch (Exception e) {
            reportError(DownloadError.DOWNLOAD_WEB_ERROR);
            return;
        } finally {
            IoUtils.closeQuietly(netStream);
            if (null != urlConn) {
                urlConn.disconnect();
            }
            IoUtils.closeQuietly(raf);
        }
    }

    /**
     * Returns null whenever it has already reported an error or a completion; otherwise it returns
     * a configured GET connection.
     */
    private HttpURLConnection openConnection(String url, long downloadSize) {
        HttpURLConnection urlConn = null;
        try {
            urlConn = (HttpURLConnection) new URL(url).openConnection();
        } catch (IOException e) {
            reportError(DownloadError.OPEN_CONNECTION_ERROR);
            return null;
        }
        urlConn.setConnectTimeout(10000);
        urlConn.setReadTimeout(10000);
        // Asks for an uncompressed body, so Content-Length and Range offsets count the same bytes
        // that are written to disk.
        urlConn.setRequestProperty("Accept-Encoding", "identity");
        try {
            urlConn.setRequestMethod("GET");
        } catch (ProtocolException e) {
            reportError(DownloadError.PROTOCOL_ERROR);
            urlConn.disconnect();
            return null;
        }

        // An unknown size (0 or less) makes the connection send the request here to learn the
        // length. With a known size it only adds a Range header.
        if (downloadBean.mFileSize <= 0) {
            try {
                // getResponseCode sends the request. An IOException here is only logged, and the
                // code goes on to read the headers.
                int responseCode = urlConn.getResponseCode();
                AppLog.debug(LOG_TAG, "Response code: " + responseCode);
                if (responseCode == 404) {
                    reportError(DownloadError.NET_ERROR_404);
                    urlConn.disconnect();
                    return null;
                }
            } catch (IOException e2) {
                Logger.debug(LOG_TAG, "exception: "
                        + e2.getMessage());
            }
            urlConn.getContentLength();
            String contentLenStr = urlConn.getHeaderField("Content-Length");
            if ((contentLenStr != null)
                    && !TextHelper.isBlankOrZero(contentLenStr)) {
                try {
                    downloadBean.mFileSize = Long
                            .parseLong(contentLenStr);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    return null;
                }
            }

            Logger.info(LOG_TAG, "文件总大小："
                    + downloadBean.mFileSize);
            this.notifyFileLength(downloadBean.mFileSize);

            // Anything of 5120 bytes or less, including a missing Content-Length that leaves the
            // size at 0, is treated as an unusable length. The size is cleared again before
            // reporting.
            if (downloadBean.mFileSize <= 5 * 1024) {
                // 长度过小
                urlConn.disconnect();
                downloadBean.mFileSize = 0;
                reportError(DownloadError.UNKOWN_FILE_LENGTH);
                return null;
            }

            {
                // 检查本地文件大小，如长度一致，即认为已完成
                boolean isDownloaded = downloadBean.mFileSize == FileUtils2
                        .getFileSize(downloadBean.mCachePath);
                boolean isFileDownloaded = downloadBean.mFileSize == FileUtils2
                        .getFileSize(downloadBean.mFilePath);

                // A length equal to the cache size or the final file size counts as already
                // complete, without reading the body.
                if (isFileDownloaded || isDownloaded) {
                    notifyStateChanged(DownloadState.COMPELETED);
                    urlConn.disconnect();
                    return null;
                }
            }

        } else {
            // The range end is mFileSize itself. For example, resuming at 60000 of 100000 sends
            // "bytes=60000-100000".
            urlConn.setRequestProperty("Range", "bytes=" + downloadSize + "-"
                    + downloadBean.mFileSize);
        }
        return urlConn;
    }

    /**
     * Works out the resume offset from the smaller of the recorded size and the cache file's real
     * length. For example, a recorded 80000 with a 60000-byte file resumes at 60000. Returns null
     * after reporting either completion or an error.
     */
    private RandomAccessFile openCacheFile(String path) {
        RandomAccessFile raf = null;
        try {
            long downloadSize = downloadBean.mDownloadSize;
            long cachedFileSize = FileUtils2.getFileSize(path);
            downloadSize = Math.min(downloadSize, cachedFileSize);
            if (downloadSize == downloadBean.mFileSize && downloadSize != 0) {
                // 如果已下载完成，则退出
                downloadBean.mDownloadSize = downloadBean.mFileSize;
                downloadBean.mDlProgress = 100;
                notifyStateChanged(DownloadState.COMPELETED);
                return null;
            }

            // An unknown total size, or a cache larger than the total, discards the cache and
            // starts from zero. So a download whose size is not yet known always starts fresh.
            if ((downloadSize > downloadBean.mFileSize && downloadBean.mFileSize > 0)
                    || (downloadBean.mFileSize <= 0)) {
                // 本地下载的数据比文件大小还大，则需要清空文件重新下载
                FileUtils2.delete(path);
                downloadBean.mDownloadSize = 0;
                downloadBean.mFileSize = 0;
                downloadSize = 0;
            } else {
                downloadBean.mDownloadSize = downloadSize;
            }
            // "rwd" makes each write of file content reach the storage device synchronously.
            raf = new RandomAccessFile(new File(path), "rwd");
            raf.seek(downloadSize);
        } catch (FileNotFoundException e) {
            Logger.debug(LOG_TAG, "exception："
                    + e.getMessage());
            logError(DownloadError.FILE_NOT_FOUND, e);
            reportError(DownloadError.FILE_NOT_FOUND);
        } catch (IOException e) {
            IoUtils.closeQuietly(raf);
            reportError(DownloadError.FILE_IO_ERROR);
        }
        return raf;
    }

    /**
     * Does nothing while the bean is paused, so a late chunk does not overwrite the paused size.
     */
    private void updateProgress(int downloadSize) {
        if (downloadBean.mDownloadState == DownloadState.PAUSE) {
            return;
        }

        downloadBean.mDownloadSize = downloadSize;
        if (downloadBean.mFileSize != 0) {
            // Computed in double before the cast, e.g. 65536 of 100000 gives 65. It is capped at
            // 100.
            int percent = (int) ((100.0 * downloadSize) / downloadBean.mFileSize);
            downloadBean.mDlProgress = percent > 100 ? 100
                    : percent;
        }

        // 最多每5秒写一次数据库，进度到100时必写
        if (ClickThrottle.isAllowedWithin(PROGRESS_REPORT_KEY, 5000)
                || downloadBean.mDlProgress == 100) {
            // The database is written when ClickThrottle allows it for the shared key within 5000
            // ms, or whenever progress is 100.
            CommonDbDao.getInstance()
                    .update("download_table", downloadBean);
        }

        Logger.debug("tracer", downloadBean.mName + "::"
                + downloadBean.mDlProgress);
        if (callbackHandler != null) {
            // The bean is sent as obj and arg1 is unused. The receiver sees the live bean, not a
            // copy.
            callbackHandler.sendMessage(callbackHandler.obtainMessage(
                    DownloadEvent.PROGRESS_REPORT.ordinal(), 0, 0,
                    downloadBean));
        }
    }

    /**
     * Persists the bean first and then reports FILELENGTH_REPORT. The fileSize argument is not
     * used, because the bean already carries the size.
     */
    private void notifyFileLength(long fileSize) {

        CommonDbDao.getInstance().update("download_table",
                downloadBean);

        if (callbackHandler != null) {
            callbackHandler.sendMessage(callbackHandler.obtainMessage(
                    DownloadEvent.FILELENGTH_REPORT.ordinal(), 0, 0,
                    downloadBean));
        }
    }

    /**
     * Central state setter. It may clear running, may finish the files, stores the state, then
     * posts STATE_CHANGED with the new state's ordinal in arg1.
     */
    private void notifyStateChanged(DownloadState newState) {
        Logger.info(LOG_TAG, "notifyStateChanged: "
                + newState.toString());
        // 停止状态会使后台线程结束
        if ((newState != DownloadState.PREPARING)
                && (newState != DownloadState.DOWNLODING)) {
            stopped = true;
        }

        // 已请求暂停时再次暂停，转为等待状态
        if (newState == downloadBean.mDownloadState
                && newState == DownloadState.PAUSE && pauseRequested) {
            // Trace: pause() sets the bean to PAUSE and pauseRequested to true; the loop then
            // calls this with PAUSE, which matches, so WAITING is stored and posted and the flag
            // clears.
            pauseRequested = false;
            newState = DownloadState.WAITING;
        }

        // finishDownload sets the bean to COMPELETED itself; the next line then stores the same
        // value.
        if (newState == DownloadState.COMPELETED) {
            finishDownload();
        }

        downloadBean.mDownloadState = newState;

        if (callbackHandler != null) {
            callbackHandler.sendMessage(callbackHandler.obtainMessage(
                    DownloadEvent.STATE_CHANGED.ordinal(),
                    newState.ordinal(), 0, downloadBean));
        }
    }

    /**
     * Task body for the download thread and for retries. An empty mDUrl goes straight to FAILED
     * without an error report.
     */
    private class KwRunnable implements Runnable {
        @Override
        public void run() {
            if (!NetworkUtils.isNetworkAvailable()) {
                reportError(DownloadError.NETWORK_DISCONNECTED);
                return;
            }

            // The free-space value is compared directly with SPACE_LIMIT.
            if (SystemUtils.getFreeSpace() < SPACE_LIMIT) {
                reportError(DownloadError.NOT_ENOUGH_SPACE);
                return;
            }

            // DOWNLODING leaves stopped unchanged, so the loop can run.
            notifyStateChanged(DownloadState.DOWNLODING);
            if (StringUtils.isEmpty(downloadBean.mDUrl)) {
                notifyStateChanged(DownloadState.FAILED);
                return;
            } else {
                downloadFromUrl(downloadBean.mDUrl);
            }
        }
    }

    public DownloadState getState() {
        if (downloadBean == null) {
            return DownloadState.FAILED;
        } else {
            return downloadBean.mDownloadState;
        }
    }

    private void logError(final DownloadError type, final Exception e) {
    }

    // 网络可用时重试，连续最多3次、总共最多10次
    private boolean tryRetry() {
        AppLog.trace();
        if (!NetworkUtils.isNetworkAvailable()) {
            return false;
        }

        Logger.debug(LOG_TAG, "retry time:"
                + this.retryCount);
        Logger.debug(LOG_TAG, "network is avaliable");

        // Both counters go up before the limit check. For example, the fourth consecutive failure
        // makes retryCount 4 and ends retrying.
        ++retryCount;
        ++totalRetries;
        if (retryCount > 3 || totalRetries > 10) {
            return false;
        }

        if (retryCount > 1) {
            retryUrl = null;
        }

        stopped = false;
        Logger.info(LOG_TAG, downloadBean.mName + "  重试："
                + retryCount);
        // The retry runs synchronously and re-enters the whole task, so one failing call stack can
        // nest several attempts.
        downloadTask.run();
        return true;
    }

    /**
     * Errors are ignored while the bean is PAUSE or COMPELETED, so a stream broken by a pause is
     * not reported as a failure.
     */
    private void reportError(DownloadError error) {
        DownloadState state = downloadBean.mDownloadState;
        if (state == DownloadState.PAUSE
                || state == DownloadState.COMPELETED) {
            return;
        }
        Logger.debug(LOG_TAG, "error: "
                + error.toString());
        // These errors go straight to FAILED without a retry. All other errors try tryRetry first
        // and return if it started a new attempt.
        if (error == DownloadError.NETWORK_DISCONNECTED
                || error == DownloadError.PARAM_ERROR
                || error == DownloadError.NOT_ENOUGH_SPACE
                || error == DownloadError.NET_ERROR_404
                || error == DownloadError.LIMITED) {
        } else {
            if (tryRetry()) {
                return;
            }
        }

        // The bean's state is set directly, so no STATE_CHANGED message is sent; the ERROR message
        // carries the error ordinal in arg1.
        stopped = true;
        downloadBean.mDownloadState = DownloadState.FAILED;
        if (callbackHandler != null) {
            callbackHandler.sendMessage(callbackHandler.obtainMessage(
                    DownloadEvent.ERROR.ordinal(), error.ordinal(), 0,
                    downloadBean));
        }
    }

    /**
     * Sets PAUSE only on the bean and posts nothing itself. A running loop later reports it, and
     * it ends up WAITING.
     */
    public void pause() {
        if (downloadBean.mDownloadState == DownloadState.COMPELETED) {
            return;
        }
        downloadBean.mDownloadState = DownloadState.PAUSE;
        pauseRequested = true;
        stopped = true;
    }

    public CommonBean getDownloadBean() {
        return downloadBean;
    }

    public int getRid() {
        if (downloadBean == null) {
            return 0;
        }
        return downloadBean.mRid;
    }

    public boolean isRunning() {
        return !stopped;
    }

    public void markFailed() {
        downloadBean.mDownloadState = DownloadState.FAILED;
    }

    /**
     * On a non-UI thread the bean is set to PAUSE beforehand. While running, both branches stop
     * the loop and post PAUSE. When already stopped, only the UI-thread path posts a message;
     * otherwise the bean is changed silently.
     */
    public void userPause(boolean uiThread) {
        Logger.info(LOG_TAG, "用户暂停");
        if (downloadBean.mDownloadState == DownloadState.COMPELETED) {
            return;
        }
        if (!stopped) {
            if (!uiThread) {
                downloadBean.mDownloadState = DownloadState.PAUSE;
            }
            stopped = true;
            notifyStateChanged(DownloadState.PAUSE);
        } else {
            if (uiThread) {
                notifyStateChanged(DownloadState.PAUSE);
            } else {
                downloadBean.mDownloadState = DownloadState.PAUSE;
            }
        }
    }

    /**
     * A running download is paused; a stopped one is queued as WAITING.
     */
    public void pauseOrWait(boolean uiThread) {
        if (isRunning()) {
            userPause(uiThread);
        } else {
            setWaiting(uiThread);
        }
    }

    /**
     * Has an effect only when not running and not complete. On the UI thread it posts WAITING;
     * otherwise it only sets the bean.
     */
    public void setWaiting(boolean uiThread) {
        if (downloadBean.mDownloadState == DownloadState.COMPELETED) {
            return;
        }
        if (stopped) {
            if (uiThread) {
                notifyStateChanged(DownloadState.WAITING);
            } else {
                downloadBean.mDownloadState = DownloadState.WAITING;
            }
        }
    }

    /**
     * Synchronized so two callers cannot both pass the isRunning check and launch two threads.
     */
    public synchronized void start() {
        if (isRunning()) {
            Logger.info(LOG_TAG, "不要重复开始");
            return;
        }
        // 两个文件都不存在时，按无存储权限重新计算路径
        if (!FileUtils2.exists(downloadBean.mFilePath) && !FileUtils2.exists(downloadBean.mCachePath)) {
            // The recomputed paths are saved so later runs use them.
            downloadBean.isHasStorgePermission = false;
            downloadBean.mCachePath = DownloadManager2.getTmpFilePath(downloadBean);
            downloadBean.mFilePath = DownloadManager2.getSafeFilePath(downloadBean);
            CommonDbDao.getInstance().update("download_table",
                    downloadBean);
        }
        // A non-empty final file counts as complete. Its length becomes both sizes, and no thread
        // is started.
        if (FileUtils2.isFile(downloadBean.mFilePath)) {
            long fileSize = FileUtils2.getFileSize(downloadBean.mFilePath);
            if (fileSize != 0) {
                downloadBean.mDownloadSize = fileSize;
                downloadBean.mFileSize = fileSize;
                downloadBean.mDlProgress = 100;
                notifyFileLength(fileSize);

                notifyStateChanged(DownloadState.COMPELETED);
                return;
            }
        }
        // Must be cleared before the thread starts, because the read loop reads only while stopped
        // is false. Both retry counters start over for this run.
        stopped = false;
        retryCount = 0;
        totalRetries = 0;
        notifyStateChanged(DownloadState.PREPARING);
        // The thread is named after the bean's rid.
        Thread downloadThread = new Thread(downloadTask);
        downloadThread.setName("DownloadTask-" + downloadBean.mRid);
        downloadThread.start();
    }

    /**
     * notifyStateChanged(DELET) would also set stopped. Setting it first lets the loop see it
     * before the message is posted.
     */
    public void stop() {
        Logger.info(LOG_TAG, "用户stop");
        stopped = true;
        notifyStateChanged(DownloadState.DELET);
    }

    /**
     * Minimum free space checked before each run; a smaller SystemUtils.getFreeSpace() value makes
     * the run fail with NOT_ENOUGH_SPACE.
     */
    final static public int SPACE_LIMIT = 15; // 手机SD卡所剩空间
}
