/*
 * Loads a paged dance list, turns each entry into a DanceBean with its audio CommonBean, and shows
 * the beans in a list with a letter side bar for jumping. A tap either plays that row's audio
 * through the shared audio controller or opens the dance's video list, depending on showTitle.
 * parseResultState fills the adapter and playList together, so an adapter position can be passed
 * to the controller and the controller's current index can be read back as an adapter position. A
 * player listener, set on the first content tap, copies playback events into the selected bean's
 * pause state and progress and redraws that row. Sticky TapEvents clear the selection in instances
 * the user cannot see.
 */
package com.melnodex.oldboy.ui.view.frg;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.TextView;

import com.melnodex.base.utils.CustomToast;
import com.melnodex.oldboy.DeviceInfo;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.base.http.HttpError;
import com.melnodex.oldboy.base.logger.EventLogger;
import com.melnodex.oldboy.data.CommonBean;
import com.melnodex.oldboy.data.bean.DanceBean;
import com.melnodex.oldboy.data.parser.CommonBeanParser2;
import com.melnodex.oldboy.download.DownloadManager2;
import com.melnodex.oldboy.event.EventBusHelper;
import com.melnodex.oldboy.event.model.BaseEvent;
import com.melnodex.oldboy.event.model.TapEvent;
import com.melnodex.oldboy.media.PlayerEvents;
import com.melnodex.oldboy.media.playback.PlayerManager;
import com.melnodex.oldboy.media.player.AudioPlayerImpl;
import com.melnodex.oldboy.network.NetworkApi;
import com.melnodex.oldboy.network.RequestUrl;
import com.melnodex.oldboy.thirdparty.umeng.AnalyticsManager;
import com.melnodex.oldboy.ui.adapter.DanceListAdapter;
import com.melnodex.oldboy.ui.base.LoadableFrg;
import com.melnodex.oldboy.ui.base.adapter.BaseListAdapter;
import com.melnodex.oldboy.ui.dialog.ConfirmDialog;
import com.melnodex.oldboy.ui.utils.NavigationUtils;
import com.melnodex.oldboy.ui.widget.SideBar;
import com.melnodex.oldboy.utils.PermissionUtils2;
import com.melnodex.oldboy.log.Logger;
import com.melnodex.ui.utils.ViewHelper;
import com.melnodex.ui.widget.PullAndLoadListView;

import java.util.ArrayList;
import java.util.List;

import com.melnodex.oldboy.utils.JsonUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 舞曲
 */

public class DanceMusicFrg extends LoadableFrg implements BaseListAdapter.ItemClickListener<DanceBean> {

    private final static String TAG = DanceMusicFrg.class.getSimpleName();

    private DanceListAdapter danceAdapter;
    private PullAndLoadListView listView;
    private TextView dialogText;//悬浮textview
    private SideBar sideBar;
    /**
     * Holds the audio of every bean in the adapter, in the same order as the adapter's beans; it
     * is cleared only when a parse starts with an empty adapter.
     */
    private List<CommonBean> playList = new ArrayList();
    /**
     * Argument key that newInstance writes and onViewInit reads into showTitle.
     */
    public static final String SHOW_TITLE_KEY = "show_title_key";
    /**
     * When true, a content tap plays the row's audio; when false, it opens the video list.
     */
    private boolean showTitle = true;
    /**
     * Last adapter position the scroll listener saw at the top of the list, so the side bar is
     * only updated when this changes; the local of the same name in onItemEnded is a different
     * variable.
     */
    private int selectedIndex = -1;
    /**
     * Number of list headers, read after setAdapter; it converts between list positions and
     * adapter positions in both directions.
     */
    private int headerCount;
    /**
     * Limits the playback-state restore in parseResultState to the first parse that reaches its
     * end; early STATE_EMPTY returns leave it true.
     */
    private boolean autoPlayPending=true;


    /**
     * Without arguments, showTitle keeps its default of true.
     */
    @Override
    protected void onViewInit(View contentView) {
        Bundle args = getArguments();
        if (args != null) {
            showTitle = args.getBoolean(SHOW_TITLE_KEY);
        }
    }

    @Override
    protected String getTitle() {
        return "";
    }

