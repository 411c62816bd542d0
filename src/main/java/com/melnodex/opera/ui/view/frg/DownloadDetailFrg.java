/*
 * Shows the download tasks of one album and lets the user start, pause, delete or play them.
 * reloadData fills downloadList with the album's tasks from DownloadManager and hands it to the
 * adapter. Later download and playback events patch single items in place, found by task id, and
 * redraw only that row through AdapterUtil.refreshItem. downloadObserver forwards download events
 * to the public onDownload* methods, and playerListener tracks play position and play state for
 * the audio player's current item. Both listeners are registered in createContentView and removed
 * in onDestroy.
 */
package com.melnodex.opera.ui.view.frg;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.melnodex.common.util.Predicate;
import com.melnodex.oldboy.log.Logger;
import com.melnodex.core.utils.CollectionUtil;
import com.melnodex.common.util.ToastUtil;
import com.melnodex.opera.R;
import com.melnodex.opera.download.DownloadManager;
import com.melnodex.oldboy.download.DownloadState;
import com.melnodex.opera.data.DownloadGroup;
import com.melnodex.opera.data.DownloadTask;
import com.melnodex.opera.data.MediaType;
import com.melnodex.opera.core.observer.DownloadObserver;
import com.melnodex.opera.core.observer.DownloadEventAdapter;
import com.melnodex.opera.core.event.EventBus;
import com.melnodex.opera.core.event.EventType;
import com.melnodex.opera.service.stat.StatisticsReporter;
import com.melnodex.opera.player.PlaybackCallback;
import com.melnodex.opera.media.player.PlayerManager;
import com.melnodex.opera.player.control.PlayController;
import com.melnodex.opera.stats.analytics.Analytics;
import com.melnodex.opera.ui.adapter.DownloadDetailAdapter;
import com.melnodex.opera.ui.base.LoadableFrg;
import com.melnodex.ui.utils.AdapterUtil;
import com.melnodex.ui.utils.ClickThrottle;
import com.melnodex.ui.widget.DuoMaskButton;
import com.melnodex.ui.widget.duodialog.DialogButton;
import com.melnodex.ui.widget.duodialog.DuoDialog;

import java.util.ArrayList;
import java.util.List;

