/*
 * Writes a downloaded media stream, chunk by chunk, into a per-item cache file and turns it into a
 * finished file when the download ends. setBean picks the current item and derives the file name
 * from its mRid. createCacheFile or loadUnfinished then opens the ".download" file, and appendData
 * writes each chunk at its stream offset. saveUnfinished closes the file and keeps it for a later
 * resume, saveFinished closes it and renames it to ".mp4", and moveToPublic copies that result
 * out. The flags writing, hasError and userBroken gate these steps, and every step reports through
 * a shared CacheInfo to the listener.
 */
package com.melnodex.oldboy.media.mvcache.file;

import android.net.Uri;

import com.melnodex.base.log.AppLog;
import com.melnodex.oldboy.data.CommonBean;
import com.melnodex.oldboy.storage.StoragePaths;

import com.melnodex.common.util.FileUtils2;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

/**
 * 中间文件命名规则：mRid-0.download
 *
 * 最终文件命名规则：mRid-0.mp4
 */
public class CacheFileWriter implements CacheFileOps {

  /**
   * Calls that take a bean compare it by reference (==), so callers must pass the very instance
   * given to setBean.
   */
  CommonBean currentBean = null;
  String mediaFormat = "MP4";

  /**
   * Set by setBean to "<mRid>-0"; reset and setBean(null) leave it unchanged.
   */
  String cacheName = null;
  String cacheDir = null;

  File cacheFile = null; // 只有下载的过程中，才会有暂存的cache文件

  /**
   * A non-null value means a cache file is open; open, append and save logic tests it for that.
   */
  RandomAccessFile randomAccessFile = null;
  FileChannel fileChannel = null;

  /**
   * Created on first need in create or load and then reused for every callback, so listeners see
   * one mutable object.
   */
  CacheInfo cacheInfo = null;

  CacheListener listener;

  /**
   * Set on any I/O failure; append and both saves refuse to run until reset clears it.
   */
  boolean hasError = false;
  /**
   * Set once a write is attempted; both save methods require it, so a file that was opened but
   * never written is left to them untouched.
   */
  private boolean writing = false;

  /**
   * Set only by stop; create, load and append then do nothing until reset.
   */
  private boolean userBroken = false;

  public CacheFileWriter(CacheListener listener) {
    this.listener = listener;
    // The directory comes from StoragePaths with a separator appended, so file paths are built by
    // plain concatenation.
    cacheDir = StoragePaths.getDir(7) + File.separator;
  }

  /**
   * The name depends only on mRid: mRid 42 gives "42-0", so the files are "42-0.download" and
   * "42-0.mp4".
   */
  private String buildCacheId(CommonBean mv, String format) {
    // 用MV的ID作为文件名
    return mv.mRid + "-0";
  }

  @Override
  public void stop() {
    // The flag stays set after stop, so later chunks for the same download are dropped rather than
    // reopening the file.
    userBroken = true;
    if (listener != null) {
      // cacheInfo may still be null here if no file was ever created or loaded.
      listener.onStopped(cacheInfo);
    }
    if (writing) {
      saveUnfinished(currentBean);
      writing = false;
    }
  }

  @Override
  public void reset(boolean full) {
    if (full) {
      currentBean = null;
      randomAccessFile = null;
      cacheFile = null;
    }
    writing = false;
    userBroken = false;
    hasError = false;
  }

  @Override
  public Uri getCompletedUri() {
    if (cacheName != null) {
      File file = new File(cacheDir + cacheName + EXT_FINISH);
      if (file.exists()) {
        return Uri.fromFile(file);
      }
    }
    return null;
  }

  @Override
  public synchronized void saveUnfinished(CommonBean bean) {
    if (hasError || !writing || bean == null
        || bean != currentBean || randomAccessFile == null) {
      AppLog.d(TAG, "++3+saveUnfinishCacheFile++failed++++modifyFlag:" + writing
          + "-->mv is cur:" + (bean == currentBean) + "--->stream is "
          + randomAccessFile);
      return;
    }
    try {
      fileChannel.close();
      randomAccessFile.close();
      randomAccessFile = null;
      fileChannel = null;
      writing = false;
      AppLog.d(TAG, "saveUnfinishCacheFile-->save file:" + cacheFile.length());
      if (listener != null) {
        cacheInfo.cacheFileSize = cacheFile.length();
        listener.onSaved(cacheInfo);
      }
      cacheFile = null;
    } catch (Exception e) {
      AppLog.d(TAG, "++e+saveUnfinishCacheFile+++:" + e.getMessage());
    }
  }

  @Override
  public synchronized File getUnfinishedFile(CommonBean bean) {
    if (bean == null || bean != currentBean || cacheName == null) {
      return null;
    }
    File file = new File(cacheDir + cacheName  + EXT_UNFINISH);
    if (file.exists()) {
      return file;
    } else {
      return null;
    }
  }

