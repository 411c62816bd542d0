/*
 * Builds a tabbed screen of accompaniment lists from a category collection request. initData shows
 * a loading state and calls loadData, whose cached and remote results both go to onDataLoaded.
 * onDataLoaded rebuilds the titles and fragments lists in step and, when any category exists,
 * calls initViewPager to bind a pager and a tab navigator to those same lists. A failed request
 * shows an error state whose click runs the load again. The header bar is shown only when the
 * "is_show_title" argument, read in parseBundleData, is true.
 */
package com.melnodex.oldboy.ui.view.frg;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnodex.oldboy.R;
import com.melnodex.oldboy.base.http.HttpError;
import com.melnodex.oldboy.data.CommonBean;
import com.melnodex.oldboy.data.parser.CommonBeanParser;
import com.melnodex.oldboy.network.DuoHttpRequestFactory;
import com.melnodex.oldboy.network.NetworkApi;
import com.melnodex.oldboy.network.NetworkListeners;
import com.melnodex.oldboy.network.RequestUrl;
import com.melnodex.oldboy.thirdparty.indicator.TabIndicatorAdapter2;
import com.melnodex.oldboy.thirdparty.umeng.AnalyticsManager;
import com.melnodex.oldboy.ui.base.BaseFragmentV2;
import com.melnodex.oldboy.ui.base.adapter.CommonPagerAdapterV2;
import com.melnodex.oldboy.ui.utils.NavigationUtils;
import com.melnodex.oldboy.ui.widget.CustomViewPager;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;

import org.json.JSONObject;

public class BanZouSelectFrg extends BaseFragmentV2 {

  /**
   * Entry i of titles labels page i of fragments; both are cleared and refilled together in
   * onDataLoaded, and the pager adapter and tab navigator read them directly.
   */
  private List<String> titles = new ArrayList<>();
  private List<Fragment> fragments = new ArrayList<>();
  private List<Integer> tabIds = new ArrayList<>();

  private MagicIndicator magicIndicator;
  private CustomViewPager viewPager;
  private boolean showTitle = false;
  private int pageLimit = 1;

  /**
   * The flag is stored under "is_show_title", the same key parseBundleData reads back with a
   * default of false.
   */
  public static BanZouSelectFrg newInstance(boolean showTitle) {
    BanZouSelectFrg frg = new BanZouSelectFrg();
    Bundle args = new Bundle();
    args.putBoolean("is_show_title", showTitle);
    frg.setArguments(args);
    return frg;
  }

  @Override
  protected boolean isEventBus() {
    return false;
  }

  @Override
  protected int getLayoutId() {
    return R.layout.fragment_bz_home_v1;
  }

  @Override
  protected void initToolBar(View containerView) {
    super.initToolBar(containerView);
    View headerLayout = containerView.findViewById(com.melnodex.oldboy.R.id.header_layout);
    // When the title is hidden the whole header layout is removed from the layout with GONE, not
    // just left blank.
    if (!showTitle) {
      headerLayout.setVisibility(View.GONE);
    } else {
      headerLayout.setVisibility(View.VISIBLE);
      ((TextView) containerView.findViewById(R.id.tv_fragment_title)).setText("伴奏演唱");
      containerView.findViewById(R.id.iv_left_btn)
          .setOnClickListener(
              new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                  NavigationUtils.handleBack(getAct());
                }
              });
    }
  }

  @Override
  protected void initView(Bundle savedInstanceState) {
    magicIndicator = rootView.findViewById(R.id.tab_indicator);
    viewPager = rootView.findViewById(R.id.home_view_pager);
  }

  @Override
  protected void parseBundleData(Bundle bundle) {
    super.parseBundleData(bundle);
    showTitle = bundle.getBoolean("is_show_title", false);
  }

  @Override
  protected void initData() {
    showPageLoading();
    loadData(false);
  }

  /**
   * Must run after the lists are filled, because the adapter, the navigator and the analytics
   * callback all index into titles and fragments.
   */
  public void initViewPager() {

    // Keeps up to three pages on each side of the current one alive, so nearby tabs are not
    // rebuilt when swiped back to.
    pageLimit = 3;
    viewPager.setOffscreenPageLimit(pageLimit);

    CommonPagerAdapterV2 pagerAdapter =
        new CommonPagerAdapterV2(getChildFragmentManager(), fragments, titles);
    viewPager.setAdapter(pagerAdapter);

    final CommonNavigator commonNavigator = new CommonNavigator(getAct());
    commonNavigator.setAdjustMode(false);
    commonNavigator.setAdapter(new TabIndicatorAdapter2(viewPager, titles, tabIds));
    magicIndicator.setNavigator(commonNavigator);
    commonNavigator.getTitleContainer().setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
    // Scroll callbacks are forwarded to the indicator so the tab highlight follows the pager
    // during a swipe, not only after it settles.
    viewPager.addOnPageChangeListener(
        new ViewPager.OnPageChangeListener() {
          @Override
          public void onPageScrollStateChanged(int state) {
            magicIndicator.onPageScrollStateChanged(state);
          }

          @Override
          public void onPageScrolled(
              int position, float positionOffset, int positionOffsetPixels) {
            magicIndicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
          }

          @Override
          public void onPageSelected(int position) {
            magicIndicator.onPageSelected(position);
            // The position indexes titles safely because the adapter was built from the same list.
            AnalyticsManager.Ins_Analytics.sendEvent("home_nav_click", titles.get(position));
          }
        });

    viewPager.setCurrentItem(0);
  }

  public void onDataLoaded(JSONObject json, boolean isReset) {
    // The request callback can arrive after the fragment has left its activity, so nothing is
    // touched then.
    if (isDetached() || !isAdded()) {
      return;
    }
    ArrayList<CommonBean> cats = CommonBeanParser.getInstance().parseList(json, mResBean.mFrPath);
    fragments.clear();
    titles.clear();
    // A null or empty category list shows the empty state. Otherwise a fixed first tab with an
    // uncategorised list comes before one tab per category, so three categories give four tabs.
    if (cats != null && cats.size() > 0) {
      String tt = "热门";
      titles.add(tt);
      fragments.add(new BanZouListFrg());
      for (int i = 0; i < cats.size(); i++) {
        titles.add(cats.get(i).mName);
        fragments.add(BanZouListFrg.newInstance(cats.get(i), false));
      }
      initViewPager();
      showPageContent();

    } else {
      showPageEmpty();
    }
  }

  /**
   * Both the cache listener and the remote listener call onDataLoaded, so the screen can be built
   * once from the cache and then again from the network result.
   */
  public void loadData(boolean isReset) {
    RequestUrl url = NetworkApi.getBzColl(0, 0);
    // Copied into a final local so the anonymous listeners below can capture it.
    final boolean isR = isReset;

    DuoHttpRequestFactory.newJsonRequest()
        .asyncGet(
            url,
            new NetworkListeners.CacheListener<JSONObject>() {

              @Override
              public void onCacheResult(JSONObject result) {
                onDataLoaded(result, isR);
              }
            },
            true,
            new NetworkListeners.RemoteListener<JSONObject>() {

              @Override
              public void onRemoteStart() {}

              @Override
              public void onRemoteResult(JSONObject result) {
                onDataLoaded(result, isR);
              }
            },
            new NetworkListeners.ErrorListener() {

              @Override
              public void onError(HttpError error) {
                // The retry click shows the loading state again and repeats the request as a
                // non-reset load.
                showPageError(
                    new View.OnClickListener() {
                      @Override
                      public void onClick(View v) {
                        showPageLoading();
                        loadData(false);
                      }
                    });
              }
            },
            isReset);
  }
}
