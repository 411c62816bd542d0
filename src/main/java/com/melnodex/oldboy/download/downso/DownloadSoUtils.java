/*
 * Downloads a zipped native-library archive through the shared DownloadManager, checks its MD5
 * when one is given, and unpacks it into the app's private libs directory, reporting each stage to
 * a DownloadSoListener. startDownload registers a DownloadTaskListener filtered by URL. That
 * listener's callbacks come from other threads and post messages to a main-looper Handler. The
 * Handler owns the status state machine, drops messages that arrive in the wrong state, and calls
 * the listener, so every listener callback runs on the main thread. A finished download starts
 * unzipInBackground on a new thread, and the .tmp and .zip files are removed on failure and on
 * success.
 */
package com.melnodex.oldboy.download.downso;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;

import com.melnodex.common.BaseApplicatoin;
import com.melnodex.common.log.AppLog2;
import com.melnodex.common.util.FileUtil2;
import com.melnodex.oldboy.download.downfile.DownloadInfo;
import com.melnodex.oldboy.download.downfile.DownloadManager;
import com.melnodex.oldboy.download.downfile.DownloadTaskListener;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 本类用来封装so文件的下载和解压缩
 *
 * 注意： 由于下载和解压缩，都是通过异步的方式来实现的，
 * 外界在收到回调的时候，需要判断当前界面是否已经关闭或销毁。
 */
public class DownloadSoUtils {

    private static final String TAG = DownloadSoUtils.class.getSimpleName();

    /**
     * the status of the downloading.
     */
    public enum STATUS {
        /**
         * Order of the handler's transitions: resetState sets PREPARE, the start message sets
         * DOWNLOAD, a verified download sets DOWNLOAD_FINISH and the unzip start sets UNZIP;
         * FAILED or SUCCESS ends a run.
         */
        STATUS_PREPARE,
        STATUS_DOWNLOAD,
        STATUS_DOWNLOAD_FINISH,
        STATUS_UNZIP,
        STATUS_FAILED,
        STATUS_SUCCESS
    }

    /**
     * Every callback is made from the main-looper handler and is skipped while no listener is set.
     */
    public interface DownloadSoListener {
        /**
         * 下载需要一定的时间，当下载刚一开始时，就会触发本方法
         */
        void onDownloadStart();

        /**
         * 下载过程中的进度反馈。此函数会在下载过程中被周期触发。
         * @param current 当前下载的数据量，单位KB
         * @param total 总共的数据量，单位KB
         */
        void onDownloadProgress(int current, int total);

        /**
         * 下载成功后，触发本方法
         */
        void onDownloadFinished();

        /**
         * 下载失败后，触发本方法
         * @param reason 下载失败的原因。
         */
        void onDownloadFailed(String reason);

        /**
         * 解压缩需要一定时间，当解压缩开始时，会触发本方法
         */
        void onUnzipStart();

        /**
         * 解压缩成功后，触发本方法
         */
        void onUnzipFinished();

        /**
         * 解压缩失败后，调用本方法
         * @param reason 解压缩失败的原因。
         */
        void onUnzipFailed(String reason);
    }

    /**
     * The worker threads and DownloadManager callbacks post these codes to the handler; they only
     * need to be distinct within it.
     */
    private static final int MESSAGE_DOWNLOAD_START = 2200;
    private static final int MESSAGE_DOWNLOAD_PROGRESS = 2201;
    private static final int MESSAGE_DOWNLOAD_FAILED = 2202;
    private static final int MESSAGE_DOWNLOAD_SUCCESS = 2203;
    private static final int MESSAGE_UNZIP_START = 2204;
    private static final int MESSAGE_UNZIP_FAILED = 2205;
    private static final int MESSAGE_UNZIP_SUCCESS = 2206;

    private String downloadUrl;
    private String fileName;
    /**
     * This path is concatenated directly with fileName, so it must end with a separator: with
     * "/sdcard/so/" and "ffmpeg" the temp file is /sdcard/so/ffmpeg.tmp and the archive is
     * /sdcard/so/ffmpeg.zip.
     */
    private String savePath;
    /**
     * When null, onTaskFinish skips the MD5 comparison and accepts any finished download.
     */
    private String md5;
    private DownloadSoListener listener;

