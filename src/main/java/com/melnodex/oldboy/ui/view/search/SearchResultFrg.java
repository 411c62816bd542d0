/*
 * Shows paged search results for a keyword in a list, with an optional header that holds an ad, a
 * horizontal strip of album and dance items, and a strip of accompaniment tracks. search resets
 * the list and paging, increments requestSeq and posts requestSearch. requestSearch picks a
 * request URL from the saved-search record and starts an async get. Its cache, remote and error
 * callbacks drop stale replies by comparing sequence numbers, then hand off to handleSearchResult
 * or onLoadError. handleSearchResult appends each page to resultList, rebuilds the header only for
 * the first page, and advances pageIndex so load-more continues from there. Taps in the header or
 * the accompaniment strip open other fragments or the sing activity, in the main container when
 * hosted by MainActivity and otherwise in R.id.fl_data.
 */
package com.melnodex.oldboy.ui.view.search;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.melnodex.base.utils.CustomToast;
import com.melnodex.oldboy.device.dlna.errors.NetworkUtils;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.ad.view.ListHeadAd;
import com.melnodex.oldboy.base.db.SearchDao;
import com.melnodex.oldboy.base.http.HttpError;
import com.melnodex.oldboy.base.logger.EventLogger;
import com.melnodex.oldboy.base.messagemgr.MessageManager;
import com.melnodex.oldboy.data.CommonBean;
import com.melnodex.oldboy.data.bean.ArtistBean;
import com.melnodex.oldboy.data.bean.BanzouBean;
import com.melnodex.oldboy.data.bean.SearchBean;
import com.melnodex.oldboy.data.mgr.AccountManager;
import com.melnodex.oldboy.data.parser.BanzouListParser;
import com.melnodex.oldboy.data.parser.CommonBeanParser;
import com.melnodex.oldboy.data.list.CommonBeanList;
import com.melnodex.oldboy.data.type.ListType;
import com.melnodex.oldboy.data.type.ResType;
import com.melnodex.oldboy.event.model.BaseEvent;
import com.melnodex.oldboy.event.model.TextEvent;
import com.melnodex.oldboy.media.playback.PlayerManager;
import com.melnodex.oldboy.network.DuoHttpRequestFactory;
import com.melnodex.oldboy.network.NetworkApi;
import com.melnodex.oldboy.network.NetworkListeners;
import com.melnodex.oldboy.network.RequestUrl;
import com.melnodex.oldboy.sing.SingActivity;
import com.melnodex.oldboy.thirdparty.umeng.AnalyticsManager;
import com.melnodex.oldboy.ui.adapter.SearchResultBzListAdapter;
import com.melnodex.oldboy.ui.adapter.SearchResultHeaderAdapter;
import com.melnodex.oldboy.ui.adapter.VideoListAdapter;
import com.melnodex.oldboy.ui.base.LoadableFrg;
import com.melnodex.oldboy.ui.base.adapter.BaseListAdapter;
import com.melnodex.oldboy.ui.dialog.ConfirmDialog;
import com.melnodex.oldboy.ui.utils.NavigationUtils;
import com.melnodex.oldboy.ui.view.MainActivity;
import com.melnodex.oldboy.ui.view.PortraitVideoPlayActivity;
import com.melnodex.oldboy.ui.view.VideoPlayActivity;
import com.melnodex.oldboy.ui.view.frg.AlbumHomeFrg;
import com.melnodex.oldboy.ui.view.frg.AlbumSubHomeFrg;
import com.melnodex.oldboy.ui.view.frg.BanZouListFrg;
import com.melnodex.oldboy.ui.view.frg.DramaGenrePageFrg;
import com.melnodex.oldboy.ui.view.frg.VideoListFrg;
import com.melnodex.oldboy.utils.PermissionUtils2;
import com.melnodex.ui.utils.ViewHolder;
import com.melnodex.ui.widget.PullAndLoadListView;

import com.melnodex.common.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

/**
 * Paging position, page size and the requesting flag used below are not declared here, so they
 * come from LoadableFrg.
 */
