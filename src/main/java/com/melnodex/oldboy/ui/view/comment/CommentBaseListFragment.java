/*
 * Base fragment that shows a DataList in a RecyclerView with swipe refresh, load-more and separate
 * loading, empty and failed views. onCreateView takes the list from createDataList and rejects
 * null, then inflates a layout that must contain the list ids, creates the adapter and runs
 * initViews and then initRecyclerView, which registers onListEvent with a MelnodexList.
 * onActivityCreated then starts the first load. Numeric events from the list switch the views
 * through onRetrieveSuccess, onRetrieveFail and showLoading. onDestroyView unregisters the
 * listener and clears the references, so events that come later are ignored. Lists that are not a
 * MelnodexList are never fetched.
 */
package com.melnodex.oldboy.ui.view.comment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.melnodex.base.utils.CustomToast;
import com.melnodex.common.data.list.DataList;
import com.melnodex.common.log.AppLog2;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.data.bean.list.MelnodexList;
import com.melnodex.oldboy.data.bean.list.IMelnodexListListener;
import com.melnodex.oldboy.ui.base.BaseFragment;
import com.melnodex.oldboy.ui.widget.LoadMoreView;
import com.melnodex.oldboy.ui.widget.LoadMoreViewProvider;
import com.melnodex.oldboy.utils.CommonUtils;

/**
 * 带有数据列表、EmptyView，LoadingView，fixed failView BaseFragment。实现是用RecyclerView 实现的。
 */
public abstract class CommentBaseListFragment<L extends DataList, A extends CommonAdapter> extends BaseFragment {
    private static final String TAG = "BaseListFragment";
    /**
     * Created once and kept, so the instance removed in onDestroyView is the same one that was
     * added.
     */
    private IMelnodexListListener listListener;
    protected A adapter;
    protected LoadMoreView loadMoreView;
    protected L dataList;
    protected View contentView;
    protected View emptyView;
    protected View failedView;
    protected ProgressBar loadingBar;
    protected ImageView emptyImage;
    protected RecyclerView recyclerView;
    protected RecyclerView.ItemDecoration itemDecoration;
    protected RecyclerView.LayoutManager layoutManager;
    protected SwipeRefreshLayout refreshLayout;
    /**
     * Wall-clock time in milliseconds of the last successful full load; startRefreshing uses it to
     * throttle pulls.
     */
    protected long lastRefreshTime;

    public CommentBaseListFragment() {
    }

