/*
 * Abstract collection screen that loads a list of label strings for the resource mRid and shows
 * one VideoListFrg page per label inside R.id.fl_data. initData binds the child fragment manager,
 * the app bar offset listener and the pull-to-refresh listener, then calls loadData. Cached and
 * remote results both reach applyData, which removes the old pages, rebuilds labels and pages in
 * the same order, and selects one page. The label listener and switchFragment share pageFragments
 * and currentFragment, so a label position is also a page index. Subclasses decide whether the
 * header stub is inflated, and the concrete type picks the analytics page name.
 */
package com.melnodex.oldboy.ui.view.frg;

import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnodex.oldboy.utils.JsonUtils;

import com.melnodex.common.util.CollectionUtils;
import com.melnodex.base.utils.CustomToast;
import com.melnodex.common.util.DensityUtils2;
import com.melnodex.oldboy.DeviceInfo;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.base.http.HttpError;
import com.melnodex.oldboy.data.list.CommonBeanList;
import com.melnodex.oldboy.event.EventBus;
import com.melnodex.oldboy.event.model.BaseEvent;
import com.melnodex.oldboy.event.model.ListRefreshEvent;
import com.melnodex.oldboy.event.model.ScrollToTopEvent;
import com.melnodex.oldboy.network.DuoHttpRequestFactory;
import com.melnodex.oldboy.network.NetworkApi;
import com.melnodex.oldboy.network.NetworkListeners;
import com.melnodex.oldboy.network.RequestUrl;
import com.melnodex.oldboy.thirdparty.umeng.AnalyticsManager;
import com.melnodex.oldboy.ui.base.LoadableFrg;
import com.melnodex.oldboy.ui.widget.LabelsView;
import com.melnodex.oldboy.ui.widget.VerticalSwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseCollectionDataFrg extends LoadableFrg {
  public View rootLayout;
  public View dramaTitleView;
  public LinearLayout artistTitleLayout;
  public LinearLayout repTitleLayout;
  public View artistView;
  public TextView videoTitleView;
  public RecyclerView titleRecycler;
  public RecyclerView artistRecycler;
  public VerticalSwipeRefreshLayout refreshLayout;
  public LabelsView labelsView;
  public AppBarLayout appBarLayout;
  public FragmentManager fragmentManager;
  /**
   * Follows the last app bar offset: true while fully expanded. scrollToTop uses it to choose
   * between refreshing and expanding.
   */
  private boolean appBarExpanded = true;
  /**
   * When set, every rebuild in setupPages selects the second page if one exists and collapses the
   * app bar.
   */
  public boolean collapseOnStart;
  private List<String> labels = new ArrayList<>();
  public CommonBeanList commonBeans = new CommonBeanList();
  public CommonBeanList pendingBeans = new CommonBeanList();

  public List<Fragment> pageFragments = new ArrayList<>();
  /**
   * The page now added or shown in fl_data. It is null before the first switch and after
   * removePageFragments.
   */
  private Fragment currentFragment;
  private boolean pageStatsStarted;
  /**
   * Kept across reloads, so a refresh stays on the same label while that index still exists.
   */
  private int selectedLabelIndex = 0;

  /**
   * Runs for both the cached and the remote result. Labels and pages are cleared each time, so a
   * later result replaces the labels and pages of an earlier one.
   */
  private void applyData(JSONObject json, boolean isRefresh) {
    if (isDetached() || !isAdded()) return;
    if (isRefresh) {
      refreshLayout.setRefreshing(false);
    }
    // The old listener is detached first because it indexes pageFragments, which is emptied below
    // until setupLabels installs a new one.
    labelsView.setOnLabelSelectChangeListener(null);
    labels.clear();
    // The pages are removed from the fragment manager before the list is cleared; otherwise they
    // would stay attached in the container with nothing referencing them.
    removePageFragments();
    pageFragments.clear();
    if (json != null) {
      JSONArray jsonLabels = JsonUtils.getJsonArray(json, "list");
      if (jsonLabels != null && jsonLabels.length() > 0) {
        for (int i = 0; i < jsonLabels.length(); i++) {
          // An entry that cannot be read as a string is skipped. Pages are built from labels
          // afterwards, so label and page indices still line up.
          try {
            labels.add(jsonLabels.getString(i));
          } catch (JSONException e) {
            e.printStackTrace();
          }
        }
      }
    }
    setupLabels();
    setupPages();
    setState(STATE_SUCCESS);
    if (isRefresh) {
      EventBus.post(new ListRefreshEvent());
    }
  }

  private void removePageFragments() {
    if (pageFragments.isEmpty()) return;
    // Flushes earlier commits, such as the add done in switchFragment, so isAdded below is
    // accurate and a just-added page is not left behind.
    fragmentManager.executePendingTransactions();
    FragmentTransaction transaction = fragmentManager.beginTransaction();
    for (Fragment frg : pageFragments) {
      if (frg.isAdded()) {
        transaction.remove(frg);
      }
    }
    transaction.commitAllowingStateLoss();
    // Cleared so the next switchFragment does a plain add instead of hiding a fragment that was
    // just removed.
    currentFragment = null;
  }

  private void loadData(boolean isRefresh) {
    RequestUrl url = NetworkApi.getCollLabels(mResBean.mRid);
    DuoHttpRequestFactory.newJsonRequest()
        .asyncGet(
            url,
            new NetworkListeners.CacheListener<JSONObject>() {

              @Override
              public void onCacheResult(JSONObject result) {
                applyData(result, isRefresh);
              }
            },
            true,
            new NetworkListeners.RemoteListener<JSONObject>() {

              @Override
              public void onRemoteStart() {}

              @Override
              public void onRemoteResult(JSONObject result) {
                applyData(result, isRefresh);
              }
            },
            new NetworkListeners.ErrorListener() {

              @Override
              public void onError(HttpError error) {
                onLoadError(error, false);
              }
            },
            isRefresh);
  }

  private void setupLabels() {
    if (labels != null && labels.size() > 0) {
      // Screen width minus 10dp of padding on each side and four 5dp gaps, divided by five, fits
      // five labels per row. At 1080px wide and density 3 this gives (1080 - 60 - 60) / 5 = 192px.
      final int labelWidth =
          (int)
              ((DeviceInfo.WIDTH
                      - DensityUtils2.dpToPx(10.0F) * 2.0F
                      - DensityUtils2.dpToPx(5.0F) * 4.0F)
                  / 5.0F);
      labelsView.setVisibility(View.VISIBLE);
      labelsView.setLabelWidth(labelWidth);
      labelsView.setLabels(labels);
      labelsView.setSelectType(LabelsView.SelectType.SINGLE_IRREVOCABLY);
      labelsView.setOnLabelSelectChangeListener(
          new LabelsView.LabelSelectListener() {
            @Override
            public void onLabelSelectChange(
                TextView label, Object data, boolean isSelect, int position) {
              // Only selections act. The position is also the index into pageFragments, because
              // both lists are built from labels in the same order.
              if (isSelect) {
                selectedLabelIndex = position;
                AnalyticsManager.Ins_Analytics.sendEvent(
                    "collection_page_label_click", label.getText().toString());
                switchFragment(pageFragments.get(position));
              }
            }
          });
    } else {
      labelsView.setVisibility(View.GONE);
    }
  }

  private void setupPages() {
    // With no labels, a single page labelled "默认" is created, so pageFragments always has at least
    // one entry and the get below cannot fail.
    if (labels == null || labels.size() == 0) {
      VideoListFrg frg = VideoListFrg.newLabelInstance(mResBean, "默认");
      pageFragments.add(frg);
    }
    if (labels != null && labels.size() > 0) {
      for (int i = 0; i < labels.size(); i++) {
        String label = labels.get(i);
        VideoListFrg tmpFrg = VideoListFrg.newLabelInstance(mResBean, label);
        pageFragments.add(tmpFrg);
      }
    }
    // If the previous selection no longer exists, it falls back to the first page. For example, an
    // index of 4 with 3 new labels becomes 0.
    if (selectedLabelIndex >= pageFragments.size()) {
      selectedLabelIndex = 0;
    }
    // This overrides the remembered index on every rebuild, including refreshes: one page gives 0,
    // and three pages give 1.
    if (collapseOnStart) {
      // 从第二个开始
      selectedLabelIndex = pageFragments.size() > 1 ? 1 : 0;
      appBarLayout.setExpanded(false);
    }
    labelsView.setSelects(selectedLabelIndex);
    switchFragment(pageFragments.get(selectedLabelIndex));
  }

  @Override
  protected View createContentView2(ViewGroup root) {
    rootLayout = this.getInflater().inflate(R.layout.fragment_base_album, root, false);
    ViewStub vsArtist = rootLayout.findViewById(R.id.vs_artist);
    // The header views are bound only when the subclass enables the header and the stub exists;
    // otherwise those fields stay null.
    if (isHeaderEnabled() && vsArtist != null) {
      vsArtist.inflate();
      dramaTitleView = rootLayout.findViewById(R.id.ll_drama_title);
      artistTitleLayout = rootLayout.findViewById(R.id.ll_artist_title);
      repTitleLayout = rootLayout.findViewById(R.id.ll_rep_title);
      artistView = rootLayout.findViewById(R.id.ll_artist);
      titleRecycler = rootLayout.findViewById(R.id.recycler_title);
      artistRecycler = rootLayout.findViewById(R.id.recycler_artist);
      videoTitleView = rootLayout.findViewById(R.id.tv_video_title);
    }
    appBarLayout = rootLayout.findViewById(R.id.app_bar_layout);
    refreshLayout = rootLayout.findViewById(R.id.fresh_layout);
    labelsView = rootLayout.findViewById(R.id.labels);
    return rootLayout;
  }

  @Override
  protected void onVisibilityChanged(boolean visible) {
    super.onVisibilityChanged(visible);
    // The shown child page gets the same visibility hint as this fragment.
    if (currentFragment != null) {
      currentFragment.setUserVisibleHint(visible);
    }
    // dataLoaded comes from the base class, so analytics start and end are sent only once content
    // has loaded.
    if (dataLoaded && !this.pageStatsStarted) {
      String pageName = this instanceof CollectionVideoPageFrg ? "CollectionVideoPageFrg" : "DramaGenrePageFrg";
      if (visible) {
        AnalyticsManager.Ins_Analytics.onPageStart(pageName);
      } else {
        AnalyticsManager.Ins_Analytics.onPageEnd(pageName);
      }
    }
  }

  @Override
  protected void initData() {
    super.initData();
    // Assigned before loadData, because applyData, removePageFragments and switchFragment all use
    // this manager.
    fragmentManager = this.getChildFragmentManager();
    // Restores the last known expanded state when the view is rebuilt.
    appBarLayout.setExpanded(appBarExpanded);
    appBarLayout.addOnOffsetChangedListener(
        new AppBarLayout.OnOffsetChangedListener() {
          @Override
          public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
            // An offset of 0 means fully expanded, and a negative offset means partly or fully
            // collapsed. Pull-to-refresh is allowed only at the top, so it does not compete with
            // the app bar scroll.
            if (verticalOffset >= 0) {
              refreshLayout.setEnabled(true);
              appBarExpanded = true;
            } else {
              refreshLayout.setEnabled(false);
              appBarExpanded = false;
            }
          }
        });
    refreshLayout.setOnRefreshListener(
        new SwipeRefreshLayout.OnRefreshListener() {

          @Override
          public void onRefresh() {
            // A refresh reloads the labels, which rebuilds all pages in applyData, and also calls
            // the base class refreshData.
            loadData(true);
            refreshData();
          }
        });
    loadData(false);
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    if (!CollectionUtils.isEmpty(this.labels)) {
      this.labels.clear();
    }
  }

  /**
   * Acts only when this page is the visible one. The first call on a collapsed bar just expands
   * it, and a call while expanded shows the spinner and reloads.
   */
  public void scrollToTop() {
    if (getUserVisibleHint()) {
      if (appBarLayout != null) {
        if (appBarExpanded) {
          refreshLayout.setRefreshing(true);
          loadData(true);
          refreshData();
        } else {
          appBarLayout.setExpanded(true);
        }
      }
    }
  }

  @Override
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onMessageEvent(BaseEvent event) {
    if (event instanceof ScrollToTopEvent) {
      scrollToTop();
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    // Page start and end are reported here only while the fragment is visible to the user and not
    // hidden.
    if (getUserVisibleHint() && !isHidden() && !pageStatsStarted) {

      String pageName = this instanceof CollectionVideoPageFrg ? "CollectionVideoPageFrg" : "DramaGenrePageFrg";
      AnalyticsManager.Ins_Analytics.onPageStart(pageName);
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    if (getUserVisibleHint() && !isHidden() && !pageStatsStarted) {
      String pageName = this instanceof CollectionVideoPageFrg ? "CollectionVideoPageFrg" : "DramaGenrePageFrg";
      AnalyticsManager.Ins_Analytics.onPageEnd(pageName);
    }
  }

  public abstract boolean isHeaderEnabled();

  public abstract boolean hasArtistSection();

  public void onPageShow() {}

  public void onPageHide() {}

  /**
   * Pages are added once and then hidden or shown, so each keeps its state when the user switches
   * labels. Commits allow state loss, so a switch after the state is saved does not throw.
   */
  public void switchFragment(Fragment targetFragment) {
    FragmentTransaction transaction = fragmentManager.beginTransaction();
    // Choosing the page already shown does nothing: the transaction begun above is never
    // committed.
    if (targetFragment != currentFragment) {
      if (currentFragment == null) {
        transaction
            .add(R.id.fl_data, targetFragment)
            .setTransition(FragmentTransaction.TRANSIT_NONE)
            .commitAllowingStateLoss();
        currentFragment = targetFragment;
      } else {
        // A page not yet added is added next to the now hidden current page. Pages already added
        // are simply shown.
        if (!targetFragment.isAdded()) {
          transaction
              .hide(currentFragment)
              .add(R.id.fl_data, targetFragment)
              .setTransition(FragmentTransaction.TRANSIT_NONE)
              .commitAllowingStateLoss();
        } else {
          transaction
              .hide(currentFragment)
              .show(targetFragment)
              .setTransition(FragmentTransaction.TRANSIT_NONE)
              .commitAllowingStateLoss();
        }
        currentFragment = targetFragment;
      }
    }
  }

  protected void onReload() {}

  protected boolean isDataViewEnabled() {
    return true;
  }

  @Override
  protected void onLoadError(HttpError error, boolean isReset) {
    super.onLoadError(error, isReset);
    // If pages already exist, for example from an earlier cached result, they are kept: the
    // spinner stops and a toast is shown. With nothing on screen, the whole screen shows the
    // failed state.
    if (labels != null
        && labels.size() != 0
        && pageFragments.size() != 0) {
      if (refreshLayout != null) {
        refreshLayout.setRefreshing(false);
      }
      CustomToast.show("加载失败");
    } else {
      setState(STATE_FAILED);
    }
  }
}
