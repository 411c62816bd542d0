// Stand-in for the Youku SDK's downloader (com.youku.download; not in the repo, not served): one
// download task and its state.
package com.youku.download;

public abstract class BaseDownTask {
    protected volatile boolean stopped = true;
    protected volatile boolean prepared;

    public boolean isStopped() {
        return stopped;
    }

    public boolean isPrepared() {
        return prepared;
    }

    public abstract void start();

    public abstract void stop();

    public abstract void retry();
}
