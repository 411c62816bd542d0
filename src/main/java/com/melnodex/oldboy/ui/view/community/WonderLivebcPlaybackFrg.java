/*
 * Lists a streamer's highlight playback clips in a two-column grid, paged by _page. The streamer
 * comes from arguments built by newArguments and is read in parseBundleData; getRequestUrl and
 * parseData both use it, so it must be present before the first request. parseData turns each
 * CommonBean into a video PostMediaBean tagged with the streamer's id, name and picture, and
 * appends it through the adapter. A click opens the detail screen with the whole list and the
 * tapped position, and a login event reloads the feed.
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
import com.melnodex.oldboy.data.bean.PostMediaBean;
import com.melnodex.oldboy.data.parser.CommonBeanParser;
import com.melnodex.oldboy.event.model.BaseEvent;
import com.melnodex.oldboy.event.model.LoginEvent;
import com.melnodex.oldboy.live.roomutil.commondef.SimpleUserInfo;
import com.melnodex.oldboy.network.NetworkApi;
import com.melnodex.oldboy.network.RequestUrl;
import com.melnodex.oldboy.thirdparty.umeng.AnalyticsManager;
import com.melnodex.oldboy.ui.adapter.WonderPlaybackAdapter;
import com.melnodex.oldboy.ui.base.BaseFeedFragment;

import com.melnodex.oldboy.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class WonderLivebcPlaybackFrg extends BaseFeedFragment implements View.OnClickListener {

	public static Bundle newArguments(SimpleUserInfo streamerInfo) {
		Bundle arg = new Bundle();
		arg.putParcelable("streamer_info", streamerInfo);
		return arg;
	}

	//// 主播信息
	private SimpleUserInfo streamerInfo;

	/**
	 * WonderPlaybackAdapter is constructed over this list, so addData in parseData grows it, and
	 * dataSetSize and the click handler see the new rows.
	 */
	private List<PostMediaBean> mediaList = new ArrayList<>();

	@Override
	protected int dataSetSize() {
		return mediaList.size();
	}

	@Override
	protected IAdStyleAdapter getAdStyleAdapter() {
		return null;
	}

	@Override
	protected BaseQuickAdapter getAdapter() {
		// Created on the first call and kept in mAdapter, so later calls return the same instance.
		if (mAdapter == null) {
			mAdapter = new WonderPlaybackAdapter(mediaList);
		}
		return mAdapter;
	}

	@Override
	protected int getDefaultPageSize() {
		return 10;
	}

	@Override
	protected int getItemColumn() {
		return 2;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_common_recyclerview;
	}

	@Override
	protected RequestUrl getRequestUrl() {
		return NetworkApi.getWonderfulLbcPlayback(_page, streamerInfo.suid);
	}

	@Override
	protected void initData() {
		super.initData();
	}

	@Override
	protected void initLoadViewHolder() {
		if (mLoadViewHolder == null) {
			return;
		}
		mLoadViewHolder.setGravity(Gravity.CENTER_HORIZONTAL);
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);
		///// 改变首次进入页面时的空显示内容
		setEmptyText("暂无精彩片段");
	}

	@Override
	protected boolean isEventBus() {
		return true;
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(BaseEvent event) {
		if (event instanceof LoginEvent) {
			requestFeed(true);
			return;
		}
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	protected void parseBundleData(Bundle bundle) {
		super.parseBundleData(bundle);
		streamerInfo = bundle.getParcelable("streamer_info");
	}

	@Override
	protected void parseData(JSONObject jsonObject, boolean isRefresh) {
		if (jsonObject == null || isDestroyView()) {
			return;
		}

		// hasmore falls back to true when it is missing, but an empty data array still ends
		// paging.
		boolean hasMore = JsonUtils.getBoolean(jsonObject, "hasmore", true);
		ArrayList<CommonBean> cbs = CommonBeanParser.getInstance().parseListWithPath(jsonObject, "data", "");
		// A refresh empties the list and redraws at once, so old clips vanish even when the new
		// page is empty.
		if (isRefresh) {
			mediaList.clear();
			mAdapter.notifyDataSetChanged();
		}
		// The empty view appears only if nothing was loaded before, so an empty later page keeps
		// the existing clips.
		if (CollectionUtils.isEmpty(cbs)) {
			loadFinished(false);
			if (CollectionUtils.isEmpty(mediaList)) {
				showPageEmpty();
			}
			return;
		}

		List<PostMediaBean> medias = new ArrayList<>();
		for (int i = 0; i < cbs.size(); i++) {
			CommonBean cb = cbs.get(i);
			PostMediaBean media = new PostMediaBean();
			media.setUrl(cb.mDUrl);
			media.setThumb(cb.mImgUrl);
			media.setViewcnt(cb.mPlayCount);
			media.setPrascnt(cb.mPraiseCount);
			// Every item is marked as a video and takes its author fields from streamerInfo rather
			// than from the response.
			media.setVideo(1);
			media.setId(cb.mRid);
			media.setSuid(streamerInfo.suid);
			media.setName(streamerInfo.name);
			media.setUser_pic_url(streamerInfo.upic);
			medias.add(media);
		}
		mAdapter.addData(medias);
		loadFinished(hasMore);
	}

	@Override
	protected void setupRecyclerView() {
		super.setupRecyclerView();

		mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
				if (position >= 0 && position <= mediaList.size() - 1) {
					AnalyticsManager.Ins_Analytics.sendEvent("WONDERFUL_LBC_PLAY");
					PostDataDetailActivity.start(getAct(), position, mediaList);
				}
			}
		});
	}
}
