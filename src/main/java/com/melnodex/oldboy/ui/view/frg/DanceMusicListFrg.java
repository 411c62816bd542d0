/*
 * Shows a paged list of dance tracks, each row pairing a title, pinyin, thumbnail and video count
 * with one audio item, and lets the user play that audio, queue its download or open the dance's
 * video list. Each page of JSON is parsed into DanceBean rows for the adapter, and the same audio
 * objects are appended in row order to playList, the queue handed to the shared audio controller,
 * so a row's position doubles as its queue index. Callbacks from the player singleton update the
 * selected row's progress and state flags, and a TapEvent posted when a new item begins clears the
 * highlight in instances the user cannot see. Two arguments choose between the hot and the non-hot
 * list and between playing audio in place or opening the video list on tap.
 */
package com.melnodex.oldboy.ui.view.frg;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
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
import com.melnodex.oldboy.event.EventBus;
import com.melnodex.oldboy.event.model.BaseEvent;
import com.melnodex.oldboy.event.model.TapEvent;
import com.melnodex.oldboy.log.Logger;
import com.melnodex.oldboy.media.PlayerEvents.PlayerListener;
import com.melnodex.oldboy.media.playback.PlayerManager;
import com.melnodex.oldboy.media.player.AudioPlayerImpl;
import com.melnodex.oldboy.network.NetworkApi;
import com.melnodex.oldboy.network.RequestUrl;
import com.melnodex.oldboy.ui.adapter.DanceListAdapter;
import com.melnodex.oldboy.ui.base.LoadableFrg;
import com.melnodex.oldboy.ui.base.adapter.BaseListAdapter;
import com.melnodex.oldboy.ui.dialog.ConfirmDialog;
import com.melnodex.oldboy.ui.utils.NavigationUtils;
import com.melnodex.oldboy.ui.widget.SideBar;
import com.melnodex.oldboy.thirdparty.umeng.AnalyticsManager;
import com.melnodex.oldboy.utils.PermissionUtils2;
import com.melnodex.ui.utils.ViewHelper;
import com.melnodex.ui.widget.PullAndLoadListView;

import com.melnodex.oldboy.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as the adapter's item listener in initListeners, so every row click arrives in
 * onItemClick.
 */
public class DanceMusicListFrg extends LoadableFrg implements BaseListAdapter.ItemClickListener<DanceBean> {

    private static final String TAG = DanceMusicListFrg.class.getSimpleName();

    public static final String SHOW_TITLE_KEY = "show_title_key";
    /**
     * The hot flag is sent with each request and is also encoded in
     * DeviceInfo.CURRENT_AUDIO_PLAY_PAGE to tell which list owns the playing audio.
     */
    private static final String HOT_KEY="is_hot_key";

    private PullAndLoadListView listView;
    private DanceListAdapter adapter;

    private TextView dialogText;
    private SideBar sideBar;
    /**
     * Offset between adapter indexes and list view positions, added when the sidebar jumps to a
     * row.
     */
    private int headerCount;

    /**
     * Only grows: an item's audio is appended here only after the whole item parsed, in the same
     * step that adds its row, so a malformed item is skipped from both and indexes stay aligned
     * with the adapter.
     */
    private List<CommonBean> playList = new ArrayList<>();

    /**
     * The flags travel in the arguments bundle and are read back in onViewInit.
     */
    public static DanceMusicListFrg newInstance(boolean showTitle,boolean isHot) {
        DanceMusicListFrg frg = new DanceMusicListFrg();
        Bundle bundle = new Bundle();
        bundle.putBoolean(SHOW_TITLE_KEY, showTitle);
        bundle.putBoolean(HOT_KEY, isHot);
        frg.setArguments(bundle);
        return frg;
    }

    /**
     * True for the outer entry, where a tap plays the row's audio; false for the nested entry,
     * where a tap opens the video list.
     */
    private boolean showTitle = true;

    /**
     * Lets only the first parsed page restore the row of audio that is already playing; it stays
     * true when that restore has to load another page first.
     */
    private boolean autoPlayPending = true;
    private boolean isHot=false;

