/*
 * Lists the user's subscriptions in a paged single-column list. Tapping a row opens
 * DramaGenreActivity, and a button on each row unsubscribes after a confirmation dialog.
 * requestFeed is overridden to send an encrypted JSON POST with an empty body, and parseData
 * appends each page into subscribes, the list that UserSubscribeListAdapter wraps. subscribes
 * exists only between onCreateView and onDestroyView. Unsubscribing posts to the subscribe
 * endpoint, removes the entry from UserManager, and removes the row while the view is still alive.
 */
package com.melnodex.oldboy.ui.view.user;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.IAdStyleAdapter;
import com.melnodex.common.util.CollectionUtils;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.base.http.HttpError;
import com.melnodex.oldboy.data.bean.SubscribeBean;
import com.melnodex.oldboy.data.mgr.UserManager;
import com.melnodex.oldboy.network.DuoHttpRequestFactory;
import com.melnodex.oldboy.network.NetworkApi;
import com.melnodex.oldboy.network.NetworkListeners;
import com.melnodex.oldboy.network.RequestUrl;
import com.melnodex.oldboy.ui.adapter.user.UserSubscribeListAdapter;
import com.melnodex.oldboy.ui.base.BaseFeedFragment;
import com.melnodex.oldboy.ui.dialog.CommonDialog;
import com.melnodex.oldboy.ui.view.DramaGenreActivity;
import com.melnodex.oldboy.utils.JsonUtils2;
import com.melnodex.oldboy.thirdparty.umeng.AnalyticsManager;

