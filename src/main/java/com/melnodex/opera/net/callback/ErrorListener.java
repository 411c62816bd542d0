/*
 * Gets NetClient failures on the main thread; code 0 means no status.
 */
package com.melnodex.opera.net.callback;

import com.melnodex.opera.core.error.LoadError;

public interface ErrorListener {
    void onError(LoadError error);
}
