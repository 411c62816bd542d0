/*
 * Receives loaded feed ads as AdBean lists, or an error message; each call is tagged with its
 * source.
 */
package com.melnodex.oldboy.ad.callback;

import com.melnodex.oldboy.ad.bean.AdBean;

import java.util.List;

public interface AdFeedListener {

    /** 广告加载成功 */
    void onAdsLoaded(String from, List<AdBean> datas);

    /** 广告加载失败 */
    void onError(String from, String msg);

}
