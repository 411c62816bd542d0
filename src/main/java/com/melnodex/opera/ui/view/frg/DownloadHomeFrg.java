/*
 * Shows every downloaded album, grouped by media type, in a list whose groups are always expanded.
 * buildGroups asks DownloadManager for the albums of five fixed media-type codes in display order.
 * It counts each album's tasks and finished tasks and keeps only albums and groups that have at
 * least one task. The registered observer reloads after a deletion. On a count change it patches
 * counts in place through each item's holder, and falls back to a full reload when the group shape
 * differs or nothing was patched.
 */
package com.melnodex.opera.ui.view.frg;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.melnodex.opera.R;
import com.melnodex.opera.download.DownloadManager;
import com.melnodex.oldboy.download.DownloadState;
import com.melnodex.opera.data.DownloadGroup;
import com.melnodex.opera.data.DownloadTask;
import com.melnodex.opera.core.observer.DownloadEventAdapter;
import com.melnodex.opera.core.event.EventBus;
import com.melnodex.opera.core.event.EventType;
import com.melnodex.opera.ui.adapter.DownloadHomeAdapter;
import com.melnodex.opera.ui.base.LoadableFrg;
import com.melnodex.ui.utils.ScrollListener;

import java.util.ArrayList;
import java.util.List;

public class DownloadHomeFrg extends LoadableFrg {

    private ExpandableListView expandableList;
    private DownloadHomeAdapter adapter;
    /**
     * The field's type is fully qualified because the inner class named DownloadObserver hides the
     * imported observer type of the same simple name.
     */
    private com.melnodex.opera.core.observer.DownloadObserver observer = new DownloadObserver();

    @Override
    protected View createContentView(ViewGroup container) {
        View rootView = getInflater().inflate(R.layout.fragment_download_home, container, false);
        expandableList = (ExpandableListView) rootView.findViewById(R.id.content_explv);
        adapter = new DownloadHomeAdapter();
        expandableList.setAdapter(adapter);
        expandableList.setOnScrollListener(new ScrollListener());
        // Returning true consumes every group click, so groups cannot be collapsed by tapping;
        // reloadData expands all of them.
        expandableList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition,
                                        long id) {
                return true;
            }
        });
        EventBus.getInstance().register(EventType.OBSERVER_DOWNLOAD, observer);
        return rootView;
    }

    @Override
    protected void reloadData() {
        List<DownloadGroup> allGroupList = buildGroups();
        // With no groups the state becomes 4 and the adapter keeps whatever data it had.
        if (allGroupList.size() > 0) {
            setState(2);
            adapter.setData(allGroupList);
            for (int i = 0; i < adapter.getGroupCount(); i++) {
                expandableList.expandGroup(i);
            }
        } else {
            setState(4);
        }
    }

    private List<DownloadGroup> buildGroups() {
        List<DownloadGroup> allGroupList = new ArrayList<DownloadGroup>();
        // Groups appear in the order of these calls; each number is the media-type code passed to
        // getAlbums.
        addGroup(allGroupList, "戏曲红歌", 3);
        addGroup(allGroupList, "健康养生", 2);
        addGroup(allGroupList, "广场舞", 1);

        addGroup(allGroupList, "舞曲", 6);
        addGroup(allGroupList, "其它", 4);
        return allGroupList;
    }

    private void addGroup(final List<DownloadGroup> groupList, final String groupName,
                          final int mediaType) {
        final DownloadGroup group = new DownloadGroup();
        group.setTitle(groupName);
        List<DownloadTask> listChild = DownloadManager.getInstance().getAlbums(mediaType);
        if (listChild != null) {
            for (DownloadTask downItem : listChild) {
                final DownloadTask outer = DownloadTask.fromJson(downItem.toJson());
                List<DownloadTask> data = DownloadManager.getInstance().getTasks(outer.id);
                // Albums with a null or empty task list are skipped, and a group left with no
                // albums is not added at all.
                if (data == null || data.size() == 0)
                    continue;
                outer.finishedCount = 0;
                for (DownloadTask innerItem : data) {
                    if (innerItem.state == DownloadState.COMPELETED) {
                        ++outer.finishedCount;
                    }
                }
                outer.totalCount = data.size();
                outer.source = "download_" + groupName;
                // An album named "默认集合" is shown as "默认合集".
                if ("默认集合".equals(outer.name)){
                    outer.name="默认合集";
                }
                // Negative-id albums are inserted at the front, so they end up in reverse arrival
                // order ahead of the others. Example: ids 5, -1, -2 give [-2, -1, 5].
                if (outer.id < 0)
                    group.add(0, outer);
                else
                    group.add(outer);
            }
        }
        if (group.size() > 0) {
            groupList.add(group);
        }
    }

    @Override
    protected String getEmptyText() {
        return "您还没有下载内容";
    }

    @Override
    protected int getEmptyIconRes() {
        return R.drawable.empty_dload_list;
    }

    @Override
    protected void onRetry() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getInstance().unregister(EventType.OBSERVER_DOWNLOAD, observer);
    }

    @Override
    protected String getTitle() {
        return "我的下载";
    }

    private class DownloadObserver extends DownloadEventAdapter {
        @Override
        public void onItemDeleted(int finishedDeleteId) {
            reloadData();
        }

        @Override
        public void onGroupCountChanged(final int groupIndex, final int childIndex) {
            // The current groups are compared with freshly built ones position by position; a
            // different group count, album count or any null entry triggers a full reload.
            final List<DownloadGroup> current = adapter.getData();
            final List<DownloadGroup> latest = buildGroups();
            if (current == null || latest == null || current.size() != latest.size()) {
                reloadData();
                return;
            }
            boolean refresh = false;
            DownloadGroup oldData, newData;
            for (int i = 0; i < current.size(); i++) {
                oldData = current.get(i);
                newData = latest.get(i);
                if (oldData == null || newData == null || oldData.size() != newData.size()) {
                    reloadData();
                    return;
                }
                for (int j = 0; j < oldData.size(); j++) {
                    DownloadTask old = oldData.get(j);
                    DownloadTask newItem = newData.get(j);
                    if (old == null || newItem == null) {
                        reloadData();
                        return;
                    }
                    // When only the counts differ, the existing item takes the new counts and is
                    // redrawn through its holder, without replacing the adapter data.
                    if (old.totalCount != newItem.totalCount
                            || old.finishedCount != newItem.finishedCount) {
                        old.totalCount = newItem.totalCount;
                        old.finishedCount = newItem.finishedCount;
                        if (old.holder != null) {
                            old.holder.update(old);
                            refresh = true;
                        }
                    }
                }
            }
            // If no holder was updated, either because every count matched or because the changed
            // items had no holder, a full reload still runs.
            if (!refresh)
                reloadData();
        }
    }
}
