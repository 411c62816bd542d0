/*
 * Builds the home screen's tab strip and pager from a tab configuration, and offers a popup grid
 * of labels for jumping straight to a tab. The configuration comes from server config, or from a
 * bundled asset when the server value is empty. initData calls loadData, which parses the
 * configuration into commonBeanList and then calls setupTabs. setupTabs turns each entry into a
 * title and fragment pair placed after a fixed first follow tab. tabTitles and tabFragments are
 * rebuilt together and must stay the same length, because the pager adapter, the indicator, the
 * popup labels, analytics and setUserVisibleHint all index them by page position.
 */
package com.melnodex.oldboy.ui.view.frg;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melnodex.common.util.CollectionUtils;
import com.melnodex.common.util.DensityUtils2;
import com.melnodex.oldboy.DeviceInfo;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.advert.AdManager;
import com.melnodex.oldboy.data.CommonBean;
import com.melnodex.oldboy.data.parser.CommonBeanParser;
import com.melnodex.oldboy.data.list.CommonBeanList;
import com.melnodex.oldboy.event.model.BaseEvent;
import com.melnodex.oldboy.live.roomutil.frg.LivebcListFrg;
import com.melnodex.oldboy.thirdparty.indicator.TabIndicatorAdapter2;
import com.melnodex.oldboy.thirdparty.umeng.AnalyticsManager;
import com.melnodex.oldboy.ui.base.BaseFragmentV2;
import com.melnodex.oldboy.ui.base.adapter.CommonPagerAdapterV2;
import com.melnodex.oldboy.ui.popup.CustomPopup;
import com.melnodex.oldboy.ui.utils.StatusBarUtils;
import com.melnodex.oldboy.ui.view.community.PostListFrg;
import com.melnodex.oldboy.ui.view.mine.DownloadVideoDetailFrg;
import com.melnodex.oldboy.ui.view.mine.DownloadVideoDetailFrgV2;
import com.melnodex.oldboy.ui.view.mine.PlayHistoryFrg;
import com.melnodex.oldboy.ui.widget.CustomViewPager;
import com.melnodex.oldboy.ui.widget.LabelsView;
import com.melnodex.oldboy.utils.ServerConfig;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import com.melnodex.common.util.StringUtils;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;