    /**
     * 初始化数据
     */
    protected  void loadInitialData(){
        // Only a MelnodexList can fetch. An empty list starts retrieval; a list that already has
        // rows only refreshes the adapter and its load-more flag.
        if(!(dataList instanceof MelnodexList)){
            return;
        }
        if(dataList.getListSize()==0){
            ((MelnodexList)dataList).retrieveData();
        }else{
            adapter.setLoadMoreEnabled(((MelnodexList) dataList).hasMoreData());
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The progress bar shows only for an empty list that is not being force-refreshed, because a
     * forced refresh already shows the swipe spinner.
     */
    protected void showLoading() {
        failedView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        if (isListEmpty()) {
            hideList();
        }

        if (isListEmpty() && dataList instanceof MelnodexList && !((MelnodexList) dataList).isForceRetrieving()) {
            loadingBar.setVisibility(View.VISIBLE);
        } else {
            loadingBar.setVisibility(View.GONE);
        }
    }

    protected void hideList() {
        recyclerView.setVisibility(View.GONE);
    }


    /**
     * With no rows the failed view replaces the list. With rows the list stays, and the failure
     * goes to the load-more footer or to a toast.
     */
    protected void onRetrieveFail( boolean isLoadMore) {

        loadingBar.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        if (this.refreshLayout.isRefreshing()) {
            this.refreshLayout.setRefreshing(false);
        }

        if (this.isListEmpty()) {
            this.showFailedView();
        } else {
            this.recyclerView.setVisibility(View.VISIBLE);
            this.failedView.setVisibility(View.GONE);
            if (isLoadMore) {
                this.adapter.loadMoreFail();
            } else {
                this.showLoadFailToast();
            }

        }
    }

    protected void showLoadFailToast() {
        CustomToast.show("加载数据失败");
    }

    protected void showFailedView() {
        this.recyclerView.setVisibility(View.GONE);
        this.failedView.setVisibility(View.VISIBLE);
    }

    /**
     * Event codes from MelnodexList: 0 loaded, 1 failed, 2 load-more failed, 31 loading started, 32
     * load-more done; other codes go to onOtherEvent. Events that arrive after onDestroyView has
     * cleared the views are dropped by the null check.
     */
    protected void onListEvent( MelnodexList dl, int nEvent) {
        if (this.refreshLayout != null && this.dataList != null && this.adapter != null && this.failedView != null) {
            switch (nEvent) {
                case 0:
                    this.onRetrieveSuccess( false);
                    break;
                case 1:
                    this.onRetrieveFail( false);
                    break;
                case 2:
                    this.onRetrieveFail( true);
                    break;
                case 31:
                    this.showLoading();
                    break;
                case 32:
                    this.onRetrieveSuccess( true);
                    break;
                default:
                    this.onOtherEvent(dl, nEvent);
            }

        }
    }

    protected void retryRetrieve() {
        if (this.dataList instanceof MelnodexList) {
            ((MelnodexList) this.dataList).retrieveData();
        }

    }

    /**
     * Retrieval starts only when more data exists and none is in flight, so repeated load-more
     * triggers do not stack requests.
     */
    protected void loadMoreData() {
        if (this.dataList instanceof MelnodexList && ((MelnodexList) this.dataList).hasMoreData() && !((MelnodexList) this.dataList).isRetrieving()) {
            ((MelnodexList) this.dataList).retrieveData();
        }

    }

    protected void forceRefresh() {
        if (this.dataList instanceof MelnodexList) {
            ((MelnodexList) this.dataList).forceRetrieveData();
        }

    }

    /**
     * Unknown events stop the swipe spinner and redraw the whole list; subclasses may override
     * this.
     */
    protected void onOtherEvent(MelnodexList list, int event) {
        if (this.refreshLayout.isRefreshing()) {
            this.refreshLayout.setRefreshing(false);
        }
        adapter.notifyDataSetChanged();

    }

    protected abstract boolean isCanLoadMore();

    protected abstract boolean isCanRefresh();

    protected abstract A createAdapter();

    protected abstract L createDataList();

    protected abstract int getLayoutId();

    protected void initViews() {
    }

    /**
     * The load-more flag follows hasMoreData on every success. A full load also records the time,
     * redraws and scrolls to the top, while a load-more only closes the footer.
     */
    protected void onRetrieveSuccess(final boolean isLoadMore) {
        this.loadingBar.setVisibility(View.GONE);
        this.failedView.setVisibility(View.GONE);
        if (this.dataList instanceof MelnodexList) {
            this.adapter.setLoadMoreEnabled(((MelnodexList) this.dataList).hasMoreData());
        }

        if (this.refreshLayout.isRefreshing()) {
            this.refreshLayout.setRefreshing(false);
        }

        if (this.isListEmpty()) {
            this.showEmptyView();
        } else {
            this.recyclerView.setVisibility(View.VISIBLE);
            this.emptyView.setVisibility(View.GONE);
            if (isLoadMore) {
                AppLog2.d("BaseListFragment", "onSuccessRetrieveData: loadMoreComplete");
                this.adapter.loadMoreComplete();
            } else {
                AppLog2.d("BaseListFragment", "onSuccessRetrieveData: notifyDataSetChanged");
                lastRefreshTime = System.currentTimeMillis();
                this.adapter.notifyDataSetChanged();
                if (this.recyclerView != null) {
                    AppLog2.d("BaseListFragment", "onSuccessRetrieveData: scrollToPostion(0)");
                    this.recyclerView.scrollToPosition(0);
                }
            }

        }
    }

    protected void showEmptyView() {
        this.recyclerView.setVisibility(View.GONE);
        this.emptyView.setVisibility(View.VISIBLE);
    }

    protected void setItemDecoration(RecyclerView.ItemDecoration itemDecoration) {
        this.itemDecoration = itemDecoration;
    }

    protected void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    public void setLoadMoreView(LoadMoreView loadMoreView) {
        this.loadMoreView = loadMoreView;
    }

    /**
     * Example: after a full load at t=10000 ms, a pull at t=13000 gives 3000 < 5000, so the
     * spinner shows for 1000 ms and no request is made; a pull at t=16000 gives 6000 and calls
     * forceRefresh, unless a forced retrieval is already running.
     */
    protected final void startRefreshing() {
        if (!(this.dataList instanceof MelnodexList)) {
            return;
        }
        if (System.currentTimeMillis() - lastRefreshTime < 5000) {
            AppLog2.d(TAG, "startRefreshing: Time less than 5s");
            if (!refreshLayout.isRefreshing()) {
                refreshLayout.setRefreshing(true);
            }
            CommonUtils.postDelayed(this::hideRefreshing, 1000);
            return;
        }
        if (this.dataList != null && !((MelnodexList) this.dataList).isForceRetrieving()) {
            if (this.refreshLayout != null && !this.refreshLayout.isRefreshing()) {
                this.refreshLayout.setRefreshing(true);
            }
            forceRefresh();
        }
    }

    private void hideRefreshing() {
        refreshLayout.setRefreshing(false);
    }

    /**
     * Needs the adapter and views that onCreateView has already set up.
     */
    private void initRecyclerView() {

        if (dataList instanceof MelnodexList && listListener == null) {
            listListener = this::onListEvent;
        }

        if (dataList instanceof MelnodexList) {
            ((MelnodexList) dataList).addListener(listListener);
        }

        adapter.setItemListener(new CommonAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder vh, int index) {
                CommentBaseListFragment.this.onItemClick(view, vh, index);
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder vh, int index) {
                return CommentBaseListFragment.this.onItemLongClick(view, vh, index);
            }
        });


        // With refresh off, the listener is also removed, so a pull cannot reach startRefreshing.
        if (isCanRefresh()) {
            this.refreshLayout.setOnRefreshListener(() -> startRefreshing());
            this.refreshLayout.setEnabled(true);
        } else {
            this.refreshLayout.setEnabled(false);
            this.refreshLayout.setOnRefreshListener(null);
        }
        // Load-more stays off for lists that are not a MelnodexList; a default footer view is used
        // when none was set.
        if (isCanLoadMore()) {
            adapter.setLoadMoreListener(() -> loadMore());
            if (loadMoreView == null) {
                loadMoreView = new LoadMoreViewProvider();
            }
            adapter.setLoadMoreView(loadMoreView);
            if (dataList instanceof MelnodexList) {
                adapter.setLoadMoreEnabled(((MelnodexList) dataList).hasMoreData());
            } else {
                adapter.setLoadMoreEnabled(false);
            }

        }

        // A layout manager already set on the RecyclerView, for example from the layout XML, is
        // kept; otherwise the supplied one or a SafeLinearLayoutManager is used.
        if (layoutManager == null) {
            layoutManager = new SafeLinearLayoutManager(getAct());
        }
        if (recyclerView.getLayoutManager() == null) {
            recyclerView.setLayoutManager(layoutManager);
        }
        if (itemDecoration != null) {
            recyclerView.addItemDecoration(itemDecoration);
        }
        recyclerView.setAdapter(adapter);

        // Tapping the failed view runs the same retrieval as the first load.
        failedView.setOnClickListener(view -> onRetryClick(view));

    }

