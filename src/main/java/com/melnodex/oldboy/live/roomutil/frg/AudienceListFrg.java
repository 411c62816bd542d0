/*
 * Shows the audience of a live room as a paged list and opens a user's profile dialog on tap.
 * getInstance puts the streamer's suid into the arguments, parseBundleData reads it back, and
 * requestFeed posts it as tx_id_streamer with a begin/end window for the current page. The
 * response goes to parseData, which appends rows through the adapter and tells the base feed
 * whether more pages remain. isLoading, _page and _pageSize are state shared with
 * BaseFeedFragment.
 */
package com.melnodex.oldboy.live.roomutil.frg;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.IAdStyleAdapter;
import com.melnodex.common.util.CollectionUtils;
import com.melnodex.base.utils.CustomToast;
import com.melnodex.common.util.NumberUtils;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.base.http.HttpError;
import com.melnodex.oldboy.live.dialog.UserInfoDialog;
import com.melnodex.oldboy.live.manager.LivebcRoomState;
import com.melnodex.oldboy.live.roomutil.commondef.AudienceInfo;
import com.melnodex.oldboy.network.DuoHttpRequestFactory;
import com.melnodex.oldboy.network.NetworkApi;
import com.melnodex.oldboy.network.NetworkListeners;
import com.melnodex.oldboy.network.RequestUrl;
import com.melnodex.oldboy.ui.adapter.AudienceListAdapter;
import com.melnodex.oldboy.ui.base.BaseFeedFragment;
import com.melnodex.oldboy.utils.JsonUtils2;

import com.melnodex.oldboy.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AudienceListFrg extends BaseFeedFragment implements View.OnClickListener {


    /**
     * Backs the adapter; the click bounds check and dataSetSize read it directly.
     */
    private List<AudienceInfo> mUserList  = new ArrayList<>();
    private int                mStreamerSuid;

    /**
     * Use this factory rather than the constructor; the suid goes under the "suid" key that
     * parseBundleData reads, which falls back to 0 when the key is absent.
     */
    public static AudienceListFrg getInstance(int suid) {
        AudienceListFrg f = new AudienceListFrg();
        Bundle bd = new Bundle();
        bd.putInt("suid", suid);
        f.setArguments(bd);
        return f;
    }


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_common_recyclerview;
    }

    @Override
    protected void parseBundleData(Bundle args) {
        super.parseBundleData(args);
        mStreamerSuid = args.getInt("suid", 0);
    }

    @Override
    protected boolean isEventBus() {
        return false;
    }

    @Override
    protected IAdStyleAdapter getAdStyleAdapter() {
        return null;
    }

    @Override
    protected void initData() {
        setEmptyText("暂无观众");
        super.initData();
    }

    @Override
    protected void initLoadViewHolder() {
        if (mLoadViewHolder != null) {
            mLoadViewHolder.setGravity(Gravity.CENTER);
        }
    }

    @Override
    protected void setupRecyclerView() {
        super.setupRecyclerView();
        getAdapter().setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

                // Ignores positions outside mUserList, e.g. position 5 when the list holds 5
                // entries.
                if (position < 0 || position > mUserList.size() - 1) {
                    return;
                }
                // In an anonymous room only the streamer may open profiles; everyone else gets a
                // toast.
                if (LivebcRoomState.getInstance().isAnonymous() && !LivebcRoomState.getInstance().isSelfStreamer()) {
                    CustomToast.show("因主播设置不支持查看个人信息");
                    return;
                }
                AudienceInfo simpleUserInfo = mUserList.get(position);
                if (null != simpleUserInfo) {
                    UserInfoDialog
                            .newInstance(simpleUserInfo.suid)
                            .show(getChildFragmentManager(), "UserInfoDialog");
                }
            }
        });
    }

    @Override
    protected BaseQuickAdapter getAdapter() {
        // Created once and cached in mAdapter; parseData uses mAdapter directly, so the call made
        // here from setupRecyclerView must come first.
        if (mAdapter == null) {
            mAdapter = new AudienceListAdapter(mUserList, false);
        }
        return mAdapter;
    }


    @Override
    protected RequestUrl getRequestUrl() {
        return NetworkApi.getLivebcRoomUserList();
    }


    @Override
    protected void parseData(JSONObject result, final boolean isRefresh) {

        // Drops the response if it is missing or the view is already destroyed.
        if (result == null || isDestroyView()) {
            return;
        }
        // A refresh replaces the list, so old rows are cleared before the new page is added.
        if (isRefresh) {
            mUserList.clear();
            mAdapter.notifyDataSetChanged();
        }
        String data = JsonUtils.getString(result, "data", "");
        List<AudienceInfo> list = JsonUtils2.parseList(data, AudienceInfo.class);
        // An empty page ends paging; the empty state is shown only when nothing has been loaded at
        // all.
        if (CollectionUtils.isEmpty(list)) {
            loadFinished(false);
            if (CollectionUtils.isEmpty(mUserList)) {
                showPageEmpty();
            }
            return;
        }
        mAdapter.addData(list);
        // A short page means the server has no more: with _pageSize 20, a page of 12 stops
        // loading, while a full page of 20 allows another request.
        if (list.size() < _pageSize) {
            loadFinished(false);
        } else {
            loadFinished(true);
        }

    }

    @Override
    protected int getItemColumn() {
        return 1;
    }

    @Override
    protected int dataSetSize() {
        return mUserList.size();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }

    @Override
    protected void requestFeed(final boolean isRefresh) {
        // A refresh that is skipped because a load is in flight leaves _page as it is.
        if (isRefresh && !isLoading) {
            _page = getDefaultPage();
        }
        RequestUrl ru = getRequestUrl();
        // Returns early when a request is already in flight or there is no URL; only the
        // missing-URL case stops the refresh spinner.
        if (isLoading || null == ru) {
            if (null == ru) {
                setSwipeRefreshing(false);
            }
            return;
        }
        // Set before the async post so repeated calls are dropped until a result or error clears
        // it.
        isLoading = true;

        JSONObject object = new JSONObject();
        try {
            object.put("tx_id_streamer", NumberUtils.toTxId(mStreamerSuid));
            // begin and end bracket the page: _page 2 with _pageSize 20 asks for 40 to 60.
            object.put("begin", _page * _pageSize);
            object.put("end", (_page + 1) * _pageSize);
        } catch (Exception ignore) {
        }

        DuoHttpRequestFactory.getInstance().asyncJsonPostEncrypt(ru, object, new NetworkListeners.RemoteListener<JSONObject>() {
            @Override
            public void onRemoteResult(JSONObject result) {
                // Cleared before parseData so a further request can start.
                isLoading = false;
                parseData(result, isRefresh);
            }

            @Override
            public void onRemoteStart() {

            }
        }, new NetworkListeners.ErrorListener() {
            @Override
            public void onError(HttpError error) {
                // Also cleared on failure; otherwise every later requestFeed would return early.
                isLoading = false;
                loadFailed(null);
            }
        });
    }
}
