/*
 * Shows a paged two-column list of albums for the collection in mResBean, loaded through the
 * BaseFeedFragment hooks. onCreate reads the bean and the title flag from the arguments, and
 * getRequestUrl builds the paged request from the bean's rid. parseData appends each parsed page
 * through the adapter, which getAdapter creates lazily around albumList. On refresh, parseData
 * resets the list and page first. Item clicks open AlbumHomeFrg for the album.
 */
package com.melnodex.oldboy.ui.view.frg;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.IAdStyleAdapter;
import com.melnodex.common.util.CollectionUtils;
import com.melnodex.base.utils.CustomToast;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.base.logger.EventLogger;
import com.melnodex.oldboy.data.CommonBean;
import com.melnodex.oldboy.data.list.CommonBeanList;
import com.melnodex.oldboy.data.parser.CommonBeanParser;
import com.melnodex.oldboy.network.NetworkApi;
import com.melnodex.oldboy.network.RequestUrl;
import com.melnodex.oldboy.thirdparty.umeng.AnalyticsManager;
import com.melnodex.oldboy.ui.adapter.AlbumListAdapter;
import com.melnodex.oldboy.ui.base.BaseFeedFragment;
import com.melnodex.oldboy.ui.utils.NavigationUtils;
import com.melnodex.ui.widget.DuoImageView;

import org.json.JSONObject;

public class GCWAllAlbumFrg extends BaseFeedFragment {
    AlbumListAdapter albumListAdapter;
    /**
     * Defaults to true; onCreate overwrites it from the "isShowTitle" argument, which also
     * defaults to true.
     */
    private boolean showTitle = true;
    /**
     * Passed to the adapter in getAdapter. dataSetSize reports its size, and its hasMore flag is
     * what loadFinished receives.
     */
    private CommonBeanList albumList = new CommonBeanList();

    public static GCWAllAlbumFrg newInstance(CommonBean commonBean, boolean showTitle) {
        GCWAllAlbumFrg frg = new GCWAllAlbumFrg();
        Bundle bundle = commonBean.toBundle();
        // The key must match the one read in onCreate.
        bundle.putBoolean("isShowTitle", showTitle);
        frg.setArguments(bundle);
        return frg;
    }

    @Override
    protected IAdStyleAdapter getAdStyleAdapter() {
        return null;
    }

    @Override
    protected RequestUrl getRequestUrl() {
        return NetworkApi.getColllist(this.mResBean.mRid, this._page, this._pageSize);
    }

    @Override
    protected void initLoadViewHolder() {
        if (this.mLoadViewHolder != null) {
            this.mLoadViewHolder.setGravity(Gravity.CENTER_HORIZONTAL);
        }
    }

    @Override
    protected void initToolBar(View view) {
        View headerLayout = view.findViewById(R.id.header_layout);
        // With the title off, the whole header is hidden and no back handler is attached.
        if (!this.showTitle) {
            headerLayout.setVisibility(View.GONE);
            return;
        }
        ((TextView) view.findViewById(R.id.tv_fragment_title)).setText(getToolbarTitle());
        ((DuoImageView) view.findViewById(R.id.iv_left_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NavigationUtils.handleBack(GCWAllAlbumFrg.this.getAct());
            }
        });
    }

    protected String getToolbarTitle() {
        // Uses a fixed label when no bean was supplied.
        return this.mResBean == null ? "全部" : this.mResBean.mName;
    }

    /**
     * Called by parseData on refresh: clears the list and sets the page back to 0 before the fresh
     * page is added.
     */
    protected void resetData() {
        this.albumList.clear();
        this._page = 0;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Bundle arguments = getArguments();
        if (arguments != null) {
            this.mResBean = CommonBean.getBeanFmBundle(arguments);
            this.showTitle = arguments.getBoolean("isShowTitle", true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The page start and end events are both sent only while the fragment is user-visible, so
        // each start is paired with an end.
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
    protected void parseData(JSONObject json, boolean isRefresh) {
        // Responses that arrive after the view is destroyed are dropped.
        if (!isDestroyView()) {
            CommonBeanList parsedList = CommonBeanParser.getInstance().parseList(json, this.mResBean.mFrPath);
            if (isRefresh) {
                // An empty refresh shows a toast but still resets the list, so the screen ends up
                // empty.
                if (CollectionUtils.isEmpty(parsedList)) {
                    CustomToast.show("未获得更新数据");
                }
                resetData();
                this.mSwipeRefresh.setRefreshing(false);
            }
            // For example, a refresh that returns 20 items with hasMore true leaves those 20 in
            // the adapter and calls loadFinished(true).
            this.albumListAdapter.addData(parsedList);
            this.albumList.setHasMore(parsedList.HasMore());
            loadFinished(this.albumList.HasMore());
        }
    }

    @Override
    protected int dataSetSize() {
        return this.albumList.size();
    }

    @Override
    public void setupRecyclerView() {
        super.setupRecyclerView();
        // Calls getAdapter, so the adapter exists before the listener is attached.
        getAdapter().setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {
                CommonBean item = GCWAllAlbumFrg.this.albumListAdapter.getItem(position);
                if (item != null) {
                    // The collection's rid and mPname are copied into the item before bundling;
                    // navigation always uses showMainFragment, whatever the host.
                    item.mPid = GCWAllAlbumFrg.this.mResBean.mRid;
                    item.mPname = GCWAllAlbumFrg.this.mResBean.mPname;
                    Fragment albumHomeFrg = new AlbumHomeFrg();
                    albumHomeFrg.setArguments(item.toBundle());
                    NavigationUtils.showMainFragment(albumHomeFrg, "AlbumHomeFrg");
                    EventLogger.logAlbumClick("" + item.mRid);
                }
            }
        });
    }

    @Override
    protected BaseQuickAdapter getAdapter() {
        // Created once and reused, so every call returns the same adapter over albumList.
        if (this.albumListAdapter == null) {
            this.albumListAdapter = new AlbumListAdapter(this.albumList, false);
        }
        return this.albumListAdapter;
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
    protected int getItemColumn() {
        // The list is laid out in two columns.
        return 2;
    }
}
