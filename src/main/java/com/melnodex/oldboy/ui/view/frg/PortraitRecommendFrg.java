/*
 * Shows the details of whatever PlayerManager reports as playing above a list of the
 * PlaylistManager playlist, inside the host PortraitVideoPlayActivity. The details are the title,
 * favorite, download and share controls, the uploader with a follow or message button, and a strip
 * of episodes. refreshCurrentInfo rebuilds those details from PlayerManager. A tap on a list row
 * or on an episode asks the host activity to switch items, and the fragment redraws only the rows
 * whose highlight changes. Event bus events for collect, download, follow, VIP and list refresh
 * change the same views, so those views must be bound in initView before any of them runs. When
 * AdManager allows it, live rooms are fetched once into liveRooms, which the inserted live adapter
 * reads.
 */
package com.melnodex.oldboy.ui.view.frg;

import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.IAdStyleAdapter;
import com.chad.library.adapter.base.ILivebcStyleAdapter;
import com.melnodex.base.utils.CustomToast;
import com.melnodex.common.util.CollectionUtils;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.advert.AdManager;
import com.melnodex.oldboy.ad.adapter.PortraitVideoAdAdapter;
import com.melnodex.oldboy.chat.ChatHelper;
import com.melnodex.oldboy.data.CommonBean;
import com.melnodex.oldboy.data.bean.UserBean;
import com.melnodex.oldboy.data.list.CommonBeanList;
import com.melnodex.oldboy.data.mgr.UserManager;
import com.melnodex.oldboy.data.type.ResType;
import com.melnodex.oldboy.download.DownloadManager2;
import com.melnodex.oldboy.event.EventBus;
import com.melnodex.oldboy.event.model.BaseEvent;
import com.melnodex.oldboy.event.model.CollectEvent;
import com.melnodex.oldboy.event.model.DownloadAddEvent;
import com.melnodex.oldboy.event.model.FeedRefreshEvent;
import com.melnodex.oldboy.event.model.ListRefreshEvent;
import com.melnodex.oldboy.event.model.VipStateEvent;
import com.melnodex.oldboy.live.roomutil.commondef.RoomInfo;
import com.melnodex.oldboy.media.playback.PlayerManager;
import com.melnodex.oldboy.media.playback.PlaylistManager;
import com.melnodex.oldboy.network.DuoHttpRequestFactory;
import com.melnodex.oldboy.network.NetworkApi;
import com.melnodex.oldboy.network.RequestUrl;
import com.melnodex.oldboy.network.NetworkListeners.CacheListener;
import com.melnodex.oldboy.network.NetworkListeners.ErrorListener;
import com.melnodex.oldboy.network.NetworkListeners.RemoteListener;
import com.melnodex.oldboy.ui.adapter.VideoProtraitListAdapter;
import com.melnodex.oldboy.ui.adapter.XuanJiAdapter;
import com.melnodex.oldboy.ui.adapter.LivebcInsertAdapter;
import com.melnodex.oldboy.ui.base.HasLivebcBaseFeedFragment;
import com.melnodex.oldboy.ui.controller.FollowController;
import com.melnodex.oldboy.ui.controller.PraiseController;
import com.melnodex.oldboy.ui.popup.DownEpisodesPopup;
import com.melnodex.oldboy.ui.view.PortraitVideoPlayActivity;
import com.melnodex.oldboy.ui.view.user.UserDetailActivity;
import com.melnodex.oldboy.ui.widget.LoadingDialog;
import com.melnodex.oldboy.utils.PhoneLoginUtils;
import com.melnodex.oldboy.utils.CommonUtils;
import com.melnodex.oldboy.utils.JsonUtils2;
import com.melnodex.oldboy.thirdparty.umeng.AnalyticsManager;
import com.melnodex.oldboy.thirdparty.umeng.ShareHelper;
import com.melnodex.oldboy.ui.utils.ImageLoader2;
import com.melnodex.oldboy.base.http.HttpError;
import com.melnodex.oldboy.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

public class PortraitRecommendFrg extends HasLivebcBaseFeedFragment implements View.OnClickListener {

