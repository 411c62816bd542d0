/*
 * Shows the viewing history as a list read from HistoryManager, with an edit mode for selecting
 * and deleting entries. The items list is the state every path shares: loadHistory appends pages
 * to it using its size as the offset, deleteSelected rebuilds it without the selected rows, and
 * HistoryChangeListener moves a changed task to the front. Edit mode is entered by a long press or
 * the right title button, and the adapter's onEditModeChanged callback mirrors it into editMode,
 * the bottom bar and the button label. The observer is added in createContentView and removed in
 * onDestroyView, and the view state is set to 4 when no rows remain and to 2 otherwise.
 */
package com.melnodex.opera.ui.view.frg;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnodex.base.func.DataCallback;
import com.melnodex.opera.R;
import com.melnodex.opera.core.config.HistoryConfig;
import com.melnodex.opera.core.observer.HistoryObserver;
import com.melnodex.opera.data.DownloadTask;
import com.melnodex.opera.data.history.HistoryManager;
import com.melnodex.opera.stats.analytics.Analytics;
import com.melnodex.opera.ui.adapter.HistoryAdapter;
import com.melnodex.opera.ui.base.LoadableFrg;
import com.melnodex.ui.widget.PullAndLoadListView;
import com.melnodex.ui.widget.duodialog.DialogButton;
import com.melnodex.ui.widget.duodialog.DuoDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 观看历史
 */
public class HistoryFrg extends LoadableFrg {

    private static final String TAG = HistoryFrg.class.getSimpleName();

    private LinearLayout bottomBar;
    private TextView selectAllText;
    private TextView deleteText;

    private boolean editMode = false;
    private boolean allSelected = false;
    private PullAndLoadListView contentList;
    private HistoryAdapter adapter;
    /**
     * Rows held by the fragment: its size is the offset of the next page request, and it is the
     * list handed to the adapter after every load, delete or history change.
     */
    private List<DownloadTask> items = new ArrayList<>();
    /**
     * Each history request asks for HistoryConfig.saveCount rows.
     */
    private int pageSize = HistoryConfig.saveCount;
    /**
     * Kept in a field so that onDestroyView removes the same instance that createContentView
     * added.
     */
    private HistoryChangeListener observer;

    public static HistoryFrg newInstance() {
        // The arguments Bundle is empty; the fragment reads nothing from it.
        HistoryFrg history = new HistoryFrg();
        Bundle args = new Bundle();
        history.setArguments(args);
        return history;
    }

    @Override
    protected View createContentView(ViewGroup parent) {
        View root = getInflater().inflate(R.layout.fragment_history, parent, false);
        initViews(root);
        initBottomBar(root);
        // A new observer is registered each time the view is created and is paired with the
        // removal in onDestroyView.
        observer = new HistoryChangeListener();
        HistoryManager.getInstance().addObserver(observer);
        return root;
    }

