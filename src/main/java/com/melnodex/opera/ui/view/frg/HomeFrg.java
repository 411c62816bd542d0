/*
 * Builds a channel's home page: a header grid of albums and a list of items that can be sorted by
 * hot or by new. The hot and new sorts each keep their own DownloadGroup and page counter, and
 * hotMode decides which one buildRequest pages through, parseResponse fills and the adapter shows.
 * LoadableFrg drives loading through buildRequest, parseResponse and onLoadError; append set to
 * true means a first-page refresh, which clears both lists and page counters when it returns data.
 * The download button adds an item to a per-channel default collection whose id is the negated
 * channel id. Download events from EventBus, registered in createContentView and removed in
 * onDestroy, redraw rows, remove deleted items and reset the added state.
 */
package com.melnodex.opera.ui.view.frg;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.melnodex.common.util.Predicate;
import com.melnodex.oldboy.utils.JsonUtils;
import com.melnodex.common.util.CollectionUtils;
import com.melnodex.common.util.ToastUtil;
import com.melnodex.opera.R;
import com.melnodex.opera.core.error.LoadError;
import com.melnodex.opera.core.event.EventBus;
import com.melnodex.opera.core.event.EventType;
import com.melnodex.opera.core.observer.DownloadEventAdapter;
import com.melnodex.opera.core.observer.DownloadObserver;
import com.melnodex.opera.data.DownloadGroup;
import com.melnodex.opera.data.DownloadTask;
import com.melnodex.opera.data.MediaType;
import com.melnodex.opera.data.parser.MediaParser;
import com.melnodex.opera.download.DownloadEvent;
import com.melnodex.opera.download.DownloadManager;
import com.melnodex.opera.request.LoadRequest;
import com.melnodex.opera.request.RequestFactory;
import com.melnodex.opera.stats.analytics.Analytics;
import com.melnodex.opera.ui.adapter.AlbumAdapter;
import com.melnodex.opera.ui.adapter.HomeAdapter;
import com.melnodex.opera.ui.base.LoadableFrg;
import com.melnodex.opera.ui.helper.FragmentNavigator;
import com.melnodex.opera.ui.helper.ViewUtils;
import com.melnodex.ui.util.ListAnimUtils;
import com.melnodex.ui.widget.LatestListView;
import com.melnodex.ui.widget.PullAndLoadListView;
import com.melnodex.ui.widget.UnScrollGridView;

import java.util.List;

import org.json.JSONObject;

public class HomeFrg extends LoadableFrg implements View.OnClickListener {

    private PullAndLoadListView listView = null;
    private View headerContainer = null;
    private HomeAdapter adapter = null;
    /**
     * Feeds the header grid; its data also decides whether the page counts as empty.
     */
    private AlbumAdapter albumAdapter = new AlbumAdapter();
    private boolean hotMode = true; // 当前为最热排序
    private DownloadGroup hotItems = new DownloadGroup(); // 最热列表
    private DownloadGroup newItems = new DownloadGroup(); // 最新列表
    private int newPage = 0; // 最新的pagenum
    /**
     * A single listener instance, so unregister in onDestroy removes what createContentView
     * registered.
     */
    private DownloadObserver downloadObserver = new DownloadEventListener();
    private TextView titleView; // 最热xx 文本
    private TextView sortToggle; // 最热<->最新切换

    @Override
    protected void reset() {
        // 清空条目，重置页数
        hotItems.clear();
        newItems.clear();
        adapter.clearData();
        // The album header stays hidden until a response carries a non-empty collist.
        setVisible(headerContainer, false);

        // page is the hot-sort page counter inherited from LoadableFrg; newPage is the new-sort
        // counterpart.
        page = 0;
        newPage = 0;
    }

    @Override
    protected View createContentView(ViewGroup parent) {
        View root = getInflater()
                .inflate(R.layout.fragment_common_listview, parent, false);
        listView = root.findViewById(R.id.content_lv);
        // The list starts with load-more off; parseResponse switches it on from the hasMore flag
        // of the sort being shown.
        listView.setHasMore(false);
        listView.setRefreshable(true);

        View headerView = createHeader();
        listView.addHeaderView(headerView);
        // The header view is added to the list at once, but its album area is hidden until albums
        // arrive.
        setVisible(headerContainer, false);

        // The adapter is handed the default collection so that its download buttons add to it.
        adapter = new HomeAdapter(getActivity(), defaultCollection());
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
        adapter.setOnButtonClickListener(this);
        EventBus.getInstance().register(EventType.OBSERVER_DOWNLOAD, downloadObserver);
        return root;
    }

