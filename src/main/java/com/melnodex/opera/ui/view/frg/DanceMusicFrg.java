/*
 * Lists dance music tracks in pages and lets the user play them, download their audio or open each
 * track's video list. A side bar jumps to the first track with a touched letter. parseResponse
 * builds the adapter's DanceMusic rows and, in the same order, the audio playlist musicList, so
 * playlist indices match adapter rows. PlayController plays from that list. The listener
 * registered when the view is created maps PlayController's current index and playback events back
 * onto row state and redraws single rows. showTitle, read from the arguments in initView, decides
 * whether tapping a row plays it or opens DanceDetailFrg.
 */
package com.melnodex.opera.ui.view.frg;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.TextView;

import com.melnodex.oldboy.utils.JsonUtils;
import com.melnodex.opera.R;
import com.melnodex.opera.api.ApiFactory;
import com.melnodex.opera.request.LoadRequest;
import com.melnodex.oldboy.log.Logger;
import com.melnodex.opera.core.stats.StatHelper;
import com.melnodex.opera.data.MediaItem;
import com.melnodex.opera.data.dance.DanceMusic;
import com.melnodex.opera.download.DownloadManager;
import com.melnodex.opera.player.PlayerEngine;
import com.melnodex.opera.player.control.PlayController;
import com.melnodex.opera.stats.analytics.Analytics;
import com.melnodex.opera.ui.base.LoadableFrg;
import com.melnodex.opera.ui.base.BaseListAdapter;
import com.melnodex.oldboy.ui.widget.SideBar;
import com.melnodex.ui.utils.ListViewUtils;
import com.melnodex.ui.widget.PullAndLoadListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DanceMusicFrg extends LoadableFrg implements BaseListAdapter.OnItemClickListener<DanceMusic> {

    /**
     * Argument key written by newInstance and read in initView.
     */
    public static final String SHOW_TITLE_KEY = "show_title_key";

    private static final String TAG = DanceMusicFrg.class.getSimpleName();

    private com.melnodex.opera.ui.adapter.DanceMusicAdapter adapter;
    private PullAndLoadListView listView;
    private SideBar sideBar;
    private TextView DialogText;
    private List<MediaItem> musicList = new ArrayList<>();
    private boolean showTitle = true; // 是否显示标题
    /**
     * Number of list header views, read after setAdapter. It converts between adapter indices and
     * ListView positions in both side-bar selection and scroll tracking.
     */
    private int headerCount;
    /**
     * Last adapter index seen at the top of the list. Starting at -1 makes the first onScroll
     * update the side bar.
     */
    private int currentPosition = -1;
    private PlayerEngine.PlayStateListener playListener;


    public static DanceMusicFrg newInstance(boolean showTitle) {
        DanceMusicFrg fragment = new DanceMusicFrg();
        Bundle args = new Bundle();
        args.putBoolean(SHOW_TITLE_KEY, showTitle);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected View createContentView(ViewGroup container) {
        View rootView = getInflater().inflate(R.layout.fragment_dance_list, container, false);
        listView = (PullAndLoadListView) rootView.findViewById(R.id.content_lv);
        listView.setRefreshable(false);
        listView.setHasMore(false);
        // The adapter receives the same synthetic group item that single downloads are filed under
        // in onItemClick.
        adapter = new com.melnodex.opera.ui.adapter.DanceMusicAdapter(createDownloadAllItem());
        listView.setAdapter(adapter);
        headerCount = listView.getHeaderViewsCount();
        sideBar = (SideBar) rootView.findViewById(R.id.contact_sidebar);
        DialogText = (TextView) rootView.findViewById(R.id.contact_dialog);
        // The side bar shows the touched letter in DialogText.
        sideBar.setTextView(DialogText);
        setupListeners(rootView);
        return rootView;
    }


    private void setupListeners(final View rootView) {
        registerPlayListener();
        adapter.setOnItemClickListener(this);
        listView.setOnLoadMoreListener(new PullAndLoadListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadMore();
            }
        });


        /**
         * 设置字母查找监听
         */
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String letter) {
                // 如果未加载完数据或者没数据就不允许点击
                if (adapter.getCount() == 0)
                    return;

                // 该字母首次出现的位置
                List<DanceMusic> list = adapter.getData();
                int position = -1;
                // A linear scan from the top picks the first row whose first letter matches,
                // ignoring case. For example, touching "b" over rows A, B1, B2 gives index 1, and
                // the list selects 1 + headerCount. A letter with no match leaves the list where
                // it is.
                for (int i = 0; i < list.size(); i++) {
                    if (letter.equalsIgnoreCase("" + list.get(i).getFirstLetter())) {
                        position = i;
                        break;
                    }
                }

                if (position != -1) {
                    listView.setSelection(position + headerCount);
                }

            }
        });


        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Converts the first visible ListView position to an adapter index. While a header
                // is on top the index is negative, and the range check below skips the side-bar
                // update. Only a change of index touches the side bar.
                int newPosition = firstVisibleItem - headerCount;
                if (currentPosition != newPosition) {
                    currentPosition = newPosition;
                    List<DanceMusic> list = adapter.getData();
                    if (list != null && list.size() > 0 && currentPosition >= 0 && currentPosition < list.size()) {
                        sideBar.setChoose(list.get(currentPosition).getFirstLetter()+"");
                    }
                }
            }
        });


    }

    /**
     * 注册播放器状态监听器
     */
    private void registerPlayListener() {
        // The listener is added each time the content view is created and removed when the view
        // is destroyed.
        playListener = new PlayerEngine.PlayStateListener() {

            @Override
            public void onStatus(MediaItem item, long position, long duration, long buffered, long total, boolean playing, boolean loading) {
            }

            @Override
            public void onError(boolean isError, int errorType, int what, int extra) {
                // getPlayingPosition returns -1 when no row is playing. Otherwise the playing row
                // is set to state 3 and only that row is redrawn.
                int currentPos = adapter.getPlayingPosition();
                if (currentPos != -1) {
                    DanceMusic currItem = adapter.getData().get(currentPos);
                    if (currItem != null) {
                        currItem.setPlayState(3);
                    }
                    ListViewUtils.refreshItem(listView, adapter, currentPos);
                }
            }

            @Override
            public void onReady() {

            }

            @Override
            public void onRelease() {
                // Clearing the playing index makes later error, position and state events skip row
                // updates until onPlayStart sets it again.
                adapter.setPlayingPosition(-1);
            }

            @Override
            public void onBuffering(boolean fullyBuffered, long bufferedTime) {
            }

            @Override
            public void onLoading(boolean loading, long bufferedTime) {
            }

            @Override
            public void onDuration(boolean loading, long bufferedTime) {

            }

            @Override
            public void onPosition(boolean loading, long bufferedTime) {
                Logger.d(TAG, "onPosition == " + bufferedTime);

                // The bufferedTime argument is used as the progress. It is written to the bound
                // play view and also to the row item, so a later redraw of the row keeps the
                // position.
                if (adapter.playView != null) {
                    adapter.playView.setProgress(bufferedTime);
                }


                int currentPos = adapter.getPlayingPosition();
                if (currentPos != -1) {
                    DanceMusic currItem = adapter.getData().get(currentPos);
                    if (currItem != null) {
                        currItem.setProgress(bufferedTime);
                    }
                }

            }

            @Override
            public void onPlayStart(boolean fromStart, MediaItem t) {
                // Takes the row index from PlayController's current index, which lines up with
                // adapter rows because musicList was filled in row order. The row's progress and
                // state are reset to 0 and the play is logged. The playing index then moves, and
                // only the old row (if different) and the new row are redrawn. For example,
                // switching from row 2 to row 5 refreshes 2, then 5.
                int position = PlayController.getInstance().getCurrentIndex();
                if (position != -1) {
                    DanceMusic oldItem = adapter.getData().get(position);
                    if (adapter.playView != null) {
                        adapter.playView.setProgress(0L);
                    }

                    if (oldItem != null) {
                        oldItem.setProgress(0L);
                        oldItem.setPlayState(0);
                        Analytics.Ins_Analytics.onEvent("EVENT_WUQU_PLAY");
                        StatHelper.onDanceMusicPlay(oldItem.getId());
                    }

                    int oldPos = adapter.getPlayingPosition();
                    adapter.setPlayingPosition(position);
                    if (oldPos != -1 && oldPos != position) {

                        ListViewUtils.refreshItem(listView, adapter, oldPos);
                    }

                    ListViewUtils.refreshItem(listView, adapter, position);
                }

            }

            @Override
            public void onPlayStop(boolean fromStart, MediaItem t) {
                // Resets progress and state of the controller's current row and redraws only that
                // row.
                int position = PlayController.getInstance().getCurrentIndex();
                if (position != -1) {
                    DanceMusic oldItem = adapter.getData().get(position);
                    if (oldItem != null) {
                        oldItem.setProgress(0L);
                        oldItem.setPlayState(0);
                    }
                    ListViewUtils.refreshItem(listView, adapter, position);

                }

            }

            @Override
            public void onStopped(boolean forceStop) {
            }

            @Override
            public void onPlayStateChanged(boolean playing) {

                int currentPos = adapter.getPlayingPosition();
                if (currentPos != -1) {
                    DanceMusic currItem = adapter.getData().get(currentPos);
                    if (currItem != null) {
                        // State 2 is set while playing and 1 when playback pauses.
                        if (playing)
                            currItem.setPlayState(2);
                        else
                            currItem.setPlayState(1);
                    }
                    ListViewUtils.refreshItem(listView, adapter, currentPos);

                }
            }

        };
        PlayController.getInstance().addListener(playListener);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the addListener in registerPlayListener, so each created view adds exactly
        // one listener and removes it when the view goes.
        PlayController.getInstance().removeListener(playListener);
    }


    @Override
    protected int parseResponse(JSONObject response, boolean isRefresh) {
        // State stays 4 when the "list" array is missing, when the first page is empty, or when
        // every entry on the first page fails to parse.
        int state = 4;
        // musicList is cleared only on the first page and appended to like the adapter, so the
        // playlist indices keep matching the adapter rows.
        if (page == 0) {
            musicList.clear();
        }
        JSONArray array = null;
        try {
            array = response.getJSONArray("list");
        } catch (JSONException e1) {
            return state;
        }
        // An empty array on a later page does not return here. It adds no rows, still reads
        // hasmore, returns 2 and advances page.
        if (array == null || (array.length() == 0 && page == 0)) {
            return state;
        }
        List<DanceMusic> items = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            try {
                // An entry missing title, id, pinyin, video_cnt or audio throws JSONException and
                // is skipped. The row and its audio are appended only after all fields are read,
                // so items and musicList grow by the same count.
                JSONObject json = (JSONObject) array.get(i);
                DanceMusic t = new DanceMusic();
                t.setTitle(json.getString("title"));
                t.setId(json.getInt("id"));
                t.setPinyin(json.getString("pinyin"));
                t.setVideoCount(json.getInt("video_cnt"));

                MediaItem audio = com.melnodex.opera.data.parser.AudioParser.getInstance().parse(json.getJSONObject("audio"));
                audio.parentName = "舞曲音频";
                t.setAudio(audio);
                items.add(t);
                musicList.add(audio);
            } catch (JSONException e) {
                continue;
            }
        }
        if (items == null || (items.size() == 0 && page == 0))
            return state;

        // 是否有更多
        boolean hasMore = response.has("hasmore") && JsonUtils.optInt(response, "hasmore", 0) == 1;
        adapter.addData(items);
        listView.setHasMore(hasMore);
        state = 2;
        page++;
        if (adapter.isEmpty()) {
            state = 4;
        }
        return state;
    }

    /**
     * 创建一个下载全部的item
     */
    private final MediaItem createDownloadAllItem() {
        // A new MediaItem with the same fixed fields is built on each call. It serves as the
        // adapter's download-all item and as the group for single downloads.
        MediaItem item = new MediaItem();
        item.name = "舞曲音频";
        item.id = -13;
        item.parentId = 6;

        item.displayName = "舞曲音频";
        return item;
    }

    @Override
    protected LoadRequest buildRequest(boolean refresh) {
        // The refresh flag is ignored. The request always uses the current page, which
        // parseResponse advances; reset does nothing here.
        return ApiFactory.getDanceMusicList(page, pageSize);
    }

    @Override
    protected void reset() {

    }

    @Override
    public void onItemClick(View v, DanceMusic item, int position) {
        switch (v.getId()) {
            // 下载
            case R.id.btn_down:
                if (item != null) {
                    MediaItem dowItem = item.getAudio();
                    // The download URL is copied from the play URL before the audio is queued
                    // under the synthetic group item.
                    dowItem.downloadUrl = dowItem.playUrl;
                    DownloadManager.getInstance().addTask(createDownloadAllItem(), dowItem);
                    ((Button) v).setText("已添加");
                    v.setEnabled(false);

                    Analytics.Ins_Analytics.onEvent("EVENT_WUQU_DOWN");
                    StatHelper.onDanceMusicDownload(item.getId());
                }
                break;

            // 播放
            case R.id.mCirclePlayView:
                // togglePlay takes no row, so it acts on whatever track the controller currently
                // holds.
                PlayController.getInstance().togglePlay();
                break;
            // 条目区域
            case R.id.ll_content:
                if (showTitle) {

                    // With titles shown, tapping the playing row toggles pause and play. Tapping
                    // any other row starts musicList at that position, which is the same index as
                    // the row.
                    if (adapter.getPlayingPosition() == position) {
                        PlayController.getInstance().togglePlay();
                    } else {
                        PlayController.getInstance().play(null, musicList, position);
                    }

                } else {
                    openVideoList(item);
                }
                break;
            // 视频列表
            case R.id.btn_video_list:
                openVideoList(item);
                break;

            default:
                break;
        }
    }


    private void openVideoList(DanceMusic item) {
        DanceDetailFrg fragment = new DanceDetailFrg();
        // The MediaItem built here carries danceId and danceTitle as DanceDetailFrg's arguments.
        // That fragment uses danceId for its requests and danceTitle for its title.
        MediaItem baseItem = new MediaItem();
        baseItem.name = "舞曲视频";
        baseItem.id = -12;
        baseItem.parentId = 6;

        baseItem.displayName = "舞曲视频";
        if (item != null) {
            baseItem.danceId = item.getId();
            baseItem.danceTitle = item.getTitle();
        }
        fragment.setArguments(baseItem.toBundle());
        com.melnodex.opera.ui.helper.FragmentNavigator.open(fragment, "DanceDetailFrg");


        // 标记点击调转至视频列表的统计
        StatHelper.onDanceVideoClick(item.getId());
        Analytics.Ins_Analytics.onEvent("EVENT_DANCE_VIDEO");
    }


    @Override
    protected void initView(View rootView) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // showTitle keeps its default of true when the arguments do not set it (the tab's do not).
            showTitle = bundle.getBoolean(SHOW_TITLE_KEY, true);
        }
    }


    @Override
    protected String getTitle() {
        // Without a title, an empty string is returned instead of the fixed label.
        return showTitle ? "舞曲" : "";
    }

}
