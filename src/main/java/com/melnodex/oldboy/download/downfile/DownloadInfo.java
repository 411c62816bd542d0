package com.melnodex.oldboy.download.downfile;

import com.melnodex.common.util.HashUtil;
import com.melnodex.common.util.StringUtils;

import java.math.BigInteger;

public class DownloadInfo {
  public String savePath;
  public String url;
  public String appName;
  private String localFile;
  public long totalSize;
  public long currentSize;
  public boolean completed;

  // 新建下载
  public DownloadInfo(String url, String name, String savePath, String localFilePath) throws DownloadException {
    if (StringUtils.isEmpty(url) || StringUtils.isEmpty(name) || (!url.toLowerCase().startsWith("http")) || StringUtils.isEmpty(savePath)
        || StringUtils.isEmpty(localFilePath)) {
      throw new DownloadException("invalid url or local path");
    }
    this.url = url;
    this.savePath = savePath;
    this.appName = name;
    byte[] md5 = HashUtil.md5(url.getBytes());
    this.localFile = localFilePath + new BigInteger(md5).abs().toString(36);
    this.currentSize = 0;
    this.totalSize = 0;
    this.completed = false;
  }

  public String getLocalFile() {
    return localFile;
  }

  public DownloadInfo(String url, String name, String savePath, String localFile, long totalSize, long currentSize, boolean completed) {
    this.savePath = savePath;
    this.url = url;
    this.appName = name;
    this.localFile = localFile;
    this.totalSize = totalSize;
    this.currentSize = currentSize;
    this.completed = completed;
  }

  public DownloadInfo(DownloadInfo info) {
    if (info == null) {
      return;
    }
    this.savePath = info.savePath;
    this.url = info.url;
    this.appName = info.appName;
    this.localFile = info.getLocalFile();
    this.totalSize = info.totalSize;
    this.currentSize = info.currentSize;
    this.completed = info.completed;
  }

}