    private AppBarLayout appBarLayout;

    private View selectEpisodePanel;
    private RecyclerView selectRecycler;
    private TextView selectTitleText;
    private View episodesLayout;
    private RecyclerView episodeRecycler;
    private XuanJiAdapter episodeAdapter;
    private ImageView favoriteIcon, downIcon;
    private TextView favoriteText, downText, shareText;
    private TextView totalEpisodesText;
    /**
     * The bean PlayerManager reports as playing, reloaded by refreshCurrentInfo. It is null when
     * nothing plays, and then the header is hidden.
     */
    private CommonBean currentBean;
    private View authorLayout;
    private ImageView authorAvatar;
    private TextView authorName, uploadCount;
    private TextView attentionButton;
    private TextView titleView;
    /**
     * videoId whose episodes are loaded in the strip, or -1 when the strip holds none. It starts
     * at 0, so the first video with videoId > 0 always differs from it and builds the strip.
     */
    private int lastVideoId = 0;
    /**
     * Playlist index of the playing item, compared with tapped rows and with PlayerManager's
     * position. It goes through getDataListPosition before notifying or scrolling the adapter.
     */
    private int currentPosition;
    /**
     * Index of the highlighted episode, shared by the strip and the full grid. It is -1 for a
     * single video or when there is no album.
     */
    private int episodeIndex;

    /**
     * The adapter is constructed over this list. It also backs dataSetSize and the duplicate check
     * in appendFeed.
     */
    private CommonBeanList feedList = new CommonBeanList();
    /**
     * Set by loadRecommend so a second call returns at once. It is cleared only when
     * onRoomListLoaded gets a cache or remote result.
     */
    private boolean requesting;
    /**
     * Handed by reference to LivebcInsertAdapter. onRoomListLoaded clears and refills it in place,
     * so the adapter sees new rooms after a notify.
     */
    private ArrayList<RoomInfo> liveRooms = new ArrayList<>();

    public static PortraitRecommendFrg newInstance() {
        return new PortraitRecommendFrg();
    }

    @Override
    protected int getDefaultPageSize() {
        return 10000;
    }

    @Override
    protected int getItemColumn() {
        return 1;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_portrait_recommend;
    }


    @Override
    protected void parseBundleData(Bundle bundle) {
        super.parseBundleData(bundle);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        // The private initView binds views and click listeners after the base class has set up its
        // own views.
        initView();
    }