  @Override
  public synchronized void appendData(CommonBean bean, byte[] data, int dataLen, long beginPos) {
    if (userBroken) {
      AppLog.d(TAG, "appendCacheToFile-failed->but userBreakCacheFile is true");
      return;
    }
    if (hasError || bean == null || bean != currentBean || cacheName == null || randomAccessFile == null) {
      return;
    }
    try {
      // This is set before the offset check, so even a dropped chunk leaves the file eligible for
      // saveUnfinished.
      writing = true;
      boolean needSeek = beginPos > fileChannel.position();
      if (needSeek) {
        AppLog.d(TAG, "appendCacheToFile-failed->beginpos:" + beginPos
            + ",filelength:" + fileChannel.position());
        return;
      }
      fileChannel.position(beginPos);
      if (data.length == dataLen) {
        fileChannel.write(ByteBuffer.wrap(data));
      } else {
        byte[] realData = new byte[dataLen];
        System.arraycopy(data, 0, realData, 0, dataLen);
        fileChannel.write(ByteBuffer.wrap(realData));
      }
      if (listener != null) {
        cacheInfo.cacheFileSize = cacheFile.length();
        // The percentage is taken from the file's length on disk, not from bytes written in this
        // session.
        listener.onProgress(cacheInfo, calcPercent(cacheFile.length(), cacheInfo.urlContentSize));
      }
    } catch (IOException e) {
      if (listener != null && cacheInfo != null) {
        cacheInfo.cacheId = currentBean.mRid;
        cacheInfo.quality = mediaFormat;
        listener.onError(cacheInfo, e);
      }
      AppLog.d(TAG, "---3-------------------appendCacheToFile:" + e.getMessage());
      // After this, later chunks and both saves are refused until reset.
      hasError = true;
    }
  }

  @Override
  public Uri getUnfinishedUri() {
    if (cacheName != null) {
      // 检查tmp缓存文件是否存在
      File tmpFile = new File(cacheDir + cacheName + EXT_UNFINISH);
      // A partial file of 1024 bytes or less is deleted, and null is returned instead of a
      // playable Uri.
      if (tmpFile.exists() && tmpFile.length() > 1024) {
        return Uri.fromFile(tmpFile);
      }
      if (tmpFile.exists()) {
        tmpFile.delete();
      }
    }
    return null;
  }

  @Override
  public synchronized void loadUnfinished(CommonBean bean, int dataSize, long urlContentSize) {
    if (userBroken) {
      AppLog.d(TAG, "loadCacheFileToAppend-failed->but userBreakCacheFile is true");
      return;
    }
    if (bean == null || bean != currentBean) {
      return;
    }
    cacheFile = new File(cacheDir + cacheName + EXT_UNFINISH);
    if (cacheFile.exists()) {
      try {
        randomAccessFile = new RandomAccessFile(cacheFile, "rw");
        fileChannel = randomAccessFile.getChannel();
        AppLog.d(TAG, "loadCacheFileToAppend-->old file size:" + cacheFile.length());
        if (listener != null) {
          if (cacheInfo == null) {
            cacheInfo = new CacheInfo();
          }
          cacheInfo.cacheFile = cacheFile.getAbsolutePath();
          cacheInfo.cacheId = currentBean.mRid;
          cacheInfo.cacheFileSize = cacheFile.length();
          cacheInfo.urlContentSize = urlContentSize;
          cacheInfo.quality = mediaFormat;
          listener.onLoaded(cacheInfo, cacheFile.length());
        }
      } catch (FileNotFoundException e) {
        AppLog.d(TAG, "---3-------------------loadCacheFileToAppend:---ex->"
            + e.getMessage());
        // A failed open marks the writer as failed, so later appends and saves for this item do
        // nothing.
        hasError = true;
        randomAccessFile = null;
        cacheFile = null;
      }
    } else {
      AppLog.d(TAG, "---2-------------------loadCacheFileToAppend:--not exists-->" + dataSize);
    }
  }

