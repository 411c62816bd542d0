/*
 * Downloads an APK into a cache file that can be resumed, shows progress in a notification, and
 * opens the installer when done. onPreExecute posts the notification, plus a dialog for a forced
 * update of this app's own package. doInBackground runs prepareCache to choose skip, resume or
 * restart, then calls downloadFile with this object as its DownloadCallback. The callbacks store
 * byte counts in preferences under keys built from cacheName and publish progress. onPostExecute
 * reports the outcome and clears appName from the running set. mRunning and Cancel are static, so
 * every instance shares them.
 */
package com.melnodex.oldboy.download.downfile;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.widget.RemoteViews;

import com.melnodex.base.utils.CustomToast;
import com.melnodex.oldboy.device.dlna.errors.NetworkUtils;
import com.melnodex.base.utils.PrefUtils;
import com.melnodex.oldboy.App;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.data.mgr.UpdateManager;
import com.melnodex.oldboy.log.Logger;
import com.melnodex.oldboy.storage.StoragePaths;
import com.melnodex.oldboy.thirdparty.umeng.AnalyticsManager;
import com.melnodex.oldboy.ui.utils.notification.NotificationHelper;
import com.melnodex.common.util.FileUtils2;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;

public class DownloadAppTask extends AsyncTask<Void, Integer, Boolean> implements DownloadCallback {

  private static final String TAG = DownloadAppTask.class.getSimpleName();
  /**
   * Holds the appName of each task in progress. The constructor adds the name and onPostExecute
   * removes it.
   */
  public static HashSet<String> mRunning = new HashSet<String>();
  private Context context;
  private String url;
  private String appName;
  private String packageName;
  private String cacheKey;
  private String cachePath;
  private String cacheName;
  /**
   * Set by prepareCache, which makes it false only when the cached file already holds all
   * totalSize bytes.
   */
  private boolean needDownload = false;
  /**
   * Every constructor resets this to false. While it is true, progress notifications are skipped
   * and onPostExecute reports a cancel.
   */
  public static boolean Cancel = false;
  private final int NOTIFY_ID_PROGRESS = 1922;
  private final int NOTIFY_ID_FAILED = 1923;
  private final int NOTIFY_ID_SUCCESS = 1924;
  private NotificationManager notificationManager = null;
  private Notification failNotification = null;
  private Notification finishNotification = null;
  private Notification progressNotification = null;
  private ProgressDialog progressDialog;
  /**
   * -1 means the size is not known yet. currentSize is the byte offset the download resumes from.
   */
  public long totalSize = -1;
  public long currentSize = 0;

