/*
 * Shows the user's locally saved singing recordings in a one-column list, read from RecordDao
 * rather than from a network feed. initData runs that query and swaps the whole list for the
 * result. It runs at first load and again on each resume while the fragment is visible. It also
 * switches between loading, content, empty and error pages and turns off load-more, because one
 * query returns every record. Tapping a row plays the recording, or removes the row if its file is
 * gone. The adapter's delete and upload actions pass through a confirm dialog and a login check.
 */
package com.melnodex.oldboy.ui.view.frg;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.IAdStyleAdapter;
import com.melnodex.base.utils.CustomToast;
import com.melnodex.common.util.FileUtil2;
import com.melnodex.componentbase.local.b.LocalMedia;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.base.db.RecordDao;
import com.melnodex.oldboy.data.bean.SingVideoData;
import com.melnodex.oldboy.data.bean.Song;
import com.melnodex.oldboy.data.mgr.UserManager;
import com.melnodex.oldboy.sing.SingRecordPlayActivity;
import com.melnodex.oldboy.thirdparty.umeng.AnalyticsManager;
import com.melnodex.oldboy.ui.adapter.RecordListAdapter;
import com.melnodex.oldboy.ui.base.BaseFeedFragment;
import com.melnodex.oldboy.ui.utils.NavigationUtils;
import com.melnodex.oldboy.ui.view.MainActivity;
import com.melnodex.oldboy.ui.view.user.UploadActivity;
import com.melnodex.oldboy.utils.PhoneLoginUtils;
import com.melnodex.ui.widget.duodialog.DialogButton;
import com.melnodex.ui.widget.duodialog.DuoDialogUtils;

import com.melnodex.common.util.QueryCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 功能描述:演唱记录列表
 */
public class RecordListFragment extends BaseFeedFragment {

    /**
     * Handed to RecordListAdapter's constructor. dataSetSize and the click handlers read rows from
     * it by adapter position, so they rely on it matching what the adapter shows.
     */
    private ArrayList<Song> recordList = new ArrayList<>();

    /**
     * Builds the adapter lazily on the first call and then reuses it, so setupRecyclerView's
     * listener setup and initData's callback work on the same instance.
     */
    @Override
    protected BaseQuickAdapter getAdapter() {
        if (mAdapter == null) {
            mAdapter = new RecordListAdapter(recordList);
        }
        return mAdapter;
    }

    @Override
    protected IAdStyleAdapter getAdStyleAdapter() {
        return null;
    }

    @Override
    protected int getItemColumn() {
        return 1;
    }

    /**
     * Left empty because rows come from the local RecordDao query in initData, not from a JSON
     * response.
     */
    @Override
    protected void parseData(JSONObject jobj, boolean isEmpty) {

    }

    @Override
    protected int dataSetSize() {
        return recordList.size();
    }

    @Override
    protected boolean isEventBus() {
        return false;
    }

