/*
 * Lists videos recommended for the one playing in YkShortDetailActivity, under a header showing
 * its title, author and a share button. newInstance turns the bean into arguments, and
 * parseBundleData takes channelKey from the base's mResBean. The bean's third-party id keys every
 * recommendation request. Pages of 10 are fetched asynchronously, and handleFeedResult filters and
 * tags items as the channel feed does before reporting remaining pages through loadFinished.
 * Pull-to-refresh is disabled, and the host registers an OnSelectListener through setListener.
 */
package com.melnodex.oldboy.ui.view.youku;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.IAdStyleAdapter;
import com.melnodex.base.utils.ListUtils;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.advert.AdManager;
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
import com.melnodex.oldboy.ui.utils.ImageLoader2;

import org.json.JSONObject;

public class YkShortRecommendFrg extends BaseFeedFragment {

    private static final String TAG = "YkShortRecommendFrg";

    CommonBeanList beanList = new CommonBeanList();

    String channelKey = "";

    private TextView titleTv;
    private TextView authorNameTv;
    private ImageView authorIv;

    public static YkShortRecommendFrg newInstance(CommonBean bean) {
        YkShortRecommendFrg fragment = new YkShortRecommendFrg();
        if (bean!=null) {
            // Without a bean there are no arguments, yet loadData reads mResBean.mThirdPartyId, so
            // callers are expected to pass one.
            fragment.setArguments(bean.toBundle());
        }
        return fragment;
    }

    @Override
    protected int dataSetSize() {
        return beanList.size();
    }

    @Override
    protected BaseQuickAdapter getAdapter() {
        if (mAdapter == null) {
            // The adapter is created once and stored, using the recommendation ad mode from
            // AdManager.
            mAdapter = new YoukuVideoAdapter(beanList, AdManager.getInstance().getRecommendAdMode(), 0);
        }
        return mAdapter;
    }

    // Called from initLoadViewHolder, the last step of the base's initView.
    protected void initListeners() {
        // With swipe refresh disabled, the list changes only through paging.
        mSwipeRefresh.setEnabled(false);
        mAdapter.setOnItemClickListener(new RecommendItemClickListener(this));
        // Runs after the adapter exists, because initHeader adds its view to mAdapter.
        initHeader();
    }

    @Override
    protected void parseBundleData(Bundle arguments) {
        super.parseBundleData(arguments);
        // Falls back to "" when no bean was passed.
        channelKey = mResBean == null ? "" : mResBean.mYkChannelKey;
    }

    // The base's paging: the first request asks for page 0 (sent as 1); loadFinished moves _page on.
    @Override
    protected void requestFeed(boolean isRefresh) {
        if (isRefresh) {
            _page = getDefaultPage();
        }
        loadData(_page);
    }

    protected void loadData(int page) {
        // Page 0 is sent as 1, so the first request asks for page 1, which handleFeedResult treats
        // as the first page and uses to clear the list.
        _page = page == 0 ? 1 : page;
        // Recommendations are keyed by the current video's third-party id rather than by its
        // channel key.
        RequestUrl api = NetworkApi.recommendRequest(mResBean.mThirdPartyId,_page, 10);
        DuoHttpRequestFactory.getFeedInstance().asyncGet(api, new RecommendSuccessCallback(this), false, new RecommendErrorCallback(this), new RecommendFinishCallback(this));
    }

    void handleFeedResult(JSONObject response, int page)
    {
        // A response arriving after the fragment is detached is dropped.
        if (isDetached()){
            return;
        }

        CommonBeanList newList = CommonBeanParser.getInstance().parse(response, "优酷视频推荐");
        if (!ListUtils.isEmpty(newList)) {
            // Page 1 replaces the list; later pages append.
            if (page == 1) {
                beanList.clear();
            }
            for (CommonBean bean:newList){
                bean.mPname = "小视频";
                bean.mPid = -14;
                bean.mPPid = 4;
                // Each kept item is tagged with this list's unique code and the current video's
                // channel key.
                bean.mListUniqueCode = beanList.getUniqueCode();
                bean.isSearch = true;
                bean.mYkChannelKey = channelKey;
                if (bean.mResType== ResType.AD && YoukuAdUtils.isFeedAd(bean.mYkAdType)){//如果是信息流广告，放到列表
                    beanList.add(bean);
                }
                else if (bean.mResType == ResType.Video){
                    beanList.add(bean);
                }
            }
            mAdapter.notifyDataSetChanged();

        }
        // A null parse keeps the previous hasMore value, while loadFinished still ends the loading
        // state.
        if (newList != null) {
            beanList.setHasMore(newList.HasMore());
        }
        loadFinished(beanList.HasMore());

    }

    /**
     * Implemented by the host to receive a selection, delivered as a String.
     */
    public interface OnSelectListener {
        void onSelect(String view);
    }

    /**
     * Stays null until the host calls setListener.
     */
    OnSelectListener listener = null;

    public void setListener(OnSelectListener listener) {
        this.listener = listener;
    }

    @Override
    protected int getItemColumn() {
        return 1;
    }

    @Override
    protected IAdStyleAdapter getAdStyleAdapter() {
        return null;
    }

    // Not reached: requestFeed is overridden and the recommend callbacks call handleFeedResult.
    @Override
    protected void parseData(JSONObject data, boolean isRefresh) {
        handleFeedResult(data, isRefresh ? 1 : _page);
    }

    @Override
    protected void initLoadViewHolder() {
        initListeners();
    }

    @Override
    protected boolean isEventBus() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.common_recyclerview;
    }


    private void initHeader() {
        LayoutInflater inflater = getAct().getLayoutInflater();
        // Inflated without a parent; the adapter adds it as a header view below.
        View headerView = inflater.inflate(R.layout.view_youku_player_header, null);
        titleTv = (TextView) headerView.findViewById(R.id.title_tv);
        authorIv = (ImageView) headerView.findViewById(R.id.author_iv);
        authorNameTv = (TextView) headerView.findViewById(R.id.author_name_tv);

        headerView.findViewById(R.id.share_btn).setOnClickListener(new ShareClickListener(this));


        // Runs after the three views above are assigned, because bindHeaderData writes to them.
        bindHeaderData();

        mAdapter.addHeaderView(headerView);
    }

    /**
     * Expects initHeader to have assigned the header views; with no mResBean, the views keep their
     * layout defaults.
     */
    final void bindHeaderData(){
        if (mResBean!=null) {
            titleTv.setText(mResBean.mName);
            authorNameTv.setText(mResBean.mArtist);
            ImageLoader2.display(mResBean.mArtistImgUrl,authorIv);
        }
    }


}
