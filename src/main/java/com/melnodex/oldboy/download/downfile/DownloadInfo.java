/*
 * Holds one download's URL, save path, key, local file, byte range and completed flag. The
 * validating constructor works out the local file name, the seven-argument one restores saved
 * state, and the copy constructor duplicates another instance.
 */
package com.melnodex.oldboy.download.downfile;

import com.melnodex.common.util.HashUtil;
import com.melnodex.common.util.StringUtils;

import java.math.BigInteger;

public class DownloadInfo {
  public String savePath;
  public String url;
  public String key;
  private String localFile;
  public long startPos;
  public long endPos;
  public boolean completed;

  // 新建下载
  public DownloadInfo(String url, String savePath, String key, String localFilePath) throws DownloadException {
    // Rejects empty fields and URLs whose lowercase form does not start with "http"; "https" still
    // passes.
    if (StringUtils.isEmpty(url) || StringUtils.isEmpty(key) || (!url.toLowerCase().startsWith("http")) || StringUtils.isEmpty(savePath)
        || StringUtils.isEmpty(localFilePath)) {
      throw new DownloadException("invalid url or local path");
    }
    this.url = url;
    this.savePath = savePath;
    this.key = key;
    byte[] md5 = HashUtil.md5(url.getBytes());
    // The MD5 of the URL in base 36 is appended to the path, so the same URL always gives the same
    // name. abs() drops the sign BigInteger takes from the first byte, so the name has no '-'.
    this.localFile = localFilePath + new BigInteger(md5).abs().toString(36);
    this.endPos = 0;
    this.startPos = 0;
    this.completed = false;
  }

  public String getLocalFile() {
    return localFile;
  }

  public DownloadInfo(String url, String savePath, String key, String localFile, long startPos, long endPos, boolean completed) {
    this.savePath = savePath;
    this.url = url;
    this.key = key;
    this.localFile = localFile;
    this.startPos = startPos;
    this.endPos = endPos;
    this.completed = completed;
  }

  public DownloadInfo(DownloadInfo info) {
    // A null source leaves every field at its default: null, 0 or false.
    if (info == null) {
      return;
    }
    this.savePath = info.savePath;
    this.url = info.url;
    this.key = info.key;
    this.localFile = info.getLocalFile();
    this.startPos = info.startPos;
    this.endPos = info.endPos;
    this.completed = info.completed;
  }

}
