/*
 * Drives the panel under a portrait video player: a header bar for the item now playing, with
 * favorite, download and share buttons, above a one-column list. initData fills the list from
 * PlaylistManager's playlist and scrolls to the playing item. refreshPlaybackInfo reads the
 * player's current bean and position to update the header and, when the position has changed,
 * redraw and scroll the list. appendRecommend adds further items without duplicates, and EventBus
 * events keep the favorite and download state in step with changes made elsewhere. In test mode,
 * two extra buttons replace the normal ones and send a marking request for the current item.
 */
package com.melnodex.oldboy.ui.view.frg;

import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.IAdStyleAdapter;
import com.melnodex.common.util.ToastUtils;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.advert.AdManager;
import com.melnodex.oldboy.ad.adapter.AdStyleAdapter;
import com.melnodex.oldboy.data.CommonBean;
import com.melnodex.oldboy.data.list.CommonBeanList;
import com.melnodex.oldboy.data.list.CurPlaylist;
import com.melnodex.oldboy.data.mgr.AppModeManager;
import com.melnodex.oldboy.data.mgr.UserManager;
import com.melnodex.oldboy.data.type.ResType;
import com.melnodex.oldboy.download.DownloadManager;
import com.melnodex.oldboy.event.EventBus;
import com.melnodex.oldboy.event.model.BaseEvent;
import com.melnodex.oldboy.event.model.DownloadAddEvent;
import com.melnodex.oldboy.event.model.CollectEvent;
import com.melnodex.oldboy.media.playback.PlayerManager;
import com.melnodex.oldboy.media.playback.PlaylistManager;
import com.melnodex.oldboy.network.RequestUrl;
import com.melnodex.oldboy.network.NetworkApi;
import com.melnodex.oldboy.network.DuoHttpRequestFactory;
import com.melnodex.oldboy.thirdparty.umeng.ShareHelper;
import com.melnodex.oldboy.ui.adapter.VideoProtraitListAdapter;
import com.melnodex.oldboy.ui.base.BaseFeedFragment;
import com.melnodex.oldboy.ui.controller.PraiseController;
import com.melnodex.oldboy.ui.view.user.UserLoginActivity;
import com.melnodex.oldboy.utils.AppUtils;
import com.melnodex.oldboy.ui.dialog.ConfirmDialog;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

//竖屏视频播放页面的推荐栏
public class ProtraitRecommendFrg extends BaseFeedFragment implements View.OnClickListener {

    /**
     * Row index last drawn as playing. refreshPlaybackInfo compares it with the player's position
     * to know which two rows to redraw.
     */
    int lastPlayIndex;
    private CommonBeanList recommendList = new CommonBeanList();
    private AppBarLayout appBarLayout;
    private TextView nameView;
    private TextView favoriteText;
    private ImageView downIcon;
    private TextView downText;
    private TextView shareText;
    private ImageView favoriteIcon;
    /**
     * The item the header shows, set by refreshPlaybackInfo and read by the click and event
     * handlers. It is null when nothing is playing.
     */
    CommonBean curBean;

    public static ProtraitRecommendFrg newInstance() {
        return new ProtraitRecommendFrg();
    }

    @Override
    protected int getItemColumn() {
        return 1;
    }

    @Override
    protected boolean isCanLoadMore() {
        return true;
    }

    @Override
    protected int getDefaultPageSize() {
        // A very large page size, as in PortraitRecommendFrg: paging here is decided by loadFinished calls.
        return 10000;
    }

    /**
     * Caches the header views, which refreshPlaybackInfo, onClick and onMessageEvent use, so this
     * must run first. ll_down gets its listener later, in refreshPlaybackInfo, and only when the
     * item is not yet downloaded.
     */
    private void bindViews() {
        rootView.findViewById(R.id.ll_share).setOnClickListener(this);
        rootView.findViewById(R.id.ll_favorite).setOnClickListener(this);
        rootView.findViewById(R.id.ll_favorite).setOnClickListener(this);
        nameView = rootView.findViewById(R.id.tv_name);
        nameView.getPaint().setFakeBoldText(true);
        favoriteText = rootView.findViewById(R.id.tv_favorite);
        favoriteIcon = rootView.findViewById(R.id.iv_favorite);

        downText = rootView.findViewById(R.id.tv_down);
        downIcon = rootView.findViewById(R.id.iv_down);
        appBarLayout = rootView.findViewById(R.id.app_bar_layout);
        shareText = rootView.findViewById(R.id.tv_share);
        // Test mode swaps the real button row for the safe and unsafe buttons.
        if (AppModeManager.isTestMode()) {
            rootView.findViewById(R.id.ll_real_btn).setVisibility(View.GONE);
            rootView.findViewById(R.id.ll_test).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.tv_safe).setOnClickListener(this);
            rootView.findViewById(R.id.tv_un_safe).setOnClickListener(this);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_portrait_recommend;
    }

    @Override
    public void setupRecyclerView() {
        super.setupRecyclerView();
        getAdapter().setOnItemClickListener(new RecommendItemClickListener(this));
    }

