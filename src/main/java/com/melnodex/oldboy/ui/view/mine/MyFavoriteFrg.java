/*
 * Shows the signed-in user's favorite videos as a paged list, with an edit mode for selecting and
 * deleting several items at once. loadLikeIds reads the favorite ids from a pipe-separated string
 * in preferences. loadFavoriteVideos then requests their details one page of ids at a time and
 * appends the parsed beans to the adapter. Edit mode is toggled from the title button or a long
 * press and is mirrored through the adapter's edit listener, which drives the bottom bar. Deletion
 * unlikes the ids through CloudListMgr, prunes the local list and then shows the empty state or
 * reloads the ids. Event-bus events reload the list after login or remove a single row after a
 * collect change.
 */
package com.melnodex.oldboy.ui.view.mine;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnodex.base.utils.PrefUtils;
import com.melnodex.common.util.DensityUtils2;
import com.melnodex.common.util.ScreenUtils;
import com.melnodex.common.util.StringUtils;
import com.melnodex.oldboy.DeviceInfo;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.base.http.HttpError;
import com.melnodex.oldboy.data.CommonBean;
import com.melnodex.oldboy.data.parser.CommonBeanParser;
import com.melnodex.oldboy.data.list.CommonBeanList;
import com.melnodex.oldboy.data.mgr.CloudListMgr;
import com.melnodex.oldboy.data.mgr.UserManager;
import com.melnodex.oldboy.event.model.BaseEvent;
import com.melnodex.oldboy.event.model.CollectEvent;
import com.melnodex.oldboy.event.model.LoginSuccessEvent;
import com.melnodex.oldboy.network.DuoHttpRequestFactory;
import com.melnodex.oldboy.network.NetworkApi;
import com.melnodex.oldboy.network.NetworkListeners;
import com.melnodex.oldboy.thirdparty.umeng.AnalyticsManager;
import com.melnodex.oldboy.ui.adapter.HistoryAdapter;
import com.melnodex.oldboy.ui.base.LoadableFrg;
import com.melnodex.oldboy.ui.utils.NavigationUtils;
import com.melnodex.oldboy.ui.view.MainActivity;
import com.melnodex.oldboy.ui.view.frg.HomeFrg;
import com.melnodex.oldboy.utils.PhoneLoginUtils;
import com.melnodex.ui.widget.PullAndLoadListView;
import com.melnodex.ui.widget.duodialog.DialogButton;
import com.melnodex.ui.widget.duodialog.DuoDialogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * 个人中心 -- 我的收藏
 */

public class MyFavoriteFrg extends LoadableFrg {
    private PullAndLoadListView listView;
    private static final String TAG = MyFavoriteFrg.class.getSimpleName();
    private HistoryAdapter adapter;
    private LinearLayout bottomContainer;
    private TextView selectAllTv;
    private TextView deleteTv;
    private String from;
    /**
     * Holds every item loaded so far across pages. After a deletion or a collect event it is
     * reassigned to the list returned by adapter.getData().
     */
    private List<CommonBean> beans = new ArrayList<>();
    /**
     * The full id list read from preferences. pageIndex counts the pages already received and
     * selects which slice of pageSize ids to request next.
     */
    private List<Integer> favoriteIds = new ArrayList<>();
    /**
     * Starts as the number of stored ids and is reduced by deletions. deleteSelected uses it to
     * choose between the empty state and a reload.
     */
    private int totalCount = 0;
    private int pageSize = 30;
    private int pageIndex = 0;
    private boolean isEditMode = false;
    private boolean isAllSelected = false;
    /**
     * Set from the arguments in onViewInit. When false, the title is blank and a long press does
     * not enter edit mode.
     */
    private boolean showTitle = true;

