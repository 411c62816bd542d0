/*
 * Shows the downloads of one album (mResBean) as a list and lets the user pause or start them all,
 * delete them, and play finished audio or video. refreshList pulls the album's downloads from
 * DownloadManager, stamps album data onto each bean and hands the list to the adapter.
 * createContentView2 registers a download observer and a player listener, and onDestroy removes
 * them. The state and progress callbacks find the matching row by rid, patch that bean in place
 * and redraw only that row. Off Wi-Fi, actions that need the network go through a ConfirmDialog
 * whose listener object holds this fragment.
 */
package com.melnodex.oldboy.ui.view.mine;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.melnodex.base.log.AppLog;
import com.melnodex.common.util.CollectionUtils;
import com.melnodex.common.util.ToastUtils;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.base.messagemgr.MessageID;
import com.melnodex.oldboy.base.messagemgr.MessageManager;
import com.melnodex.oldboy.data.CommonBean;
import com.melnodex.oldboy.data.global.AppState;
import com.melnodex.oldboy.data.list.CommonBeanList;
import com.melnodex.oldboy.data.type.ResType;
import com.melnodex.oldboy.download.DownloadManager;
import com.melnodex.oldboy.download.DownloadState;
import com.melnodex.oldboy.ui.dialog.ConfirmDialog;
import com.melnodex.oldboy.media.playback.PlayerManager;
import com.melnodex.oldboy.media.PlayerEvents.PlayerListener;
import com.melnodex.oldboy.media.player.AudioPlayerImpl;
import com.melnodex.oldboy.thirdparty.umeng.AnalyticsManager;
import com.melnodex.oldboy.ui.adapter.DownloadAdapter;
import com.melnodex.oldboy.ui.base.LoadableFrg;
import com.melnodex.oldboy.utils.AppUtils;
import com.melnodex.oldboy.callback.DownloadObserver;
import com.melnodex.ui.utils.ClickFilter;
import com.melnodex.ui.utils.ListViewUtils;
import com.melnodex.ui.widget.DuoMaskButton;
import com.melnodex.ui.widget.duodialog.DialogButton;
import com.melnodex.ui.widget.duodialog.DuoDialogBuilder;

import java.util.List;

public class DownloadDetailFrg extends LoadableFrg implements View.OnClickListener, AdapterView.OnItemClickListener {
    private static final String TAG = "DownloadDetailFrg";
    private DuoMaskButton pauseAllButton = null;
    ListView listView = null;
    DownloadAdapter adapter = null;
    private View rootView = null;
    /**
     * Backing list for the adapter, and the list that click positions and button tags index into;
     * refreshList clears and refills this same instance rather than replacing it.
     */
    CommonBeanList downloadList = new CommonBeanList();
    private Object extra;

    public DownloadDetailFrg() {
    }