    @Override
    protected void initData() {
        super.initData();
        mLoadViewHolder.showLoading();
        // The position is recorded before refreshPlaybackInfo, so lastPlayIndex equals the current
        // index there. That first call then updates only the header and skips the row redraw and
        // scroll.
        lastPlayIndex = PlayerManager.getInstance().getCurrentPosition();
        refreshPlaybackInfo();
        mSwipeRefresh.setEnabled(false);

        CurPlaylist playlist = PlaylistManager.getInstance().getPlaylist();
        // Without a playlist, the page shows its empty state and no load-more listener is set.
        if (playlist == null) {
            showPageEmpty();
            return ;
        }
        mAdapter.addData(playlist);
        // The adapter position of the playing item is header rows, plus its index, plus
        // getAdViewCount(lastPlayIndex + 1). With one header, index 4 and a count of 2, this
        // scrolls to 1 + 4 + 2 = 7.
        mRecyclerView.scrollToPosition(mAdapter.getHeaderLayoutCount() + lastPlayIndex + mAdapter.getAdViewCount(lastPlayIndex + 1));

        mLoadViewHolder.hide();
        mAdapter.setOnLoadMoreListener(new RecommendLoadMoreListener(this), mRecyclerView);
        // Reports that more data may follow, so the list can still trigger the load-more listener
        // set just above.
        loadFinished(true);
    }

    /**
     * Left empty because rows come from the playlist in initData and from appendRecommend, and
     * test-mode requests use their own listeners.
     */
    @Override
    protected void parseData(JSONObject json, boolean isRefresh) {

    }

    public void refreshPlaybackInfo() {
        curBean = PlayerManager.getInstance().getCurrentBean();
        // With nothing playing, the header bar is hidden and the method stops before touching the
        // list.
        if (curBean == null) {
            appBarLayout.setVisibility(View.GONE);
            return;
        }
        int currIndex = PlayerManager.getInstance().getCurrentPosition();
        nameView.setText(curBean.mName);
        // Uses the same praise check with type 2 as the favorite click, so the header and the
        // click start from one state.
        boolean favorited = PraiseController.hasPraised(2, curBean.mRid);
        favoriteIcon.setSelected(favorited);
        favoriteText.setSelected(favorited);
        favoriteText.setText(favorited ? "已收藏" : "收藏");
        boolean downloaded = DownloadManager.getInstance().isDownloaded(curBean.mRid);
        downIcon.setSelected(downloaded);
        downText.setSelected(downloaded);
        downText.setText(downloaded ? "已下载" : "下载");
        // The download button is wired and enabled only for items not yet downloaded.
        if (!downloaded) {
            rootView.findViewById(R.id.ll_down).setOnClickListener(this);
            rootView.findViewById(R.id.ll_down).setEnabled(true);
        }

        // Re-expands the app bar so the new item's header is in view.
        appBarLayout.setExpanded(true);

        // Redraws the new and old playing rows, each shifted by its ad count, then scrolls the new
        // one to the top. Going from lastPlayIndex 2 to currIndex 5 with getAdViewCount(6) giving
        // 1, row 6 is redrawn and scrolled to offset 0.
        if (mAdapter != null && lastPlayIndex != currIndex) {
            mAdapter.notifyItemChanged(currIndex + mAdapter.getAdViewCount(currIndex + 1));
            mAdapter.notifyItemChanged(lastPlayIndex + mAdapter.getAdViewCount(lastPlayIndex + 1));
            lastPlayIndex = currIndex;
            // The cast expects the list to use a StaggeredGridLayoutManager.
            StaggeredGridLayoutManager layoutManager = (StaggeredGridLayoutManager) mRecyclerView.getLayoutManager();
            if (layoutManager != null) {
                layoutManager.scrollToPositionWithOffset(currIndex + mAdapter.getAdViewCount(currIndex + 1), 0);
            }
        }
    }


    @Override
    protected int dataSetSize() {
        return recommendList.size();
    }


    @Override
    protected IAdStyleAdapter getAdStyleAdapter() {
        // Ad styling comes from a new AdStyleAdapter on each call.
        return new AdStyleAdapter(true);
    }

    @Override
    protected BaseQuickAdapter getAdapter() {
        if (mAdapter == null) {
            // Built once over recommendList, whose size dataSetSize reports.
            mAdapter = new VideoProtraitListAdapter(recommendList,getAct());
        }
        return mAdapter;
    }

    @Override
    protected void initLoadViewHolder() {
        if (mLoadViewHolder != null) {
            mLoadViewHolder.setGravity(Gravity.CENTER);
        }
    }

