/*
 * Shows one accompaniment: a header built from the BanzouBean (blurred background, cover,
 * duration, name and sing count) and a paged feed of posts in which users sang it.
 * BaseFeedFragment drives the feed by asking getRequestUrl for each page and handing each reply to
 * parseData. parseData fills postList, which is also the list handed to SingVideoAdapter. The sing
 * button and the empty-state button both go through startSing, which checks camera and audio
 * permission and then the network before starting SingActivity.
 */
package com.melnodex.oldboy.ui.view.frg;

import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.IAdStyleAdapter;
import com.melnodex.base.utils.CustomToast;
import com.melnodex.common.util.ImageLoader;
import com.melnodex.common.util.CountFormatter;
import com.melnodex.oldboy.device.dlna.errors.NetworkUtils;
import com.melnodex.oldboy.App;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.ad.adapter.BigCoverAdAdapter;
import com.melnodex.oldboy.base.logger.EventLogger;
import com.melnodex.oldboy.data.bean.BanzouBean;
import com.melnodex.oldboy.data.bean.PostBean;
import com.melnodex.oldboy.data.bean.PostMediaBean;
import com.melnodex.oldboy.data.parser.PostListParser;
import com.melnodex.oldboy.data.list.PostBeanList;
import com.melnodex.oldboy.event.model.BaseEvent;
import com.melnodex.oldboy.event.model.ScrollToTopEvent;
import com.melnodex.oldboy.media.playback.PlayerManager;
import com.melnodex.oldboy.network.NetworkApi;
import com.melnodex.oldboy.network.RequestUrl;
import com.melnodex.oldboy.sing.BanzouDetailActivity;
import com.melnodex.oldboy.sing.SingActivity;
import com.melnodex.oldboy.thirdparty.umeng.AnalyticsManager;
import com.melnodex.oldboy.ui.adapter.SingVideoAdapter;
import com.melnodex.oldboy.ui.base.BaseFeedFragment;
import com.melnodex.oldboy.ui.dialog.ConfirmDialog;
import com.melnodex.oldboy.ui.utils.DurationFormatter;
import com.melnodex.oldboy.ui.utils.ImageLoader2;
import com.melnodex.oldboy.ui.utils.StatusBarUtils;
import com.melnodex.oldboy.ui.view.community.PostDataDetailActivity;
import com.melnodex.oldboy.utils.PermissionUtils2;

import java.util.List;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

public class BanZouDetailFrg extends BaseFeedFragment implements View.OnClickListener {

    /**
     * The accompaniment on show. parseBundleData fills it, and the header, getRequestUrl and both
     * sing paths read it. When it is null, initView shows a toast and closes the host instead of
     * building the page.
     */
    private BanzouBean banzouBean;
    /**
     * Backing list for the feed. It is bound to the adapter in getAdapter, and parseData appends
     * each page to it and stores that page's hasMore flag on it.
     */
    private PostBeanList postList = new PostBeanList();
    /**
     * The collapsed-bar title. updateTitleAlpha sets its alpha and enabled state from the app bar
     * offset, and returns early while this is still null.
     */
    private TextView titleNameView;
    private Toolbar toolbar;

    /**
     * Stores the bean under "banzoubean", the same key parseBundleData reads it back from.
     */
    public static BanZouDetailFrg newInstance(BanzouBean banzouBean) {
        BanZouDetailFrg frg = new BanZouDetailFrg();
        Bundle args = new Bundle();
        args.putParcelable("banzoubean", banzouBean);
        frg.setArguments(args);
        return frg;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_banzou_detail;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        ImageView bgView = rootView.findViewById(R.id.iv_bg);
        // A missing bean ends setup here. The host is finished only when it is a
        // BanzouDetailActivity, and the early return leaves titleNameView and toolbar unset.
        if (banzouBean == null) {
            CustomToast.show("获取内容失败，请重试");
            if (getAct() instanceof BanzouDetailActivity) {
                getAct().finish();
            }
            return;
        }
        // An empty picture URL falls back to the bundled default drawable. Either source gets the
        // same blur and the same 500 by 500 size.
        if (TextUtils.isEmpty(banzouBean.getPic())) {
            ImageLoader.loadResource(this, R.drawable.bz_default1, bgView, ImageLoader.ImageOptions.create().blur(8, 2).size(500, 500));
        } else {
            ImageLoader.loadUrl(this, banzouBean.getPic(), bgView, ImageLoader.ImageOptions.create().blur(8, 2).size(500, 500));
        }

        ImageView iv = rootView.findViewById(R.id.item_big_img);
        // The cover passes the URL as it stands and names bz_default1 as the fallback image.
        ImageLoader2.displayImage(App.getContext(), banzouBean.getPic(), iv, R.drawable.bz_default1);

        TextView tvTracks = rootView.findViewById(R.id.item_tracks);
        tvTracks.setText(DurationFormatter.format(banzouBean.getDuration()));

        TextView tvTitle = rootView.findViewById(R.id.item_title);
        titleNameView = rootView.findViewById(R.id.title_name_tv);
        toolbar = rootView.findViewById(R.id.toolbar_view);
        tvTitle.setText(banzouBean.getName());
        titleNameView.setText(banzouBean.getName());

        TextView tvCount = rootView.findViewById(R.id.item_subtitle);
        tvCount.setText(CountFormatter.format(banzouBean.getSingCount()));

        rootView.findViewById(R.id.btn_sing).setOnClickListener(this);
        rootView.findViewById(R.id.title_back_iv).setOnClickListener(this);
    }

