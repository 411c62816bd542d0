/*
 * Shows a paged two-column list of opera albums, or of accompaniment collections when the bundle
 * flag is set, on top of the shared feed fragment base. The factory methods put flags into the
 * arguments bundle, and parseBundleData reads them back. Those flags pick the request URL, the
 * adapter mode, whether the header bar shows and where a click navigates. Each response goes
 * through parseData, which on a reset clears the list before appending and removes one item with a
 * set rid when the ad banner is off. Page analytics fire from resume, pause and visibility changes
 * only while the fragment is visible.
 */
package com.melnodex.oldboy.ui.view.frg;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.IAdStyleAdapter;
import com.melnodex.base.utils.CustomToast;
import com.melnodex.common.util.CollectionUtils;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.advert.AdManager;
import com.melnodex.oldboy.base.logger.EventLogger;
import com.melnodex.oldboy.data.CommonBean;
import com.melnodex.oldboy.data.parser.CommonBeanParser;
import com.melnodex.oldboy.data.list.CommonBeanList;
import com.melnodex.oldboy.event.model.BaseEvent;
import com.melnodex.oldboy.event.model.ScrollToTopEvent;
import com.melnodex.oldboy.network.RequestUrl;
import com.melnodex.oldboy.network.NetworkApi;
import com.melnodex.oldboy.thirdparty.umeng.AnalyticsManager;
import com.melnodex.oldboy.ui.adapter.AlbumListAdapter;
import com.melnodex.oldboy.ui.base.BaseFeedFragment;
import com.melnodex.oldboy.ui.base.LoadableFrg;
import com.melnodex.oldboy.ui.utils.NavigationUtils;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

/**
 * 戏曲全部
 */
public class OperaAllAlbumFrg extends BaseFeedFragment {

    /**
     * Built lazily in getAdapter over dataList; parseData and the click listener use this field
     * directly.
     */
    AlbumListAdapter adapter;
    private CommonBeanList dataList = new CommonBeanList();
    private boolean showTitle = false;
    private boolean banzouColl;

    /**
     * Only instances built here show the header bar; the flag is read back in parseBundleData.
     */
    public static OperaAllAlbumFrg newShowTitleInstance(CommonBean bean){
        OperaAllAlbumFrg frg = new OperaAllAlbumFrg();
        Bundle bundle = bean.toBundle();
        bundle.putBoolean("isShowTitle", true);
        frg.setArguments(bundle);
        return frg;
    }

    //伴奏合集列表
    public static OperaAllAlbumFrg newBanzouCollInstance(CommonBean bean, boolean isBanzouColl){
        // The flag chosen here also decides the request URL, the adapter mode and which page a
        // clicked item opens.
        OperaAllAlbumFrg frg = new OperaAllAlbumFrg();
        Bundle bundle = bean.toBundle();
        bundle.putBoolean("isBanzouColl", isBanzouColl);
        frg.setArguments(bundle);
        return frg;
    }

    @Override
    protected boolean isEventBus() {
        return true;
    }

    @Override
    protected int dataSetSize() {
        return dataList.size();
    }

    @Override
    protected int getItemColumn() {
        return 2;
    }

    @Override
    protected BaseQuickAdapter getAdapter() {
        // The adapter keeps the banzouColl value from its first creation, so the bundle must
        // already be parsed by then or it is built in album mode.
        if (adapter == null){
            adapter = new AlbumListAdapter(dataList, banzouColl);
        }
        return adapter;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_common_recyclerview_toolbar;
    }

    @Override
    protected RequestUrl getRequestUrl() {
        // Both requests use the base class page counters; the album request passes 3, the same
        // value later set as mPid on a clicked album.
        if (banzouColl)
            return NetworkApi.getBzColl(_page, _pageSize);
        else
            return NetworkApi.getColllist(3, _page, _pageSize);
    }

    @Override
    protected IAdStyleAdapter getAdStyleAdapter() {
        return null;
    }

    @Override
    protected void initLoadViewHolder() {
        if (mLoadViewHolder != null) {
            mLoadViewHolder.setGravity(Gravity.CENTER);
        }
    }

