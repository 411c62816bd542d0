/*
 * Shows the user's play history as a list that grows page by page from HistoryDataMgr, keyed by
 * how many items are already loaded. A long press or the title's right button puts the adapter
 * into edit mode, and its callbacks drive the select-all and delete bar. A HistoryListener
 * registered when the view is created moves each changed item to the top of the list, and it is
 * removed in onDestroyView. For non-VIP users, an overlay covers the lower part of the list,
 * blocks touches on the list and opens the VIP page when tapped.
 */
package com.melnodex.oldboy.ui.view.mine;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnodex.common.util.CollectionUtils;
import com.melnodex.common.util.DensityUtils2;
import com.melnodex.common.util.ScreenUtils;
import com.melnodex.oldboy.DeviceInfo;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.base.db.HistoryDao;
import com.melnodex.oldboy.callback.HistoryListener;
import com.melnodex.oldboy.data.CommonBean;
import com.melnodex.oldboy.data.bean.list.EpVideoListCache;
import com.melnodex.oldboy.data.mgr.HistoryDataMgr;
import com.melnodex.oldboy.data.mgr.UserManager;
import com.melnodex.oldboy.data.type.ResType;
import com.melnodex.oldboy.thirdparty.umeng.AnalyticsManager;
import com.melnodex.oldboy.ui.adapter.HistoryCompactAdapter;
import com.melnodex.oldboy.ui.base.LoadableFrg;
import com.melnodex.oldboy.ui.utils.NavigationUtils;
import com.melnodex.oldboy.ui.view.MainActivity;
import com.melnodex.oldboy.ui.view.frg.HomeFrg;
import com.melnodex.ui.widget.PullAndLoadListView;
import com.melnodex.ui.widget.duodialog.DialogButton;
import com.melnodex.ui.widget.duodialog.DuoDialogUtils;

import com.melnodex.common.util.DataCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * 播放历史
 */

public class PlayHistoryFrg extends LoadableFrg implements View.OnClickListener {
    private static final String TAG = PlayHistoryFrg.class.getSimpleName();

    private PullAndLoadListView listView;
    private HistoryCompactAdapter adapter;
    private HistoryObserver historyObserver;
    /**
     * Accumulates every loaded page; its size is the offset passed to the next query, and the
     * observer and delete logic edit it in place.
     */
    private List<CommonBean> historyList = new ArrayList<>();
    /**
     * Page size for each history query, taken from HistoryDao.saveCount.
     */
    private int maxCount = HistoryDao.saveCount;

    // 编辑按钮
    private boolean editMode = false;

    // 全选按钮
    private LinearLayout bottomContainer;
    private TextView selectAllView;
    private TextView deleteView;
    /**
     * Toggled by the select-all button and overwritten by the adapter's onSelectionChanged, so it
     * follows the real selection.
     */
    private boolean allSelected = false;

    /**
     * Written into mFrPath of every bean loaded by loadHistory.
     */
    private String fromSource;

    /**
     * When false, the title is empty and a long press does not enter edit mode.
     */
    private boolean showTitle = true;

    /**
     * The bundle is empty, so onViewInit falls back to showTitle true and the source "浏览历史".
     */
    public static PlayHistoryFrg newInstance() {
        PlayHistoryFrg fragment = new PlayHistoryFrg();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }
    /**
     * The keys "isShowTitle" and "from" must match the ones read in onViewInit.
     */
    public static PlayHistoryFrg newInstanceWithArgs(boolean showTitle, String from) {
        PlayHistoryFrg fragment = new PlayHistoryFrg();
        Bundle args = new Bundle();
        args.putBoolean("isShowTitle", showTitle);
        args.putString("from", from);
        fragment.setArguments(args);
        return fragment;
    }

    public PlayHistoryFrg() {
    }

    @Override
    protected String getEmptyText() {
        return "暂无观看记录，\n快去首页享受精彩戏曲内容吧～";
    }

    @Override
    protected int getEmptyIconRes() {
        return R.drawable.empty_dload_list;
    }

    @Override
    protected String getEmptyButtonText() {
        return "去首页";
    }

