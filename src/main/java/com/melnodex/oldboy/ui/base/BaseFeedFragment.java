/*
 * Base list fragment that loads a paged JSON feed into a staggered-grid RecyclerView with
 * pull-to-refresh and load-more. Subclasses provide the adapter, column count, request URL, item
 * count and parseData. loadFinished and loadFailed are the completion calls: they stop the
 * spinner, choose between the content, empty and error pages, and advance the page. requestFeed
 * sends successful replies to parseData and errors to loadFailed, and isLoading keeps one request
 * in flight while isRefreshing and isLoadMoring record which gesture started it. onDestroyView
 * clears views and state, and each completion call checks isDestroyView first so late results are
 * dropped.
 */
package com.melnodex.oldboy.ui.base;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.IAdStyleAdapter;
import com.melnodex.base.utils.CustomToast;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.base.http.HttpError;
import com.melnodex.oldboy.data.PlayStatsReporter;
import com.melnodex.oldboy.network.DuoHttpRequestFactory;
import com.melnodex.oldboy.network.NetworkListeners;
import com.melnodex.oldboy.network.RequestUrl;
import com.melnodex.oldboy.thirdparty.umeng.AnalyticsManager;
import com.melnodex.oldboy.ui.base.presenter.BasePresenter;
import com.melnodex.oldboy.ui.view.community.PostListFrg;

import org.json.JSONObject;

/**
 * 列表页 Fragment 基类，支持下拉刷新和分页加载
 */

public abstract class BaseFeedFragment<P extends BasePresenter> extends BaseFragmentV2<P> {

    public RecyclerView mRecyclerView;
    public SwipeRefreshLayout mSwipeRefresh;
    public BaseQuickAdapter mAdapter;

    public boolean isLoading = false;
    public boolean isRefreshing = false;
    public boolean isLoadMoring = false;
    /**
     * Both are set from overridable methods in field initializers, so an override runs before the
     * subclass's own fields are initialized and should return a constant.
     */
    public int _page = getDefaultPage();
    public int _pageSize = getDefaultPageSize();

    /**
     * 初始化View
     */
    @Override
    protected void initView(Bundle mSelfBundle) {
        if (rootView != null) {
            mRecyclerView = rootView.findViewById(R.id.recycler_view);
            mSwipeRefresh = rootView.findViewById(R.id.refresh_layout);
        }
        setupRecyclerView();
        initLoadViewHolder();
    }

    @Override
    protected void initData() {
        showPageLoading();
        requestFeed(false);
    }

    /**
     * fragment 所有页面是否已经销毁
     */
    protected boolean isDestroyView() {
        // True once onDestroyView has nulled the views and adapter, or once the fragment is
        // detached.
        return isDetached() || mRecyclerView == null || mSwipeRefresh == null || mAdapter == null;
    }

    /**
     * 当前是否处于刷新的状态
     */
    public boolean isRefreshing() {
        return isRefreshing;
    }

