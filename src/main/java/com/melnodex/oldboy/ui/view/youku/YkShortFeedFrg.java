/*
 * Shows one Youku channel's short-video feed as a single-column list inside YkShortChannelFrg.
 * newInstance stores the channel key and name as arguments, and parseBundleData reads them back.
 * requestFeed and loadData fetch pages of 10 asynchronously from the feed endpoint. onDataLoaded
 * tags each parsed item with fixed category fields and the channel key, keeps only videos and
 * feed-type ads, and ends loading through loadFinished with whether more pages remain. A
 * TabSelectEvent with index 5 arriving over EventBus refreshes the feed.
 */
package com.melnodex.oldboy.ui.view.youku;

import android.os.Bundle;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.IAdStyleAdapter;
import com.melnodex.base.utils.ListUtils;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.event.model.BaseEvent;
import com.melnodex.oldboy.event.model.TabSelectEvent;
import com.melnodex.oldboy.data.CommonBean;
import com.melnodex.oldboy.data.list.CommonBeanList;
import com.melnodex.oldboy.data.parser.CommonBeanParser;
import com.melnodex.oldboy.data.type.ResType;
import com.melnodex.oldboy.network.RequestUrl;
import com.melnodex.oldboy.network.NetworkApi;
import com.melnodex.oldboy.network.DuoHttpRequestFactory;
import com.melnodex.oldboy.thirdparty.youku.YoukuAdUtils;
import com.melnodex.oldboy.ui.adapter.YoukuVideoAdapter;
import com.melnodex.oldboy.ui.base.BaseFeedFragment;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class YkShortFeedFrg extends BaseFeedFragment {

    String channelKey = "";
    String channelName = "";
    CommonBeanList beanList = new CommonBeanList();

    /**
     * The category bean has its own id -14 under parent 4, while onDataLoaded stamps items with
     * parent -14 and grandparent 4, placing them inside this category.
     */
    public CommonBean createVideoBean() {
        CommonBean bean = new CommonBean();
        bean.mName = "小视频";
        bean.mPname = "其它";
        bean.mRid = -14;
        bean.mPid = 4;
        return bean;
    }


    @Override
    protected int dataSetSize() {
        return beanList.size();
    }

    @Override
    protected BaseQuickAdapter getAdapter() {
        // Returns the stored mAdapter once set; before that, it builds a YoukuVideoAdapter over
        // beanList.
        if (mAdapter == null) {
            return new YoukuVideoAdapter(beanList,true);
        }
        return mAdapter;
    }

    // Called from initLoadViewHolder, the last step of the base's initView.
    public void initListeners() {
        getAdapter().setOnItemClickListener(new FeedItemClickListener(this));
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BaseEvent event) {
        // Other events and other tab indexes are ignored; delivery is on the main thread because a
        // refresh touches the UI.
        if (event instanceof TabSelectEvent) {
            TabSelectEvent tabSelectEvent = (TabSelectEvent) event;
            if (tabSelectEvent.tabIndex == 5) {
                onRefreshFeed();
            }
        }
    }


    public static YkShortFeedFrg newInstance(String channelKey, String channelName){
        Bundle bd = new Bundle();
        // These keys must match the ones parseBundleData reads.
        bd.putString("channel_key",channelKey);
        bd.putString("channel_name",channelName);
        YkShortFeedFrg _this = new YkShortFeedFrg();
        _this.setArguments(bd);
        return _this;
    }

    @Override
    protected void parseBundleData(Bundle arguments) {
        super.parseBundleData(arguments);

        Bundle bd = getArguments();
        if (bd != null) {
            // These replace the "" defaults; a missing key yields null.
            channelKey = bd.getString("channel_key");
            channelName = bd.getString("channel_name");
        }
    }



    // The base's paging: a refresh asks for page 0 (sent as 1); loadFinished moves _page on.
    @Override
    protected void requestFeed(boolean isRefresh) {
        if (isRefresh) {
            _page = getDefaultPage();
        }
        loadData(_page);
    }

    protected void loadData(int page) {
        // Page 0 is sent as 1, so a refresh from the default page requests page 1, which
        // onDataLoaded treats as the first page.
        _page = page == 0 ? 1 : page;
        // Each request asks for 10 items.
        RequestUrl api = NetworkApi.feedRequest(channelKey, _page, 10);
        DuoHttpRequestFactory.getFeedInstance().asyncGet(api, new FeedSuccessCallback(this), false, new FeedErrorCallback(this), new FeedFinishCallback(this));
    }

    public void onDataLoaded(JSONObject response,int page){

        CommonBeanList newList = CommonBeanParser.getInstance().parse(response, "优酷feed流");
        if (!ListUtils.isEmpty(newList)) {
            // Page 1 clears the old items so that a refresh replaces the list; later pages append.
            if (page == 1) {
                beanList.clear();
            }
            for (CommonBean bean:newList){
                bean.mPname = "小视频";
                bean.mPid = -14;
                bean.mPPid = 4;
                // Every kept item carries the list's unique code, tying it to this beanList.
                bean.mListUniqueCode = beanList.getUniqueCode();
                bean.isSearch = true;
                bean.mYkChannelKey = channelKey;
                // Ads are kept only when they are feed-type, and other resource types are dropped,
                // so beanList can grow by fewer items than were parsed.
                if (bean.mResType== ResType.AD && YoukuAdUtils.isFeedAd(bean.mYkAdType)){
                    beanList.add(bean);
                }
                else if (bean.mResType == ResType.Video){
                    beanList.add(bean);
                }
            }
            // Runs only when something was parsed.
            mAdapter.notifyDataSetChanged();
        }
        // A null parse keeps the previous hasMore value, but loadFinished is still called so that
        // the base can end its loading state.
        if (newList != null) {
            beanList.setHasMore(newList.HasMore());
        }
        loadFinished(beanList.HasMore());



    }


    @Override
    protected int getItemColumn() {
        return 1;
    }

    @Override
    protected IAdStyleAdapter getAdStyleAdapter() {
        return null;
    }

    // Not reached: requestFeed is overridden and the feed callbacks call onDataLoaded.
    @Override
    protected void parseData(JSONObject data, boolean isRefresh) {
        onDataLoaded(data, isRefresh ? 1 : _page);
    }

    @Override
    protected void initLoadViewHolder() {
        initListeners();
    }

    @Override
    protected boolean isEventBus() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.common_recyclerview;
    }

}
