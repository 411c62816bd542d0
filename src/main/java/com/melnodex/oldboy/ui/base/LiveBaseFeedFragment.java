/*
 * Base fragment for a paged feed in a staggered-grid RecyclerView with no pull-to-refresh. Each
 * request posts the same JSON body, obtained once in initView from getPostObj, to getRequestUrl()
 * through asyncJsonPostEncrypt, and the response goes to parseData. The subclass then calls
 * loadFinished, loadFailed or noShowEmptyViewFinished to settle the page. isLoading keeps requests
 * from overlapping, isLoadMoring marks a load-more in progress, and _page advances only in
 * loadFinished. onDestroyView resets all of this.
 */
package com.melnodex.oldboy.ui.base;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.IAdStyleAdapter;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.base.http.HttpError;
import com.melnodex.oldboy.network.DuoHttpRequestFactory;
import com.melnodex.oldboy.network.RequestUrl;
import com.melnodex.oldboy.network.NetworkListeners.ErrorListener;
import com.melnodex.oldboy.network.NetworkListeners.RemoteListener;
import com.melnodex.oldboy.ui.base.presenter.BasePresenter;

import org.json.JSONObject;

public abstract class LiveBaseFeedFragment<P extends BasePresenter> extends BaseFragmentV2<P> {
    public RecyclerView mRecyclerView;
    /**
     * Filled once in initView; every request sends this same object reference.
     */
    public JSONObject mObj;
    public BaseQuickAdapter mAdapter;
    public boolean isLoading = false;
    public boolean isLoadMoring = false;
    public int _page = getDefaultPage();
    public int _pageSize = getDefaultPageSize();

    @Override
    protected void initData() {
        showPageLoading();
        requestFeed(false);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        if (rootView != null) {
            mRecyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        }
        mObj = getPostObj();
        setupRecyclerView();
        initLoadViewHolder();
    }

    /**
     * True once the view is gone or the fragment is detached; late network callbacks then do
     * nothing.
     */
    protected boolean isDestroyView() {
        return isDetached() || mRecyclerView == null || mAdapter == null;
    }

    protected abstract void initLoadViewHolder();

    /**
     * With items shown, a failed load-more marks the adapter footer as failed; with none, the
     * error page appears, and its retry restarts from the default page.
     */
    public void loadFailed(String msg) {
        if (isDestroyView()) {
            return;
        }
        if (dataSetSize() > 0) {
            showPageContent();
            if (isLoadMoring) {
                mAdapter.loadMoreFail();
            }
        } else {
            showPageError(
                new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        showPageLoading();
                        _page = getDefaultPage();
                        requestFeed(false);
                    }
                }
            );
        }
        isLoadMoring = false;
    }

    /**
     * Example: _page is 0 and a load returns items with enable true, so loadMoreComplete runs and
     * _page becomes 1; with enable false the footer shows the end. An empty data set shows the
     * empty page instead.
     */
    public void loadFinished(boolean enable) {
        if (isDestroyView()) {
            return;
        }
        if (dataSetSize() > 0) {
            showPageContent();
            if (enable) {
                mAdapter.loadMoreComplete();
                _page++;
            } else {
                mAdapter.loadMoreEnd();
            }
        } else {
            showPageEmpty();
        }
        isLoadMoring = false;
    }

    /**
     * Ends paging and shows content even when nothing was loaded; _page does not advance.
     */
    public void noShowEmptyViewFinished() {
        if (isDestroyView()) {
            return;
        }
        showPageContent();
        mAdapter.loadMoreEnd();
        isLoadMoring = false;
    }

    /**
     * A recreated view starts from the default page with no stale flags or references.
     */
    @Override public void onDestroyView() {
        super.onDestroyView();
        mRecyclerView = null;
        mAdapter = null;
        isLoading = false;
        isLoadMoring = false;
        _page = getDefaultPage();
        _pageSize = getDefaultPageSize();
    }

    protected void onLoadMoreFeed() {
        isLoadMoring = true;
        requestFeed(false);
    }

    /**
     * A refresh resets _page only when nothing is loading, so a refresh that gets ignored leaves
     * the position untouched. A missing URL or a busy flag returns without sending, and an error
     * leaves _page as it was set here.
     */
    protected void requestFeed(final boolean refresh) {
        if (refresh && !isLoading) {
            _page = getDefaultPage();
        }
        RequestUrl url = getRequestUrl();
        if (isLoading || url == null) {
            return;
        }
        isLoading = true;
        DuoHttpRequestFactory.newJsonRequest().asyncJsonPostEncrypt(url,
            mObj,
            new RemoteListener<JSONObject>() {
                @Override public void onRemoteStart() {
                }

                // The busy flag is cleared before parsing, so parseData may start another request.
                @Override public void onRemoteResult(JSONObject data) {
                    isLoading = false;
                    parseData(data);
                }
            },
            new ErrorListener() {
                @Override public void onError(HttpError httpError) {
                    isLoading = false;
                    loadFailed(null);
                }
            }
        );
    }

    protected RequestUrl getRequestUrl() {
        return null;
    }

    protected abstract JSONObject getPostObj();

    protected abstract void parseData(JSONObject obj);

    /**
     * A null adapter returns silently, which leaves the RecyclerView without a layout manager;
     * isDestroyView then stays true, so every load callback becomes a no-op. mRecyclerView must
     * already be found in initView.
     */
    protected void setupRecyclerView() {
        mAdapter = getAdapter();
        if (mAdapter == null) {
            return;
        }
        mRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(getItemColumn(), StaggeredGridLayoutManager.VERTICAL));
        mRecyclerView.setHasFixedSize(true);
        if (getAdStyleAdapter() != null) {
            mAdapter.setAdStyleAdapter(getAdStyleAdapter());
        }
        mRecyclerView.setAdapter(mAdapter);
        if (isCanLoadMore()) {
            mAdapter.setOnLoadMoreListener(
                new BaseQuickAdapter.RequestLoadMoreListener() {
                    @Override public void onLoadMoreRequested() {
                        onLoadMoreFeed();
                    }
                }, mRecyclerView
            );
        }
    }

    /**
     * First page index, used at start, on a refresh and on a retry.
     */
    protected int getDefaultPage() {
        return 0;
    }

    protected int getDefaultPageSize() {
        return 30;
    }

    protected abstract int getItemColumn();

    protected abstract int dataSetSize();

    protected boolean isCanLoadMore() {
        return true;
    }

    protected abstract IAdStyleAdapter getAdStyleAdapter();

    protected abstract BaseQuickAdapter getAdapter();
}
