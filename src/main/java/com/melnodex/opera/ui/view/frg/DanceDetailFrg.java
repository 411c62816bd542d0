/*
 * Shows a paged, pull-to-refresh list of download tasks for the dance held in currentItem, fetched
 * by its danceId. LoadableFrg drives buildRequest, parseResponse and reset. Parsed tasks
 * accumulate in pendingItems, which is both what the adapter shows and what download-all enqueues.
 * Each row's download button reports back to onClick to add one task. The right title-bar button
 * calls downloadAll, which counts rows not yet added and asks for confirmation before adding them
 * all.
 */
package com.melnodex.opera.ui.view.frg;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.melnodex.common.util.CollectionUtils;
import com.melnodex.common.util.ToastUtils;
import com.melnodex.opera.R;
import com.melnodex.opera.api.ApiFactory;
import com.melnodex.opera.request.LoadRequest;
import com.melnodex.opera.core.error.LoadError;
import com.melnodex.opera.data.DownloadGroup;
import com.melnodex.opera.data.DownloadTask;
import com.melnodex.opera.download.DownloadManager;
import com.melnodex.opera.ui.adapter.DanceVideoAdapter;
import com.melnodex.opera.ui.helper.ViewUtils;
import com.melnodex.opera.ui.base.LoadableFrg;
import com.melnodex.ui.utils.ResourceUtils;
import com.melnodex.ui.widget.LatestListView;
import com.melnodex.ui.widget.PullAndLoadListView;
import com.melnodex.ui.widget.duodialog.DialogButton;

import java.util.List;

import org.json.JSONObject;

public class DanceDetailFrg extends LoadableFrg implements View.OnClickListener {
    /**
     * Holds every task loaded since the last reset. The whole group is passed to adapter.setData
     * after each page, so it grows page by page and is emptied only by reset.
     */
    private DownloadGroup pendingItems = new DownloadGroup();
    private DanceVideoAdapter adapter = null;
    private PullAndLoadListView listView = null;

