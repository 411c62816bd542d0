/*
 * A handler built with no looper argument runs on the looper of the thread that creates it.
 * Messages are dropped when the page is collected, destroyed or detached.
 */
package com.melnodex.oldboy.sing;

import android.os.Handler;
import android.os.Message;

import com.melnodex.common.util.ToastUtils;

import java.lang.ref.WeakReference;

/**
 * The recording page's main-thread handler. It holds the page weakly, so pending messages do not
 * keep a closed page alive; the ear-back tip (text in obj) is shown while the page is alive.
 */
class ImplHandler extends Handler {

    private final WeakReference<RecordVideoFragment> fragmentRef;

    ImplHandler(RecordVideoFragment fragment) {
        this.fragmentRef = new WeakReference<RecordVideoFragment>(fragment);
    }

    @Override
    public void handleMessage(Message msg) {
        RecordVideoFragment fragment = fragmentRef.get();
        if (fragment == null || fragment.destroyed || fragment.getActivity() == null) {
            return;
        }
        // Only SHOW_ECHO_TIPS messages with a String payload are shown; all other messages are
        // ignored.
        if (msg.what == RecordVideoFragment.SHOW_ECHO_TIPS && msg.obj instanceof String) {
            ToastUtils.showText((String) msg.obj);
        }
    }
}