    @Override
    protected void initToolBar(View view) {
        View headerView = view.findViewById(R.id.header_layout);
        if(showTitle){
            headerView.setVisibility(View.VISIBLE);
        }else{
            headerView.setVisibility(View.GONE);
        }
        View iv_left_btn = view.findViewById(R.id.iv_left_btn);
        iv_left_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NavigationUtils.handleBack(getAct());
            }
        });

    }

    //如果设置过mResBean，就用mResBean的mName，否则标题是”全部“
    protected String getToolbarTitle(){
        return mResBean == null? "全部" : mResBean.mName;
    }

    protected void resetData() {
        dataList.clear();
        // Page goes back to 0 so the next request fetches the first page again.
        _page = 0;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BaseEvent event) {
        // Only acted on while visible to the user, so hidden instances receiving the same event do
        // not scroll.
        if (event instanceof ScrollToTopEvent && getUserVisibleHint()) {
            scrollToTop();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with onResume under the same visibility check so each start has a matching end.
        if (getUserVisibleHint())
            AnalyticsManager.Ins_Analytics.onPageEnd("OperaAllCollectionFrg");
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getUserVisibleHint())
            AnalyticsManager.Ins_Analytics.onPageStart("OperaAllCollectionFrg");
    }

    @Override
    protected void parseBundleData(Bundle bundle) {
        super.parseBundleData(bundle);
        if (bundle != null) {
            showTitle = bundle.getBoolean("isShowTitle", false);
            banzouColl = bundle.getBoolean("isBanzouColl", false);
        }
    }

    @Override
    protected void parseData(JSONObject json, boolean bReset) {
        // A response arriving after the view is destroyed is dropped before touching the adapter
        // or the refresh widget.
        if (isDestroyView())
            return;

        // The parser receives the source bean's path along with the JSON.
        CommonBeanList newList = CommonBeanParser.getInstance().parse(json, mResBean.mFrPath);
        // On a refresh the list is cleared even when the new page is empty, so a fresh empty
        // response leaves the view blank after the toast.
        if (bReset) {
            if (CollectionUtils.isEmpty(newList)) {
                CustomToast.show("未获得更新数据");
            }
            resetData();
            mSwipeRefresh.setRefreshing(false);
        }
        boolean isShowAdBanner = AdManager.getInstance().isShowAdBanner();
        // 不显示时移除第一个对应的条目
        for(int i=0;i<newList.size();i++) {
            if (!isShowAdBanner && ((CommonBean) newList.get(i)).mRid == 80000221) {
                newList.remove(i);
                break;
            }
        }
        adapter.addData(newList);
        // The more-pages state comes from the latest page alone and is passed on to the base class
        // loading state.
        dataList.setHasMore(newList.HasMore());
        loadFinished(dataList.HasMore());
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Before creation nothing is logged; afterwards visibility toggles log page start or end,
        // complementing onResume and onPause.
        if (isCreate) {
            if (isVisibleToUser)
                AnalyticsManager.Ins_Analytics.onPageStart("OperaAllCollectionFrg");
            else
                AnalyticsManager.Ins_Analytics.onPageEnd("OperaAllCollectionFrg");
        }
    }

    @Override
    public void setupRecyclerView() {
        super.setupRecyclerView();
        getAdapter().setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Reads from the field, which is the same adapter that getAdapter returned and the
                // listener was set on.
                CommonBean bean = OperaAllAlbumFrg.this.adapter.getItem(position);
                if (bean == null)
                    return;
                if (banzouColl)
                    NavigationUtils.showSubFragment(BanZouListFrg.newInstance(bean, true), "BanZouListFrg");
                else {
                    // The clicked bean is changed in place, so the list item keeps this pid and
                    // path; the path depends on which factory built the fragment.
                    bean.mPid = 3;
                    if (showTitle)
                        bean.mFrPath = "推荐-更多-专辑";
                    else
                        bean.mFrPath = "分类-专辑";
                    LoadableFrg frg = DramaGenrePageFrg.newInstanceWithTitle(bean, true);
                    frg.setStandalone(true);
                    NavigationUtils.showSubFragment(frg, "DramaGenrePageFrg");
                    EventLogger.log("" + bean.mRid);
                    AnalyticsManager.Ins_Analytics.sendEvent("event_opera_album_list_click", bean.mName);
                }
            }
        });
    }
}