    @Override
    protected void onViewInit(View root) {
        Bundle args = getArguments();
        // Without arguments the defaults stand: titles shown and the non-hot list.
        if (args != null) {
            showTitle = args.getBoolean(SHOW_TITLE_KEY);
            isHot=args.getBoolean(HOT_KEY);
        }
    }

    @Override
    protected void resetData() {

    }

    @Override
    protected RequestUrl createRequest(boolean b) {
        // The boolean is ignored; the page comes from pageIndex, which parseResultState advances
        // after each handled page.
        return NetworkApi.getDanceListV2(pageIndex, pageSize,isHot);
    }

    @Override
    protected View createContentView2(ViewGroup container) {
        View view = getInflater().inflate(R.layout.fragment_dance_list, container, false);
        listView = (PullAndLoadListView) view.findViewById(R.id.content_lv);
        // Pull-to-refresh is off, and load more stays off until a page reports hasmore.
        listView.setRefreshable(false);
        listView.setHasMore(false);
        adapter = new DanceListAdapter(buildDanceAudio(), false);
        listView.setAdapter(adapter);
        // Read once after the adapter is set; the sidebar handler adds it to the adapter index it
        // finds.
        headerCount = listView.getHeaderViewsCount();
        sideBar = (SideBar) view.findViewById(R.id.contact_sidebar);
        dialogText = (TextView) view.findViewById(R.id.contact_dialog);
        sideBar.setTextView(dialogText);
        // The sidebar and its letter overlay start hidden, though the touch handler below is still
        // installed.
        sideBar.setVisibility(View.GONE);
        dialogText.setVisibility(View.GONE);
        initListeners(view);
        return view;
    }

    @Override
    protected String getTitle() {
        return "";
    }

