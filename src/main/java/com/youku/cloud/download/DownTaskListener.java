/*
 * Stop and error are handled alike, so a task that fails is also recorded as stopped. The flags
 * are set before saveDownInfos so the saved list already shows the task as idle and stopped. The
 * outer listener is optional, is told last, and receives only the vid, plus code and message for
 * errors.
 */
package com.youku.cloud.download;

import com.youku.download.InnerDownInfo;
import com.youku.download.OnDownTaskListener;

/**
 * 下载任务回调：清除操作中标记、保存下载列表，再通知外部监听器.
 */
class DownTaskListener implements OnDownTaskListener {
    final DownLoadManager manager;

    DownTaskListener(DownLoadManager manager) {
        this.manager = manager;
    }

    @Override
    public void onStop(InnerDownInfo info) {
        info.setOperating(false);
        info.setIsstop(true);
        manager.saveDownInfos();
        if (manager.downLoaderListener != null) {
            manager.downLoaderListener.onStop(info.getVid());
        }
    }

    @Override
    public void onError(InnerDownInfo info, int code, String msg) {
        info.setOperating(false);
        info.setIsstop(true);
        manager.saveDownInfos();
        if (manager.downLoaderListener != null) {
            manager.downLoaderListener.onError(info.getVid(), code, msg);
        }
    }
}