    @Override
    protected void initData() {
        // The loading page stays up until the callback chooses the content, empty or error page.
        showPageLoading();
        RecordDao.getInstance().query(new QueryCallback<List<Song>>() {
            @Override
            public void onSuccess(List<Song> songs) {
                // The query answers through a callback; if the view was destroyed in the meantime,
                // the adapter and page states are left alone.
                if (isDestroyView()) {
                    return;
                }
                // A null or empty result, or a missing adapter, leads to the empty page and a
                // logged count of "0". For example, 3 songs log "3" and show the content page.
                if (songs != null && songs.size() > 0 && mAdapter != null) {
                    // Clearing before addData replaces the rows instead of appending, so a reload
                    // from onResume does not duplicate them.
                    recordList.clear();
                    mAdapter.notifyDataSetChanged();
                    mAdapter.addData(songs);
                    showPageContent();
                    AnalyticsManager.Ins_Analytics.sendEvent("record_count", songs.size() + "");
                } else {
                    AnalyticsManager.Ins_Analytics.sendEvent("record_count", "0");
                    showPageEmpty();
                }
                loadFinished(false);
                // Every record arrives in one query, so load-more is ended at once; passing true
                // asks BaseQuickAdapter to hide the load-more footer.
                if (getAdapter() != null) {
                    getAdapter().loadMoreEnd(true);
                }
            }

            @Override
            public void onError(String error) {
                // The retry click runs the whole query again through initData.
                showPageError(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        initData();
                        loadFinished(false);
                    }
                });
            }
        });
    }

    @Override
    protected void initLoadViewHolder() {
        if (mLoadViewHolder != null) {
            mLoadViewHolder.setGravity(Gravity.CENTER);
        }
    }

    @Override
    protected void initToolBar(View tobView) {
        super.initToolBar(tobView);
        View headerLayout = tobView.findViewById(R.id.header_layout);
        TextView title = (TextView) tobView.findViewById(R.id.tv_fragment_title);
        title.setText("我的演唱");
        tobView.findViewById(R.id.iv_left_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // handleBack gets the first chance. The host activity is finished only when
                // handleBack declines and the host is not MainActivity, so inside MainActivity a
                // declined back does nothing.
                if (!NavigationUtils.handleBack(getAct())) {
                    if (!(getAct() instanceof MainActivity)) {
                        getAct().finish();
                    }
                }
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_common_recyclerview_toolbar;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        // The empty button gets no text and a no-op listener, so the empty page offers no action
        // here.
        setEmptyBtnText("");
        setEmptyText("还没有演唱记录喔～");
        setEmptyIcon(R.drawable.empty_sing_post);
        setEmptyBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        AnalyticsManager.Ins_Analytics.sendEvent("record_list_page_show");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every visible resume picks up records that were added, deleted or uploaded
        // on other screens.
        if (isVisible() || getUserVisibleHint()) {
            initData();
        }
    }

    @Override
    public void setupRecyclerView() {
        super.setupRecyclerView();
        getAdapter().setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The bounds check ignores positions that fall outside recordList.
                if (position >= 0 && position < recordList.size()) {
                    Song song = recordList.get(position);
                    // If the recording file no longer passes isValidPath, the row is deleted from
                    // the database and the list instead of opening the player. The empty page
                    // shows once the last row is gone.
                    if (FileUtil2.isValidPath(song.recordPath)) {
                        SingRecordPlayActivity.launch(getAct(), song);
                    } else {
                        RecordDao.getInstance().delete(song);
                        mAdapter.remove(position);
                        CustomToast.show("演唱录制文件已删除，请重新演唱～");
                        if (recordList.size() == 0) {
                            showPageEmpty();
                        }
                    }
                }
            }
        });
        ((RecordListAdapter) getAdapter()).setActionListener(new RecordListAdapter.OnItemActionListener() {
            @Override
            public void onDelete(int position, Song song) {
                confirmDelete(position, song);
            }

            @Override
            public void onUpload(int position, Song song) {
                // A logged-out user is sent to login with request code 10001 and nothing is
                // uploaded. The upload has to be tapped again after logging in.
                if (!UserManager.getInstance().isLoggedIn()) {
                    PhoneLoginUtils.getInstance().login(10001);
                    AnalyticsManager.Ins_Analytics.sendEvent("EVENT_ENTER_LOGIN_FROM", "唱戏列表上传");
                    return;
                }
                uploadRecord(song);
                RecordDao.getInstance().setCurrentSong(song);
            }
        });
    }

    /**
     * Copies the recording's name, path, duration, size and thumbnail into a SingVideoData, which
     * goes into a List<LocalMedia>, and passes that one-item list to UploadActivity. The song's
     * bzid becomes the upload's id.
     */
    private void uploadRecord(Song song) {
        SingVideoData videoData = new SingVideoData();
        videoData.name = song.name;
        videoData.path = song.recordPath;
        videoData.duration = song.recordDuration;
        videoData.id = song.bzid;
        videoData.size = song.recordSize;
        videoData.thumb = song.thumbPath;

        List<LocalMedia> uploadingList = new ArrayList<>();
        uploadingList.add(videoData);
        UploadActivity.startWithDatas(mActivity, uploadingList);
    }

    /**
     * On OK, deletes the recording file and the thumbnail, then the database row, then the adapter
     * row at the position captured when the dialog opened. The cancel button has a null listener,
     * so it runs none of this.
     */
    private void confirmDelete(final int position, final Song song) {
        DuoDialogUtils.obtain(getAct(), R.id.common_dialog).showDefault("提示", "确定要删除吗？",
                new DialogButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FileUtil2.deleteFile(song.recordPath);
                        FileUtil2.deleteFile(song.thumbPath);
                        RecordDao.getInstance().delete(song);
                        AnalyticsManager.Ins_Analytics.sendEvent("event_sing_record_delete");
                        mAdapter.remove(position);
                        if (recordList.size() == 0) {
                            showPageEmpty();
                        }
                    }
                }), new DialogButton("取消", null));
    }


}