public class SearchResultFrg extends LoadableFrg {
  private static final String TAG = SearchResultFrg.class.getSimpleName();

  /**
   * 把父页面的搜索源显示在id为1 的标题上
   */
  private static final int SEARCH_TYPE_MORE = 1;

  /**
   * Wraps the inflated content view and is used once to look up the list view.
   */
  private ViewHolder viewHolder;

  /**
   * The results list, built in createContentView2; its load-more listener drives later pages, and
   * pull-to-refresh is turned off.
   */
  private PullAndLoadListView listView;
  /**
   * Holds resultList and is rebuilt from it after every page; its emptiness decides the loading
   * state shown on entry and the state after a page.
   */
  private VideoListAdapter resultAdapter;

  private RecyclerView searchHeadRecycler;
  private SearchResultHeaderAdapter headerAdapter;

  /**
   * Inflated once in initHeaderViews and added to or removed from listView only while the first
   * page is handled.
   */
  private View headerView;
  // 头部自定义布局
  private LinearLayout headLayout;
  // 头部广告
  private ListHeadAd headAd;

  /**
   * Container of the album and dance strip inside the header, shown only when albumList has
   * entries.
   */
  private View collectionView;

  /**
   * Container of the accompaniment strip inside the header, shown only when parsed accompaniments
   * exist on Lollipop or later.
   */
  private View banzouView;
  private RecyclerView banzouRecycler;
  private SearchResultBzListAdapter banzouAdapter;

  /**
   * Stays -1 without arguments; once onViewInit reads a bundle it becomes that bundle's value, or
   * 0 if the key is absent, since getInt defaults to 0.
   */
  private int searchType = -1;
  /**
   * Set by search before the view check and again by requestSearch; the load-more listener and the
   * accompaniment "more" button read it at call time.
   */
  private String searchKey = null;
  // Identifies the current request; replies carrying an older value are ignored.
  private int requestSeq = 0;

  // 网络请求的搜索源
  private String searchSource = "Unknown";

  // 上一页的搜索源，用于统计
  private String sourceTag = "Unknown";
  /**
   * Accumulates every page of the current search and is cleared only by search; its unique code is
   * stamped on beans and compared with incoming TextEvents.
   */
  private CommonBeanList resultList = new CommonBeanList();
  /**
   * The same list object the header adapter is constructed over; it is cleared and refilled only
   * while the first page is handled.
   */
  private List<CommonBean> albumList = new ArrayList<>();
  /**
   * Initial backing list of the accompaniment adapter; later pages pass fresh parsed lists to
   * setNewData instead.
   */
  private List<BanzouBean> banzouList = new ArrayList<>();