    private void initListeners(View view) {
        // Registration is what lets onMessageEvent receive TapEvents; onDestroy undoes it.
        EventBus.registerIfNeeded(this);
        adapter.setItemListener(this);
        listView.setOnLoadMoreListener(new PullAndLoadListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Requests the page at the current pageIndex, which the last parse already
                // advanced.
                refreshData();
            }
        });

        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                if (adapter.getCount() == 0) {
                    return;
                }

                // Finds the first row whose first character equals the touched letter, ignoring
                // case; with rows starting A, A, B, touching "b" gives index 2 and selects 2 plus
                // headerCount. No match leaves the list where it is.
                List<DanceBean> list = adapter.getData();
                int position = -1;
                for (int i = 0; i < list.size(); i++) {
                    char firstChar = list.get(i).getFirstChar();
                    if (s.equalsIgnoreCase(firstChar + "")) {
                        position = i;
                        break;
                    }
                }
                if (position != -1) {
                    listView.setSelection(position + headerCount);
                }
            }
        });
    }

    @Override
    protected void onLoadError(HttpError httpError, boolean b) {
        // The content view may not exist yet when a load fails, so there is nothing to finish.
        if (listView == null ) {
            return;
        }
        CustomToast.show("加载失败");
        // The flag tells which gesture to finish: true ends a refresh, false ends a load more.
        if (b) {
            listView.finishRefresh(false);
        } else {
            listView.finishLoadMore();
        }
    }

    private int selectedIndex = -1;

    @Override
    protected int parseResultState(JSONObject json, boolean b) {
        JSONArray data;
        try {
            data = json.getJSONArray("list");
        } catch (JSONException e) {
            return STATE_EMPTY;
        }
        // A missing array, or an empty first page, returns STATE_EMPTY. An empty later page falls
        // through and simply ends paging.
        if (data == null || (data.length() == 0 && pageIndex == 0)) {
            return STATE_EMPTY;
        }

        List<DanceBean> list = new ArrayList<>();
        JSONObject item;
        // Each item needs title, id, pinyin, video_cnt, thumb and an audio object; any missing
        // field throws and only that item is dropped.
        for (int i = 0; i != data.length(); i++) {
            try {
                item = (JSONObject) data.get(i);
                DanceBean bean = new DanceBean();
                bean.setTitle(item.getString("title"));
                bean.setId(item.getInt("id"));
                bean.setPinyin(item.getString("pinyin"));
                bean.setVideoCnt(item.getInt("video_cnt"));
                bean.setThumb(item.getString("thumb"));
                CommonBean hotAudio = CommonBeanParser2.getInstance().parse(item.getJSONObject("audio"));
                hotAudio.mPname = "舞曲音频";
                bean.setHotAudio(hotAudio);
                list.add(bean);
                playList.add(hotAudio);
            } catch (JSONException e) {
            }
        }

        // If every item failed on the first page the list counts as empty; on a later page zero
        // rows still advance the page below.
        if (list.size() == 0 && pageIndex == 0) {
            return STATE_EMPTY;
        }
        // Paging continues only when "hasmore" is present and equals 1; an absent key or 0 turns
        // load more off.
        boolean hasMore = json.has("hasmore") && 1 == JsonUtils.getInt(json, "hasmore", 0);
        adapter.addAll(list);
        listView.setHasMore(hasMore);
        // Restores the playing row only when audio is already playing, this is the first parse and
        // the fragment is visible to the user.
        if (PlayerManager.getAudioController().isPlaying() && autoPlayPending
                && getUserVisibleHint()) {// 已经在播放音频时，切换到当前页面
            // The stored page code must match this list, so audio started from the other list is
            // not shown here.
            if (DeviceInfo.CURRENT_AUDIO_PLAY_PAGE == (!isHot ? 1 : 0)) {// 播放音频的是舞曲页面
                int currPostion = PlayerManager.getAudioController().getCurrentIndex();
                long position = AudioPlayerImpl.getInstance().getCurrentPosition();
                // The playing index lies beyond the loaded rows, for example index 25 with 20
                // rows, so the next page is requested and STATE_LOADING returned without clearing
                // autoPlayPending, letting the next parse retry the restore.
                if (currPostion >= adapter.getCount()) {
                    pageIndex++;
                    refreshData();
                    return STATE_LOADING;
                }
                listView.setSelection(currPostion);
                DanceBean danceBean = (DanceBean) adapter.getItem(currPostion);
                if (danceBean != null) {
                    // Marks the row with pause state 1 and the player's current position, and
                    // gives the adapter's circlePlay view the same progress before highlighting
                    // the row.
                    danceBean.setStatePause(1);
                    danceBean.setProgress(position);
                    if (adapter.circlePlay != null) {
                        adapter.circlePlay.setProgress(position);
                    }
                    adapter.setSelectedPosition(currPostion);
                }
            }
        }
        autoPlayPending = false;
        // Advancing here makes the next load-more request fetch the following page.
        pageIndex++;
        return adapter.isEmpty() ? 4 : 2;
    }

    @Override
    public void onItemClick(View v, DanceBean item, int position) {
        switch (v.getId()) {
            case R.id.mCirclePlayView:
            case R.id.ll_content:
                // The player listener is bound on each tap so callbacks update this instance;
                // tapping the highlighted row toggles play and pause, and another row starts
                // playList at that position.
                if (showTitle) {// 外层舞曲调用
                    bindPlayerCallback();
                    if (adapter.getSelectedPosition() == position) {
                        PlayerManager.getAudioController().playOrPause();
                    } else {
                        if (item != null)
                            playAudio(item.getHotAudio(), position);
                    }
                } else {// 嵌套的舞曲调用
                    openVideoList(item);
                }
                break;
            case R.id.btn_down:
                onDownloadClick(v, item);
                break;
            case R.id.btn_video_list:
                openVideoList(item);
                break;
        }
    }

    //下载舞曲
    private void onDownloadClick(View v, DanceBean item) {
        if (item == null) {
            return;
        }
        CommonBean audioBean = item.getHotAudio();
        // Puts the download URL into mUrl of the row's audio bean; the same object sits in
        // playList, so the queue sees the change too.
        audioBean.mUrl = audioBean.mDUrl;
        CommonBean danceBean = buildDanceAudio();
        DownloadManager2.getInstance().downloadTask(danceBean, audioBean);
        ((Button)v).setText("已添加");
        v.setEnabled(false);
        AnalyticsManager.Ins_Analytics.sendEvent("EVENT_WUQU_DOWN");
        EventLogger.logDanceDownload(item.getId());
    }

    /**
     * A new container bean on each call with fixed rid and pid; the adapter gets one and each
     * audio download is filed under one.
     */
    private CommonBean buildDanceAudio() {
        CommonBean audio = new CommonBean();
        audio.mName = "舞曲音频";
        audio.mRid = -13;
        audio.mPid = 6;
        audio.mFrPath = "舞曲音频";
        return audio;
    }

    //打开舞曲对应的视频
    private void openVideoList(DanceBean item) {
        if (item == null) {
            return;
        }
        // Like buildDanceAudio but with its own rid, and it carries the dance's id and title into
        // VideoListFrg.
        CommonBean danceBean = new CommonBean();
        danceBean.mName = "舞曲视频";
        danceBean.mRid = -12;
        danceBean.mPid = 6;
        danceBean.mFrPath = "舞曲视频";
        danceBean.mDanceId = item.getId();
        danceBean.mDanceName = item.getTitle();
        VideoListFrg frg = VideoListFrg.newDanceMusicInstance(danceBean, false);
        NavigationUtils.showMainFragment(frg, "VideoListFrg");
        EventLogger.logDance(item.getId());
        AnalyticsManager.Ins_Analytics.sendEvent("EVENT_DANCE_VIDEO");
    }

    private void playAudio(CommonBean audio, final int position) {
        // Plays directly when storage permission is held or when no download task exists for this
        // audio's rid; only a missing permission with an existing task shows the dialog first. The
        // position is an index into playList, and the audio argument is used only for the task
        // check.
        if (PermissionUtils2.hasStoragePermissionsGranted()) {
            PlayerManager.getAudioController().play(null, playList, position);
        } else {
            if (DownloadManager2.getInstance().hasTask(audio.mRid)) {
                ConfirmDialog dlg = new ConfirmDialog(getAct(), false);
                dlg.show();
                dlg.setListener(new ConfirmDialog.OnSureClickListener() {
                    @Override
                    public void onSureClick() {
                        PermissionUtils2.requestStoragePermission(new PermissionUtils2.PermissionListener() {
                            @Override
                            public void onGranted(List<String> permissionsGranted,boolean isAllGranted) {
                                // Any grant callback starts playback, whatever isAllGranted says.
                                PlayerManager.getAudioController().play(null, playList, position);
                            }

                            @Override
                            public void onDenied(List<String> permissionsDenied, boolean never) {
                                // A permanent denial opens the app's permission settings;
                                // otherwise a toast explains that the audio needs the permission.
                                if (never) {
                                    PermissionUtils2.showPermissionSettings(getAct());
                                } else {
                                    CustomToast.show("该音频需要授权才可以播放");
                                }
                            }
                        });
                    }
                });
            } else {
                PlayerManager.getAudioController().play(null, playList, position);
            }
        }
    }

    private void bindPlayerCallback() {
        // A new listener is installed on every call, capturing this fragment's adapter and list
        // view.
        AudioPlayerImpl.getInstance().setPlayerListener(new PlayerListener() {
            @Override
            public void onStart() {
                // Playback start clears the highlight; onItemEnded sets it again for the current
                // index.
                adapter.setSelectedPosition(-1);
            }

            @Override
            public void onPaused(boolean isReplay) {

            }


            @Override
            public void onSeek(boolean isReplay, long postion) {
            }

            @Override
            public void onStop() {

            }

            @Override
            public void onItemStarted(boolean isReplay, CommonBean item) {
                // Resets progress and state of the row at the controller's current index and
                // redraws it; the size check skips indexes past the loaded rows.
                int lastPlay = PlayerManager.getAudioController().getCurrentIndex();
                if (lastPlay != -1 && adapter.getData().size() > lastPlay) {
                    DanceBean data = (DanceBean) adapter.getData().get(lastPlay);
                    if (data != null) {
                        data.setProgress(0);
                        data.setStatePause(0);
                    }
                    ViewHelper.refreshItem(listView, adapter, lastPlay);
                }
            }

            @Override
            public void onMuteChanged(boolean isSystemMute) {
                int selected = adapter.getSelectedPosition();
                // With a row highlighted, its state becomes 2 while the system is muted and 1
                // otherwise, and the row is redrawn.
                if (selected != -1) {
                    DanceBean data = adapter.getData().get(selected);
                    if (data != null) {
                        if (isSystemMute) {
                            data.setStatePause(2);
                        } else {
                            data.setStatePause(1);
                        }
                    }
                    ViewHelper.refreshItem(listView,adapter,selected);
                }
            }

            @Override
            public void onItemEnded(boolean isReplay, CommonBean item) {
                // The TapEvent tells hidden instances to drop their highlight.
                // CURRENT_AUDIO_PLAY_PAGE is set to 1 for the non-hot list and 0 for the hot one;
                // parseResultState checks it matches this list.
                EventBus.post(new TapEvent());
                DeviceInfo.CURRENT_AUDIO_PLAY_PAGE = !isHot ? 1 : 0;
                // Moves the highlight to the controller's current index, resets that row's
                // progress and logs a play; with 3 highlighted and 4 current, rows 3 and 4 are
                // redrawn, and if both are equal the row is redrawn only once.
                int currPlay = PlayerManager.getAudioController().getCurrentIndex();
                if (currPlay != -1 && adapter.getData().size() > currPlay) {
                    DanceBean data = (DanceBean) adapter.getData().get(currPlay);
                    if (adapter.circlePlay != null) {
                        adapter.circlePlay.setProgress(0);
                    }
                    if (data != null) {
                        data.setProgress(0);
                        data.setStatePause(0);
                        AnalyticsManager.Ins_Analytics.sendEvent("EVENT_WUQU_PLAY");
                        EventLogger.logDancePlay(data.getId());
                    }
                    int selected = adapter.getSelectedPosition();
                    adapter.setSelectedPosition(currPlay);
                    if (selected != -1 && selected != currPlay) {
                        ViewHelper.refreshItem(listView, adapter, selected);
                    }
                    ViewHelper.refreshItem(listView, adapter, currPlay);
                }
            }

            @Override
            public void onLoading(boolean isReplay, long postion) {

            }

            @Override
            public void onTimeUpdate(boolean isReplay, long postion) {
                Logger.verbose(TAG, "onPosition == " + postion);
                // The position goes to the circlePlay view and to the highlighted row, so a
                // redrawn row shows the same progress.
                if (adapter.circlePlay != null) {
                    adapter.circlePlay.setProgress(postion);
                }
                int position = adapter.getSelectedPosition();
                if (position != -1) {
                    DanceBean item = adapter.getData().get(position);
                    if (item != null) {
                        item.setProgress(postion);
                    }
                }
            }

            @Override
            public void onBuffer(boolean isReplay, long percent) {

            }

            @Override
            public void onVideoSize(boolean isReplay, int w, int h, int mode) {
                int position = adapter.getSelectedPosition();
                if (position != -1) {
                    DanceBean data = (DanceBean) adapter.getData().get(position);
                    if (data != null) {
                        // A video size report sets the highlighted row to state 3 and redraws it.
                        data.setStatePause(3);
                    }
                    ViewHelper.refreshItem(listView,adapter,position);
                }
            }

            @Override
            public void onBeanPlayed(CommonBean item, long interval, long total, long loopInterval, long loopTotal, boolean isFinish, boolean isInterVal) {

            }
        });

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops event delivery to this instance once it is destroyed.
        EventBus.cancelEventDelivery(this);
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BaseEvent event) {
        if(event instanceof TapEvent) {
            // Only an instance hidden from the user that still has a highlight clears it and
            // refreshes; the visible list keeps its own.
            if(!getUserVisibleHint() && adapter != null && adapter.getSelectedPosition() != -1){
                adapter.setSelectedPosition(-1);
                adapter.refresh();
            }
        }
    }
}
