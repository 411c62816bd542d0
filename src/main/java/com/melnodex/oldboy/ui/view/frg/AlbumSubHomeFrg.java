/*
 * Shows one repertory page. Its loading request is built from the repertory id, and
 * parseResultState turns the JSON reply into three things: a horizontal strip of the newest
 * videos, up to two VideoListFrg tabs for the "full" and "excerpts" lists, and, on the first
 * non-refresh load, a header with name, summary and cover. Each tab's list is put into
 * CommonBeanListHolder just before that tab's fragment is created. setupPager then rebinds the
 * ViewPager and MagicIndicator to the rebuilt tab lists. A subscribe click checks login, may show
 * a one-time tip dialog, and then sends an encrypted POST that disables both subscribe buttons on
 * success.
 */
package com.melnodex.oldboy.ui.view.frg;

import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.melnodex.base.utils.CustomToast;
import com.melnodex.common.util.CollectionUtils;
import com.melnodex.common.util.DensityUtils2;
import com.melnodex.oldboy.App;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.advert.AdManager;
import com.melnodex.oldboy.base.http.HttpError;
import com.melnodex.oldboy.log.Logger;
import com.melnodex.oldboy.data.CommonBean;
import com.melnodex.oldboy.data.bean.CategoryBean;
import com.melnodex.oldboy.data.global.AppState;
import com.melnodex.oldboy.data.list.CommonBeanList;
import com.melnodex.oldboy.data.mgr.DataManager;
import com.melnodex.oldboy.data.mgr.UserManager;
import com.melnodex.oldboy.data.parser.CommonBeanParser;
import com.melnodex.oldboy.data.type.ResType;
import com.melnodex.oldboy.media.playback.PlayerManager;
import com.melnodex.oldboy.network.DuoHttpRequestFactory;
import com.melnodex.oldboy.network.NetworkApi;
import com.melnodex.oldboy.network.RequestUrl;
import com.melnodex.oldboy.network.NetworkListeners.ErrorListener;
import com.melnodex.oldboy.network.NetworkListeners.RemoteListener;
import com.melnodex.oldboy.thirdparty.indicator.TabIndicatorAdapter2;
import com.melnodex.oldboy.thirdparty.umeng.AnalyticsManager;
import com.melnodex.oldboy.ui.adapter.VideoRvListSmallAdapter;
import com.melnodex.oldboy.ui.base.LoadableFrg;
import com.melnodex.oldboy.ui.base.adapter.CommonPagerAdapter;
import com.melnodex.oldboy.ui.dialog.CommonDialog;
import com.melnodex.oldboy.ui.utils.ImageLoader2;
import com.melnodex.oldboy.ui.widget.FolderTextView;
import com.melnodex.oldboy.ui.widget.VerticalSwipeRefreshLayout;
import com.melnodex.oldboy.utils.CommonBeanListHolder;
import com.melnodex.oldboy.utils.PhoneLoginUtils;
import com.melnodex.ui.utils.StateDrawables;

import com.melnodex.oldboy.utils.JsonUtils;
import com.melnodex.common.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;

import org.json.JSONObject;

/**
 * Repertory home page: header, newest videos and full/excerpt tabs.
 */
public class AlbumSubHomeFrg extends LoadableFrg implements View.OnClickListener {
    /**
     * Starts true and is replaced in onViewInit by the "is_show_title" argument; getTitle returns
     * null when it is false.
     */
    private boolean showTitle = true;
    /**
     * Kept in step with tabFragments: index i of each list is the same tab. Both lists are cleared
     * and refilled on every parse.
     */
    private List<String> tabTitles = new ArrayList<>();
    private List<Fragment> tabFragments = new ArrayList<>();
    private MagicIndicator indicator;
    private ViewPager viewPager;
    private View dividerView;
    private TextView titleView;
    private FolderTextView descView;
    private ImageView coverView;
    private VerticalSwipeRefreshLayout refreshLayout;
    private View newestTitleView;
    private View headLayout;
    private AppBarLayout appBarLayout;