    /**
     * loadMore is ignored; the page comes from pageIndex, which only a successful parse advances,
     * so a failed load requests the same page again.
     */
    @Override
    protected RequestUrl createRequest(boolean loadMore) {
        return NetworkApi.getDanceList(pageIndex, pageSize);
    }

    /**
     * Pull-to-refresh is off and hasMore stays false until the first parse sets it from the
     * response.
     */
    @Override
    protected View createContentView2(ViewGroup container) {
        View root = getInflater().inflate(R.layout.fragment_dance_list, container,
                false);
        listView = (PullAndLoadListView) root
                .findViewById(R.id.content_lv);
        listView.setRefreshable(false);
        listView.setHasMore(false);
        danceAdapter = new DanceListAdapter(createDanceAudioBean(), true);
        listView.setAdapter(danceAdapter);
        // Read after setAdapter so that it counts any header the list adds.
        headerCount = listView.getHeaderViewsCount();

        sideBar = (SideBar) root.findViewById(R.id.contact_sidebar);
        dialogText = (TextView) root.findViewById(R.id.contact_dialog);
        sideBar.setTextView(dialogText);
        // Runs last because the listeners use danceAdapter, listView and sideBar, which must
        // already be assigned.
        setListeners(root);
        return root;
    }

    @Override
    protected void resetData() {
    }

    @Override
    protected void onLoadError(HttpError e, boolean isReload) {
        // Returns without a toast when the content view was never created.
        if (listView == null) {
            return;
        }
        CustomToast.show("加载失败");
        // Closes whichever indicator matches the failed request: refresh for a reload, load-more
        // otherwise.
        if (isReload) {
            listView.finishRefresh(false);
        } else {
            listView.finishLoadMore();
        }
    }

    @Override
    protected int parseResultState(JSONObject result, boolean isRefresh) {
        // playList is only reset on the first page, so load-more pages append to it, matching the
        // adapter's addAll.
        if (danceAdapter.isEmpty()) {
            playList.clear();
        }
        JSONArray data;
        try {
            data = result.getJSONArray("list");
        } catch (JSONException e) {
            // A response without a "list" array counts as empty, whatever the page.
            return STATE_EMPTY;
        }
        if (data == null || (data.length() == 0 && pageIndex == 0)) {
            return STATE_EMPTY;
        }
        List<DanceBean> dancelist = new ArrayList<>();
        int len = data.length();
        // A bean and its audio are only added after every field has parsed, so an entry with a
        // missing field is skipped in both lists. Example: 20 entries with one lacking "pinyin"
        // give 19 beans and 19 audios, and positions still match.
        for (int i = 0; i < len; i++) {
            try {
                JSONObject o = (JSONObject) data.get(i);
                DanceBean bean = new DanceBean();
                bean.setTitle(o.getString("title"));
                bean.setId(o.getInt("id"));
                bean.setPinyin(o.getString("pinyin"));
                bean.setVideoCnt(o.getInt("video_cnt"));
                bean.setThumb(o.getString("thumb"));
                CommonBean hotAudio =
                        CommonBeanParser2.getInstance().parse(
                                o.getJSONObject("audio"));
                hotAudio.mPname = "舞曲音频";
                bean.setHotAudio(hotAudio);
                dancelist.add(bean);
                playList.add(hotAudio);
            } catch (JSONException e) {
                // ignore
            }
        }
        // A later page that yields no beans does not return empty; it falls through, adds nothing
        // and still advances pageIndex.
        if (dancelist.size() == 0 && pageIndex == 0) {
            return STATE_EMPTY;
        }
        // Further pages are only offered when "hasmore" is present and equals 1; a missing key or
        // any other value ends paging.
        boolean hasMore = result.has("hasmore")
                && 1 == JsonUtils.getInt(result, "hasmore", 0);
        danceAdapter.addAll(dancelist);
        listView.setHasMore(hasMore);
        // restore the playing item's state when this tab was the one playing
        if (PlayerManager.getAudioController().isPlaying() && autoPlayPending) {
            // Page 2 is the value onItemEnded stores, and it is the position of this fragment's
            // tab in DanceMusicHomeFrg. The index is checked against this page's beans only, which
            // on the first parse are the adapter's positions.
            if (getUserVisibleHint()&&DeviceInfo.CURRENT_AUDIO_PLAY_PAGE == 2) {
                int index = PlayerManager.getAudioController().getCurrentIndex();
                if (index >= 0 && index < dancelist.size()) {
                    int progress = AudioPlayerImpl.getInstance().getCurrentPosition();
                    DanceBean bean = dancelist.get(index);
                    // Marks the playing row with state 1 and its current position so the restored
                    // row matches the player.
                    bean.setStatePause(1);
                    bean.setProgress(progress);
                    if (danceAdapter.circlePlay != null) {
                        danceAdapter.circlePlay.setProgress(progress);
                    }
                    danceAdapter.setSelectedPosition(index);
                    listView.setSelection(index);
                }
            }
        }
        autoPlayPending=false;
        pageIndex++;
        // Returns 4 when the adapter is still empty after the add, otherwise 2.
        return danceAdapter.isEmpty() ? 4 : 2;
    }

