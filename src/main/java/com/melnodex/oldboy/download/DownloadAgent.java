/*
 * Declares what a download backend offers: adding tasks singly or as a list under a parent record,
 * starting, pausing, cancelling and removing them by rid, and answering queries by rid or pid.
 * DownloadManager2 holds one implementation and forwards its calls here.
 */
package com.melnodex.oldboy.download;

import android.net.Uri;
import android.util.SparseArray;

import com.melnodex.oldboy.data.CommonBean;

import java.util.List;

public interface DownloadAgent {

    void clearAll();

    void updateState(CommonBean commonBean, DownloadState downloadState);


    void start(int rid);

    /**
     * 暂停下载
     */
    void pause(int rid);

    void remove(int rid);

    List<CommonBean> getTasksByPid(int pid);

    List<CommonBean> getAllTasks();

    Uri getUri(int rid);

    /**
     * The first argument is a parent record; DownloadManager2 builds one with mRid set to the
     * group's pid and a default group name.
     */
    void addTaskList(CommonBean task, List<CommonBean> list);

    CommonBean getTask(int rid);

    SparseArray<CommonBean> getTaskArray();

    void cancel(int rid);

    void setPauseState(int pid, boolean value);

    void resumeAll();

    void stopAll();

    void updateProgress(int rid, int progress);

    List<CommonBean> getTasks(int pid);


    List<CommonBean> getDownloadingTasks();

    boolean contains(CommonBean commonBean);

    boolean isCompleted(int rid);

    boolean isDownloadable(int rid);

    /**
     * rid,pid是否都对应
     */
    boolean isMatched(int pid, int mRid);

    boolean isAllDone();


    /**
     * Same parent-record convention as addTaskList. DownloadManager2 calls this once per single
     * download.
     */
    void addTask(CommonBean task, CommonBean commonBean);


    boolean isDownloading(int rid);

    void onDestroy();


    boolean hasTask(int rid);
}
