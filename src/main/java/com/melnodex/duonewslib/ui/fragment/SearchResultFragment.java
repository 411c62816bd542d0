/*
 * Runs a keyword search and shows the results as a two-column grid or a single-column list, chosen
 * by the library's search video type. setKeyword stores the keyword and category and passes the
 * keyword to the adapter once one exists. loadData replays a stored keyword when the view becomes
 * ready, so a keyword set before initView still takes effect. search sends the HTTP request
 * through SearchRequestCallback and keeps the task in httpTask, while showLoading, hideLoading and
 * showError toggle the loading view and the error page or Snackbar.
 */
package com.melnodex.duonewslib.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.melnodex.duonewslib.DuoNewsLib;
import com.melnodex.duonewslib.R;
import com.melnodex.duonewslib.app.AppInterface;
import com.melnodex.duonewslib.base.BaseFragment;
import com.melnodex.duonewslib.bean.SearchBean;
import com.melnodex.duonewslib.stats.ActivityStats;
import com.melnodex.oldboy.log.Logger;
import com.melnodex.common.util.NetworkUtils2;
import com.melnodex.common.util.StringUtils;
import com.melnodex.duonewslib.http.HttpClient2;
import com.melnodex.duonewslib.http.IHttpTask;
import com.melnodex.duonewslib.manager.NewsAppManager;
import com.melnodex.duonewslib.ui.a.SearchResultAdapter;
import com.melnodex.duonewslib.ui.activity.NewsDetailActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Search result display, as a grid or a list
 */
@SuppressWarnings("ConstantConditions")
public class SearchResultFragment extends BaseFragment {

  /**
   * Handle of the latest search request, replaced on each call to search.
   */
  IHttpTask httpTask;

  String searchCategory;
  String keyword;

  private RecyclerView resultRecyclerView;
  SearchResultAdapter resultAdapter;
  List<SearchBean.DataBean> results = new ArrayList<>();
  /**
   * Read from the search_type argument, defaulting to 0; it goes to the adapter and to the search
   * parameters.
   */
  private int searchType = 0;

  private View errorView;
  private View loadingView;

  public SearchResultFragment() {
  }

  @Override
  protected int getLayoutId() {
    Bundle argument = getArguments();
    if (argument != null) {
      searchType = argument.getInt("search_type", 0);
    }
    return R.layout.fragment_news_search_result;
  }

  @Override
  protected void initView() {
    resultRecyclerView = (RecyclerView) findView(R.id.search_result_recycler_view);
    setupRecycler();
  }

  @Override
  protected void loadData() {
    // A keyword set before the view was ready is replayed here, now that the adapter exists.
    if (!StringUtils.isEmpty(keyword)) {
      setKeyword(keyword, searchCategory);
    }
  }

  final void search(String keyword) {
    // Clears any earlier error page before the new request.
    hideError();
    String url = "http://open.snssdk.com/data/stream/search/v1/";
    // results.size() is passed with the keyword and searchType, so the request carries how many
    // results are already held, which is zero for a fresh list.
    httpTask = HttpClient2.get(url, NewsAppManager.getInstance().getSearchParams(results.size(), keyword, searchType),
      SearchBean.class, new SearchRequestCallback(this));
  }

  public void setKeyword(String keyword, String category) {
    this.searchCategory = category;
    this.keyword = keyword;
    // Before initView there is no adapter; the stored keyword is then used by loadData.
    if (resultAdapter != null) {
      resultAdapter.search(this.keyword);
    }
  }

  private void setupRecycler() {
    int type = DuoNewsLib.getInstance().getSearchVideoType();
    resultAdapter = new SearchResultAdapter(searchType, type, getContext(), results,
      new SearchItemClickListener(this));
    // Type 0 gives a two-column grid; any other value gives a vertical list.
    if (type == 0) {
      RecyclerView.LayoutManager manager = new GridLayoutManager(getContext(), 2);
      resultRecyclerView.setLayoutManager(manager);
    } else {
      RecyclerView.LayoutManager manager = new LinearLayoutManager(getContext());
      resultRecyclerView.setLayoutManager(manager);
    }
    resultRecyclerView.setAdapter(resultAdapter);
  }

  void openResultDetail(int position) {
    if (position < 0 || position >= results.size()) return;

    Map<String, String> map = new HashMap<>();
    map.put("category", searchCategory);
    // The event is recorded before the item is checked, so clicks on items without an article URL
    // still count.
    ActivityStats.onEvent(getContext(), "click_category_news", map);
    Logger.a("click_category_news", "click_category_news, from:" + searchCategory);

    SearchBean.DataBean bean = results.get(position);
    if (bean == null) return;
    String articleUrl = bean.getArticleUrl();
    if (StringUtils.isEmpty(articleUrl)) return;
    reportSearch(bean.getTitle(), articleUrl);
    Intent intent = new Intent(getContext(), NewsDetailActivity.class);
    intent.putExtra("article_url", articleUrl);
    intent.putExtra("has_video", bean.isHasVideo());
    intent.putExtra("share_url", bean.getShareUrl());
    startActivity(intent);
  }

  private void reportSearch(String title, String url) {
    AppInterface appInterface = DuoNewsLib.getInstance().getAppProxy();
    if (appInterface != null) {
      // Search clicks are reported with a fixed category label instead of searchCategory.
      appInterface.a(title, url, "搜索");
    }
  }

  final void showError() {
    // Empty results show the inflated error page with a no-match message naming the keyword;
    // otherwise the results stay and a Snackbar appears.
    if (results.size() == 0) {
      if (errorView == null) {
        // A ViewStub inflates only once, so the inflated view is kept in errorView and reused.
        ViewStub stub = (ViewStub) findView(R.id.search_result_error_layout);
        View view = stub.inflate();
        errorView = view.findViewById(R.id.error_layout);
        errorView.setOnClickListener(new SearchErrorRetryListener(this));
      }
      errorView.setVisibility(View.VISIBLE);
      TextView errorText = (TextView) errorView.findViewById(R.id.error_tip);
      if (NetworkUtils2.isConnected(getContext())) {
        errorText.setText("未找到“" + keyword + "”相关搜索，请检查关键字后重试");
      } else {
        errorText.setText(R.string.net_error_tip);
      }
    } else {
      String tip;
      if (NetworkUtils2.isConnected(getContext())) {
        tip = "数据加载失败，请稍后重试";
      } else {
        tip = "网络异常，请检查您的网络";
      }
      Snackbar snackbar = Snackbar.make(resultRecyclerView, tip, 1000);
      snackbar.getView().setBackgroundResource(R.color.news_snake_bar_bg_color);
      snackbar.show();
    }
  }

  private void hideError() {
    // Hides the error page only when it is currently visible.
    if (errorView != null && errorView.getVisibility() == View.VISIBLE) {
      errorView.setVisibility(View.GONE);
    }
  }

  final void hideLoading() {
    if (loadingView != null && loadingView.getVisibility() == View.VISIBLE) {
      loadingView.setVisibility(View.GONE);
    }
  }

  final void showLoading() {
    if (loadingView == null) {
      // Looked up on first use and kept for later calls.
      loadingView = findView(R.id.loading_layout);
    }
    loadingView.setVisibility(View.VISIBLE);
  }
}