  /**
   * Writes url into savePath from byte startPos and returns true only if the byte count reaches
   * the full size. onTotalSizeKnown is called once and onDownloadProgress on each gain of two or
   * more percent. onDownloadComplete is called on success, and onDownloadFailed(0) only when the
   * size is unknown. An IOException returns false with no callback.
   */
  public static boolean downloadFile(String url, String savePath, long startPos, DownloadCallback callback) {

    Logger.log(TAG, "download soft: url = " + url);
    Logger.log(TAG, "download soft: path = " + savePath);
    Logger.log(TAG, "start_pos = " + startPos);

    try {
      URL myFileUrl = new URL(url);
      HttpURLConnection conn = (HttpURLConnection) myFileUrl.openConnection();

      Logger.log(TAG, "download soft: conn = " + conn.toString());
      // Asks for startPos to the end; a server that honours this answers 206 with only the
      // remaining bytes.
      conn.setRequestProperty("RANGE", "bytes=" + startPos + "-");
      conn.connect();
      Logger.log(TAG, "download soft: connect finished!");
      long fileSize = conn.getContentLength();
      // A 206 length covers only the remaining bytes, so startPos is added back, e.g. 4000 done
      // plus 6000 sent gives 10000. A 200 sends the whole file, so writing restarts at offset 0.
      if (fileSize > 0 && conn.getResponseCode() == HttpURLConnection.HTTP_PARTIAL) {
        fileSize += startPos;
      } else if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
        startPos = 0;
      }
      // A missing content length reads as -1, so the download fails before the file is opened.
      if (fileSize <= 0) {
        Logger.log(TAG, "download soft: filesize Error! filesize= " + fileSize);
        if (callback != null) {
          callback.onDownloadFailed(0);
        }
        return false;
      }
      if (callback != null) {
        callback.onTotalSizeKnown(fileSize);
      }
      Logger.log(TAG, "download soft: filesize = " + fileSize);

      InputStream is = conn.getInputStream();
      // "rw" creates the file or opens it without truncating, so bytes before startPos stay in
      // place.
      RandomAccessFile oss = new RandomAccessFile(savePath, "rw");
      oss.seek(startPos);

      byte[] buf = new byte[10240];
      int len = 0;
      long downLoadSize = startPos;
      // Starting from the share already done means the first callback reports only new progress.
      long percent = 100 * startPos / fileSize;

      while ((len = is.read(buf, 0, 10240)) > 0) {
        oss.write(buf, 0, len);
        downLoadSize += len;
        long newPercent = 100 * downLoadSize / fileSize;
        // The test is strictly greater than 1. With fileSize 10000 and percent 0, 199 bytes gives
        // 1 and no callback, while 200 bytes gives 2 and fires one.
        if (callback != null && newPercent - percent > 1) {
          callback.onDownloadProgress(downLoadSize);
          percent = newPercent;
        }
      }
      oss.close();
      conn.disconnect();
      // If the stream ends early, the method returns false without onDownloadComplete, and the
      // written bytes stay in the file.
      if (downLoadSize < fileSize) {
        return false;
      }
      if (callback != null) {
        callback.onDownloadComplete();
      }
      return true;
    } catch (MalformedURLException e) {
      e.printStackTrace();
      return false;
    } catch (IOException e2) {
      e2.printStackTrace();
      return false;
    }
  }

  /**
   * Takes the cache name from the last URL path segment and reads back totalSize and currentSize
   * to set the start offset and needDownload. Every path returns true.
   */
  private boolean prepareCache() {

    String fileName = url.substring(url.lastIndexOf("/") + 1);
    cacheName = fileName.toLowerCase();
    Logger.log(TAG, "mCacheName = " + cacheName);
    // The test is contains, not endsWith. For example ".../App.APK?v=2" becomes "app.apk?v=2" and
    // gets no suffix.
    if (!cacheName.contains(".apk")) {
      cacheName += ".apk";
    }

    cachePath = StoragePaths.getDir(3) + "/" + cacheName;
    Logger.log(TAG, "download soft: cachePath = " + cachePath);

    totalSize = PrefUtils.getLong(cacheName+":total", -1L);
    currentSize = PrefUtils.getLong(cacheName+":current", 0L);
    Logger.log(TAG, "download soft: totalLength = " + totalSize + "; currentLength = " + currentSize);
    needDownload = true;

    File cacheFile = new File(cachePath);
    // Stored counts are trusted only if the file exists, is writable and is a regular file whose
    // length equals currentSize. For example, total 10000 and current 4000 with a 4000-byte file
    // resumes at 4000, but a 4500-byte file is deleted and the download restarts at 0.
    if (totalSize > 0 && currentSize >= 0) {
      if (currentSize <= totalSize) {
        if (cacheFile.exists() && cacheFile.canWrite() && cacheFile.isFile() && cacheFile.length() == currentSize) {
          if (currentSize == totalSize) {
            needDownload = false;
          }
          return true;
        } else {
          if (cacheFile.exists()) {
            cacheFile.delete();
          }
          currentSize = 0;
        }
      } else {
        if (cacheFile.exists()) {
          cacheFile.delete();
        }
        currentSize = 0;
        totalSize = -1;
      }
    }

    return true;
  }

  /**
   * Builds a custom view with a 0–100 bar. Tapping it reopens the context's own activity class as
   * single-top. onProgressUpdate later edits this same notification instead of building a new one.
   */
  private void showProgressNotification(int progress) {
    if (Cancel) {
      return;
    }

    CharSequence tickerText = appName;
    Context context = this.context;
    Intent notificationIntent = new Intent(context, context.getClass());
    notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
    RemoteViews contentView = new RemoteViews(this.context.getPackageName(), R.layout.download_notif_layout);
    contentView.setProgressBar(R.id.down_progress_bar, 100, progress, false);
    contentView.setTextViewText(R.id.down_tv, "正在下载" + appName + "...");
    progressNotification = NotificationHelper.getInstance().newAppDownBuilder(this.context).setSmallIcon(R.drawable.icon_download)
        .setTicker(tickerText).setWhen(System.currentTimeMillis()).setContentIntent(PendingIntent.getActivity(this.context, 0, notificationIntent, 0))
        .setContent(contentView).build();
    notificationManager.notify(NOTIFY_ID_PROGRESS, progressNotification);
  }

  /**
   * Progress and max are set in kilobytes by onDownloadProgress, and the dialog cannot be
   * dismissed with Back.
   */
  private void showProgressDialog() {
    progressDialog = new ProgressDialog(context);
    progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
    Drawable bar = context.getResources().getDrawable(
        R.drawable.down_progress_style);
    progressDialog.setProgressDrawable(bar);
    progressDialog.setCancelable(false);// 设置是否可以通过点击Back键取消
    progressDialog.setIndeterminate(false);// 设置进度条是否为不明确
    progressDialog.setTitle("下载更新");
    progressDialog.setMessage("正在下载更新，请耐心等待.....");
    progressDialog.show();
  }

  private DownloadAppTask() {
  }

  /**
   * The duplicate check is keyed by appName, though analytics use packageName. A duplicate is
   * cancelled before it runs, so onCancelled replaces onPostExecute and the name stays with the
   * task that owns it.
   */
  public DownloadAppTask(Context context, String appName, String pkgName, String url) {
    this.context = context;
    Cancel = false;
    this.appName = appName;
    this.packageName = pkgName;
    this.url = url;
    notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    if (mRunning.contains(appName)) {
      Logger.log(TAG, appName + " download task exists! cancel this!");
      this.cancel(true);
    } else {
      mRunning.add(appName);
      Logger.log(TAG, "DownloadAppTask start!");
    }
  }

  @Override
  public void onDownloadStarted() {
  }

  @Override
  public void onDownloadComplete() {
    // Storing current equal to total lets the next prepareCache find a matching file and skip the
    // download.
    PrefUtils.putLong(cacheName+":current", totalSize);
    publishProgress(100, 100);
  }

  @Override
  public void onDownloadProgress(long downSize) {
    // Called from downloadFile on the background thread. Progress is a percentage, e.g. 5000 of
    // 10000 bytes gives 50.
    currentSize = downSize;
    Logger.log(TAG, "onDownloadProgtess, " + "downSize = " + downSize
        + ", totalSize = " + totalSize + ", progress = "
        + currentSize * 100 / totalSize);
    PrefUtils.putLong(cacheName+":current", downSize);
    int progress = (int) (currentSize * 100 / totalSize);
    publishProgress(100, progress);

    if (progressDialog != null) {
      // Kilobytes keep the values within int range: 10485760 bytes gives a max of 10240, and the
      // text reads "5.00M/10.00M" at half way.
      progressDialog.setProgress((int) (downSize / 1024));
      progressDialog.setMax((int) (totalSize / 1024));
      float mtotal = (float) totalSize / 1024 / 1024;
      progressDialog.setProgressNumberFormat(String.format("%.2fM/%.2fM",
          (float) downSize / 1024 / 1024, mtotal));
    }

  }

  @Override
  public void onTotalSizeKnown(long totalSize) {
    // The total is always stored. A total that differs from the one in memory resets currentSize
    // to 0.
    PrefUtils.putLong(cacheName+":total", totalSize);
    if (this.totalSize != totalSize) {
      this.totalSize = totalSize;
      currentSize = 0;
      if (progressDialog != null) {
        progressDialog.setMax((int) (totalSize / 1024));
      }
    }
  }

  @Override
  public void onDownloadFailed(int errCode) {
  }

  /**
   * Meant for the caller when leaving. It sends an event if the download stopped partway, then
   * removes all three notifications.
   */
  public void exitDownload() {
    if (notificationManager != null) {
      if (currentSize != 0 && totalSize != 0
          && currentSize < totalSize) {
        AnalyticsManager.Ins_Analytics.sendEvent("update_not_down_all_exit");
      }
      notificationManager.cancel(NOTIFY_ID_SUCCESS);
      notificationManager.cancel(NOTIFY_ID_PROGRESS);
      notificationManager.cancel(NOTIFY_ID_FAILED);
    }
  }

  /**
   * Order: prepare the cache, report 100 and return true if the file is complete, check the
   * network, then download from currentSize.
   */
  @Override
  protected Boolean doInBackground(Void... params) {
    Logger.log(TAG, "doInBackground");
    if (!prepareCache()) {
      return false;
    }
    if (!needDownload) {
      publishProgress(100, 100);
      return true;
    }
    if (!NetworkUtils.isNetworkAvailable(App.getContext())) {
      return false;
    }
    CustomToast.show("开始下载" + appName);

    return downloadFile(url, cachePath, currentSize, this);
  }

  @Override
  protected void onCancelled(Boolean result) {
    Logger.log(TAG, "onCancelled.");
    if (progressDialog != null) {
      progressDialog.dismiss();
    }
  }

  @Override
  protected void onProgressUpdate(Integer... values) {
    // values[0] is the bar maximum, always 100, and values[1] is the percent.
    Logger.log(TAG, "onProgressUpdate: progress = " + values[1]);
    if (progressNotification != null) {
      progressNotification.contentView.setProgressBar(R.id.down_progress_bar, 100, values[1], false);
      // Posting again under the same ID replaces the shown notification in place.
      notificationManager.notify(NOTIFY_ID_PROGRESS, progressNotification);
    }
  }

  @Override
  protected void onPostExecute(Boolean result) {

    Logger.log(TAG, "task is near end. onPostExecute.");
    HashMap<String, String> data = new HashMap<String, String>();
    data.put("name", packageName);
    // A cancel reports and returns without touching the progress notification.
    if (Cancel) {
      data.put("status", "cancel");
      AnalyticsManager.Ins_Analytics.sendEvent("EVENT_DOWNLOAD_APP", data);
      mRunning.remove(appName);
      if (progressDialog != null) {
        progressDialog.dismiss();
      }
      return;
    }
    notificationManager.cancel(NOTIFY_ID_PROGRESS);
    if (!result) {
      data.put("status", "failed");
      AnalyticsManager.Ins_Analytics.sendEvent("EVENT_DOWNLOAD_APP", data);
      Context context = this.context;
      Intent notificationIntent = new Intent(context, context.getClass());
      notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
      // The extra marks the reopened activity as started from a failed download.
      notificationIntent.putExtra("update_fail", "yes");
      PendingIntent contentIntent = PendingIntent.getActivity(this.context, 0, notificationIntent, 0);

      failNotification = NotificationHelper.getInstance().newAppDownBuilder(this.context).setContentTitle(appName)
          .setTicker("下载失败").setContentText(appName + "下载失败，请稍后再试")
          .setSmallIcon(R.drawable.app_logo_small).setContentIntent(contentIntent).setWhen(System.currentTimeMillis())
          .setAutoCancel(true).build();

      notificationManager.notify(NOTIFY_ID_FAILED, failNotification);
      mRunning.remove(appName);
      if (progressDialog != null) {
        progressDialog.dismiss();
      }

      CustomToast.show("下载更新失败,请检查您的网络是否正常。");
      if (packageName.equalsIgnoreCase(App.pkgName)) {
        AnalyticsManager.Ins_Analytics.sendEvent("EVENT_UPDATE_DOWN_FAIL");
      }
    } else {
      if (packageName.equalsIgnoreCase(App.pkgName)) {
        AnalyticsManager.Ins_Analytics.sendEvent("EVENT_UPDATE_DOWN_SUCCESS");
      }

      if (progressDialog != null) {
        progressDialog.dismiss();
      }

      Uri uri;
      Intent intent = new Intent(Intent.ACTION_VIEW);
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        uri = FileProvider.getUriForFile(context, App.pkgName + ".fileprovider", new File(cachePath));
      } else {
        uri = Uri.fromFile(new File(cachePath));
      }

      intent.setDataAndType(uri, "application/vnd.android.package-archive");
      intent.putExtra("down_finish", "yes");
      // If the installer cannot be started, the method returns without posting the finish
      // notification.
      try {
        App.getContext().startActivity(intent);
      } catch (Exception e) {
        return;
      }

      PendingIntent contentIntent = PendingIntent.getActivity(this.context, 0, intent, 0);
      finishNotification = NotificationHelper.getInstance().newAppDownBuilder(this.context).setContentTitle(appName)
          .setTicker("下载完毕").setContentText(appName + "下载完毕,点击安装")
          .setSmallIcon(R.drawable.app_logo_small).setContentIntent(contentIntent).setWhen(System.currentTimeMillis())
          .setAutoCancel(true).setOngoing(true).build();

      notificationManager.notify(NOTIFY_ID_SUCCESS, finishNotification);

      data.put("status", "success");
      AnalyticsManager.Ins_Analytics.sendEvent("EVENT_DOWNLOAD_APP", data);
      mRunning.remove(appName);
      if (packageName.equalsIgnoreCase(App.pkgName)) {
        // cacheKey comes from setCacheKey, which must be called before the task finishes for this
        // line to carry the key.
        FileUtils2.writeString(UpdateManager.mPath, cacheKey + ":true");
      }
    }
  }

  public void setCacheKey(String cacheKey) {
    this.cacheKey = cacheKey;
  }

  /**
   * Runs on the UI thread before doInBackground, so the notification exists before any progress
   * update.
   */
  @Override
  protected void onPreExecute() {
    Logger.log(TAG, "begin onPreExecute");
    HashMap<String, String> data = new HashMap<String, String>();
    data.put("status", "begin");
    data.put("name", packageName);
    AnalyticsManager.Ins_Analytics.sendEvent("EVENT_DOWNLOAD_APP", data);
    showProgressNotification(0);

    if (UpdateManager.getInstance().isForceUpdate()) {
      if (packageName.equals(App.pkgName)) {
        showProgressDialog();
      }
    }
    Logger.log(TAG, "end onPreExecute");
  }

}