    /*已下载的数据量，单位KB*/
    private int progress = 0;
    private int totalSize;
    private STATUS status = STATUS.STATUS_PREPARE;
    /**
     * True from startDownload until a failure or a finished unzip; it blocks a second concurrent
     * run and makes isReady return false.
     */
    private boolean downloading = false;
    /**
     * The listener registered with DownloadManager for the current run; it is unregistered and
     * cleared once the download succeeds or fails.
     */
    private DownloadTaskListener downloadTask;

    public DownloadSoUtils(String remoteUrl, String localPath, String saveName,@Nullable String md5) {
        AppLog2.debug(TAG,"down_url== "+remoteUrl);
        this.downloadUrl = remoteUrl;
        this.savePath = localPath;
        this.fileName = saveName;
        this.md5 = md5;
    }
    /**
     * Bound to the main looper, so status, progress and listener calls are all handled on the main
     * thread, whatever thread posted the message.
     */
    private  Handler handler = new Handler(Looper.getMainLooper()){

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_DOWNLOAD_START:
                    AppLog2.debug(TAG, "receive MESSAGE_DOWNLOAD_START");
                    // Only the first start message of a run moves PREPARE to DOWNLOAD; a repeated
                    // start is ignored.
                    if (status == STATUS.STATUS_PREPARE) {
                        status = STATUS.STATUS_DOWNLOAD;
                        if (null != listener) {
                            listener.onDownloadStart();
                        }
                        AppLog2.debug(TAG, "begin download now! inform the listener.");
                    }
                    break;

                case MESSAGE_DOWNLOAD_PROGRESS:
                    if (status == STATUS.STATUS_DOWNLOAD) {
                        progress = msg.arg1;
                        totalSize = msg.arg2;
                        if (null != listener) {
                            listener.onDownloadProgress(progress, totalSize);
                        }
                    } else {
                        AppLog2.debug(TAG,"discard MESSAGE_DOWNLOAD_PROGRESS, because of wrong status. mStatus = " + status);
                    }
                    break;

                case MESSAGE_DOWNLOAD_FAILED:
                    String reason = "未知错误";
                    if (msg.obj instanceof String) {
                        reason = (String)msg.obj;
                    }
                    // A failure outside DOWNLOAD, such as a second one after the first already set
                    // FAILED, is only logged, so the listener hears of at most one download
                    // failure per run.
                    if (status == STATUS.STATUS_DOWNLOAD) {
                        handleDownloadFailed(reason);
                    } else {
                        AppLog2.debug(TAG,"MESSAGE_DOWNLOAD_FAILED discarded because of the wrong status.");
                    }
                    // The DownloadManager listener is unregistered whatever the status, so
                    // callbacks for this run stop reaching the handler.
                    DownloadManager.getInstance().removeListener(downloadTask);
                    downloadTask = null;
                    break;

                case MESSAGE_DOWNLOAD_SUCCESS:
                    if (status == STATUS.STATUS_DOWNLOAD) {
                        AppLog2.debug(TAG,"MESSAGE_DOWNLOAD_SUCCESS received from the so-download thread.");
                        handleDownloadFinished();
                    } else {
                        AppLog2.debug(TAG,"MESSAGE_DOWNLOAD_SUCCESS discarded because of the wrong status.");
                    }
                    DownloadManager.getInstance().removeListener(downloadTask);
                    downloadTask = null;
                    break;

                case MESSAGE_UNZIP_START:
                    // Unzip may start only after a verified download, which also keeps a stray
                    // start message from calling onUnzipStart again.
                    if (status == STATUS.STATUS_DOWNLOAD_FINISH) {
                        AppLog2.debug(TAG, "MESSAGE_UNZIP_START received, begin unzip");
                        status = STATUS.STATUS_UNZIP;
                        if (null != listener) {
                            listener.onUnzipStart();
                        }
                    } else {
                        AppLog2.debug(TAG, "the second MESSAGE_UNZIP_START discarded! because of wrong status.");
                    }
                    break;

                case MESSAGE_UNZIP_FAILED:
                    String failedReason = "未知错误";
                    if (msg.obj instanceof String) {
                        failedReason = (String)msg.obj;
                    }
                    AppLog2.debug(TAG, "so-unzip thread failed!");
                    // Unlike the download results, unzip results are acted on without any status
                    // check.
                    handleUnzipFailed(failedReason);
                    break;

                case MESSAGE_UNZIP_SUCCESS:
                    AppLog2.debug(TAG, "so-unzip thread success!");
                    handleUnzipFinished();
                    break;

                default:
                    break;
            }
            
        }
    };

    /**
     * 下载过程中，出现错误，进行回调处理
     * @param reason 下载失败的原因
     */
    private void handleDownloadFailed(String reason) {
        // Both the partial .tmp and any renamed .zip are removed before reporting, so the next run
        // starts from nothing.
        cleanTempFiles();
        status = STATUS.STATUS_FAILED;
        if (null != listener) {
            listener.onDownloadFailed(reason);
        }
        AppLog2.debug(TAG,"at least one of the download threads failed! inform the listener and quit.");
        // Cleared only after the listener has run, so a startDownload called from inside
        // onDownloadFailed returns without starting a run.
        downloading = false;
    }

    private void handleDownloadFinished() {
        status = STATUS.STATUS_DOWNLOAD_FINISH;
        if (null != listener) {
            listener.onDownloadFinished();
        }
        // Extraction starts at once on a new thread; its start message reaches the handler later,
        // when status is already DOWNLOAD_FINISH.
        startUnzip();
        AppLog2.debug(TAG,"all download threads success! ready to unzip. inform the listener.");
    }

    private void handleUnzipFailed(String reason) {
        AppLog2.debug(TAG,"at least one of the both unzip threads failed! inform the listener and quit.");
        cleanTempFiles();
        status = STATUS.STATUS_FAILED;
        if (null != listener) {
            listener.onUnzipFailed(reason);
        }
        downloading = false;
    }

    private void handleUnzipFinished() {
        status = STATUS.STATUS_SUCCESS;
        if (null != listener) {
            listener.onUnzipFinished();
        }
        // The archive is deleted only now because unzipInBackground reads from the .zip until it
        // finishes.
        cleanTempFiles();
        downloading = false;
    }

    private void startUnzip() {
        // Extracts into the Context directory for "libs", the same one isReady checks, reading the
        // archive that onTaskFinish renamed from .tmp to .zip.
        unzipInBackground("libs",savePath + fileName + ".zip");
    }

    /**
     * 清除运行过程中产生的临时文件
     */
    private void cleanTempFiles() {
        FileUtil2.deleteFile(savePath + fileName + ".tmp");// 下载过程中的临时文件
        FileUtil2.deleteFile(savePath + fileName + ".zip");// 下载成功之后的临时文件
    }

    /**
     * 解压缩主体函数，实际进行解压缩的代码。
     * @param parentPath 解压缩后存放so文件的父目录
     * @param zipPath 需要解缩的zip文件的路径
     */
    private void unzipInBackground(final String parentPath, final String zipPath) {
        new Thread(new Runnable() {			
			@Override
			public void run() {
		        try {
		            // Posted before the archive is opened, so the handler reaches UNZIP and tells
		            // the listener before any failure message that may follow.
		            handler.sendEmptyMessage(MESSAGE_UNZIP_START);
		            ZipInputStream zin = new ZipInputStream(new FileInputStream(zipPath));
		            BufferedInputStream bin = new BufferedInputStream(zin);
		            File unzipPath = BaseApplicatoin.getContext().getDir(parentPath, Context.MODE_PRIVATE);
		            AppLog2.debug(TAG,"unzip path = " + unzipPath.getAbsolutePath());
		             
		            String path = "";
		            ZipEntry entry;
		            try {
		                // Canonical paths resolve ".." segments, so the check below compares the
		                // real target locations.
		                String basePath = unzipPath.getCanonicalPath();
		                while ((entry = zin.getNextEntry()) != null) {
		                    File tmp = new File(unzipPath, entry.getName());
		                    String tmpPath = tmp.getCanonicalPath();
		                    // An entry that resolves outside the base directory, such as
		                    // "../x.so", throws an IOException that ends the whole extraction and
		                    // is reported as an unzip failure.
		                    if (!tmpPath.equals(basePath) && !tmpPath.startsWith(basePath + File.separator)) {
		                        throw new IOException("invalid zip entry: " + entry.getName());
		                    }
		                    // Creates missing parents for an entry such as "a/b.so" that is listed
		                    // without a separate "a/" directory entry.
		                    if (!tmp.exists()) {
		                        path = tmp.getParent();
		                        File dir = new File(path);
		                        dir.mkdirs();
		                    }
		                    if (entry.isDirectory()) {
		                        tmp.mkdirs();
		                        continue;
		                    }
		                    // An existing regular file is replaced; if a directory has that name,
		                    // opening the stream on it throws and the extraction fails in the
		                    // IOException branch.
		                    if (tmp.exists()) {
		                        if (tmp.isFile()) {
		                            tmp.delete();
		                        }
		                    }
		                    FileOutputStream fout = new FileOutputStream(tmp);
		                    BufferedOutputStream bout = new BufferedOutputStream(fout);
		                    int b;
		                    // bin wraps zin, so read returns -1 at the end of the current entry
		                    // rather than of the archive, and the next getNextEntry continues from
		                    // there.
		                    while ((b = bin.read()) != -1) {
		                        bout.write(b);
		                    }

		                    bout.close();
		                    fout.close();
		                }

		                bin.close();
		                zin.close();

		                // Sent only after every entry has been written, since any IOException
		                // above skips it.
		                Message msg = new Message();
		                msg.what = MESSAGE_UNZIP_SUCCESS;
		                handler.sendMessage(msg);
		            } catch (IOException e) {
		                Message msg = new Message();
		                msg.what = MESSAGE_UNZIP_FAILED;
		                msg.obj = e.getMessage();
		                handler.sendMessage(msg);
		                e.printStackTrace();
		            }
		        } catch (FileNotFoundException e) {
		            Message msg = new Message();
		            msg.what = MESSAGE_UNZIP_FAILED;
		            msg.obj = e.getMessage();
		            handler.sendMessage(msg);
		            e.printStackTrace();
		        }
			}
		}).start();
    }

    /**
     * totalSize and the listener keep their values; only progress and status restart for a new
     * run.
     */
    private void resetState() {
        progress = 0;
        status = STATUS.STATUS_PREPARE;
    }

    public void setListener(DownloadSoListener listener) {
        synchronized (this) {
            this.listener = listener;
        }
    }

    public boolean isReady() {
        File dir = BaseApplicatoin.getContext().getDir("libs", Context.MODE_PRIVATE);
        File file = new File(dir, fileName);
        // Requires an entry named fileName in the libs directory; a directory of that name also
        // passes.
        if (!file.exists() && !file.isDirectory()) {
            return false;// so文件都没有下载，当然不可能准备完毕了
        }
        synchronized (this) {
            // 如果当前正在下载文件，则表示文件还没准备完毕
            return !downloading;
        }
    }

    /**
     * 开始下载so文件。
     * 下载和解压缩的结果，通过监听器回调。
     */
    public void startDownload() {
        // The test and set of downloading happen under one lock, so two callers cannot both start
        // a run, and a run that reached SUCCESS is never restarted by this object.
        synchronized (this) {
            if (downloading) {
                return;
            }
            if (status == STATUS.STATUS_SUCCESS) {
                // so文件已经下载到本地并且解压缩完成，不需要再下载了。
                return;
            }
            // 将标志位设为正在下载。
            downloading = true;
        }

        // Leftovers of an earlier run are removed before the new download writes to the .tmp path.
        cleanTempFiles();
        resetState();
        File f = new File(savePath);
        if(!f.isDirectory() && !f.mkdirs()) {
            // The start message is posted first because the handler acts on a failure only in
            // DOWNLOAD; without it the failure would be dropped and the listener never told.
            handler.sendEmptyMessage(MESSAGE_DOWNLOAD_START);
            Message message = new Message();
            message.what = MESSAGE_DOWNLOAD_FAILED;
            message.obj = "dir error: " + savePath;
            handler.sendMessage(message);
            return;
        }

        final String tempPath = savePath + fileName + ".tmp";

        // The listener is registered with the shared DownloadManager, so each callback ignores
        // tasks whose url is not downloadUrl.
        downloadTask = new DownloadTaskListener() {
            @Override
            public void onTaskFinish(DownloadInfo task) {
                if (task.url!= null && task.url.equals(downloadUrl)) {
                    // Hashes the file at the task's savePath; the result is compared only when an
                    // expected md5 was given.
                    String down_file_md5= FileUtil2.getFileMd5(new File(task.savePath));
                    AppLog2.debug(TAG,"down_file_md5:"+down_file_md5);
                    if (md5 != null && !md5.equals(down_file_md5)) {
                        AppLog2.debug(TAG,"md5-verification of the downloaded so file failed.");
                        Message message = new Message();
                        message.what = MESSAGE_DOWNLOAD_FAILED;
                        message.obj = "MD5 validation failed";
                        handler.sendMessage(message);
                    }else{
                        // Renaming .tmp to .zip marks an accepted archive; startUnzip and
                        // cleanTempFiles depend on that name.
                        boolean result = FileUtil2.renameFile(savePath + fileName + ".tmp", savePath + fileName + ".zip");
                        if (!result) {
                            AppLog2.debug(TAG,"fail to rename the downloa ded so file.");
                            Message message = new Message();
                            message.what = MESSAGE_DOWNLOAD_FAILED;
                            message.obj = "rename failed";
                            handler.sendMessage(message);
                        }
                        // send download success message.
                        Message message = new Message();
                        message.what = MESSAGE_DOWNLOAD_SUCCESS;
                        handler.sendMessage(message);
                    }
                }
            }

            @Override
            public void onTaskStart(DownloadInfo task) {
                if (task.url != null && !task.url.equals(downloadUrl)) {

                }
            }

            @Override
            public void onTaskFail(DownloadInfo task, int reason) {
                if (task.url != null && task.url.equals(downloadUrl)) {
                    AppLog2.error(TAG, "onDownloadFailed: reason");
                    Message message = new Message();
                    message.what = MESSAGE_DOWNLOAD_FAILED;
                    message.obj = "reason：" + reason;
                    if (task != null) {
                        message.obj = message.obj + "(" + task.savePath + "  " + task.startPos + "  " + task.endPos + ")";
                    }
                    handler.sendMessage(message);
                }
            }

            @Override
            public void onTaskProgress(DownloadInfo task) {
                if (task.url != null && task.url.equals(downloadUrl)) {
                    Message message = new Message();
                    message.what = MESSAGE_DOWNLOAD_PROGRESS;
                    // startPos is treated as bytes done and endPos as total bytes: 3145728 of
                    // 10485760 gives arg1 3072 and arg2 10240 KB.
                    long totalSize = task.endPos;
                    long currentSize = task.startPos;
                    // With a zero total both args stay 0, and the handler reports 0 of 0.
                    if (totalSize != 0 ){
                        message.arg1 = (int)(currentSize / 1024);
                        message.arg2 = (int)(totalSize / 1024);
                    }
                    handler.sendMessage(message);
                }
            }

            @Override
            public void onTaskCancel(DownloadInfo task) {
                if (task.url != null && task.url.equals(downloadUrl)) {
                    AppLog2.error(TAG, "onDownloadCancel: reason");
                    Message message = new Message();
                    // The listener is told of a cancelled task as a download failure.
                    message.what = MESSAGE_DOWNLOAD_FAILED;
                    message.obj = "download cancel";
                    handler.sendMessage(message);
                }
            }
        };
        // Registered before the download is requested, so no early callback is missed.
        DownloadManager.getInstance().addListener(downloadTask);

        // Queued before the download is requested, so it comes ahead of any progress or result
        // message on the handler queue.
        handler.sendEmptyMessage(MESSAGE_DOWNLOAD_START);
        DownloadManager.getInstance().startDownload(downloadUrl, tempPath, downloadUrl);
    }

    /**
     * The last progress in KB that the handler saw; 0 before the first progress message of a run.
     */
    public int getProgress() {
        return progress;
    }

    public STATUS getStatus() {
        synchronized (this) {
            return status;
        }
    }
}