    @Override
    protected View createContentView(ViewGroup container) {
        View view = getInflater().inflate(R.layout.fragment_common_listview, container, false);
        listView = (PullAndLoadListView) view.findViewById(R.id.content_lv);
        listView.setRefreshable(true);
        listView.setHasMore(false);
        // The adapter gets the same currentItem whose danceId buildRequest uses for its pages.
        adapter = new DanceVideoAdapter(getActivity(), currentItem);

        listView.setAdapter(adapter);
        listView.setOnLoadMoreListener(new PullAndLoadListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadMore();
            }
        });


        listView.setOnRefreshListener(new LatestListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });
        // Row download buttons report their clicks to this fragment's onClick.
        adapter.setOnDownloadClickListener(this);
        return view;
    }

    @Override
    protected void onLoadError(LoadError err, boolean isPullUpLoading) {
        if (listView != null) {
            ToastUtils.show("加载失败");
            if (isPullUpLoading) {
                listView.onRefreshComplete(false);
            } else {
                listView.onLoadMoreComplete();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.download_btn:
                // ViewUtils.getPosition maps the clicked button back to its adapter row. If the
                // adapter returns a null task, nothing is added and the button is left as it was.
                final int position = ViewUtils.getPosition(v);
                DownloadTask downItem = adapter.getItem(position);
                if (downItem != null) {
                    DownloadManager.getInstance().addTask(currentItem, downItem);
                    ((Button) v).setText("已添加");
                    v.setEnabled(false);
                }
                break;
        }
    }

    @Override
    protected void onRightButtonClick() {
        downloadAll();
    }

    @Override
    protected boolean isCacheable() {
        return false;
    }

    @Override
    protected LoadRequest buildRequest(boolean refresh) {
        // A refresh always asks for page 0. Other loads ask for the current page, which
        // parseResponse advances after each parse. For example, after two pages have loaded, page
        // is 2, so load-more requests page 2 with pageSize items.
        return refresh ? ApiFactory.getDanceVideoList(currentItem.danceId, 0, pageSize) : ApiFactory.getDanceVideoList(currentItem.danceId, page, pageSize);
    }

    @Override
    protected void reset() {
        // Clears the accumulated group and the adapter and rewinds page, so the next parse starts
        // a new list.
        pendingItems.clear();
        adapter.clearData();
        page = 0;
    }

    @Override
    protected int parseResponse(JSONObject response, boolean isRefresh) {
        int state = 2;
        DownloadGroup vds = com.melnodex.opera.data.parser.VideoListParser.getInstance().parse(response, currentItem.name);
        // On refresh, an empty result leaves the shown rows, page and pendingItems untouched and
        // returns early. A non-empty result calls reset first, so the new page replaces the old
        // rows instead of being appended to them.
        if (isRefresh) {
            if (CollectionUtils.isEmpty(vds)) {
                ToastUtils.show("未获得更新数据");
                listView.onRefreshComplete(false);
                state = 2;
                return state;
            }
            listView.onRefreshComplete(true);
            reset();
        }

        if (vds != null && vds.size() > 0) {
            // Before it is kept, each task is stamped with the current item's id, name, parentId
            // and cover, so it carries these values when it is later enqueued.
            for (DownloadTask vd : vds) {
                vd.parentId = currentItem.id;
                vd.parentName = currentItem.name;
                vd.albumParentId = currentItem.parentId;
                vd.albumCover = currentItem.cover;
                pendingItems.add(vd);
            }
        }
        pendingItems.setHasMore(vds.hasMore());
        listView.setHasMore(pendingItems.hasMore());
        // After a refresh, reset sets page to 0 and this line makes it 1, so the next load-more
        // asks for page 1.
        page++;
        adapter.setData(pendingItems);

        // Returns 4 when the adapter ends up with no rows and 2 otherwise.
        if (adapter.isEmpty()) {
            state = 4;
        } else {
            state = 2;
        }
        return state;
    }

    public void downloadAll() {
        List<DownloadTask> downItem = adapter.getData();
        if (downItem != null) {
            // Counts only rows that DownloadManager does not report as added under currentItem.id.
            // For example, 10 rows with 3 already added gives 7, which is shown in the dialog
            // text; 0 shows a toast instead of the dialog.
            int count = 0;
            for (DownloadTask item : downItem) {
                if (!DownloadManager.getInstance().isAdded(currentItem.id, item.id))
                    count++;
            }
            if (count == 0)
                ToastUtils.show("已全部添加");
            else {
                com.melnodex.ui.widget.duodialog.DuoDialog.create(getHostActivity(), R.id.common_dialog).show("提示", String.format("确定要下载所有资源\n（下载%d个资源）", count), new DialogButton[]{new DialogButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Confirming enqueues the whole pendingItems group, then markAllAdded
                        // updates the rows' state in the adapter.
                        DownloadManager.getInstance().addTasks(currentItem, pendingItems);

                        ToastUtils.show("添加" + (currentItem == null ? "" : currentItem.name) + "全部资源到下载列表");
                        adapter.markAllAdded();
                    }
                }), new DialogButton("取消", null)});
            }
        }

    }

    @Override
    protected void initRightButton() {
        rightBtn.setVisibility(View.VISIBLE);
        // -2 is ViewGroup.LayoutParams.WRAP_CONTENT, so the button sizes to its icon. The 10dp
        // right padding is converted to pixels for this host.
        rightBtn.getLayoutParams().width = -2;
        rightBtn.setPadding(0, 0, com.melnodex.common.util.DensityUtils.dip2px(getHostActivity(), 10F), 0);
        rightBtn.setImageDrawable(ResourceUtils.getDrawable(getHostActivity(), "icon_download_all"));
    }

    @Override
    protected String getTitle() {
        // Falls back to a fixed label when no item was supplied.
        return currentItem == null ? "舞曲" :  currentItem.danceTitle ;
    }
}
