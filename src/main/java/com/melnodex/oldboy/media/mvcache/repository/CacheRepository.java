/*
 * A Service that answers questions about cached items, each keyed by a bean and a format string.
 */
package com.melnodex.oldboy.media.mvcache.repository;

import android.net.Uri;

import com.melnodex.oldboy.data.CommonBean;
import com.melnodex.oldboy.service.Service;

import java.util.List;

public interface CacheRepository extends Service {

  void saveRecord(CommonBean bean, String errorMsg);

  Uri getCacheUri(CommonBean bean, String format);


  List<CommonBean> getAllBeans();


  CommonBean queryCache(CommonBean bean, String format);


  int getCount();
  CommonBean getCache(CommonBean bean, String format);
  /**
   * isCached takes a cache path along with the format.
   */
  boolean isCached(CommonBean bean, String format, String cachePath);
  boolean isValid(CommonBean bean, String cacheName);

}