public class DownloadDetailFrg extends LoadableFrg implements View.OnClickListener,
        AdapterView.OnItemClickListener {
    private static final String TAG = DownloadDetailFrg.class.getSimpleName();

    private Object extra;
    private DuoMaskButton pauseAllButton = null; // 全部暂停按钮
    private ListView listView = null; // listview
    private DownloadDetailAdapter adapter = null;
    private View rootView = null;
    /**
     * Single list read by the adapter, by both id lookups and by every click handler; reloadData
     * clears and refills this same object rather than replacing it.
     */
    private DownloadGroup downloadList = new DownloadGroup();

    @Override
    protected View createContentView(ViewGroup container) {
        rootView = getInflater().inflate(R.layout.fragment_download, container, false);
        setState(2);
        pauseAllButton = (DuoMaskButton) rootView.findViewById(R.id.download_pause_all_btn);
        // The pause-all button is treated as possibly absent from the layout, so this use and
        // every later use of it are null-guarded.
        if (pauseAllButton != null) {
            pauseAllButton.setOnClickListener(this);
        }
        rootView.findViewById(R.id.download_delete_all_btn).setOnClickListener(this);
        setupListView();
        // Registered here and unregistered in onDestroy, together with the playback listener
        // added on the next line.
        EventBus.getInstance().register(EventType.OBSERVER_DOWNLOAD, downloadObserver);
        PlayController.getInstance().addListener(playerListener);
        return rootView;
    }

    private void setupListView() {
        adapter = new DownloadDetailAdapter();
        adapter.setClickListener(this);
        listView = (ListView) rootView.findViewById(R.id.download_lv);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    protected String getEmptyText() {
        return "这个专辑是空的";
    }

    /**
     * 更新下载列表
     */
    @Override
    public final void reloadData() {
        // The album comes from the base class; until both it and the adapter exist, calls return
        // without touching state, so a reload before createContentView does nothing.
        if (album == null || adapter == null)
            return;
        // A null result moves to state 4 and leaves the old rows in place; an empty but non-null
        // list clears the rows and keeps state 2.
        final List<DownloadTask> list = DownloadManager.getInstance().getTasks(album.id);
        if (list != null) {
            downloadList.clear();
            for (final DownloadTask mp : list) {
                // Every row is stamped with its parent album's source, name and id before it is
                // shown.
                mp.source = album.source;
                mp.parentName = album.name;
                mp.parentId = album.id;
                downloadList.add(mp);
            }
            adapter.setData(downloadList);
            setState(2);
        } else {
            setState(4);
        }
        if (pauseAllButton != null) {
            // isAllPaused is true when some task is downloading, so the label then offers "全部暂停"
            // and a click pauses the group; otherwise it offers "全部开始".
            pauseAllButton.setText(isAllPaused() ? "全部暂停" : "全部开始");
        }
    }

    public void confirmDeleteAll() {
        final DialogButton[] btns = new DialogButton[2];
        btns[0] = new DialogButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the confirm button deletes: the whole album is removed by id and the
                // fragment moves to state 4 without reloading, while the cancel button has no
                // listener.
                DownloadManager.getInstance().deleteGroup(album.id);
                setState(4);
            }
        });
        btns[1] = new DialogButton("取消", null);
        DuoDialog
                .create(getHostActivity(), R.id.common_dialog)
                .show("提示", "确定要全部删除？", btns);
    }

    @Override
    public void onClick(View v) {
        // Toolbar buttons and per-row views share this handler and are told apart by view id.
        switch (v.getId()) {
            case R.id.download_pause_all_btn:
                toggleAll();
                break;
            case R.id.download_delete_all_btn:
                confirmDeleteAll();
                break;
            case R.id.mCirclePlayView:
                PlayerManager.getAudioPlayer().togglePlay();
                break;
            case R.id.download_delete_btn:
                // A second tap on the same key within 200 ms is dropped.
                if (ClickThrottle.isAllowed("DownloadController_delete_Btn", 200L)) {
                    try {
                        // The row position comes from the view's tag; a missing tag or a position
                        // outside downloadList throws, and the empty catch turns the tap into a
                        // no-op.
                        final int position = (Integer) v.getTag();
                        DownloadTask item = downloadList.get(position);
                        DownloadManager.getInstance().deleteTask(album.id, item.id);
                        // After any delete, playback is stopped and both the adapter's playing id
                        // and the player's index are reset to -1, whichever task was removed.
                        PlayerManager.getAudioPlayer().stop();
                        adapter.setPlayingId(-1);
                        PlayerManager.setPlayingIndex(-1);
                        reloadData();
                    } catch (Exception e) {
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * 查找下载索引
     *
     * @param itemId 唯一id对应的{@link DownloadTask#id}
     */
    private int indexOfDownload(int itemId) {
        // Linear scan for the first task with this id, returning -1 if none matches; it gives the
        // same result as findPositionById.
        for (int i = 0; i < downloadList.size(); i++) {
            if (downloadList.get(i).id == itemId) {
                return i;
            }
        }
        return -1;
    }

    public void toggleAll() {
        // If anything is downloading, the whole group is paused. Otherwise the group is started
        // once the first unfinished task is found, and the toast appears only when every task is
        // COMPELETED. Example: states [COMPELETED, PAUSE] start the group, [COMPELETED,
        // COMPELETED] show the toast, and an empty list does nothing.
        if (isAllPaused()) {
            DownloadManager.getInstance().pauseGroup(album.id);
        } else {
            if (downloadList != null && downloadList.size() != 0) {
                for (DownloadTask mp : downloadList) {
                    if (mp.state != DownloadState.COMPELETED) {
                        DownloadManager.getInstance().startGroup(album.id);
                        return;
                    }
                }
                ToastUtil.showShort("已全部下载完");
            }
        }
    }

    public Boolean isAllPaused() {
        // Returns true as soon as one task reports isDownloading, and false for an empty list or
        // when none does; the boxed result is never null.
        if (downloadList != null && downloadList.size() != 0) {
            for (DownloadTask mp : downloadList) {
                if (mp.isDownloading()) {
                    return true;
                }
            }
            return false;
        } else
            return false;
    }

    public void onDownloadIdChanged(int fromId) {
        // A fromId of -100 reloads whatever album is shown, and any other id reloads only when it
        // equals this album's id.
        if (album != null && (album.id == fromId || fromId == -100))
            reloadData();
    }

    public void onDownloadStatusChanged(DownloadTask aItem, DownloadState status) {
        Logger.debug("download_trace", aItem.name + "::" + status);
        if (downloadList == null)
            return;
        // Events for tasks outside this album find no position and are ignored.
        int position = findPositionById(aItem.id);
        if (position != -1) {
            DownloadTask item = downloadList.get(position);
            item.state = status;
            // Only completion copies the downloaded size and forces progress to 100; every other
            // status changes just the state field.
            if (status == DownloadState.COMPELETED) {
                item.downloadedSize = aItem.downloadedSize;
                item.progress = 100;
            }
            AdapterUtil.refreshItem(listView, adapter, position);
            if (pauseAllButton != null) {
                pauseAllButton.setText(isAllPaused() ? "全部暂停" : "全部开始");
            }
        }
    }

    public void onDownloadStarted(DownloadTask task, int percent) {
        // Copies sizes and percent, marks the row DOWNLODING and redraws it; unlike a status
        // change, it leaves the pause-all label as it is.
        if (task == null || album == null || downloadList == null)
            return;
        final int position = findPositionById(task.id);
        if (position != -1) {
            final DownloadTask item = downloadList.get(position);
            item.downloadedSize = task.downloadedSize;
            item.totalSize = task.totalSize;
            item.progress = percent;
            item.state = DownloadState.DOWNLODING;
            AdapterUtil.refreshItem(listView, adapter, position);
        }
    }

    private int findPositionById(final int id) {
        return CollectionUtil.indexOf(downloadList, new Predicate<DownloadTask>() {
            @Override
            public boolean test(DownloadTask item) {
                return item.id == id;
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, final int position, long id) {
        // Positions past the end of downloadList are ignored; the throttle is checked only after
        // the item's state has been read.
        if (downloadList.size() <= position)
            return;
        final DownloadTask item = downloadList.get(position);
        DownloadState status = item.state;
        if (!ClickThrottle.isAllowed("DownloadController_OnItemClick", 200L)) {
            return;
        }
        // The local state is set at once (WAITING after start, PAUSE after pause) so the row
        // redraws before any download event confirms the change.
        switch (status) {
            case FAILED:
            case PAUSE:
                DownloadManager.getInstance().startTask(item.id);
                item.state = DownloadState.WAITING;
                AdapterUtil.refreshItem(listView, adapter, position);
                break;
            case WAITING:
            case PREPARING:
            case DOWNLODING:
                DownloadManager.getInstance().pauseTask(item.id);
                item.state = DownloadState.PAUSE;
                AdapterUtil.refreshItem(listView, adapter, position);
                break;
            case COMPELETED:
                // A completed item plays only if DownloadManager reports its file valid; otherwise
                // a toast asks the user to download it again.
                if (DownloadManager.getInstance().isFileValid(item.id)) {
                    if (item.mediaType == MediaType.Audio) {
                        // Tapping the audio item that is already playing toggles play and pause
                        // instead of restarting it.
                        if (adapter.getPlayingId() == downloadList.get(position).id) {
                            PlayerManager.getAudioPlayer().togglePlay();
                        } else {
                            // The player gets only the finished tasks, so the item's index is
                            // looked up in that list rather than taken from the full list.
                            final List<DownloadTask> finishedList = getFinishedList();
                            PlayerManager.getAudioPlayer().play(null, finishedList, finishedList.indexOf(item));
                            Analytics.Ins_Analytics.onEvent("EVENT_WUQU_PLAY");
                        }
                    }
                    // Video playback gets the album, the full downloadList and the row position,
                    // unlike audio, which gets only finished tasks.
                    if (item.mediaType == MediaType.Video)
                        PlayerManager.getVideoPlayer().play(album, downloadList, position);
                } else {
                    ToastUtil.showLong("文件出错，请重新下载");
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onRetry() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getInstance().unregister(EventType.OBSERVER_DOWNLOAD, downloadObserver);
        PlayController.getInstance().removeListener(playerListener);
    }

    @Override
    protected String getTitle() {
        return album != null ? album.name : "";
    }

    /**
     * Each callback finds its row by the audio player's current item id, or by the adapter's
     * playing id in onPaused; ids not in this album give -1 and change nothing.
     */
    private PlaybackCallback.Listener playerListener = new PlaybackCallback.Listener() {
        @Override
        public void onPlayEnd(boolean playOrPause, DownloadTask videoItem) {
            int currentPlayId = PlayerManager.getAudioPlayer().getCurrentItem().id;
            int index = indexOfDownload(currentPlayId);
            final DownloadTask curItem;
            if (index != -1) {
                // The index found in downloadList is applied to adapter.getData(), which relies on
                // the two lists holding the same order, as reloadData sets up.
                curItem = adapter.getData().get(index);
                if (adapter.progressView != null) {
                    adapter.progressView.setProgress(0L);
                }
                if (curItem != null) {
                    // End of playback resets playPosition and playState to 0, and reports the play
                    // only when reportId is non-zero.
                    curItem.playPosition = 0L;
                    curItem.playState = 0;
                    Analytics.Ins_Analytics.onEvent("EVENT_WUQU_PLAY");
                    if (curItem.reportId != 0) {
                        StatisticsReporter.reportPlay(curItem.reportId);
                    }
                }
                // The previous row is looked up before setPlayingId overwrites it, so both rows
                // get redrawn. Example: playing id 7 at index 2 and current id 9 at index 4
                // refresh rows 2 and 4, and when both ids are the same the row is refreshed once.
                int lastId = indexOfDownload(adapter.getPlayingId());
                adapter.setPlayingId(currentPlayId);
                if (lastId != -1 && lastId != index)
                    AdapterUtil.refreshItem(listView, adapter, lastId);
                AdapterUtil.refreshItem(listView, adapter, index);
            }
        }

        @Override
        public void onPlayError(boolean playOrPause, DownloadTask videoItem) {
        }

        @Override
        public void onPositionChanged(boolean playOrPause, long progress) {
            // The shared progress view is updated even when the current item is not in this album;
            // only the stored playPosition depends on finding the row.
            if (adapter.progressView != null) {
                adapter.progressView.setProgress(progress);
            }
            int currentPlayId = PlayerManager.getAudioPlayer().getCurrentItem().id;
            int index = indexOfDownload(currentPlayId);
            if (index != -1) {
                DownloadTask curItem = adapter.getData().get(index);
                if (curItem != null)
                    curItem.playPosition = progress;
            }
        }

        @Override
        public void onDurationReady(boolean playOrPause, long time) {
        }

        @Override
        public void onProgressUpdate(DownloadTask item, long aDuration, long aCurrentPosition,
                                     long aBufferedDuration, long aBufferedPosition,
                                     boolean aSlidePlay, boolean playing) {
        }

        @Override
        public void onPaused(boolean playForSlide) {
            int index = indexOfDownload(adapter.getPlayingId());
            if (index != -1) {
                DownloadTask curItem = adapter.getData().get(index);
                if (curItem != null) {
                    // playState becomes 2 when the pause came with playForSlide and 1 otherwise;
                    // onPlayStart sets 3 and onPlayEnd sets 0.
                    if (playForSlide) {
                        curItem.playState = 2;
                    } else {
                        curItem.playState = 1;
                    }
                }
                AdapterUtil.refreshItem(listView, adapter, index);
            }
        }

        @Override
        public void onResumed(boolean playForSlide) {

        }

        @Override
        public void onConnected() {
        }

        @Override
        public void onDisconnected() {

        }

        @Override
        public void onSeekTo(boolean playOrPause, long time) {
        }

        @Override
        public void onBufferingUpdate(boolean playOrPause, long time) {

        }

        @Override
        public void onPlayStart(boolean playOrPause, int curIndex,
                                int newIndex, int modeId) {
            int currentPlayId = PlayerManager.getAudioPlayer().getCurrentItem().id;
            int index = indexOfDownload(currentPlayId);
            if (index != -1) {
                DownloadTask curItem = adapter.getData().get(index);
                if (curItem != null) {
                    curItem.playState = 3;
                }
                AdapterUtil.refreshItem(listView, adapter, index);
            }
        }
    };
    /**
     * Only three events are handled. Null tasks, and events that arrive before the adapter exists,
     * are dropped. onDownloadStarted passes the task's own progress field as the percent.
     */
    private DownloadObserver downloadObserver = new DownloadEventAdapter() {
        @Override
        public void onDownloadIdChanged(int fromId) {
            DownloadDetailFrg.this.onDownloadIdChanged(fromId);
        }

        @Override
        public void onDownloadStarted(DownloadTask task, int percent) {
            if (task != null && adapter != null) {
                DownloadDetailFrg.this.onDownloadStarted(task, task.progress);
            }
        }

        @Override
        public void onDownloadStatusChanged(final DownloadTask item, DownloadState status) {
            if (item != null && adapter != null) {
                DownloadDetailFrg.this.onDownloadStatusChanged(item, status);
            }
        }

        @Override
        public void onItemDeleted(int finishedDeleteId) {
        }

        @Override
        public void onDownloadProgress(DownloadTask task, long size) {
        }
    };

    public List<DownloadTask> getFinishedList() {
        // Returns a new list of the COMPELETED tasks in list order. Audio playback finds the
        // tapped item in it with indexOf. Example: [A done, B paused, C done] with C tapped gives
        // [A, C] and index 1.
        List<DownloadTask> list = new ArrayList<DownloadTask>();
        for (DownloadTask dloadItem : downloadList) {
            if (dloadItem.state == DownloadState.COMPELETED) {
                list.add(dloadItem);
            }
        }
        return list;
    }
}
