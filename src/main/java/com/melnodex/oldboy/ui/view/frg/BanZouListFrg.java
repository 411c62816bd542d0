/*
 * Lists accompaniments in one of three modes: a repertory's videos when mResBean is set and
 * searchKey is empty, search results when searchKey is set, and the hot list otherwise.
 * BaseFeedFragment pages the list through getRequestUrl and parseData into banzouList, which
 * BanzouListAdapter shows. A row tap opens its detail page, and the row's sing control calls
 * onSingClick. When AdManager.isAdEnabled is true outside repertory mode, a horizontal strip of
 * live rooms is loaded, and it is reloaded on each pull-to-refresh. Both sing paths end in
 * startSingAt, which checks the network and then the position's bounds before starting
 * SingActivity.
 */
package com.melnodex.oldboy.ui.view.frg;

import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.IAdStyleAdapter;
import com.melnodex.common.util.CollectionUtils;
import com.melnodex.base.utils.CustomToast;
import com.melnodex.oldboy.device.dlna.errors.NetworkUtils;
import com.melnodex.common.util.StringUtils;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.advert.AdManager;
import com.melnodex.oldboy.ad.adapter.AdStyleAdapter;
import com.melnodex.oldboy.data.CommonBean;
import com.melnodex.oldboy.data.bean.BanzouBean;
import com.melnodex.oldboy.data.list.BanzouBeanList;
import com.melnodex.oldboy.data.parser.BanzouListParser;
import com.melnodex.oldboy.event.model.BaseEvent;
import com.melnodex.oldboy.event.model.ScrollToTopEvent;
import com.melnodex.oldboy.event.model.VipStateEvent;
import com.melnodex.oldboy.live.audience.AudienceActivity;
import com.melnodex.oldboy.live.roomutil.commondef.RoomInfo;
import com.melnodex.oldboy.media.playback.PlayerManager;
import com.melnodex.oldboy.network.RequestUrl;
import com.melnodex.oldboy.network.NetworkApi;
import com.melnodex.oldboy.network.DuoHttpRequestFactory;
import com.melnodex.oldboy.network.NetworkListeners.CacheListener;
import com.melnodex.oldboy.network.NetworkListeners.ErrorListener;
import com.melnodex.oldboy.network.NetworkListeners.RemoteListener;
import com.melnodex.oldboy.base.http.HttpError;
import com.melnodex.oldboy.base.logger.EventLogger;
import com.melnodex.oldboy.sing.BanzouDetailActivity;
import com.melnodex.oldboy.sing.SingActivity;
import com.melnodex.oldboy.thirdparty.umeng.AnalyticsManager;
import com.melnodex.oldboy.ui.adapter.BanzouListAdapter;
import com.melnodex.oldboy.ui.adapter.LivebcListAdapterV2;
import com.melnodex.oldboy.ui.base.BaseFeedFragment;
import com.melnodex.oldboy.ui.dialog.ConfirmDialog;
import com.melnodex.oldboy.ui.utils.NavigationUtils;
import com.melnodex.oldboy.utils.PermissionUtils2;

import com.melnodex.oldboy.utils.JsonUtils;

import com.melnodex.common.util.JsonHelper;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

public class BanZouListFrg extends BaseFeedFragment implements BanzouListAdapter.OnSingClickListener {

    /**
     * Feed data shared with BanzouListAdapter. Row clicks and startSingAt index into it.
     */
    private BanzouBeanList banzouList = new BanzouBeanList();
    /**
     * Decides in initToolBar whether the header is shown, and is read from the "is_show_title"
     * key.
     */
    private boolean showTitle = false;
    private RecyclerView liveRecyclerView;
    private LivebcListAdapterV2 liveAdapter;
    /**
     * Holds the live strip view (R.id.livebcView). parseLiveRooms hides it when no rooms exist and
     * shows it once rooms arrive.
     */
    private View emptyView;
    /**
     * Rooms in the strip. This list is shared with liveAdapter and handed whole to
     * AudienceActivity with the tapped index.
     */
    private ArrayList<RoomInfo> roomList = new ArrayList<>();
    private AppBarLayout appBarLayout;
    /**
     * A non-empty value switches getRequestUrl to search and lets live rooms load in repertory
     * mode.
     */
    private String searchKey;
    /**
     * True while a live-room request is in flight, so a refresh does not start a second one.
     * parseLiveRooms or the error listener clears it.
     */
    private boolean loading;

