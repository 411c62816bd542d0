/*
 * A DownloadListener2 backend that keeps one Downloader per rid in a SparseArray. Downloaders
 * report through MessageHandler, which turns each message into a DownloadObserver call. setAgent
 * must be called before any event is delivered, because the handler and the completed-start path
 * call the observer without a null check. Several callbacks, such as onTaskChanged, are left
 * empty.
 */
package com.melnodex.oldboy.download.agent;

import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;

import com.melnodex.oldboy.callback.DownloadObserver;
import com.melnodex.oldboy.data.CommonBean;
import com.melnodex.oldboy.download.DownloadEvent;
import com.melnodex.oldboy.download.DownloadListener2;
import com.melnodex.oldboy.download.DownloadManager2;
import com.melnodex.oldboy.download.DownloadState;
import com.melnodex.oldboy.download.Downloader;

import com.melnodex.common.util.FileUtils2;

import java.util.List;

public class DuoDownloadAgent implements DownloadListener2 {
    private static final String TAG = "DuoDownloadAgent";


    private DownloadObserver agent = null;
    private SparseArray<Downloader> downloaders = new SparseArray<>();

    /**
     * Built without a Looper, so it binds to the constructing thread's Looper; that thread must
     * have one, and handleMessage runs on it.
     */
    private Handler handler = new MessageHandler();

    @Override
    public void onTaskChanged(CommonBean commonBean) {

    }

    @Override
    public void pause(CommonBean download) {
        // Completed downloads are left untouched; unknown rids are ignored.
        Downloader downloader = downloaders.get(download.mRid);
        if (downloader != null) {
            if (downloader.getState() != DownloadState.COMPELETED) {
                downloader.userPause(false);
            }
        }
    }

    @Override
    public void onTasksLoaded(List<CommonBean> result) {

    }

    @Override
    public void onTaskFinished(CommonBean commonBean) {

    }

    @Override
    public void add(CommonBean download) {
        // Keeps an existing Downloader; addAll, by contrast, replaces any entry for the same rid.
        if (downloaders.get(download.mRid) == null) {
            downloaders.put(download.mRid, new Downloader(download, handler));
        }
    }

    @Override
    public boolean isSupported(CommonBean commonBean) {
        return true;
    }

    @Override
    public void start(final CommonBean data) {
        // mUrl is refreshed from mDUrl on every start, including when a Downloader already exists
        // for the rid.
        data.mUrl = data.mDUrl; // 设置url地址
        if (downloaders.get(data.mRid) == null) {
            downloaders.put(data.mRid, new Downloader(data, handler));
        }
        Downloader loader = downloaders.get(data.mRid);
        if (loader == null) {
            return;
        }
        // A completed task is not restarted; its state is reported on a new thread rather than the
        // handler thread.
        if (data.mDownloadState == DownloadState.COMPELETED) {
            // 下载状态已经是完成时，直接回调当前状态
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    agent.onStateChanged(data, loader.getState());
                }
            };
            new Thread(runnable).start();

        } else {
            loader.start();
        }
    }

    @Override
    public boolean contains(CommonBean commonBean) {
        // A null bean is reported as not contained.
        return commonBean != null && downloaders.get(commonBean.mRid) != null;
    }

    @Override
    public void delete(CommonBean data) {
        Downloader downloader = downloaders.get(data.mRid);
        if (downloader == null) {
            return;
        }

        // The Downloader is stopped and unmapped before its cache and final files are deleted,
        // then the media dir is removed. For types other than Video and Audio, that dir path is
        // "".
        downloader.stop();
        downloaders.remove(data.mRid);

        CommonBean commonBean = downloader.getDownloadBean();
        if (commonBean != null) {
            //在删除时需要删除缓存和正式文件
            FileUtils2.deleteFile(commonBean.mCachePath);
            FileUtils2.deleteFile(commonBean.mFilePath);
        }

        FileUtils2.deleteDir(DownloadManager2.getMediaDir(commonBean)); // 文件夹删除
    }

    @Override
    public void onDestroy() {

    }

    public void addAll(List<CommonBean> tasks) {
        for (CommonBean commonBean : tasks) {
            downloaders.put(commonBean.mRid, new Downloader(commonBean, handler));
        }
    }

    public void setAgent(DownloadObserver downloadAgent) {
        this.agent = downloadAgent;
    }

    @Override
    public void onTaskRemoved(CommonBean commonBean) {

    }


    private class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // msg.obj carries the task bean; messages without one are dropped.
            CommonBean item = (CommonBean) msg.obj;
            if (item == null) {
                return;
            }
            // msg.what is a DownloadEvent ordinal; a value outside the enum throws
            // ArrayIndexOutOfBoundsException.
            DownloadEvent downloadEvent = DownloadEvent.values()[msg.what];

            switch (downloadEvent) {
                case STATE_CHANGED:
                    // The new state arrives encoded in arg1. Progress and file length, by
                    // contrast, are read from the bean's own fields.
                    agent.onStateChanged(item, DownloadState.parse(msg.arg1));
                    break;
                case PROGRESS_REPORT:
                    agent.onProgress(item, item.mDlProgress);
                    break;
                case FILELENGTH_REPORT:
                    agent.onFileLength(item, item.mFileSize);
                    break;
                case ERROR:
                    // 如果出错则将状态置为失败
                    agent.onStateChanged(item, DownloadState.FAILED);
                default:
                    break;
            }
        }


    }

}
