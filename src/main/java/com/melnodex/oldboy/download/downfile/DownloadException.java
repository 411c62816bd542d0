/*
 * Checked exception for download errors; the int constructor keeps neither message nor code.
 */
package com.melnodex.oldboy.download.downfile;

public class DownloadException extends Exception {

  public DownloadException(String detailMessage) {
    super(detailMessage);
  }

  public DownloadException(int errorCode) {
  }

}