    /**
     * Needs rootView, so it is only called from createContentView2 after inflation; the adapter
     * gets this fragment as click listener so buttons inside rows reach onClick.
     */
    private void initListView() {
        adapter = new DownloadAdapter();
        adapter.setClickListener(this);
        listView = (ListView) rootView.findViewById(R.id.download_lv);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    protected String getTitle() {
        return this.mResBean != null ? this.mResBean.mName : "";
    }

    @Override
    protected String getEmptyText() {
        return "这个专辑是空的";
    }

    protected void onReload() {

    }

    /**
     * Returns early before the view exists (adapter still null) or when no album is set; a null
     * result from DownloadManager switches the page to the empty state.
     */
    public final void refreshList() {
        if (this.mResBean == null || adapter == null)
            return;
        List<CommonBean> beans = DownloadManager.getInstance().getAlbumDownloads(mResBean.mRid);
        if (beans != null) {
            // 替换数据源
            downloadList.clear();
            for (CommonBean bean : beans) {
                // 注入本Album的信息
                bean.mFrPath = this.mResBean.mFrPath;
                bean.mPname = this.mResBean.mName;
                bean.mPid = this.mResBean.mRid;
                downloadList.add(bean);
            }

            adapter.setData(downloadList);

            // 2: 显示内容
            setState(STATE_SUCCESS);
        } else {
            // 4: 显示空页面
            setState(STATE_EMPTY);
        }

        if (pauseAllButton != null) {
            // The label offers pause while any row is downloading, otherwise start.
            pauseAllButton.setText(isAnyDownloading() ? "全部暂停" : "全部开始");
        }

    }

	public void showDeleteAllDialog() {
        // The confirm button's listener receives this fragment; the cancel button has no listener.
        DialogButton okBtn = new DialogButton("确定", new ConfirmDeleteAllListener(this));

        DialogButton cancelBtn = new DialogButton("取消", null);
        DuoDialogBuilder.create(getActivity(), R.id.common_dialog)
                .show("提示", "确定要全部删除？", new DialogButton[]{okBtn, cancelBtn});
	}

    // The album shown, for the video confirmation (ConfirmPlayVideoListener).
    final CommonBean getResBean() {
        return mResBean;
    }

    public List<CommonBean> getDownloadList() {
        return this.downloadList;
    }

    /**
     * Returns false for an empty list; otherwise true as soon as one bean reports it is
     * downloading.
     */
    public Boolean isAnyDownloading() {
        if (downloadList == null || downloadList.size() == 0)
            return false;
        for (CommonBean bean : downloadList) {
            if (bean.isDownloading()) {
                return true;
            }
        }
        return false;
    }

	/**
	 * Example: three rows, none downloading, one paused at 40% gives needDownload true and
	 * startAlbum; if all three are COMPELETED only a toast is shown.
	 */
	public void toggleAllDownloads() {
		//如果当前有下载认为是暂停，没有下载认为是开始
        if (isAnyDownloading()) {
            DownloadManager.getInstance().pauseAlbum(mResBean.mRid);
        } else {
		if (downloadList == null || downloadList.size() == 0)
			return;
		boolean needDownload = false;
		for (CommonBean bean : downloadList) {
			if (bean.mDownloadState != DownloadState.COMPELETED) {
				needDownload = true;
				break;
			}
			}
		if (needDownload) {
                DownloadManager.getInstance().startAlbum(mResBean.mRid);
		} else {
			ToastUtils.showMessage("已全部下载完");
        }
    }
	}

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.download_pause_all_btn:
                // On Wi-Fi the toggle runs at once; otherwise a confirm dialog is shown and given
                // a ConfirmPauseAllListener holding this fragment.
                if (AppUtils.isWifi()) {
				toggleAllDownloads();
                } else {
                    ConfirmDialog dialog = new ConfirmDialog(getActivity(), false);
					dialog.show();
                    dialog.setListener(new ConfirmPauseAllListener(this));
                }
                break;
            case R.id.download_delete_all_btn:
			showDeleteAllDialog();
                break;
            case R.id.download_delete_btn:
                // Repeated taps that ClickFilter rejects for this key within its 200 window are
                // dropped.
                if (!ClickFilter.allowClick(("DownloadController_delete_Btn"), 200)) {
                    return;
                }

                try {
                    // The row position comes from the button's tag; any exception in this block
                    // ends the click with no further action.
                    final int curPos = (Integer) v.getTag();
                    CommonBean bean = downloadList.get(curPos);
                    DownloadManager.getInstance().deleteDownload(mResBean.mRid, bean.mRid);
                    // 停止当前播放
                    PlayerManager.getAudioController().stop();
                    adapter.setPlayingRid(-1);
                    PlayerManager.setCurrentIndex(-1);
                    this.refreshList();
                }catch (Exception e) {
                }

                break;

            case R.id.mCirclePlayView:
                PlayerManager.getAudioController().togglePlayPause();
                break;
        }
    }

    /**
     * Built once per fragment so the same instances are passed to attach/addListener and later to
     * detach/removeListener.
     */
    private PlayerListener playerListener = new PlayerListenerImpl(this);
    private DownloadObserver downloadObserver = new DownloadObserverImpl(this);

    public void onDownloadStateChanged(CommonBean downloadingBean, DownloadState state) {
        AppLog.debug("dltrace", downloadingBean.mName + "::" + state);
        if (downloadList == null)
            return;

        // Beans from other albums are not in the list, give -1 and are ignored.
        int pos = indexOfRid(downloadingBean.mRid);
        if (pos == -1)
            return;

        CommonBean curBean = downloadList.get(pos);
        curBean.mDownloadState = state;
        if (state == DownloadState.COMPELETED) {
            curBean.mFileSize = downloadingBean.mFileSize;
            // A completed item takes its final size from the event and shows full progress.
            curBean.mDlProgress = 100;// 完成实则进度为100
        }

        ListViewUtils.updateItem(listView, adapter, pos);

        if (pauseAllButton != null) {
            pauseAllButton.setText(isAnyDownloading() ? "全部暂停" : "全部开始");
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Mirrors the registration in createContentView2 so callbacks stop reaching this fragment.
        MessageManager.getInstance().detach(MessageID.OBSERVER_DOWNLOAD, downloadObserver);
        AudioPlayerImpl.getInstance().removeListener(playerListener);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view,
                            int position, long id) {
        // The bounds check comes before the click throttle, so out-of-range taps do not use up the
        // throttle window.
        if (this.downloadList.size() <= position)
            return;

        CommonBean item = this.downloadList.get(position);
        if (item == null)
            return;

        DownloadState state = item.mDownloadState;
        if (!ClickFilter.allowClick(("DownloadController_OnItemClick"), 200)) {
            return;
        }

        switch (state) {
            case PAUSE:
            case FAILED:
                this.startDownloadOrConfirm(item, position);
                break;
            case WAITING:
            case PREPARING:
            case DOWNLODING:
                // The row is marked PAUSE locally and redrawn at once instead of waiting for a
                // state callback.
                DownloadManager.getInstance().pauseDownload(item.mRid);
                item.mDownloadState = DownloadState.PAUSE;
                // 通知刷新
                ListViewUtils.updateItem(listView, adapter, position);
                break;
            case COMPELETED:
                if (DownloadManager.getInstance().isFileValid(item.mRid)) {
                    if (item.mResType == ResType.Audio) {
					// Tapping the row that is already playing toggles play/pause; any other row
					// starts playback of the whole list from this position.
					if (adapter.getPlayingRid() == downloadList.get(position).mRid) {
                            PlayerManager.getAudioController().togglePlayPause();
                        } else {
                            playAudioAt(item, position);
						// 播放
						AnalyticsManager.Ins_Analytics.sendEvent("EVENT_WUQU_PLAY");
                        }
                    }

                    // Checked separately from audio; items of other types do nothing here.
                    if (item.mResType == ResType.Video) {
					playVideoAt(item, position);
                    }
                } else {
                    ToastUtils.showError("文件出错，请重新下载");
                }
                break;
        }
    }

    /**
     * Returns the first position whose bean has this rid, or -1 if there is none.
     */
    private int indexOfRid(final int rid) {
        return CollectionUtils.indexOf(this.downloadList, new CollectionUtils.Filter() {
            public boolean isMatch(Object object) {
                CommonBean bean = (CommonBean) object;
                return bean.mRid == rid;
            }
        });
    }

    public void refreshIfRidMatches(int rid) {
        // A rid of -100 matches any album; retry is only reached when an album is set.
        if (this.mResBean != null && (this.mResBean.mRid == rid || rid == -100))
            retry();
    }

    @Override
    protected View createContentView2(ViewGroup container) {
        rootView = getLayoutInflater().inflate(R.layout.fragment_download, container, false);
        // The success state is set before any data is loaded.
        setState(STATE_SUCCESS);

        pauseAllButton = (DuoMaskButton) rootView.findViewById(R.id.download_pause_all_btn);
        // The pause-all button may be missing from the layout, so every use of it is null-checked.
        if (pauseAllButton != null)
            pauseAllButton.setOnClickListener(this);
        rootView.findViewById(R.id.download_delete_all_btn).setOnClickListener(this);
        initListView();

        // Registration happens here, once per created view, and onDestroy undoes it.
        MessageManager.getInstance().attach(MessageID.OBSERVER_DOWNLOAD, downloadObserver);
        AudioPlayerImpl.getInstance().addListener(playerListener);
        return rootView;
    }

	/**
	 * Plays at once on Wi-Fi or when the item needs no network; otherwise the position is passed
	 * to ConfirmPlayAudioListener behind a confirm dialog.
	 */
	private void playAudioAt(CommonBean item, int position) {
        if (AppUtils.isWifi()) {
            PlayerManager.getAudioController().play(null, getDownloadList(), position);
        } else if (DownloadManager.getInstance().needsNetwork(item.mRid)) {
                     ConfirmDialog dialog = new ConfirmDialog(getActivity(), false);
			dialog.show();
            dialog.setListener(new ConfirmPlayAudioListener(this, position));
        } else {
            PlayerManager.getAudioController().play(null, getDownloadList(), position);
        }
                        }

    public void restartDownload(CommonBean curBean, int curPos) {
        DownloadManager.getInstance().resumeDownload(curBean.mRid);
        // The row shows WAITING right away; later state callbacks overwrite it.
        curBean.mDownloadState = DownloadState.WAITING;
        ListViewUtils.updateItem(listView, adapter, curPos);
	}

    private void playVideoAt(final CommonBean item, final int position) {
        if (AppUtils.isWifi()) {
            // AppState.isVideoPlayLoad is reset to false before each play call; the album bean and
            // the raw download list go to the video controller.
            AppState.isVideoPlayLoad = false;
            PlayerManager.getVideoController().play(this.mResBean, (List) getDownloadList(), position);
        } else if (DownloadManager.getInstance().needsNetwork(item.mRid)) {
            ConfirmDialog dialog = new ConfirmDialog(getActivity(), false);
			dialog.show();
            dialog.setListener(new ConfirmPlayVideoListener(this, position));
        } else {
            AppState.isVideoPlayLoad = false;
            PlayerManager.getVideoController().play(this.mResBean, (List) getDownloadList(), position);
        }

    }

    /**
     * Example: progress 40 copies the event bean's file and downloaded sizes, sets progress to 40
     * and forces the row to DOWNLODING, whatever state it showed before.
     */
    public void updateDownloadProgress(CommonBean bean, int progress) {
		if (bean == null || mResBean == null || downloadList == null)
			return;

		int curPos = indexOfRid(bean.mRid);
		if (curPos != -1) {
            CommonBean curBean = downloadList.get(curPos);
			curBean.mFileSize = bean.mFileSize;
			curBean.mDownloadSize = bean.mDownloadSize;
			curBean.mDlProgress = progress;
            curBean.mDownloadState = DownloadState.DOWNLODING;
			ListViewUtils.updateItem(listView, adapter, curPos);
        }
        }

    /**
     * Linear scan that gives the same result as indexOfRid: the first position with this rid, or
     * -1.
     */
    private int positionOfRid(final int rid) {
		int curPos = -1;
		for (int pos = 0; pos < this.downloadList.size(); pos++) {
			if (this.downloadList.get(pos).mRid == rid) {
				curPos = pos;
				break;
            }
        }
		return curPos;
    }

    /**
     * Same network rule as playback: Wi-Fi or an item needing no network resumes at once;
     * otherwise ConfirmStartListener gets the item and its position.
     */
    public void startDownloadOrConfirm(final CommonBean item, final int position) {
        if (AppUtils.isWifi()) {
			restartDownload(item, position);
        } else if (DownloadManager.getInstance().needsNetwork(item.mRid)) {
            ConfirmDialog dialog = new ConfirmDialog(getActivity(), false);
            dialog.show();
            dialog.setListener(new ConfirmStartListener(this, item, position));
        } else {
			restartDownload(item, position);
        }
    }
}