    private void initViews(View root) {
        contentList = root.findViewById(R.id.content_lv);
        // The list cannot be pulled to refresh, and it starts with has-more off.
        contentList.setRefreshable(false);
        contentList.setHasMore(false);
        adapter = new HistoryAdapter();
        contentList.setAdapter(adapter);
        contentList.setOnLoadMoreListener(new PullAndLoadListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadHistory();
            }
        });

        adapter.setOnItemLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // A long press only switches the adapter into edit mode when it is not already in
                // it, and always returns true so the press is consumed.
                if (!editMode) {
                    adapter.setEditMode(contentList, true);
                    Analytics.Ins_Analytics.logEvent("EVENT_HISTORY_LONG_EDIT");
                }
                return true;
            }
        });
        // The first page is requested right away, before initBottomBar attaches the selection
        // listener.
        loadHistory();
    }

    private void initBottomBar(View root) {
        bottomBar = root.findViewById(R.id.bottom_container);
        selectAllText = root.findViewById(R.id.select_all_tv);
        deleteText = root.findViewById(R.id.delete_tv);
        selectAllText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Select-all acts only in edit mode; it flips allSelected, and the adapter's
                // onSelectionChanged later sets allSelected to the real isAll value again.
                if (editMode) {
                    allSelected = !allSelected;
                    adapter.selectAll(contentList, allSelected);
                    if (allSelected) {
                        Analytics.Ins_Analytics.logEvent("EVENT_HISTORY_ALL_SELECT");
                    }
                }
            }
        });

        deleteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (editMode) {
                    // Deleting asks for confirmation first: only the confirm button runs
                    // deleteSelected, and the cancel button has no listener.
                    DuoDialog.with(getHostActivity(),
                            R.id.common_dialog)
                            .showMessage("提示", "确定要删除吗？",
                                    new DialogButton[]{new DialogButton("确定", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            deleteSelected();
                                            Analytics.Ins_Analytics.logEvent("EVENT_HISTORY_DELETE");
                                        }
                                    }), new DialogButton("取消", null)});
                }
            }
        });

        adapter.setSelectionListener(new HistoryAdapter.SelectionListener() {
            @Override
            public void onSelectionChanged(boolean isAll, int selCnt) {
                allSelected = isAll;
                selectAllText.setText(isAll ? "取消全选" : "全选");
                // The delete button shows the selection count, so three selected rows give "删除(3)"
                // in the enabled colour, while zero disables it and shows the plain label.
                if (selCnt == 0) {
                    deleteText.setEnabled(false);
                    deleteText.setText("删除");
                    deleteText.setTextColor(
                            ContextCompat.getColor(getHostActivity(), R.color.history_del_no_enable_color));
                } else {
                    deleteText.setEnabled(true);
                    deleteText.setText("删除(" + selCnt + ")");
                    deleteText.setTextColor(
                            ContextCompat.getColor(getHostActivity(), R.color.history_del_color));
                }
            }

            @Override
            public void onEditModeChanged(boolean bOn) {
                // editMode follows the adapter, so toggles made through the adapter, such as a
                // long press, keep the bottom bar and title button in step.
                editMode = bOn;
                bottomBar.setVisibility(bOn ? View.VISIBLE : View.GONE);
                if (bOn) {
                    rightButton.setText("取消");
                } else {
                    rightButton.setText("编辑");
                }
            }
        });

        // Puts the adapter into non-edit mode once the selection listener is attached.
        adapter.setEditMode(contentList, false);
    }

    /**
     * Deletes the selected rows from HistoryManager, then rebuilds items from the adapter's data,
     * keeping each row not in the selection as judged by contains, and leaves edit mode.
     */
    private void deleteSelected() {
        List<DownloadTask> sels = adapter.getSelectedItems();
        HistoryManager.getInstance().deleteItems(sels);
        List<DownloadTask> all = adapter.getData();
        items.clear();
        for (DownloadTask item : all) {
            if (!sels.contains(item)) {
                items.add(item);
            }
        }
        adapter.setData(items);
        adapter.setEditMode(contentList, false);
        if (this.items.size() == 0) {
            setState(4);
        } else {
            setState(2);
        }
    }


    /**
     * Requests the next page starting at items.size(), so with 20 rows loaded the request starts
     * at offset 20; a null result leaves the list unchanged but still refreshes the adapter and
     * view state.
     */
    public void loadHistory() {
        HistoryManager.getInstance().loadItems(items.size(), pageSize, new DataCallback<List<DownloadTask>>() {
            @Override
            public void onData(List<DownloadTask> data) {
                if (data != null) {
                    items.addAll(data);
                }
                adapter.setData(items);
                // After new data is set, edit mode is applied again on the adapter when the
                // fragment is in it.
                if (editMode) {
                    adapter.setEditMode(contentList, true);
                }
                if (items.size() == 0) {
                    setState(4);
                } else {
                    setState(2);
                }
            }

            @Override
            public void onError(String error) {
                // A failed load turns off has-more on the list.
                contentList.setHasMore(false);
            }
        });
    }

    @Override
    protected void onRightButtonClick() {
        // The edit button does nothing while there are no rows.
        if (items == null || items.size() == 0) {
            return;
        }
        editMode = !editMode;
        adapter.setEditMode(contentList, editMode);
        if (editMode) {
            Analytics.Ins_Analytics.logEvent("EVENT_HISTORY_EDIT");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void bindBackKey() {
        if (getView() != null) {
            getView().setFocusable(true);
            getView().setFocusableInTouchMode(true);
            getView().requestFocus();
            getView().setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    boolean consume = true;
                    if (keyCode == KeyEvent.KEYCODE_BACK
                            && event.getAction() == KeyEvent.ACTION_UP) {
                        if (editMode) {
                            onRightButtonClick();
                        } else {
                            consume = false;
                        }
                    } else {
                        consume = false;
                    }
                    return consume;
                }
            });
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        HistoryManager.getInstance().removeObserver(observer);
    }

    @Override
    protected String getTitle() {
        return "浏览历史";
    }

    @Override
    protected String getEmptyText() {
        return "暂无观看记录";
    }

    @Override
    protected void initRightButton() {
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setText("编辑");
    }

    @Override
    protected void reset() {

    }

    private class HistoryChangeListener implements HistoryObserver {

        /**
         * Posts the change to the UI thread so that items and the adapter are changed there.
         */
        @Override
        public void onHistoryChanged(final DownloadTask task) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // move the item to first position
                    for (int i = 0; i < items.size(); i++) {
                        DownloadTask item = items.get(i);
                        // A row counts as the same entry only when both id and parentId match.
                        if (item.id == task.id && item.parentId == task.parentId) {
                            items.remove(i);
                        }
                    }
                    // The changed task is inserted at position 0, making it the first row shown.
                    items.add(0, task);
                    adapter.setData(items);
                }
            });
        }
    }
}