public class HomeFrg extends BaseFragmentV2 {
    private List<String> tabTitles = new ArrayList<>();
    private List<Fragment> tabFragments = new ArrayList<>();
    /**
     * Holds the parsed tab entries; it is cleared only before the first successful load.
     */
    private CommonBeanList commonBeanList = new CommonBeanList();
    private MagicIndicator magicIndicator;
    /**
     * Counts successful loads; loadData clears commonBeanList before adding only while this value
     * is 0.
     */
    private int loadedCount = 0;
    private int startIndex = 1;
    private CustomViewPager viewPager;
    private ImageView collectionIcon;
    /**
     * Passed to the tab indicator adapter together with the titles.
     */
    private List<Integer> tabIds = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home_v3;
    }

    @Override
    protected boolean isEventBus() {
        return true;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        magicIndicator = rootView.findViewById(R.id.tab_indicator);
        viewPager = rootView.findViewById(R.id.home_view_pager);
        collectionIcon = rootView.findViewById(R.id.iv_coll);
        collectionIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsManager.Ins_Analytics.sendEvent("top_tab_more_click");
                AnalyticsManager.Ins_Analytics.sendEvent("more_pop", "show");
                View collection = View.inflate(getAct(), R.layout.home_coll_pop, null);
                final CustomPopup collPopUp = new CustomPopup.Builder(HomeFrg.this.getActivity()).setContentView(collection).build();
                LabelsView labelsView = collection.findViewById(R.id.lv_labels);
                // The label width splits the screen width, minus two 10dp margins and three 7dp
                // gaps, into four equal parts. Example: a 1080 px screen at density 3 gives (1080
                // - 60 - 63) / 4 = 239.25, which the cast turns into 239 px per label.
                labelsView.setLabelWidth((int) ((DeviceInfo.WIDTH - 2 * DensityUtils2.dp2px(10.0f) - 3 * DensityUtils2.dp2px(7.0f)) / 4.0f));
                labelsView.setLabels(tabTitles);
                labelsView.setSelectType(LabelsView.SelectType.SINGLE_IRREVOCABLY);
                // The current page is preselected, so the popup opens on the tab being shown;
                // label positions match pager positions because both come from tabTitles.
                labelsView.setSelects(new int[]{viewPager.getCurrentItem()});
                labelsView.setOnLabelSelectChangeListener(new LabelsView.LabelSelectListener() {
                    @Override
                    public void onLabelSelectChange(TextView label, Object data, boolean isSelect, int position) {
                        // Only a selection moves the pager, and the label position is used
                        // directly as both the pager item and the tabTitles index.
                        if (isSelect) {
                            viewPager.setCurrentItem(position);
                            collPopUp.dismiss();
                            AnalyticsManager.Ins_Analytics.sendEvent("more_pop", "click_label");
                            AnalyticsManager.Ins_Analytics.sendEvent("more_pop_label_click", tabTitles.get(position));
                        }
                    }
                });
                collection.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        collPopUp.dismiss();
                        AnalyticsManager.Ins_Analytics.sendEvent("more_pop", "click_close");
                    }
                });

                collPopUp.showPopup();
                // While the popup is up, the status bar color is set with 150 as the third
                // argument, and the dismiss listener sets it back with 0.
                StatusBarUtils.setStatusBarColor(getActivity(), getResources().getColor(R.color.theme_color), 150);
                collPopUp.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        StatusBarUtils.setStatusBarColor(getActivity(), getResources().getColor(R.color.theme_color), 0);
                    }
                });
            }
        });
    }

    @Override
    protected void initData() {
        loadData();
    }

    private void loadData() {
        // mResBean.mRid is passed in, but the tab configuration itself is read from server config
        // or from the assets.
        CommonBeanList recommendBeanList = loadOperaList(mResBean.mRid);
        // A null or empty list shows the error page, whose click handler calls loadData again, so
        // a retry repeats the whole read and parse.
        if (!CollectionUtils.isEmpty(recommendBeanList)) {
            if (loadedCount == 0) {
                commonBeanList.clear();
            }
            commonBeanList.addAll(recommendBeanList);
            commonBeanList.setHasMore(recommendBeanList.HasMore());
            loadedCount++;
            // Tabs are built before the content is shown, so the pager already has its adapter
            // when it becomes visible.
            setupTabs();
            showPageContent();
        } else {
            showPageError(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadData();
                }
            });
        }
    }

    private void setupTabs() {
        // Both lists are cleared and refilled together, and every case below adds exactly one
        // title and one fragment, so positions stay aligned.
        tabTitles.clear();
        tabFragments.clear();
        tabTitles.add("关注");
        boolean hasM1 = AdManager.getInstance().isExtraTabEnabled();
        // The follow tab is always page 0, whatever the configuration says.
        Fragment userRecFrg = UserAttentionPostListFrg.newInstance();
        tabFragments.add(userRecFrg);
        if (commonBeanList != null && commonBeanList.size() > 0) {
            for (int i = 0; i < commonBeanList.size(); i++) {
                CommonBean bean = commonBeanList.get(i);
                // Each entry is stamped with this fragment's resource id as its parent before any
                // fragment is created for it.
                bean.mPid = mResBean.mRid;
                // An entry named live is dropped when the live switch is off, and the entry with
                // rid 80000221 is dropped unless isExtraTabEnabled returned true.
                if ("直播".equals(bean.mName) && !AdManager.getInstance().isLiveEnabled()) {
                    continue;
                }
                if (!hasM1 && bean.mRid == 80000221) {
                    continue;
                }
                // Only the listed mType values produce a tab; an entry of any other type is
                // skipped and adds neither a title nor a fragment.
                switch (bean.mType) {
                    case "page_recommend":
                        tabTitles.add(bean.mName);
                        tabFragments.add(RecommendFrg.newInstance(bean));
                        break;
                    case "page_drama_genre":
                        tabTitles.add(bean.mName);
                        // mFrPath is set before the bean is handed to the fragment factory.
                        bean.mFrPath = "戏曲-专辑";
                        Fragment genreFrg = DramaGenrePageFrg.newInstance(bean);
                        tabFragments.add(genreFrg);
                        break;
                    case "page_livebc":
                        tabTitles.add(bean.mName);
                        // The live tab does not receive the bean; it asks LivebcListFrg for the
                        // instance with argument -1.
                        Fragment liveFrg = LivebcListFrg.getInstance(-1);
                        tabFragments.add(liveFrg);
                        break;
                    case "page_video_list":
                        tabTitles.add(bean.mName);
                        bean.mFrPath = "戏曲-专辑";
                        Fragment videoFrg = CollectionVideoPageFrg.newInstance(bean);
                        tabFragments.add(videoFrg);
                        break;
                    case "page_post":
                        tabTitles.add(bean.mName);
                        bean.mFrPath = "戏曲-POST";
                        Fragment postFrg = PostListFrg.newInstance(bean, bean.mRid);
                        tabFragments.add(postFrg);
                        break;
                    case "page_user_history":
                        bean.mFrPath = "戏曲-浏览历史";
                        tabTitles.add(bean.mName);
                        // The history tab gets only a false flag and the path string, not the
                        // bean.
                        Fragment historyFrg = PlayHistoryFrg.newInstanceWithArgs(false, bean.mFrPath);
                        tabFragments.add(historyFrg);
                        break;
                    case "page_user_download":
                        bean.mFrPath = "戏曲-下载";
                        tabTitles.add(bean.mName);
                        // Build.MANUFACTURER is compared case-sensitively against two names, which
                        // get DownloadVideoDetailFrgV2; every other device gets
                        // DownloadVideoDetailFrg. Both receive the bean's bundle as arguments.
                        if (Build.MANUFACTURER.equals("vivo") || Build.MANUFACTURER.equals("OPPO")) {
                            Fragment frg = new DownloadVideoDetailFrgV2();
                            frg.setArguments(bean.toBundle());
                            tabFragments.add(frg);
                        } else {
                            Fragment frg = new DownloadVideoDetailFrg();
                            frg.setArguments(bean.toBundle());
                            tabFragments.add(frg);
                        }
                        break;
                }
            }
        }
        startIndex = 1;
        // Keeps one page on each side of the current page alive.
        viewPager.setOffscreenPageLimit(1);
        // The pager adapter gets the same lists that the indicator and the popup use, so a title
        // and its fragment share a position.
        viewPager.setAdapter(new CommonPagerAdapterV2(getChildFragmentManager(), tabFragments, tabTitles));
        CommonNavigator commonNavigator = new CommonNavigator(getAct());
        commonNavigator.setAdjustMode(false);
        commonNavigator.setAdapter(new TabIndicatorAdapter2(viewPager, tabTitles, tabIds));
        magicIndicator.setNavigator(commonNavigator);
        // Every pager callback is forwarded to the indicator, and onPageSelected also logs the
        // selected tab's title.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                magicIndicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                magicIndicator.onPageSelected(position);
                AnalyticsManager.Ins_Analytics.sendEvent("home_nav_click", tabTitles.get(position));
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                magicIndicator.onPageScrollStateChanged(state);
            }
        });

        int startPage = 0;

        // The first tab is the fixed follow tab, so the configured index is shifted by one
        int defaultPage = AdManager.getInstance().getDefaultTabIndex() + 1;
        // Example: a configured index of 2 gives page 3, which is used when there are at least 3
        // titles; otherwise the pager starts on the follow tab at 0.
        if (defaultPage <= tabTitles.size()) {
            startPage = defaultPage;
        }
        viewPager.setCurrentItem(startPage);
    }

    /**
     * Subscribed because isEventBus returns true; the handler does nothing with the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BaseEvent event) {
    }

    /**
     * Reads the tab configuration JSON from the server config key top_tab_opera, falling back to
     * assets/opera.json when that value is empty. Any read or parse exception is printed and
     * swallowed, and null is returned, which loadData treats like an empty list.
     */
    public CommonBeanList loadOperaList(int rid) {
        CommonBeanList list = null;
        String json = (String) ServerConfig.getInstance().getValue("top_tab_opera");

        // Fall back to the bundled tab config when the server sends none
        if (StringUtils.isEmpty(json)) {
            try {
                InputStream open = getAct().getResources().getAssets().open("opera.json");
                // available() is taken as the full asset length and filled with a single read
                // call, and the bytes are decoded with the platform default charset.
                int length = open.available();
                byte[] buffer = new byte[length];
                open.read(buffer);
                json = new String(buffer, 0, length);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            JSONArray jsonArray = new JSONArray(json);
            list = CommonBeanParser.getInstance().parseArray(jsonArray, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Ignored until setupTabs has filled tabTitles; after that, the item is passed to the pager
     * unchecked.
     */
    public void selectTab(int item) {
        if (tabTitles == null || tabTitles.size() == 0) {
            return;
        }
        if (null != viewPager) {
            viewPager.setCurrentItem(item);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // On becoming visible, logs the current tab's title, or the home label when the tabs or
        // the pager are not ready; in those not-ready cases the method returns before forwarding
        // visibility.
        if (isVisibleToUser) {
            if (tabTitles == null || tabTitles.size() == 0) {
                AnalyticsManager.Ins_Analytics.sendEvent("home_nav_click", "首页");
                return;
            } else if (viewPager == null) {
                AnalyticsManager.Ins_Analytics.sendEvent("home_nav_click", "首页");
                return;
            } else {
                AnalyticsManager.Ins_Analytics.sendEvent("home_nav_click", tabTitles.get(viewPager.getCurrentItem()));
            }
        }

        // The hint is forwarded only to the fragment on the current page, so the shown child tab
        // learns when the home screen gains or loses visibility.
        if (null != viewPager && null != tabFragments && tabFragments.size() > 0) {
            int index = viewPager.getCurrentItem();
            tabFragments.get(index).setUserVisibleHint(isVisibleToUser);
        }
    }
}
