/*
 * Builds the tabbed home page of one category. It fetches the category's navigation, turns each
 * recognised nav entry into a child fragment and a title, and shows them in a ViewPager linked to
 * a MagicIndicator tab strip. initData registers cache, remote and error listeners, and each of
 * them calls loadNavigation. loadNavigation can therefore run more than once, and each run
 * rebuilds fragments, titles and the pager from scratch. A toolbar download button, shown when
 * AdManager allows downloads, asks the visible tab to download all its videos when that tab is a
 * VideoListFrg.
 */
package com.melnodex.oldboy.ui.view.frg;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnodex.base.utils.CustomToast;
import com.melnodex.common.util.DensityUtils2;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.advert.AdManager;
import com.melnodex.oldboy.base.http.HttpError;
import com.melnodex.oldboy.data.CommonBean;
import com.melnodex.oldboy.data.bean.ArtistBean;
import com.melnodex.oldboy.data.bean.CategoryBean;
import com.melnodex.oldboy.data.bean.RepertoryBean;
import com.melnodex.oldboy.data.parser.GenericListParser;
import com.melnodex.oldboy.network.DuoHttpRequestFactory;
import com.melnodex.oldboy.network.NetworkApi;
import com.melnodex.oldboy.network.NetworkListeners.CacheListener;
import com.melnodex.oldboy.network.NetworkListeners.ErrorListener;
import com.melnodex.oldboy.network.NetworkListeners.RemoteListener;
import com.melnodex.oldboy.thirdparty.indicator.TabIndicatorAdapter2;
import com.melnodex.oldboy.thirdparty.umeng.AnalyticsManager;
import com.melnodex.oldboy.ui.adapter.ArtistListAdapterV2;
import com.melnodex.oldboy.ui.adapter.OperaListAdapterV2;
import com.melnodex.oldboy.ui.base.BaseFragmentV2;
import com.melnodex.oldboy.ui.base.adapter.CommonPagerAdapter;
import com.melnodex.oldboy.ui.utils.NavigationUtils;
import com.melnodex.ui.utils.StateDrawables;
import com.melnodex.ui.widget.DuoImageView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.UIUtil;

import org.json.JSONObject;

public class AlbumHomeFrg extends BaseFragmentV2 {

    private DuoImageView downloadButton;
    private MagicIndicator indicator;
    private ViewPager viewPager;
    private View loadingView;
    /**
     * Fallback tab titles, used only when navigation yields no tabs.
     */
    private String[] tabTitles = {"最热", "最新"};
    private List<String> titles = new ArrayList<>();

    /**
     * fragments and titles are parallel lists: entry i of titles labels the page at entry i of
     * fragments, and both are cleared together.
     */
    private List<Fragment> fragments = new ArrayList<>();
    private VideoListFrg hotVideoFrg, newVideoFrg, extraVideoFrg;
    private AlbumArtistFrg artistFrg;
    private AlbumRepertoryFrg repertoryFrg;
    /**
     * Passed to the tab indicator adapter together with titles; cleared on each rebuild.
     */
    private List<Integer> tabIds = new ArrayList<>();
    private List<ArtistBean> artists = new ArrayList<>();
    private List<RepertoryBean> repertories = new ArrayList<>();
    private RecyclerView primaryRecyclerView,secondaryRecyclerView;
    private ArtistListAdapterV2 artistAdapter;
    private OperaListAdapterV2 operaAdapter;
    private ArrayList<CategoryBean> repertoryCategories;
    /**
     * Kept so that a rebuild can remove the previous listener before adding a new one.
     */
    private ViewPager.OnPageChangeListener pageChangeListener;

    private void loadNavigation(org.json.JSONObject jObj) {
        // Network callbacks can arrive after the fragment is detached, when getAct and
        // getResources are no longer usable.
        if(!isAdded()){
            return;
        }

        // Clearing first makes a later call, such as the remote result after the cached one,
        // replace the tabs instead of appending duplicates.
        fragments.clear();
        titles.clear();
        tabIds.clear();

        ArrayList<CategoryBean> nav = GenericListParser.getInstance().parseArray(jObj, "nav", CategoryBean.class);
        if (nav != null) {
            for (CategoryBean entity : nav) {
                // Tabs follow the order of the nav array, and ids other than 101 to 105 are
                // skipped. Example: a nav with ids 104 then 101 gives the artist tab first and the
                // hot tab second.
                switch (entity.getId()) {
                    case 101:
                        // Ids 101 and 102 both use newHotInstance and differ only in its second
                        // argument.
                        hotVideoFrg = VideoListFrg.newHotInstance(mResBean, true, false);
                        fragments.add(hotVideoFrg);
                        titles.add(entity.getName());
                        break;

                    case 102:
                        newVideoFrg = VideoListFrg.newHotInstance(mResBean, false, false);
                        fragments.add(newVideoFrg);
                        titles.add(entity.getName());
                        break;

                    case 104:
                        artistFrg = AlbumArtistFrg.newInstance(mResBean, false);
                        // Replaces the bundle that newInstance built, so the artist tab's
                        // is_show_title reads as its default false.
                        artistFrg.setArguments(mResBean.toBundle());
                        fragments.add(artistFrg);
                        titles.add(entity.getName());
                        break;

                    case 103:
                        // The repertoire tab also reads the rep_nav array from the same response.
                        repertoryCategories = GenericListParser.getInstance().parseArray(jObj, "rep_nav", CategoryBean.class);
                        repertoryFrg = AlbumRepertoryFrg.newInstance(mResBean, false);
                        repertoryFrg.setArguments(mResBean.toBundle());
                        fragments.add(repertoryFrg);
                        titles.add(entity.getName());
                        break;

                    case 105:
                        extraVideoFrg = VideoListFrg.newHighQualityInstance(mResBean, entity, false);
                        fragments.add(extraVideoFrg);
                        titles.add(entity.getName());
                        break;
                }
            }
        }

        // When no recognised entry was found, two video tabs with the fixed titles are used, so
        // the pager is not left empty.
        if (fragments == null || fragments.size() <= 0) {
            hotVideoFrg = VideoListFrg.newHotInstance(mResBean, true, false);
            newVideoFrg = VideoListFrg.newHotInstance(mResBean, false, false);
            fragments.add(hotVideoFrg);
            fragments.add(newVideoFrg);
            titles.addAll(Arrays.asList(tabTitles));
        }

        setupViewPager();
    }

