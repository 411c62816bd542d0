/*
 * Shows one news channel as a pull-to-refresh list, with the channel key and name read from the
 * arguments when the layout is requested. The same newsList is handed to the adapter, and
 * insertAds and cacheNews are package-level helpers that edit or persist news data for that
 * channel. loadData reads the channel cache first when the list is empty and otherwise refreshes
 * through the adapter, while requestData fetches fresh items over HTTP. Each page registers with
 * RefreshManager while its view exists, so refreshNews can scroll it to the top and reload it.
 * showError picks an inline error page or a Snackbar, depending on whether anything is shown.
 */
package com.melnodex.duonewslib.ui.fragment;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.melnodex.duonewslib.DuoNewsLib;
import com.melnodex.duonewslib.DuoNewsLibConfig;
import com.melnodex.duonewslib.R;
import com.melnodex.duonewslib.app.AppInterface;
import com.melnodex.duonewslib.bean.BaseDataBean;
import com.melnodex.duonewslib.a.AdManager;
import com.melnodex.duonewslib.base.BaseFragment;
import com.melnodex.duonewslib.bean.NewsBean;
import com.melnodex.duonewslib.stats.ActivityStats;
import com.melnodex.oldboy.log.Logger;
import com.melnodex.common.util.NetworkUtils2;
import com.melnodex.common.util.StringUtils;
import com.melnodex.duonewslib.http.HttpClient2;
import com.melnodex.duonewslib.manager.NewsAppManager;
import com.melnodex.duonewslib.manager.NewsCache;
import com.melnodex.duonewslib.manager.RefreshListener;
import com.melnodex.duonewslib.manager.RefreshManager;
import com.melnodex.duonewslib.ui.a.NewsAdapter;
import com.melnodex.duonewslib.ui.activity.NewsDetailActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * 每个新闻类别有个此 Fragment
 */
public class NewsFragment extends BaseFragment implements RefreshListener {
  private static final String TAG = "NewsFragment";
  /**
   * Matched in onRequestPermissionsResult to recognise the phone-state request made by
   * requestData.
   */
  private static final int REQUEST_PERMISSION_CODE = 1000;

  @SuppressWarnings("FieldCanBeLocal")
  private RecyclerView recyclerView;
  /**
   * Built lazily from a ViewStub the first time showError runs with an empty list; it stays null
   * until then.
   */
  FrameLayout errorLayout;

  String categoryId;
  /**
   * Stays at this default only when no arguments were set; it labels the click statistics and the
   * proxy report.
   */
  private String categoryName = "unknow";

  private List<NewsBean.DataBean> newsList;
  NewsAdapter newsAdapter;
  private LinearLayoutManager layoutManager;

  public NewsFragment() {
    // Required empty public constructor
  }

  @Override
  protected int getLayoutId() {
    // Arguments are read here, before initView, because the adapter built there needs categoryId.
    Bundle argument = getArguments();
    if (argument != null) {
      categoryId = argument.getString("category");
      categoryName = argument.getString("name");
    }
    // A new empty list each time the layout is requested, so loadNews then takes the cache path.
    newsList = new ArrayList<>();
    return R.layout.fragment_news;
  }

  @Override
  protected void initView() {
    SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) findView(R.id.news_refresh_layout);
    recyclerView = (RecyclerView) findView(R.id.news_recycler_view);
    newsAdapter = new NewsAdapter(getContext(), categoryId, newsList,
        new NewsItemClickListener(this));
    newsAdapter.setRefreshLayout(swipeRefreshLayout);