    /**
     * position indexes into playList, which the adapter's ordering keeps in step with. Without
     * storage permission, and only when the download manager already holds a task for this audio's
     * mRid, a confirm dialog asks first. On confirm, permission is requested: a grant plays the
     * audio, a permanent denial opens the app settings, and any other denial shows a toast. Every
     * other case plays at once.
     */
    private void playDanceAudio(CommonBean bean, int position) {
        if (!PermissionUtils2.hasStoragePermission()) {
            if (DownloadManager2.getInstance().hasTask(bean.mRid)) {
                final ConfirmDialog confirmDialog = new ConfirmDialog(getAct(), false);
                confirmDialog.show();
                confirmDialog.setListener(new ConfirmDialog.OnSureClickListener() {
                    @Override
                    public void onSureClick() {
                        PermissionUtils2.requestStoragePermission(new PermissionUtils2.PermissionListener() {
                            @Override
                            public void onDenied(List<String> deniedPermissions, boolean alwaysDenied) {
                                if (alwaysDenied) {
                                    PermissionUtils2.openAppSettings(getAct());
                                } else {
                                    CustomToast.show("该音频需要授权才可以播放");
                                }
                            }

                            @Override
                            public void onGranted(List<String> grantPermissions, boolean all) {
                                PlayerManager.getAudioController().play(null, playList, position);
                            }
                        });
                    }
                });
            } else {
                PlayerManager.getAudioController().play(null, playList, position);
            }
        } else {
            PlayerManager.getAudioController().play(null, playList, position);
        }
    }

