/*
 * A paged list built on BaseFeedFragment: the base asks getRequestUrl for each page and passes the
 * reply to parseData, which appends it through videoAdapter. The poster id comes in through
 * createArguments, is read in onCreate and goes into every request. A tap plays the whole loaded
 * list from that row.
 */
package com.melnodex.oldboy.ui.view.frg;

import android.os.Bundle;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.IAdStyleAdapter;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.data.CommonBean;
import com.melnodex.oldboy.data.list.CommonBeanList;
import com.melnodex.oldboy.data.parser.CommonBeanParser;
import com.melnodex.oldboy.media.playback.PlayerManager;
import com.melnodex.oldboy.network.NetworkApi;
import com.melnodex.oldboy.network.RequestUrl;
import com.melnodex.oldboy.ui.adapter.WebUploaderListAdapter;
import com.melnodex.oldboy.ui.base.BaseFeedFragment;

import org.json.JSONObject;

/**
 * "长视频" tab of a web uploader's page: the videos the user posted from web pages, paged from
 * webpage_uploadlist by poster suid.
 */
public class WebUploaderVideoListFrg extends BaseFeedFragment {
    private static final String KEY_SUID = "suid";

    /**
     * BaseQuickAdapter keeps the list it is built with as its data, so adding through videoAdapter
     * grows videoList, and dataSetSize and the click handler see the same items.
     */
    private final CommonBeanList videoList = new CommonBeanList();
    private WebUploaderListAdapter videoAdapter;
    /**
     * Stays 0 when the fragment has no arguments, and 0 is then sent as the suid.
     */
    private int suid;

    public static Bundle createArguments(int suid) {
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_SUID, suid);
        return bundle;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            suid = getArguments().getInt(KEY_SUID);
        }
    }

    @Override
    protected RequestUrl getRequestUrl() {
        return NetworkApi.getWebpageUploadList(_page, _pageSize, suid);
    }

    @Override
    protected void parseData(JSONObject json, boolean isRefresh) {
        // A reply that arrives after the view is gone is dropped before it touches the adapter or
        // the refresh view.
        if (isDestroyView()) {
            return;
        }
        CommonBeanList list = CommonBeanParser.getInstance().parseList(json, "长视频");
        // A refresh clears the old pages and notifies the adapter before the new page is appended,
        // then stops the refresh spinner.
        if (isRefresh) {
            videoList.clear();
            videoAdapter.notifyDataSetChanged();
            mSwipeRefresh.setRefreshing(false);
        }
        videoAdapter.addData(list);
        // HasMore comes from the newest page only, so loadFinished(false) turns load-more off
        // after the last page.
        videoList.setHasMore(list.HasMore());
        loadFinished(videoList.HasMore());
    }

    @Override
    public void setupRecyclerView() {
        super.setupRecyclerView();
        getAdapter().setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The player gets a fresh parent bean that carries only the tab name, together
                // with the full loaded list and the tapped index.
                CommonBean parent = new CommonBean();
                parent.mName = "长视频";
                PlayerManager.getVideoController().play(parent, videoList, position);
            }
        });
    }

    @Override
    protected BaseQuickAdapter getAdapter() {
        // Created once and reused, so setupRecyclerView and parseData work on the same adapter and
        // list.
        if (videoAdapter == null) {
            videoAdapter = new WebUploaderListAdapter(videoList);
        }
        return videoAdapter;
    }

    @Override
    protected int dataSetSize() {
        return videoList.size();
    }

    @Override
    protected IAdStyleAdapter getAdStyleAdapter() {
        return null;
    }

    @Override
    protected void initLoadViewHolder() {
    }

    @Override
    protected int getItemColumn() {
        // One column gives a plain vertical list.
        return 1;
    }

    @Override
    protected boolean isEventBus() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_common_recyclerview;
    }
}
