/*
 * Builds the "my downloads" screen as an expandable list: each group is a download category, and
 * each row is an album-like entry with downloaded and total item counts. buildDownloadGroups asks
 * DownloadManager for each category id, in an order that depends on the app type, and initData
 * either hands the result to the adapter or shows the empty state. An observer, registered in
 * createContentView2 and removed in onDestroy, keeps the list current. When the rebuilt data has
 * the same shape as the adapter's data, it patches the counts in place and notifies each changed
 * row; otherwise it calls retry().
 */
package com.melnodex.oldboy.ui.view.mine;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.melnodex.oldboy.R;
import com.melnodex.oldboy.storage.StoragePaths;
import com.melnodex.oldboy.callback.DownloadObserver;
import com.melnodex.oldboy.callback.DownloadListener2;
import com.melnodex.oldboy.base.messagemgr.MessageID;
import com.melnodex.oldboy.base.messagemgr.MessageManager;
import com.melnodex.oldboy.data.CommonBean;
import com.melnodex.oldboy.data.list.CommonBeanList;
import com.melnodex.oldboy.data.mgr.AppConfigManager;
import com.melnodex.oldboy.download.DownloadManager;
import com.melnodex.oldboy.download.DownloadState;
import com.melnodex.oldboy.ui.adapter.DownloadGroupAdapter;
import com.melnodex.oldboy.ui.base.LoadableFrg;
import com.melnodex.oldboy.utils.AppUtils;
import com.melnodex.ui.utils.ListScrollListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的下载首页
 */
public class DownloadHomeFrg extends LoadableFrg {

    private ExpandableListView mContentListView;
    private TextView mPathTextView;

    /**
     * Created in createContentView2. The lists it holds are the same objects that onCountChanged
     * later edits in place, so the rows see those edits.
     */
    private DownloadGroupAdapter mAdapter;

    @Override
    protected String getTitle() {
        return "我的下载";
    }


    @Override
    protected int getEmptyIconRes() {
        return R.drawable.empty_dload_list;
    }

    @Override
    protected String getEmptyText() {
        return "您还没有下载内容";
    }

    protected void onRetryLoad() {
    }

    @Override
    protected View createContentView2(ViewGroup container) {
        View view = getInflater().inflate(R.layout.fragment_download_home, container, false);
        mContentListView = (ExpandableListView) view.findViewById(R.id.content_explv);
        mPathTextView = (TextView) view.findViewById(R.id.tv_video_path);
        String path;
        // Both branches end in "/download/"; only the base directory differs.
        if (AppUtils.useHomeStorage()) {
            path = StoragePaths.BasePath + StoragePaths.HOME_PATH + "/download/";
        } else {
            path = StoragePaths.BaseSDFilesPath + "/download/";
        }
        // Only the displayed text changes, for example "/storage/emulated/0/x/download/" becomes
        // "手机存储/x/download/"; paths that do not contain that prefix are shown unchanged.
        path = path.replace("/storage/emulated/0", "手机存储");
        mPathTextView.setText("存储位置：" + path);


        mAdapter = new DownloadGroupAdapter();
        mContentListView.setAdapter(mAdapter);
        mContentListView.setOnScrollListener(new ListScrollListener());
        mContentListView.setOnGroupClickListener(new GroupClickListener(this));

        // Paired with removeObserver in onDestroy, so callbacks stop once the fragment is
        // destroyed.
        MessageManager.getInstance().addObserver(MessageID.OBSERVER_DOWNLOAD, mObserver);
        return view;
    }

    @Override
    protected void initData() {
        // The groups are rebuilt from DownloadManager on every call, so they always reflect the
        // current download records.
        List<CommonBeanList> groups = buildDownloadGroups();
        // STATE_SUCCESS shows the content and STATE_EMPTY shows the empty view; every group is
        // expanded once the data is set.
        if (groups.size() > 0) {
            setState(STATE_SUCCESS);
            mAdapter.setData(groups);
            for (int i = 0; i < mAdapter.getGroupCount(); i++) {
                //展开指定组
                mContentListView.expandGroup(i);
            }
        } else {
            setState(STATE_EMPTY);
        }
    }