    /**
     * Called on each content tap in title mode, so playback events only reach this list once the
     * user has played from it. Every callback addresses rows by adapter position.
     */
    private void registerPlayerListener() {
        AudioPlayerImpl.getInstance().setPlayerListener(new PlayerEvents.PlayerListener() {
            @Override
            public void onStart() {
                // Clears the selection; onItemEnded later sets it to the controller's current
                // index.
                danceAdapter.setSelectedPosition(-1);
            }

            @Override
            public void onLoading(boolean gettingUrl, long pst) {
            }

            @Override
            public void onBuffer(boolean gettingUrl, long pst) {
            }

            @Override
            public void onSeek(boolean gettingUrl, long pst) {
            }

            @Override
            public void onVideoSize(boolean gettingUrl, int width, int height, int ratio) {
                // Only the selected row is changed and redrawn, here with state 3.
                int index = danceAdapter.getSelectedPosition();
                if (index != -1) {
                    DanceBean bean = (DanceBean) danceAdapter.getData().get(index);
                    if (bean != null) {
                        bean.setStatePause(3);
                    }
                    ViewHelper.refreshItem(listView, danceAdapter, index);
                }
            }

            @Override
            public void onMuteChanged(boolean muted) {
                // Selected row gets state 2 while muted and state 1 otherwise.
                int index = danceAdapter.getSelectedPosition();
                if (index != -1) {
                    DanceBean bean = (DanceBean) danceAdapter.getData().get(index);
                    if (bean != null) {
                        if (muted) {
                            bean.setStatePause(2);
                        } else {
                            bean.setStatePause(1);
                        }
                    }
                    ViewHelper.refreshItem(listView, danceAdapter, index);
                }
            }

            @Override
            public void onStop() {
            }

            @Override
            public void onItemStarted(boolean gettingUrl, CommonBean playingBean) {
                // The controller's index is bounds-checked against the adapter, because the
                // adapter may hold fewer rows than the play list the controller was given.
                int index = PlayerManager.getAudioController().getCurrentIndex();
                if (index != -1 && danceAdapter.getData().size() > index) {
                    DanceBean bean =
                            (DanceBean) danceAdapter.getData().get(index);
                    if (bean != null) {
                        bean.setProgress(0);
                        bean.setStatePause(0);
                    }
                    ViewHelper.refreshItem(listView, danceAdapter, index);
                }
            }

            @Override
            public void onItemEnded(boolean gettingUrl, CommonBean endBean) {
                // The sticky TapEvent lets other instances that the user cannot see drop their
                // selection, and page 2 records this list as the playing page, which
                // DanceMusicHomeFrg and parseResultState read back.
                EventBusHelper.postSticky(new TapEvent());
                DeviceInfo.CURRENT_AUDIO_PLAY_PAGE = 2;
                final int index = PlayerManager.getAudioController().getCurrentIndex();
                if (index != -1 && danceAdapter.getData().size() > index) {

                    final DanceBean bean =
                            (DanceBean) danceAdapter.getData().get(index);
                    if (danceAdapter.circlePlay != null) {
                        danceAdapter.circlePlay.setProgress(0);
                    }
                    if (bean != null) {
                        bean.setProgress(0);
                        bean.setStatePause(0);
                        AnalyticsManager.Ins_Analytics
                                .sendEvent("EVENT_WUQU_PLAY");
                        EventLogger.logDancePlay(bean.getId());
                    }

                    // The old selection is read before the new one is set, so the previous row can
                    // be redrawn without its highlight. Example: selection 3 and index 7 redraw
                    // rows 3 and 7; when both are 7, only row 7 is redrawn.
                    int selectedIndex = danceAdapter.getSelectedPosition();
                    danceAdapter.setSelectedPosition(index);
                    if (selectedIndex != -1 && selectedIndex != index) {
                        ViewHelper.refreshItem(listView, danceAdapter, selectedIndex);
                    }
                    ViewHelper.refreshItem(listView, danceAdapter, index);
                }

            }

            @Override
            public void onTimeUpdate(boolean gettingUrl, long pst) {
                Logger.verbose(TAG, "onPosition == " + pst);
                // The circle view shows the live position, and the same value is stored on the
                // selected bean so that a later redraw of that row shows it as well.
                if (danceAdapter.circlePlay != null) {
                    danceAdapter.circlePlay.setProgress(pst);
                }
                int index = danceAdapter.getSelectedPosition();
                if (index != -1) {
                    DanceBean bean = (DanceBean) danceAdapter.getData().get(index);
                    if (bean != null) {
                        bean.setProgress(pst);
                    }
                }
            }

            @Override
            public void onPaused(boolean gettingUrl) {
            }

            @Override
            public void onBeanPlayed(CommonBean bean, long playBeginTs, long playPause, long nextPlayingTs, long playPos, boolean isAutoStart, boolean isEnd) {
            }
        });
    }

