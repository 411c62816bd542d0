/*
 * Android Handler subclass whose handleMessage ignores every message it receives; neither int
 * field is read or written after initialisation.
 */
package com.melnodex.oldboy.download;

import android.os.Handler;
import android.os.Message;

public class DownloadHandler extends Handler {
    private int spareIndex = 0;
    private int spareCount = 0;

    @Override
    public void handleMessage(Message msg) {
    }
}