    layoutManager = new LinearLayoutManager(getContext());
    recyclerView.setLayoutManager(layoutManager);
    recyclerView.setAdapter(newsAdapter);
  }

  @Override
  protected void loadData() {
    loadNews();
  }

  /**
   * 开始加载数据：列表为空时先读取缓存，否则直接刷新列表
   */
  private void loadNews() {

    // With nothing shown yet, the cached copy for this channel is read first, through
    // CacheStartCallback.
    if (newsList.size() == 0) {
      NewsCache.load(categoryId, new CacheStartCallback(this)
      );
    } else {
      if (newsAdapter != null) {
        newsAdapter.refresh();
      }
    }
  }

  @Override
  @Nullable
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    // Registration lasts from view creation to onDestroyView, so RefreshManager only reaches pages
    // with a live view.
    RefreshManager.getInstance().register(this);
    return super.onCreateView(inflater, container, savedInstanceState);
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    RefreshManager.getInstance().unregister(this);
  }

  /**
   * Inserts ads into the list at a random interval.
   */
  void insertAds(List<NewsBean.DataBean> newsList) {
    // With ads turned off, the list is left untouched.
    if (!DuoNewsLib.getInstance().adEnable()) return;
    Random random = new Random();
    //随机插入广告，间隔在 [3-6] 范围内
    int startInterval = random.nextInt(4) + 3;
    Logger.a(TAG, "insertAdData: " + startInterval);
    int position = 0;
    if (newsList == null || newsList.isEmpty()) {
      return;
    }
    // The interval is drawn once per call, so every gap in one list is equal. position counts only
    // news items, because i skips past each inserted ad. With startInterval 3 and six news items,
    // ads land at index 3 and at index 7 after the sixth item, giving eight entries. When nextAd
    // returns null or a bean that is not a news item, nothing is added and i is not advanced.
    for (int i = 0; i < newsList.size(); i++) {
      position++;
      if (position % startInterval == 0) {
        BaseDataBean bean = AdManager.nextAd();
        if(bean != null && bean instanceof NewsBean.DataBean) {
          i++;
          newsList.add(i, (NewsBean.DataBean) bean);
        }
      }
    }
  }

  /**
   * cache the newsBean if the data is not empty
   */
  void cacheNews(NewsBean news) {
    // An empty or missing payload is not saved, so it cannot replace a cached list that still has
    // items.
    if (news != null && news.getData() != null && !news.getData().isEmpty()) {
      NewsCache.save(categoryId, news);
    }
  }

  /**
   * False when the fragment has no context, since there is nothing to check the permission
   * against.
   */
  private boolean hasPhonePermission() {
    Context context = getContext();
    return context != null
      && ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) ==
      PackageManager.PERMISSION_GRANTED;
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
      @NonNull int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // Only the first result is checked because requestData asks for the single READ_PHONE_STATE
    // permission; when it is granted, DuoNewsLib.initToken runs.
    if (requestCode == REQUEST_PERMISSION_CODE && grantResults.length > 0 && grantResults[0] ==
      PackageManager.PERMISSION_GRANTED) {
      DuoNewsLib.getInstance().initToken();
    }
  }

  /**
   * 点击事件
   *
   * @param index 列表 item index 值
   */
  void openNewsDetail(int index) {
    // Out-of-range indexes are ignored. The click event below is recorded before the item is
    // checked, so items without an article URL are still counted.
    if (index < 0 || index >= newsList.size()) return;
    Map<String, String> map = new HashMap<>();
    map.put("category", categoryName);
    ActivityStats.onEvent(getContext(), "click_category_news", map);

    NewsBean.DataBean bean = newsList.get(index);
    if (bean == null) return;
    String articleUrl = bean.getArticleUrl();
    if (StringUtils.isEmpty(articleUrl)) return;
    reportClick(bean.getTitle(), articleUrl);
    Intent intent = new Intent(getContext(), NewsDetailActivity.class);
    intent.putExtra("article_url", articleUrl);
    intent.putExtra("has_video", bean.isHasVideo());
    intent.putExtra("share_url", bean.getShareUrl());

    // Author details are added only when the item carries user info; otherwise NewsDetailActivity
    // gets just the URL, video and share extras.
    NewsBean.DataBean.UserInfoBean userInfo = bean.getUserInfo();
    if (userInfo != null) {
      intent.putExtra("avatar_url", userInfo.getAvatarUrl());
      intent.putExtra("name", userInfo.getName());
      intent.putExtra("follower_count", userInfo.getFollowerCount());
    }
    startActivity(intent);
  }

  /**
   * Report a list item click to the app proxy and the statistics
   *
   * @param title : news title
   * @param url   : news url
   */
  private void reportClick(String title, String url) {
    // The host app's proxy may be absent; the statistics event is sent either way.
    AppInterface proxy = DuoNewsLib.getInstance().getAppProxy();
    if (proxy != null) {
      proxy.a(title, url, categoryName);
    }
    Map<String, String> map = new HashMap<>();
    map.put("title", title);
    map.put("url", url);
    map.put("category", categoryName);
    ActivityStats.onEvent(getContext(), "EVENT_DUO_NEWS", map);
  }

  /**
   * Used by refreshNews before reloading so the new items are seen from the top.
   */
  final void scrollToTop() {
    if (layoutManager != null) {
      layoutManager.scrollToPosition(0);
    }
  }

  final void showError() {
    // An empty list gets the inline error page; a list that already shows items keeps them and
    // gets a Snackbar instead.
    if (newsList.size() == 0) {
      // ViewStub.inflate can only be called once, so the inflated layout is kept in errorLayout
      // and reused.
      if (errorLayout == null) {
        ViewStub stub = (ViewStub) findView(R.id.news_error_layout);
        View view = stub.inflate();
        errorLayout = (FrameLayout) view.findViewById(R.id.error_layout);
        errorLayout.setOnClickListener(new ErrorRetryListener(this));
      }
      errorLayout.setVisibility(View.VISIBLE);
      TextView errorText = (TextView) errorLayout.findViewById(R.id.error_tip);
      // No network gives the network tip, network without the phone permission gives the
      // permission tip, and otherwise the generic load error is shown.
      if (NetworkUtils2.isConnected(getContext())) {
        if (hasPhonePermission()) {
          errorText.setText(R.string.load_error_tip);
        } else {
          errorText.setText("权限错误，请开启 [电话] 权限");
        }
      } else {
        errorText.setText(R.string.net_error_tip);
      }
    } else {
      String tip;
      if (NetworkUtils2.isConnected(getContext())) {
        if (hasPhonePermission()) {
          tip = "数据加载失败，请稍后重试";
        } else {
          tip = "权限错误，请开启 [电话] 权限";
        }
      } else {
        tip = "网络异常，请检查您的网络";
      }
      // 1000 is a custom duration in milliseconds rather than one of the LENGTH_ constants.
      Snackbar snackbar = Snackbar.make(recyclerView, tip, 1000);
      snackbar.getView().setBackgroundResource(R.color.news_snake_bar_bg_color);
      snackbar.show();
    }
  }

  final void requestData() {
    // ask for the phone permission when it is missing and the config allows it
    if (!hasPhonePermission() && DuoNewsLibConfig.isRequestPermission) {
      String[] permission = new String[]{Manifest.permission.READ_PHONE_STATE};
      requestPermissions(permission, REQUEST_PERMISSION_CODE);
    }
    // Set after the check, so whatever its starting value, later calls ask for the permission
    // whenever it is missing.
    DuoNewsLibConfig.isRequestPermission = true;
    String url = "http://open.snssdk.com/data/stream/v3/";
    // The channel's query parameters come from NewsAppManager, and the response is parsed into
    // NewsBean for NewsRequestCallback.
    HttpClient2.get(url, NewsAppManager.getInstance().getCategoryParams(categoryId), NewsBean.class,
      new NewsRequestCallback(this));
  }

  @Override
  public void refreshNews() {
    // Skips pages that are hidden, not prepared or not yet loaded, and any page whose adapter is
    // still loading, so refreshes do not overlap.
    if(isVisible && isPrepared && hasLoadedOnce) {
      if (newsAdapter != null && !newsAdapter.isLoading()) {
        scrollToTop();
        newsAdapter.refresh();
      }
    }
  }
}