  /**
   * @param result 服务器返回结果
   */
  private void handleSearchResult(final JSONObject result) {
    // 如果有的话需要先添加歌曲，然后添加头部
    int state = 2;
    // Results from the cache callback or the remote callback pass through here. The unique code
    // stamped on each bean is what a TextEvent is matched against.
    final CommonBeanList retList = CommonBeanParser.getInstance().parseList(result, searchSource);
    // Each parsed bean is tagged with the fixed parent name and ids and the list's unique code
    // before it is appended, so later pages extend rather than replace the list.
    if (retList != null && retList.size() > 0) {
      for (CommonBean bean : retList) {
        bean.mPname = "我的搜索";
        bean.mPid = -10;
        bean.mPPid = 4;
        bean.mListUniqueCode = resultList.getUniqueCode();
        resultList.add(bean);
      }
    }
    // The has-more flag comes from the latest page only, so a page that reports none disables
    // load-more for the rest of this search.
    resultList.setHasMore(retList.HasMore());
    listView.setCanLoadMore(resultList.HasMore());

    ArrayList<CommonBean> collList =
        CommonBeanParser.getInstance().parseListWithPath(result, "all_coll", searchSource);
    ArrayList<CommonBean> danceList =
        CommonBeanParser.getInstance().parseListWithPath(result, "dance_music", searchSource);
    ArrayList<BanzouBean> banzouBeans = BanzouListParser.getInstance().parse(result);

    // The header is built only when at least one of the accompaniment, collection or dance
    // sections has entries; otherwise the branch below keeps it only for an ad.
    if ((banzouBeans != null && banzouBeans.size() > 0) || (collList != null && collList.size() > 0)
        || (danceList != null && danceList.size() > 0)) {
      // Header work runs only for the first page; later pages of the same search leave the header
      // as it is.
      if (pageIndex == 0) {
        // Removing before adding keeps the header from being attached twice when the first page is
        // handled again, for example after a retry.
        listView.removeHeaderView(headerView);
        listView.addHeaderView(headerView);
        if (headerView != null) {
          // The previous ad is detached before a new ListHeadAd is built on the same headLayout
          // for the current keyword.
          if (headAd != null) {
            headAd.removeAdView();
          }
        }
        mResBean.mName = searchKey;
        headAd = new ListHeadAd(mResBean, headLayout);
        headAd.refresh();
        albumList.clear();
        // Collection beans get the list's unique code and the Col type, which the header click
        // listener uses to send them down the album branches.
        if (collList.size() > 0) {
          for (CommonBean bean : collList) {
            bean.mListUniqueCode = resultList.getUniqueCode();
            bean.mResType = ResType.Col;
            albumList.add(bean);
          }
        }
        // Each dance bean is inserted at index 0, so dance items come first in reverse parse
        // order: dance [d1, d2] with collections [c1] gives [d2, d1, c1].
        if (danceList.size() > 0) {
          for (CommonBean bean : danceList) {
            bean.mResType = ResType.Audio;
            bean.mListUniqueCode = resultList.getUniqueCode();
            albumList.add(0, bean);
          }
        }

        // albumList is the adapter's own backing list, so setNewData hands the adapter the same
        // object that was just filled.
        if (albumList != null && albumList.size() > 0) {
          headerAdapter.setNewData(albumList);
          collectionView.setVisibility(View.VISIBLE);
          AnalyticsManager.Ins_Analytics.sendEvent("event_show_search_album");

        } else {
          collectionView.setVisibility(View.GONE);
        }

        // The accompaniment strip is shown only from API 21 (Lollipop) on; on older devices it
        // stays hidden even when tracks were parsed.
        if (banzouBeans != null && banzouBeans.size() > 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
          banzouAdapter.setNewData(banzouBeans);
          banzouView.setVisibility(View.VISIBLE);
          AnalyticsManager.Ins_Analytics.sendEvent("event_show_search_banzou");
        } else {
          banzouView.setVisibility(View.GONE);
        }
      }
    } else {
      // With no header sections, the header stays attached only if the freshly refreshed ad
      // reports that it has content, and then only the ad part is visible.
      if (pageIndex == 0) {
        listView.removeHeaderView(headerView);
        if (headerView != null) {
          if (headAd != null) {
            headAd.removeAdView();
          }
        }
        mResBean.mName = searchKey;
        headAd = new ListHeadAd(mResBean, headLayout);
        headAd.refresh();
        if (headAd.hasAd()) {
          listView.addHeaderView(headerView);
          collectionView.setVisibility(View.GONE);
        } else {
          listView.removeHeaderView(headerView);
        }
      }
    }

    // pageIndex moves forward only after a successful page, so the next requestSearch asks for the
    // following page; errors leave it unchanged.
    ++pageIndex;
    resultAdapter.setData(resultList);
    // Open player screens get the grown list so that playback there can move through every loaded
    // result.
    if (VideoPlayActivity.Instance != null) {
      VideoPlayActivity.Instance.setList(resultList);
    }
    if (PortraitVideoPlayActivity.Instance != null) {
      PortraitVideoPlayActivity.Instance.updateVideoList(resultList);
    }
    // The state value is 2 while the adapter has items and 4 when, after this page, it has none.
    if (resultAdapter.isEmpty()) {
      state = 4;
    }
    setState(state);
  }

