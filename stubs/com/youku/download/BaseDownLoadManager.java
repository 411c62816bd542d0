// Stand-in for the Youku SDK's downloader (com.youku.download; not in the repo, not served): what a
// download manager offers.
package com.youku.download;

import java.util.List;

public abstract class BaseDownLoadManager implements IDownLoadDelegate {
    public abstract boolean addNewTask(String vid, String vc, String showName, int videoQuality);

    public abstract boolean deleteDownLoad(String vid);

    public abstract List<DownInfo> getDownInfos();

    public abstract String getSaveAbsolutePath();

    public abstract boolean retryDownLoad(String vid);

    public abstract void setDownLoaderListener(DownLoaderListener downLoaderListener);

    public abstract void setSaveAbsolutePath(String saveAbsolutePath);

    public abstract void setStartWhenPrepared(boolean startWhenPrepared);

    public abstract boolean startDownLoad(String vid);

    public abstract boolean stopDownLoad(String vid);
}
