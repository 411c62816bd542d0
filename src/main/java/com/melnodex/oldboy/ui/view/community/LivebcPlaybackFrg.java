/*
 * Shows one streamer's past broadcast records in a two-column grid that loads ten per page. The
 * streamer comes from the arguments built by createArguments. getRequestUrl uses that streamer's
 * suid with the base class's page counters. parseData adds each parsed page through the adapter,
 * and on the first page it puts a synthetic "livebc" entry for the room at the top. A tap opens
 * that room or plays a recording, and a LivebcUpdateEvent on the bus makes the fragment request
 * the feed again.
 */
package com.melnodex.oldboy.ui.view.community;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.IAdStyleAdapter;
import com.melnodex.common.util.CollectionUtils;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.data.CommonBean;
import com.melnodex.oldboy.data.global.AppState;
import com.melnodex.oldboy.data.parser.CommonBeanParser;
import com.melnodex.oldboy.log.Logger;
import com.melnodex.oldboy.event.model.BaseEvent;
import com.melnodex.oldboy.event.model.LivebcUpdateEvent;
import com.melnodex.oldboy.live.audience.AudienceActivity;
import com.melnodex.oldboy.live.audience.StreamerVideoPlayActivity;
import com.melnodex.oldboy.live.roomutil.commondef.RoomInfo;
import com.melnodex.oldboy.live.roomutil.commondef.SimpleUserInfo;
import com.melnodex.oldboy.network.RequestUrl;
import com.melnodex.oldboy.network.NetworkApi;
import com.melnodex.oldboy.ui.adapter.LivebcRecordAdapter;
import com.melnodex.oldboy.ui.base.BaseFeedFragment;

import com.melnodex.oldboy.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

/**
 * 直播回放界面
 */

public class LivebcPlaybackFrg extends BaseFeedFragment implements View.OnClickListener {

    private SimpleUserInfo streamerInfo;

    /**
     * Handed to LivebcRecordAdapter at creation. It is cleared here on refresh, entries are added
     * through mAdapter.addData, and the click handler indexes it by adapter position.
     */
    private List<CommonBean> records = new ArrayList<>();


    /**
     * The "streamer_info" key must match the one parseBundleData reads back.
     */
    public static Bundle createArguments(SimpleUserInfo streamerInfo){
        Bundle bundle = new Bundle();
        bundle.putParcelable("streamer_info",streamerInfo);
        return bundle;
    }

    @Override
    protected int dataSetSize() {
        return records.size();
    }

    @Override
    protected BaseQuickAdapter getAdapter() {

        // Created once on first use, so later calls and parseData's notifyDataSetChanged and
        // addData all work on the same adapter.
        if(mAdapter == null) {
            mAdapter = new LivebcRecordAdapter(records);
        }
        return mAdapter;
    }

    @Override
    protected RequestUrl getRequestUrl() {
        // Needs streamerInfo, which parseBundleData sets from the fragment's arguments before any
        // request is built.
        return NetworkApi.getStreamerRecordList(streamerInfo.suid,_page,_pageSize);
    }

    @Override
    protected IAdStyleAdapter getAdStyleAdapter() {
        return null;
    }

    @Override
    protected void initData() {
        super.initData();
    }

    @Override
    protected void initLoadViewHolder() {
        if (mLoadViewHolder != null){
            mLoadViewHolder.setGravity(Gravity.CENTER_HORIZONTAL);
        }
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        setEmptyText("暂无直播回放");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BaseEvent event) {
        // Other BaseEvent subtypes are ignored. An update event requests the feed again with true.
        if(event instanceof LivebcUpdateEvent) {
            requestFeed(true);
        }
    }


    @Override
    protected void parseBundleData(Bundle bundle) {
        super.parseBundleData(bundle);
        streamerInfo = bundle.getParcelable("streamer_info");
    }

    @Override
    protected void parseData(JSONObject jsonObject, boolean isRefresh) {
        Logger.log(TAG, String.valueOf(jsonObject));
        // String.valueOf above tolerates a null response, which the guard below then handles.
        if (jsonObject == null || isDestroyView()) {
            return;
        }

        // When the response has no "hasmore" field, more pages are assumed.
        boolean hasMore = JsonUtils.getBoolean(jsonObject, "hasmore", true);
        List<CommonBean> list = CommonBeanParser.getInstance().parseList(jsonObject, "data", "");
        // Only page 0 can carry the "livebc" room object. It is inserted at index 0 so the room
        // leads the grid, and it is tagged with mType "livebc" so the click handler can tell it
        // apart.
        if (_page == 0){
            JSONObject jsonObject1 = JsonUtils.getJsonObject(jsonObject, "livebc");
            if (jsonObject1 != null){
                CommonBean commonBean = new CommonBean();
                commonBean.mType = "livebc";
                String roomName = JsonUtils.getString(jsonObject1, "room_name", "");
                commonBean.mName = roomName;
                String roomPic = JsonUtils.getString(jsonObject1, "room_pic", "");
                commonBean.mImgUrl = roomPic;
                // Allows for the parser giving no list, so a first page that holds only the room
                // still shows that one entry.
                if (list == null){
                    list = new ArrayList<>();
                }
                list.add(0,commonBean);
            }
        }
        // On refresh the old rows are dropped and the adapter is notified before the new page is
        // added, so the new page replaces the old ones instead of being appended.
        if (isRefresh){
            records.clear();
            mAdapter.notifyDataSetChanged();
        }

        // An empty page stops further loading. The empty text shows only when nothing is displayed
        // at all, for example when a refresh returns no data and no "livebc" object.
        if (CollectionUtils.isEmpty(list)) {
            loadFinished(false);
            if (CollectionUtils.isEmpty(records)) {
                showPageEmpty();
            }
            return;
        }

        mAdapter.addData(list);
        loadFinished(hasMore);
    }

    @Override
    protected void setupRecyclerView() {
        super.setupRecyclerView();
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Skips positions outside the current records list.
                if (position < 0 || position > records.size()-1){
                    return;
                }
                CommonBean commonBean = records.get(position);
                if ("livebc".equals(commonBean.mType)){
                    // When AppState.enterStreamerSuid matches this streamer, the current activity
                    // is finished instead of opening another audience room.
                    if (AppState.enterStreamerSuid == streamerInfo.suid){
                        getAct().finish();
                    }else {
                        // The room is built from the synthetic entry's name and picture plus this
                        // fragment's streamer.
                        RoomInfo roomInfo = new RoomInfo();
                        roomInfo.room_pic = commonBean.mImgUrl;
                        roomInfo.room_name = commonBean.mName;
                        roomInfo.streamer = streamerInfo;
                        AudienceActivity.startSingleRoom(getAct(),roomInfo);
                    }
                }else {
                    StreamerVideoPlayActivity.launch(getAct(),commonBean,streamerInfo);
                }
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_common_recyclerview;
    }

    @Override
    protected int getItemColumn() {
        return 2;
    }

    @Override
    protected int getDefaultPageSize() {
        return 10;
    }

    @Override
    protected boolean isEventBus() {
        return true;
    }

    @Override
    public void onClick(View v) {

    }
}
