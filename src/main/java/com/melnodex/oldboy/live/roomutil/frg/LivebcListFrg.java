/*
 * Shows a paged, two-column grid of live rooms for the category id in its arguments, and opens the
 * audience player when a room is tapped. The base feed class drives loading. It builds each
 * request from getRequestUrl and passes each JSON response to parseData, which appends rooms
 * through the adapter and records whether another page may exist. The adapter, the click handlers
 * and the player launch all work on the same mLiveList, and the player receives the whole list
 * plus the tapped index. The factory methods set the argument flags, which initView reads back
 * into fields, including open_first, which opens the first loaded room by itself.
 */
package com.melnodex.oldboy.live.roomutil.frg;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.IAdStyleAdapter;
import com.melnodex.common.util.CollectionUtils;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.data.global.AppState;
import com.melnodex.oldboy.data.mgr.UserManager;
import com.melnodex.oldboy.event.EventBus;
import com.melnodex.oldboy.event.model.DismissEvent2;
import com.melnodex.oldboy.live.anchor.prepare.TCAnchorPrepareActivity;
import com.melnodex.oldboy.live.audience.AudienceActivity;
import com.melnodex.oldboy.live.roomutil.commondef.RoomInfo;
import com.melnodex.oldboy.network.NetworkApi;
import com.melnodex.oldboy.network.RequestUrl;
import com.melnodex.oldboy.ui.adapter.LivebcListAdapter;
import com.melnodex.oldboy.ui.base.BaseFeedFragment;
import com.melnodex.oldboy.ui.controller.AdminCtrl;
import com.melnodex.oldboy.ui.utils.NavigationUtils;
import com.melnodex.oldboy.ui.utils.StatusBarUtils;
import com.melnodex.oldboy.ui.view.MainActivity;
import com.melnodex.oldboy.ui.view.mine.VipActivity;
import com.melnodex.oldboy.utils.JsonUtils2;
import com.melnodex.ui.widget.DuoImageView;

