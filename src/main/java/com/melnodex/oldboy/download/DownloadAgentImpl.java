/*
 * Keeps the app's download queue in memory as a lazily created singleton, mirrors it to the
 * download table through CommonDbDao, and hands the actual transfers to one DuoDownloadAgent.
 * Child beans are indexed by rid in beanById, grouped under a parent rid in groupsByRid, and
 * listed in waitingList until they finish, when they move to completedList or, for episodes, to
 * episodesByParent. refCounts counts how many times each rid was added, and a bean is dropped and
 * deleted through the agent only at its last reference. A new task is started only while the
 * static downloadingRids set is empty; startNext then picks the first WAITING bean and sends it
 * through tryStart, which may first ask about cellular data. The agent reports back through the
 * listener field, whose onStateChanged feeds dispatchState to update the queue and start the next
 * task; every other event is forwarded asynchronously to DownloadObserver subscribers through
 * MessageManager.
 */
package com.melnodex.oldboy.download;

import android.net.Uri;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import com.melnodex.common.util.CollectionUtils;
import com.melnodex.base.utils.CustomToast;
import com.melnodex.oldboy.device.dlna.errors.NetworkUtils;
import com.melnodex.common.util.FileUtil2;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.base.db.CommonDbDao;
import com.melnodex.oldboy.base.logger.EventLogger;
import com.melnodex.oldboy.base.messagemgr.MessageID;
import com.melnodex.oldboy.base.messagemgr.MessageManager;
import com.melnodex.oldboy.log.Logger;
import com.melnodex.oldboy.callback.DownloadObserver;
import com.melnodex.oldboy.data.CommonBean;
import com.melnodex.oldboy.data.global.AppState;
import com.melnodex.oldboy.data.type.ResType;
import com.melnodex.oldboy.data.type.SourceType;
import com.melnodex.oldboy.download.agent.DuoDownloadAgent;
import com.melnodex.oldboy.lifecycle.NetworkPolicy;
import com.melnodex.oldboy.thirdparty.umeng.Analytics;
import com.melnodex.oldboy.thirdparty.umeng.AnalyticsManager;
import com.melnodex.oldboy.ui.view.MainActivity;
import com.melnodex.ui.widget.duodialog.DialogButton;
import com.melnodex.ui.widget.duodialog.DuoDialogUtils;

import com.melnodex.common.util.ItemFilter;
import com.melnodex.common.util.ItemVisitor;
import com.melnodex.common.util.ResultCallback;
import com.melnodex.common.util.StringUtils;
import com.melnodex.common.util.FileUtils2;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * groupsByRid is keyed by a parent rid (the album rid, or a leaf's own rid when it has no
 * videoId), while beanById and refCounts are keyed by the child's own rid.
 */
public class DownloadAgentImpl implements DownloadAgent {
    /**
     * Assigned only by the first getInstance call and never reassigned afterwards.
     */
    private static DownloadAgentImpl instance;

    private DuoDownloadAgent agent = null;
    /**
     * Rids counted as actively downloading; hasDownloading reads it, so while it holds any rid no
     * new task is started.
     */
    private static HashSet<Integer> downloadingRids = new HashSet<Integer>();
    /**
     * Every known leaf bean by its rid, finished or not; notifyCounts derives both reported counts
     * from it.
     */
    private SparseArray<CommonBean> beanById = new SparseArray<CommonBean>();

    /**
     * Returned by getAllTasks: completed non-episode leaves plus album parent beans, newest
     * inserted at index 0.
     */
    private List<CommonBean> completedList = new ArrayList<CommonBean>();
    /**
     * Completed episodes (videoId > 0) per album rid; an entry appears only once the album's first
     * episode has completed.
     */
    private SparseArray<List<CommonBean>> episodesByParent = new SparseArray<>();
    /**
     * Unfinished leaf beans, newest inserted at index 0, so findWaitingBean favours the most
     * recently added task.
     */
    private List<CommonBean> waitingList = new ArrayList<CommonBean>();
    /**
     * Album parent beans by rid, registered when epCount > 0 or, on load, when the type is
     * EpisodesCol.
     */
    private SparseArray<CommonBean> parentBeans = new SparseArray<CommonBean>();
    /**
     * Child beans per parent rid; addBeans uses it to skip children that are already queued.
     */
    private SparseArray<List<CommonBean>> groupsByRid = new SparseArray<List<CommonBean>>();

    //ref count
    private SparseIntArray refCounts = new SparseIntArray();

    /**
     * Set to the pid passed to failAll.
     */
    private int lastFailedPid = 0;
    /**
     * Last counts sent through onCountChanged, kept so notifyCounts fires only on a change.
     */
    private int totalCount = 0;
    private int unfinishedCount = 0;

    /**
     * The first call constructs the instance and runs init, which loads the download table before
     * the instance is returned.
     */
    public  static DownloadAgentImpl getInstance() {
        if (instance == null) {
            instance = new DownloadAgentImpl();
            instance.init();
        }
        return instance;
    }

    private DownloadAgentImpl() {
    }

    private CommonBean getBean(int id) {
        return beanById.get(id);
    }

    /**
     * The pid argument plays no part in the search: the result is the first WAITING bean in
     * waitingList order, or null when none is waiting.
     */
    private CommonBean findWaitingBean(int pid) {
        CommonBean inRootBean = null;
        if (!CollectionUtils.isEmpty(waitingList)) {
            for (CommonBean bean : waitingList) {
                if (bean != null && bean.mDownloadState == DownloadState.WAITING) {
                    inRootBean = bean;
                    break;
                }
            }
        }
        return inRootBean;
    }

