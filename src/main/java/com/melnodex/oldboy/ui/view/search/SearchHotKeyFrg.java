/*
 * Shows a search screen's trending keywords as a two-column feed, with an optional horizontal
 * strip of live rooms and an optional lottery icon above it. getRequestUrl builds the hot-key
 * request from the inherited _page and _pageSize. parseData turns each reply's "list" array of
 * strings into CommonBean items for SearchHotAdapter. Tapping a keyword passes it to the
 * HotKeyListener the host registers. The live strip loads in initData and again on each feed
 * refresh when AdManager enables it; isLoading stops overlapping requests, and cached and remote
 * replies both go through onRoomListLoaded.
 */
package com.melnodex.oldboy.ui.view.search;

import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.IAdStyleAdapter;
import com.melnodex.common.util.CollectionUtils;
import com.melnodex.common.util.DensityUtils2;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.advert.AdManager;
import com.melnodex.oldboy.base.http.HttpError;
import com.melnodex.oldboy.data.CommonBean;
import com.melnodex.oldboy.data.list.CommonBeanList;
import com.melnodex.oldboy.live.audience.AudienceActivity;
import com.melnodex.oldboy.live.lottery.LotteryActivity;
import com.melnodex.oldboy.live.lottery.LotteryActivityXcoin;
import com.melnodex.oldboy.live.roomutil.commondef.RoomInfo;
import com.melnodex.oldboy.network.DuoHttpRequestFactory;
import com.melnodex.oldboy.network.NetworkApi;
import com.melnodex.oldboy.network.NetworkListeners;
import com.melnodex.oldboy.network.RequestUrl;
import com.melnodex.oldboy.thirdparty.umeng.AnalyticsManager;
import com.melnodex.oldboy.ui.adapter.LivebcListAdapterV2;
import com.melnodex.oldboy.ui.adapter.SearchHotAdapter;
import com.melnodex.oldboy.ui.base.BaseFeedFragment;
import com.melnodex.oldboy.ui.utils.ImageLoader2;
import com.melnodex.oldboy.utils.JsonUtils2;

