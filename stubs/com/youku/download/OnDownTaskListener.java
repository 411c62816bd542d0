// Stand-in for the Youku SDK's downloader (com.youku.download; not in the repo, not served): what a
// task tells its manager.
package com.youku.download;

public interface OnDownTaskListener {
    void onStop(InnerDownInfo info);

    void onError(InnerDownInfo info, int code, String msg);
}
