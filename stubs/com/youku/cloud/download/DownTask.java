// Stand-in for the Youku cloud SDK's download task (not in the repo, not served). There is no
// Youku service here to give a video's segment addresses: a start or retry reports an error to
// the task listener, on the main thread.
package com.youku.cloud.download;

import android.os.Handler;
import android.os.Looper;

import com.youku.download.BaseDownTask;
import com.youku.download.InnerDownInfo;
import com.youku.download.OnDownTaskListener;

public class DownTask extends BaseDownTask {
    public static final int ERROR_NO_SERVICE = -1;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private InnerDownInfo info;
    private OnDownTaskListener taskListener;

    public void setDownInfo(InnerDownInfo info) {
        this.info = info;
    }

    public void setTaskListener(OnDownTaskListener taskListener) {
        this.taskListener = taskListener;
    }

    public void prepare() {
        prepared = true;
    }

    @Override
    public void start() {
        stopped = false;
        handler.post(new Runnable() {
            @Override
            public void run() {
                stopped = true;
                if (taskListener != null) {
                    taskListener.onError(info, ERROR_NO_SERVICE, "no Youku download service");
                }
            }
        });
    }

    @Override
    public void stop() {
        stopped = true;
        if (taskListener != null) {
            taskListener.onStop(info);
        }
    }

    @Override
    public void retry() {
        start();
    }
}