    @Override
    protected View.OnClickListener getEmptyButtonListener() {
        // Goes back first; then, if a MainActivity instance exists, switches to home and selects
        // tab 1 when the current fragment is a HomeFrg.
        return v -> {
            NavigationUtils.handleBack(getAct());

            MainActivity mainActivity = MainActivity.getInstance();
            if (mainActivity == null)
                return;
            mainActivity.controllerBinder.showHome();
            Fragment homeFrg = mainActivity.controllerBinder.getCurrentFragment();
            if (homeFrg instanceof HomeFrg) {
                ((HomeFrg) homeFrg).selectTab(1);
            }
        };
    }

    @Override
    protected View createContentView2(ViewGroup container) {
        View mContentView = getInflater().inflate(R.layout.fragment_history, container, false);
        initListView(mContentView);
        initBottomBar(mContentView);
        // Registered only after the list and adapter exist, because its callback writes to
        // historyList and the adapter.
        historyObserver = new HistoryObserver();
        HistoryDataMgr.getInstance().updateItem(historyObserver);
        return mContentView;
    }

    private void initListView(View contentView) {
        // The VIP overlay; it and the "go VIP" text both route to onClick, which opens
        // VipActivity.
        blurLayout = contentView.findViewById(R.id.rl_blus);
        //设置透明度
        ImageView vipBg = contentView.findViewById(R.id.iv_bluser_bg);
        vipBg.setAlpha(0.85f);
        contentView.findViewById(R.id.tv_go_vip).setOnClickListener(this);
        blurLayout.setOnClickListener(this);
        listView = contentView.findViewById(R.id.content_lv);
        // Pull-to-refresh is off and hasMore starts false; a load-more event calls loadHistory,
        // which continues from the current list size.
        listView.setRefreshable(false);
        listView.setHasMore(false);
        adapter = new HistoryCompactAdapter(getAct());
        listView.setAdapter(adapter);
        listView.setOnLoadMoreListener(new PullAndLoadListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
               loadHistory();
            }
        });

        adapter.setLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // editMode is only set later by the adapter's onEditModeChanged callback, so the
                // visibility below uses whatever value that callback has left.
                if (!editMode && showTitle) {
                    adapter.setEditMode(listView, true);
                    AnalyticsManager.Ins_Analytics.sendEvent("EVENT_HISTORY_LONG_EDIT");
                    blurLayout.setVisibility(editMode?View.GONE:View.VISIBLE);
                }
                return true;
            }
        });
        // A one-time snapshot: vipUser keeps it for later visibility checks, and the touch
        // listener below captures this local value.
        boolean isVip = UserManager.getInstance().isVip();
        vipUser = isVip;
        if (!isVip){
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) blurLayout.getLayoutParams();
            // Overlay height is the screen minus the status bar, the navigation bar, 3×118dp and
            // 45dp; for example, 1920 − 60 − 0 − 1062 − 135 = 663px at 3x density, so only the
            // first 3×118dp of list height stays uncovered.
            layoutParams.height = (int) (DeviceInfo.HEIGHT-ScreenUtils.getStatusBarHeight(getAct())-ScreenUtils.getNavigationBarHeight()-DensityUtils2.dpToPx(118.0f) * 3f - DensityUtils2.dpToPx( 45.0f));
            blurLayout.setLayoutParams(layoutParams);
            blurLayout.setVisibility(View.VISIBLE);

        } else {
            blurLayout.setVisibility(View.GONE);
        }
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // ACTION_MOVE returns the same value as every other action: the list consumes all
                // touches (so it cannot scroll or be tapped) unless the user was VIP at setup or
                // edit mode is on.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                        return (isVip || editMode)? false:true;
                }
                return  (isVip || editMode)? false:true;
            }
        });
        // The first load runs with offset 0, since historyList is still empty.
        loadHistory();
    }

    /**
     * 全选、删除
     */
    private void initBottomBar(View contentView) {
        bottomContainer = contentView.findViewById(R.id.bottom_container);
        selectAllView = contentView.findViewById(R.id.select_all_tv);
        deleteView = contentView.findViewById(R.id.delete_tv);
        selectAllView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 点击全选按钮
                if (editMode) {
                    // Select-all only works in edit mode; the adapter then reports the new
                    // selection through onSelectionChanged.
                    allSelected = !allSelected;
                    adapter.selectAll(listView, allSelected);
                    if (allSelected) {
                        AnalyticsManager.Ins_Analytics.sendEvent("EVENT_HISTORY_ALL_SELECT");
                    }
                }
            }
        });

        // 点击删除按钮
        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delete does nothing outside edit mode; inside it, a confirmation dialog runs
                // deleteSelected, and its cancel button has no listener.
                if (!editMode) {
                    return;
                }

                DuoDialogUtils.obtain(getAct(), R.id.common_dialog).showDefault("提示", "确定要删除吗？", new DialogButton("确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                deleteSelected();

                                AnalyticsManager.Ins_Analytics.sendEvent("EVENT_HISTORY_DELETE");

                            }
                        }), new DialogButton("取消", null)
                );

            }
        });
        adapter.setEditListener(new HistoryCompactAdapter.HistoryEditListener() {
            @Override
            public void onEditModeChanged(boolean isEdit) {
                // editMode is stored before the null check so it stays in step even when the
                // title's right button does not exist; the bottom bar and button text change only
                // when it does.
                editMode = isEdit;
                if (mRightTextBtn == null) {
                    return;
                }
                bottomContainer.setVisibility(isEdit ? View.VISIBLE : View.GONE);
                if (isEdit) {
                    mRightTextBtn.setText("取消");
                } else {
                    mRightTextBtn.setText("编辑");
                }
            }

            @Override
            public void onSelectionChanged(boolean allSelectedFlag, int selectedCount) {
                allSelected = allSelectedFlag;
                selectAllView.setText(allSelectedFlag ? "取消全选" : "全选");
                // With nothing selected, delete is disabled and grey; otherwise the count goes
                // into the label, for example 3 selected shows "删除(3)".
                if (selectedCount == 0) {
                    deleteView.setEnabled(false);
                    deleteView.setText("删除");
                    deleteView.setTextColor(ContextCompat.getColor(getAct(), R.color.history_del_no_enable_color));
                } else {
                    deleteView.setEnabled(true);
                    deleteView.setText("删除(" + selectedCount + ")");
                    deleteView.setTextColor(ContextCompat.getColor(getAct(), R.color.history_del_color));
                }
            }
        });

        // Starts the adapter outside edit mode.
        adapter.setEditMode(listView, false);

    }

    /**
     * 删除选中项目
     */
    private void deleteSelected() {
        // Deletes the selected beans from the manager, removes them from the adapter's list, makes
        // that list the new historyList and leaves edit mode.
        List<CommonBean> selectedBeans = adapter.getSelectedBeans();
        HistoryDataMgr.getInstance().delete(selectedBeans);
        List<CommonBean> list = adapter.getData();
        list.removeAll(selectedBeans);
        historyList = list;
        adapter.setData(list);
        adapter.setEditMode(listView, false);

        // Restores the overlay for non-VIP users, because leaving edit mode no longer hides it.
        blurLayout.setVisibility(vipUser ? View.GONE : View.VISIBLE);
        // When every item is gone, the page shows the empty state and all stored history is
        // cleared.
        if (historyList.size() == 0) {
            setState(STATE_EMPTY);
            HistoryDataMgr.getInstance().clearAll();
        } else {
            setState(STATE_SUCCESS);
        }
    }

    @Override
    protected void onViewInit(View view) {
        super.onViewInit(view);
        // With missing keys, the defaults are showTitle true and the source "浏览历史".
        Bundle arguments = getArguments();
        if (arguments != null) {
            showTitle = arguments.getBoolean("isShowTitle", true);
            fromSource = arguments.getString("from", "浏览历史");
        }
    }

    @Override
    protected String getTitle() {
        return showTitle ? "浏览历史" : "";
    }

    @Override
    protected void onRightTextInit() {
        mRightTextBtn.setVisibility(View.VISIBLE);
        mRightTextBtn.setText("编辑");
    }

    @Override
    protected void onRightTextClick() {
        // Edit mode cannot be toggled while no history is loaded.
        if (historyList == null || historyList.size() == 0) {
            return;
        }
        editMode = !editMode;
        adapter.setEditMode(listView, editMode);
        if (editMode) {
            AnalyticsManager.Ins_Analytics.sendEvent("EVENT_HISTORY_EDIT");
        }
        // The overlay is hidden for VIP users and while editing, so selection touches reach the
        // list.
        blurLayout.setVisibility((vipUser || editMode)?View.GONE:View.VISIBLE);
    }

    @Override
    protected void resetData() {

    }

    public void loadHistory() {
        // Asks for maxCount items starting at the current size; for example, after 20 items are
        // loaded, the next query starts at offset 20.
        HistoryDataMgr.getInstance().queryHistory(historyList.size(), maxCount, new DataCallback<List<CommonBean>>() {
            @Override
            public void onResult(List<CommonBean> beans) {
                if (beans != null) {
                    for (CommonBean bean : beans) {
                        bean.mFrPath = fromSource;
                        // For episode collections, an episode list cached under "<rid>.list.tmp"
                        // is attached only when it exists and is non-empty.
                        if (bean.mResType == ResType.EpisodesCol) {
                            CommonBean epCache = new EpVideoListCache(bean.mRid + ".list.tmp").onReadCache();
                            if (null != epCache && !CollectionUtils.isEmpty(epCache.mEpisodesList)) {
                                bean.mEpisodesList = epCache.mEpisodesList;
                            }
                        }
                    }
                    // A null result adds nothing, but the adapter and the empty or success state
                    // are still refreshed.
                    historyList.addAll(beans);
                }
                adapter.setData(historyList);

                // Edit mode is applied again so newly appended rows also show the edit state.
                if (editMode) {
                    adapter.setEditMode(listView, true);
                }

                if (historyList.size() == 0) {
                    setState(STATE_EMPTY);
                } else {
                    setState(STATE_SUCCESS);
                }
            }

            @Override
            public void onError(String message) {
                // A failed query only stops further load-more attempts; the list and state are
                // left unchanged.
                listView.setHasMore(false);
            }
        });
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        switch (viewId){
            // Both the overlay and the "go VIP" text log the entry source "history" and open the
            // VIP page.
            case R.id.rl_blus:
            case R.id.tv_go_vip:
                AnalyticsManager.Ins_Analytics.sendEvent("ENTER_VIP_PAGE_FROM","history");
                VipActivity.start(getAct());
                break;
            default:

                break;
        }
    }

    private class HistoryObserver implements HistoryListener {

        @Override
        public void onBeanChanged(final CommonBean bean) {
            // The list and adapter are changed on the UI thread.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Removes the first entry with the same mRid and mPid, then puts the changed
                    // bean first; for example, [A, B, C] with B changed becomes [B', A, C], and an
                    // unknown bean is simply added at the front.
                    for (int i = 0; i < historyList.size(); i++) {
                        CommonBean b = historyList.get(i);
                        if (b.mRid == bean.mRid && b.mPid == bean.mPid) {
                            historyList.remove(b);
                            break;
                        }
                    }
                    // Episode collections get the same cached episode list treatment as in
                    // loadHistory.
                    if (bean.mResType == ResType.EpisodesCol) {
                        CommonBean epCache = new EpVideoListCache(bean.mRid + ".list.tmp").onReadCache();
                        if (null !=  epCache && !CollectionUtils.isEmpty(epCache.mEpisodesList)) {
                            bean.mEpisodesList = epCache.mEpisodesList;
                        }
                    }
                    historyList.add(0, bean);
                    adapter.setData(historyList);
                }
            });
        }

        @Override
        public void onBeanSelected(CommonBean bean) {

        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters the observer that was added in createContentView2, so later changes no
        // longer touch this view.
        HistoryDataMgr.getInstance().removeItem(historyObserver);
    }

    /**
     * The VIP overlay; it is set in initListView and its visibility changes in edit and delete
     * paths.
     */
    private View blurLayout;

    /**
     * VIP status read once in initListView and used by later overlay visibility checks.
     */
    private boolean vipUser;

    @Override
    public void onResume() {
        super.onResume();
        // Page timing is recorded only while the fragment is marked visible to the user; onPause
        // uses the same check for the matching end call.
        if (getUserVisibleHint()) {
            AnalyticsManager.Ins_Analytics.onPageStart("PlayHistoryFrg");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (getUserVisibleHint()) {
            AnalyticsManager.Ins_Analytics.onPageEnd("PlayHistoryFrg");
        }
    }
}
