package com.youku.oneplayer.api;

import android.content.res.Configuration;

/** Stand-in for the Youku one-player configuration change listener. */
public interface ConfigurationChangeListener {
    void onConfigurationChanged(Configuration configuration);
}
