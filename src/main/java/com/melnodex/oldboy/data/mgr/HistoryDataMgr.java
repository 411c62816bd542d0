/*
 * Fronts the local history table held by HistoryDao and mirrors changes to the cloud HISTORY list
 * through CloudListMgr. addHistory and delete change the local table first, then post the affected
 * rids to the server when isDownloadEnabled() is true, which AccountManager always returns. insert
 * and clearLocal change only local data. That lets a cloud merge store fetched records without
 * posting them back. queryHistory delivers the DAO's asynchronous result on the UI thread, and
 * listener calls go straight to HistoryDao.
 */
package com.melnodex.oldboy.data.mgr;

import com.melnodex.oldboy.base.db.HistoryDao;
import com.melnodex.oldboy.data.CommonBean;
import com.melnodex.oldboy.callback.HistoryListener;
import com.melnodex.oldboy.ui.view.MainActivity;
import com.melnodex.common.util.DataCallback;

import java.util.ArrayList;
import java.util.List;

public class HistoryDataMgr {

    private static HistoryDataMgr sInstance = new HistoryDataMgr();

    private HistoryDataMgr() {
    }

    public static HistoryDataMgr getInstance() {
        return sInstance;
    }

    /**
     * removeItem unregisters and updateItem registers a HistoryListener with the DAO. Null
     * listeners are ignored.
     */
    public void removeItem(HistoryListener listener) {
        if (listener != null) {
            HistoryDao.getInstance().removeListener(listener);
        }
    }

    public void clearLocal() {
        HistoryDao.getInstance().clearAll();
    }

    public void clearAll() {
        HistoryDao.getInstance().clearAll();
        if (AccountManager.isDownloadEnabled()) {
            CloudListMgr.getInstance().clearCloud(CloudListMgr.ListType.HISTORY);
        }
    }

    public List<CommonBean> getHistoryPage(int pageIndex, int pageSize) {
        return HistoryDao.getInstance().loadHistory("history_table", pageIndex, pageSize);
    }

    public void delete(List<CommonBean> removeList) {
        if (removeList != null && removeList.size() > 0) {
            HistoryDao.getInstance().delete(removeList);
            if (AccountManager.isDownloadEnabled()) {
                List<Integer> rids = new ArrayList<>();
                for (CommonBean each : removeList) {
                    rids.add(each.mRid);
                }
                CloudListMgr.getInstance().removeFromCloud(rids, CloudListMgr.ListType.HISTORY);
            }
        }
    }

    /**
     * 获取历史记录
     */
    public void queryHistory(int pageIndex, int pageSize, final DataCallback<List<CommonBean>> callback) {
        // Both outcomes are reposted with runOnUiThread, so the caller's callback runs on the UI
        // thread. MainActivity.getInstance() must be non-null when the DAO answers.
        HistoryDao.getInstance().query("history_table", pageIndex, pageSize, new DataCallback<List<CommonBean>>() {
            @Override
            public void onResult(final List<CommonBean> vInfoList) {
                MainActivity.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(vInfoList);
                    }
                });
            }

            @Override
            public void onError(final String msg) {
                MainActivity.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(msg);
                    }
                });
            }
        });
    }

    public void addHistory(CommonBean pInfo, CommonBean cInfo) {
        // A null child record is ignored. Only the child's rid is sent to the cloud, not the
        // parent's.
        if (cInfo == null) {
            return;
        }
        HistoryDao.getInstance().insert(pInfo, cInfo);
        if (AccountManager.isDownloadEnabled()) {
            List<Integer> rids = new ArrayList<>();
            rids.add(cInfo.mRid);
            CloudListMgr.getInstance().addToCloud(rids, CloudListMgr.ListType.HISTORY);
        }
    }

    public void updateItem(HistoryListener listener) {
        if (listener != null) {
            HistoryDao.getInstance().addListener(listener);
        }
    }

    public void insert(CommonBean parentInfo, List<CommonBean> videoInfoList) {
        // Null or empty lists are ignored. No cloud post follows, which is why
        // CloudListMgr.syncList stores server records through this method.
        if (videoInfoList == null || videoInfoList.size() == 0) {
            return;
        }
        HistoryDao.getInstance().insert(parentInfo, videoInfoList);
    }
}
