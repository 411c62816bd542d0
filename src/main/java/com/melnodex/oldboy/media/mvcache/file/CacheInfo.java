/*
 * A mutable record that CacheFileWriter fills and hands to every CacheListener callback.
 */
package com.melnodex.oldboy.media.mvcache.file;

public final class CacheInfo {
  /**
   * CacheFileWriter stores the item's mRid here.
   */
  public long cacheId;

  public String quality;

  // 缓存文件路径与名称
  public String cacheFile;

  // 缓存内容的总大小
  public long cacheFileSize;

  // 网络资源的总大小
  public long urlContentSize;

  @Override
  public String toString() {
    return "CacheFilterNode [cacheId=" + cacheId + ",\n quality=" + quality + ",\n cacheFile=" + cacheFile + ",\n cacheFileSize="
        + cacheFileSize + ",\n urlContentSize=" + urlContentSize + "]";
  }
}
