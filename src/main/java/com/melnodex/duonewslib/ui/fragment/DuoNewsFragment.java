/*
 * Shows the news channels as swipeable tabs, with one page per category taken from CacheManager
 * when the view is set up. Each page is a NewsFragment built by the inner pager adapter, which
 * passes it the category key and name as arguments. Requesting the layout id registers a receiver
 * for completed downloads, and onDestroyView unregisters it. Visibility is tracked through
 * onResume, onPause and setUserVisibleHint so that page start and end statistics come in pairs.
 * lazyLoad and onDestroy drive the shared RefreshManager that the channel pages register with.
 */
package com.melnodex.duonewslib.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Window;

import com.melnodex.duonewslib.DuoNewsLib;
import com.melnodex.duonewslib.R;
import com.melnodex.duonewslib.base.BaseFragment;
import com.melnodex.duonewslib.bean.CategoryBean;
import com.melnodex.duonewslib.stats.ActivityStats;
import com.melnodex.oldboy.log.Logger;
import com.melnodex.duonewslib.manager.CacheManager;
import com.melnodex.duonewslib.manager.RefreshManager;
import com.melnodex.duonewslib.receiver.DownloadCompleteReceiver;
import com.melnodex.duonewslib.ui.activity.SearchActivity;

import java.util.List;

/**
 * 新闻 Fragment 页，内含左右滑动的 ViewPager，每页为一个频道的内容
 */
@SuppressWarnings("ConstantConditions")
public class DuoNewsFragment extends BaseFragment {

  private TabLayout tabLayout;
  private ViewPager viewPager;

  /**
   * True between a reported page start and its page end; onPause checks it so an end is only
   * reported after a start.
   */
  private boolean isPageVisible;

  private DownloadCompleteReceiver downloadReceiver;

  List<CategoryBean> categories;

  public DuoNewsFragment() {
    // Required empty public constructor
  }

  /**
   * Besides returning the layout, this registers the download receiver, so the registration runs
   * each time the base class asks for the layout; it is skipped while the activity field is null.
   */
  @Override
  protected int getLayoutId() {
    // listen for completed downloads
    registerDownloadReceiver();
    return R.layout.fragment_duo_news;
  }

  @Override
  protected void initView() {
    viewPager = (ViewPager) findView(R.id.duo_news_view_pager);
    tabLayout = (TabLayout) findView(R.id.duo_news_tab);
    Activity activity = getActivity();

    // custom the status bar color
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      Window window = activity.getWindow();
      window.setStatusBarColor(activity.getResources()
        .getColor(DuoNewsLib.getInstance().getSearchBarColorRes()));
    }

    // custom the tab text color
    if (activity != null) {
      tabLayout.setTabTextColors(activity.getResources()
              .getColor(DuoNewsLib.getInstance().getTabTextColorRes())
              , activity.getResources()
              .getColor(DuoNewsLib.getInstance().getTabSelectedTextColorRes()));
    }

    // Keeps up to five pages on each side of the current one alive, so nearby channels are not
    // rebuilt while swiping.
    viewPager.setOffscreenPageLimit(5);
    // Tabs are created from the pager's adapter and take their labels from getPageTitle.
    tabLayout.setupWithViewPager(viewPager);

    viewPager.addOnPageChangeListener(new CategoryPageChangeListener(this));
    setupViewPager();
  }

  @Override
  protected void loadData() {
  }

  /**
   * Refreshes only once the base class marks the fragment both visible and prepared; the
   * NewsFragment pages register themselves with RefreshManager in onCreateView and implement
   * refreshNews.
   */
  public void lazyLoad() {
    if (isVisible && isPrepared) {
      RefreshManager.getInstance().refreshAll();
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Drops the RefreshManager registrations when this container is destroyed.
    RefreshManager.getInstance().clear();
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    Activity activity = this.activity;
    if (activity != null) {
      // Pairs with the registration done in getLayoutId.
      activity.unregisterReceiver(downloadReceiver);
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    if (isPageVisible) {
      isPageVisible = false;
      ActivityStats.onPageEnd("DuoNewsFragment");
      Logger.a("visible", "DuoNewsFragment invisible");
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    if (getUserVisibleHint()) {
      isPageVisible = true;
      ActivityStats.onPageStart("DuoNewsFragment");
      Logger.a("visible", "DuoNewsFragment visible");
    }
  }

  /**
   * Lets tab or pager switches drive the same statistics as the lifecycle. Becoming visible while
   * resumed reports a start through onResume, and any other change goes through onPause, where
   * isPageVisible keeps a second end from being reported.
   */
  @Override
  public void setUserVisibleHint(boolean isVisibleToUser) {
    super.setUserVisibleHint(isVisibleToUser);
    if (isVisibleToUser && isResumed()) {
      onResume();
    }else {
      onPause();
    }
  }

  private void setupViewPager() {
    // getCount, getItem and getPageTitle read this list, so it has to be filled before the adapter
    // is set.
    categories = CacheManager.getInstance().getCategories();
    // The channel pages are nested, so they are kept in getChildFragmentManager().
    viewPager.setAdapter(new CategoryPagerAdapter(getChildFragmentManager()));
  }

  private void registerDownloadReceiver() {
    if (activity != null) {
      downloadReceiver = new DownloadCompleteReceiver();
      IntentFilter filter = new IntentFilter();
      filter.addAction("android.intent.action.DOWNLOAD_COMPLETE");
      activity.registerReceiver(downloadReceiver, filter);
    }
  }

  /**
   * A state pager adapter removes fragments that leave the offscreen range and saves their state,
   * so getItem may run again for the same position and must build a fresh page each time.
   */
  private class CategoryPagerAdapter extends FragmentStatePagerAdapter {
    CategoryPagerAdapter(FragmentManager fm) {
      super(fm);
    }

    @Override
    public int getCount() {
      return categories.size();
    }

    @Override
    public Fragment getItem(int position) {
      // NewsFragment reads the category and name arguments in its getLayoutId, so these keys must
      // match there.
      Fragment fragment = new NewsFragment();
      Bundle bundle = new Bundle();
      bundle.putString("category", categories.get(position).getKey());
      bundle.putString("name", categories.get(position).getName());
      fragment.setArguments(bundle);
      return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
      return categories.get(position).getName();
    }
  }

  private void openSearch() {
    Intent intent = new Intent(getContext(), SearchActivity.class);
    startActivity(intent);
    if (getActivity() != null) {
      // Zero for both animation resources turns off the transition, so the search screen opens
      // without animation.
      getActivity().overridePendingTransition(0, 0);
    }
  }

}
