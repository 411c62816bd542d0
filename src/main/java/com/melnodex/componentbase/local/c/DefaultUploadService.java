/*
 * Implements LocalService with no effect. startDetail and startLocalData return without opening
 * anything, and getCacheFileName always gives null, so callers must handle a missing name.
 */
package com.melnodex.componentbase.local.c;

import android.app.Activity;

import com.melnodex.componentbase.local.b.LocalMedia;
import com.melnodex.componentbase.local.b.LocalPickConfig;

import java.util.List;

/**
 * The service used while the local module has not set its own: screens are not opened and cached
 * files have no name.
 */
public class DefaultUploadService implements LocalService {

    @Override
    public void startDetail(Activity activity, int index, List<? extends LocalMedia> videoList) {
    }

    @Override
    public String getCacheFileName(String url, boolean isThumb) {
        return null;
    }

    @Override
    public void startLocalData(Activity activity, LocalPickConfig config) {
    }
}