import com.melnodex.oldboy.advert.AdManager;
import com.melnodex.oldboy.log.Logger;
import com.melnodex.oldboy.thirdparty.umeng.AnalyticsManager;
import com.melnodex.oldboy.ui.utils.ImageLoader2;
import com.melnodex.oldboy.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class LivebcListFrg extends BaseFeedFragment implements View.OnClickListener {
    /** 直播播放页的请求码 */
    public static final int START_LIVE_PLAY = 100;

    /**
     * Category id sent with every list request; it is -1 for the title factories or when the
     * argument is absent.
     */
    private int mCateId;
    private View btnLive;
    /**
     * Backing list given to the adapter; addData in parseData appends into this same list, which
     * is why its size and index 0 are read right after adding.
     */
    private ArrayList<RoomInfo> mLiveList = new ArrayList<>();
    private boolean mIsShowTitle = false;
    /**
     * True when the last page came back full; it is passed on to the player together with the
     * list.
     */
    private boolean mHasMore;
    /**
     * When set, the first room opens as soon as a non-empty page arrives, and it is then cleared.
     */
    private boolean mOpenFirst;
    private boolean mOpenGiftBag;

    private AppBarLayout mAppBarLayout;

    /**
     * Builds a fragment for one category, with the title header hidden.
     */
    public static LivebcListFrg getInstance(int cateId) {
        LivebcListFrg frg = new LivebcListFrg();
        Bundle b = new Bundle();
        b.putInt("cate", cateId);
        frg.setArguments(b);
        return frg;
    }

    /**
     * Builds the titled variant for category -1, which shows the header and a white background.
     */
    public static LivebcListFrg getTitleIns() {
        LivebcListFrg frg = new LivebcListFrg();
        Bundle b = new Bundle();
        b.putInt("cate", -1);
        b.putBoolean("is_show_title", true);
        frg.setArguments(b);
        return frg;
    }

    /**
     * Same as getTitleIns, but it also opens the first loaded room and passes openGiftBag to the
     * player.
     */
    public static LivebcListFrg getTitleOpenFirstIns(boolean openGiftBag) {
        LivebcListFrg frg = new LivebcListFrg();
        Bundle b = new Bundle();
        b.putInt("cate", -1);
        b.putBoolean("is_show_title", true);
        b.putBoolean("open_first", true);
        b.putBoolean("open_gift_bag", openGiftBag);
        frg.setArguments(b);
        return frg;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_livebc_list;
    }

    @Override
    protected void initData() {
        super.initData();
        // Status bar tinting applies only when the main activity hosts this fragment.
        if(getAct() instanceof MainActivity) {
            StatusBarUtils.setStatusBarColor(getAct(),
                    getAct().getResources().getColor(R.color.theme_color), 0);
            getAct().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        }
        btnLive = rootView.findViewById(R.id.btn_start_live);
        View bgView = rootView.findViewById(R.id.rl_bg);
        // The start-live button shows only when the ad manager enables live broadcasts; loadFailed
        // hides it and parseData shows it again after a response.
        if (AdManager.getInstance().isLiveBcEnabled()) {
            btnLive.setVisibility(View.VISIBLE);
            btnLive.setOnClickListener(this);
        } else {
            btnLive.setVisibility(View.GONE);
        }

        ImageView ivLottery = (ImageView) rootView.findViewById(R.id.iv_lottery);
        ivLottery.setVisibility(View.VISIBLE);
        ivLottery.setOnClickListener(this);
        ImageLoader2.display(AdManager.getInstance().getLotteryIcon(), ivLottery);

        /* 标题显示 */
        if (mIsShowTitle) {
            bgView.setBackgroundResource(R.color.white);
        }
    }

    @Override
    protected void initLoadViewHolder() {
        if (mLoadViewHolder != null) {
            mLoadViewHolder.setGravity(Gravity.CENTER);
        }
    }

    @Override
    protected void initToolBar(View rootView) {
        super.initToolBar(rootView);
        View headerView = rootView.findViewById(R.id.header_layout);
        // Without a title, the whole header is hidden and the back button is never wired.
        if (!mIsShowTitle) {
            headerView.setVisibility(View.GONE);
            return;
        }
        DuoImageView ivLeft = (DuoImageView) rootView.findViewById(R.id.iv_left_btn);
        TextView tvTitle = (TextView) rootView.findViewById(R.id.tv_fragment_title);
        tvTitle.setText("直播广场");
        ivLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NavigationUtils.popToRoot(getAct());
            }
        });
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        mCateId = getArguments().getInt("cate", -1);
        mIsShowTitle = getArguments().getBoolean("is_show_title", false);
        mOpenFirst = getArguments().getBoolean("open_first", false);
        mOpenGiftBag = getArguments().getBoolean("open_gift_bag", false);
        mAppBarLayout = (AppBarLayout) rootView.findViewById(R.id.app_bar_layout);
        mAppBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // Refresh is allowed only while the app bar is fully expanded (offset 0). Any
                // collapse gives a negative offset and disables it, so dragging the bar does not
                // start a refresh.
                if (verticalOffset >= 0) {
                    mSwipeRefresh.setEnabled(true);
                } else {
                    mSwipeRefresh.setEnabled(false);
                }
            }
        });
    }

    @Override
    protected boolean isEventBus() {
        return false;
    }

    @Override
    protected BaseQuickAdapter getAdapter() {
        // Created lazily over mLiveList; onDestroyView nulls it, so a recreated view gets a new
        // adapter.
        if (mAdapter == null) {
            mAdapter = new LivebcListAdapter(mLiveList);
        }
        return mAdapter;
    }

    @Override
    protected int getDefaultPageSize() {
        // With a page size of 10, a page holding fewer than 10 rooms marks the end of the list in
        // parseData.
        return 10;
    }

    @Override
    protected IAdStyleAdapter getAdStyleAdapter() {
        return null;
    }

    @Override
    protected int getItemColumn() {
        return 2;
    }

    @Override
    protected RequestUrl getRequestUrl() {
        // _page and _pageSize are held by the base feed class.
        return NetworkApi.getLivebcList(mCateId, _page, _pageSize);
    }

    @Override
    protected int dataSetSize() {
        return mLiveList.size();
    }

    @Override
    public void loadFailed(String errorMsg) {
        super.loadFailed(errorMsg);
        btnLive.setVisibility(View.GONE);
    }

    @Override
    protected void parseData(JSONObject response, boolean isRefresh) {
        Logger.d(TAG, String.valueOf(response));
        // Drops a null response and any response that arrives after the view is destroyed, because
        // the views and the adapter may already be gone.
        if (response == null || isDestroyView()) {
            return;
        }

        if (AdManager.getInstance().isLiveBcEnabled()) {
            btnLive.setVisibility(View.VISIBLE);
        }

        // A refresh clears the list first, so the new first page replaces the old rooms instead of
        // adding to them.
        if (isRefresh) {
            mLiveList.clear();
            mAdapter.notifyDataSetChanged();
        }

        String data = JsonUtils.getString(response, "data", "");
        List<RoomInfo> list = JsonUtils2.parseList(data, RoomInfo.class);
        // An empty page ends paging. The empty state shows only if no rooms were loaded before, so
        // an empty later page keeps the earlier rooms on screen.
        if (CollectionUtils.isEmpty(list)) {
            loadFinished(false);
            mHasMore = false;
            if (CollectionUtils.isEmpty(mLiveList)) {
                showPageEmpty();
            }
        } else {
            mAdapter.addData(list);

            // With _pageSize 10, a page of 7 rooms sets mHasMore to false. A page of exactly 10
            // sets it to true, even if the next page turns out empty.
            if (list.size() < _pageSize) {
                mHasMore = false;
            } else {
                mHasMore = true;
            }
            loadFinished(mHasMore);
            // Opens index 0 only after the page has been appended, then clears the flag so later
            // pages and refreshes don't open it again.
            if (mOpenFirst) {
                startLivePlay(mLiveList.get(0), 0);
                mOpenFirst = false;
            }
        }
    }

    @Override
    protected void setupRecyclerView() {
        super.setupRecyclerView();
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Ignores positions outside mLiveList, so the get below cannot go out of range.
                if (position < 0 || position > mLiveList.size() - 1) {
                    return;
                }
                RoomInfo info = mLiveList.get(position);
                startLivePlay(info, position);

                AnalyticsManager.Ins_Analytics.sendEvent("enter_livebc_from", "live_list");
            }
        });

        mAdapter.setOnItemLongClickListener(new BaseQuickAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
                if (position < 0 || position > mLiveList.size() - 1) {
                    return false;
                }
                // Only admins get the menu. The method returns false in every case, so the long
                // press is never reported as consumed.
                if (UserManager.getInstance().isAdmin()) {
                    RoomInfo info = mLiveList.get(position);
                    AdminCtrl.showAdminMenu(LivebcListFrg.this.getActivity(), info.streamer.name, info.streamer.suid);
                }
                return false;
            }
        });
    }
    private void startLivePlay(RoomInfo info, int position) {
        // The dismiss event is posted before the same-streamer check, so it goes out even when no
        // launch follows.
        EventBus.post(new DismissEvent2());
        // skip the same streamer;
        if (info.streamer.suid == AppState.enterStreamerSuid) {
            return;
        }

        // When this list is shown inside the player, that player is finished and the stored id
        // reset to -1 before a new one starts.
        if (getAct() instanceof AudienceActivity) {
            AppState.enterStreamerSuid = -1;
            getAct().finish();
        }

        // The player gets the whole list, the tapped index and mHasMore, so it works from the same
        // rooms shown here.
        AudienceActivity.startWithOptions(getAct(), mLiveList, position, mHasMore, mOpenGiftBag);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (START_LIVE_PLAY == requestCode) {
            try {
                // Result code 0 carries a new member count for one streamer. Any other code
                // reloads the feed through requestFeed(true).
                if (resultCode == 0) {
                    if (data == null) {
                        return;
                    }
                    int pusherId = data.getIntExtra("pusher_id", -1);
                    /*
                     * 更新指定pusher_id的列表元素
                     */
                    for (int i = 0; i < mLiveList.size(); ++i) {
                        RoomInfo item = (RoomInfo) mAdapter.getItem(i);
                        if (item != null && item.streamer.suid == pusherId) {
                            long count = data.getLongExtra("member_count",
                                    item.member_cnt);
                            item.member_cnt = (int) count;
                            mAdapter.notifyDataItemChange(i);
                            break;
                        }
                    }
                } else {
                    requestFeed(true);
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The start-live button opens anchor preparation; the lottery icon opens the VIP page and
        // logs where the user came from.
        switch (v.getId()) {
            case R.id.btn_start_live:
                TCAnchorPrepareActivity.startAnchorPrepare(getAct());
                break;
            case R.id.iv_lottery:
                VipActivity.start(getAct());
                AnalyticsManager.Ins_Analytics.sendEvent("ENTER_VIP_PAGE_FROM", "lbc_list");
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the recycler view and the adapter with the view, and empties mLiveList so a
        // recreated view starts with no rooms.
        mRecyclerView = null;
        mAdapter = null;
        if (!CollectionUtils.isEmpty(mLiveList)) {
            mLiveList.clear();
        }
    }
}
