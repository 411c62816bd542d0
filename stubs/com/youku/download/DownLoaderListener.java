// Stand-in for the Youku SDK's downloader (com.youku.download; not in the repo, not served): what
// the download manager tells the app.
package com.youku.download;

public interface DownLoaderListener {
    void onDelete(String vid);

    void onStop(String vid);

    void onError(String vid, int code, String msg);
}