    @Override
    public void setupRecyclerView() {
        super.setupRecyclerView();
        // Taps on the row already playing are ignored. Otherwise the listener acts only inside
        // PortraitVideoPlayActivity: it stops playback, asks the host to seek and redraws the old
        // and new rows so the highlight moves. For example, if item 2 plays and row 5 is tapped,
        // rows 5 and 2 are notified and currentPosition becomes 5.
        getAdapter().setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                FragmentActivity act = getAct();
                if (position == currentPosition) {
                    return;
                }
                if (act instanceof PortraitVideoPlayActivity) {
                    PlayerManager.getInstance().stop();
                    ((PortraitVideoPlayActivity) act).seekToPosition(position);
                    PortraitRecommendFrg.this.adapter.notifyItemChanged(PortraitRecommendFrg.this.adapter.getDataListPosition(position));
                    PortraitRecommendFrg.this.adapter.notifyItemChanged(PortraitRecommendFrg.this.adapter.getDataListPosition(currentPosition));
                    // Because currentPosition is updated here, a later refreshCurrentInfo that
                    // reads the same position from PlayerManager skips its full redraw and scroll.
                    currentPosition = position;
                }
            }
        });
    }

    /**
     * Adds only the beans that feedList does not already contain, according to contains. Feeding
     * A,B then B,C therefore adds just C, to both feedList and the adapter. A null or empty list
     * returns before loadFinished, so the load-more state is left as it was.
     */
    public void appendFeed(CommonBeanList list) {
        if (adapter == null || list == null || list.size() == 0) {
            return;
        }
        CommonBeanList list2 = new CommonBeanList();
        for (int i = 0; i < list.size(); i++) {
            if (!feedList.contains(list.get(i))) {
                list2.add(list.get(i));
            }
        }
        feedList.addAll(list2);
        adapter.addDataHasAd(list2);
        loadFinished(list.HasMore());
    }

    @Override
    protected boolean isEventBus() {
        // Opts in to event bus delivery, which onMessageEvent needs.
        return true;
    }

    @Override
    protected int dataSetSize() {
        // Counts only feed items, not ad or live rows inserted into the adapter.
        return feedList.size();
    }

    @Override
    protected BaseQuickAdapter getAdapter() {
        // Created once and kept in the base class's adapter field. Later calls return the same
        // instance.
        if (adapter == null) {
            adapter = new VideoProtraitListAdapter(feedList, getAct());
        }
        return adapter;
    }

    @Override
    protected ILivebcStyleAdapter getLivebcStyleAdapter() {
        // Live rows are inserted only when AdManager enables them; otherwise no live adapter is
        // supplied. The adapter holds liveRooms itself, not a copy made here.
        if (AdManager.getInstance().isShowLivebc()) {
            return new LivebcInsertAdapter(false, getAct(), liveRooms, R.layout.item_insert_livebc_portrait);
        }
        return null;
    }

    @Override
    protected IAdStyleAdapter getAdStyleAdapter() {
        return new PortraitVideoAdAdapter();
    }

    @Override
    protected void initData() {
        super.initData();
        // The loading view stays up until the playlist is added below, or is replaced by the empty
        // page.
        mLoadViewHolder.showLoading();
        // currentPosition is set before refreshCurrentInfo so that its newPos check finds no
        // change and does not notify or scroll the still empty list.
        currentPosition = PlayerManager.getInstance().getCurrentPosition();
        refreshCurrentInfo();
        // Pull to refresh is turned off, because the rows come from the current playlist rather
        // than from a request.
        refreshLayout.setEnabled(false);
        ArrayList<CommonBean> arrayList = PlaylistManager.getInstance().getPlaylist();
        // With no playlist the method ends here. It then sets no load-more listener and sends no
        // live room request.
        if (arrayList == null) {
            showPageEmpty();
            return;
        }
        feedList.addAll(arrayList);
        adapter.addDataHasAd(arrayList);
        // Scrolls so the playing item is on screen as soon as the list appears.
        recyclerView.scrollToPosition(adapter.getDataListPosition(currentPosition));
        mLoadViewHolder.hide();

        // The fragment fetches nothing when more rows are wanted. It ends the load-more state with
        // no more data and posts a ListRefreshEvent carrying the current bean's mListUniqueCode.
        // The owner of that list can then react, and appendFeed is the method that adds rows.
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadFinished(false);
                EventBus.post(new ListRefreshEvent(currentBean.mListUniqueCode));
            }
        }, recyclerView);
        // Load more is offered only for playlists longer than 5 items. For example, 5 items pass
        // false and 6 pass true.
        loadFinished(arrayList.size() > 5);
        if (AdManager.getInstance().isShowLivebc()) {
            // checkCache is true, so cached rooms may be shown before the remote result.
            loadRecommend(true);
        }
    }


    @Override
    protected void parseData(JSONObject jo, boolean isLoadMore) {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Ads are resumed each time the fragment returns to the foreground.
        AdManager.getInstance().resumeAds();
    }


    /**
     * Runs on the main thread. Each event type is checked in its own block, and only a
     * FeedRefreshEvent can return early.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BaseEvent event) {
        if (event instanceof CollectEvent && currentBean != null) {
            CollectEvent e = (CollectEvent) event;
            boolean isCollected = e.visible;
            int oldBookId = e.position;
            // The id compared is the parent mPid for episodes (videoId > 0) and mRid otherwise.
            // The favorite click uses the same rule. The event carries that id in its position
            // field.
            int currentBookId = currentBean.mRid;
            if (currentBean.videoId > 0) {
                currentBookId = currentBean.mPid;
            }
            if (oldBookId == currentBookId) {
                this.favoriteIcon.setSelected(isCollected);
                this.favoriteText.setSelected(isCollected);
                if (isCollected) {
                    this.favoriteText.setText("已收藏");
                } else {
                    this.favoriteText.setText("收藏");
                }
            }
        }
        if (event instanceof DownloadAddEvent && currentBean != null) {
            int oldBookId = ((DownloadAddEvent) event).rid;
            // Only single videos (videoId == 0) show the added state, matched by mRid.
            if (currentBean.videoId == 0 && oldBookId == currentBean.mRid) {
                downText.setText("已添加");
                this.downText.setSelected(true);
                this.downIcon.setSelected(true);
            }
        }

        if (event instanceof FeedRefreshEvent && currentBean != null) {
            // Follow events are ignored when the current item has no uploader to compare with.
            if (currentBean.mUploader == null) {
                return;
            }
            FeedRefreshEvent refreshEvent = (FeedRefreshEvent) event;
            // When following, the loading dialog closes and the button switches to the message
            // label, but only when the event's user is this uploader.
            if (refreshEvent.isFollowing()) {
                LoadingDialog.dismiss();
                if (refreshEvent.getUser() != null && refreshEvent.getUser().getSuid() == currentBean.mUploader.suid) {
                    if (attentionButton != null) {
                        attentionButton.setText("私信");
                    }
                }
            } else {
                // State 2 restores the follow label for this uploader and closes the dialog. State
                // 3 shows the loading dialog. Other states change nothing.
                if (refreshEvent.getState() == 2) {
                    if (refreshEvent.getUser() != null && refreshEvent.getUser().getSuid() == currentBean.mUploader.suid) {
                        if (attentionButton != null) {
                            attentionButton.setText("+关注");
                        }
                    }
                    LoadingDialog.dismiss();
                } else if (refreshEvent.getState() == 3) {
                    LoadingDialog.show(getAct());
                    return;
                }
            }
        }
        if (event instanceof VipStateEvent) {
            if (adapter != null) {
                // A VIP change redraws every row, because rows may depend on VIP state.
                adapter.notifyDataSetChanged();
            }
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void initLoadViewHolder() {
        // Centers the loading and empty views. Nothing is done when the holder does not exist yet.
        if (mLoadViewHolder != null) {
            mLoadViewHolder.setGravity(Gravity.CENTER);
        }
    }


    /**
     * Called for both the cached and the remote result. It does nothing once the view is
     * destroyed, so no destroyed views are touched. The "data" string is parsed into RoomInfo
     * objects.
     */
    private void onRoomListLoaded(JSONObject jo) {
        if (isDestroyView()) {
            return;
        }
        requesting = false;
        // The old rooms are dropped before parsing. An empty or missing "data" field therefore
        // leaves liveRooms empty and returns without a notify.
        liveRooms.clear();
        List<RoomInfo> list = (List<RoomInfo>) JsonUtils2.parseList(JsonUtils.optString(jo, "data", ""), RoomInfo.class);
        if (CollectionUtils.isEmpty(list)) {
            return;
        }
        liveRooms.addAll(list);
        // Redraws the list so the inserted live rows read the refilled liveRooms.
        adapter.notifyDataSetChanged();

    }

    /**
     * Cache and remote results both go to onRoomListLoaded, so with a cache hit it can run twice,
     * and the second run replaces the first run's rooms. Errors are ignored.
     */
    private void loadRecommend(boolean checkCache) {
        if (requesting) {
            return;
        }
        requesting = true;

        RequestUrl request = NetworkApi.getLivebcList(-1, 0, 10);
        DuoHttpRequestFactory.newJsonRequest().asyncGet(request, new CacheListener<JSONObject>() {
            @Override
            public void onCacheResult(JSONObject jo) {
                onRoomListLoaded(jo);
            }
        }, true, new RemoteListener<JSONObject>() {
            @Override
            public void onRemoteStart() {

            }

            @Override
            public void onRemoteResult(JSONObject jo) {
                onRoomListLoaded(jo);
            }
        }, new ErrorListener() {
            @Override
            public void onError(HttpError error) {
            }
        }, checkCache);
    }

    /**
     * Returns false when it closed the open episode panel, and true when the panel was already
     * hidden and the caller may go on.
     */
    public boolean hideEpisodePanelIfShown() {
        if (selectEpisodePanel.getVisibility() == View.VISIBLE) {
            selectEpisodePanel.setVisibility(View.GONE);
            return false;
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_share:
                // For an episode the album from PlayerManager is shared; otherwise the current
                // bean is shared.
                if (currentBean.videoId > 0) {
                    CommonBean videoBean = PlayerManager.getInstance().getAlbum();
                    ShareHelper.getInstance().shareVideo(mActivity, videoBean);
                } else {
                    ShareHelper.getInstance().shareVideo(mActivity, currentBean);
                }
                break;
            case R.id.ll_favorite:
                // Without a login the favorite flow stops after starting login and sending an
                // analytics event.
                if (!UserManager.getInstance().isLoggedIn()) {
                    PhoneLoginUtils.getInstance().login(10004);
                    AnalyticsManager.Ins_Analytics.sendEvent("EVENT_ENTER_LOGIN_FROM", "收藏");
                    return;
                }
                int id = currentBean.mRid;
                if (currentBean.videoId > 0) {
                    id = currentBean.mPid;
                }
                // The state is read before collectVideo is called. Only if collectVideo reports
                // success is the UI set to the opposite of that state, so a failure leaves the UI
                // unchanged.
                final boolean hasPraised = PraiseController.hasPraised(2, id);
                boolean success = PraiseController.collectVideo(id, -1, ResType.Video);
                if (success) {
                    this.favoriteIcon.setSelected(!hasPraised);
                    this.favoriteText.setSelected(!hasPraised);
                    if (!hasPraised) {
                        favoriteText.setText("已收藏");
                    } else {
                        favoriteText.setText("收藏");
                    }
                }
                break;
            case R.id.ll_down_btn:
                if (currentBean != null) {
                    addToDownload(currentBean);
                }
                break;
            case R.id.tv_total_ji:
                CommonBean album = PlayerManager.getInstance().getAlbum();
                // Each opening rebuilds the grid from the album's episode list, with a title
                // counting its entries.
                selectTitleText.setText("共" + album.mEpisodesList.size() + "集");
                showEpisodeGrid(album.mEpisodesList);
                selectEpisodePanel.setVisibility(View.VISIBLE);
                AnalyticsManager.Ins_Analytics.sendEvent("event_select_episodes_show");
                break;
            case R.id.iv_author:
            case R.id.ll_author:
                // A profile opens only when there is an uploader, but the analytics event is sent
                // either way.
                if (currentBean.mUploader != null) {
                    UserBean userBean = new UserBean(currentBean.mUploader.suid);
                    UserDetailActivity.start(getAct(), userBean);
                }
                AnalyticsManager.Ins_Analytics.sendEvent("CLICK_WEBUPLOADER_INFO");

                break;
            case R.id.tv_attention:
                // Rapid repeat taps are dropped before any check or request.
                if (CommonUtils.isFastClick()) {
                    return;
                }
                if (currentBean.mUploader == null) {
                    CustomToast.show("用户信息无效");
                    return;
                }
                if (!UserManager.getInstance().isLoggedIn()) {
                    AnalyticsManager.Ins_Analytics.sendEvent("EVENT_ENTER_LOGIN_FROM", "关注");
                    PhoneLoginUtils.getInstance().login(10001);
                    return;
                }
                // The button's own text serves as the follow state. The message label, set once
                // the user follows, opens a chat instead of sending another follow.
                if ("私信".equals(attentionButton.getText().toString())) {
                    AnalyticsManager.Ins_Analytics.sendEvent("event_im_c2c_click", "小屏底部");
                    ChatHelper.getInstance().openChat(getAct(), currentBean.mUploader.suid, currentBean.mUploader.name, currentBean.mUploader.pic);
                    return;
                }

                UserBean userBean = new UserBean(currentBean.mUploader.suid);
                // The label is not changed here. It changes when a FeedRefreshEvent for this
                // uploader arrives.
                FollowController.follow(userBean, true);
                break;
            case R.id.ic_close:
                selectEpisodePanel.setVisibility(View.GONE);
                break;

            case R.id.tv_safe:
                if (currentBean != null) {
                    // The two safety buttons send the same request for mRid and differ only in the
                    // second argument, 0 or 1.
                    RequestUrl request = NetworkApi.markSafe(currentBean.mRid, 0);
                    requestAndToast(request);
                }
                break;
            case R.id.tv_un_safe:
                if (currentBean != null) {
                    RequestUrl request = NetworkApi.markSafe(currentBean.mRid, 1);
                    requestAndToast(request);
                }
                break;
            default:
                break;
        }
    }

    /**
     * On success it shows the server's "msg" field. If that field is missing, JSONException is
     * only logged and no toast appears. Any HTTP error shows a fixed toast.
     */
    private void requestAndToast(RequestUrl network) {
        DuoHttpRequestFactory.newJsonRequest().asyncGet(network, new RemoteListener<JSONObject>() {
            @Override
            public void onRemoteStart() {

            }

            @Override
            public void onRemoteResult(JSONObject jo) {
                try {
                    CustomToast.show(JsonUtils.getString(jo, "msg"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new ErrorListener() {
            @Override
            public void onError(HttpError error) {
                CustomToast.show("请求出错");
            }
        });
    }


    /**
     * Builds a new horizontal adapter over the album's episodes each time the video changes. A
     * tapped index other than episodeIndex stops playback, is passed to the host's setVolume,
     * redraws both items and becomes the new episodeIndex.
     */
    private void showEpisodeStrip(List<CommonBean> albumList) {
        LinearLayoutManager manager = new LinearLayoutManager(mActivity);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        episodeRecycler.setLayoutManager(manager);
        episodeAdapter = new XuanJiAdapter(albumList);
        episodeRecycler.setAdapter(episodeAdapter);
        episodeAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                FragmentActivity act = getAct();
                if (position == episodeIndex) {
                    return;
                }
                if (act instanceof PortraitVideoPlayActivity) {
                    PlayerManager.getInstance().stop();
                    ((PortraitVideoPlayActivity) act).setVolume(position);
                    episodeAdapter.notifyDataItemChange(position);
                    episodeAdapter.notifyDataItemChange(episodeIndex);
                    episodeIndex = position;
                }
            }
        });

    }

    private void showEpisodeGrid(List<CommonBean> albumList) {
        // Five episodes per row, and a fresh adapter for each opening of the panel.
        GridLayoutManager manager = new GridLayoutManager(mActivity, 5);
        selectRecycler.setLayoutManager(manager);
        XuanJiAdapter selectAdapter = new XuanJiAdapter(albumList);
        selectRecycler.setAdapter(selectAdapter);
        selectAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                FragmentActivity act = getAct();
                if (position == episodeIndex) {
                    return;
                }
                if (act instanceof PortraitVideoPlayActivity) {
                    PlayerManager.getInstance().stop();
                    ((PortraitVideoPlayActivity) act).setVolume(position);
                    selectAdapter.notifyDataItemChange(position);
                    selectAdapter.notifyDataItemChange(episodeIndex);
                    episodeIndex = position;
                }
                // Sent for any tap on an episode other than episodeIndex, whether or not the host
                // is PortraitVideoPlayActivity.
                AnalyticsManager.Ins_Analytics.sendEvent("event_select_episodes_click");
            }
        });
    }

    public void refreshCurrentInfo() {
        //通过正在播的id刷新数据
        currentBean = PlayerManager.getInstance().getCurrentBean();
        // With no current item the whole header is hidden; currentBean stays null, and the event
        // handler skips the events that read it.
        if (currentBean == null) {
            appBarLayout.setVisibility(View.GONE);
            return;
        }
        boolean isCollected = false, isDowned = false;
        // Episodes (videoId > 0) use the strip. A single video hides it and clears both strip
        // indexes.
        if (currentBean.videoId > 0) {
            // The strip is rebuilt only when the video changes. For the same video only the
            // favorite state, scroll position and highlight below are updated.
            if (currentBean.videoId != lastVideoId) {
                // With no album or no episodes, the strip is hidden and lastVideoId becomes -1.
                // Because -1 never equals a positive videoId, the check below keeps the strip
                // hidden.
                CommonBean album = PlayerManager.getInstance().getAlbum();
                if (album == null || CollectionUtils.isEmpty(album.mEpisodesList)) {
                    episodeIndex = -1;
                    lastVideoId = -1;
                    episodesLayout.setVisibility(View.GONE);
                    isCollected = PraiseController.hasPraised(2, currentBean.mRid);
                    isDowned = DownloadManager2.getInstance().isDownloadable(currentBean.mRid);
                } else {
                    episodeIndex = PlayerManager.getInstance().getEpisodeIndex();
                    showEpisodeStrip(album.mEpisodesList);
                    // With 12 episodes this reads "共12集 > ", and the favorite state is read from
                    // the album's mRid.
                    totalEpisodesText.setText("共" + album.mEpisodesList.size() + "集" + " > ");
                    lastVideoId = currentBean.videoId;
                    isCollected = PraiseController.hasPraised(2, album.mRid);
                }
            } else {
                // For another episode of the video already loaded, only the favorite state is
                // read, from the parent mPid.
                isCollected = PraiseController.hasPraised(2, currentBean.mPid);
            }
            episodeRecycler.scrollToPosition(PlayerManager.getInstance().getEpisodeIndex());
            // Shown only when the strip above holds the episodes of this video.
            if (lastVideoId == currentBean.videoId) {
                episodesLayout.setVisibility(View.VISIBLE);
            }
        } else {
            lastVideoId = -1;
            episodeIndex = -1;//单个视频
            episodesLayout.setVisibility(View.GONE);
            isCollected = PraiseController.hasPraised(2, currentBean.mRid);
            // isDowned is computed only here and in the branch with no album. Episodes with an
            // album keep it false.
            isDowned = DownloadManager2.getInstance().isDownloadable(currentBean.mRid);
        }

        if (currentBean.mUploader != null) {
            authorLayout.setVisibility(View.VISIBLE);
            authorName.setText(currentBean.mUploader.name);
            ImageLoader2.loadAvatar(getAct(), currentBean.mUploader.pic, authorAvatar, R.drawable.icon_author);
            // %d takes the upload count, so 12 gives "12视频".
            uploadCount.setText(String.format("%d视频", currentBean.mUploader.uploadcnt));

            if (UserManager.getInstance().isFollowing(currentBean.mUploader.suid)) {
                attentionButton.setText("私信");
            } else {
                attentionButton.setText("+关注");
            }
        } else {
            authorLayout.setVisibility(View.GONE);
        }

        int newPos = PlayerManager.getInstance().getCurrentPosition();
        titleView.setText(currentBean.mName);
        //判断中否已收藏
        favoriteIcon.setSelected(isCollected);
        favoriteText.setSelected(isCollected);
        favoriteText.setText(isCollected ? "已收藏" : "收藏");


        downIcon.setSelected(isDowned);
        downText.setSelected(isDowned);
        downText.setText(isDowned ? "已下载" : "下载");
        // This is the only place the download button is wired and re-enabled after addToDownload
        // disabled it. Already downloaded items leave it untouched.
        if (!isDowned) {
            rootView.findViewById(R.id.ll_down_btn).setOnClickListener(this);
            rootView.findViewById(R.id.ll_down_btn).setEnabled(true);
        }


        // Expands the header so the new item's details are visible.
        appBarLayout.setExpanded(true);

        // The full redraw and scroll happen only when PlayerManager's position differs from
        // currentPosition. The cast needs the list to use a StaggeredGridLayoutManager; any other
        // manager throws ClassCastException.
        if (adapter != null && currentPosition != newPos) {
            adapter.notifyDataSetChanged();
            currentPosition = newPos;

            StaggeredGridLayoutManager layoutManager = (StaggeredGridLayoutManager) recyclerView.getLayoutManager();
            if (layoutManager != null) {
                layoutManager.scrollToPositionWithOffset(adapter.getDataListPosition(newPos), 0);
            }
        }
        int pos = PlayerManager.getInstance().getEpisodeIndex();
        // Moves the strip highlight only when the strip is shown and PlayerManager reports a real
        // index. For example, if episodeIndex is 3 and pos is 4, items 3 and 4 are redrawn and
        // episodeIndex becomes 4.
        if (episodesLayout.getVisibility() == View.VISIBLE && episodeAdapter != null && pos != -1) {
            if (pos != episodeIndex) {
                episodeAdapter.notifyDataItemChange(episodeIndex);
                episodeAdapter.notifyDataItemChange(pos);
                episodeIndex = pos;
            }
        }
    }

    /**
     * Must run before refreshCurrentInfo and onMessageEvent, which use these fields. The download
     * button is wired later, by refreshCurrentInfo.
     */
    private void initView() {
        rootView.findViewById(R.id.ll_share).setOnClickListener(this);
        rootView.findViewById(R.id.ll_favorite).setOnClickListener(this);
        rootView.findViewById(R.id.ic_close).setOnClickListener(this);

        titleView = (TextView) rootView.findViewById(R.id.tv_name);
        titleView.getPaint().setFakeBoldText(true);
        favoriteText = (TextView) rootView.findViewById(R.id.tv_favorite);
        favoriteIcon = (ImageView) rootView.findViewById(R.id.iv_favorite);

        downText = (TextView) rootView.findViewById(R.id.tv_down);
        downIcon = (ImageView) rootView.findViewById(R.id.iv_down);

        appBarLayout = (AppBarLayout) rootView.findViewById(R.id.app_bar_layout);

        shareText = (TextView) rootView.findViewById(R.id.tv_share);

        totalEpisodesText = rootView.findViewById(R.id.tv_total_ji);
        totalEpisodesText.setOnClickListener(this);
        episodesLayout = rootView.findViewById(R.id.rl_episodes);

        episodeRecycler = rootView.findViewById(R.id.rv_xuanji);
        selectRecycler = rootView.findViewById(R.id.rv_select);
        selectTitleText = rootView.findViewById(R.id.tv_total_ji2);
        selectEpisodePanel = rootView.findViewById(R.id.ll_select_episode);

        authorLayout = rootView.findViewById(R.id.rl_author);
        authorAvatar = (ImageView) rootView.findViewById(R.id.iv_author);
        authorAvatar.setOnClickListener(this);
        authorName = (TextView) rootView.findViewById(R.id.tv_author_name);
        uploadCount = (TextView) rootView.findViewById(R.id.tv_uploadcnt);
        rootView.findViewById(R.id.ll_author).setOnClickListener(this);
        attentionButton = (TextView) rootView.findViewById(R.id.tv_attention);
        attentionButton.setOnClickListener(this);
    }


    /**
     * For an episode with an album, a popup offers all of the album's episodes. Otherwise a task
     * is queued at once.
     */
    private void addToDownload(CommonBean videoBean) {
        //判断当前是不是剧集
        if (currentBean.videoId > 0 && PlayerManager.getInstance().getAlbum() != null) {
            CommonBean album = PlayerManager.getInstance().getAlbum();
            DownEpisodesPopup multiPopup = new DownEpisodesPopup(getAct(), false, album, album.mEpisodesList);
            multiPopup.showAtOffset(getAct().getWindow().getDecorView(), 81, 0, 0);
        } else {
            // The task's parent entity is built from the bean's parent fields, shifted up one
            // level: mPid becomes mRid, mPPid becomes mPid, and the parent name and image are
            // copied.
            CommonBean entity = new CommonBean();
            entity.mRid = videoBean.mPid;
            entity.mPid = videoBean.mPPid;
            entity.mName = videoBean.mPname;
            entity.mImgUrl = videoBean.mPImgUrl;
            DownloadManager2.getInstance().downloadTask(entity, videoBean);
            downText.setText("已添加");
            downText.setSelected(true);
            rootView.findViewById(R.id.ll_down_btn).setEnabled(false);
            CustomToast.show("已添加下载任务");
            // Other subscribers learn of the addition by mRid. This fragment receives the event
            // too and sets the same added state for single videos.
            EventBus.post(new DownloadAddEvent(videoBean.mRid));
        }

    }

}