import com.melnodex.oldboy.utils.JsonUtils;
import com.melnodex.common.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchHotKeyFrg extends BaseFeedFragment implements View.OnClickListener {
	private SearchHotAdapter mAdapter;
	/**
	 * Stays null until setHotKeyListener is called; while null, keyword taps do nothing and send
	 * no analytics event.
	 */
	private HotKeyListener hotKeyListener = null;
	private CommonBeanList hotKeyList = new CommonBeanList();
	private RecyclerView liveRecyclerView;
	private LivebcListAdapterV2 liveAdapter;
	/**
	 * liveAdapter holds this same list, so it is only changed in place and then followed by a
	 * notify call.
	 */
	private ArrayList<RoomInfo> roomList = new ArrayList<>();
	/**
	 * Set when a room request starts and cleared by its first result or its error, so a refresh
	 * during a load is dropped.
	 */
	private boolean isLoading;
	private View liveView;

	private AppBarLayout appbar_layout;

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_search_hotkey;
	}

	private void initLiveRecycler() {
		liveRecyclerView = (RecyclerView) liveView.findViewById(R.id.ry_live);
		LinearLayoutManager layoutManager = new LinearLayoutManager(getAct());
		layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		liveRecyclerView.setLayoutManager(layoutManager);
		liveAdapter = new LivebcListAdapterV2(roomList);
		liveRecyclerView.setAdapter(liveAdapter);
		
		liveAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
					@Override
					public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
						// Rejects a position outside roomList, which can happen if the list
						// changed after the tap was dispatched.
						if (position <= roomList.size() - 1 && position >= 0) {
						AudienceActivity.startRoomList(getAct(), roomList, position, false);

						AnalyticsManager.Ins_Analytics.sendEvent("enter_livebc_from","search_hot_key");
						}
					}
				});

	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);
		liveView = rootView.findViewById(R.id.livebcView);

		appbar_layout = (AppBarLayout) rootView.findViewById(R.id.app_bar_layout);
		appbar_layout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
			@Override
			public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
				// An offset of 0 means the app bar is fully expanded; pull-to-refresh is allowed
				// only then, so a downward drag while collapsed scrolls the bar instead.
				if (verticalOffset >= 0) {
					mSwipeRefresh.setEnabled(true);
				} else {
					mSwipeRefresh.setEnabled(false);
				}

			}
		});

		// Only here is the icon made visible and given this fragment as its click handler, which
		// onClick depends on.
		if (AdManager.getInstance().isLotteryEnabled()) {
			ImageView imageView = (ImageView) rootView.findViewById(R.id.iv_lottery);
			imageView.setVisibility(View.VISIBLE);
			imageView.setOnClickListener(this);
			ImageLoader2.load3(AdManager.getInstance().getLotteryIconUrl(), imageView);
		}

		// Needs liveView, found above, to locate the horizontal RecyclerView.
		initLiveRecycler();

	}

	@Override
	protected void initLoadViewHolder() {
		if (mLoadViewHolder != null) {
			mLoadViewHolder.setGravity(Gravity.CENTER_HORIZONTAL);
		}
	}

	@Override
	protected BaseQuickAdapter getAdapter() {
		// Created once and reused, because parseData and the keyword click handler call mAdapter
		// directly and expect this instance.
		if (mAdapter == null) {
			mAdapter = new SearchHotAdapter(hotKeyList);
		}
		return mAdapter;
	}

	@Override
	protected RequestUrl getRequestUrl() {
		return NetworkApi.getHotKey(_page, _pageSize);
	}

	@Override
	protected int dataSetSize() {
		return hotKeyList.size();
	}

	@Override
	protected int getItemColumn() {
		return 2;
	}

	@Override
	protected IAdStyleAdapter getAdStyleAdapter() {
		return null;
	}

	@Override
	protected void parseData(JSONObject jsonObject, boolean isCleanOldData) {
		// Drops replies that arrive after the view is gone, before any list or adapter is touched.
		if (isDestroyView()) {
			return;
		}
		JSONArray hotArray = null;
		try {
			hotArray = jsonObject.getJSONArray("list");
		} catch (JSONException e) {
			// On failure hotArray stays null, so the check below returns without adding anything.
			loadFinished(false);
		}
		if (hotArray == null || hotArray.length() == 0) {
			loadFinished(false);
			return;
		}

		List<CommonBean> cmBeans = new ArrayList<>();

		// An entry whose getString throws is skipped, and the remaining entries are still added.
		for (int i = 0; i < hotArray.length(); i++) {
			try {
				String name = hotArray.getString(i);
				CommonBean bean = new CommonBean();
				bean.mName = name;
				cmBeans.add(bean);
			} catch (JSONException e) {

			}
		}

		if (cmBeans.size() == 0) {
			loadFinished(false);
		}

		// On a refresh the old keywords are cleared first, so the new page replaces them rather
		// than being appended.
		if (isCleanOldData) {
			hotKeyList.clear();
			mAdapter.notifyDataSetChanged();
		}

		boolean hasMore = false;
		// hasMore is true only when "hasmore" equals 1; a value of 0, another number, or a missing
		// key all give false.
		if (jsonObject.has("hasmore")) {
			if (1 == JsonUtils.getInt(jsonObject, "hasmore", 0)) {
				hasMore = true;
			}
		}
		mAdapter.addData(cmBeans);
		hotKeyList.setHasMore(hasMore);
		loadFinished(hasMore);
	}

	/**
	 * Failed keyword requests leave the current list as it is.
	 */
	protected void onRequestFailed(HttpError error, boolean isCleanOldData) {

	}

	@Override
	public void setupRecyclerView() {
		super.setupRecyclerView();
		getAdapter().setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
				// Returns null for a position the adapter no longer holds, which the check below
				// handles.
				CommonBean bean = (CommonBean) mAdapter.getItem(position);
				if (bean == null) {
					return;
				}
				String hotKey = bean.mName;
				if (StringUtils.isEmpty(hotKey)) {
					return;
				}
				if (hotKeyListener != null) {
					hotKeyListener.onHotKeySelected(hotKey);
					HashMap<String, String> map = new HashMap<>();
					map.put("click_hotkey", hotKey);
					AnalyticsManager.Ins_Analytics.sendEvent("event_search", map);
				}
			}
		});
		// The cast requires the refresh view's parent to be a RelativeLayout; the margin is
		// converted from 5dp to pixels.
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mSwipeRefresh.getLayoutParams();
		lp.topMargin = DensityUtils2.dpToPx(5.0F);
		mSwipeRefresh.setLayoutParams(lp);

	}

	public void setHotKeyListener(HotKeyListener listener) {
		hotKeyListener = listener;
	}

	@Override
	protected boolean isEventBus() {
		return false;
	}

	public interface HotKeyListener {
		void onHotKeySelected(String hotKey);
	}

	@Override
	protected void initData() {
		super.initData();
		// When the feature is off, the strip is hidden and no room request is made, both here and
		// on refresh.
		if (AdManager.getInstance().isSearchLiveEnabled()) {
			loadLiveRooms(false);
		} else {
			liveView.setVisibility(View.GONE);
		}
	}

	private void loadLiveRooms(boolean isCleanOldData) {
		if (isLoading) {
			return;
		}
		isLoading = true;

		RequestUrl ru = NetworkApi.getLivebcList(-1, 0, 10);
		// Both the cached reply and the remote reply call onRoomListLoaded, so one load can update
		// the strip twice; the first call clears isLoading.
		DuoHttpRequestFactory.getInstance().asyncGet(ru, new NetworkListeners.CacheListener<JSONObject>() {
					@Override
					public void onCacheResult(JSONObject result) {
						onRoomListLoaded(result);
					}
				}, true, new NetworkListeners.RemoteListener<JSONObject>() {
					@Override
					public void onRemoteStart() {

					}

					@Override
					public void onRemoteResult(JSONObject result) {
						onRoomListLoaded(result);
					}
				}, new NetworkListeners.ErrorListener() {
					@Override
					public void onError(HttpError err) {
						isLoading = false;
					}
				}, isCleanOldData);

	}

	private void onRoomListLoaded(JSONObject response) {
		// isLoading is cleared before the early returns, so a later refresh can always start a new
		// load.
		isLoading = false;
		if (isDestroyView() || getAct() == null) {
			return;
		}
		String data = JsonUtils.getString(response, "data", "");
		List<RoomInfo> rooms = JsonUtils2.parseArray(data, RoomInfo.class);
		// An empty or unparsable reply keeps the rooms already shown and hides the strip only when
		// there are none to show.
		if (CollectionUtils.isEmpty(rooms)) {
			if (CollectionUtils.isEmpty(roomList)) {
				liveView.setVisibility(View.GONE);
			}
			return;
		}
		roomList.clear();
		roomList.addAll(rooms);
		liveAdapter.notifyDataSetChanged();
		liveView.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onRefreshFeed() {
		super.onRefreshFeed();
		if (AdManager.getInstance().isSearchLiveEnabled()) {
			loadLiveRooms(true);
		}
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.iv_lottery) {

			// AdManager's flag chooses which of the two lottery screens opens; both cases log the
			// same analytics event.
			if (AdManager.getInstance().isClassicLottery()) {
				LotteryActivity.start(getAct());
			} else {
				LotteryActivityXcoin.start(getAct());
			}
			AnalyticsManager.Ins_Analytics.sendEvent("ENTER_WHEEL_GAME_FROM","search_hotkey");
		}
	}
}