    /**
     * The listener is attached before loadFromDb so the agent has its callback target before the
     * stored beans are handed to it through addAll.
     */
    private void init() {
        agent = new DuoDownloadAgent();
        agent.setAgent(listener);
        loadFromDb();
        downloadingRids.clear();
    }

    /**
     * Single-child form of addBeans; returns false when the child's rid is already in the parent's
     * group.
     */
    private boolean addBean(CommonBean parentBean, CommonBean child) {
        List<CommonBean> list = new ArrayList<CommonBean>();
        list.add(child);
        return addBeans(parentBean, list);
    }

    /**
     * Filters the given children against the parent's group by rid, registers the new ones in
     * every index, and persists them with the parent; true only when at least one child was new.
     */
    private boolean addBeans(CommonBean parentBean, List<CommonBean> beans) {
        HashSet<Integer> groupRids = new HashSet<Integer>();

        List<CommonBean> group = groupsByRid.get(parentBean.mRid);
        if (group == null) {
            group = new ArrayList<CommonBean>();
            groupsByRid.append(parentBean.mRid, group);
        }

        for (CommonBean bean : group) {
            groupRids.add(bean.mRid);
        }

        List<CommonBean> dbBeans = new ArrayList<CommonBean>();

        // Example: the group holds rids 5 and 6 and beans 6 and 7 arrive; 6 is skipped, 7 is
        // added, and the method returns true.
        for (CommonBean bean : beans) {
            if (groupRids.contains(bean.mRid)) {
                continue;
            }
            dbBeans.add(bean);
            group.add(bean);
            beanById.put(bean.mRid, bean);
            // Children of the special parent name are indexed and counted but never queued, so
            // startNext cannot pick them.
            if (!"舞曲音频".equals(bean.mPname)) {
                waitingList.add(0, bean);
            }
            // SparseIntArray.get returns 0 for an absent key, so a first add stores 1.
            int ref = refCounts.get(bean.mRid) + 1;
            refCounts.put(bean.mRid, ref);
        }
        // The insert runs even when dbBeans is empty, as when every child was a duplicate.
        CommonDbDao.getInstance().insert(parentBean, dbBeans);
        return dbBeans.size() > 0;
    }

    /**
     * Does nothing for a null bean or for a source pickAgent has no agent for; the caller sets the
     * bean's state itself.
     */
    private void pauseBean(CommonBean bean) {
        if (bean != null) {
            DownloadListener2 agent = pickAgent(bean);
            if (agent != null) {
                agent.pause(bean);
            }
        }
    }

    private DownloadListener2 pickAgent(CommonBean bean) {
        if (bean == null) {
            return null;
        }

        // Youku falls through into the Melnodex case, so both sources get the same agent whether or
        // not a direct URL is present; any other source gets null, and callers then skip the
        // pause, start or delete.
        switch (bean.mResSrc) {
            case Youku:
                if (!StringUtils.isEmpty(bean.mDUrl)) {
                    return agent;
                }
            case Melnodex:
                return agent;
        }

        return null;
    }