    protected boolean onItemLongClick(View view, RecyclerView.ViewHolder viewHolder, int position) {
        return false;
    }

    /**
     * 列表点击事件触发。
     * @param view        被点击view
     * @param viewHolder 被点击对象ViewHolder
     * @param position     adapter中的位置
     */

    protected void onItemClick(View view, RecyclerView.ViewHolder viewHolder, int position) {

    }

    private void loadMore() {
        if (dataList == null) {
            return;
        }
        this.loadMoreData();
    }

    /**
     * Requires dataList, which is null after onDestroyView; the null checks in onListEvent keep
     * late events from reaching this.
     */
    protected boolean isListEmpty() {
        return dataList.getListSize() == 0;
    }
    private void onRetryClick(View v) {
        if(dataList==null)return;
        this.retryRetrieve();
    }

    /**
     * Runs after onCreateView, so the views, adapter and listener exist before the first
     * retrieval.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadInitialData();
    }
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // A new list is taken on each view creation; null is rejected before any view is inflated.
        this.dataList = this.createDataList();
        if (this.dataList == null) {
            throw new RuntimeException("BaseListFragment：list can not be null");
        } else {
            this.contentView = inflater.inflate(this.getLayoutId(), container, false);
            this.refreshLayout = this.contentView.findViewById(R.id.list_srl);
            this.recyclerView = this.contentView.findViewById(R.id.list_rv);
            this.loadingBar = this.contentView.findViewById(R.id.list_loading_pb);
            this.emptyView = this.contentView.findViewById(R.id.list_empty_fl);
            this.emptyImage = this.contentView.findViewById(R.id.empty_view_iv);
            this.failedView = this.contentView.findViewById(R.id.list_failed_view);
            // The layout must provide the list, failed, loading and empty views; otherwise an
            // exception is thrown before the adapter is created.
            if (this.recyclerView != null && this.failedView != null && this.loadingBar != null && this.emptyView != null) {
                this.adapter = this.createAdapter();
                this.initViews();
                this.initRecyclerView();
                return this.contentView;
            } else {
                throw new RuntimeException("your layout must be include wallpaperdd_base_list");
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The listener is removed before dataList is cleared, so the list stops delivering events
        // to this fragment.
        if (this.dataList != null && this.dataList instanceof MelnodexList) {
            ((MelnodexList) this.dataList).removeListener(listListener);
        }

        this.dataList = null;
        this.adapter = null;
        this.layoutManager = null;
        this.itemDecoration = null;
        this.contentView = null;
        this.recyclerView = null;
        this.failedView = null;
        this.loadingBar = null;
        this.emptyImage = null;
        this.emptyView = null;
        this.loadMoreView = null;
    }
}
