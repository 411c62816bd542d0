// Stand-in for the Youku SDK's downloader (com.youku.download; not in the repo, not served): looks
// up a downloaded video.
package com.youku.download;

public interface IDownLoadDelegate {
    DownInfo getDownInfoByVid(String vid);
}
