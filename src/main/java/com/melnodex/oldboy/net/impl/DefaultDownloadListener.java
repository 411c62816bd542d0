/*
 * No-op download listener whose start and data callbacks return true so a transfer continues;
 * subclasses override only what they need.
 */
package com.melnodex.oldboy.net.impl;

public class DefaultDownloadListener implements DownloadListener {

    @Override
    public boolean onStart(int statCode, int totSize) {
        return true;
    }

    @Override
    public void onFinish(int result, int totSize) throws Exception {
    }

    @Override
    public boolean onData(byte[] buf, int offset, int len) {
        return true;
    }

}