    private View createHeaderView() {
        return getAct().getLayoutInflater().inflate(R.layout.view_down_header, null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MessageManager.getInstance().removeObserver(MessageID.OBSERVER_DOWNLOAD, mObserver);
    }

    private class DownloadHomeObserver extends DownloadListener2 {

        /**
         * Both arguments are ignored. The whole group list is rebuilt and compared with the
         * adapter's list position by position. A different group count, a different group size or
         * a null entry at either level falls back to retry(). When the shapes match, changed
         * counts are copied into the adapter's own beans, and each bean's InfoChangeListener
         * redraws its row without resetting the adapter.
         */
        @Override
        public void onCountChanged(int uniqueId, int state) {
            List<CommonBeanList> oldData = mAdapter.getData();
            List<CommonBeanList> newData = buildDownloadGroups();
            if (oldData != null && newData != null && oldData.size() == newData.size()) {
                boolean findData = false;
                for (int i = 0; i < oldData.size(); i++) {
                    CommonBeanList oldCommons = oldData.get(i);
                    CommonBeanList newCommons = newData.get(i);
                    if (oldCommons == null || newCommons == null || oldCommons.size() != newCommons.size()) {
                        retry();
                        return;
                    }
                    for (int j = 0; j < oldCommons.size(); j++) {
                        CommonBean oldCommon = oldCommons.get(j);
                        CommonBean newCommon = newCommons.get(j);
                        if (oldCommon == null || newCommon == null) {
                            retry();
                            return;
                        }
                        if (oldCommon.mAllDloadItemCount != newCommon.mAllDloadItemCount
                                || oldCommon.mDloadedItemCount != newCommon.mDloadedItemCount) {
                            oldCommon.mAllDloadItemCount = newCommon.mAllDloadItemCount;
                            oldCommon.mDloadedItemCount = newCommon.mDloadedItemCount;
                            CommonBean.InfoChangeListener l = oldCommon.mInfoListener;
                            if (l != null) {
                                l.onInfoChanged(oldCommon);
                                findData = true;
                            }
                        }
                    }
                }

                // findData is set only when some bean changed and also had a listener. So retry()
                // also runs when nothing changed, or when the changed rows had no listener.
                if (!findData) {
                    retry();
                }
            } else {
                retry();
            }

        }

        @Override
        public void onAlbumRemoved(int uniqueId) {
            // A removed album can change group sizes, so the screen is simply reloaded.
            retry();
        }
    }

    /**
     * Assigned when the instance is constructed, so it already exists by the time
     * createContentView2 registers it.
     */
    private DownloadObserver mObserver = new DownloadHomeObserver();

    // 构造列表信息数据
    private List<CommonBeanList> buildDownloadGroups() {
        List<CommonBeanList> groups = new ArrayList<>();

        // The app type decides which leading groups appear and in what order. For example, "taiji"
        // shows id 2 first under the title "太极", while "oldboy" shows id 2 second under the title
        // "健康养生". An unmatched type gets only the two trailing groups.
        switch (AppConfigManager.getAppType()) {
            case "oldboy":
                addDownloadGroup(groups, "广场舞", 1);
                addDownloadGroup(groups, "健康养生", 2);
                addDownloadGroup(groups, "戏曲红歌", 3);
                break;
            case "taiji":
                addDownloadGroup(groups, "太极", 2);
                addDownloadGroup(groups, "广场舞", 1);
                addDownloadGroup(groups, "戏曲红歌", 3);
                break;
            case "opera":
                addDownloadGroup(groups, "戏曲红歌", 3);
                addDownloadGroup(groups, "广场舞", 1);
                addDownloadGroup(groups, "健康养生", 2);
                break;
            default:
                break;
        }

        // These two groups come after the type-specific ones for every app type: id 6, then id 4.
        addDownloadGroup(groups, "舞曲", 6);
        addDownloadGroup(groups, "其它", 4);

        return groups;
    }

    /**
     * Looks up the album entries for loadId, then looks up each album's items by its mRid. Albums
     * with no items are skipped, and the group is added to dataList only if it ends up with at
     * least one entry.
     */
    private void addDownloadGroup(List<CommonBeanList> dataList, String name, int loadId) {
        CommonBeanList groupInfo = new CommonBeanList();
        groupInfo.setTitle(name);
        List<CommonBean> groups = DownloadManager.getInstance().getDownloadList(loadId);
        if (groups != null) {
            for (CommonBean vb1 : groups) {
                // vb is rebuilt from vb1's bundle, and every edit below is made on vb.
                CommonBean vb = CommonBean.getBeanFmBundle(vb1.toBundle());
                List<CommonBean> datas = DownloadManager.getInstance().getDownloadList(vb.mRid);
                if (datas == null || datas.size() == 0) {
                    continue;
                }
                // The counter is reset before counting. For example, 5 items with 3 in COMPELETED
                // state give mDloadedItemCount 3 and mAllDloadItemCount 5.
                vb.mDloadedItemCount = 0;
                for (CommonBean item : datas) {
                    if (item.mDownloadState == DownloadState.COMPELETED) {
                        vb.mDloadedItemCount++;
                    }
                }
                vb.mAllDloadItemCount = datas.size();
                // For example, the "舞曲" group yields "download_舞曲".
                vb.mFrPath = "download_" + name;
                final String title = "默认集合";
                if (title.equals(vb.mName)) {
                    vb.mName = "默认合集";
                }
                // mRid 小于 0 的条目放在首位
                if (vb.mRid < 0) {
                    // Each entry with a negative id is inserted at index 0, so several such
                    // entries end up before the rest in reverse of their fetch order.
                    groupInfo.add(0, vb);
                } else {
                    groupInfo.add(vb);
                }
            }
        }
        if (groupInfo.size() > 0) {
            dataList.add(groupInfo);
        }
    }

}