  /**
   * Builds the bean handed to the results adapter; its path string depends on whether an account
   * is logged in.
   */
  private CommonBean buildSearchBean() {
    CommonBean bean = new CommonBean();
    bean.mRid = -10;
    bean.mPid = 4;
    bean.mName = "我的搜索";

    if (AccountManager.isLoggedIn()) {
      bean.mFrPath = AccountManager.withFlavorSuffix("search_input");
    } else {
      bean.mFrPath = AccountManager.withFlavorSuffix("input");
    }
    return bean;
  }

  /**
   * Opens the dance list screen for a tapped dance item after setting its parent id to 6; a null
   * item does nothing.
   */
  private void openDanceVideo(CommonBean danceData) {
    if (danceData == null) {
      return;
    }

    danceData.mPid = 6;
    VideoListFrg frg = VideoListFrg.newDanceMusicAudioInstance(danceData, danceData);
    // Same placement rule as every navigation here: the main fragment area under MainActivity,
    // otherwise R.id.fl_data in the current activity.
    if (getAct() instanceof MainActivity) {
      NavigationUtils.showMainFragment(frg, VideoListFrg.class.getSimpleName());
    } else {
      NavigationUtils.addFragment(getAct(), R.id.fl_data, frg, VideoListFrg.class.getSimpleName());
    }
    EventLogger.logDance(danceData.mDanceId);

    AnalyticsManager.Ins_Analytics.sendEvent("EVENT_DANCE_VIDEO");
  }

