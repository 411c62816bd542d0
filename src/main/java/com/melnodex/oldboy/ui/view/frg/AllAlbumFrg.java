/*
 * Shows one category's albums in a two-column list with no load-more, fetched by the rid of the
 * CommonBean passed through newInstance. onCreate reads that bean and the title flag back out of
 * the arguments, initToolBar uses the flag to show or hide the header, and getRequestUrl builds
 * the request from the bean. Responses arrive in parseData, which parses them with the bean's
 * mFrPath, replaces the list on refresh and appends otherwise. All of this goes through the single
 * adapter built over albumList.
 */
package com.melnodex.oldboy.ui.view.frg;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.IAdStyleAdapter;
import com.melnodex.common.util.CollectionUtils;
import com.melnodex.common.util.ToastUtils;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.data.CommonBean;
import com.melnodex.oldboy.data.list.CommonBeanList;
import com.melnodex.oldboy.data.parser.CommonBeanParser;
import com.melnodex.oldboy.network.RequestUrl;
import com.melnodex.oldboy.network.NetworkApi;
import com.melnodex.oldboy.thirdparty.umeng.AnalyticsManager;
import com.melnodex.oldboy.ui.adapter.AlbumListAdapter;
import com.melnodex.oldboy.ui.base.BaseFeedFragment;
import com.melnodex.ui.widget.DuoImageView;

import org.json.JSONObject;

public class AllAlbumFrg extends BaseFeedFragment {
    /**
     * Set from the arguments in onCreate. False hides the whole header in initToolBar.
     */
    private boolean showTitle = true ;
    private CommonBeanList albumList = new CommonBeanList();
    AlbumListAdapter albumAdapter ;

    @Override
    public void setupRecyclerView() {
        super.setupRecyclerView();
        getAdapter().setOnItemClickListener(new AllAlbumItemClickListener(this));
    }

    protected String getTitleText() {
        // Falls back to "全部" when no bean came in the arguments.
        return mResBean == null ? "全部" : mResBean.mName;
    }

    @Override
    protected int getItemColumn() {
        return 2;
    }

    @Override
    protected boolean isCanLoadMore() {
        return false;
    }

    protected void resetList() {
        albumList.clear();
        // Restarts paging from the first page. getRequestUrl reads _page.
        _page = 0;
    }

    @Override
    protected void parseData(JSONObject json, boolean isRefresh) {
        // Drops responses that arrive after the view is gone.
        if(isDestroyView()){
            return ;
        }
        // mResBean is set in onCreate only when arguments exist, which newInstance always
        // supplies. Its mFrPath steers the parser.
        final CommonBeanList list = CommonBeanParser.getInstance().parse(json, mResBean.mFrPath);
        if (isRefresh) {
            // On refresh, an empty result still clears the list after the toast, so the page ends
            // up empty rather than keeping old items.
            if(CollectionUtils.isEmpty(list)){
                ToastUtils.show("未获得更新数据");
            }
            resetList();
            mSwipeRefresh.setRefreshing(false);

        }
        // The adapter wraps albumList, so this also changes dataSetSize.
        albumAdapter.addData(list);
        // hasMore comes from the latest page only, and that same value is passed to loadFinished.
        albumList.setHasMore(list.HasMore());
        loadFinished(albumList.HasMore());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            mResBean = CommonBean.getBeanFmBundle(bundle);
            // Reads the key written by newInstance. A missing key keeps the title shown.
            showTitle = bundle.getBoolean("isShowTitle",true);
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // onPause and onResume check the same visibility hint, so analytics timing covers only the
        // page the user is actually viewing.
        if (getUserVisibleHint()) {
            AnalyticsManager.Ins_Analytics.onPageEnd("GcwAllCollectionFrg");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getUserVisibleHint()) {
            AnalyticsManager.Ins_Analytics.onPageStart("GcwAllCollectionFrg");
        }
    }

    @Override
    protected int dataSetSize() {
        return albumList.size();
    }

    /**
     * 获得新实例
     */
    public static AllAlbumFrg newInstance(CommonBean commonBean,boolean showTitle) {
        // The arguments carry the bean's own bundle plus the title flag, which onCreate unpacks.
        AllAlbumFrg instance = new AllAlbumFrg();
        Bundle bundle = commonBean.toBundle();
        bundle.putBoolean("isShowTitle",showTitle);
        instance.setArguments(bundle);
        return instance;
    }

    @Override
    protected void initToolBar(View root) {
        View header = root.findViewById(R.id.header_layout);
        if (!showTitle) {
            header.setVisibility(View.GONE);
            return;
        }
        final TextView mainLabel = (TextView) root.findViewById(R.id.tv_fragment_title);
        mainLabel.setText(getTitleText());

        DuoImageView tvLeft = (DuoImageView) root.findViewById(R.id.iv_left_btn);
        // The back button hands control to the activity's back handling.
        tvLeft.setOnClickListener(v -> {
            getActivity().onBackPressed();
        } );
    }

    @Override
    protected BaseQuickAdapter getAdapter() {
        // Built once over albumList. albumAdapter is therefore non-null in parseData only if
        // getAdapter ran first, as setupRecyclerView does.
        if(albumAdapter == null) {
            albumAdapter = new AlbumListAdapter(albumList,false);
        }
        return albumAdapter;
    }

    @Override
    protected IAdStyleAdapter getAdStyleAdapter() {
        // Returning null leaves this list without ad styling.
        return null;
    }

    @Override
    protected boolean isEventBus() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_common_recyclerview_toolbar;
    }

    @Override
    protected RequestUrl getRequestUrl() {
        // Paging uses the bean's rid with _page, which resetList sets back to 0.
        return NetworkApi.buildListRequest(mResBean.mRid, _page, _pageSize);
    }

    @Override
    protected void initLoadViewHolder() {
        if(mLoadViewHolder != null){
            mLoadViewHolder.setGravity(Gravity.CENTER_HORIZONTAL);
        }
    }
}