    public static BanZouListFrg newInstance(CommonBean bean, boolean showTitle) {
        BanZouListFrg frg = new BanZouListFrg();
        // Starts from the bean's own bundle and adds the title flag. The search variant below also
        // adds "search_key".
        Bundle args = bean.toBundle();
        args.putBoolean("is_show_title", showTitle);
        frg.setArguments(args);
        return frg;
    }

    public static BanZouListFrg newInstanceWithSearch(CommonBean bean, boolean showTitle, String searchKey) {
        BanZouListFrg frg = new BanZouListFrg();
        Bundle args = bean.toBundle();
        args.putBoolean("is_show_title", showTitle);
        args.putString("search_key", searchKey);
        frg.setArguments(args);
        return frg;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_banzou_list;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        emptyView = rootView.findViewById(R.id.livebcView);
        appBarLayout = rootView.findViewById(R.id.app_bar_layout);
        // Pull-to-refresh is enabled only when the app bar is fully expanded at offset 0. Any
        // collapse, such as offset -40, disables it.
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                if (verticalOffset >= 0) {
                    mSwipeRefresh.setEnabled(true);
                } else {
                    mSwipeRefresh.setEnabled(false);
                }
            }
        });
        initLiveList();
    }

    private void initLiveList() {
        liveRecyclerView = rootView.findViewById(R.id.ry_live);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getAct());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        liveRecyclerView.setLayoutManager(layoutManager);
        liveAdapter = new LivebcListAdapterV2(roomList);
        liveRecyclerView.setAdapter(liveAdapter);
        liveAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Opens the audience screen on the whole room list at the tapped index, and only
                // for an index inside roomList.
                if (position <= roomList.size() - 1 && position >= 0) {
                    AudienceActivity.startRoomList(getAct(), roomList, position, false);

                    AnalyticsManager.Ins_Analytics.sendEvent("enter_livebc_from", "bz_list");
                }
            }
        });
    }

    @Override
    protected void parseBundleData(Bundle savedInstanceState) {
        super.parseBundleData(savedInstanceState);
        if (savedInstanceState != null) {
            this.showTitle = savedInstanceState.getBoolean("is_show_title", false);
            // Defaults to "" when the key is absent, so the later isEmpty checks treat a missing
            // key as no search.
            searchKey = savedInstanceState.getString("search_key", "");
        }
    }

    @Override
    protected void initData() {
        super.initData();
        // With ads disabled, live rooms are never requested and the strip is hidden at once.
        if (AdManager.getInstance().isAdEnabled()) {
            loadLiveRooms(false);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initLoadViewHolder() {
        if (mLoadViewHolder != null) {
            mLoadViewHolder.setGravity(Gravity.CENTER);
        }
    }

    private void loadLiveRooms(boolean isCache) {
        // Drops the call while an earlier request is still pending.
        if (loading) {
            return;
        }
        // Repertory mode without a search key requests no live rooms.
        if (mResBean != null && StringUtils.isEmpty(searchKey)) {
            return;
        }
        loading = true;
        RequestUrl requestUrl;
        requestUrl = NetworkApi.getLivebcList(-1, 0, 10);
        // Cached and remote replies both go to parseLiveRooms. isCache is passed through as the
        // last argument: false on the first load, true from onRefreshFeed.
        DuoHttpRequestFactory.getInstance().asyncGet(requestUrl, new CacheListener<JSONObject>() {
            @Override
            public void onCacheResult(JSONObject data) {
                parseLiveRooms(data);
            }
        }, true, new RemoteListener<JSONObject>() {
            @Override
            public void onRemoteStart() {
            }

            @Override
            public void onRemoteResult(JSONObject data) {
                parseLiveRooms(data);
            }
        }, new ErrorListener() {
            @Override
            public void onError(HttpError error) {
                // An error clears the flag so the next refresh can try again. The strip is left as
                // it is.
                loading = false;
            }
        }, isCache);
    }


    private void parseLiveRooms(JSONObject jsonObject) {
        // The flag is cleared before the destroyed-view check, so even a late reply releases the
        // guard.
        loading = false;
        if (isDestroyView()) {
            return;
        }
        // Reads "data" as a JSON string and parses it into RoomInfo items.
        List<RoomInfo> roomInfoList = JsonUtils.parseList(JsonHelper.getString(jsonObject, "data", ""), RoomInfo.class);
        // An empty reply hides the strip only when nothing was shown before. Rooms from an earlier
        // load stay on screen.
        if (CollectionUtils.isEmpty(roomInfoList)) {
            if (CollectionUtils.isEmpty(roomList)) {
                emptyView.setVisibility(View.GONE);
            }
            return;
        }
        // A non-empty reply replaces the rooms in place. liveAdapter holds this same list, so a
        // notify is enough to redraw it.
        roomList.clear();
        roomList.addAll(roomInfoList);
        liveAdapter.notifyDataSetChanged();
        emptyView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void initToolBar(View rootView) {
        super.initToolBar(rootView);
        View iv_back = rootView.findViewById(R.id.header_layout);
        // The header is hidden when showTitle is false, mResBean is null, or both the name and
        // searchKey are empty. With a name "X" and an empty key the title reads "X伴奏". A key "Y"
        // overrides it to "Y 伴奏", with a space.
        if (!showTitle || mResBean == null || (StringUtils.isEmpty(mResBean.mName) && StringUtils.isEmpty(searchKey))) {
            iv_back.setVisibility(View.GONE);
        } else {
            TextView tv = rootView.findViewById(R.id.tv_fragment_title);
            tv.setText(mResBean.mName + "伴奏");
            if (!StringUtils.isEmpty(searchKey)) {
                tv.setText(searchKey + " 伴奏");
            }
            rootView.findViewById(R.id.iv_left_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NavigationUtils.handleBack(getAct());
                }
            });
        }
    }

    @Override
    protected int getItemColumn() {
        return 1;
    }

    @Override
    protected RequestUrl getRequestUrl() {
        // Mode choice: mResBean set and key "" gives the repertory list. Key "Y" gives the search,
        // even when mResBean is set. No bean and no key gives the hot list.
        if (mResBean != null && StringUtils.isEmpty(searchKey)) {
            return NetworkApi.getRepertoryVideoList(mResBean.mRid, _page, _pageSize);
        } else if (!StringUtils.isEmpty(searchKey)) {
            return NetworkApi.searchBz(searchKey, _page, _pageSize);
        } else {
            return NetworkApi.getHotBz(_page, _pageSize);
        }
    }

    @Override
    protected void parseData(JSONObject data, boolean freshSearch) {
        if (isDestroyView()) {
            return;
        }

        BanzouBeanList list = BanzouListParser.getInstance().parse(data);
        if (list != null && list.size() > 0) {
            // On a fresh load, old rows are cleared and the spinner stopped only when the new page
            // has items.
            if (freshSearch) {
                banzouList.clear();
                mSwipeRefresh.setRefreshing(false);
            }
            banzouList.addAll(list);
            mAdapter.addDataHasAd(list);
            banzouList.setHasMore(list.isHasMore());
        } else {
            // An empty or unparsable page ends paging, and the earlier rows stay.
            banzouList.setHasMore(false);
        }
        loadFinished(banzouList.isHasMore());
    }

    @Override
    protected int dataSetSize() {
        return banzouList.size();
    }

    @Override
    protected IAdStyleAdapter getAdStyleAdapter() {
        return new AdStyleAdapter(AdManager.getInstance().getAdStyleConfig());
    }

    @Override
    protected BaseQuickAdapter getAdapter() {
        if (mAdapter == null) {
            // The adapter is created once and bound to banzouList. This fragment becomes its sing
            // listener, so each row's sing control reaches onSingClick.
            mAdapter = new BanzouListAdapter(banzouList);
            ((BanzouListAdapter) mAdapter).setListener(this);
        }
        return mAdapter;
    }

    @Override
    protected boolean isEventBus() {
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BaseEvent event) {
        if (event instanceof ScrollToTopEvent) {
            // Scrolls whether or not the page is visible to the user.
            scrollToTop();
        }
        if (event instanceof VipStateEvent) {
            // A VIP state change redraws every row.
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void setupRecyclerView() {
        super.setupRecyclerView();
        getAdapter().setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The tapped position is used as the index into banzouList.
                BanzouBean bean = banzouList.get(position);
                BanzouDetailActivity.launch(getAct(), bean);
                AnalyticsManager.Ins_Analytics.sendEvent("banzoulist_page_event", "click_detail");//伴奏详情页
            }
        });

    }

    @Override
    protected void onRefreshFeed() {
        // Refreshes the feed through the base class and, when ads are enabled, reloads the live
        // rooms with isCache set to true.
        super.onRefreshFeed();
        if (AdManager.getInstance().isAdEnabled()) {
            loadLiveRooms(true);
        }
    }

    @Override
    protected int getDefaultPageSize() {
        // Twenty items per page, passed to getRequestUrl as _pageSize.
        return 20;
    }

    @Override
    public void onSingClick(int position) {
        AnalyticsManager.Ins_Analytics.sendEvent("banzoulist_page_event", "sing_click");//演唱
        // Without camera and audio permission, a confirm dialog comes first. Only a tap on sure
        // starts the system request.
        if (!PermissionUtils2.hasCameraAndAudioPermission()) {
            AnalyticsManager.Ins_Analytics.sendEvent("banzoulist_page_event", "show_permission");
            ConfirmDialog confirmDialog = new ConfirmDialog(getAct(), false);
            confirmDialog.show();
            confirmDialog.initViews();
            confirmDialog.setOnSureClickListener(new ConfirmDialog.OnSureClickListener() {
                @Override
                public void onSureClick() {
                    // Only the position is captured, not the bean. banzouList can change while the
                    // dialog and the request are open, which is why startSingAt checks bounds.
                    requestSingPermission(position);
                }
            });
        } else {
            AnalyticsManager.Ins_Analytics.sendEvent("banzoulist_page_event", "go_sing_page");
            startSingAt(position);
        }
    }

    /**
     * 请求唱戏所需的权限
     */
    public void requestSingPermission(final int position) {
        PermissionUtils2.requestPermissions(new PermissionUtils2.PermissionListener() {
            @Override
            public void onGranted(List<String> granted, boolean all) {
                AnalyticsManager.Ins_Analytics.sendEvent("banzoulist_page_event", "permission_agree");
                startSingAt(position);
            }

            @Override
            public void onDenied(List<String> denied, boolean never) {
                // When never is set, PermissionUtils2 shows its own permission dialog. Otherwise a
                // toast says that singing needs the permissions.
                AnalyticsManager.Ins_Analytics.sendEvent("banzoulist_page_event", "permission_deny");
                if (never) {
                    PermissionUtils2.showPermissionDialogForContext(getActivity());
                } else {
                    CustomToast.show("需要先给予权限才能使用唱戏功能喔～");
                }
            }
        });

    }

    private void startSingAt(int position) {
        // The connection is checked before the position. With no network, a toast is shown and
        // nothing else happens.
        if (!NetworkUtils.isConnected(getAct())) {
            CustomToast.show(getResources().getString(R.string.network_fail));
            return;
        }

        // A position that is no longer inside banzouList, for example after a refresh shrank it,
        // is ignored.
        if (position < 0 || position >= banzouList.size()) {
            return;
        }
        // Pauses any playback in PlayerManager before SingActivity is started.
        if (PlayerManager.getInstance().isPlaying()) {
            PlayerManager.getInstance().pause();
        }
        BanzouBean bean = banzouList.get(position);
        SingActivity.startSing(getAct(), bean);
        EventLogger.logSingEvent(bean.getId());

        // Also sends the accompaniment's name to analytics as a "song_name" event.
        AnalyticsManager.Ins_Analytics.sendEvent("song_name", bean.getName());
    }

}