    private void setListeners(View view) {
        // Subscribes this fragment to bus events for onMessageEvent; onDestroy calls
        // cancelEventDelivery.
        EventBusHelper.registerIfNeeded(this);
        danceAdapter.setItemListener(this);

        listView.setOnLoadMoreListener(new PullAndLoadListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // A load-more request calls refreshData; the page to load is held in pageIndex.
                refreshData();
            }

        });

        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {

                // Finds the first bean whose first character matches the touched letter, ignoring
                // case, then adds headerCount to get a list position. Example: letter "b", first
                // match at adapter index 5, one header, so setSelection(6). With no match, the
                // list does not move.
                if (danceAdapter.getCount() == 0)
                    return;

                List<DanceBean> dataList = danceAdapter.getData();
                int selIndex = -1;
                for (int i = 0; i < dataList.size(); i++) {
                    DanceBean bean = dataList.get(i);
                    if (s.equalsIgnoreCase("" + bean.getFirstChar())) {
                        selIndex = i;
                        break;
                    }
                }
                if (selIndex != -1) {
                    listView.setSelection(selIndex + headerCount);
                }
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Converts the top list position to an adapter position; while a header is at the
                // top this is negative and the side bar is left unchanged.
                int index = firstVisibleItem - headerCount;
                if (selectedIndex != index) {
                    selectedIndex = index;
                    List<DanceBean> dataList = danceAdapter.getData();
                    if (dataList != null && dataList.size() > 0 && selectedIndex >= 0 && selectedIndex < dataList.size()) {
                        sideBar.setChoose("" + ((DanceBean) dataList.get(selectedIndex)).getFirstChar());
                    }
                }
            }
        });
    }

    /**
     * The flag goes into the arguments Bundle, which Android hands back when it recreates the
     * fragment, so onViewInit can read it again.
     */
    public static DanceMusicFrg newInstance(boolean showTitle) {
        DanceMusicFrg fragment = new DanceMusicFrg();
        Bundle args = new Bundle();
        args.putBoolean(SHOW_TITLE_KEY, showTitle);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * itemView must be the download Button, because it is cast. The play URL is overwritten with
     * the download URL before queuing, and the audio is queued under a new group descriptor. The
     * button is then disabled so the same view cannot queue it again. A null bean does nothing.
     */
    private void downloadHotAudio(View itemView, DanceBean bean) {
        if (bean != null) {
            CommonBean hotAudio = bean.getHotAudio();
            hotAudio.mUrl = hotAudio.mDUrl;
            CommonBean audioBean = createDanceAudioBean();
            DownloadManager2.getInstance().downloadTask(audioBean, hotAudio);
            Button downloadBtn = (Button) itemView;
            downloadBtn.setText("已添加");
            downloadBtn.setEnabled(false);
            AnalyticsManager.Ins_Analytics
                    .sendEvent("EVENT_WUQU_DOWN");
            EventLogger.logDanceDownload(bean.getId());
        }
    }

    /**
     * Builds a new descriptor on each call; it is used both as the adapter's constructor argument
     * and as the download's group bean.
     */
    private CommonBean createDanceAudioBean() {
        CommonBean audioBean = new CommonBean();
        audioBean.mName = "舞曲音频";
        audioBean.mRid = -13;
        audioBean.mPid = 6;
        audioBean.mFrPath = "舞曲音频";
        return audioBean;
    }

    /**
     * Builds a video-list descriptor that carries the dance's id and title, opens VideoListFrg
     * with it, and logs the open.
     */
    private void openVideoList(DanceBean danceBean) {
        if (danceBean == null) {
            return;
        }
        CommonBean bean = new CommonBean();
        bean.mName = "舞曲视频";
        bean.mRid = -12;
        bean.mPid = 6;
        bean.mFrPath = "舞曲视频";

        bean.mDanceId = danceBean.getId();
        bean.mDanceName = danceBean.getTitle();
        NavigationUtils.showMainFragment(VideoListFrg.newDanceMusicInstance(bean, false), "VideoListFrg");
        EventLogger.logDance(danceBean.getId());
        AnalyticsManager.Ins_Analytics.sendEvent("EVENT_DANCE_VIDEO");
    }

    @Override
    public void onItemClick(View view, DanceBean item, int position) {
        // Dispatches on the id of the view that was clicked inside the row; any other id is
        // ignored.
        switch (view.getId()) {
            case R.id.ll_content:
                if (showTitle) {
                    registerPlayerListener();
                    // Tapping the row that is already selected toggles play and pause instead of
                    // restarting it from the play list.
                    if (danceAdapter.getSelectedPosition() == position) {
                        PlayerManager.getAudioController().togglePlay();
                        return;
                    }
                    if (item != null) {
                        playDanceAudio(item.getHotAudio(), position);
                    }
                } else {
                    openVideoList(item);
                }
                break;
            case R.id.btn_video_list:
                openVideoList(item);
                break;
            case R.id.btn_down:
                downloadHotAudio(view, item);
                break;
            case R.id.mCirclePlayView:
                PlayerManager.getAudioController().togglePlay();
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBusHelper.cancelEventDelivery(this);
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BaseEvent event) {
        if (event instanceof TapEvent) {
            if (!getUserVisibleHint()) {
                if (danceAdapter != null && danceAdapter.getSelectedPosition() != -1) {
                    danceAdapter.setSelectedPosition(-1);
                    danceAdapter.refresh();
                }
            }
        }
    }
}
