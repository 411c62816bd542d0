/*
 * Fragment that shows recommended users to follow in a single-column list, using
 * BaseFeedFragment's loading and refresh flow. initData reads cached JSON through AttentionLoader
 * on a worker thread, then switches to the main handler. There it parses the cache and refreshes
 * from the network when USER_DATA reports a newer message id than the used one, or requests the
 * feed when there is no cache. parseData fills recommendUsers, the list the adapter was built
 * with, and notifies the adapter. Item taps open UserDetailActivity, and the follow button calls
 * FollowController.
 */
package com.melnodex.oldboy.ui.view.user;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.IAdStyleAdapter;
import com.melnodex.core.thread.DuoThreadPool;
import com.melnodex.oldboy.App;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.data.bean.UserBean;
import com.melnodex.oldboy.data.cache.AttentionLoader;
import com.melnodex.oldboy.data.mgr.UserManager;
import com.melnodex.oldboy.network.RequestUrl;
import com.melnodex.oldboy.network.NetworkApi;
import com.melnodex.oldboy.thirdparty.umeng.AnalyticsManager;
import com.melnodex.oldboy.ui.adapter.user.UserRecommendListAdapter;
import com.melnodex.oldboy.ui.base.BaseFeedFragment;
import com.melnodex.oldboy.ui.base.LoadViewHolder;
import com.melnodex.oldboy.ui.controller.FollowController;
import com.melnodex.oldboy.utils.JsonUtils2;

import com.melnodex.oldboy.utils.JsonUtils;
import com.melnodex.common.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class RecommendAttentionList extends BaseFeedFragment {
    /**
     * The adapter keeps this same list instance, so it must be changed in place; assigning a new
     * list would leave the adapter showing the old one.
     */
    public ArrayList<UserBean> recommendUsers = new ArrayList<>();

    private AttentionLoader recommendLoader;

    @Override
    protected boolean isLazyLoad() {
        return true;
    }

    @Override
    protected void initLoadViewHolder() {
        if (mLoadViewHolder == null) mLoadViewHolder = new LoadViewHolder(rootView);
    }

    @Override
    protected boolean isEventBus() {
        return false;
    }

    public static RecommendAttentionList newInstance() {
        return new RecommendAttentionList();
    }

    @Override
    protected int dataSetSize() {
        return recommendUsers.size();
    }

    @Override
    protected BaseQuickAdapter getAdapter() {
        if (mAdapter == null) {
            mAdapter = new UserRecommendListAdapter(recommendUsers);
        }
        return mAdapter;
    }

    @Override
    protected IAdStyleAdapter getAdStyleAdapter() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_recommend_attention;
    }

    @Override
    protected void setupRecyclerView() {
        super.setupRecyclerView();
        getAdapter().setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {
                // Ignores positions outside the list, e.g. position 3 when only 3 users are
                // loaded.
                if (position < 0 || position > recommendUsers.size() - 1) return;
                UserDetailActivity.start(getAct(), recommendUsers.get(position));
            }
        });
        getAdapter().setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                if (position < 0 || position > recommendUsers.size() - 1) return;
                UserBean item = recommendUsers.get(position);
                switch (view.getId()) {
                    case R.id.btn_follow:
                        AnalyticsManager.Ins_Analytics.sendEvent("event_attention_recommend");
                        // Follows using a new UserBean built only from the item's suid.
                        FollowController.follow(new UserBean(item.getSuid()), false);
                        break;
                }
            }
        });
    }

    @Override
    protected void initData() {
        showPageLoading();
        recommendLoader = new AttentionLoader(4, UserManager.USER_DATA.getSuid());
        // The cache is read on a worker thread; parsing and any request are posted back to the
        // main handler because they touch views.
        DuoThreadPool.submit(DuoThreadPool.JobType.NORMAL, new Runnable() {
            @Override
            public void run() {
                final JSONObject messageJson = recommendLoader.readCache();
                App.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (messageJson != null) {
                            // Decided before parsing: a refresh is needed only when USER_DATA
                            // exists and its newest message id is above the used one, e.g. 12 >
                            // 10.
                            boolean shouldReq = UserManager.USER_DATA != null && UserManager.USER_DATA.getNewest_msg_id() > UserManager.USER_DATA.getUsed_msg_id();
                            parseData(messageJson, false);
                            if (shouldReq) {
                                onRefreshFeed();//Refresh data
                            }
                        } else {
                            requestFeed(false);
                        }
                    }
                });
            }
        });
    }

    @Override
    protected RequestUrl getRequestUrl() {
        return NetworkApi.getRecommendAttention();
    }

    @Override
    protected int getItemColumn() {
        return 1;
    }

    /**
     * Returns early once the view is destroyed or json is null. An empty "data" string shows the
     * empty page. When hasEonBehind is true the list is cleared first, so results replace the old
     * ones; otherwise they are appended. The cache path passes false. A null parse result leaves
     * the list as it is but still notifies the adapter and ends loading.
     */
    @Override
    protected void parseData(final JSONObject json, boolean hasEonBehind) {
        if (isDestroyView() || json == null) return;
        String data = JsonUtils.getString(json, "data", "");
        if (StringUtils.isEmpty(data)) {
            //No data
            showPageEmpty();
            return;
        }
        List<UserBean> tmpList = JsonUtils2.parseList(data, UserBean.class);
        if (hasEonBehind) recommendUsers.clear();
        if (tmpList != null) recommendUsers.addAll(tmpList);
        getAdapter().notifyDataSetChanged();
        loadFinished(false);
    }
}
