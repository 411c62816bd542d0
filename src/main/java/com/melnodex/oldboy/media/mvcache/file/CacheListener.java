/*
 * Receives lifecycle events from CacheFileWriter as it creates, loads, writes, stops and saves a
 * cache file.
 */
package com.melnodex.oldboy.media.mvcache.file;

public interface CacheListener {
  public void onCreated(CacheInfo cacheInfo);

  /**
   * CacheFileWriter passes the existing cache file's length here.
   */
  public void onLoaded(CacheInfo cacheInfo, long networkSize);

  public void onProgress(CacheInfo cacheInfo, int percent);

  public void onError(CacheInfo cacheInfo, Exception e);

  public void onStopped(CacheInfo cacheInfo);

  public void onSaved(CacheInfo cacheInfo);
}
