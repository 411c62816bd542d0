/*
 * A home-tab fragment builds a recommendation page with three parts: a top ad banner, a
 * four-column grid of header entries, and a 12-column list with three sections for hot videos,
 * albums and artists. Each section is filled by its own paged request, and the requests run in
 * parallel. On the first load, the adapter is attached only by the notify call that finds no other
 * section request still in flight. Later pages are inserted as row ranges instead. The loading,
 * failed, firstLoad and refreshing flags are shared by all request callbacks. EventBus events
 * update praise counts and play icons in place, or trigger a full reload.
 */
package com.melnodex.oldboy.ui.view.frg;

import android.content.Intent;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.melnodex.common.util.CollectionUtils;
import com.melnodex.base.utils.CustomToast;
import com.melnodex.common.util.CountFormatter;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.advert.AdManager;
import com.melnodex.oldboy.base.http.HttpError;
import com.melnodex.oldboy.base.logger.EventLogger;
import com.melnodex.oldboy.event.model.BaseEvent;
import com.melnodex.oldboy.event.model.CollectEvent;
import com.melnodex.oldboy.event.model.ContentChangedEvent;
import com.melnodex.oldboy.event.model.LogoutEvent;
import com.melnodex.oldboy.event.model.RangeEvent;
import com.melnodex.oldboy.event.model.ScrollToTopEvent;
import com.melnodex.oldboy.event.model.ListRefreshEvent;
import com.melnodex.oldboy.event.model.VipStateEvent;
import com.melnodex.oldboy.data.CommonBean;
import com.melnodex.oldboy.data.bean.ArtistBean;
import com.melnodex.oldboy.data.bean.RecommendBean;
import com.melnodex.oldboy.data.global.AppState;
import com.melnodex.oldboy.data.list.CommonBeanList;
import com.melnodex.oldboy.data.list.DuoList;
import com.melnodex.oldboy.data.mgr.UserManager;
import com.melnodex.oldboy.data.parser.DuoListParser;
import com.melnodex.oldboy.data.parser.CommonBeanParser;
import com.melnodex.oldboy.data.type.ResType;
import com.melnodex.oldboy.log.Logger;
import com.melnodex.oldboy.kuaixiu.WebViewActivity;
import com.melnodex.oldboy.live.audience.AudienceActivity;
import com.melnodex.oldboy.live.lottery.LotteryActivity;
import com.melnodex.oldboy.live.lottery.LotteryActivityXcoin;
import com.melnodex.oldboy.live.roomutil.commondef.RoomInfo;
import com.melnodex.oldboy.live.roomutil.commondef.SimpleUserInfo;
import com.melnodex.oldboy.live.roomutil.frg.LivebcListFrg;
import com.melnodex.oldboy.media.playback.PlayerManager;
import com.melnodex.oldboy.network.DuoHttpRequestFactory;
import com.melnodex.oldboy.network.NetworkApi;
import com.melnodex.oldboy.network.RequestUrl;
import com.melnodex.oldboy.network.NetworkListeners.CacheListener;
import com.melnodex.oldboy.network.NetworkListeners.ErrorListener;
import com.melnodex.oldboy.network.NetworkListeners.RemoteListener;
import com.melnodex.oldboy.thirdparty.umeng.AnalyticsManager;
import com.melnodex.oldboy.ui.adapter.RecommendHeaderAdapter;
import com.melnodex.oldboy.ui.adapter.RecommendListAdapter;
import com.melnodex.oldboy.ui.base.LoadableFrg;
import com.melnodex.oldboy.ui.dialog.JoinQuestionnaireDialog;
import com.melnodex.oldboy.ui.utils.NavigationUtils;
import com.melnodex.oldboy.ui.utils.ImageLoader2;
import com.melnodex.oldboy.ui.utils.StatusBarUtils;
import com.melnodex.oldboy.ui.view.MainActivity;
import com.melnodex.oldboy.ui.view.PortraitVideoPlayActivity;
import com.melnodex.oldboy.ui.view.VideoPlayActivity;
import com.melnodex.oldboy.ui.view.community.PostListFrg;
import com.melnodex.oldboy.ui.view.mine.DownloadVideoDetailFrg;
import com.melnodex.oldboy.ui.view.mine.DownloadVideoDetailFrgV2;
import com.melnodex.oldboy.ui.view.mine.MyFavoriteFrg;
import com.melnodex.oldboy.ui.view.mine.PlayHistoryFrg;
import com.melnodex.oldboy.ui.view.mine.VipActivity;
import com.melnodex.oldboy.ui.widget.VerticalSwipeRefreshLayout;
import com.melnodex.oldboy.ui.widget.bannerViewPager.BannerViewPager;
import com.melnodex.oldboy.ui.widget.bannerViewPager.OnItemClickListener;
import com.melnodex.oldboy.ui.widget.bannerViewPager.ViewPagerAdapter;
import com.melnodex.oldboy.utils.JsonUtils2;
import com.melnodex.oldboy.utils.PhoneLoginUtils;

import com.melnodex.oldboy.utils.JsonUtils;
import com.melnodex.common.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * Fields such as pageIndex, pageSize, mResBean and viewCreated, and the setState, initData and
 * resetData hooks, are not declared here, so they come from LoadableFrg.
 */
public class RecommendFrg extends LoadableFrg {
	String TAG = "RecommendFrg";

	private AppBarLayout appBarLayout;
	private View floatTitle;
	private TextView expandText;
	private ImageView expandIcon;
	private LinearLayout expandLayout;
	private TextView titleText;
	private RecyclerView headerRecyclerView;
	private VerticalSwipeRefreshLayout refreshLayout;
	private RecyclerView recyclerView;
	private RecommendListAdapter recommendAdapter;
	private GridLayoutManager gridManager;
	private BannerViewPager topBanner;
	private ViewPagerAdapter bannerAdapter;

	/**
	 * These values are passed to setState together with STATE_LOADING, which comes from the base
	 * class.
	 */
	private static final int STATE_SUCCESS = 2;
	private static final int STATE_ERROR = 3;
	private static final int STATE_EMPTY = 4;

	/**
	 * The first visible adapter position seen by onScrolled; when it changes, the floating title
	 * is snapped back to Y 0.
	 */
	private int lastFirstPosition;
	private boolean scrolledUp;
	private ExpandListener expandListener;
	private String pageTitle;

	/**
	 * The header grid adapter is created over this list, so it is cleared and refilled before
	 * setupHeaderAdapter runs again.
	 */
	private CommonBeanList headerList = new CommonBeanList();//头部入口列表
	private CommonBeanList videoList = new CommonBeanList();//热门视频列表
	/**
	 * This list holds the same videos as videoList, plus an optional live-room or lottery entry at
	 * index 0. Rows in the video section index this list, while playback indexes videoList, so a
	 * click position shifts by one whenever such an entry is present.
	 */
	private CommonBeanList displayList = new CommonBeanList();//带直播/抽奖入口的视频列表
	private CommonBeanList repertoryList = new CommonBeanList();//专辑列表
	private DuoList<ArtistBean> artistList = new DuoList<>();//名家列表
	/**
	 * Created in createContentView2 and never reassigned. Every load method reads index 0, 1 or 2
	 * from it, so it must exist before the first request.
	 */
	private CommonBeanList tabList;

	/**
	 * Stays true until a notify call finds the other two section requests finished. That call
	 * attaches the adapter and clears the flag, so later results insert rows instead.
	 */
	private boolean firstLoad = true;
	private int repertoryPage = 0;
	private int artistPage = 0;
	/**
	 * Set by refreshAll and resetData. It makes each loaded handler clear its old list before
	 * appending. Only the first-load branch of a notify method clears it again.
	 */
	private boolean refreshing = false;
	/**
	 * Each loading flag blocks a second request for its section while one is in flight. It also
	 * tells the other sections' callbacks whether they must wait.
	 */
	private boolean videoLoading = false;
	private boolean repertoryLoading = false;
	private boolean artistLoading = false;
	/**
	 * Set on an error and cleared on any cache or remote result. The error callbacks use these
	 * flags to decide whether every section has failed.
	 */
	private boolean videoFailed = false;
	private boolean repertoryFailed = false;
	private boolean artistFailed = false;