    private RecyclerView newestRecycler;
    /**
     * The second subscribe button is shown only when the header is hidden, so subscribing stays
     * reachable without the header.
     */
    private Button subscribeButton2;
    private Button subscribeButton;
    private List<CategoryBean> navList;
    /**
     * The current pager listener is held so that setupPager can remove it before adding a new one;
     * otherwise every reload would add one more listener and send the analytics event several
     * times.
     */
    private ViewPager.OnPageChangeListener pageChangeListener;

    /**
     * Fills the newest strip with a horizontal adapter. A tap plays the whole list from the tapped
     * position, using the column bean from createColumnBean as its parent.
     */
    private void setupNewestList(final CommonBeanList list) {
        LinearLayoutManager manager = new LinearLayoutManager(getAct());
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        newestRecycler.setLayoutManager(manager);
        BaseQuickAdapter<CommonBean, BaseViewHolder> adapter = new VideoRvListSmallAdapter(list);
        newestRecycler.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                AppState.isVideoPlayLoad = true;
                PlayerManager.getVideoController().play(createColumnBean(), list, position);

            }
        });
    }

    /**
     * Rebinds the pager and indicator after each parse, because tabTitles and tabFragments may
     * have changed.
     */
    private void setupPager() {
        viewPager.setAdapter(new CommonPagerAdapter(this, tabFragments, tabTitles));
        // A limit of size - 1 keeps every tab alive, for example 1 for the two tabs. ViewPager
        // raises any value below 1 to 1, so zero or one tab still works.
        viewPager.setOffscreenPageLimit(tabFragments.size() - 1);
        CommonNavigator commonNavigator = new CommonNavigator(getAct());
        commonNavigator.setAdjustMode(false);
        // Scrolls the indicator so the selected tab sits at 80% of the navigator's width instead
        // of being centred.
        commonNavigator.setScrollPivotX(0.8f);

        TabIndicatorAdapter2 adapter = new TabIndicatorAdapter2(viewPager, tabTitles);

        commonNavigator.setAdapter(adapter);
        indicator.setNavigator(commonNavigator);
        LinearLayout titleContainer = commonNavigator.getTitleContainer();
        titleContainer.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        if (pageChangeListener != null) {
            viewPager.removeOnPageChangeListener(pageChangeListener);
        }
        pageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                indicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                indicator.onPageSelected(position);
                // Guards against a selected position beyond the titles, for example while the
                // lists are being rebuilt.
                if (tabTitles != null && position < tabTitles.size()) {
                    HashMap<String, String> params = new HashMap<>();
                    // The same tab title is logged twice: under the repertory id as key and under
                    // "all".
                    params.put("" + mResBean.mRid, tabTitles.get(position));
                    params.put("all", tabTitles.get(position));
                    AnalyticsManager.Ins_Analytics.sendEvent("EVENT_REPERTORY_SUB_PAGE_EVENT", params);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                indicator.onPageScrollStateChanged(state);
            }
        };
        viewPager.addOnPageChangeListener(pageChangeListener);
    }

    /**
     * Posts a subscription for this repertory. A non-null reply records the id in UserManager, so
     * isSubscribed sees it later, and marks both buttons as subscribed. A null reply or an error
     * leaves the buttons as they were.
     */
    private void requestSubscribe() {
        RequestUrl req = NetworkApi.subscribe(false);
        JSONObject postParams = new JSONObject();
        try {
            postParams.put("sub_type", "repertory");
            postParams.put("sub_id", mResBean.mRid);
        } catch (Exception e) {
        }
        DuoHttpRequestFactory.getInstance().asyncJsonPostEncrypt(req, postParams,
                new RemoteListener<JSONObject>() {

                    @Override
                    public void onRemoteStart() {
                    }

                    @Override
                    public void onRemoteResult(JSONObject data) {
                        if (data == null) {
                            return;
                        }
                        UserManager.getInstance().addSubscribe(mResBean.mRid);
                        Logger.debug(mClassName, data.toString());
                        AlbumSubHomeFrg.this.subscribeButton.setText("已订阅");
                        AlbumSubHomeFrg.this.subscribeButton.setEnabled(false);
                        subscribeButton2.setText("已订阅");
                        subscribeButton2.setEnabled(false);
                        CustomToast.show("已开启提醒");
                        AnalyticsManager.Ins_Analytics.sendEvent("EVENT_SUBSCRIBE_SUCCESS", "剧目");
                    }

                }, new ErrorListener() {

                    @Override
                    public void onError(HttpError e) {
                    }
                });
    }

    // Column bean with the negated repertory id, used as parent of the newest play list
    private CommonBean createColumnBean(){
        CommonBean resBean = new CommonBean();
        // For example, repertory id 57 gives a column with rid -57 and pid 57.
        resBean.mRid = 0 - mResBean.mRid;
        resBean.mName = "";
        resBean.mPid = mResBean.mRid;
        resBean.mResType = ResType.Col;
        return resBean;
    }

    /**
     * A missing bean or an empty summary hides the whole header and shows the second subscribe
     * button instead. Otherwise that button is hidden and the header is filled.
     */
    private void showHeader(final CommonBean resBean) {
        if (resBean == null || StringUtils.isEmpty(resBean.mSummary)) {
            headLayout.setVisibility(View.GONE);
            subscribeButton2.setVisibility(View.VISIBLE);
            return;
        } else {
            subscribeButton2.setVisibility(View.GONE);
        }
        titleView.setText(resBean.mName);
        // Two full-width spaces indent the first line of the summary.
        descView.setText("　　" + resBean.mSummary);

        // The square default cover is shown until the image loads, and it stays if the load fails.
        ImageLoader2.loadImage(App.getContext(), resBean.mImgUrl, coverView, R.drawable.default_dance_square_cover);
    }

    /**
     * The arguments are the bean's own bundle plus the title flag, which onViewInit reads back.
     */
    public static AlbumSubHomeFrg newInstance(CommonBean bean, boolean isShowTitle) {
        AlbumSubHomeFrg frg = new AlbumSubHomeFrg();
        Bundle bundle = bean.toBundle();
        bundle.putBoolean("is_show_title", isShowTitle);
        frg.setArguments(bundle);
        return frg;
    }

    /**
     * Starts "download all" on the current tab. If no tabs have been built yet, the size check
     * returns early; a tab that is not a VideoListFrg shows a toast asking the user to switch.
     */
    @Override
    protected void onRightBtnClick() {
        int currentPos = viewPager.getCurrentItem();
        if (tabFragments == null || tabFragments.size() <= currentPos) {
            return;
        }
        Fragment frg = tabFragments.get(currentPos);
        if (frg instanceof VideoListFrg) {
            ((VideoListFrg) frg).downloadAll();
        } else {
            CustomToast.show("请切换到视频列表下载");
        }
    }

    /**
     * The same request is built for refresh and non-refresh loads; it depends only on the
     * repertory id and the inherited pageIndex and pageSize.
     */
    @Override
    protected RequestUrl createRequest(boolean isRefresh) {
        return NetworkApi.getRepertoryList(mResBean.mRid, pageIndex, pageSize);
    }

    @Override
    protected View createContentView2(ViewGroup container) {
        View contentView = getInflater().inflate(R.layout.sub_repertory_frg, container, false);
        newestTitleView = contentView.findViewById(R.id.tv_new_video_title);
        dividerView = contentView.findViewById(R.id.v_divide2);
        newestRecycler = (RecyclerView) contentView.findViewById(R.id.rv_newest);
        indicator = (MagicIndicator) contentView.findViewById(R.id.tab_indicator);
        appBarLayout = (AppBarLayout) contentView.findViewById(R.id.app_bar_layout);
        viewPager = (ViewPager) contentView.findViewById(R.id.home_view_pager);
        headLayout = contentView.findViewById(R.id.ll_rep_head);

        titleView = (TextView) contentView.findViewById(R.id.tv_title);
        descView = (FolderTextView) contentView.findViewById(R.id.rep_desp);
        subscribeButton = (Button) contentView.findViewById(R.id.subscrib_btn);
        subscribeButton2 = (Button) contentView.findViewById(R.id.subscrib_btn2);
        subscribeButton.setOnClickListener(this);
        subscribeButton2.setOnClickListener(this);
        // The subscribed state is read once, when the view is built, so reopening the page
        // disables both buttons at once.
        if (UserManager.getInstance().isSubscribed(mResBean.mRid)) {
            subscribeButton.setText("已订阅");
            subscribeButton2.setText("已订阅");
            subscribeButton.setEnabled(false);
            subscribeButton2.setEnabled(false);
        }
        coverView = (ImageView) contentView.findViewById(R.id.iv_repertory);
        refreshLayout = (VerticalSwipeRefreshLayout) contentView.findViewById(R.id.refresh_layout);
        // A verticalOffset of 0 means the app bar is fully expanded, and negative values mean it
        // is partly collapsed. Pull-to-refresh therefore starts only at the top and does not fight
        // the app bar's scrolling.
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                if (verticalOffset >= 0) {
                    refreshLayout.setEnabled(true);
                } else {
                    refreshLayout.setEnabled(false);
                }
            }
        });
        // The spinner started by this refresh is stopped in parseResultState when a refresh result
        // arrives.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                requestData();
            }
        });
        return contentView;
    }

    @Override
    protected int parseResultState(JSONObject data, boolean isRefresh) {
        // Returns STATE_FAILED without touching any view when the fragment is detached or its
        // content view was never built.
        if (!isAdded() || isDetached() || viewPager == null) {
            return STATE_FAILED;
        }
        // Only a refresh stops the spinner, because a first load never started it.
        if (isRefresh) {
            refreshLayout.setRefreshing(false);
        }
        // Clearing before rebuilding stops repeated loads from stacking duplicate tabs.
        tabTitles.clear();
        tabFragments.clear();
        // All three lists are parsed with the same source path, the page's path plus a fixed
        // suffix.
        CommonBeanList fullList = CommonBeanParser.getInstance().parseList(data, "full", mResBean.mFrPath + "-" + "剧目");
        CommonBeanList selectedList = CommonBeanParser.getInstance().parseList(data, "excerpts", mResBean.mFrPath + "-" + "剧目");
        CommonBeanList newList = CommonBeanParser.getInstance().parseList(data, "new_list", mResBean.mFrPath + "-" + "剧目");
        // An empty or missing newest list hides its title, divider and strip together.
        if (CollectionUtils.isEmpty(newList)) {
            newestTitleView.setVisibility(View.GONE);
            dividerView.setVisibility(View.GONE);
            newestRecycler.setVisibility(View.GONE);
        } else {
            setupNewestList(newList);
        }
        // The "full" tab uses category id 121. Its list is placed in the holder's primary slot
        // before the fragment is created.
        if (fullList != null && fullList.size() > 0) {
            tabTitles.add("全本");
            CategoryBean fullCategory = new CategoryBean();
            fullCategory.setName("全本");
            fullCategory.setId(121);
            CommonBeanListHolder.getInstance().setPrimaryBeanList(fullList);
            VideoListFrg temFrg = VideoListFrg.newRepertoryInstance(mResBean, fullCategory, mResBean.mName, "");
            tabFragments.add(temFrg);
        }

        // The "excerpts" tab uses category id 122 and the holder's secondary slot. When the "full"
        // list is empty, this tab becomes index 0.
        if (selectedList != null && selectedList.size() > 0) {
            tabTitles.add("选段");
            CategoryBean fullCategory = new CategoryBean();
            fullCategory.setName("选段");
            fullCategory.setId(122);
            CommonBeanListHolder.getInstance().setSecondaryBeanList(selectedList);
            VideoListFrg temFrg = VideoListFrg.newRepertoryInstance(mResBean, fullCategory, mResBean.mName, "");
            tabFragments.add(temFrg);
        }
        // The header is drawn only on the first page of a non-refresh load; a pull-to-refresh
        // keeps the header already shown.
        if (pageIndex == 0 && !isRefresh) {
            CommonBean resBean = new CommonBean();
            try {
                resBean.mName = JsonUtils.getString(data, "name", "");
                resBean.mImgUrl = JsonUtils.getString(data, "pic", "");
                // A missing id gives 0. showHeader does not read the id; only the summary decides
                // whether the header is shown.
                resBean.mRid = JsonUtils.getInt(data, "id", 0);
                resBean.mSummary = JsonUtils.getString(data, "desp", "");
                showHeader(resBean);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // This runs even when both lists are empty, which leaves the pager with no tabs; success
        // is still returned.
        setupPager();
        return STATE_SUCCESS;
    }

    @Override
    protected void initData() {
        // Loading is skipped while the fragment is not attached to an activity.
        if (!isAdded()) {
            return;
        }
        super.initData();
    }

    @Override
    protected void resetData() {

    }

    @Override
    public void onClick(View v) {
        // Both subscribe buttons share one path, so they always act the same.
        switch (v.getId()) {
            case R.id.subscrib_btn:
            case R.id.subscrib_btn2:
                AnalyticsManager.Ins_Analytics.sendEvent("EVENT_SUBSCRIBE_CLICK", "剧目");
                // A logged-out user is sent to phone login with request code 10001, and no
                // subscription is sent.
                if (!UserManager.getInstance().isLoggedIn()) {
                    AnalyticsManager.Ins_Analytics.sendEvent("EVENT_ENTER_LOGIN_FROM", "订阅");
                    PhoneLoginUtils.getInstance().login(10001);
                    return;
                }
                // The tip dialog appears at most once. The flag is cleared right after the dialog
                // is shown, whichever button is pressed, so later clicks subscribe directly.
                if (DataManager.isShowSubscribeTipDialog()) {
                    new CommonDialog.Builder(this.getAct()).setTitle("新戏曲早知道").setMessage("可以第一时间接收到内容更新通知")
                            .setLeftButton("再想想", new CommonDialog.DialogClickListener() {
                                @Override
                                public void onClick(CommonDialog dialog) {
                                    dialog.dismiss();
                                }
                            }).setRightButtonColor(getAct().getResources().getColor(R.color.theme_color))
                            .setRightButton("开启提醒", new CommonDialog.DialogClickListener() {
                                @Override
                                public void onClick(CommonDialog dialog) {
                                    // Only "开启提醒" subscribes; "再想想" just closes the dialog.
                                    dialog.dismiss();
                                    requestSubscribe();
                                }
                            }).show();
                    DataManager.setShouldShowSubscribeTipDialog(false);
                } else {
                    requestSubscribe();
                }
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with onPageStart in onResume under the same page name, so each visible period is
        // counted once.
        AnalyticsManager.Ins_Analytics.onPageEnd("RepertoryVideoFrg");
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsManager.Ins_Analytics.onPageStart("RepertoryVideoFrg");
    }

    @Override
    protected void onViewInit(View contentView) {
        super.onViewInit(contentView);
        // Both arguments come from the bundle built in newInstance or passed in by the caller.
        // Without a bundle, showTitle keeps its default of true.
        Bundle bundle = getArguments();
        if (bundle != null) {
            navList = bundle.getParcelableArrayList("nav");
            showTitle = bundle.getBoolean("is_show_title", true);
        }
    }

    @Override
    protected String getTitle() {
        // A null title when showTitle is false.
        if (!showTitle) {
            return null;
        }
        return mResBean.mName;
    }

    @Override
    protected void onRightBtnInit() {

        // INVISIBLE keeps the button's space in the title bar when "download all" is disabled.
        // When enabled, the button wraps its icon and gets 10dp right padding.
        if (!AdManager.getInstance().isDownloadAllEnabled()) {
            mRightBtn.setVisibility(View.INVISIBLE);
        } else {
            mRightBtn.setVisibility(View.VISIBLE);
            mRightBtn.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
            mRightBtn.setPadding(0, 0, DensityUtils2.dip2px(getAct(), 10.0f), 0);
            mRightBtn.setImageDrawable(StateDrawables.getDrawableByName(getAct(), "icon_download_all"));
        }

    }
}
