/*
 * Contract through which downloadFile reports total size, progress, completion and failure.
 */
package com.melnodex.oldboy.download.downfile;

public interface DownloadCallback {
  void onDownloadStarted();

  void onDownloadComplete();

  void onDownloadProgress(long progress);

  void onTotalSizeKnown(long size);

  void onDownloadFailed(int errCode);
}