import com.melnodex.common.util.ItemMatcher;
import com.melnodex.oldboy.utils.JsonUtils;
import com.melnodex.common.util.StrUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class UserSubscribeFrg extends BaseFeedFragment  {

    /**
     * Null outside the view's lifetime; dataSetSize and the click handlers dereference it without
     * a check.
     */
    private List<SubscribeBean> subscribes;

    public UserSubscribeFrg() {
    }

    public static UserSubscribeFrg newInstance() {
        UserSubscribeFrg frg = new UserSubscribeFrg();
        Bundle bundle = new Bundle();
        frg.setArguments(bundle);
        return frg;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_common_recyclerview;
    }

    @Override
    protected int getItemColumn() {
        return 1;
    }

    @Override
    protected IAdStyleAdapter getAdStyleAdapter() {
        return null;
    }

    @Override
    protected void parseBundleData(Bundle bundle) {
    }

    @Override
    protected int dataSetSize() {
        return subscribes.size();
    }

    @Override
    protected boolean isEventBus() {
        return false;
    }

    @Override
    protected void initLoadViewHolder() {}

    @Override
    protected RequestUrl getRequestUrl() {
        // Paging comes from the base class's _page and _pageSize, and requestFeed resets _page on
        // refresh.
        return NetworkApi.getSubscribeList(_page, _pageSize);
    }

    @Override
    protected void parseData(JSONObject json, boolean isRefresh) {
        if (isDestroyView()) {
            return;
        }
        // "hasmore" equal to 1 means another page exists. "data" is read as a string, and an empty
        // one shows the empty page and leaves the list untouched.
        final int hasMore = JsonUtils.getInt(json, "hasmore", 0);
        final String data = JsonUtils.getString(json, "data", "");
        if (StrUtils.isEmpty(data)) {
            showPageEmpty();
            return;
        }
        List<SubscribeBean> temps = JsonUtils2.parseList(data, SubscribeBean.class);
        // A refresh clears the old rows before appending, so pages from before the refresh never
        // remain.
        if (isRefresh) {
            subscribes.clear();
        }
        if (!CollectionUtils.isEmpty(temps)) {
            subscribes.addAll(temps);
        }
        getAdapter().notifyDataSetChanged();
        loadFinished(hasMore == 1);
    }

    @Override
    protected BaseQuickAdapter getAdapter() {
        if (mAdapter == null) {
            mAdapter = new UserSubscribeListAdapter(subscribes);
        }
        return mAdapter;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The list is created before super.onCreateView runs, so it exists for any adapter or size
        // lookup during view setup.
        subscribes = new ArrayList<>();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (subscribes != null) {
            subscribes.clear();
            subscribes = null;
        }
    }

    @Override
    protected void requestFeed(boolean isRefresh) {
        // The page is reset only when no request is in flight. isLoading blocks a second
        // concurrent request, and a null URL just stops the swipe indicator.
        if (isRefresh && !isLoading) {
            _page = getDefaultPage();
        }
        RequestUrl url = getRequestUrl();
        if (!isLoading && url != null) {
            isLoading = true;
            JSONObject object = new JSONObject();
            // The body is an empty object, so all parameters travel in the URL.
            DuoHttpRequestFactory.getJsonRequester().asyncJsonPostEncrypt(url, object, new NetworkListeners.RemoteListener<JSONObject>() {

                @Override
                public void onRemoteStart() {

                }

                @Override
                public void onRemoteResult(JSONObject jdata) {
                    isLoading = false;
                    // isRefresh is the method's own parameter, captured so the result is merged
                    // the same way it was requested.
                    parseData(jdata, isRefresh);
                }
            }, new NetworkListeners.ErrorListener() {
                @Override
                public void onError(HttpError error) {
                    isLoading = false;
                    loadFailed(null);
                }
            });
        } else {
            if (url == null) {
                setSwipeRefreshing(false);
            }

        }
    }

    @Override
    protected void setupRecyclerView() {
        super.setupRecyclerView();
        getAdapter().setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                if (view.getId() == R.id.btn_cancel_follow) {
                    confirmUnsubscribe(position);
                    AnalyticsManager.Ins_Analytics.sendEvent("CANCEL_SUBSCIRBE_CLICK");
                }
            }
        });
        getAdapter().setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int pos) {
                // pos indexes subscribes directly, matching the adapter's rows.
                SubscribeBean subscribe = subscribes.get(pos);
                DramaGenreActivity.startWithSubscribe(getAct(), subscribe);
            }
        });
    }

    private void confirmUnsubscribe(int position) {
        // Only negative positions are rejected here; the item is looked up again when the user
        // confirms.
        if (getAdapter() == null || position < 0) {
            return;
        }
        new CommonDialog.Builder(getAct()).setCancelable(true).setCanceledOnTouchOutside(true).setMessage("您确定要取消订阅吗？").setPositiveButton("确定", (dialog) -> {
            onUnsubscribeConfirmed(position, dialog);
        }).setNegativeButton("取消", null).show();
    }

    private void onUnsubscribeConfirmed(int position, CommonDialog dialog) {
        // The item is read at confirm time from the adapter, so it reflects any changes made while
        // the dialog was open.
        SubscribeBean subscribe = (SubscribeBean) getAdapter().getItem(position);
        if (subscribe != null) {
            unsubscribe(subscribe);
        }
        dialog.dismiss();
    }

    private void unsubscribe(SubscribeBean subscribe) {
        // The request carries the subscription's "to" value as "sub_id"; a JSONException from put
        // is ignored.
        RequestUrl url = NetworkApi.subscribe(true);
        JSONObject object = new JSONObject();
        try {
            object.put("sub_type", "");
            object.put("sub_id", subscribe.to);
        } catch (Exception e) {
        }
        DuoHttpRequestFactory.getJsonRequester().asyncJsonPostEncrypt(url, object, new NetworkListeners.RemoteListener<JSONObject>() {

            @Override
            public void onRemoteStart() {

            }

            @Override
            public void onRemoteResult(JSONObject jdata) {
                if (jdata == null) {
                    return;
                }
                // The entry is removed from UserManager before the view check, so shared user
                // state is updated even if the view is already gone.
                UserManager.getInstance().removeSubscribe(subscribe.to);
                if (isDestroyView()) {
                    return ;
                }
                // The row is found again by its "to" value instead of the clicked position,
                // because the list may have changed since the dialog opened.
                int index = CollectionUtils.indexOf(subscribes, new ItemMatcher<SubscribeBean>() {
                    @Override
                    public boolean matches(SubscribeBean subscribeBean) {
                        return subscribeBean.to == subscribe.to;
                    }
                });
                // The row is removed through the adapter, then the page switches to the empty
                // state or stays on content.
                if (index >= 0) {
                    getAdapter().remove(index);
                    if (CollectionUtils.isEmpty(subscribes)) {
                        showPageEmpty();
                    } else {
                        showPageContent();
                    }
                }
            }
        }, new NetworkListeners.ErrorListener() {
            @Override
            public void onError(HttpError error) {}
        });
    }
}
