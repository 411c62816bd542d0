/*
 * Copies one local file into a file on a USB drive's filesystem on an AsyncTask worker thread, and
 * reports its state and progress as EventBus events. onPreExecute posts a start event carrying the
 * task info. doInBackground streams the source in chunks and publishes the target's length after
 * each chunk. onProgressUpdate turns that length into a percent and a speed. onPostExecute
 * refreshes UsbMgr's free space and posts success or failure. totalSize, set in the constructor,
 * and startTime, set just before the copy loop, are shared with onProgressUpdate.
 */
package com.melnodex.oldboy.device.usb;

import android.os.AsyncTask;
import android.util.Log;

import com.melnodex.base.utils.CustomToast;
import com.melnodex.oldboy.event.EventBus;
import com.melnodex.oldboy.event.model.UsbCopyProgressEvent;
import com.melnodex.oldboy.event.model.UsbCopyStateEvent;
import com.melnodex.oldboy.thirdparty.umeng.AnalyticsManager;
import com.github.mjdev.libaums.fs.FileSystem;
import com.github.mjdev.libaums.fs.UsbFile;
import com.github.mjdev.libaums.fs.UsbFileStreamFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;

public class FileCopyTask extends AsyncTask<Void, Long, Boolean> {
    private static final String TAG = FileCopyTask.class.getSimpleName();

    private File sourceFile;
    private UsbFile targetFile;
    private FileSystem fileSystem;
    private CopyTaskInfo builder;
    private long totalSize;
    private long startTime;

    public FileCopyTask(File sourceFile, UsbFile targetFile, FileSystem fs, CopyTaskInfo builder) {
        this.sourceFile = sourceFile;
        this.targetFile = targetFile;
        this.fileSystem = fs;
        // The source length is read once, so every percent is measured against the file's size at
        // construction time.
        totalSize = sourceFile.length();
        this.builder = builder;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        // This timestamp is taken before the streams are opened, so the logged copy time includes
        // opening them, unlike startTime.
        long current = System.currentTimeMillis();

        InputStream is = null;
        OutputStream os;

        /*
         * The file is copied in blocks of about 2MB; after each block the number of
         * bytes written to the target file so far is reported as progress.
         */
        byte[] bytes = new byte[1020 * 1024 * 2];
        int count;

        try {
            is = new FileInputStream(sourceFile);
            os = UsbFileStreamFactory.createBufferedOutputStream(targetFile, fileSystem);

            // The speed is measured from here, after the streams are open, so stream setup does
            // not lower the reported rate.
            startTime = System.currentTimeMillis();
            while ((count = is.read(bytes)) != -1) {
                os.write(bytes, 0, count);
                // The target file's own length is reported, not a running count of bytes read.
                publishProgress(targetFile.getLength());
            }

            // Closing the buffered output stream flushes the bytes still held in its buffer to the
            // drive, so the copy is not complete until this returns.
            os.close();
            is.close();
        } catch (IOException e) {
            UsbMgr instance = UsbMgr.getInstance();
            // UsbMgr's readiness decides which message is shown, so a general failure can be told
            // apart from the drive being disconnected.
            if (instance.isDeviceReady()) {
                CustomToast.show("拷贝失败");
            } else {
                CustomToast.show("拷贝失败: U盘已断开连接");
            }
            HashMap<String, String> map = new HashMap<>();
            map.put("copy_task", e.getMessage());
            AnalyticsManager.Ins_Analytics.sendEvent("event_usb_copy_error", map);
            Log.e(TAG, "error copying!", e);
            // Returning false makes onPostExecute post state 0 and skip the success toast; the
            // failure toast has already been shown here.
            return false;
        }

        Log.d(TAG, "copy time: " + (System.currentTimeMillis() - current));

        return true;
    }

    @Override
    protected void onPreExecute() {
        EventBus.post(new UsbCopyStateEvent(-1, builder));
        AnalyticsManager.Ins_Analytics.sendEvent("event_usb_copy","拷贝开始");
    }

    @Override
    protected void onPostExecute(Boolean success) {
        // Free space is refreshed on both success and failure, since a partial copy may also have
        // used space.
        UsbMgr.getInstance().freeSize = UsbMgr.getInstance().getAvailableSpace();
        if (success) {
            CustomToast.show("拷贝成功");
            EventBus.post(new UsbCopyStateEvent(1));
            AnalyticsManager.Ins_Analytics.sendEvent("event_usb_copy","拷贝成功");
        } else {
            EventBus.post(new UsbCopyStateEvent(0));
            AnalyticsManager.Ins_Analytics.sendEvent("event_usb_copy","拷贝失败");
        }
    }

    @Override
    protected void onProgressUpdate(Long... values) {
        // For example, 52,428,800 bytes written out of 104,857,600 after 2,000 ms gives 50 percent
        // and a speed of 50 MB over 2 s, which is 25. The speed is in megabytes per second.
        // Multiplying by 100 is done in long arithmetic, so large files do not overflow.
        int progress = (int) (100 * values[0] / totalSize);
        long nowTime = System.currentTimeMillis() - startTime;
        int kSize = (int) ((1.0F * values[0] / 1024 / 1024 / nowTime) * 1000);
        EventBus.post(new UsbCopyProgressEvent(progress, kSize));

    }
}
