/*
 * A front for the download screens: static path helpers, plus per-task calls keyed by rid and
 * per-group calls keyed by pid, all forwarded to one DownloadManager2. Callers take the single
 * instance from getInstance and use it from then on. Many members are aliases that call another
 * member of this class, so each behaves exactly like the member it calls. deleteAll is the only
 * member with logic of its own: it walks a copy of a group's list and removes the tasks one at a
 * time through the same call as delete.
 */
package com.melnodex.oldboy.download;

import com.melnodex.oldboy.data.CommonBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The download screens' entry point: each member names what the screen wants and forwards to the
 * DownloadManager2 / DownloadAgent member whose body does that work (a group id is a pid, a task id
 * a rid).
 */
public class DownloadManager {

    /**
     * Set by the first getInstance call and returned by every later one; the private constructor
     * makes this the only instance.
     */
    private static DownloadManager instance;

    /**
     * Every instance member forwards to this object, and it is never replaced after construction.
     */
    private final DownloadManager2 manager;

    private DownloadManager(DownloadManager2 manager) {
        this.manager = manager;
    }

    public static DownloadManager getInstance() {
        if (instance == null) {
            instance = new DownloadManager(DownloadManager2.getInstance());
        }
        return instance;
    }

    public static String getFilePath(CommonBean bean) {
        return DownloadManager2.getFullPath(bean);
    }

    public static String getAltFilePath(CommonBean bean) {
        return DownloadManager2.getSafeFilePath(bean);
    }

    /**
     * The download path is the same string as getFilePath; no separate download folder is worked
     * out here.
     */
    public static String getDownloadPath(CommonBean bean) {
        return getFilePath(bean);
    }

    public static String getAltDownloadPath(CommonBean bean) {
        return getAltFilePath(bean);
    }

    /** Adds the task under the album (or category) bean. */
    public void addTask(CommonBean album, CommonBean bean) {
        manager.downloadTask(album, bean);
    }

    /** Whether a playable copy of the bean is on disk. */
    public boolean isDownloaded(CommonBean bean) {
        return manager.contains(bean);
    }

    public boolean isDownloaded(int rid) {
        return manager.isCompleted(rid);
    }

    /** Whether the task is still known to the download list. */
    public boolean hasRecord(int rid) {
        return manager.isDownloadable(rid);
    }

    /** Whether the task's file was stored with the storage permission (public storage). */
    public boolean isExternal(int rid) {
        return manager.hasTask(rid);
    }

    /**
     * isLoading, needsStorageAccess, needsCheck and needsNetwork all give exactly the answer of
     * isExternal for the same rid.
     */
    public boolean isLoading(int rid) {
        return isExternal(rid);
    }

    public boolean needsStorageAccess(int rid) {
        return isExternal(rid);
    }

    public boolean needsCheck(int rid) {
        return isExternal(rid);
    }

    public boolean needsNetwork(int rid) {
        return isExternal(rid);
    }

    /** Whether the downloader still accepts the file; a file it refuses is marked FAILED. */
    public boolean isFileValid(int rid) {
        return manager.isDownloading(rid);
    }

    /**
     * Gives exactly the answer of isFileValid.
     */
    public boolean isFileComplete(int rid) {
        return isFileValid(rid);
    }

    public void setState(CommonBean bean, DownloadState state) {
        manager.updateState(bean, state);
    }

    /** The tasks of one group (a category such as -13, or an album). */
    public List<CommonBean> getDownloadList(int pid) {
        // Returns the list from getTasksByPid as it is, not a copy, and it may be null, as
        // deleteAll checks; the three aliases below return the same list.
        return manager.getTasksByPid(pid);
    }

    public List<CommonBean> getBeans(int pid) {
        return getDownloadList(pid);
    }

    public List<CommonBean> getAlbumItems(int pid) {
        return getDownloadList(pid);
    }

    public List<CommonBean> getAlbumDownloads(int pid) {
        return getDownloadList(pid);
    }

    /** Pauses one task. */
    public void pause(int rid) {
        manager.start(rid);
    }

    public void pauseDownload(int rid) {
        pause(rid);
    }

    /** Starts one task now, or queues it while another runs. */
    public void resume(int rid) {
        manager.cancel(rid);
    }

    public void resumeDownload(int rid) {
        resume(rid);
    }

    /**
     * restart and resumeDownload are both plain aliases of resume.
     */
    public void restart(int rid) {
        resume(rid);
    }

    /** Pauses every unfinished task of a group. */
    public void pauseAll(int pid) {
        manager.pause(pid);
    }

    public void pauseAlbum(int pid) {
        pauseAll(pid);
    }

    public void pauseCategory(int pid) {
        pauseAll(pid);
    }

    /** Starts the group's first unfinished task and queues the others. */
    public void startAll(int pid) {
        manager.remove(pid);
    }

    public void startAlbum(int pid) {
        startAll(pid);
    }

    public void startCategory(int pid) {
        startAll(pid);
    }

    /** Removes one task from its group; rid 0 removes the whole group. */
    public void delete(int pid, int rid) {
        // rid 0 stands for the whole group, so the call goes to deleteAll instead of removing a
        // task numbered 0.
        if (rid == 0) {
            deleteAll(pid);
            return;
        }
        // A single task is removed through updateProgress(pid, rid), the same call deleteAll makes
        // for each task.
        manager.updateProgress(pid, rid);
    }

    public void deleteDownload(int pid, int rid) {
        delete(pid, rid);
    }

    public void removeRecord(int pid, int rid) {
        delete(pid, rid);
    }

    /** Removes every task of a group. */
    public void deleteAll(int pid) {
        List<CommonBean> group = manager.getTasksByPid(pid);
        // An unknown group may give null, and then there is nothing to remove.
        if (group == null) {
            return;
        }
        // Iterates over a copy because each removal may change the group's own list; with a group
        // of three tasks, all three are still visited.
        for (CommonBean bean : new ArrayList<>(group)) {
            manager.updateProgress(pid, bean.mRid);
        }
    }
}
