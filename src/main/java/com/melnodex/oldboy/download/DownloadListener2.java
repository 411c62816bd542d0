/*
 * Callbacks a downloader backend implements: it is told to add, start, pause or delete a task and
 * is notified of changes, loads, finishes, removals and teardown.
 */
package com.melnodex.oldboy.download;

import com.melnodex.oldboy.data.CommonBean;

import java.util.List;

/**
 * 下载相关的状态处理
 */
public interface DownloadListener2 {

    void pause(CommonBean download);


    void onTaskChanged(CommonBean commonBean);

    /**
     * 开始任务
     */
    void start(CommonBean download);

    void add(CommonBean download);

    /**
     * DuoDownloadAgent answers true for every task.
     */
    boolean isSupported(CommonBean commonBean);

    boolean contains(CommonBean commonBean);

    void onTaskRemoved(CommonBean commonBean);

    void onDestroy();

    void onTaskFinished(CommonBean commonBean);

    void onTasksLoaded(List<CommonBean> result);

    void delete(CommonBean commonBean);

}
