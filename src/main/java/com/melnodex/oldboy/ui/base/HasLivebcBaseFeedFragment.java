/*
 * Base fragment for a paged feed shown in a staggered-grid RecyclerView inside a
 * SwipeRefreshLayout, with optional ad and livebc item styles plugged into the adapter.
 * requestFeed sends a GET to getRequestUrl() with both a cache listener and a remote listener, and
 * both pass their JSON to parseData. The subclass must then settle the page by calling
 * loadFinished, loadFailed or noShowEmptyViewFinished. The shared flags isRequesting, refreshing
 * and loadingMore keep requests from overlapping and decide how each outcome is shown, while page
 * advances only in loadFinished. initView must build the views and adapter before initData starts
 * the first load, and onDestroyView resets all of this state.
 */
package com.melnodex.oldboy.ui.base;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.IAdStyleAdapter;
import com.chad.library.adapter.base.ILivebcStyleAdapter;
import com.melnodex.base.utils.CustomToast;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.base.http.HttpError;
import com.melnodex.oldboy.data.PlayStatsReporter;
import com.melnodex.oldboy.network.DuoHttpRequestFactory;
import com.melnodex.oldboy.network.RequestUrl;
import com.melnodex.oldboy.network.NetworkListeners.CacheListener;
import com.melnodex.oldboy.network.NetworkListeners.ErrorListener;
import com.melnodex.oldboy.network.NetworkListeners.RemoteListener;
import com.melnodex.oldboy.ui.base.presenter.BasePresenter;

import org.json.JSONObject;

/**
 * 有直播流相关
 */

public abstract class HasLivebcBaseFeedFragment<P extends BasePresenter> extends BaseFragmentV2<P> {
    public SwipeRefreshLayout refreshLayout;
    public RecyclerView recyclerView;

    public BaseQuickAdapter adapter;
    /**
     * isRequesting blocks overlapping requests. refreshing and loadingMore record which user
     * action started the current request, so the outcome handlers know whether to toast or mark
     * the load-more footer as failed.
     */
    public boolean isRequesting = false;
    public boolean refreshing = false;
    public boolean loadingMore = false;
    /**
     * These initializers call overridable methods; a subclass override runs before the subclass's
     * own fields are initialized, so it should return a constant.
     */
    public int page = getDefaultPage();
    public int pageSize = getDefaultPageSize();