    @Override
    protected void parseBundleData(Bundle savedInstanceState) {
        super.parseBundleData(savedInstanceState);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        bindViews();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_down:
                if (curBean != null) {
                    // With storage permission the task is added right away. Otherwise a confirm
                    // dialog explains the need, and RecommendPermissionListener handles its
                    // confirm button.
                    if (AppUtils.hasStoragePermission()) {
                        addDownloadTask(curBean);
                    } else {
                        ConfirmDialog dlg = new ConfirmDialog(mActivity, false);
                        dlg.show();
                        dlg.setStorageDesc(mActivity.getResources().getString(R.string.permission_storage_desc1));
                        dlg.setOnSureClickListener(new RecommendPermissionListener(this));
                    }
                }
                break;
            case R.id.ll_favorite:
                // Logged-out users are sent to the login page and nothing is toggled.
                if(!UserManager.getInstance().isLogin()){
                    UserLoginActivity.startWithUploadPage(getAct(),false);
                    return;
                }
                // The state is read before collectVideo, and the header flips to the opposite
                // without waiting for a reply. A later CollectEvent for the same rid sets it again
                // from the event.
                boolean isFavorite = PraiseController.hasPraised(2, curBean.mRid);
                PraiseController.collectVideo(curBean.mRid, -1, ResType.Video);

                favoriteIcon.setSelected(!isFavorite);
                favoriteText.setSelected(!isFavorite);
                if (!isFavorite) {
                    favoriteText.setText("已收藏");
                } else {
                    favoriteText.setText("收藏");
                }
                break;
            case R.id.ll_share:
                ShareHelper.getInstance().shareVideo(mActivity, curBean);
                break;
            case R.id.tv_safe:
                if (curBean != null) {
                    // The two test buttons send the same request for the current rid, differing
                    // only in the second argument.
                    loadRequest(NetworkApi.buildSafeRequest(curBean.mRid, 0));
                }
                break;
            case R.id.tv_un_safe:
                if (curBean != null) {
                    loadRequest(NetworkApi.buildSafeRequest(curBean.mRid, 1));
                }
                break;
        }
    }

    @Override
    protected boolean isEventBus() {
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume asks AdManager to refresh.
        AdManager.getInstance().refresh();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BaseEvent event) {
        if (event instanceof CollectEvent) {
            CollectEvent faEvent = (CollectEvent) event;
            boolean isFavorite = faEvent.visible;
            // A CollectEvent counts only when its position field equals the shown item's rid. Its
            // visible flag then becomes the favorite state.
            if (curBean != null && faEvent.position == curBean.mRid) {
                favoriteIcon.setSelected(isFavorite);
                favoriteText.setSelected(isFavorite);
                if (isFavorite) {
                    favoriteText.setText("已收藏");
                } else {
                    favoriteText.setText("收藏");
                }
            }
        }

        if (event instanceof DownloadAddEvent) {
            // Any download addition with a matching rid marks the header as added. This includes
            // the event posted by addDownloadTask.
            if (curBean != null && ((DownloadAddEvent) event).rid == curBean.mRid) {
                downText.setText("已添加");
                downText.setSelected(true);
                downIcon.setSelected(true);
            }
        }
    }

    void addDownloadTask(CommonBean bean) { //为本地的bean构建专辑信息
        CommonBean dlgAlbum = new CommonBean();
        // The album is rebuilt from the item's parent fields: mPid becomes the album rid, mPPid
        // its parent id, and mPname and mPImgUrl its name and image.
        dlgAlbum.mRid = bean.mPid;
        dlgAlbum.mPid = bean.mPPid;
        dlgAlbum.mName = bean.mPname;
        dlgAlbum.mImgUrl = bean.mPImgUrl;

        DownloadManager.getInstance().addTask(dlgAlbum, bean);
        downText.setText("已添加");
        downText.setSelected(true);
        downIcon.setSelected(true);
        // Disabling the button stops a second add for the same item.
        rootView.findViewById(R.id.ll_down).setEnabled(false);

        ToastUtils.show("已添加下载任务");

        // Posting tells other listeners about the new task. If this fragment's own handler
        // receives it, the handler sets the same header state again.
        EventBus.post(new DownloadAddEvent(bean.mRid));
    }

    public void appendRecommend(CommonBeanList recommend) {
        // Ignores calls made before the adapter exists or with nothing to add.
        if (mAdapter == null || recommend == null || recommend.size() == 0) {
            return;
        }
        CommonBeanList temp = new CommonBeanList(); //过滤掉已经存在的内容
        // Keeps only items that recommendList does not already contain. With A and B listed and A
        // and C incoming, only C is added.
        for (int i = 0; i < recommend.size(); i++) {
            if (!recommendList.contains(recommend.get(i))) {
                temp.add(recommend.get(i));
            }
        }
        recommendList.addAll(temp);
        if(mAdapter!=null) {
            mAdapter.addDataHasAd(temp);
        }
        // The more-data flag comes from the incoming list, even when every item in it was filtered
        // out.
        loadFinished(recommend.HasMore());
    }

    private void loadRequest(RequestUrl request) {
        // Runs asynchronously. Results go to the response and error listener objects, each built
        // around this fragment.
        DuoHttpRequestFactory.getInstance().asyncGet(request, new RecommendResponseListener(this), new RecommendErrorListener(this));
    }
}