    @Override
    protected void parseBundleData(Bundle savedInstanceState) {
        super.parseBundleData(savedInstanceState);
        // Only a non-null bundle replaces the field.
        if (savedInstanceState != null) {
            banzouBean = savedInstanceState.getParcelable("banzoubean");
        }
    }

    @Override
    protected void initData() {
        super.initData();
        AnalyticsManager.Ins_Analytics.sendEvent("event_bz_detail_page", "show");
        setupRecyclerView();
        AppBarLayout appBarLayout = rootView.findViewById(R.id.appbar_view);
        // Every app bar scroll step updates the collapsed title.
        appBarLayout.addOnOffsetChangedListener((appBarLayout1, verticalOffset) -> {
            updateTitleAlpha(appBarLayout1, verticalOffset);
        });
        // Gives the toolbar a top margin equal to the status bar height. The cast holds because
        // CollapsingToolbarLayout.LayoutParams extends FrameLayout.LayoutParams. toolbar is
        // assigned in initView, so initView must run before this.
        int statusBarHeight = StatusBarUtils.getStatusBarHeight(getAct());
        FrameLayout.LayoutParams layoutParams = (CollapsingToolbarLayout.LayoutParams) toolbar.getLayoutParams();
        layoutParams.topMargin = statusBarHeight;
        toolbar.setLayoutParams(layoutParams);

        // Empty state: no button text, a message and an icon. A tap on it starts singing, just as
        // the sing button does.
        setEmptyBtnText("");
        setEmptyText("这个伴奏还没有戏迷演唱喔～");
        setEmptyIcon(R.drawable.empty_sing_post);
        setEmptyBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startSing();
            }
        });
    }

    private void updateTitleAlpha(AppBarLayout appBarLayout, int verticalOffset) {
        if (titleNameView == null) {
            return;
        }
        int maxRange = appBarLayout.getTotalScrollRange();
        // The bar's scroll range is cut into thirds, and alpha goes from 0 to 1 across the last
        // third. For example, with a range of 300 the third is 100. An offset of -150 gives
        // (150-200)/100 = -0.5, an offset of -250 gives 0.5, and an offset of -300 gives 1.0.
        int range = maxRange / 3;
        // 标题在折叠的最后三分之一区间内渐显
        int offset = Math.abs(verticalOffset) - range - range;
        float alpha = offset * 1.0f / range;
        titleNameView.setAlpha(alpha);
        // The title turns clickable at the same two-thirds point where the alpha reaches zero.
        if (Math.abs(verticalOffset) >= range * 2) {
            titleNameView.setEnabled(true);
        } else {
            titleNameView.setEnabled(false);
        }

    }

    @Override
    protected void initLoadViewHolder() {
        if (mLoadViewHolder != null) {
            mLoadViewHolder.setGravity(Gravity.CENTER_HORIZONTAL);
        }
    }

    @Override
    protected int getItemColumn() {
        return 1;
    }

    @Override
    protected RequestUrl getRequestUrl() {
        // The page number and page size come from the base class, and the page size here is 10.
        return NetworkApi.getSingPosts(banzouBean.getId(), _page, _pageSize);
    }

    @Override
    protected void parseData(JSONObject data, boolean freshSearch) {
        // A reply that arrives after the view is destroyed is dropped.
        if (isDestroyView()) {
            return;
        }
        PostBeanList list = PostListParser.getInstance().parse(data);
        if (list != null && list.size() > 0) {
            // On a fresh load, old posts are cleared and the spinner stopped only when the new
            // page has items.
            if (freshSearch) {
                postList.clear();
                mSwipeRefresh.setRefreshing(false);
            }
            postList.addAll(list);
            mAdapter.addDataHasAd(list);
            postList.setHasMore(list.isHasMore());
        } else {
            // An empty or unparsable page ends paging, and postList keeps what it already had.
            postList.setHasMore(false);
        }
        loadFinished(postList.isHasMore());
    }

    @Override
    protected int dataSetSize() {
        return postList.size();
    }

    @Override
    protected BaseQuickAdapter getAdapter() {
        // The adapter is created once and bound to postList. Later calls return the same instance.
        if (mAdapter == null) {
            mAdapter = new SingVideoAdapter(postList);
        }
        return mAdapter;
    }

    @Override
    protected IAdStyleAdapter getAdStyleAdapter() {
        return new BigCoverAdAdapter();
    }

    @Override
    protected boolean isEventBus() {
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BaseEvent event) {
        if (event instanceof ScrollToTopEvent) {
            // Only the page the user can see scrolls, so one broadcast event does not also scroll
            // hidden pages.
            if (getUserVisibleHint()) {
                scrollToTop();
            }
        }
    }

    @Override
    protected void setupRecyclerView() {
        super.setupRecyclerView();
        getAdapter().setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Positions outside postList are ignored.
                if (position < 0 || position >= postList.size()) {
                    return;
                }
                PostBean bean = postList.get(position);
                if (bean.getMedia() == null) {
                    return;
                }
                // Copies the poster's id, name and picture onto every media item. The list handed
                // to PostDataDetailActivity then carries the uploader on each item.
                if (bean.getUser() != null) {
                    for (PostMediaBean mediaBean : bean.getMedia()) {
                        mediaBean.setSuid(bean.getUser().getSuid());
                        mediaBean.setUname(bean.getUser().getName());
                        mediaBean.setUser_pic_url(bean.getUser().getPicurl());
                    }
                }
                // Posts with censor status 4, 5 or 6 neither open nor log a view, but the
                // analytics click below is still sent.
                if (bean.getCensor_status() != 4 && bean.getCensor_status() != 5 && bean.getCensor_status() != 6) {
                    // Opens the post's media list at index 0.
                    PostDataDetailActivity.start(mActivity, 0, bean.getMedia());
                    EventLogger.logPostView(bean.getId() + "");
                }
                AnalyticsManager.Ins_Analytics.sendEvent("event_bz_detail_page", "click_item");
            }
        });

    }

    @Override
    protected int getDefaultPageSize() {
        return 10;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_sing:
                AnalyticsManager.Ins_Analytics.sendEvent("event_bz_detail_page", "click_sing");//演唱
                startSing();
                break;
            case R.id.title_back_iv:
                getAct().finish();
                break;
        }
    }

    private void startSing() {
        // Without camera and audio permission, a confirm dialog comes first. The system request
        // starts only when the user taps sure.
        if (!PermissionUtils2.hasCameraAndAudioPermission()) {
            ConfirmDialog confirmDialog = new ConfirmDialog(getAct(), false);
            confirmDialog.show();
            confirmDialog.initViews();
            confirmDialog.setOnSureClickListener(new ConfirmDialog.OnSureClickListener() {
                @Override
                public void onSureClick() {
                    requestSingPermission();
                }
            });
        } else {
            // With no connection, a toast is shown and SingActivity is not started.
            if (!NetworkUtils.isConnected(getAct())) {
                CustomToast.show(getResources().getString(R.string.network_fail));
                return;
            }
            // Pauses any playback in PlayerManager before SingActivity is started.
            if (PlayerManager.getInstance().isPlaying()) {
                PlayerManager.getInstance().pause();
            }
            SingActivity.startSing(getAct(), banzouBean);
            EventLogger.logSingEvent(banzouBean.getId());
        }
    }

    /**
     * 请求唱戏所需的权限
     */
    public void requestSingPermission() {
        // The result is delivered asynchronously, so the network is checked again inside
        // onGranted.
        PermissionUtils2.requestPermissions(new PermissionUtils2.PermissionListener() {
            @Override
            public void onGranted(List<String> granted, boolean all) {
                if (!NetworkUtils.isConnected(getAct())) {
                    CustomToast.show(getResources().getString(R.string.network_fail));
                    return;
                }
                SingActivity.startSing(getAct(), banzouBean);
                EventLogger.logSingEvent(banzouBean.getId());
            }

            @Override
            public void onDenied(List<String> denied, boolean never) {
                // When never is set, PermissionUtils2 shows its own permission dialog. Otherwise a
                // toast says that singing needs the permissions.
                if (never) {
                    PermissionUtils2.showPermissionDialogForContext(getActivity());
                } else {
                    CustomToast.show("需要先给予权限才能使用唱戏功能喔～");
                }
            }
        });

    }

}
