/*
 * Contract for one ad platform: preload fetches ahead for an activity, and show draws into the
 * given container and reports through the listener.
 */
package com.melnodex.opera.ad;

import android.app.Activity;
import android.view.ViewGroup;

/**
 * One ad platform of the opera app: preloads its ads and shows a splash ad in a container.
 */
public interface AdProvider {
    void preload(Activity activity);

    void show(Activity activity, ViewGroup container, AdListener listener);
}