	private boolean liveLoading = false;//controls whether we are requesting for live broadcast data
	/**
	 * Rooms are kept here only when they arrive while the video request is still running.
	 * onVideosLoaded inserts the first one when page 0 arrives, so a refresh clear of displayList
	 * cannot drop it.
	 */
	private List<RoomInfo> liveRoomList = new ArrayList<>();
	private boolean livebcRetry;

	/**
	 * Read from the floating title on every scroll-state change, because its height is not known
	 * until layout.
	 */
	private int floatTitleHeight;
	private int unusedCount;

	/**
	 * Builds a row from the room, reusing mPlayCount for the viewer count and mPraiseCount for
	 * follower count; openLiveRoom reverses this mapping. The row is placed at index 0 so it shows
	 * first, and the pending list is cleared so the room is inserted only once.
	 */
	private void insertLiveRoom(RoomInfo room) {
		CommonBean liveBean = new CommonBean();
		liveBean.mName = room.room_name;
		liveBean.mImgUrl = room.room_pic;
		liveBean.mPlayCount = room.member_cnt;//person watching
		liveBean.mPraiseCount = room.streamer.followers;//their follower count
		liveBean.mPname = room.streamer.name;
		liveBean.mPImgUrl = room.streamer.upic;
		liveBean.mPid = room.streamer.suid;
		liveBean.mRid = room.livebc_id;
		liveBean.mType = "livebc";
		liveBean.isExpose = room.has_redevlp;
		displayList.add(0, liveBean);
		liveRoomList.clear();
	}

	//播放列表所属的专辑项
	private CommonBean buildCollectionItem() {
		// The id is the negated page id. For example, a page rid of 5 gives mRid -5 with mPid 5.
		// The item is passed to the player as the collection that owns videoList.
		CommonBean colItem = new CommonBean();
		colItem.mRid = 0 - mResBean.mRid;
		colItem.mName = "";
		colItem.mPid = mResBean.mRid;
		colItem.mResType = ResType.Col;
		return colItem;
	}

	/**
	 * The order is the contract: index 0 is videos, 1 is albums and 2 is artists. The load methods
	 * take their request rid by index, and toggleExpand compares the floating title against these
	 * names.
	 */
	private CommonBeanList createHotTabs() {
		CommonBeanList tabs = new CommonBeanList();
		CommonBean videoTab = new CommonBean();
		videoTab.mName = "热门视频";
		videoTab.mRid = 2001;
		tabs.add(videoTab);

		CommonBean repTab = new CommonBean();
		repTab.mName = "热门剧目";
		repTab.mRid = 2002;
		tabs.add(repTab);

		CommonBean artistTab = new CommonBean();
		artistTab.mName = "热门名家";
		artistTab.mRid = 2003;
		tabs.add(artistTab);
		return tabs;
	}

	/**
	 * The position indexes artistList directly, so an out-of-range or null entry is ignored rather
	 * than navigated.
	 */
	private void onArtistClick(int position){
		if(artistList.size() <= position){
			return;
		}
		ArtistBean data = artistList.get(position);
		if (data == null) {
			return;
		}
		String fr_name = data.getName();
		int from_rid = mResBean.mRid;
		int artistID = data.getArtistid();
		// This writes the path into the page's own bean before the bean is handed to the artist
		// list fragment.
		mResBean.mFrPath = "推荐";
		// The last argument joins fixed text with the page and artist ids. For example, page 5 and
		// artist 77 give "104:5:77".
		VideoListFrg f = VideoListFrg.newArtistInstance(mResBean, data,true, fr_name, "104:" + from_rid + ":" + artistID);
		NavigationUtils.showMainFragment(f, "VideoListFrg");
		if (mResBean != null && !StringUtils.isEmpty(mResBean.mName)) {
			HashMap<String, String> map = new HashMap<>();
			map.put(mResBean.mRid + "", data.getName());
			map.put("all", data.getName());
			AnalyticsManager.Ins_Analytics.sendEvent("EVENT_ARTIST_CLICK_EVENT", map);
		}
		EventLogger.logArtistClick(data.getArtistid());
	}

