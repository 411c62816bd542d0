/*
 * Implements LocalService by passing each call on: detail and pick requests open
 * LocalDataDetailActivity or LocalDataActivity from the given activity, and cache file names come
 * from CacheUtils.
 */
package com.melnodex.local;

import android.app.Activity;

import com.melnodex.common.util.CacheUtils;
import com.melnodex.componentbase.local.b.LocalMedia;
import com.melnodex.componentbase.local.b.LocalPickConfig;
import com.melnodex.componentbase.local.c.LocalService;
import com.melnodex.local.ui.detail.LocalDataDetailActivity;
import com.melnodex.local.ui.local.LocalDataActivity;

import java.util.List;

public class LocalServiceImpl implements LocalService {

    @Override
    public void startDetail(Activity activity, int index, List<? extends LocalMedia> videoList) {
        // The last two start arguments are passed as null here.
        LocalDataDetailActivity.start(activity, index, videoList, null, null);
    }

    @Override
    public String getCacheFileName(String url, boolean isThumb) {
        return CacheUtils.getCacheFileName(url, isThumb);
    }

    @Override
    public void startLocalData(Activity activity, LocalPickConfig config) {
        LocalDataActivity.start(activity, config);
    }

}
