package com.melnodex.oldboy.media.mvcache.file;

import android.net.Uri;

import com.melnodex.oldboy.data.CommonBean;

import java.io.File;

public interface CacheFileOps {

  /**
   * Shared log tag for all cache file operations.
   */
  String TAG = "HttpGetProxy";

  /**
   * Completed files are named <rid>-0.mp4, and partial ones <rid>-0.download in the same
   * directory.
   */
  String EXT_FINISH = ".mp4";

  String EXT_UNFINISH = ".download";

  void stop();

  /**
   * When true, the current bean and its file handles are also forgotten; when false, only the
   * state flags are cleared.
   */
  void reset(boolean restart);

  Uri getCompletedUri();

  /**
   * Closes the partial file and keeps it so it can be resumed; this does nothing unless the bean
   * is current and data was written.
   */
  void saveUnfinished(CommonBean bean);

  File getUnfinishedFile(CommonBean bean);

  /**
   * beginPos must not be past the data already written; only the first dataLen bytes of data are
   * used.
   */
  void appendData(CommonBean bean, byte[] data, int dataLen, long beginPos);

  Uri getUnfinishedUri();

  /**
   * 载入未完成的缓存文件，为append数据做准备
   * @param bean    当前作品
   * @param dataSize  仅用于日志输出
   * @param urlContentSize  作品的完整大小
   */
  void loadUnfinished(CommonBean bean, int dataSize, long urlContentSize);

  /**
   * 创建新文件，存储第一块下载到的数据
   * @param bean    当前作品
   * @param data  创建文件时的第一块下载到的数据
   * @param urlContentSize  作品的完整大小
   * @param beginPos  数据在MV总数据中的位置
   */
  void createCacheFile(CommonBean bean, byte[] data, long urlContentSize, long beginPos);

  void release();

  /**
   * 转存到公共目录
   * @return  公开目录中的文件地址，如果为空则转存失败
   */
  String moveToPublic();

  void setBean(CommonBean bean, String format);

  /**
   * 将下载的文件保存为正式结果
   * @param bean  当前作品
   */
  void saveFinished(CommonBean bean);

  /**
   * 判断当前的作品是否有未下载完的缓存文件
   * @param bean   当前作品
   * @return    true-有未完成的文件；false - 没有未完成的文件
   */
  boolean hasUnfinished(CommonBean bean);
}