    public static MyFavoriteFrg newInstance() {

        Bundle args = new Bundle();

        MyFavoriteFrg fragment = new MyFavoriteFrg();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The from label is passed to CommonBeanParser with each page of results.
     */
    public static MyFavoriteFrg newInstanceWithArgs(boolean isShowTitle, String from) {

        MyFavoriteFrg MyFavoriteFrg = new MyFavoriteFrg();
        Bundle args = new Bundle();
        args.putBoolean("isShowTitle", isShowTitle);
        args.putString("from", from);
        MyFavoriteFrg.setArguments(args);
        return MyFavoriteFrg;
    }

    @Override
    protected void onRightTextInit() {
        mRightTextBtn.setVisibility(View.VISIBLE);
        mRightTextBtn.setText("编辑");
    }

    @Override
    protected void onRightTextClick() {
        // The toggle is ignored while nothing is loaded, so edit mode cannot start on an empty
        // list.
        if (beans == null || beans.size() == 0) {
            return;
        }
        isEditMode = !isEditMode;
        adapter.setEditMode(listView, isEditMode);
        if (isEditMode) {
            AnalyticsManager.Ins_Analytics.sendEvent("EVENT_HISTORY_EDIT");
        }
    }

    @Override
    protected View.OnClickListener getEmptyButtonListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logged-out users are sent to phone login. Logged-in users leave this page, the
                // main activity switches to home, and tab 1 is selected when the current fragment
                // is a HomeFrg.
                if (!UserManager.getInstance().isLoggedIn()) {
                    PhoneLoginUtils.getInstance().login(10001);
                    return;
                }
                NavigationUtils.handleBack(getAct());
                MainActivity instance = MainActivity.getInstance();
                // The back navigation has already run at this point, even if no MainActivity
                // instance exists.
                if (instance == null) return;
                instance.controllerBinder.showHome();
                Fragment currentFrg = instance.controllerBinder.getCurrentFragment();
                if(currentFrg instanceof HomeFrg){
                    ((HomeFrg)currentFrg).selectTab(1);
                }

            }
        };
    }

    @Override
    protected int getEmptyIconRes() {
        return R.drawable.empty_dload_list;
    }

    @Override
    protected String getEmptyText() {
        // The empty text and the button label both follow login state, so they match what the
        // empty button does.
        return UserManager.getInstance().isLoggedIn() ? "暂无收藏记录，\n快去首页享受精彩戏曲内容吧～" : "您还没有登录，\n登录账号，查看您收藏的精彩内容";
    }

    @Override
    protected String getEmptyButtonText() {
        return UserManager.getInstance().isLoggedIn() ? "去首页" : "去登录";
    }


    private void initKeyListener() {
        if (this.getView() == null) return;
        this.getView().setFocusable(true);
        this.getView().setFocusableInTouchMode(true);
        this.getView().requestFocus();
        this.getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    if (isEditMode) {
                        onRightTextClick();
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Override
    protected View createContentView2(ViewGroup container) {
        View view = getInflater().inflate(R.layout.fragment_favorite, container, false);
        View tv_go_vip = view.findViewById(R.id.tv_go_vip);
        // VIP users do not see the upgrade prompt.
        if (UserManager.getInstance().isVip()) {
            tv_go_vip.setVisibility(View.GONE);
        } else {
            RelativeLayout.LayoutParams layoutParams =
                    (RelativeLayout.LayoutParams) tv_go_vip.getLayoutParams();
            // The bottom margin is a quarter of the height left after subtracting 45dp, the
            // navigation bar and the status bar, minus 46dp. Example at density 3, with a 1920px
            // height, a 144px navigation bar and a 72px status bar: (1920 - 135 - 144 - 72) / 4 -
            // 138 = 254.25, truncated to 254px.
            layoutParams.bottomMargin = (int) ((DeviceInfo.HEIGHT - DensityUtils2.dp2px(45f) - ScreenUtils.getNavigationBarHeight(getAct()) - ScreenUtils.getStatusBarHeight()) / 4f - DensityUtils2.dp2px(46f));

            tv_go_vip.setLayoutParams(layoutParams);
            tv_go_vip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnalyticsManager.Ins_Analytics.sendEvent("ENTER_VIP_PAGE_FROM", "收藏列表");
                    VipActivity.start(getActivity());
                }
            });
        }
        // initBottomBar must run after initListView, because it registers the edit listener on
        // adapter and passes listView to setEditMode, and both are created there.
        initListView(view);
        initBottomBar(view);
        return view;
    }

    private void initBottomBar(View view) {
        bottomContainer = view.findViewById(R.id.bottom_container);
        selectAllTv = view.findViewById(R.id.select_all_tv);
        deleteTv = view.findViewById(R.id.delete_tv);
        selectAllTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isEditMode) {
                    // Acts only in edit mode. It flips isAllSelected and asks the adapter to
                    // select or clear every row.
                    isAllSelected = !isAllSelected;
                    adapter.selectAll(listView, isAllSelected);
                    if(isAllSelected){
                        AnalyticsManager.Ins_Analytics.sendEvent("EVENT_HISTORY_ALL_SELECT");
                    }
                }
            }
        });
        deleteTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Deletion runs only in edit mode and only after the user confirms in the dialog.
                // The cancel button does nothing.
                if (!isEditMode) return;
                // 弹框弹出确认删除
                DuoDialogUtils.obtain(getAct(), R.id.common_dialog)
                        .showDefault("提示", "确定要删除吗？",
                                new DialogButton("确定", v -> {
                                    deleteSelected();
                                    AnalyticsManager.Ins_Analytics.sendEvent("EVENT_HISTORY_DELETE");
                                }),
                                new DialogButton("取消", null));


            }
        });

        adapter.setEditListener(new HistoryAdapter.HistoryEditListener() {
            @Override
            public void onEditModeChanged(boolean isEditMode) {
                // Keeps isEditMode in step with the adapter whenever the adapter reports a change.
                // If the title button does not exist yet, the bottom bar and the label are left
                // unchanged.
                MyFavoriteFrg.this.isEditMode = isEditMode;
                if (mRightTextBtn == null) return;
                bottomContainer.setVisibility(isEditMode ? View.VISIBLE : View.GONE);
                if (isEditMode) {
                    mRightTextBtn.setText("取消");
                } else {
                    mRightTextBtn.setText("编辑");
                }
            }

            @Override
            public void onSelectionChanged(boolean isSelectAll, int selectedCount) {
                isAllSelected = isSelectAll;
                selectAllTv.setText(isSelectAll ? "取消全选" : "全选");
                // With nothing selected, delete is disabled and shows a plain grey label.
                // Otherwise the label shows the count; for example, three selected gives "删除(3)".
                if (selectedCount == 0) {
                    deleteTv.setEnabled(false);
                    deleteTv.setText("删除");
                    deleteTv.setTextColor(ContextCompat.getColor(getAct(), R.color.history_del_no_enable_color));
                } else {
                    deleteTv.setEnabled(true);
                    deleteTv.setText("删除(" + selectedCount + ")");
                    deleteTv.setTextColor(ContextCompat.getColor(getAct(), R.color.history_del_color));
                }
            }
        });
        // The list starts out of edit mode. If the adapter reports this through the listener, the
        // bottom bar starts hidden.
        adapter.setEditMode(listView, false);
    }

    private void deleteSelected() {
        // The server-side unlike is sent first. The selected beans are then removed from the
        // adapter's list, that list becomes beans, and edit mode is left.
        List<Integer> selectedIds = adapter.getSelectedIds();
        CloudListMgr.getInstance().unlikeVideos(selectedIds);
        List<CommonBean> selectedBeans = adapter.getSelectedBeans();
        List<CommonBean> items = adapter.getData();
        items.removeAll(selectedBeans);
        beans = items;
        adapter.setData(items);
        adapter.setEditMode(listView, false);
        // The total is decremented on every deletion.
        totalCount -= selectedIds.size();
        // 判断是否全部删光
        if (beans.size() == 0) {
            // Example: 70 ids are stored, the first page of 30 is loaded, and all 30 are deleted.
            // totalCount drops to 40 and the list is empty with items still remaining, so the ids
            // are reread and paging restarts. Once totalCount reaches 0, the cloud favorite list
            // and the stored id string are both cleared.
            if (totalCount <= 0) {
                setState(STATE_EMPTY);
                // 删除收藏列表里的记录
                CloudListMgr.getInstance().clearCloud(CloudListMgr.ListType.FAVORITE_VIDEO);
                PrefUtils.putString("pref_video_like_ids", "");
            } else {
                loadLikeIds();
                setState(STATE_LOADING);
                loadFavoriteVideos();
            }
        } else {
            setState(STATE_SUCCESS);
        }

    }

    @Override
    protected void initData() {
        // Logged-out users get the empty state with its login button, and no request is sent.
        if (!UserManager.getInstance().isLoggedIn()) {
            setState(STATE_EMPTY);
            return;
        }
        // The ids must be loaded first, because loadFavoriteVideos reads favoriteIds.
        loadLikeIds();
        setState(STATE_LOADING);
        loadFavoriteVideos();
    }

    private void loadFavoriteVideos() {
        // No stored ids means nothing to fetch; the empty state is shown without a request.
        if (favoriteIds.size() == 0) {
            setState(STATE_EMPTY);
            return;
        }
        int counter = 0;
        StringBuilder sb = new StringBuilder();

        // 每页最多取 pageSize 个收藏 id，用 "|" 拼接
        for (int i = pageIndex * pageSize; i < favoriteIds.size(); i++) {
            sb.append(favoriteIds.get(i));
            sb.append("|");
            counter++;
            if (counter == pageSize) {
                break;
            }
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("content", sb.toString());
        DuoHttpRequestFactory.newJsonRequest().asyncJsonPost(NetworkApi.getResources(),
                params, new NetworkListeners.RemoteListener<JSONObject>() {
                    @Override
                    public void onRemoteResult(JSONObject result) {
                        // Results that arrive after the fragment has detached, or before the list
                        // view exists, are dropped.
                        if (isDetached() || listView == null) return;
                        // 获取到数据
                        pageIndex++;
                        CommonBeanList list = CommonBeanParser.getInstance().parse(result, from);
                        beans.addAll(list);
                        adapter.setData(beans);
                        setState(STATE_SUCCESS);
                        // Non-VIP users stop at 30 loaded items. Otherwise, load-more stays on
                        // while ids remain beyond the pages received; with 70 ids, after two pages
                        // 70 > 60 keeps it on, and after three 70 > 90 turns it off.
                        if(!UserManager.getInstance().isVip() && beans.size() >= 30) {
                            listView.setLoadMoreEnabled(false);
                        } else {
                            listView.setLoadMoreEnabled(favoriteIds.size() > pageIndex * pageSize);
                        }
                    }

                    @Override
                    public void onRemoteStart() {
                    }
                }, new NetworkListeners.ErrorListener() {
                    @Override
                    public void onError(HttpError httpError) {
                        // On failure, beans and pageIndex are left unchanged.
                        setState(STATE_FAILED);
                    }
                }
        );
    }

    private void loadLikeIds() {
        String likeIds = PrefUtils.getString("pref_video_like_ids", "");
        // An empty stored string returns before anything is reset, so favoriteIds, pageIndex and
        // totalCount keep their previous values.
        if (StringUtils.isEmpty(likeIds)) return;
        favoriteIds.clear();
        pageIndex = 0;
        // Splitting on an escaped "|" and skipping empty pieces handles the trailing separator.
        // Each remaining piece must parse as an int, or parseInt throws.
        String[] split = likeIds.split("\\|");
        for (int i = 0; i < split.length; i++) {
            if (!StringUtils.isEmpty(split[i])) {
                favoriteIds.add(Integer.parseInt(split[i]));
            }
        }
        totalCount = favoriteIds.size();
    }

    private void initListView(View view) {
        listView = view.findViewById(R.id.content_lv);
        listView.setRefreshable(false);
        // beans is usually empty here, so load-more starts off until the first page result turns
        // it on.
        listView.setLoadMoreEnabled(beans.size() > pageSize);
        adapter = new HistoryAdapter(getAct());
        listView.setAdapter(adapter);
        listView.setOnLoadMoreListener(new PullAndLoadListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadFavoriteVideos();
            }
        });
        adapter.setLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The long press is consumed but ignored when already editing or when the title is
                // hidden.
                if (isEditMode || !showTitle) {
                    return true;
                }
                adapter.setEditMode(listView, true);
                AnalyticsManager.Ins_Analytics.sendEvent("EVENT_HISTORY_LONG_EDIT");
                return true;
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page timing is reported only while the fragment is marked visible to the user, and
        // onPause mirrors this check.
        if (getUserVisibleHint()) {
            AnalyticsManager.Ins_Analytics.onPageStart("MyFavoriteFrg");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (getUserVisibleHint()) {
            AnalyticsManager.Ins_Analytics.onPageEnd("MyFavoriteFrg");
        }
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BaseEvent event) {
        // 更新本地的数据
        if (event instanceof CollectEvent) {
            // Removes the row whose mRid equals the event's position field from the adapter's
            // list.
            if (isDetached()) return;
            CollectEvent collectEvent = (CollectEvent) event;
            int rid = collectEvent.position;
            for (int i = 0; i < beans.size(); i++) {
                CommonBean bean = beans.get(i);
                if (rid == bean.mRid) {
                    List<CommonBean> items = adapter.getData();
                    items.remove(bean);
                    beans = items;
                    adapter.setData(beans);
                }
            }
        }

        if (event instanceof LoginSuccessEvent) {
            // After login, the ids are reread and the first page is requested.
            loadLikeIds();
            setState(STATE_LOADING);
            loadFavoriteVideos();
        }
    }

    protected void onDataReady() {
    }


    @Override
    protected String getTitle() {
        return showTitle ? "我的收藏" : "";
    }

    @Override
    protected void onViewInit(View view) {
        super.onViewInit(view);
        // newInstance passes an empty bundle, so the defaults apply: the title is shown and from
        // is set to "我的收藏". If the arguments are null, from stays null.
        Bundle arguments = getArguments();
        if (arguments != null) {
            showTitle = arguments.getBoolean("isShowTitle", true);
            from = arguments.getString("from", "我的收藏");
        }
    }
}
