/*
 * MessageObserver told that a URI is ready, done or checked (with a delayReady flag), or given an
 * int error code.
 */
package com.melnodex.oldboy.callback;

import android.net.Uri;

import com.melnodex.oldboy.base.messagemgr.MessageObserver;

public interface MvCacheListener extends MessageObserver {

    void onUriReady(Uri uri);

    void onUriDone(Uri uri);

    void onCodeResult(int error);

    void onUriChecked(Uri uri, boolean delayReady);
}