  /**
   * Builds the header view and both horizontal strips; it must run before handleSearchResult,
   * which reads headerView, the adapters and the section views.
   */
  private void initHeaderViews() {
    headerView = View.inflate(getContext(), R.layout.view_search_header, null);

    headLayout = headerView.findViewById(R.id.layout_head);

    collectionView = headerView.findViewById(R.id.ll_head_coll);
    banzouView = headerView.findViewById(R.id.ll_banzou);
    banzouRecycler = headerView.findViewById(R.id.rv_bz);
    headerView.findViewById(R.id.ll_sing_head_more).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        AnalyticsManager.Ins_Analytics.sendEvent("event_search_result_page", "click_more");
        // The keyword is read when the button is tapped, so the accompaniment list opens for the
        // current search rather than the one when the header was built.
        BanZouListFrg frg = BanZouListFrg.newInstanceWithSearch(new CommonBean(), true, searchKey);
        if (getAct() instanceof MainActivity) {
          NavigationUtils.showMainFragment(frg, "banZouListFrg");
        } else {
          NavigationUtils.addFragment(getAct(), R.id.fl_data, frg, "banZouListFrg");
        }
      }
    });
    banzouRecycler.setHasFixedSize(true);
    banzouRecycler.setNestedScrollingEnabled(false);
    // Vertical scrolling is refused and nested scrolling is off, so the strip only scrolls
    // sideways and vertical drags belong to the enclosing list.
    LinearLayoutManager layoutManager = new LinearLayoutManager(getContext()) {
      @Override
      public boolean canScrollVertically() {
        return false;
      }
    };
    layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
    banzouRecycler.setLayoutManager(layoutManager);
    banzouAdapter = new SearchResultBzListAdapter(banzouList);
    banzouRecycler.setAdapter(banzouAdapter);
    banzouAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
      @Override
      public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        onSingClick(position);
      }
    });

    searchHeadRecycler = headerView.findViewById(R.id.search_head_recycler_view);

    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext()) {
      @Override
      public boolean canScrollVertically() {
        return false;
      }
    };

    searchHeadRecycler.setHasFixedSize(true);
    searchHeadRecycler.setNestedScrollingEnabled(false);
    linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
    searchHeadRecycler.setLayoutManager(linearLayoutManager);
    // The adapter is built over the albumList field, which handleSearchResult later refills in
    // place.
    headerAdapter = new SearchResultHeaderAdapter(albumList);
    searchHeadRecycler.setAdapter(headerAdapter);

    headerAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
      @Override
      public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // Collection items split by list type and mType into a repertory page, an artist video
        // list or a titled genre page; non-music collections open an album home built from the
        // bean's bundle.
        CommonBean commonBean = (CommonBean) adapter.getItem(position);
        if (commonBean != null) {
          if (commonBean.mResType == ResType.Col) {
            // The tapped bean's parent id is overwritten with this fragment's resource id before
            // it is passed on.
            commonBean.mPid = mResBean.mRid;
            if (commonBean.mListType.code() == ListType.Music.code()) {
              if ("repertory".equals(commonBean.mType)) {
                commonBean.mFrPath = "搜索";
                commonBean.mPid = mResBean.mRid;
                AlbumSubHomeFrg frg = AlbumSubHomeFrg.newInstance(commonBean, true);
                if (getAct() instanceof MainActivity) {
                  NavigationUtils.showMainFragment(frg, "AlbumSubHomeFrg");
                } else {
                  NavigationUtils.addFragment(getAct(), R.id.fl_data, frg, "AlbumSubHomeFrg");
                }

                if (mResBean != null && !StringUtils.isEmpty(mResBean.mName)) {
                  HashMap<String, String> maps = new HashMap<>();
                  maps.put(mResBean.mRid + "", commonBean.mName);
                  maps.put("all", commonBean.mName);
                  AnalyticsManager.Ins_Analytics.sendEvent("EVENT_REPERTORY_CLICK_EVENT", maps);
                }

                EventLogger.logRepertoryClick(commonBean.mRid);
              } else if ("artist".equals(commonBean.mType)) {
                String frPathString = mResBean.mName + " " + commonBean.mName;
                int pid = mResBean.mRid;
                int pPid = commonBean.mRid;
                ArtistBean curArtist = new ArtistBean();
                curArtist.setName(commonBean.mName);
                curArtist.setArtistid(commonBean.mRid);
                CommonBean parent = new CommonBean();
                parent.mFrPath = "搜索";
                parent.mName = commonBean.mPname;

                // The trailing string joins 104, this fragment's rid and the artist's rid with
                // colons, so rids 12 and 34 give "104:12:34".
                VideoListFrg newFragment = VideoListFrg.newArtistInstance(parent, curArtist, true, frPathString, "104" +
                    ":" + pid + ":" + pPid);
                if (getAct() instanceof MainActivity) {
                  NavigationUtils.showMainFragment(newFragment, VideoListFrg.class.getSimpleName());
                } else {
                  NavigationUtils.addFragment(getAct(), R.id.fl_data, newFragment, VideoListFrg.class.getSimpleName());
                }

                if (mResBean != null && !StringUtils.isEmpty(mResBean.mName)) {
                  HashMap<String, String> maps = new HashMap<>();
                  maps.put(mResBean.mRid + "", commonBean.mName);
                  maps.put("all", commonBean.mName);
                  AnalyticsManager.Ins_Analytics.sendEvent("EVENT_ARTIST_CLICK_EVENT", maps);
                }
                EventLogger.logArtistClick(commonBean.mRid);
              } else {
                commonBean.mFrPath = "搜索-专辑";
                LoadableFrg frg = DramaGenrePageFrg.newInstanceWithTitle(commonBean, true);
                frg.setStandalone(true);
                if (getAct() instanceof MainActivity) {
                  NavigationUtils.showMainFragment(frg, DramaGenrePageFrg.class.getSimpleName() + "");
                } else {
                  NavigationUtils.addFragment(getAct(), R.id.fl_data, frg, DramaGenrePageFrg.class.getSimpleName() + "");
                }
              }
            } else {
              Fragment newFragment = new AlbumHomeFrg();
              Bundle bundle = commonBean.toBundle();
              newFragment.setArguments(bundle);
              if (getAct() instanceof MainActivity) {
                NavigationUtils.showMainFragment(newFragment, AlbumHomeFrg.class.getSimpleName() + "");
              } else {
                NavigationUtils.addFragment(getAct(), R.id.fl_data, newFragment, AlbumHomeFrg.class.getSimpleName() + "");
              }
            }
            EventLogger.logAlbumClick(commonBean.mRid + "");
            AnalyticsManager.Ins_Analytics.sendEvent("event_click_search_album");
          } else if (commonBean.mResType == ResType.Audio) {
            openDanceVideo(commonBean);
            AnalyticsManager.Ins_Analytics.sendEvent("event_click_search_dance");
          }
        }
      }
    });
  }

  /**
   * Sets the keyword, shows the loading state only while nothing is listed, then builds the URL
   * from the saved-search record and the current pageIndex.
   */
  private void requestSearch(final String keyword) {
    // Only one request runs at a time. A load-more fired while the flag is set is dropped; a new
    // keyword search or a callback of the current request clears the flag.
    if (requesting) {
      return;
    }
    searchKey = keyword;
    if (resultAdapter.isEmpty()) {
      setState(STATE_LOADING);
    }
    SearchBean search = SearchDao.getInstance().findSearch(keyword, searchSource);
    RequestUrl url = NetworkApi.search(keyword, searchSource, pageIndex, pageSize);
    // The first search of a keyword and source is stored with the current time and the request
    // carries the source.
    if (search == null) {
      search = new SearchBean();
      search.searchSource = searchSource;
      search.searchTime = System.currentTimeMillis();
      search.word = keyword;
      SearchDao.getInstance().insert(search);
    } else {
      long time = System.currentTimeMillis();
      // 24 * 60 * 60 * 1000L is 86,400,000 ms; a record older than a day is refreshed and the
      // request keeps the source.
      if (time - search.searchTime > 24 * 60 * 60 * 1000L) {
        search.searchSource = searchSource;
        search.searchTime = System.currentTimeMillis();
        search.word = keyword;
        SearchDao.getInstance().update(search);
      } else {
        // A record younger than a day leaves the database alone and the request goes out with an
        // empty source, for example for a search saved three hours earlier.
        url = NetworkApi.search(keyword, "", pageIndex, pageSize);
      }
    }
    // With no URL, nothing is requested and the requesting flag is left as it was.
    if (url == null) {
      return;
    }

    requesting = true;
    // search increments requestSeq, so callbacks of a request started before a new search see a
    // different value and return without touching state.
    final int seq = requestSeq;
    // Both the cache and the remote listener call handleSearchResult. Because the asyncGet flag is
    // true, a cached reply ends the request without a remote one.
    NetworkListeners.CacheListener<JSONObject> cacheLsn = new NetworkListeners.CacheListener<JSONObject>() {
      @Override
      public void onCacheResult(JSONObject result) {
        if (seq != requestSeq) {
          return;
        }
        requesting = false;
        handleSearchResult(result);
      }
    };

    NetworkListeners.RemoteListener<JSONObject> remoteLsn = new NetworkListeners.RemoteListener<JSONObject>() {
      @Override
      public void onRemoteStart() {

      }

      @Override
      public void onRemoteResult(JSONObject result) {
        if (seq != requestSeq) {
          return;
        }
        requesting = false;
        handleSearchResult(result);
      }
    };

    NetworkListeners.ErrorListener errorLsn = new NetworkListeners.ErrorListener() {
      @Override
      public void onError(HttpError error) {
        if (seq != requestSeq) {
          return;
        }
        requesting = false;
        // An error on the first page ends the refresh as failed, and any later page only ends
        // load-more; pageIndex is not advanced.
        onLoadError(error, pageIndex == 0);
      }
    };

    DuoHttpRequestFactory.getInstance().asyncGet(url, cacheLsn, true, remoteLsn, errorLsn);
  }

  /**
   * Builds a results page for a name and a caller source tag: the tag goes in as search_source,
   * and search_type 1 makes the page show the name as its title and log item taps.
   */
  public static SearchResultFrg newInstance(String name, String searchSource) {
    CommonBean bean = new CommonBean();
    bean.mName = name;
    bean.mFrPath = "load_more";
    SearchResultFrg frg = new SearchResultFrg();
    Bundle bundle = bean.toBundle();
    bundle.putInt("search_type", SEARCH_TYPE_MORE);
    bundle.putString("search_source", searchSource);
    frg.setArguments(bundle);
    return frg;
  }

  /**
   * Stores the keyword first, then returns if the view is not created yet; otherwise it clears
   * results and paging and starts a fresh request.
   */
  public void search(final String keyword, String source) {
    searchKey = keyword;
    if (listView == null) {
      return;
    }
    listView.setSelectionAfterHeaderView();
    resultAdapter.clearData();
    resultAdapter.resetState();
    listView.setCanLoadMore(false);
    resultList.clear();

    pageIndex = 0;
    searchSource = source;
    // Incrementing the sequence makes every callback of an earlier request ignore its reply, and
    // clearing the flag lets the new request start at once.
    ++requestSeq;
    requesting = false;

    // The request is posted through MessageManager rather than made inline.
    MessageManager.getInstance().post(new MessageManager.Runner() {
      @Override
      public void call() {
        requestSearch(keyword);
      }
    });
  }

  /**
   * Needs a network connection and a valid position in the accompaniment adapter; playback is
   * paused before the sing screen opens.
   */
  private void startSingPage(int position) {
    if (!NetworkUtils.isNetworkAvailable(getAct())) {
      CustomToast.show(getResources().getString(R.string.network_fail));
      return;
    }
    if (position >= 0 && position < banzouAdapter.getData().size()) {
      BanzouBean banzouBean = (BanzouBean) (banzouAdapter.getData().get(position));
      if (PlayerManager.getInstance().isPlaying()) {
        PlayerManager.getInstance().pause();
      }
      SingActivity.startSing(getAct(), banzouBean);
      EventLogger.logSingBanzou(banzouBean.getId());
      AnalyticsManager.Ins_Analytics.sendEvent("song_name", banzouBean.getName());
    }
  }

  /**
   * A permanent denial opens the settings screen; any other denial only shows a hint, and a grant
   * goes straight to the sing page.
   */
  public void requestPermissionAndSing(int position) {
    PermissionUtils2.requestRecordPermission(new PermissionUtils2.PermissionListener() {
      @Override
      public void onDenied(List<String> deniedPermissions, boolean isAlwaysDenied) {
        if (isAlwaysDenied) {
          PermissionUtils2.openSettings(getActivity());
        } else {
          CustomToast.show("需要先给予权限才能使用唱戏功能喔～");
        }
        AnalyticsManager.Ins_Analytics.sendEvent("event_search_result_page", "deny_permission");
      }

      @Override
      public void onGranted(List<String> grantedPermissions, boolean all) {
        AnalyticsManager.Ins_Analytics.sendEvent("event_search_result_page", "agree_permission");
        startSingPage(position);
      }
    });
  }

  /**
   * With record permission the sing page opens at once; otherwise the permission request starts
   * only when the dialog is confirmed.
   */
  public void onSingClick(final int position) {
    AnalyticsManager.Ins_Analytics.sendEvent("event_search_result_page", "sing_click");
    // 没有录音权限时先弹窗说明
    if (!PermissionUtils2.hasRecordPermission()) {
      AnalyticsManager.Ins_Analytics.sendEvent("event_search_result_page", "show_permission");
      ConfirmDialog permissionDialog = new ConfirmDialog(getAct(), false);
      permissionDialog.show();
      permissionDialog.initViews();
      permissionDialog.setListener(new ConfirmDialog.OnSureClickListener() {
        @Override
        public void onSureClick() {
          requestPermissionAndSing(position);
        }
      });
    } else {
      AnalyticsManager.Ins_Analytics.sendEvent("event_search_result_page", "go_sing_page");
      startSingPage(position);
    }
  }

  @Override
  protected void onLoadError(HttpError error, boolean isStart) {
    if (listView != null) {
      CustomToast.showError("加载失败");
      if (isStart) {
        listView.finishRefresh(false);
      } else {
        listView.finishLoadMore();
      }
    }
  }

  /**
   * Pull-to-refresh is off here and on the list view, so results change only through search,
   * load-more or retry.
   */
  protected boolean isRefreshable() {
    return false;
  }

  @Override
  protected View createContentView2(ViewGroup container) {
    View contentView = getInflater().inflate(
        R.layout.fragment_common_listview, container, false);
    viewHolder = new ViewHolder(contentView);
    listView = (PullAndLoadListView) viewHolder.findView(R.id.content_lv);

    resultAdapter = new VideoListAdapter(getActivity(), buildSearchBean(), false);
    listView.setAdapter(resultAdapter);
    listView.setRefreshable(false);
    // Load-more calls requestSearch with the stored keyword; pageIndex was already advanced by the
    // previous page, so the next page is fetched.
    listView.setOnLoadMoreListener(new PullAndLoadListView.OnLoadMoreListener() {
      @Override
      public void onLoadMore() {
        requestSearch(searchKey);
      }
    });

    resultAdapter.setItemListener(new BaseListAdapter.ItemClickListener<CommonBean>() {
      @Override
      public void onItemClick(View view, CommonBean bean, int position) {
        // Item taps are logged only for pages opened with search type 1, together with the source
        // tag of the previous page.
        if (searchType == SEARCH_TYPE_MORE && bean != null) {
          EventLogger.logMoreVideoLoad(sourceTag, bean.mThirdPartyId);
        }
      }
    });
    initHeaderViews();
    return contentView;
  }

  protected void onFirstLoad() {

  }

  @Override
  protected void onViewInit(View v) {
    super.onViewInit(v);
    // Without arguments, searchType stays -1 and sourceTag stays "Unknown"; a bundle without
    // search_source sets sourceTag to null.
    Bundle bundle = getArguments();
    if (bundle != null) {
      searchType = bundle.getInt("search_type");
      sourceTag = bundle.getString("search_source");
    }
  }

  @Override
  protected String getTitle() {
    // Only search type 1 gets a title, the name held in mResBean.
    return (searchType == SEARCH_TYPE_MORE) ? mResBean.mName : null;
  }

  @Override
  protected int getEmptyIconRes() {
    return R.drawable.search_empty;
  }

  @Override
  protected String getEmptyText() {
    return "暂时没有搜索结果，试试搜索别的词吧～";
  }

  @Override
  protected void initData() {
    // Searches at once only when mResBean carries a non-empty name, passing its mFrPath as the
    // search source.
    if (mResBean != null && !StringUtils.isEmpty(mResBean.mName)) {
      search(mResBean.mName, mResBean.mFrPath);
    }
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Detaches the header ad with the view, and the null makes handleSearchResult and onResume
    // skip it afterwards.
    if (headAd != null) {
      headAd.removeAdView();
      headAd = null;
    }
  }

  @Override
  public void onHiddenChanged(boolean hidden) {
    super.onHiddenChanged(hidden);
    // Paired page analytics calls follow the hidden state, just as onPause and onResume do while
    // the page is visible.
    if (hidden) {
      AnalyticsManager.Ins_Analytics.onPageEnd(TAG);
    } else {
      AnalyticsManager.Ins_Analytics.onPageStart(TAG);
    }
  }

  /**
   * EventBus接收消息，当前列表需要刷新时重新加载
   *
   * @param baseEvent 收到的事件
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  @Override
  public void onMessageEvent(BaseEvent baseEvent) {
    if (baseEvent instanceof TextEvent) {
      final String listCode = ((TextEvent) baseEvent).text;
      // Only an event whose text equals this result list's unique code triggers a retry; other
      // lists' events are ignored.
      if (resultList.getUniqueCode().equals(listCode)) {
        retry();
      }
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    // The page end is counted only while the fragment is user-visible and not hidden, matching the
    // condition in onResume.
    if (getUserVisibleHint()) {
      if (!isHidden()) {
        AnalyticsManager.Ins_Analytics.onPageEnd(TAG);
      }
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    // The header ad is refreshed on each resume while one exists.
    if (headAd != null) {
      headAd.refresh();
    }
    if (getUserVisibleHint()) {
      if (!isHidden()) {
        AnalyticsManager.Ins_Analytics.onPageStart(TAG);
      }
    }
  }
}