    /**
     * Cellular check before starting: when mobile downloads are not allowed and the device is on a
     * mobile network, a dialog asks first; otherwise realStart runs at once.
     */
    private void tryStart(final CommonBean bean) {
        if (bean == null || null == downloadingRids) {
            return;
        }

        // Cancelling leaves the bean in its current state and nothing is started; confirming sets
        // the policy flag so later starts skip the dialog.
        if (!AppState.CellularPolicy.mIsCan3GDload && NetworkUtils.isMobileNetwork()) {
            DuoDialogUtils.obtain(MainActivity.Instance, R.id.common_dialog).showDefault("网络提示", "当前正在使用2G/3G/4G网络,继续下载可能产生流量费用（建议在WIFI环境下载）,是否继续下载？",
                    new DialogButton("取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    }),
                    new DialogButton("继续下载", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The flag is set before realStart, so any tryStart that follows goes
                            // straight through.
                            AppState.CellularPolicy.mIsCan3GDload = true;
                            realStart(bean);
                        }
                    }));
        } else{
            realStart(bean);
        }
    }

    private boolean hasDownloading() {
        return !downloadingRids.isEmpty();
    }

    /**
     * Marks the bean FAILED in memory and notifies observers synchronously; the database row and
     * downloadingRids are left unchanged.
     */
    private void markFailed(final CommonBean bean) {
        bean.mDownloadState = DownloadState.FAILED;

        MessageManager.getInstance().syncNotify(MessageID.OBSERVER_DOWNLOAD, new MessageManager.Caller<DownloadObserver>() {
            @Override
            public void call() {
                ((DownloadObserver) ob).onStateChanged(bean, DownloadState.FAILED);
            }
        });
    }

    /**
     * Used when a failure arrives with no network: every WAITING, PREPARING or DOWNLODING bean
     * becomes FAILED, the active set is emptied, and a list change with -100 is broadcast, the
     * same value resumeAll and stopAll pass.
     */
    private void failAll(int pid) {
        lastFailedPid = pid;
        for (int i = 0; i < beanById.size(); i++) {
            CommonBean b = beanById.valueAt(i);
            if (b != null && (b.mDownloadState == DownloadState.WAITING ||
                    b.mDownloadState == DownloadState.PREPARING || b.mDownloadState == DownloadState.DOWNLODING)) {
                b.mDownloadState = DownloadState.FAILED;
            }
        }
        downloadingRids.clear();
        listener.onListStateChanged(-100);
    }

    /**
     * Records the rid as active and asks the chosen agent to start, showing a cellular-data toast
     * each time on a mobile network.
     */
    private void realStart(CommonBean bean) {
        Logger.debug("dltrace", "realStart__"+bean.mName);
        DownloadListener2 agent = pickAgent(bean);
        // The rid is recorded even when pickAgent returns null, so hasDownloading stays true until
        // something removes the rid.
        if (!downloadingRids.contains(bean.mRid)) {
            downloadingRids.add(bean.mRid);
        }
        if (agent != null) {
            if (NetworkUtils.isMobileNetwork()) {
                CustomToast.show("当前正在使用2G/3G/4G网络,请注意流量，以免产生额外费用");
            }
            agent.start(bean);
        }
    }

    /**
     * Starts at most one unfinished bean of the group with the given parent rid and marks the
     * others WAITING; nothing happens for an unknown pid.
     */
    private void startGroup(int pid) {
        List<CommonBean> group = groupsByRid.get(pid);
        if (group == null) {
            return;
        }

        BeanPicker predicate = new BeanPicker();
        CollectionUtils.traverse(group, predicate, true);

        if (predicate.picked != null) {
            tryStart(predicate.picked);
        }
    }

    /**
     * Visitor that picks the first unfinished bean it visits when nothing is active and marks
     * every later unfinished bean WAITING. Example: visiting COMPELETED a, PAUSE b, PAUSE c while
     * idle picks b and sets c to WAITING.
     */
    private class BeanPicker implements ItemVisitor<CommonBean> {
        private boolean downloading;
        public CommonBean picked;

        public BeanPicker() {
            // Active state is read once at construction, so a pick made during the traversal
            // blocks further picks.
            downloading = hasDownloading();
        }

        @Override
        public CommonBean visit(CommonBean bean, Object data) {
            if (bean.mDownloadState == DownloadState.COMPELETED) {
                return null;
            }

            if (!downloading) {
                picked = bean;
                downloading = true;
            } else {
                bean.mDownloadState = DownloadState.WAITING;
            }

            return null;
        }
    }

    /**
     * Starts the first WAITING bean in waitingList through tryStart, but only when no rid is
     * active.
     */
    private void startNext() {
        if (hasDownloading()) {
            return;
        }

        for (int i = 0; i < waitingList.size(); i++) {
            CommonBean bean = findWaitingBean(waitingList.get(i).mPid);
            if (bean != null) {
                tryStart(bean);
                break;
            }
        }
    }

    /**
     * Tries a waiting bean via findWaitingBean with the stopped bean's pid and falls back to
     * startNext; skipped while another rid is active.
     */
    private void startNextFor(CommonBean pauseBean) {
        if (hasDownloading()) {
            return;
        }

        CommonBean bean = findWaitingBean(pauseBean.mPid);

        if (bean != null) {
            tryStart(bean);
        } else {
            startNext();
        }
    }

    /**
     * Called when a task ends for any reason: releases its rid (or every rid when the bean is
     * null), lets the next task start, and refreshes the counts.
     */
    private void onTaskStopped(CommonBean pauseBean) {
        if (pauseBean != null) {
            downloadingRids.remove(pauseBean.mRid);
            startNextFor(pauseBean);
        } else {
            downloadingRids.clear();
            startNext();
        }

        notifyCounts();
    }

    /**
     * Rebuilds every in-memory index from the download table. Unfinished leaf beans come back as
     * PAUSE and are queued, never auto-started. Completed episodes (videoId > 0) go into the
     * per-parent episode lists instead of the flat completed list; any other completed leaf, one
     * with the special parent name too, goes into the completed list, as when it finishes.
     */
    private void loadFromDb() {
        CommonDbDao.getInstance().query("download_table", new ResultCallback<List<CommonBean>>() {
            @Override
            public void onError(String reason) {
            }

            @Override
            public void onResult(List<CommonBean> beans) {
                // Only selfBeans reach agent.addAll below; a bean from the Youku source with no
                // direct URL is collected apart and not registered with the agent.
                List<CommonBean> youkuBeans = new ArrayList<CommonBean>();
                List<CommonBean> selfBeans = new ArrayList<CommonBean>();
                for (CommonBean bean : beans) {
                    if (ResType.isLeafRes(bean.mResType)) {

                        if (bean.mResSrc == SourceType.Youku && StringUtils.isEmpty(bean.mDUrl)) {
                            youkuBeans.add(bean);
                        } else {
                            selfBeans.add(bean);
                        }

                        // An unfinished bean restored as PAUSE is not picked by startNext, which
                        // starts only WAITING beans.
                        if (bean.mDownloadState != DownloadState.COMPELETED) {
                            bean.mDownloadState = DownloadState.PAUSE;
                            waitingList.add(0, bean);
                        } else if ("舞曲音频".equals(bean.mPname) || bean.videoId != 0) {

                            if (bean.videoId > 0) {
                                List<CommonBean> childrenList = episodesByParent.get(bean.mPid);
                                if (childrenList == null) {
                                    childrenList = new ArrayList<>();
                                    childrenList.add(bean);
                                    episodesByParent.append(bean.mPid, childrenList);
                                } else {
                                    childrenList.add(bean);
                                }
                            } else {
                                completedList.add(0, bean);
                            }

                        } else {
                            completedList.add(0, bean);
                        }

                        beanById.append(bean.mRid, bean);

                        int ref = refCounts.get(bean.mRid) + 1;
                        refCounts.put(bean.mRid, ref);
                    }

                    // Album parents are listed as completed and skip grouping; a leaf with epCount
                    // > 0 still passes the indexing above first.
                    if (bean.mResType == ResType.EpisodesCol || bean.epCount > 0) {
                        parentBeans.append(bean.mRid, bean);
                        completedList.add(0, bean);
                        continue;
                    }

                    // Plain collections are not grouped.
                    if (ResType.Col == bean.mResType) {
                        continue;
                    }

                    int groupRid = bean.mRid;

                    // Episodes are grouped under their album rid, any other leaf under its own
                    // rid, matching how pause and setPauseState look groups up.
                    if (bean.videoId > 0) {
                        groupRid = bean.mPid;
                    }

                    List<CommonBean> downGroup = groupsByRid.get(groupRid);

                    if (downGroup == null) {
                        downGroup = new ArrayList<CommonBean>();
                        downGroup.add(bean);
                        groupsByRid.append(groupRid, downGroup);
                    } else {
                        downGroup.add(bean);
                    }
                }

                // Registers the restored beans with the agent once the whole table has been read.
                agent.addAll(selfBeans);

                //去除掉无用的专辑等数据
                for (int i = 0; i < completedList.size(); i++) {
                    CommonBean bean = completedList.get(i);
                    if (bean.mResType == ResType.EpisodesCol) {
                        List<CommonBean> list = episodesByParent.get(bean.mRid);
                        if (list == null) {
                            completedList.remove(bean);
                            // Stepping back after the removal keeps the element that shifted into
                            // index i from being skipped. Example: removing index 2 of 5 moves the
                            // old index 3 to 2, and i-- makes the next pass read index 2 again.
                            i--;
                        }
                    }
                }
            }
        });
    }

    /**
     * Returns the live waitingList, not a copy, so callers see later queue changes.
     */
    @Override
    public List<CommonBean> getDownloadingTasks() {
        return waitingList;
    }

    /**
     * Checks the file system, not the queue: a video counts when the cache store has an MP4 URI or
     * the cache manager has a local path, and audio counts when its full path or the fallback path
     * exists; any other type, or a video with neither, gives false.
     */
    @Override
    public boolean contains(CommonBean bean) {
        if (bean == null) return false;
        if (bean.mResType == ResType.Video) {
            Uri uri = NetworkPolicy.getCacheStore().getCacheUri(bean, "MP4");
            String url = NetworkPolicy.getMvCacheMgr().getLocalFilePath(bean, "MP4");
            if (uri != null || !TextUtils.isEmpty(url)) {
                return true;
            }
        } else if (bean.mResType == ResType.Audio) {
            String path = DownloadManager2.getFullPath(bean);
            if (!FileUtils2.exists(path)) {
                path = DownloadManager2.getSafeFilePath(bean);
            }
            return FileUtils2.exists(path);
        }
        return false;
    }

    /**
     * Returns the live rid map that every other method mutates.
     */
    @Override
    public SparseArray<CommonBean> getTaskArray() {
        return beanById;
    }

    /**
     * Adds one child under a parent and starts it if nothing is active. Both beans are rebuilt
     * from their bundles, and the child is set to WAITING and tied to the parent by mPid and
     * mPname.
     */
    @Override
    public void addTask(CommonBean pbean, CommonBean bean) {
        if (pbean == null || bean == null) {
            return;
        }

        final CommonBean parentBean = CommonBean.getBeanFmBundle(pbean.toBundle());
        final CommonBean childBean = CommonBean.getBeanFmBundle(bean.toBundle());

        childBean.mDownloadState = DownloadState.WAITING;

        // The parent is registered before the duplicate check, so it is recorded even when the
        // child turns out to be queued already.
        if (parentBean.epCount > 0) {
            parentBeans.put(parentBean.mRid, parentBean);
        }

        childBean.mPid = parentBean.mRid;
        childBean.mPname = parentBean.mName;

        // A duplicate child ends the call here: no start, no onTaskAdded, no analytics and no
        // count refresh.
        if (!addBean(parentBean, childBean)) return;

        startNext();

        listener.onTaskAdded(childBean);

        // The type check and logged ids come from the caller's bean, and the event map from the
        // rebuilt child; "down" is chosen by whether the child has a direct URL.
        if (bean.mResType == ResType.Video) {
            EventLogger.logEventType2(bean.isSearch ? 0 : bean.mRid, bean.mThirdPartyId, bean.authorId);
            AnalyticsManager.Ins_Analytics.sendEvent("download_src", "show");
            HashMap<String, String> map = new HashMap<>();
            map.put("list", childBean.mFrPath);
            map.put("name", childBean.mName);
            map.put("src", "show");
            map.put("down", StringUtils.isEmpty(childBean.mDUrl) ? "youku" : "melnodex");
            AnalyticsManager.Ins_Analytics.sendEvent("EVENT_DOWNLOAD_VIDEO", map);
        }

        notifyCounts();
    }

    /**
     * Removes every queued, completed and episode bean, releasing one reference each and deleting
     * through the agent at the last one, then empties all lists and deletes the collected rows
     * from the database.
     */
    @Override
    public void clearAll() {
        if (beanById == null || groupsByRid == null) {
            return;
        }

        SparseIntArray parentIds = new SparseIntArray();

        // Each album parent is detached from its grandparent's group and recorded for database
        // deletion.
        for (int i = 0; i < parentBeans.size(); i++) {
            final CommonBean parentBean = parentBeans.valueAt(i);
            if (parentBean == null) {
                continue;
            }
            parentIds.put(parentBean.mRid, parentBean.mRid);
            List<CommonBean> grandBeans = groupsByRid.get(parentBean.mPid);
            if (grandBeans != null) {
                CollectionUtils.delete(grandBeans, new ItemFilter<CommonBean>() {
                    @Override
                    public boolean match(CommonBean checkBean) {
                        return checkBean.mRid == parentBean.mRid;
                    }
                });
            }
        }

        // The album parents in completedList pass through here too; a later put for the same rid
        // replaces the value, so their row entry maps rid to mPid.
        for (CommonBean bean : completedList) {
            int ref = refCounts.get(bean.mRid);
            refCounts.put(bean.mRid, ref - 1);
            if (ref <= 1) {
                beanById.remove(bean.mRid);
                DownloadListener2 agent = pickAgent(bean);
                if (agent != null) {
                    agent.delete(bean);
                }
            }
            // Each rid is added to the deletion map whether or not this was its last reference.
            parentIds.put(bean.mRid, bean.mPid);
            downloadingRids.remove(bean.mRid);
        }
        // Unfinished beans and completed episodes are handled with the same ref-count rule as
        // completedList.
        List<CommonBean> pending = new ArrayList<>(waitingList);
        for (int i = 0; i < episodesByParent.size(); i++) {
            if (episodesByParent.valueAt(i) != null) {
                pending.addAll(episodesByParent.valueAt(i));
            }
        }
        for (CommonBean bean : pending) {
            int ref = refCounts.get(bean.mRid);
            refCounts.put(bean.mRid, ref - 1);
            if (ref <= 1) {
                beanById.remove(bean.mRid);
                DownloadListener2 agent = pickAgent(bean);
                if (agent != null) {
                    agent.delete(bean);
                }
            }
            parentIds.put(bean.mRid, bean.mPid);
            downloadingRids.remove(bean.mRid);
        }
        // Lists and groups are emptied unconditionally, while beanById keeps any bean whose count
        // was still above 1.
        episodesByParent.clear();
        parentBeans.clear();
        groupsByRid.clear();
        completedList.clear();
        waitingList.clear();
        if (parentIds.size() > 0) {
            CommonDbDao.getInstance().delete(parentIds);
        }
        // Starts a remaining WAITING bean only if one is still queued.
        startNext();
        notifyCounts();
    }

    /**
     * Counts unfinished beans in beanById and reports only when either count differs from the last
     * report. Example: 5 beans with 2 completed reports (5, 3), and an immediate second call sends
     * nothing.
     */
    public void notifyCounts() {
        int unCount = 0;

        for (int i = 0; i < beanById.size(); i++) {
            if (beanById.valueAt(i).mDownloadState != DownloadState.COMPELETED) {
                unCount++;
            }
        }
        if (totalCount != beanById.size() || unfinishedCount != unCount) {
            totalCount = beanById.size();
            unfinishedCount = unCount;
            listener.onCountChanged(totalCount, unfinishedCount);
        }
    }

    /**
     * Returns a file URI only when the bean's source has an agent, the agent supports the bean,
     * and the file on disk is at least the expected size; every other case gives null.
     */
    @Override
    public Uri getUri(int rid) {
        final CommonBean bean = getBean(rid);
        if (bean == null) {
            return null;
        }
        DownloadListener2 agent = pickAgent(bean);
        boolean bContinue = false;
        if (agent != null) {
            bContinue = agent.isSupported(bean);
        }
        String fullFilePath = DownloadManager2.getFullPath(bean);
        // The fallback path is tried only when the full path is non-empty but missing; an empty
        // full path stays empty and ends in null.
        if (!StringUtils.isEmpty(fullFilePath) && !FileUtil2.exists(fullFilePath)) {
            fullFilePath = DownloadManager2.getSafeFilePath(bean);
        }
        if (bContinue && !StringUtils.isEmpty(fullFilePath)) {
            File file = new File(fullFilePath);
            // Example: mFileSize 1000 and a 999-byte file give null; 1000 bytes or more gives the
            // URI.
            if (file.exists() && file.length() >= bean.mFileSize) {
                return Uri.fromFile(file);
            }
        }
        return null;
    }

    /**
     * Sets every unfinished bean of the group to PAUSE, releases its rid and pauses it through its
     * agent, then announces the change and runs startNext.
     */
    @Override
    public void pause(int pid) {
        List<CommonBean> group = groupsByRid.get(pid);
        if (group == null) {
            return;
        }

        for (CommonBean bean : group) {
            if (bean.mDownloadState != DownloadState.COMPELETED) {
                bean.mDownloadState = DownloadState.PAUSE;
                downloadingRids.remove(bean.mRid);
                pauseBean(bean);
            }
        }

        listener.onListStateChanged(pid);

        startNext();
    }

    /**
     * Deletes the child whose rid is pid from the album with rid rid, pruning the album and its
     * database rows once its group is empty, and releases one reference of the child.
     */
    @Override
    public void updateProgress(int rid, int pid) {
        final CommonBean bean = getBean(pid);
        if (bean == null) {
            return;
        }
        bean.mPid = rid;
        SparseIntArray parentIds = new SparseIntArray();
        // The child's row is always in the deletion map; the album's row joins it only when its
        // group empties.
        parentIds.put(bean.mRid, rid);

        List<CommonBean> group = groupsByRid.get(rid);
        if (group != null) {
            CollectionUtils.delete(group, new ItemFilter<CommonBean>() {
                @Override
                public boolean match(CommonBean checkBean) {
                    return checkBean.mRid == pid;
                }
            });
            // An emptied group removes the album entirely: group, observer notice, parent entry,
            // and its place in the grandparent group.
            if (group.size() == 0) {
                groupsByRid.remove(rid);
                listener.onAlbumRemoved(rid);
                final CommonBean parentBean = parentBeans.get(rid);
                if (parentBean != null) {
                    parentIds.put(rid, parentBean.mPid);
                    parentBeans.remove(parentBean.mRid);

                    List<CommonBean> grandBeans = groupsByRid.get(parentBean.mPid);
                    if (grandBeans != null) {
                        CollectionUtils.delete(grandBeans, new ItemFilter<CommonBean>() {
                            @Override
                            public boolean match(CommonBean checkBean) {
                                return checkBean.mRid == parentBean.mRid;
                            }
                        });
                    }
                }
            }
        }

        if (parentIds.size() > 0) {
            CommonDbDao.getInstance().delete(parentIds);
        }

        // The reference is released whether or not the bean was found in the group.
        int ref = refCounts.get(pid);
        refCounts.put(pid, ref - 1);

        List<CommonBean> list = episodesByParent.get(rid);
        if (list != null) {
            CollectionUtils.delete(list, new ItemFilter<CommonBean>() {
                @Override
                public boolean match(CommonBean checkBean) {
                    return checkBean.mRid == pid;
                }
            });
        }

        // Only at the last reference is the bean dropped from the indexes and deleted through its
        // agent.
        if (ref <= 1) {
            beanById.remove(bean.mRid);
            waitingList.remove(bean);
            completedList.remove(bean);

            DownloadListener2 agent = pickAgent(bean);
            if (agent != null) {
                agent.delete(bean);
            }
        }
        // onTaskStopped releases the rid, may start the next task and refreshes counts; the DELET
        // event that follows only produces an observer notice in dispatchState.
        onTaskStopped(bean);
        listener.onStateChanged(bean, DownloadState.DELET);
        notifyCounts();
    }

    /**
     * Asks the bean's agent whether it supports the bean; a bean with no agent or an unsupported
     * bean is marked FAILED and false is returned, while an unknown rid gives false without any
     * change.
     */
    @Override
    public boolean isDownloading(int rid) {
        CommonBean bean = getBean(rid);
        if (bean == null) {
            return false;
        }

        DownloadListener2 agent = pickAgent(bean);
        boolean bContinue = false;
        if (agent != null) {
            bContinue = agent.isSupported(bean);
        }

        if (!bContinue) {
            markFailed(bean);
        }

        return bContinue;
    }

    /**
     * True while any rid is in the active set.
     */
    @Override
    public boolean isAllDone() {
        return !downloadingRids.isEmpty();
    }

    @Override
    public boolean isDownloadable(int rid) {
        CommonBean bean = getBean(rid);
        return (bean != null);
    }

    /**
     * Starts one unfinished bean of the given group if nothing is active, then announces a list
     * change for the pid.
     */
    @Override
    public void remove(int pid) {
        startGroup(pid);
        listener.onListStateChanged(pid);
    }

    @Override
    public CommonBean getTask(int rid) {
        return beanById.get(rid);
    }

    /**
     * When another task is active the bean is only set to WAITING so a later startNext picks it;
     * otherwise it is started through tryStart.
     */
    @Override
    public void cancel(int rid) {
        final CommonBean bean = getBean(rid);
        if (bean != null) {
            if (hasDownloading()) {
                bean.mDownloadState = DownloadState.WAITING;
            } else {
                tryStart(bean);
            }
        }
    }

    /**
     * True when a bean with rid epRid is in the group for albumRid; false for an unknown album.
     */
    @Override
    public boolean isMatched(int albumRid, int epRid) {
        List<CommonBean> list = getTasksByPid(albumRid);
        if (list != null) {
            for (CommonBean bean : list) {
                if (bean.mRid == epRid) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns the live group list, or null when the pid has no group.
     */
    @Override
    public List<CommonBean> getTasksByPid(int pid) {
        return groupsByRid.get(pid);
    }

    /**
     * Runs BeanPicker over waitingList: when idle, the first unfinished bean is started and the
     * rest set to WAITING; when a task is active, every unfinished bean becomes WAITING and no
     * list change is sent.
     */
    @Override
    public void stopAll() {
        BeanPicker predicate = new BeanPicker();
        CollectionUtils.traverse(waitingList, predicate, true);

        if (predicate.picked != null) {
            tryStart(predicate.picked);
            listener.onListStateChanged(-100);
        }
    }

    /**
     * Releases one reference of every bean in the album group. With delete true, only completed
     * beans at their last reference are removed; with delete false, any bean at its last reference
     * is removed and its rid released.
     */
    @Override
    public void setPauseState(int pid, final boolean delete) {
        final CommonBean parent = parentBeans.get(pid);
        List<CommonBean> group = groupsByRid.get(pid);
        SparseIntArray parentIds = new SparseIntArray();

        if (parent != null) {
            parentIds.put(parent.mRid, pid);
        }

        // An empty or unknown group returns before any change, so even the parent row gathered
        // above is not deleted.
        if (group == null || group.size() == 0) {
            return;
        }

        // With delete true, the parent is taken off the completed list before its children are
        // handled.
        if(delete) {
            completedList.remove(parent);
        }

        for (CommonBean bean : group) {
            int ref = refCounts.get(bean.mRid);
            refCounts.put(bean.mRid, ref - 1);
            if (ref <= 1) {
                // With delete true, an unfinished bean at its last reference has its count lowered
                // but stays in every index.
                if (delete) {
                    if (bean.mDownloadState == DownloadState.COMPELETED) {
                        beanById.remove(bean.mRid);

                        completedList.remove(bean);

                        DownloadListener2 agent = pickAgent(bean);
                        if (agent != null) {
                            agent.delete(bean);
                        }

                        parentIds.put(bean.mRid, pid);
                    }
                } else {
                    // Any state qualifies here, so an active download is deleted through its agent
                    // and its rid released.
                    waitingList.remove(bean);
                    beanById.remove(bean.mRid);

                    DownloadListener2 agent = pickAgent(bean);
                    if (agent != null) {
                        agent.delete(bean);
                    }

                    downloadingRids.remove(bean.mRid);
                    parentIds.put(bean.mRid, pid);
                }

            }

        }

        // The parent is detached from its grandparent's group only when its completion state
        // matches the mode: completed for delete, unfinished otherwise.
        if (parent != null) {
            List<CommonBean> grandBeans = groupsByRid.get(parent.mPid);
            if (grandBeans != null) {
                CollectionUtils.delete(grandBeans, new ItemFilter<CommonBean>() {
                    @Override
                    public boolean match(CommonBean checkBean) {
                        if (delete) {
                            return checkBean.mRid == parent.mRid && checkBean.mDownloadState == DownloadState.COMPELETED;
                        } else {
                            return checkBean.mRid == parent.mRid && checkBean.mDownloadState != DownloadState.COMPELETED;
                        }
                    }
                });
            }

            // Once the grandparent group is empty, the album's own group, parent entry and episode
            // list are dropped.
            if (CollectionUtils.isEmpty(grandBeans)) {
                groupsByRid.remove(pid);
                parentBeans.remove(pid);
                episodesByParent.remove(pid);
            }
        }
        // With a null parent this produces no observer notice, as dispatchState notifies only for
        // a non-null bean.
        listener.onStateChanged(parent, DownloadState.DELET);
        if (parentIds.size() > 0) {
            CommonDbDao.getInstance().delete(parentIds);
        }

        startNext();
        notifyCounts();
    }

    /**
     * List form of addTask: rebuilds each child as WAITING under the parent, skips children
     * already in the group, and starts one if nothing is active; a null or empty list, or one made
     * only of duplicates, returns before the analytics.
     */
    @Override
    public void addTaskList(CommonBean pbean, List<CommonBean> childrenBean) {
        if (pbean == null || childrenBean == null || childrenBean.size() == 0) {
            return;
        }
        final CommonBean parentBean = CommonBean.getBeanFmBundle(pbean.toBundle());
        List<CommonBean> listForDownload = new ArrayList<>();
        for (CommonBean bean : childrenBean) {
            final CommonBean tempChild = CommonBean.getBeanFmBundle(bean.toBundle());
            tempChild.mDownloadState = DownloadState.WAITING;
            tempChild.mPid = parentBean.mRid;
            tempChild.mPname = parentBean.mName;

            listForDownload.add(tempChild);
        }
        if (parentBean.epCount > 0) {
            parentBeans.put(parentBean.mRid, parentBean);
        }
        if (!addBeans(parentBean, listForDownload)) return;
        startNext();
        EventLogger.logDloadCollect(parentBean.mRid);
        AnalyticsManager.Ins_Analytics.sendEvent("download_src", "album");
        HashMap<String, String> map = new HashMap<>();
        map.put("src", "album");
        Analytics.Ins.sendEvent("EVENT_DOWNLOAD_VIDEO", map);
        notifyCounts();
    }

    /**
     * Returns the live completed list, which holds album parents as well as finished leaves.
     */
    @Override
    public List<CommonBean> getAllTasks() {
        return completedList;
    }

    /**
     * True only for a known bean whose storage-permission flag is set.
     */
    @Override
    public boolean hasTask(int rid) {
        CommonBean bean = getTask(rid);
        return bean != null && bean.isHasStorgePermission;
    }

    /**
     * Applies the state to the stored bean, resets its size and progress to 0, writes the row, and
     * then routes the caller's bean through dispatchState, so a COMPELETED or FAILED state also
     * moves the queue.
     */
    @Override
    public void updateState(CommonBean bean, DownloadState state) {
        CommonBean dbBean = beanById.get(bean.mRid);
        if (dbBean != null) {
            dbBean.mDownloadState = state;
            dbBean.mDownloadSize = 0;
            dbBean.mDlProgress = 0;
            CommonDbDao.getInstance().update("download_table", dbBean);
            listener.onStateChanged(bean, state);
        }
    }

    @Override
    public boolean isCompleted(int rid) {
        CommonBean bean = getTask(rid);
        return (bean != null && bean.mDownloadState == DownloadState.COMPELETED);
    }

    /**
     * Completed episodes of the album, or null until its first episode completes.
     */
    @Override
    public List<CommonBean> getTasks(int rid) {
        return episodesByParent.get(rid);
    }

    /**
     * Pauses every unfinished bean in waitingList and releases its rid, then announces the change;
     * the beans are now PAUSE, so the startNext that follows starts only a bean that is still
     * WAITING.
     */
    @Override
    public void resumeAll() {
        if (waitingList == null || waitingList.size() == 0) {
            return;
        }

        for (CommonBean bean : waitingList) {
            if (bean.mDownloadState != DownloadState.COMPELETED) {
                bean.mDownloadState = DownloadState.PAUSE;
                downloadingRids.remove(bean.mRid);
                pauseBean(bean);
            }
        }

        listener.onListStateChanged(-100);

        startNext();
    }

    /**
     * Releases the rid from the active set even for an unknown rid, then pauses an unfinished bean
     * through its agent and lets startNext pick a WAITING task.
     */
    @Override
    public void start(int rid) {
        final CommonBean bean = getBean(rid);
        downloadingRids.remove(rid);

        if (bean == null) {
            return;
        }

        if (bean.mDownloadState != DownloadState.COMPELETED) {
            bean.mDownloadState = DownloadState.PAUSE;

            pauseBean(bean);

            startNext();
        }
    }

    @Override
    public void onDestroy() {

    }

    /**
     * Applies an agent state report to the queue, then forwards it to observers. DOWNLODING
     * records the rid as active; COMPELETED and PAUSE release it and may start the next task;
     * FAILED does the same or fails every active bean when there is no network. Any other state is
     * only forwarded.
     */
    private void dispatchState(final CommonBean bean, final DownloadState state) {
        switch (state) {
            case DOWNLODING:
                if (bean != null && !downloadingRids.contains(bean.mRid)) {
                    downloadingRids.add(bean.mRid);
                }
                break;
            case COMPELETED:
            // onTaskStopped runs first for both states, so the next task may start before the
            // completed bean is filed below.
            case PAUSE:
                onTaskStopped(bean);
                if (state == DownloadState.COMPELETED) {
                    // The first completed episode of an album files the album parent as completed
                    // and notifies with the parent as well as the episode. The episode is still
                    // removed from the waiting list and the completion event is sent.
                    if (bean.videoId > 0) {
                        List<CommonBean> list = episodesByParent.get(bean.mPid);
                        if (list == null) {
                            list = new ArrayList<>();
                            list.add(bean);
                            episodesByParent.append(bean.mPid, list);
                            final CommonBean curBean = parentBeans.get(bean.mPid);
                            // curBean may be null here if the parent was never registered, and it
                            // is then not added to the list.
                            if (curBean != null) {
                                completedList.add(0, curBean);
                                MessageManager.getInstance().asyncNotify(MessageID.OBSERVER_DOWNLOAD, new MessageManager.Caller<DownloadObserver>() {
                                    @Override
                                    public void call() {
                                        ((DownloadObserver) ob).onStateChanged(curBean, state);
                                    }
                                });
                            }
                        } else {
                            list.add(bean);
                        }
                    } else {
                        completedList.add(0, bean);
                    }

                    waitingList.remove(bean);
                    HashMap<String, String> map = new HashMap<>();
                    map.put("state", "complete");
                    Analytics.Ins.sendEvent("EVENT_DOWNLOAD_VIDEO", map);
                }
                break;
            case FAILED:
                // Without a network every unfinished bean is failed at once; with one, only this
                // task stops and the next may start.
                if (!NetworkUtils.isNetworkAvailable()) {
                    failAll(bean.mPid);
                } else {
                    onTaskStopped(bean);
                }
                // The failure event with the failing URL is sent only when the device is not
                // offline.
                if (!NetworkUtils.isOffline()) {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("state", "failed");
                    map.put("failed_url", bean.mDUrl);
                    Analytics.Ins.sendEvent("EVENT_DOWNLOAD_VIDEO", map);
                }
                break;
        }

        // Sent for every state, so an episode completing first notifies for its parent and then
        // for itself.
        if (bean != null) {
            MessageManager.getInstance().asyncNotify(MessageID.OBSERVER_DOWNLOAD, new MessageManager.Caller<DownloadObserver>() {
                @Override
                public void call() {
                    ((DownloadObserver) ob).onStateChanged(bean, state);
                }
            });
        }
    }

    /**
     * Callback passed to the agent in init; the field initializer runs during construction, so it
     * is set before init uses it. onStateChanged goes through dispatchState, and every other event
     * is forwarded asynchronously to OBSERVER_DOWNLOAD subscribers.
     */
    private DownloadObserver listener = new DownloadObserver() {
        @Override
        public void onCountChanged(int total, int unCount) {
            MessageManager.getInstance().asyncNotify(MessageID.OBSERVER_DOWNLOAD,
                    new MessageManager.Caller<DownloadObserver>() {

                        @Override
                        public void call() {
                            ((DownloadObserver) ob).onCountChanged(total, unCount);
                        }
                    });
        }

        @Override
        public void onProgress(final CommonBean bean, final int percent) {
            MessageManager.getInstance().asyncNotify(MessageID.OBSERVER_DOWNLOAD,
                    new MessageManager.Caller<DownloadObserver>() {

                        @Override
                        public void call() {
                            ((DownloadObserver) ob).onProgress(bean, percent);
                        }
                    });
        }

        @Override
        public void onFileLength(final CommonBean bean, final long size) {
            MessageManager.getInstance().asyncNotify(MessageID.OBSERVER_DOWNLOAD,
                    new MessageManager.Caller<DownloadObserver>() {

                        @Override
                        public void call() {
                            ((DownloadObserver) ob).onFileLength(bean, size);
                        }
                    });
        }

        @Override
        public void onTaskAdded(final CommonBean bean) {
            MessageManager.getInstance().asyncNotify(MessageID.OBSERVER_DOWNLOAD,
                    new MessageManager.Caller<DownloadObserver>() {

                        @Override
                        public void call() {
                            ((DownloadObserver) ob).onTaskAdded(bean);
                        }
                    });
        }

        @Override
        public void onStateChanged(final CommonBean bean, final DownloadState state) {
            //对状态 进行了转化;
            dispatchState(bean, state);
        }

        @Override
        public void onListStateChanged(final int pid) {
            MessageManager.getInstance().asyncNotify(MessageID.OBSERVER_DOWNLOAD,
                    new MessageManager.Caller<DownloadObserver>() {

                        @Override
                        public void call() {
                            ((DownloadObserver) ob).onListStateChanged(pid);
                        }
                    });
        }

        @Override
        public void onAlbumRemoved(final int pid) {
            MessageManager.getInstance().asyncNotify(MessageID.OBSERVER_DOWNLOAD,
                    new MessageManager.Caller<DownloadObserver>() {

                        @Override
                        public void call() {
                            ((DownloadObserver) ob).onAlbumRemoved(pid);
                        }
                    });
        }
    };

}
