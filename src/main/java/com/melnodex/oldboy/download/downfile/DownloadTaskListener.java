/*
 * Lifecycle callbacks for a download task; each receives the task's DownloadInfo, and a failure
 * also carries a reason code.
 */
package com.melnodex.oldboy.download.downfile;

public interface DownloadTaskListener {
  // 开始
  void onTaskStart(DownloadInfo info);

  // 更新
  void onTaskProgress(DownloadInfo info);

  // 完成
  void onTaskFinish(DownloadInfo info);

  // 失败
  void onTaskFail(DownloadInfo info, int reason);

  // 取消
  void onTaskCancel(DownloadInfo info);
}