    private void showLoadingView() {
        loadingView.setVisibility(View.VISIBLE);
    }
    private void setupViewPager() {
        // A new adapter on each call swaps in the whole page set.
        viewPager.setAdapter(new CommonPagerAdapter(this, fragments, titles));
        // Keeps every tab alive off screen; for 3 tabs the limit is 2. With a single tab the value
        // 0 is below ViewPager's minimum, and it uses its default of 1.
        viewPager.setOffscreenPageLimit(fragments.size() - 1);
        viewPager.setCurrentItem(0);

        CommonNavigator commonNavigator = new CommonNavigator(getAct());
        commonNavigator.setAdjustMode(true);
        commonNavigator.setAdapter(new TabIndicatorAdapter2(viewPager, titles, tabIds));
        indicator.setNavigator(commonNavigator);

        LinearLayout titleContainer = commonNavigator.getTitleContainer();
        // Draws the splitter drawable only between tabs, inset by 15dp at both ends.
        titleContainer.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        titleContainer.setDividerPadding(UIUtil.dip2px(getAct(), 15.0));
        titleContainer.setDividerDrawable(getResources().getDrawable(R.drawable.simple_splitter));

        // Without this removal a rebuild would leave two listeners attached, doubling indicator
        // updates and analytics events.
        if (pageChangeListener != null) {
            viewPager.removeOnPageChangeListener(pageChangeListener);
        }
        // Forwards pager movement to the indicator so the tab strip follows swipes, and logs the
        // title of each selected tab.
        pageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                indicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                indicator.onPageSelected(position);
                AnalyticsManager.Ins_Analytics.sendEvent("home_nav_click", titles.get(position));
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                indicator.onPageScrollStateChanged(state);
            }
        };
        viewPager.addOnPageChangeListener(pageChangeListener);
    }


    @Override
    protected void initData() {
        // The cache result, the remote result and the error all end in loadNavigation; the error
        // path passes null.
        DuoHttpRequestFactory.newJsonRequest().asyncGet(NetworkApi.getCollNav(mResBean.mRid), new CacheListener<JSONObject>() {
            @Override
            public void onCacheResult(JSONObject jsonObject) {
                loadNavigation(jsonObject);
            }
        }, true, new RemoteListener<JSONObject>() {
            @Override
            public void onRemoteStart() {

            }

            @Override
            public void onRemoteResult(JSONObject jsonObject) {
                loadNavigation(jsonObject);
            }
        }, new ErrorListener() {
            @Override
            public void onError(HttpError error) {
                loadNavigation(null);
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_coll_detal;
    }

    @Override
    protected void initToolBar(View rootView) {
        View header = rootView.findViewById(R.id.header_layout);
        TextView tv = (TextView) rootView.findViewById(R.id.tv_fragment_title);
        tv.setText(getTitleText());

        ImageView leftImg = (DuoImageView) rootView.findViewById(R.id.iv_left_btn);
        downloadButton = (DuoImageView) rootView.findViewById(R.id.iv_right_btn);

        leftImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NavigationUtils.handleBack(getAct());
            }
        });
        // The download button stays hidden unless AdManager reports that downloads are enabled.
        if(AdManager.getInstance().isDownloadEnabled()) {
            showDownloadButton();
        }
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        indicator = (MagicIndicator) rootView.findViewById(R.id.tab_indicator);
        viewPager = (ViewPager) rootView.findViewById(R.id.home_view_pager);
    }

    protected String getTitleText() {
        // Uses a fixed placeholder title when no bean was supplied.
        return mResBean == null?"未知分类":mResBean.mName;
    }

    protected void showDownloadButton() {
        downloadButton.setVisibility(View.VISIBLE);
        // Wrap-content width with 10dp of right padding lets the download icon take its own size.
        downloadButton.getLayoutParams().width =ViewGroup.LayoutParams.WRAP_CONTENT;
        downloadButton.setPadding(0, 0, DensityUtils2.dip2px(getAct(), 10.0F), 0);
        Drawable d = StateDrawables.createFromName(getAct(), "icon_download_all");
        downloadButton.setImageDrawable(d);
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadCurrent();
            }
        });
    }

    protected void downloadCurrent() {
        // The index is checked against fragments because the list can be rebuilt. A non-video tab,
        // such as artists or repertoire, only shows a toast.
        int index = viewPager.getCurrentItem();
        if(fragments != null && fragments.size() > index){
            Fragment frg = fragments.get(index);
            if(frg instanceof VideoListFrg){
                ((VideoListFrg)frg).downloadAll();
            }else {
                CustomToast.show("请切换到视频列表下载");
            }
        }
    }

    @Override
    protected boolean isEventBus() {
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page timing is reported only while the user-visible hint is set, and under the same
        // fixed name in onResume and onPause so that start and end match.
        if (getUserVisibleHint()) {
            AnalyticsManager.Ins_Analytics.onPageStart("GcwVideoListFrg");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (getUserVisibleHint()) {
            AnalyticsManager.Ins_Analytics.onPageEnd("GcwVideoListFrg");
        }
    }

}