  @Override
  public synchronized void createCacheFile(CommonBean bean, byte[] data, long urlContentSize, long beginPos) {
    if (userBroken) {
      AppLog.d(TAG, "createCacheFile-failed->but userBreakCacheFile is true");
      return;
    }
    if (randomAccessFile != null) {
      // 如果前一个文件没有保存，则再触发保存操作
      AppLog.d(TAG, "createCacheFile--->has unfinish file--->save old file");
      // Any still-open file is closed first, but only if bean is currentBean and writing is true.
      saveUnfinished(bean);
    }
    if (bean == null || bean != currentBean) {
      AppLog.d(TAG, "createCacheFile--->mv=" + bean + "--->is curMv:"
          + (bean == currentBean));
      return;
    }
    cacheFile = new File(cacheDir + cacheName + EXT_UNFINISH);
    AppLog.d(TAG, "cache file path:" + cacheDir + cacheName + EXT_UNFINISH);
    try {
      AppLog.d(TAG, "is cacheing file exist:" + cacheFile.exists());
      if (beginPos > cacheFile.length()) {
        AppLog.d(TAG, "beginpos:" + beginPos + ",filesize:" + cacheFile.length()
            + ", so just return, do not append data");
        return;
      }
      AppLog.d(TAG, "set write file pointer to beginPos:" + beginPos);
      randomAccessFile = new RandomAccessFile(cacheFile, "rw");
      fileChannel = randomAccessFile.getChannel();
      // With null data the file is opened but writing stays false, so the save methods will not
      // close it until a chunk has been appended.
      if (data != null) {
        fileChannel.position(beginPos);
        writing = true;
        fileChannel.write(ByteBuffer.wrap(data));
        AppLog.d(TAG, "createCacheFile--->firstdata--->" + data.length);
      }
      if (listener != null) {
        if (cacheInfo == null) {
          cacheInfo = new CacheInfo();
        }
        cacheInfo.cacheFile = cacheFile.getAbsolutePath();
        cacheInfo.cacheId = currentBean.mRid;
        // This reports only the first chunk's size, not the length of an existing file that was
        // reused.
        cacheInfo.cacheFileSize = (data != null ? data.length : 0);
        cacheInfo.urlContentSize = urlContentSize;
        cacheInfo.quality = mediaFormat;
        listener.onCreated(cacheInfo);
      }
    } catch (Exception e) {
      AppLog.d(TAG, "createCacheFile --------e2-----IOException-----");
      hasError = true;
      if (listener != null) {
        if (cacheInfo == null) {
          cacheInfo = new CacheInfo();
        }
        cacheInfo.cacheId = currentBean.mRid;
        cacheInfo.quality = mediaFormat;
        listener.onError(cacheInfo, e);
      }
      randomAccessFile = null;
      try {
        if (cacheFile != null) {
          cacheFile.delete();
        }
      } catch (Exception ex) {

      }
      cacheFile = null;
    }
  }

  @Override
  public void release() {
    // The listener is cleared first, so the final save fires no onSaved callback.
    listener = null;
    saveUnfinished(currentBean);
    currentBean = null;
  }

  @Override
  public String moveToPublic() {
    // Uses cacheName and currentBean, so call it before release or setBean. The source is deleted
    // only after a successful copy; otherwise null is returned.
    File file = new File(cacheDir + cacheName + EXT_FINISH);
    if (file.exists()) {
      File saveFile = new File(StoragePaths.getPublicDir(currentBean) + cacheName + EXT_FINISH);
      if (FileUtils2.copyFile(file, saveFile)) {
        file.delete();
        return saveFile.getAbsolutePath();
      }
    }
    return null;
  }

  @Override
  public void setBean(CommonBean bean, String mediaFormat2) {
    // The previous item's partial file is saved before switching, so a resume can pick it up
    // later.
    if (currentBean != null) {
      saveUnfinished(currentBean);
      randomAccessFile = null;
      cacheFile = null;
      currentBean = null;
    }
    currentBean = bean;
    this.mediaFormat = mediaFormat2;
    // A null bean leaves cacheName holding the previous item's name.
    if (bean != null) {
      cacheName = buildCacheId(bean, mediaFormat2);
    }
  }

  @Override
  public synchronized void saveFinished(CommonBean bean) {
    if (hasError || !writing || bean == null || bean != currentBean
        || randomAccessFile == null || cacheFile == null) {
      AppLog.d(TAG, "----saveFinishCacheFile++failed-----modifyFlag:" + writing
          + "-->mv is cur:" + (bean == currentBean) + "--->stream is "
          + randomAccessFile);
      return;
    }
    try {
      fileChannel.close();
      randomAccessFile.close();
      randomAccessFile = null;
      fileChannel = null;
      writing = false;
      AppLog.d(TAG, "saveFinishCacheFile-->save file:" + cacheFile.length());
      Thread.sleep(0);
      File newFile = new File(cacheDir + cacheName + EXT_FINISH);
      cacheFile.renameTo(newFile);
      AppLog.d(TAG, "saveFinishCacheFile-->rename file:" + newFile.getName());
      if (listener != null && cacheInfo != null) {
        cacheInfo.cacheFileSize = newFile.length();
        cacheInfo.urlContentSize = newFile.length();
        cacheInfo.cacheFile = newFile.getAbsolutePath();
        listener.onSaved(cacheInfo);
      }
    } catch (Exception e) {
      AppLog.d(TAG, "###e###saveFinishCacheFile##IOException####"
          + e.getMessage());
    }
  }

  @Override
  public synchronized boolean hasUnfinished(CommonBean bean) {
    if (bean == null || bean != currentBean || cacheName == null) {
      return false;
    }
    File file = new File(cacheDir + cacheName + EXT_UNFINISH);
    return file.exists();
  }

  /**
   * The result is truncated toward zero: 512 of 2048 bytes gives 25, and 2047 of 2048 gives 99.
   */
  private int calcPercent(long curSize, long toalSize) {
    return (int) (curSize * 1.0f / toalSize * 1.0f * 100);
  }
}