    @Override
    protected void initData() {
        showPageLoading();
        requestFeed(false);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        if (rootView != null) {
            recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
            refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.refresh_layout);
        }
        setupRecyclerView();
        initLoadViewHolder();
    }

    /**
     * True once the view is gone (onDestroyView nulls these fields) or the fragment is detached;
     * network callbacks that arrive late use it to do nothing.
     */
    protected boolean isDestroyView() {
        return isDetached() || recyclerView == null || refreshLayout == null || adapter == null;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    protected abstract void initLoadViewHolder();

    /**
     * With items already shown, the content stays on screen: a load-more shows the adapter's
     * failure footer and a pull-to-refresh shows a toast. With no items, the error page appears,
     * and its retry resets page to the default and loads again.
     */
    public void loadFailed(String msg) {
        if (isDestroyView()) {
            return;
        }
        //加载失败
        setSwipeRefreshing(false);
        if (dataSetSize() > 0) {
            showPageContent();
            if (loadingMore) {
                adapter.loadMoreFail();
            }
            if (refreshing) {
                CustomToast.show("加载失败");
            }
        } else {
            showPageError(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showPageLoading();
                            page = getDefaultPage();
                            requestFeed(false);
                        }
                    }
            );
        }
        refreshing = false;
        loadingMore = false;
    }

    /**
     * enable means more pages exist. Example: page is 0 and the first load returns items with
     * enable true, so loadMoreComplete runs and page becomes 1, and the next load-more asks for
     * page 1. With enable false the footer shows the end instead. Because page advances only here,
     * a subclass that skips this call refetches the same page.
     */
    public void loadFinished(boolean enable) {
        if (isDestroyView()) {
            return;
        }
        setSwipeRefreshing(false);
        if (dataSetSize() > 0) {
            showPageContent();
            if (enable) {
                adapter.loadMoreComplete();
                page++;
            } else {
                adapter.loadMoreEnd();
            }
        } else {
            showPageEmpty();
        }
        refreshing = false;
        loadingMore = false;
    }

    /**
     * Like loadFinished with no more pages, except that content is shown even when the data set is
     * empty, and page does not advance.
     */
    public void noShowEmptyViewFinished() {
        if (isDestroyView()) {
            return;
        }
        setSwipeRefreshing(false);
        showPageContent();
        adapter.loadMoreEnd();
        refreshing = false;
        loadingMore = false;
    }

    /**
     * A recreated view starts again from the default page with no stale flags or references to the
     * old views.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        recyclerView = null;
        refreshLayout = null;
        adapter = null;
        isRequesting = false;
        refreshing = false;
        loadingMore = false;
        page = getDefaultPage();
        pageSize = getDefaultPageSize();
    }

    protected void onLoadMoreFeed() {
        loadingMore = true;
        requestFeed(false);
    }

    protected void onRefreshFeed() {
        refreshing = true;
        requestFeed(true);
    }

    /**
     * previousPage lets a refresh that cannot run, or that fails, give back the position it reset.
     * Example: page is 3 and a refresh arrives while a request is in flight, so page drops to 0,
     * is restored to 3, and nothing is sent. Without a URL the spinner is also stopped.
     */
    protected void requestFeed(final boolean refresh) {
        final int previousPage = page;
        if (refresh) {
            page = getDefaultPage();
        }
        RequestUrl url = getRequestUrl();
        if (isRequesting || url == null) {
            page = previousPage;
            if (url == null) {
                setSwipeRefreshing(false);
            }
            return;
        }
        isRequesting = true;
        DuoHttpRequestFactory.newJsonRequest().asyncGet(url,
                new CacheListener<JSONObject>() {
                    @Override
                    public void onCacheResult(JSONObject data) {
                        // Both the cache and the remote result clear the busy flag before parsing,
                        // so the subclass's parseData can start another request.
                        isRequesting = false;
                        parseData(data, refresh);
                    }
                },
                true,
                new RemoteListener<JSONObject>() {
                    @Override
                    public void onRemoteStart() {
                    }

                    @Override
                    public void onRemoteResult(JSONObject data) {
                        isRequesting = false;
                        parseData(data, refresh);
                    }
                },
                new ErrorListener() {
                    @Override
                    public void onError(HttpError httpError) {
                        isRequesting = false;
                        // Only a refresh restores the page, since only a refresh changed it before
                        // sending.
                        if (refresh) {
                            page = previousPage;
                        }
                        loadFailed(null);
                    }
                },
                refresh);
    }

    /**
     * If the list can scroll up, it jumps to the first item. Already at the top, it shows the
     * spinner and starts a refresh, but only when refresh is enabled.
     */
    public void scrollToTop() {
        if (recyclerView != null) {
            if (recyclerView.canScrollVertically(-1)) {
                recyclerView.scrollToPosition(0);
            } else {
                if (isCanRefresh()) {
                    refreshLayout.setRefreshing(true);
                    onRefreshFeed();
                }
            }
        }
    }

    /**
     * The default null URL makes requestFeed a no-op; subclasses override this to enable loading.
     */
    protected RequestUrl getRequestUrl() {
        return null;
    }

    protected abstract void parseData(JSONObject obj, boolean forceRefresh);

    /**
     * The spinner is changed only when its state differs from the requested one, and never when
     * refresh is disabled.
     */
    protected void setSwipeRefreshing(boolean refresh) {
        if (refreshLayout != null && isCanRefresh()) {
            if (refreshLayout.isRefreshing()) {
                if (!refresh) {
                    refreshLayout.setRefreshing(false);
                }
            } else {
                if (refresh) {
                    refreshLayout.setRefreshing(true);
                }
            }
        }
    }

    /**
     * Needs the recyclerView and refreshLayout found in initView, and throws if getAdapter returns
     * null. The ad and livebc style adapters are attached only when provided. Load-more is bound
     * to recyclerView when enabled, and each pull-to-refresh is counted through PlayStatsReporter
     * before the refresh request starts.
     */
    protected void setupRecyclerView() {
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(getItemColumn(),
                StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        adapter = getAdapter();
        if (adapter == null) {
            throw new RuntimeException("adapter can not be null");
        }
        if (getAdStyleAdapter() != null) {
            adapter.setAdStyleAdapter(getAdStyleAdapter());
        }
        if (getLivebcStyleAdapter() != null) {
            adapter.setLivebcAdapter(getLivebcStyleAdapter());
        }
        recyclerView.setAdapter(adapter);
        if (isCanLoadMore()) {
            adapter.setOnLoadMoreListener(
                    new BaseQuickAdapter.RequestLoadMoreListener() {
                        @Override
                        public void onLoadMoreRequested() {
                            onLoadMoreFeed();
                        }
                    }, recyclerView
            );
        }
        if (isCanRefresh()) {
            refreshLayout.setEnabled(true);
            refreshLayout.setColorSchemeResources(R.color.black);
            refreshLayout.setOnRefreshListener(
                    new SwipeRefreshLayout.OnRefreshListener() {
                        @Override
                        public void onRefresh() {
                            PlayStatsReporter.getInstance().incrementRefreshCount();
                            onRefreshFeed();
                        }
                    }
            );
        } else {
            refreshLayout.setEnabled(false);
        }
    }

    /**
     * First page index, used at start, after a refresh and after a retry.
     */
    protected int getDefaultPage() {
        return 0;
    }

    protected int getDefaultPageSize() {
        return 30;
    }

    protected abstract int getItemColumn();

    protected abstract int dataSetSize();

    protected boolean isCanRefresh() {
        return true;
    }

    protected boolean isCanLoadMore() {
        return true;
    }

    protected abstract IAdStyleAdapter getAdStyleAdapter();

    protected abstract ILivebcStyleAdapter getLivebcStyleAdapter();

    protected abstract BaseQuickAdapter getAdapter();
}
