/*
 * A process-wide facade over one DownloadAgent, created lazily from DownloadAgentImpl. Most
 * instance methods forward to the agent after a null check, answering false, 0, null or an empty
 * string when there is none. Static helpers build file paths from a CommonBean's resource type,
 * mPname, mRid, mName, mDUrl and format. downloadTask also counts downloads and may show a VIP
 * dialog after queuing. The counting helpers read task states from the agent and count those that
 * are not COMPELETED.
 */
package com.melnodex.oldboy.download;

import android.app.Activity;
import android.net.Uri;
import android.util.SparseArray;

import com.melnodex.oldboy.App;
import com.melnodex.oldboy.advert.AdManager;
import com.melnodex.oldboy.storage.StoragePaths;
import com.melnodex.oldboy.data.CommonBean;
import com.melnodex.oldboy.data.mgr.DataManager;
import com.melnodex.oldboy.data.mgr.UserManager;
import com.melnodex.oldboy.data.type.ResType;
import com.melnodex.oldboy.ui.dialog.VipRecommendDialog;

import java.io.File;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DownloadManager2 {

    private static String TAG = "b";
    private DownloadAgent agent;

    /**
     * Created on the first getInstance call and then reused for the life of the process.
     */
    private static DownloadManager2 instance;

    private DownloadManager2(DownloadAgent agent) {
        this.agent = agent;
    }


    /**
     * Video and Audio each get their own base dir plus mPname. Any other type yields "", so
     * getFullPath then produces a bare "/<rid>.<format>".
     */
    public static String getMediaDir(CommonBean item) {
        ResType resType = item.mResType;

        if (resType == ResType.Video) {
            return StoragePaths.getVideoDir(item) + File.separatorChar + item.mPname;
        } else if (resType == ResType.Audio) {
            return StoragePaths.getAudioDir(item) + File.separatorChar + item.mPname;
        }

        return "";
    }

    public static String getFullPath(CommonBean item) {
        // For example, a video with rid 12 and format mp4 maps to "<videoDir>/<pname>/12.mp4".
        return getMediaDir(item) + File.separatorChar + item.mRid + "." + item.getFormat();
    }


    public static DownloadManager2 getInstance() {
        if (instance == null) {
            instance = new DownloadManager2(DownloadAgentImpl.getInstance());
        }

        return instance;
    }

    /**
     * 返回以下载地址中的文件名命名的路径，地址中没有文件名时使用mRid
     */
    public static String getUrlFilePath(CommonBean commonBean) {
        final String splitter = "/";
        String[] arr = commonBean.mDUrl.split(splitter);
        String fileName = commonBean.mRid + "";
        if (arr.length > 0) {
            fileName = arr[arr.length - 1];
        }
        return StoragePaths.getCacheDirByType(7) + File.separatorChar + fileName;
    }

    /**
     * 去除文件名中的非法字符
     */
    public static String getSafeFilePath(CommonBean item) {
        String name = item.mName;
        // Strips whitespace and \ / : * ? " < > |. Example: mName "My Song: Live?" becomes
        // "MySongLive".
        Pattern pattern = Pattern.compile("[\\s\\\\/:\\*\\?\\\"<>\\|]");
        Matcher matcher = pattern.matcher(name);
        String newChar = matcher.replaceAll(""); // 将非法字符更新为""
        return getMediaDir(item) + File.separatorChar + newChar + "." + item.getFormat();
    }

    public static String getTmpFilePath(CommonBean commonBean) {
        // The temp name is keyed by rid, e.g. "tmp_12.mp4", so it does not depend on the display
        // name.
        return StoragePaths.getTmpDir(commonBean) + File.separatorChar + "tmp_" + commonBean.mRid + "." + commonBean.getFormat();
    }


    public boolean hasTask(int rid) {
        if (agent == null) {
            return false;
        }

        return agent.hasTask(rid);
    }

    public boolean isDownloading(int rid) {
        if (agent != null) {
            return agent.isDownloading(rid);
        }

        return false;
    }

    public void destroy() {
        if (agent != null) {
            agent.onDestroy();
        }
    }

    public void pause(int rid) {
        if (agent != null) {
            agent.pause(rid);
        }
    }

    public void resumeAll() {
        if (agent != null) {
            agent.resumeAll();
        }
    }

    public void start(int rid) {
        if (agent != null) {
            agent.start(rid);
        }
    }

    public void updateState(CommonBean commonBean, DownloadState downloadState) {
        if (agent != null) {
            agent.updateState(commonBean, downloadState);
        }
    }

    public void remove(int rid) {
        if (agent != null) {
            agent.remove(rid);
        }
    }

    public void stopAll() {
        if (agent != null) {
            agent.stopAll();
        }
    }

    public void cancel(int rid) {
        if (agent != null) {
            agent.cancel(rid);
        }
    }


    /**
     * Wraps the pid in a placeholder parent bean carrying the default group name, then goes
     * through downloadTask.
     */
    public void addTask(int pid, CommonBean commonBean) {
        CommonBean list = new CommonBean();
        list.mRid = pid;
        list.mName = "默认集合";
        downloadTask(list, commonBean);

    }

    public void downloadTask(CommonBean task, CommonBean commonBean) {
        if (agent != null) {

            // The DataManager tally is raised before the agent receives the task; parents with
            // mRid -15 are not counted.
            if (task.mRid != -15) {
                DataManager.increaseDownVideoCount();
            }

            agent.addTask(task, commonBean);
            // Runs after the task is queued, and only when ads are enabled, the user is not VIP
            // and DataManager allows the dialog. Without a current activity nothing is shown.
            if(AdManager.getInstance().isAdEnabled()&&
                    !UserManager.getInstance().isVip()&& DataManager.canShowNotDownVipDialog()){
                Activity context = App.getApp().getCurrentActivity(); // 广告开启的状态下才会弹出升级VIP的弹窗
                if(context==null){
                    return;
                }
                VipRecommendDialog dialog = new VipRecommendDialog(context,100001);
                dialog.show();
            }
        }
    }

    /**
     * List counterpart of addTask: the same placeholder parent, then one addTaskList call.
     */
    public void addDefaultTasks(int pid, List<CommonBean> list) {
        CommonBean bean = new CommonBean();
        bean.mRid = pid;
        bean.mName = "默认集合";
        addTaskList(bean, list);
    }


    public void addTaskList(CommonBean task, List<CommonBean> list) {
        if (agent != null) {
            agent.addTaskList(task, list);
        }
    }

    public void setPauseState(int pid, boolean value) {
        if (agent != null) {
            agent.setPauseState(pid, value);
        }
    }

    public void clearAll() {
        if (agent != null) {
            agent.clearAll();
        }
    }

    public void updateProgress(int rid, int progress) {
        if (agent != null) {
            agent.updateProgress(rid, progress);
        }
    }

    /**
     * Counts COMPELETED tasks among agent.getTasks(pid). For example, 3 done out of 5 gives "已完成
     * 3/5". Digits are formatted with the default locale.
     */
    public String getCompletedText(int pid) {
        if (agent != null) {
            List<CommonBean> list = agent.getTasks(pid);
            int completedCount = 0;
            for (CommonBean commonBean : list) {
                if (commonBean.mDownloadState == DownloadState.COMPELETED) {
                    completedCount += 1;
                }
            }
            String valueText = String.format(Locale.getDefault(), "已完成 %d/%d", completedCount, list.size());

            return valueText;
        }

        return "";
    }

    /**
     * This and the other list getters return null when there is no agent, so callers must handle
     * null as well as empty lists.
     */
    public List<CommonBean> getTasks(int pid) {
        if (agent != null) {
            return agent.getTasks(pid);
        }

        return null;
    }

    public List<CommonBean> getTasksByPid(int pid) {
        if (agent != null) {
            return agent.getTasksByPid(pid);
        }

        return null;
    }

    public List<CommonBean> getAllTasks() {
        if (agent != null) {
            return agent.getAllTasks();
        }

        return null;
    }


    public Uri getUri(int rid) {
        if (agent == null) {
            return null;
        }

        return agent.getUri(rid);
    }

    /**
     * Counts across every task in the agent's array, in all groups. Any state other than
     * COMPELETED, such as paused or failed, counts as unfinished.
     */
    public int getUnfinishedCount() {
        if (agent != null) {
            SparseArray<CommonBean> sparseArray = agent.getTaskArray();
            int count = 0;
            for (int i = 0; i < sparseArray.size(); i++) {
                CommonBean item = sparseArray.valueAt(i);
                if (item.mDownloadState != DownloadState.COMPELETED) {
                    count += 1;
                }
            }
            return count;
        }

        return 0;
    }

    /**
     * 获取未完成的数量
     */
    public int getUnfinishedChildCount(int pid) {
        // Unlike getCompletedText, this also requires mPid == pid and treats a null list as 0. For
        // example, 4 tasks of which 1 is completed and 1 belongs to another pid gives 2.
        if (agent != null) {
            List<CommonBean> list = agent.getTasks(pid);
            if (list == null) {
                return 0;
            }

            int count = 0;
            for (int i = 0; i < list.size(); i++) {
                CommonBean item = list.get(i);
                if (item.mDownloadState != DownloadState.COMPELETED && item.mPid == pid) {
                    count += 1;
                }
            }
            return count;
        }

        return 0;
    }

    public List<CommonBean> getDownloadingTasks() {
        if (agent != null) {
            return agent.getDownloadingTasks();
        }

        return null;
    }

    public boolean contains(CommonBean commonBean) {
        if (agent != null) {
            return agent.contains(commonBean);
        }

        return false;
    }

    public boolean isCompleted(int rid) {
        if (agent != null) {
            return agent.isCompleted(rid);
        }

        return false;
    }

    public boolean isDownloadable(int rid) {
        if (agent != null) {
            return agent.isDownloadable(rid);
        }

        return false;
    }

    public boolean isMatched(int pid, int rid) {
        if (agent != null) {
            return agent.isMatched(pid, rid);
        }

        return false;
    }

    public boolean isAllDone() {
        if (agent != null) {
            return agent.isAllDone();
        }

        return false;
    }

    // The callers name several members differently; these forward to the member that does the
    // work (by what its body does: the agent's resumeAll pauses every unfinished task, cancel
    // starts one, isAllDone tells whether a download is running).

    public List<CommonBean> getAllList() {
        return getAllTasks();
    }

    /**
     * getDownloadingList and getDownloadList return the same agent list.
     */
    public List<CommonBean> getDownloadingList() {
        return getDownloadingTasks();
    }

    public List<CommonBean> getDownloadList() {
        return getDownloadingTasks();
    }

    /**
     * getFilePath names the file by rid; getAltFilePath names it by the sanitized display name in
     * the same media dir.
     */
    public String getFilePath(CommonBean bean) {
        return getFullPath(bean);
    }

    public String getAltFilePath(CommonBean bean) {
        return getSafeFilePath(bean);
    }

    public boolean isDownloaded(int rid) {
        return isCompleted(rid);
    }

    public void setState(CommonBean commonBean, DownloadState downloadState) {
        updateState(commonBean, downloadState);
    }

    /** Whether any download is running. */
    public boolean isDownloading() {
        return isAllDone();
    }

    /** Pauses every unfinished download. */
    public void pauseAll() {
        resumeAll();
    }

    /** Starts the download now, or queues it while another runs. */
    public void resume(int rid) {
        cancel(rid);
    }

    public void deleteAll() {
        clearAll();
    }

    /** Starts the first waiting download. */
    public void startAll() {
        stopAll();
    }

    /** Removes one task from its group. */
    public void delete(int pid, int rid) {
        updateProgress(pid, rid);
    }

    /** Removes a group's completed (true) or unfinished (false) tasks. */
    public void deleteCollection(int pid, boolean completed) {
        setPauseState(pid, completed);
    }

    /** Whether the task's file was stored with the storage permission. */
    public boolean needsPermission(int rid) {
        return hasTask(rid);
    }
}