    protected View createHeader() {
        View header = getHostActivity()
                .getLayoutInflater()
                .inflate(R.layout.view_home_header, null);
        UnScrollGridView gridView = header
                .findViewById(R.id.content_gv);
        // Albums are laid out three per row, with a transparent selector so pressed cells show no
        // highlight.
        gridView.setNumColumns(3);
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        gridView.setAdapter(albumAdapter);
        albumAdapter.setOnAlbumClickListener(new AlbumAdapter.OnAlbumClickListener() {
            @Override
            public void onAlbumClick(DownloadTask item, int position) {
                if (item != null) {
                    // The album is tagged with this channel's id before its bundle is built, so
                    // the detail page gets the parent.
                    item.parentId = channel.id;
                    AlbumDetailFrg albumDetailFrg = new AlbumDetailFrg();
                    albumDetailFrg.setArguments(item.toBundle());
                    FragmentNavigator.open(albumDetailFrg, "AlbumDetailFrg");
                } else {// click "all" button
                    // A null item is the extra "all" cell after the last album, which is
                    // recognised when position equals the album count, so with 6 albums it is
                    // position 6.
                    if (albumAdapter.getData() != null &&
                            albumAdapter.getData().size() == position) {
                        AllAlbumFrg allAlbumFrg = new AllAlbumFrg();
                        allAlbumFrg.setArguments(channel.toBundle());
                        FragmentNavigator.open(allAlbumFrg, "AllAlbumFrg");
                    }
                }
            }
        });
        headerContainer = header.findViewById(R.id.layout_container);
        titleView = header.findViewById(R.id.hot_list_title);
        sortToggle = header.findViewById(R.id.hot_list_type);
        sortToggle.setOnClickListener(this);
        updateTitle();
        return header;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.download_btn:
                // The row position is read from the clicked button, and the item at that position
                // is added to the default collection.
                int position = ViewUtils.getPosition(v);
                DownloadTask item = adapter.getItem(position);
                if (item != null) {
                    DownloadManager.getInstance().addTask(defaultCollection(), item);
                    ((Button) v).setText("已添加");
                    v.setEnabled(false);
                }
                break;
            case R.id.hot_list_type:
                // Switching sort only swaps which stored list the adapter shows; it does not issue
                // a request.
                hotMode = !hotMode;
                updateTitle();
                if (hotMode) {
                    adapter.setData(hotItems);
                } else {
                    adapter.setData(newItems);
                }
                if (channel != null) {
                    Analytics.Ins_Analytics
                            .logEventWithLabel("EVENT_HOME_HOT", channel.name);
                }
                break;
        }
    }

    @Override
    protected boolean isLoadMoreEnabled() {
        return false;
    }

    /**
     * 首页默认合集
     */
    private DownloadTask defaultCollection() {
        DownloadTask item = new DownloadTask();
        item.id = 0 - channel.id;
        item.name = "默认合集";
        item.parentId = channel.id;
        item.mediaType = MediaType.Col;
        return item;
    }

    @Override
    protected LoadRequest buildRequest(boolean append) {
        // A refresh always asks for page 0 of the current sort; otherwise the sort's own counter
        // is used, so with new sort and newPage 3 it asks for page 3.
        return append ? RequestFactory.createHomeRequest(channel.id, 0, pageSize, hotMode) :
                RequestFactory.createHomeRequest(channel.id,
                        hotMode ? page : newPage,
                        pageSize,
                        hotMode);
    }

    @Override
    protected int parseResponse(JSONObject result, boolean append) {
        // The view state is set to 2 before parsing, and the return value then decides the final
        // state.
        setState(2);
        DownloadGroup colItems = null;
        // Albums come from an optional collist object, and the list items come from the top level
        // of the same response.
        if (result.has("collist")) {
            colItems = MediaParser.getInstance().parseList(
                    JsonUtils.getObject(result, "collist"), channel.name);
        }
        DownloadGroup normalItems = MediaParser.getInstance().parseList(result, channel.name); // 内容列表
        if (append) { // append==true表示加载首页即Refresh操作（结果返回情况区分hotmode/newmode）
            // A refresh with neither albums nor items keeps the current lists, ends the refresh as
            // failed and reports state 2.
            if (CollectionUtils.isEmpty(colItems)
                    && CollectionUtils.isEmpty(normalItems)) {
                ToastUtil.show("未获得更新数据");
                listView.refreshComplete(false);
                return 2;
            }
            listView.refreshComplete(true);
            // The old lists are cleared only after a refresh has returned data, so nothing is lost
            // on an empty refresh.
            reset(); // 重置状态（清空列表，重置页数）
        }
        if (!CollectionUtils.isEmpty(colItems)) {
            setVisible(headerContainer, true);
            albumAdapter.setAlbums(colItems, channel.name);
        }
        // 处理列表数据 normalItems
        if (normalItems != null && normalItems.size() > 0) {
            for (DownloadTask item : normalItems) {
                // Every list item is put into the default collection, with parentId set to the
                // negated channel id to match defaultCollection().id.
                item.collectionName = "默认合集";
                item.parentId = 0 - channel.id;
                item.channelId = channel.id;
                item.category = channel.category;
                // Items go only into the group of the current sort, so the other sort's group is
                // unchanged.
                if (hotMode) {
                    hotItems.add(item);
                } else {
                    newItems.add(item);
                }
            }
        }
        // 保存页数（当前页数+1）
        if (hotMode) {
            // The has-more flag of the response is stored on the sort's group and copied to the
            // list's load-more state.
            hotItems.setHasMore(normalItems.hasMore());
            listView.setHasMore(hotItems.hasMore());
            // The page count is derived from the size: with pageSize 20, 45 rows give 44/20+1 = 3
            // and 40 rows give 2. With 0 rows, Java truncates -1/20 to 0, which gives 1. A
            // "curpage" value in the response wins and is used as curpage+1.
            page = (hotItems.size() - 1) / pageSize + 1;
            if (result.has("curpage")) {
                page = JsonUtils.getInt(result, "curpage", page) + 1;
            }
            adapter.setData(hotItems); // replace item list
        } else {
            newItems.setHasMore(normalItems.hasMore());
            listView.setHasMore(newItems.hasMore());
            // Same page count rule as the hot sort, applied to the new-sort list and counter.
            newPage = (newItems.size() - 1) / pageSize + 1;
            if (result.has("curpage")) {
                newPage = JsonUtils.getInt(result, "curpage", newPage) + 1;
            }
            adapter.setData(newItems);
        }
        // State 4 is reported only when both the item list and the album grid are empty.
        return adapter.isEmpty() && albumAdapter.isEmpty() ?
                4 :
                2;
    }

    @Override
    protected void onLoadError(LoadError error, boolean append) {
        // A refresh failure and a load-more failure are ended in different ways, and nothing
        // happens once the list view is gone.
        if (listView != null) {
            ToastUtil.show("加载失败");
            if (append) {
                listView.refreshComplete(false);
            } else {
                listView.loadMoreFailed();
            }
        }
    }

    protected void setVisible(View view, boolean visible) {
        // Hidden views use GONE, so they take no space in the layout.
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * 更新 “最热/最新XX” 显示
     */
    private void updateTitle() {
        // Both arrow icons are 16dp; setBounds is needed because setCompoundDrawables draws a
        // drawable with the bounds it already has.
        int sizePx = ViewUtils.dpToPx(getHostActivity(), 16);
        if (hotMode) {
            // The title names the sort being shown, while the toggle names the sort it will switch
            // to.
            titleView.setText("最热" + channel.name);
            sortToggle.setText("最新");
            Drawable drawable = ContextCompat.getDrawable(getHostActivity(),
                    R.drawable.ic_new_arrow);
            drawable.setBounds(0, 0, sizePx, sizePx);
            sortToggle.setCompoundDrawables(null, null, drawable, null);

        } else {
            titleView.setText("最新" + channel.name);
            sortToggle.setText("最热");
            Drawable drawable = ContextCompat.getDrawable(getHostActivity(),
                    R.drawable.ic_hot_arrow);
            drawable.setBounds(0, 0, sizePx, sizePx);
            sortToggle.setCompoundDrawables(null, null, drawable, null);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getInstance().unregister(EventType.OBSERVER_DOWNLOAD, downloadObserver);
    }

    private class DownloadEventListener extends DownloadEventAdapter {
        @Override
        public void onDownloadCountChanged(int colId, int total) {
            super.onDownloadCountChanged(colId, total);
            // Any change in download counts redraws all rows.
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onDownloadStatusChanged(final DownloadTask task,
                                            DownloadEvent event) {
            // Only delete events are handled here; the first row whose id matches the deleted task
            // is removed with an animation.
            if (event == DownloadEvent.DELET) {
                int pos = CollectionUtils.indexOf(adapter.getData(),
                        new Predicate<DownloadTask>() {
                            @Override
                            public boolean test(DownloadTask item) {
                                return item.id == task.id;
                            }
                        });
                if (pos >= 0) {
                    ListAnimUtils.removeItem(listView, adapter, pos);
                }
            }
        }

        /**
         * 默认合集发生改变时，更新按钮显示状态
         */
        @Override
        public void onCollectionChanged(int colId) {
            // When the default collection no longer has any tasks, the adapter's added state is
            // reset.
            if (colId == defaultCollection().id) {
                List<DownloadTask> items = DownloadManager.getInstance()
                        .getTasks(colId);
                if (items == null || items.size() == 0) {
                    adapter.resetAddedState();
                }
            }
        }
    }
}