    /**
     * 加载失败
     */
    public void loadFailed(String desc) {
        if (isDestroyView()) {
            return;
        }
        // 关闭刷新状态
        setSwipeRefreshing(false);

        // With items already on screen a failure keeps the content: a load-more failure marks the
        // footer as failed, and a refresh failure only shows a toast.
        if (dataSetSize() > 0) {
            showPageContent();
            if (isLoadMoring) {
                mAdapter.loadMoreFail();
            }
            if (isRefreshing) {
                CustomToast.show("加载失败");
            }
        } else {
            // With nothing shown, the error page offers a retry that restarts from the default
            // page.
            showPageError(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPageLoading();
                    // 重新加载第一页
                    _page = getDefaultPage();
                    requestFeed(false);
                }
            });
        }
        // The flags are cleared last because the branches above read them.
        isRefreshing = false;
        isLoadMoring = false;
    }

    /**
     * 加载完成
     */
    public void loadFinished(boolean hasMore) {
        if (isDestroyView()) {
            return;
        }
        // 关闭刷新状态
        setSwipeRefreshing(false);

        if (dataSetSize() > 0) {
            showPageContent();
            // The page only advances when items are shown and more exist; starting at 0, a first
            // load with hasMore moves _page to 1 for the next load-more, while hasMore false
            // leaves it and shows the end footer.
            if (hasMore) {
                mAdapter.loadMoreComplete();
                _page++;
            } else {
                mAdapter.loadMoreEnd();
            }
        } else {
            showPageEmpty();
        }
        isRefreshing = false;
        isLoadMoring = false;
    }


    /**
     * 加载完成，不显示空页面
     */
    public void noShowEmptyViewFinished() {
        if (isDestroyView()) {
            return;
        }
        // 关闭刷新状态
        setSwipeRefreshing(false);
        // Unlike loadFinished, this shows content and the end footer even for an empty list and
        // never advances the page.
        showPageContent();
        mAdapter.loadMoreEnd();

        isRefreshing = false;
        isLoadMoring = false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mRecyclerView = null;
        mSwipeRefresh = null;
        mAdapter = null;

        isLoading = false;
        isRefreshing = false;
        isLoadMoring = false;
        // Resetting to the default page means a recreated view starts the feed over.
        _page = getDefaultPage();
        _pageSize = getDefaultPageSize();
    }

    /**
     * 加载更多
     */
    protected void onLoadMoreFeed() {
        isLoadMoring = true;
        requestFeed(false);
    }

    /**
     * 刷新
     */
    protected void onRefreshFeed() {
        isRefreshing = true;
        requestFeed(true);
    }

    /**
     * 请求数据
     */
    protected void requestFeed(final boolean isRefresh) {
        // A refresh restarts from the default page, unless a request is in flight; then this call
        // is dropped below and the page is left alone.
        if (isRefresh && !isLoading) {
            _page = getDefaultPage();
        }

        RequestUrl url = getRequestUrl();
        // 避免重复请求
        if (!isLoading && url != null) {
            // Set before the call and cleared again in each of the cache, remote and error
            // callbacks.
            isLoading = true;
            // 请求
            DuoHttpRequestFactory.newJsonRequest().asyncGet(url, new NetworkListeners.CacheListener<JSONObject>() {
                @Override
                public void onCacheResult(JSONObject data) {
                    isLoading = false;
                    // Cached and remote results are both handed to parseData with the same
                    // isRefresh flag.
                    parseData(data, isRefresh);
                }
            }, true, new NetworkListeners.RemoteListener<JSONObject>() {
                @Override
                public void onRemoteResult(JSONObject data) {
                    isLoading = false;
                    parseData(data, isRefresh);
                }

                @Override
                public void onRemoteStart() {

                }
            }, new NetworkListeners.ErrorListener() {
                @Override
                public void onError(HttpError error) {
                    isLoading = false;
                    // Network errors take the same failure path, with no message.
                    loadFailed(null);
                }
            }, isRefresh);
        } else {
            // 没有url的时候，关闭刷新状态
            if (url == null) {
                setSwipeRefreshing(false);
            }
        }
    }

    /**
     * 滚动到最顶部
     */
    public void scrollToTop() {
        if (mRecyclerView != null) {
            // Passing -1 tests upward scrolling: away from the top the list jumps there; already
            // at the top, when refresh is allowed, it shows the spinner and refreshes.
            if (mRecyclerView.canScrollVertically(-1)) {
                mRecyclerView.scrollToPosition(0);
            } else if (isCanRefresh()) {
                mSwipeRefresh.setRefreshing(true);
                onRefreshFeed();
            }
        }
    }

    protected void setSwipeRefreshing(boolean isRefreshing) {
        if (mSwipeRefresh == null || !isCanRefresh()) {
            return;
        }
        // Only changes the spinner when the requested state differs from the current one, and does
        // nothing when refresh is disabled or the view is gone.
        if (mSwipeRefresh.isRefreshing()) {
            if (!isRefreshing) {
                mSwipeRefresh.setRefreshing(false);
            }
        } else {
            if (isRefreshing) {
                mSwipeRefresh.setRefreshing(true);
            }
        }
    }

    /**
     * 初始化recycler view
     */
    protected void setupRecyclerView() {
        mRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(getItemColumn(), StaggeredGridLayoutManager.VERTICAL));
        mRecyclerView.setHasFixedSize(true);

        mAdapter = getAdapter();
        if (mAdapter == null) {
            // getAdapter is called once here and its result is kept in mAdapter; a null adapter
            // fails at setup.
            throw new RuntimeException("adapter can not be null");
        }
        if (getAdStyleAdapter() != null) {
            mAdapter.setAdStyleAdapter(getAdStyleAdapter());
        }
        mRecyclerView.setAdapter(mAdapter);

        if (isCanLoadMore()) {
            // Load-more requests from the adapter go through onLoadMoreFeed, which sets
            // isLoadMoring before requesting.
            mAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
                @Override
                public void onLoadMoreRequested() {
                    onLoadMoreFeed();
                }
            }, mRecyclerView);
        }
        if (isCanRefresh()) {
            mSwipeRefresh.setEnabled(true);
            mSwipeRefresh.setColorSchemeResources(R.color.black);
            mSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // Counts every pull-to-refresh and sends an analytics event labelled by the
                    // post list or the resource name, then refreshes.
                    PlayStatsReporter.getInstance().incrementRefreshCount();
                    if (BaseFeedFragment.this instanceof PostListFrg) {
                        AnalyticsManager.Ins_Analytics.sendEvent("event_refresh_album", "帖子列表");
                    }else if (mResBean != null) {
                        AnalyticsManager.Ins_Analytics.sendEvent("event_refresh_album", mResBean.mName);
                    }
                    onRefreshFeed();
                }
            });
        } else {
            mSwipeRefresh.setEnabled(false);
        }
    }

    /**
     * 获取item的列数
     */
    protected abstract int getItemColumn();

    /**
     * 获取adapter对象
     */
    protected abstract BaseQuickAdapter getAdapter();

    /**
     * 获取ad adapter对象
     */
    protected abstract IAdStyleAdapter getAdStyleAdapter();

    /**
     * 获取页面要展示的数据条数
     */
    protected abstract int dataSetSize();

    /**
     * 获取页面请求的url
     */
    protected RequestUrl getRequestUrl() {
        // With the default null, requestFeed makes no request and only stops the spinner.
        return null;
    }

    /**
     * 解析数据
     *
     * @param data      数据源
     * @param isRefresh 是否是刷新状态
     */
    protected abstract void parseData(JSONObject data, boolean isRefresh);

    /**
     * 获取分页起始页
     */
    protected int getDefaultPage() {
        return 0;
    }

    /**
     * 获取单页的数据条目
     */
    protected int getDefaultPageSize() {
        return 30;
    }

    /**
     * 是否允许加载更多
     */
    protected boolean isCanLoadMore() {
        return true;
    }

    /**
     * 是否允许刷新
     */
    protected boolean isCanRefresh() {
        return true;
    }

    protected abstract void initLoadViewHolder();

}