	/**
	 * A new 4-column adapter is created each time a video response carries header entries. The
	 * previous one is replaced rather than updated.
	 */
	private void setupHeaderAdapter(){
		GridLayoutManager gridLayoutManager = new GridLayoutManager(getAct(),4);
		headerRecyclerView.setLayoutManager(gridLayoutManager);
		RecommendHeaderAdapter headerAdapter = new RecommendHeaderAdapter(headerList);
		headerRecyclerView.setAdapter(headerAdapter);
		headerAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
				CommonBean bean  = (CommonBean) adapter.getItem(position);
				if(bean == null){
					return;
				}

				// The position event is sent for every non-null entry, even when its mType matches
				// no case.
				AnalyticsManager.Ins_Analytics.sendEvent("recommend_page_circle_click_position", position+"");

				// Navigation is chosen by the entry's mType. For "page_local" it is chosen by the
				// entry's mRid instead, and unknown values navigate nowhere but still send the
				// name event below.
				switch (bean.mType){
					//Drama genre page
					case "page_drama_genre":
						bean.mFrPath = "推荐-专辑";
						bean.mPid = 3;
						LoadableFrg colFrg = DramaGenrePageFrg.newInstanceWithTitle(bean, true);
						colFrg.setStandalone(true);
						NavigationUtils.showMainFragment(colFrg, "DramaGenrePageFrg");
						EventLogger.logUrl(bean.mRid + "");
						break;
					//Live broadcast
					case "page_livebc":
						NavigationUtils.showMainFragment(LivebcListFrg.getTitleIns(), "LivebcListFrg");
						break;
					//Video list page
					case "page_video_list":
						bean.mFrPath = "推荐-专辑";
						LoadableFrg vidFrg = CollectionVideoPageFrg.newInstance(bean);
						vidFrg.setStandalone(true);
						NavigationUtils.showMainFragment(vidFrg, "CollectionVideoPageFrg");
						EventLogger.logUrl(bean.mRid + "");
						break;
					//POST
					case "page_post":
						bean.mFrPath = "推荐-POST";
						NavigationUtils.showMainFragment(PostListFrg.newInstance(bean, bean.mRid), "PostListFrg");
						break;
					//Local
					case "page_local":
						if (1015 == bean.mRid) {
							// The status bar is darkened before the small-video fragment is shown.
							StatusBarUtils.setColor(getAct(), getAct().getResources().getColor(R.color.black), 0);
							SmallVideoFragment smallVideo = SmallVideoFragment.newInstance(true);
							NavigationUtils.showMainFragment(smallVideo, "SmallVideoFragment");
						} else if (1016 == bean.mRid) {
							CommonBean squareBean = new CommonBean();
							squareBean.mRid = 1;
							squareBean.mName = "广场舞";
							squareBean.mFrPath = "推荐-广场舞-专辑";
							Fragment dang = GCWAllAlbumFrg.newInstance(squareBean, true);
							NavigationUtils.showMainFragment(dang, "AllAlbumFrg");
						} else if (1014 == bean.mRid) {//Download
							bean.mFrPath = "推荐-下载";
							// Build.MANUFACTURER is compared case-sensitively against two exact
							// names. A match gets the V2 download fragment, and everything else
							// gets the original one.
							String model = Build.MANUFACTURER;
							if(model.equals("vivo") || model.equals("OPPO")){
								Fragment dvFrg = new DownloadVideoDetailFrgV2();
								dvFrg.setArguments(bean.toBundle());
								NavigationUtils.showMainFragment(dvFrg, "DownloadVideoDetailFrgV2");
							}else{
								Fragment dvFrg = new DownloadVideoDetailFrg();
								dvFrg.setArguments(bean.toBundle());
								NavigationUtils.showMainFragment(dvFrg, "DownloadVideoDetailFrg");
							}
						} else if (1013 == bean.mRid) {//Browsing history
							PlayHistoryFrg historyFrg = PlayHistoryFrg.newInstanceWithArgs(true, "推荐-浏览历史");
							NavigationUtils.showMainFragment(historyFrg, "PlayHistoryFrg");
						} else if (1017 == bean.mRid) {//Opera selection
							OperaAllAlbumFrg allAlbumFrg = OperaAllAlbumFrg.newShowTitleInstance(bean);
							NavigationUtils.showMainFragment(allAlbumFrg, "OperaAllAlbumFrg");
						}else if(1018 == bean.mRid){//Accompaniment selection
							Fragment banFrg = BanZouSelectFrg.newInstance(true);
							NavigationUtils.showMainFragment(banFrg, "BanZouSelectFrg");
						}else if(1019 == bean.mRid){//Favorites
							// Favorites require login. The early return starts login and also
							// skips the click event at the end of this handler.
							if(!UserManager.getInstance().isLoggedIn()){
								PhoneLoginUtils.getInstance().login(10004);
								return;
							}
							Fragment myFavFrg = MyFavoriteFrg.newInstanceWithArgs(true, "推荐-收藏");
							NavigationUtils.showMainFragment(myFavFrg, "BanZouSelectFrg");
						}
						break;
				}
				AnalyticsManager.Ins_Analytics.sendEvent("recommend_page_circle_click", bean.mName);
			}
		});
    }

	/**
	 * When the banner is disabled, it is hidden and bannerAdapter stays null, and
	 * createContentView2 then sets that null adapter. Otherwise, one ImageView is inflated per
	 * banner, so a page position indexes the banners list directly.
	 */
	private void setupTopBanner(View root){
		topBanner = root.findViewById(R.id.top_banner);
		if (!AdManager.getInstance().isTopBannerEnabled()) {
			topBanner.setVisibility(View.GONE);
			return;
		}
		List<RecommendBean> banners = AdManager.getInstance().getTopBannerList();
		List<View> bannerContainer = new ArrayList<>();
		for (int i = 0; i < banners.size(); i++) {
			ImageView iv = (ImageView) LayoutInflater.from(getAct()).inflate(R.layout.top_banner_item, topBanner, false);
			ImageLoader2.display(banners.get(i).pic, iv);
			bannerContainer.add(iv);
		}
		bannerAdapter = new ViewPagerAdapter(bannerContainer, new OnItemClickListener() {
			@Override
			public void onItemClick(View bannerView, int position) {
				RecommendBean item = banners.get(position);
				String insType = item.type;
				// Banner types other than web pages, vip and the wheel game do nothing on click.
				switch (insType) {
					case "web_url":
						AnalyticsManager.Ins_Analytics.sendEvent("EVENT_CLICK_GO_WEB", item.desp);
						// A banner whose description equals this text opens the questionnaire
						// dialog instead of loading its URL.
						if("戏曲多多问卷调查".equals(item.desp)){
							AnalyticsManager.Ins_Analytics.sendEvent("SHOW_QUESTIONNAIRE_DIALOG", "顶部轮播图");
							JoinQuestionnaireDialog dialog = new JoinQuestionnaireDialog();
							dialog.show(getChildFragmentManager(), "JoinQuestionnaireDialog");
						}else {
							Intent intent = new Intent(getAct(), WebViewActivity.class);
							intent.putExtra("url", item.goUrl);
							intent.putExtra("title", item.desp);
							getAct().startActivity(intent);
						}
						break;
					case "vip":
						VipActivity.start(getAct());
						AnalyticsManager.Ins_Analytics.sendEvent("ENTER_VIP_PAGE_FROM", "recommend_top_banner");
						break;
					case "wheel_game":
						// An AdManager setting chooses which of the two lottery activities opens.
						// The same choice is made for the lottery row in the video list.
						if(AdManager.getInstance().useLotteryActivity()){
							LotteryActivity.start(getAct());
						}else{
							LotteryActivityXcoin.start(getAct());
						}
						AnalyticsManager.Ins_Analytics.sendEvent("ENTER_WHEEL_GAME_FROM", "recommend_top");
						break;
				}
			}
		});
	}
	/**
	 * The bean travels as the fragment's argument bundle.
	 */
	public static RecommendFrg newInstance(CommonBean aInfo) {
		RecommendFrg frg = new RecommendFrg();
		frg.setArguments(aInfo.toBundle());
		return frg;
	}

	/**
	 * This is called when artists arrive or when a first load needs settling. It records the
	 * artist count on the adapter, then either attaches the adapter (when this call finishes the
	 * first load), waits, or inserts the artist rows.
	 */
	private void notifyArtistsData() {//明星
		if (recyclerView != null && recommendAdapter != null && artistList.size() != 0) {
			// Each non-empty section adds two extra rows and its ad rows from adsForCount. For
			// example, if adsForCount gives 0, 6 album rows and 8 video rows start the artists at
			// 6+2+8+2+1 = 19.
			int artistStartPos = recommendAdapter.getRepertoryCount() + (recommendAdapter.getRepertoryCount() == 0 ? 0 : 2);
			int artistStartPosTemp = artistStartPos + recommendAdapter.adsForCount(recommendAdapter.getRepertoryCount(), 3);
			int newlyLoadedArtistCount = artistList.size();//获取本列表的实际数据总数

			//名家列表的插入位置
			int artistStap1 = artistStartPosTemp + recommendAdapter.getVideoCount() +
					(recommendAdapter.getVideoCount() == 0 ? 0 : 2) +
					recommendAdapter.adsForCount(recommendAdapter.getVideoCount(), 2) + 1;

			// The count is set even when this call returns early below, so whichever section
			// settles the first load sees the artists already counted.
			recommendAdapter.setArtistCount(newlyLoadedArtistCount);

			// While either other section is still loading on the first load, this call leaves
			// attaching to the request that ends last.
			if (firstLoad && (videoLoading || repertoryLoading)) {
				if (repertoryLoading){
					Logger.log(TAG, "notifyArtistsData：first load data ExpertList is retrieving");
				}

				if (videoLoading){
					Logger.log(TAG, "notifyArtistsData：first load data HotList is retrieving");
				}

				return;
			}
			if (firstLoad) {//Judging from the three sets of data,we're going to show the data after all the data is returned so that all the data can be stored in the list
				//当第一次且另外两个列表已加载完时会直接执行这里
				Logger.log(TAG, "notifyArtistsData：first load data finish");
				firstLoad = false;
				recyclerView.setAdapter(recommendAdapter);
				refreshLayout.setRefreshing(false);
				if (refreshing) {
					refreshing = false;
				}
				setState(STATE_SUCCESS);
			} else {
				Logger.log(TAG, "notifyArtistsData：success");
				recommendAdapter.notifyItemRangeInserted(artistStap1, newlyLoadedArtistCount);
			}
		} else if (artistList.size() == 0 && videoList.size() == 0 && repertoryList.size() == 0) {
			// This state is reached only when this section has no rows and the other two lists are
			// empty as well.
			setState(STATE_ERROR);
		}
	}

	/**
	 * This mirrors notifyArtistsData for the album section: it stores the album count, then either
	 * finishes the first load or inserts rows after the video section.
	 */
	private void notifyRepertoryData() {//剧目
		if (recyclerView != null && recommendAdapter != null && repertoryList.size() != 0) {

			//这边只是给repertory list的item数量赋了值
			int repertoryItemTotal = repertoryList.size();
			recommendAdapter.setRepertoryCount(repertoryItemTotal);

			// These are the ad rows that adsForCount gives for the album rows at every third item.
			int repPosStep1 = recommendAdapter.adsForCount(recommendAdapter.getRepertoryCount(), 3);
			int repPosStep2 = recommendAdapter.getRepertoryCount() + repPosStep1
					+ recommendAdapter.getVideoCount() +
					(recommendAdapter.getVideoCount() == 0 ? 0 : 2);
			// This is the start row for the inserted albums: the video rows, their ads and their
			// two extra rows, the album rows and their ads, plus one.
			int newRepPos = repPosStep2 + recommendAdapter.adsForCount(recommendAdapter.getVideoCount(), 2) + 1;

			int loadRepStartPos = recommendAdapter.getRepertoryCount()+repPosStep1;

			// On the first load, the album count is kept and the call returns while artists or
			// videos are still loading.
			if (firstLoad) {
				if (artistLoading || videoLoading){
					if (artistLoading){
						Logger.log(TAG, "notifyHotRepertoryData：first load data Artistlist is retrieving");
					}

					if (videoLoading){
						Logger.log(TAG, "notifyHotRepertoryData：first load data HotList is retrieving");
					}

					return;
				}
			}
			if (firstLoad) {
				Logger.log(TAG, "notifyHotRepertoryData：first load data finish");
				firstLoad = false;
				recyclerView.setAdapter(recommendAdapter);
				refreshLayout.setRefreshing(false);
				if (refreshing) {
					refreshing = false;
				}
				setState(STATE_SUCCESS);
			} else {
				Logger.log(TAG, "notifyHotRepertoryData：success");
				recommendAdapter.notifyItemRangeInserted(newRepPos, loadRepStartPos);
			}
		} else if (artistList.size() == 0 && videoList.size() == 0 && repertoryList.size() == 0) {
			// The page switches to the error state only when all three lists are empty.
			setState(STATE_ERROR);
		}
	}

	/**
	 * On the first load the other lists waited for settled, the request that ended last; they are
	 * shown now. The videos were counted when they came, so from none the count is not grown again.
	 */
	private void showWaitingLists(Object settled) {
		// Once one of these calls attaches the adapter and clears firstLoad, the checks after it
		// skip. A waiting section's count was already stored when its data came.
		if (firstLoad && settled != artistList) {
			notifyArtistsData();
		}
		if (firstLoad && settled != repertoryList) {
			notifyRepertoryData();
		}
		if (firstLoad && settled != videoList && recommendAdapter != null) {
			recommendAdapter.setVideoCount(0);
			notifyVideoData(false);
		}
	}

	/**
	 * @param expandEvent 为true时显示全部视频
	 */
	private void notifyVideoData(boolean expandEvent) {
		// The video section grows in steps. The first call shows 8 rows and each later call adds
		// 12. An expand event shows every row in displayList.
		if (recyclerView != null && recommendAdapter != null && videoList.size() != 0) {
			int videoItemTotal;
			if (recommendAdapter.getVideoCount() == 0) {
				videoItemTotal = 8;
			} else {
				videoItemTotal = recommendAdapter.getVideoCount() + 12;
			}

			if (expandEvent) {
				videoItemTotal = displayList.size();
			}

			// These are the rows shown before this call: the old video count plus its ads, with
			// adsForCount placing ads at every second item.
			int adNum = recommendAdapter.adsForCount(recommendAdapter.getVideoCount(), 2);//ads count
			int adsStartPos = adNum + recommendAdapter.getVideoCount();//Record the current position of the data (get the location of the delete data)
			// The count is capped at displayList.size(), the rows with the entry. For example, 20
			// videos already showing, plus 12, with only 25 loaded gives 25.
			int newVideoCount = videoItemTotal > displayList.size() ? displayList.size() : videoItemTotal;//Care about whether the total number of pieces of data exceeds
			// The adapter reads the new count from here on, so everything computed after this line
			// uses the new size.
			recommendAdapter.setVideoCount(newVideoCount);//数据总数更改, 有了准确数值

			int adsStartPosTemp = adsStartPos;
			int adsEndPos = recommendAdapter.adsForCount(recommendAdapter.getVideoCount(), 2);
			int delItemStartPos;
			// delItemStartPos is the number of rows added, counting ads. For example, with no ads,
			// going from 8 to 20 gives 12, so the footer lands at 1 + 8 + 12 = 21.
			if (recommendAdapter.getVideoCount() - adsStartPosTemp == 0) {
				delItemStartPos = adNum;
			} else {
				delItemStartPos = recommendAdapter.getVideoCount() + adsEndPos - adsStartPosTemp;
			}

			// Footer status 4 is set only when the server has no further page and every loaded row
			// is already shown. Otherwise, status 3 is set.
			if (!videoList.HasMore() && recommendAdapter.getVideoCount() >= displayList.size()) {
				recommendAdapter.setLoadMoreStatus(4, (1 + adsStartPos + delItemStartPos));
			} else {
				recommendAdapter.setLoadMoreStatus(3, (1 + adsStartPos + delItemStartPos));
			}

			// The video count is kept even while the other sections are still loading on the first
			// load. The section that ends last attaches the adapter.
			if (firstLoad) {
				if (repertoryLoading || artistLoading) {
					if (repertoryLoading){
						Logger.log(TAG, "notifyHotVideoData：first load data Expertlist isRetrieving");
					}

					if (artistLoading){
						Logger.log(TAG, "notifyHotVideoData：first load data Artistlist isRetrieving");
					}

					return;
				}
			}
			if (firstLoad) {
				Logger.log(TAG, "notifyHotVideoData：first load data finish");
				firstLoad = false;
				recyclerView.setAdapter(recommendAdapter);
				refreshLayout.setRefreshing(false);
				if (refreshing) {
					refreshing = false;
				}
				setState(STATE_SUCCESS);
			} else {
				Logger.log(TAG, "notifyHotVideoData：success");
				// The new rows are inserted after the old ones, starting at 0 when none were shown
				// before. The footer and the title row at position 0 are then rebound through
				// payloads rather than fully redrawn.
				recommendAdapter.notifyItemRangeInserted(adsStartPos == 0 ? 0 : 1 + adsStartPos, recommendAdapter.getVideoCount() - adsStartPos == 0 ? adNum : recommendAdapter.getVideoCount() + adsEndPos - adsStartPos);
				recommendAdapter.notifyItemChanged(1 + adsStartPos + delItemStartPos, "payload_load_more_status");
				recommendAdapter.setTitleStatus(1, 0);
				recommendAdapter.notifyItemChanged(0, "payload_load_title_status");
				// This is compared with the video tab's name, so the label is reset only while the
				// floating title shows the video section.
				if ("热门视频".equals(titleText.getText().toString())) {//重置展开按钮为“收起”
					collapseExpandText(0);
				}
			}
		} else if (artistList.size() == 0 && videoList.size() == 0 && repertoryList.size() == 0) {
			setState(STATE_ERROR);
		}
	}

	/**
	 * Works out which section the floating title names. For the video section the target is 0, and
	 * for albums it is the row after the video rows, their ads and their two extra rows. For
	 * artists, the album rows and their ads are added as well. An unknown title gives -1.
	 */
	private void toggleExpand() {
		int scrollPos = 0;
		String tabTitle = titleText.getText().toString();
		if (tabTitle.equals(tabList.get(0).mName)) {
			//第一个标签的位置为0
		} else if (tabTitle.equals(tabList.get(1).mName)) {
			int startPos = recommendAdapter.getVideoCount();
			startPos += (recommendAdapter.getVideoCount() == 0 ? 0 : 2);
			int adNum = recommendAdapter.adsForCount(recommendAdapter.getVideoCount(), 2);
			scrollPos = startPos + adNum;
		} else if (tabTitle.equals(tabList.get(2).mName)) {
			//Retrieve the video count
			int startPos = recommendAdapter.getVideoCount() + (recommendAdapter.getVideoCount() == 0 ? 0 : 2);
			//接下来就开始处理Rep列表
			int startPos2 = startPos + recommendAdapter.adsForCount(recommendAdapter.getVideoCount(), 2)
					+ recommendAdapter.getRepertoryCount();
			// The two extra rows are counted only when the album section is non-empty, matching
			// the section offsets in the notify methods.
			startPos2 += (recommendAdapter.getRepertoryCount() == 0 ? 0 : 2);
			int adNum = recommendAdapter.adsForCount(recommendAdapter.getRepertoryCount(), 3);
			scrollPos = startPos2 + adNum;
		} else {
			scrollPos = -1;
		}
		// Without a listener the label is not changed and no event is sent.
		if (expandListener == null) {
			return;
		}
		// The event carries the label as it reads before the change below.
		AnalyticsManager.Ins_Analytics.sendEvent("recommend_expend_click", expandText.getText().toString());
		// When the label reads "展开", it flips and every loaded video is shown. Otherwise, the
		// section is trimmed back to 8 rows.
		if ("展开".equals(expandText.getText().toString())) {
			expandText.setText("收起");
			expandIcon.setImageResource(R.drawable.icon_expand_un);
			expandListener.onCollapseClick(scrollPos);
		} else {
			expandText.setText("展开");
			expandIcon.setImageResource(R.drawable.icon_expand);
			expandListener.onExpandClick(scrollPos);
		}
	}

	/**
	 * An empty parse leaves nothing pending. If the video request is still running, the rooms wait
	 * for onVideosLoaded to insert them. Otherwise, the first room is inserted now and the whole
	 * list is rebound.
	 */
	private void onLiveRoomsLoaded(JSONObject rst) {
		liveLoading = false;
		liveRoomList.clear();
		String dataStr = JsonUtils.getString(rst, "data", "");
		List<RoomInfo> roomList = JsonUtils2.parseArray(dataStr, RoomInfo.class);
		if (CollectionUtils.isEmpty(roomList)) {
			return;
		}
		if (videoLoading) {
			liveRoomList.addAll(roomList);
		} else {
			insertLiveRoom(roomList.get(0));
			recommendAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 请求热门名家
	 */
	private void loadArtists(boolean refresh) {
		// This guard lets only one artist request run at a time. The flag is cleared by
		// onArtistsLoaded or by the error callback.
		if (artistLoading) {
			return;
		}
		artistLoading = true;
		int rid = tabList.get(2).mRid;
		RequestUrl request = NetworkApi.getRecommendList(rid, artistPage, pageSize);
		// Cache and remote results both go to onArtistsLoaded with the failed flag cleared.
		DuoHttpRequestFactory.newJsonRequest().asyncGet(request, new CacheListener<JSONObject>() {
			@Override
			public void onCacheResult(JSONObject object) {
				artistFailed = false;
				onArtistsLoaded(object);
			}
		}, true, new RemoteListener<JSONObject>() {
			@Override
			public void onRemoteStart() {
			}

			@Override
			public void onRemoteResult(JSONObject object) {
				artistFailed = false;
				onArtistsLoaded(object);
			}
		}, new ErrorListener() {
			@Override
			public void onError(HttpError error) {
				artistLoading = false;
				artistFailed = true;
				// The section that fails while others are still loading defers to them. The last
				// request to end decides whether to show the error, or to show its own data and
				// settle the ones that waited.
				if (videoLoading || repertoryLoading) {
					return;
				}
				if (videoFailed && repertoryFailed) {
					onLoadError(error, false);
				} else {
					notifyArtistsData();
					showWaitingLists(artistList);
				}
			}
		}, refresh);
	}

	/**
	 * 请求热门视频
	 */
	private void loadVideos(boolean refresh) {//Load video data
		if (videoLoading) {
			return;
		}
		videoLoading = true;
		int rid = tabList.get(0).mRid;
		// Video pages use the base class's pageIndex, which onVideosLoaded advances, while the
		// other two sections keep their own counters.
		RequestUrl request = NetworkApi.getRecommendList(rid, pageIndex, pageSize);
		DuoHttpRequestFactory.newJsonRequest().asyncGet(request, new CacheListener<JSONObject>() {
			@Override
			public void onCacheResult(JSONObject object) {
				videoFailed = false;
				onVideosLoaded(object);
			}
		}, true, new RemoteListener<JSONObject>() {
			@Override
			public void onRemoteStart() {
			}

			@Override
			public void onRemoteResult(JSONObject object) {
				videoFailed = false;
				onVideosLoaded(object);
			}
		}, new ErrorListener() {
			@Override
			public void onError(HttpError error) {
				videoLoading = false;
				videoFailed = true;
				if (artistLoading || repertoryLoading) {
					return;
				}
				if (artistFailed && repertoryFailed) {
					onLoadError(error, false);
				} else {
					notifyVideoData(false);
					showWaitingLists(videoList);
				}
			}
		}, refresh);
	}

	/**
	 * Requests the album section with the same single-flight guard and the same error rules as the
	 * artist and video requests.
	 */
	private void loadRepertory(boolean refresh) {//Hot repertoire
		if (repertoryLoading) {
			return;
		}
		repertoryLoading = true;
		int rid = tabList.get(1).mRid;
		RequestUrl request = NetworkApi.getRecommendList(rid, repertoryPage, pageSize);
		DuoHttpRequestFactory.newJsonRequest().asyncGet(request, new CacheListener<JSONObject>() {
			@Override
			public void onCacheResult(JSONObject object) {
				repertoryFailed = false;
				onRepertoryLoaded(object);
			}
		}, true, new RemoteListener<JSONObject>() {
			@Override
			public void onRemoteStart() {
			}

			@Override
			public void onRemoteResult(JSONObject object) {
				repertoryFailed = false;
				onRepertoryLoaded(object);
			}
		}, new ErrorListener() {
			@Override
			public void onError(HttpError error) {
				repertoryLoading = false;
				repertoryFailed = true;
				if (videoLoading || artistLoading) {
					return;
				}
				// onLoadError is used only when the other two sections also failed. Otherwise, the
				// albums already held are shown and the waiting sections are settled.
				if (videoFailed && artistFailed) {
					onLoadError(error, false);
				} else {
					notifyRepertoryData();
					showWaitingLists(repertoryList);
				}
			}
		}, refresh);

	}

	/**
	 * Asks for a single live room. Its result only changes the first video row, so an error defers
	 * to any section request still in flight.
	 */
	private void loadLiveRooms(boolean refresh) {
		if (liveLoading) {
			return;
		}
		liveLoading = true;
		RequestUrl liveRequest = NetworkApi.getLivebcList(-1, 0, 1);
		DuoHttpRequestFactory.newJsonRequest().asyncGet(liveRequest, new CacheListener<JSONObject>() {
			@Override
			public void onCacheResult(JSONObject object) {
				livebcRetry = false;
				onLiveRoomsLoaded(object);
			}
		}, true, new RemoteListener<JSONObject>() {
			@Override
			public void onRemoteStart() {
			}

			@Override
			public void onRemoteResult(JSONObject object) {
				livebcRetry = false;
				onLiveRoomsLoaded(object);
			}
		}, new ErrorListener() {
			@Override
			public void onError(HttpError error) {
				liveLoading = false;
				livebcRetry = true;
				// The live request never settles the first load itself. It shows the error only
				// when every section failed, and otherwise grows the video section.
				if (videoLoading || artistLoading || repertoryLoading) {
					return;
				}
				//全部请求失败时提示错误
				if (artistFailed && repertoryFailed && videoFailed) {
					onLoadError(error, false);
				} else {
					notifyVideoData(false);
				}
			}
		}, refresh);
	}

	/**
	 * Sets the label to "收起" if it reads anything else. A missing adapter stops it before the
	 * label is touched.
	 */
	private void collapseExpandText(int deleteItemPosition) {
		if (recommendAdapter == null) {
			return;
		}
		if (expandText != null && !"收起".equals(expandText.getText().toString())) {
			expandText.setText("收起");
			expandIcon.setImageResource(R.drawable.icon_expand_un);
		}
	}

	/**
	 * Tag 1 shows "收起" and tag 2 shows "展开". Any other value leaves the label unchanged.
	 */
	private void onExpandStateChanged(Integer tag) {

		switch (tag) {
			case 1:

				expandText.setText("收起");
				expandIcon.setImageResource(R.drawable.icon_expand_un);
				break;
			case 2:
				expandText.setText("展开");
				expandIcon.setImageResource(R.drawable.icon_expand);
				break;
		}
	}

	/**
	 * Rebuilds the RoomInfo from a row made by insertLiveRoom, reading follower and viewer counts
	 * back from mPraiseCount and mPlayCount.
	 */
	private void openLiveRoom(CommonBean liveBean) {
		RoomInfo roomInfo = new RoomInfo();
		SimpleUserInfo streamer = new SimpleUserInfo(liveBean.mPname, liveBean.mPid, liveBean.mPImgUrl);
		streamer.followers = liveBean.mPraiseCount;
		roomInfo.streamer = streamer;
		roomInfo.room_name = liveBean.mName;
		roomInfo.room_pic = liveBean.mImgUrl;
		roomInfo.member_cnt = liveBean.mPlayCount;
		roomInfo.livebc_id = liveBean.mRid;
		AudienceActivity.startSingleRoom(MainActivity.getInstance(), roomInfo);
	}

	/**
	 * The adapter's footer callbacks land here, and toggleExpand also calls the last two methods
	 * directly.
	 */
	class ExpandListener implements RecommendListAdapter.OnFooterListener {

		@Override
		public void onLoadMoreClick(int position) {
			if (recommendAdapter == null) {
				return;
			}
			if (videoList != null && videoList.size() > 0) {
				AnalyticsManager.Ins_Analytics.sendEvent("recommend_page_pickup_click");
				// Trims the video section back to 8 rows, or fewer if fewer are loaded, and
				// removes the rows past the new end. For example, with no ads, going from 20 rows
				// gives position 9, and 20 + 1 - 9 = 12 rows are removed.
				int delItemTempStart = recommendAdapter.adsForCount(recommendAdapter.getVideoCount(), 2) + recommendAdapter.getVideoCount();
				recommendAdapter.setVideoCount(displayList.size() < 8 ? displayList.size() : 8);
				position = recommendAdapter.getVideoCount() + recommendAdapter.adsForCount(recommendAdapter.getVideoCount(), 2) + 1;
				recommendAdapter.notifyItemRangeRemoved(position, delItemTempStart + 1 - position);
				recommendAdapter.setLoadMoreStatus(3, position);
				recommendAdapter.notifyItemChanged(position, "payload_load_more_status");
				recommendAdapter.setTitleStatus(2, 0);
				recommendAdapter.notifyItemChanged(0, "payload_load_title_status");
				recyclerView.scrollToPosition(0);
			}
		}

		@Override
		public void onRetryClick(int position) {
			if (recommendAdapter == null) {
				return;
			}
			if (videoList == null) {
				return;
			}
			AnalyticsManager.Ins_Analytics.sendEvent("recommend_page_loadmore_click");
			// A new page is fetched when adding 12 would reach the loaded total and the server has
			// more. For example, 20 shown with 30 loaded gives 32 >= 30. If every row is shown,
			// the footer switches to status 4. Otherwise, the section grows from data already
			// loaded.
			if (recommendAdapter.getVideoCount() + 12 >= videoList.size() && videoList.HasMore()) {//Is the accumulated result >= list total length && load more data exists?
				loadVideos(false);
			} else if (recommendAdapter.getVideoCount() == displayList.size()) {
				recommendAdapter.setLoadMoreStatus(4, position);
				recommendAdapter.notifyItemChanged(position, "payload_load_more_status");
			} else {
				notifyVideoData(false);
			}
		}

		@Override
		public void onExpandClick(int delItemPosition) {
			if (recommendAdapter == null) {
				return;
			}
			if (videoList != null && videoList.size() > 0) {
				// The trim matches onLoadMoreClick, but this path also collapses the app bar and
				// sends no click event.
				int delItemTempStart = recommendAdapter.adsForCount(recommendAdapter.getVideoCount(), 2) + recommendAdapter.getVideoCount();
				recommendAdapter.setVideoCount(displayList.size() < 8 ? displayList.size() : 8);//设置初始化展开视频个数
				int pos = recommendAdapter.getVideoCount() + recommendAdapter.adsForCount(recommendAdapter.getVideoCount(), 2) + 1;
				recommendAdapter.notifyItemRangeRemoved(pos, delItemTempStart + 1 - pos);
				recommendAdapter.setLoadMoreStatus(3, pos);
				recommendAdapter.notifyItemChanged(pos, "payload_load_more_status");
				recyclerView.scrollToPosition(0);
				recommendAdapter.setTitleStatus(2, 0);
				recommendAdapter.notifyItemChanged(0, "payload_load_title_status");
				if (appBarLayout != null) {
					appBarLayout.setExpanded(false);
				}
			}
		}

		@Override
		public void onCollapseClick(int delItemPosition) {
			if (recommendAdapter == null) {
				return;
			}
			if (videoList == null) {
				return;
			}
			// Every loaded row in displayList is shown at once, and the app bar is collapsed.
			notifyVideoData(true);
			if (appBarLayout != null) {
				appBarLayout.setExpanded(false);
			}
		}
	}

	/**
	 * Returning true tells the base class that this page has data to load.
	 */
	protected boolean needsDataLoad() {
		return true;
	}

	@Override
	protected View createContentView2(ViewGroup container) {
		// The order matters here. setupTopBanner assigns both topBanner and bannerAdapter before
		// the adapter is set, and tabList must exist before the list adapter and the title text
		// read it.
		View rootView = getInflater().inflate(R.layout.fragment_home_sub, container, false);
		appBarLayout = rootView.findViewById(R.id.app_bar_layout);
		headerRecyclerView = rootView.findViewById(R.id.head_recycler_view);
		setupTopBanner(rootView);
		topBanner.setAdapter(bannerAdapter);

		refreshLayout = rootView.findViewById(R.id.refresh_layout);
		recyclerView = rootView.findViewById(R.id.recycler_view);

		floatTitle = rootView.findViewById(R.id.float_title);
		expandText = rootView.findViewById(R.id.tv_expend);
		titleText = rootView.findViewById(R.id.title_tv);
		expandIcon = rootView.findViewById(R.id.iv_expend);
		expandLayout = rootView.findViewById(R.id.ll_expend);
		expandLayout.setVisibility(View.VISIBLE);
		expandLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleExpand();
			}
		});
		tabList = createHotTabs();

		// The adapter receives these exact list objects and renders as many rows as the counts set
		// on it. It therefore sees later additions, but shows them only after a setXxxCount call.
		recommendAdapter = new RecommendListAdapter(getAct(), tabList, displayList, videoList, repertoryList, artistList);

		recommendAdapter.setRecyclerView(recyclerView);

		expandListener = new ExpandListener();
		recommendAdapter.setOnFooterListener(expandListener);
		recommendAdapter.setOnItemClickListener(new RecommendListAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(RecyclerView.ViewHolder holder, int position) {
				// Album clicks stamp the page's name and id onto the album bean before opening it.
				if (holder instanceof RecommendListAdapter.RepertoryViewHolder) {
					if(repertoryList.size() <= position){
						return;
					}
					CommonBean item = repertoryList.get(position);
					if (item == null) {
						return;
					}
					item.mPname = mResBean.mName;
					item.mPid = mResBean.mRid;
					AlbumSubHomeFrg frg = AlbumSubHomeFrg.newInstance(item, true);
					NavigationUtils.showMainFragment(frg, "AlbumSubHomeFrg");
					if (mResBean != null && !StringUtils.isEmpty(mResBean.mName)) {
						HashMap<String, String> map = new HashMap<>();
						map.put(mResBean.mRid + "", item.mName);
						map.put("all", item.mName);
						AnalyticsManager.Ins_Analytics.sendEvent("EVENT_REPERTORY_CLICK_EVENT", map);
					}
					EventLogger.logRepertoryClick(item.mRid);
				} else if (holder instanceof RecommendListAdapter.VideoViewHolder) {//Short Video Column
					// Assumes displayList is non-empty whenever a video row can be clicked.
					CommonBean lastOne = displayList.get(0);
					//首项为直播
					if ("livebc".equals(lastOne.mType)) {
						if (position == 0) {//Click a live broadcast
							openLiveRoom(lastOne);
							AnalyticsManager.Ins_Analytics.sendEvent("enter_livebc_from","recommend");
							return;
						}
						// A live or lottery entry occupies row 0, so the position is shifted to
						// index videoList. For example, tapping row 3 plays videoList item 2.
						position -= 1;
					}else if("lottery".equals(lastOne.mType)){
						if (position == 0) {
							if(AdManager.getInstance().useLotteryActivity()){
								LotteryActivity.start(getAct());
							}else{
								LotteryActivityXcoin.start(getAct());
							}
							AnalyticsManager.Ins_Analytics.sendEvent("ENTER_WHEEL_GAME_FROM", "recommend");
							return;
						}
						position -= 1;
					}
					// Sets the shared AppState.isVideoPlayLoad flag just before playback starts
					// from the tapped index.
					AppState.isVideoPlayLoad = true;
					PlayerManager.getVideoController().play(buildCollectionItem(), videoList, position);
				} else if (holder instanceof RecommendListAdapter.ArtistViewHolder) {
					onArtistClick(position);
				}
			}
		});

		appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
			@Override
			public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
				// Pull-to-refresh is enabled only while the app bar is fully expanded (offset 0).
				// A downward drag on a collapsed bar therefore expands the bar rather than
				// refreshing.
				if (verticalOffset >= 0) {
					refreshLayout.setEnabled(true);
				} else {
					refreshLayout.setEnabled(false);
				}
			}
		});
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				refreshAll();
			}
		});

		// The grid has 12 columns, so the adapter's span sizes decide how many items share a row.
		gridManager = new GridLayoutManager(getAct(), 12);//第二个参数是列数
		recyclerView.setLayoutManager(gridManager);
		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
				// 获取悬浮标题高度
				floatTitleHeight = floatTitle.getHeight();
			}

			@Override
			public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				// 标题栏偏移设置
				View view;
				// 先获取第一个可见view的position
				int firstPosition = gridManager.findFirstVisibleItemPosition();
				// 取第二个view
				if (firstPosition + 1 < recommendAdapter.getItemCount() && recyclerView.findViewHolderForLayoutPosition(firstPosition + 1) != null) {

					// The second visible row is checked because it is the one that pushes the
					// floating title up.
					view = recyclerView.findViewHolderForLayoutPosition(firstPosition + 1).itemView;
				} else {
					return;
				}
				if (view == null) {
					return;
				}
				Logger.log("position", firstPosition + "");

				// 超出视频区域就不需要判断
				if (firstPosition >= (recommendAdapter.getVideoCount() + recommendAdapter.adsForCount(recommendAdapter.getVideoCount(), 2) + 2)) {
					// Below the video section and its title rows, the floating title is left where
					// it is.
					return;
				}

				RecyclerView.ViewHolder childHolder = recyclerView.getChildViewHolder(view);
				// When a title row's top comes within the floating title's height, the title is
				// pushed up by the overlap. For example, a height of 120 and a top of 80 give Y
				// -40.
				if (view.getTop() <= floatTitleHeight && childHolder instanceof RecommendListAdapter.TitleViewHolder) {
					floatTitle.setY(-(floatTitleHeight - view.getTop()));
				} else {
					floatTitle.setY(0);
				}

				// When the first visible row changes, the offset is reset to avoid a stale shift.
				if (lastFirstPosition != gridManager.findFirstVisibleItemPosition()) {
					lastFirstPosition = gridManager.findFirstVisibleItemPosition();
					floatTitle.setY(0);
				}

				// The flag is true only for scrolls towards the top (negative dy).
				if (dy < 0) {
					scrolledUp = true; // mark up when scrolling towards the top
				} else {
					scrolledUp = false;
				}
			}
		});
		titleText.setText(tabList.get(0).mName);

		return rootView;
	}

	@Override
	protected void onVisibilityChanged(boolean isVisible) {
		super.onVisibilityChanged(isVisible);
		// No page events are sent before the view exists.
		if (!viewCreated) {
			return;
		}
		if (isVisible) {
			AnalyticsManager.Ins_Analytics.onPageStart("RecommendFrg");
		} else {//不可见
			AnalyticsManager.Ins_Analytics.onPageEnd("RecommendFrg");
		}
	}

	@Override
	protected void onLoadError(HttpError error, boolean showToast) {
		// The error state is shown when any one of the three lists is empty. Only when all three
		// hold data does it stop the refresh spinner and show a toast instead.
		if (videoList.size() == 0 || repertoryList.size() == 0 || artistList.size() == 0) {
			setState(STATE_ERROR);
			return;
		}
		refreshLayout.setRefreshing(false);
		CustomToast.show("加载失败");
		return;
	}

	@Override
	protected void initData() {//开始加载数据的地方
		// The loading state is set before the three requests start, and the first one
		// to finish sets success.
		setState(STATE_LOADING);

		// The three section requests run in parallel, and their order here does not decide which
		// one settles the first load.
		loadVideos(false);
		loadRepertory(false);
		loadArtists(false);

		// The AdManager entry type decides the first video row. A lottery entry is put at index 0
		// at once, while a live entry needs its own request.
		if("wheel_game".equals(AdManager.getInstance().getRecommendEntryType())){
			CommonBean lotteryBean = new CommonBean();
			lotteryBean.mName = "lottery";
			lotteryBean.mImgUrl = AdManager.getInstance().getRecommendEntryImage();
			lotteryBean.mType = "lottery";
			displayList.add(0, lotteryBean);
		}else if("livebc".equals(AdManager.getInstance().getRecommendEntryType())){
			loadLiveRooms(false);
		}

	}

	@Override
	protected void resetData() {
		// Same resets as refreshAll, but no request is started here.
		refreshing = true;
		pageIndex = 0;
		artistPage = 0;
		repertoryPage = 0;
		firstLoad = true;
		if (recommendAdapter != null) {
			recommendAdapter.clearStatus();
		}
	}

	/**
	 * An empty or null parse result ends the request too, and keeps the artists already shown.
	 */
	protected void onArtistsLoaded(JSONObject rst) {
		//Fill in the parsing of artist data
		DuoList<ArtistBean> artists = DuoListParser.getInstance().parseDuoList(rst, ArtistBean.class);
		// On a refresh, the old artists and their adapter count are cleared only when replacement
		// data has arrived. artistPage advances only after a non-empty page.
		if (artists != null && artists.size() > 0) {
			if (refreshing) {
				artistList.clear();
				if (recommendAdapter != null) {
					recommendAdapter.setArtistCount(0);
					recommendAdapter.notifyDataSetChanged();
				}
			}
			artistList.addAll(artists);
			artistList.setHasMore(artists.HasMore());
			artistLoading = false;
			notifyArtistsData();
			artistPage++;
		} else {
			artistLoading = false;
			// An empty reply settles the first load only when the other sections are done.
			// Otherwise, the section that ends last does so.
			if (!videoLoading && !repertoryLoading) {
				showWaitingLists(artistList);
			}
		}
	}

	protected void onVideosLoaded(JSONObject rst) {//Video data here
		// One response fills two lists. "list" holds the section's videos and "recommend_list"
		// holds the header entries. The local videoList shadows the field, which is why the field
		// is written as this.videoList.
		CommonBeanList rst2 = CommonBeanParser.getInstance().parseList(rst, "list", mResBean.mName);
		ArrayList<CommonBean> videoList = CommonBeanParser.getInstance().parseList(rst, "recommend_list", mResBean.mName);
		if (!CollectionUtils.isEmpty(videoList)) {
			if(!AdManager.getInstance().isLivebcEnabled()){
				// With live disabled, only the first "livebc" header entry is removed, because the
				// loop stops after one removal.
				for(int i = 0; i < videoList.size(); i++){
					if("livebc".equals(videoList.get(i).mType)){
						videoList.remove(i);
						break;
					}
				}
			}
			headerList.clear();
			headerList.addAll(videoList);

			setupHeaderAdapter();
		}
		//List
		if (!CollectionUtils.isEmpty(rst2)) {
			// Old videos are dropped only when a non-empty page has arrived, so a failed refresh
			// keeps the previous rows.
			if (refreshing) {//Clear data
				this.videoList.clear();
				displayList.clear();
				if (recommendAdapter != null) {
					recommendAdapter.setVideoCount(0);
					recommendAdapter.notifyDataSetChanged();
				}
			}
			// The page 0 extras are each put at index 0. If both a pending room and a lottery
			// entry exist, the lottery entry ends up first.
			if (pageIndex == 0 && !CollectionUtils.isEmpty(liveRoomList)) {
				insertLiveRoom(liveRoomList.get(0));
			}

			if (pageIndex == 0 && "wheel_game".equals(AdManager.getInstance().getRecommendEntryType())) {
				CommonBean lotteryBean = new CommonBean();
				lotteryBean.mName = "lottery";
				lotteryBean.mImgUrl = AdManager.getInstance().getRecommendEntryImage();
				lotteryBean.mType = "lottery";
				displayList.add(0, lotteryBean);
			}

			for (CommonBean vidBean : rst2) {
				vidBean.mPname = "推荐";
				vidBean.mPid = mResBean.mRid;
				vidBean.mPPid = 3;
				vidBean.mPImgUrl = mResBean.mImgUrl;
				// The list unique code ties each video to this list, so a ListRefreshEvent
				// from the player with the same code loads the next page here.
				vidBean.mListUniqueCode = this.videoList.getUniqueCode();
			}
			// The page counter advances before the rows are appended. A ListRefreshEvent from the
			// player then asks for the next page.
			pageIndex++;

			this.videoList.addAll(rst2);
			this.displayList.addAll(rst2);

			displayList.setHasMore(rst2.HasMore());
			this.videoList.setHasMore(rst2.HasMore());
			videoLoading = false;
			notifyVideoData(false);

			// Open player screens receive the grown list, so their playlist includes the new page.
			if (VideoPlayActivity.Instance != null) {
				VideoPlayActivity.Instance.setList(this.videoList);
			}
			if (PortraitVideoPlayActivity.Instance != null) {
				PortraitVideoPlayActivity.Instance.updateVideoList(this.videoList);
			}
		} else {//Set the list loading logo to be done
			// An empty reply marks both lists as having no more pages, which footer status 4 then
			// reflects.
			if (displayList != null) {
				displayList.setHasMore(false);
				this.videoList.setHasMore(false);
			}
			videoLoading = false;
			if (!artistLoading && !repertoryLoading) {
				showWaitingLists(this.videoList);
			}
		}
	}

	@Override
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(BaseEvent aEvent) {
		if (aEvent instanceof ScrollToTopEvent) {
			scrollToTop();
		} else if (aEvent instanceof ListRefreshEvent) {
			// Only an event carrying this list's unique code loads the next video page.
			String code = ((ListRefreshEvent) aEvent).uniqueCode;
			if (videoList.getUniqueCode().equals(code)) {
				loadVideos(false);
			}
		}

		if (aEvent instanceof CollectEvent) {
			if (isDetached() || displayList == null || recyclerView == null || recommendAdapter == null) {
				return;
			}
			CollectEvent collectEvent = (CollectEvent) aEvent;
			// The event's position field carries a rid, matched against each row's mRid.
			int rid = collectEvent.position;
			boolean isCollected = collectEvent.visible;
			for (int i = 0; i < displayList.size(); i++) {
				CommonBean item = displayList.get(i);
				if (rid == item.mRid) {
					// Row position is the index plus 1 plus adsForCount(i+1, 2). For example, with
					// no ads, index 2 maps to layout position 3.
					int ci = recommendAdapter.adsForCount(i + 1, 2) + i + 1;
					RecyclerView.ViewHolder holder = recyclerView.findViewHolderForLayoutPosition(ci);
					if (holder instanceof RecommendListAdapter.VideoViewHolder) {
						View view = holder.itemView;
						TextView praiseText = (TextView) view.findViewById(R.id.praise_tv);
						View praiseView = view.findViewById(R.id.praise_ll);
						// A row lacking these views ends the whole handler, so later event checks
						// in this call are skipped too.
						if (praiseView == null || praiseText == null) {
							return;
						}
						// The count and the stored bean change only for matching rows that are
						// currently bound on screen.
						int delta = isCollected ? 1 : -1;
						int count = item.mPraiseCount + delta;
						String praiseStr = CountFormatter.format(count);
						praiseText.setText(praiseStr);
						//renew values
						item.mPraiseCount = count;
						praiseView.setSelected(isCollected);
					}
				}
			}
		}
		//Content changed
		if (aEvent instanceof ContentChangedEvent) {
			if (isDetached() || displayList == null || recyclerView == null || recommendAdapter == null) {
				return;
			}
			ContentChangedEvent cceEvent = (ContentChangedEvent) aEvent;
			String ids = cceEvent.ids;
			if (StringUtils.isEmpty(ids)) {
				return;
			}
			for (int i = 0; i < displayList.size(); i++) {
				CommonBean item = displayList.get(i);
				// When the id text contains any displayed item's rid as text, the whole page
				// reloads once.
				if (ids.contains(item.mRid + "")) {
					refreshAll();
					break;
				}
			}
		}
		//Logout
		if (aEvent instanceof LogoutEvent) {
			if (isDetached() || displayList == null || recyclerView == null || recommendAdapter == null) {
				return;
			}
			refreshAll();
		}
		//Update playback status
		if (aEvent instanceof RangeEvent) {
			if (isDetached() || displayList == null || recyclerView == null || recommendAdapter == null) {
				return;
			}
			RangeEvent pEvent = (RangeEvent) aEvent;
			// start is the rid that stopped and end is the one now playing. Equal ids change
			// nothing, and only rows bound on screen get their icon swapped.
			int stoppedId = pEvent.start;
			int playingId = pEvent.end;
			if (stoppedId == playingId) {
				return;
			}
			for (int i = 0; i < displayList.size(); i++) {
				CommonBean item = displayList.get(i);
				if (item.mRid == stoppedId) {//Stopped item
					int ci = recommendAdapter.adsForCount(i + 1, 2) + i + 1;
					RecyclerView.ViewHolder holder = recyclerView.findViewHolderForLayoutPosition(ci);

					if (holder instanceof RecommendListAdapter.VideoViewHolder) {
						View view = holder.itemView;
						ImageView playView = (ImageView) view.findViewById(R.id.iv_list_listen);
						playView.setImageResource(R.drawable.icon_listen_list);
					}
				} else if (item.mRid == playingId) {//Check the playing location
					int ci = recommendAdapter.adsForCount(i + 1, 2) + i + 1;
					RecyclerView.ViewHolder holder = recyclerView.findViewHolderForLayoutPosition(ci);
					if (holder instanceof RecommendListAdapter.VideoViewHolder) {
						View view = holder.itemView;
						ImageView playView = (ImageView) view.findViewById(R.id.iv_list_listen);
						playView.setImageResource(R.drawable.icon_listening_list);
					}
				}
			}
		}

		if(aEvent instanceof VipStateEvent){
			if (recommendAdapter != null) {
				// A VIP change rebinds every row.
				recommendAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Page events are paired with onResume and sent only while the fragment is user-visible.
		if (getUserVisibleHint()) {
			AnalyticsManager.Ins_Analytics.onPageEnd("RecommendFrg");
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (getUserVisibleHint()) {
			AnalyticsManager.Ins_Analytics.onPageStart("RecommendFrg");
		}
	}

	protected void onRepertoryLoaded(JSONObject rst) {
		CommonBeanList rst2 = CommonBeanParser.getInstance().parseList(rst, "list", mResBean.mName);
		if (!CollectionUtils.isEmpty(rst2)) {
			// On a refresh, the old albums are cleared only when a non-empty page has replaced
			// them.
			if (refreshing) {
				repertoryList.clear();
				if (recommendAdapter != null) {
					recommendAdapter.setRepertoryCount(0);
					recommendAdapter.notifyDataSetChanged();
				}
			}
			repertoryPage++;
			repertoryList.addAll(rst2);
			repertoryList.setHasMore(rst2.HasMore());
			repertoryLoading = false;
			notifyRepertoryData();
		} else {
			repertoryLoading = false;
			// An empty album reply settles the first load only when the other sections are done.
			if (!videoLoading && !artistLoading) {
				showWaitingLists(repertoryList);
			}
		}
	}

	/**
	 * Resets every page counter and firstLoad, so the next complete set of results reattaches the
	 * adapter. All three sections are requested with refresh true, and their handlers clear the
	 * old lists.
	 */
	public void refreshAll() {//Reset values such as page number
		refreshing = true;
		pageIndex = 0;
		artistPage = 0;
		repertoryPage = 0;
		firstLoad = true;
		if (expandText != null) {//check if the view is still there
			expandText.setText("展开");
			expandIcon.setImageResource(R.drawable.icon_expand);
		}
		loadVideos(true);
		loadRepertory(true);
		loadArtists(true);
		// Here the lottery entry is appended at the end of displayList, rather than put at index 0
		// as in initData.
		if("wheel_game".equals(AdManager.getInstance().getRecommendEntryType())) {
			CommonBean lotteryBean = new CommonBean();
			lotteryBean.mName = "lottery";
			lotteryBean.mImgUrl = AdManager.getInstance().getRecommendEntryImage();
			lotteryBean.mType = "lottery";
			displayList.add(lotteryBean);
		}else if("livebc".equals(AdManager.getInstance().getRecommendEntryType())){
			loadLiveRooms(true);
		}
	}

	public void scrollToTop() {
		if (getUserVisibleHint()) {
			if (appBarLayout != null) {
				appBarLayout.setExpanded(true);
			}
			if (recyclerView != null) {
				// If the list can still scroll up, it jumps to the top. Already at the top, the
				// same action shows the spinner and reloads the whole page.
				if (recyclerView.canScrollVertically(-1)) {
					recyclerView.scrollToPosition(0);
				} else {
					refreshLayout.setRefreshing(true);
					refreshAll();
				}
			}
		}
	}
}
