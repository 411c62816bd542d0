/*
 * Shows the streamer's past broadcasts as a paged list on top of BaseFeedFragment. requestFeed
 * posts the current page number and page size to the streamer-history endpoint. parseData reads
 * the response's "data" string into LivebcDetailInfo items, appends them through the adapter, and
 * tells the base class through loadFinished whether another page may follow. liveDetails is the
 * one list shared by the adapter and the item-click handler, so adapter positions index straight
 * into it. The isLoading flag makes requestFeed return early while a request it started is still
 * pending.
 */
package com.melnodex.oldboy.live.anchor;

import android.view.Gravity;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.IAdStyleAdapter;
import com.melnodex.common.util.CollectionUtils;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.live.roomutil.commondef.LivebcDetailInfo;
import com.melnodex.oldboy.network.DuoHttpRequestFactory;
import com.melnodex.oldboy.network.NetworkApi;
import com.melnodex.oldboy.network.NetworkListeners;
import com.melnodex.oldboy.network.RequestUrl;
import com.melnodex.oldboy.ui.adapter.LiveDetailAdapter;
import com.melnodex.oldboy.ui.base.BaseFeedFragment;
import com.melnodex.oldboy.ui.utils.NavigationUtils;
import com.melnodex.oldboy.ui.utils.StatusBarUtils;
import com.melnodex.oldboy.ui.view.MainActivity;
import com.melnodex.oldboy.ui.view.coin.LivebcIncomeDetailActivity;
import com.melnodex.oldboy.base.http.HttpError;
import com.melnodex.oldboy.utils.JsonUtils2;

import com.melnodex.oldboy.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 直播详情列表
 */
public class AllLiveDetailFrg extends BaseFeedFragment {

    /**
     * Handed to LiveDetailAdapter as its data; the income-detail click handler reads rows from it
     * by adapter position.
     */
    public List<LivebcDetailInfo> liveDetails = new ArrayList<>();

    @Override
    protected int getItemColumn() {
        return 1;
    }

    @Override
    protected int getDefaultPageSize() {
        // parseData compares each returned page's size with _pageSize to decide whether more pages
        // remain.
        return 10;
    }

    @Override
    protected int dataSetSize() {
        return liveDetails.size();
    }

    @Override
    protected boolean isEventBus() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_all_live_detail;
    }

    @Override
    protected IAdStyleAdapter getAdStyleAdapter() {
        return null;
    }

    @Override
    protected BaseQuickAdapter getAdapter() {
        // Built lazily on first use, so every later call returns the same adapter bound to
        // liveDetails.
        if (mAdapter == null) {
            mAdapter = new LiveDetailAdapter(liveDetails);
        }
        return mAdapter;
    }

    @Override
    protected RequestUrl getRequestUrl() {
        return NetworkApi.getStreamerHistory();
    }

    @Override
    protected void initData() {
        super.initData();
        // The colour -1 is opaque white as an ARGB int; the next line then asks for dark
        // status-bar icons so they stay visible on it.
        StatusBarUtils.setStatusBarColor(getAct(), - 1, 0);
        getAct().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    @Override
    protected void initLoadViewHolder() {
        if (mLoadViewHolder != null) {
            mLoadViewHolder.setGravity(Gravity.CENTER);
        }
    }

    @Override
    protected void initToolBar(View toolBar) {
        super.initToolBar(toolBar);
        View view = toolBar.findViewById(R.id.iv_back);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity is finished only when NavigationUtils did not handle the back
                // press, and a MainActivity host is never finished from here.
                if (!NavigationUtils.handleBack(getAct())) {
                    if (!(getAct() instanceof MainActivity)) {
                        getAct().finish();
                    }
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void parseData(JSONObject jsonObject, boolean isRefresh) {
        if (isDestroyView() || jsonObject == null)
            return;

        // On refresh the old rows are dropped before the new page is appended, so page one
        // replaces the list instead of extending it.
        if (isRefresh) {
            liveDetails.clear();
            mAdapter.notifyDataSetChanged();
        }
        // A missing "data" key yields an empty string, and an empty parse result is handled as "no
        // more pages" below.
        String data = JsonUtils.getString(jsonObject, "data", "");
        List<LivebcDetailInfo> cmts = JsonUtils2.parseList(data, LivebcDetailInfo.class);
        if (CollectionUtils.isEmpty(cmts)) {
            loadFinished(false);
            // The empty-page view appears only when nothing at all is loaded, for example when a
            // refresh returns no rows; an empty later page just stops paging.
            if (CollectionUtils.isEmpty(liveDetails)) {
                showPageEmpty();
            }
            return;
        }
        mAdapter.addData(cmts);
        // With a page size of 10, a page of 7 items marks the end; exactly 10 leaves paging on, so
        // a final full page costs one more request, which returns empty.
        if (cmts.size() < _pageSize) {
            loadFinished(false);
        } else {
            loadFinished(true);
        }
    }

    @Override
    protected void requestFeed(final boolean isRefresh) {
        if (isRefresh && !isLoading) {
            // The page is reset only when no load is running, since a refresh during a load is
            // skipped below.
            _page = getDefaultPage();
        }
        RequestUrl requestUrl = getRequestUrl();
        // A refresh during a running load is dropped here; when there is no URL, the swipe spinner
        // is stopped so it does not keep spinning.
        if (isLoading || requestUrl == null) {
            if (requestUrl == null) {
                setSwipeRefreshing(false);
            }
            return;
        }
        // Set before sending, and both the result and the error callback clear it.
        isLoading = true;
        JSONObject jsonObject = new JSONObject();
        try {
            // "pg" is the page number and "pc" the page size; any exception from put is ignored
            // and the request is sent anyway.
            jsonObject.put("pg", _page);
            jsonObject.put("pc", _pageSize);
        } catch (Exception e) {
        }
        DuoHttpRequestFactory.newJsonRequest().asyncJsonPostEncrypt(requestUrl, jsonObject, new NetworkListeners.RemoteListener<JSONObject>() {

            @Override
            public void onRemoteStart() {

            }

            @Override
            public void onRemoteResult(JSONObject jsonObject) {
                // The flag is cleared before parsing, whatever the response holds.
                isLoading = false;
                parseData(jsonObject, isRefresh);
            }
        }, new NetworkListeners.ErrorListener() {
            @Override
            public void onError(HttpError error) {
                isLoading = false;
                // A failed request clears the flag and reports the failure to the base class with
                // no error detail.
                loadFailed(null);
            }
        });

    }

    @Override
    protected void setupRecyclerView() {
        super.setupRecyclerView();
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                int id = view.getId();
                if (id == R.id.tv_income_detail) {
                    // Checks that the clicked position is still inside liveDetails before reading
                    // the row.
                    if (position >= 0 && position <= liveDetails.size() - 1) {
                        LivebcDetailInfo item = liveDetails.get(position);
                        LivebcIncomeDetailActivity.start(getActivity(), item.getLivebcId());
                    }
                }
            }
        });
    }
}
