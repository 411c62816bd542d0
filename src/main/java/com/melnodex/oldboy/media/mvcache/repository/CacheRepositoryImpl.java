/*
 * Only getCacheUri does real work, asking DownloadManager2 for a Uri by mRid. Record loading and
 * saving do nothing, and the queries return fixed results.
 */
package com.melnodex.oldboy.media.mvcache.repository;

import android.net.Uri;

import com.melnodex.oldboy.data.CommonBean;
import com.melnodex.oldboy.download.DownloadManager2;

import java.util.ArrayList;
import java.util.List;

public class CacheRepositoryImpl implements CacheRepository {

  List<CommonBean> beans;

  /**
   * Joins the two parts with an underscore: 42 and "MP4" give "42_MP4".
   */
  public static String buildKey( long id, String type) {
    return  id + "_" + type;
  }

  @Override
  public Uri getCacheUri(CommonBean bean, String format) {
    if (bean == null) {
      return null;
    }
    return DownloadManager2.getInstance().getUri(bean.mRid);
  }

  @Override
  public List<CommonBean> getAllBeans() {
    return beans;
  }

  @Override
  public int getCount() {
    if (beans != null) {
      return beans.size();
    }
    return 0;
  }

  @Override
  public void init() {
    beans = new ArrayList<CommonBean>();
    loadCacheRecords();
  }

  private void loadCacheRecords() {
    
  }

  @Override
  public void release() {

  }

  @Override
  public void saveRecord(CommonBean bean, String errorMsg) {

  }

  @Override
  public CommonBean queryCache(CommonBean bean, String format) {
    return null;
  }

  @Override
  public CommonBean getCache(CommonBean bean, String format) {
    return null;
  }

  @Override
  public boolean isCached(CommonBean bean, String format, String cachePath) {
    return bean != null;
  }

  @Override
  public boolean isValid(CommonBean bean, String cacheName) {
    return true;
  }
}
