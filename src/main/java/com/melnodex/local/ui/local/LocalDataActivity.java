/*
 * Hosts a local media screen with two tabs, a full media list and a folder list, plus a container
 * that overlays one folder's list when a folder is opened. The pick config reaches it through
 * DataHolder under an int key and is kept in LocalDataViewModel, which also holds the current mode
 * and folder title and owns the scan task, so they outlive activity recreation. ScanCallback
 * forwards scan events from that task to every live fragment, holding back items that arrive
 * before the fragments are loading. Back presses go through the overridden finish, which closes an
 * open folder first, asks for confirmation when items are selected, and otherwise reports an empty
 * result and closes.
 */
package com.melnodex.local.ui.local;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.melnodex.common.permission.PermissionDialog;
import com.melnodex.common.ui.base.BaseActivity;
import com.melnodex.common.ui.view.CommonDialog;
import com.melnodex.common.ui.view.PagerSlidingTabStrip;
import com.melnodex.common.util.DataHolder;
import com.melnodex.common.util.StatusBarUtil;
import com.melnodex.common.util.ToastUtil;
import com.melnodex.componentbase.local.b.LocalMedia;
import com.melnodex.componentbase.local.b.LocalPickConfig;
import com.melnodex.local.R;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.runtime.Permission;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LocalDataActivity extends BaseActivity {
    /**
     * Intent extra that carries the int key returned by DataHolder.put in start; onCreate reads it
     * and removes the config stored under it.
     */
    private static final String objectIdentifyKey = "key_object_identify";
    /**
     * Tags are passed into fragment arguments at creation so restoreFragments can match the
     * fragments the FragmentManager brings back after recreation.
     */
    private static final String localListFragmentTag = "mLocalListFragment";
    private static final String localFolderFragmentTag = "mLocalFolderFragment";
    private static final String localFolderListFragmentTag = "mLocalFolderListFragment";
    /**
     * Mode values shared with LocalDataViewModel, whose mode starts as modeRoot; switchMode acts
     * only on these two and ignores any other value.
     */
    final static int modeRoot = 1;
    final static int modeFolder = 2;
    private LocalDataViewModel viewModel;
    private TextView titleTextView;
    private View scanLayout;
    private View scanBottomLine;
    private TextView scanTextView;
    private FrameLayout folderListContainer;
    private LocalListFragment localListFragment = null;
    private LocalFolderFragment localFolderFragment = null;
    private LocalListFragment folderListFragment = null;//选中文件夹后展示的列表
    /**
     * Exit confirmation dialog; finish replaces any earlier one before showing a new one, and
     * onDestroy dismisses it.
     */
    private CommonDialog commonDialog = null;

    public static void start(Context context, LocalPickConfig config) {
        Intent intent = new Intent(context, LocalDataActivity.class);
        // The config object goes into DataHolder rather than the intent, so only the returned int
        // key travels as an extra.
        int identify = DataHolder.put(config);
        intent.putExtra(objectIdentifyKey, identify);
        context.startActivity(intent);
    }

    /**
     * Stores the mode and title in the view model first so initViews can replay them after
     * recreation, then shows or hides the folder overlay. Returns without doing anything until the
     * view model, title view, overlay container and main list fragment all exist.
     */
    private void switchMode(int mode, String title, String key, List<LiveData<LocalMedia>> items) {
        if (viewModel == null || titleTextView == null || folderListContainer == null ||
                localListFragment == null)
            return;
        viewModel.setModeAndFolder(mode, title);
        if (mode == modeRoot) {
            titleTextView.setText(title);
            folderListContainer.setVisibility(View.GONE);
            if (folderListFragment != null) {
                getSupportFragmentManager().beginTransaction().remove(folderListFragment)
                        .commitAllowingStateLoss();
                // Carries the overlay's select mode back to the main list before the overlay is
                // dropped, then refreshes so selections made inside the folder show up in the main
                // list.
                localListFragment.setSelectMode(folderListFragment.getSelectMode());
                localListFragment.refreshItems();
                folderListFragment = null;
            }
        } else if (mode == modeFolder) {
            titleTextView.setText(title);
            folderListContainer.setVisibility(View.VISIBLE);
            // An existing overlay fragment, such as one restored after recreation, is reused as
            // is; key and items are only used when a new one is made here.
            if (folderListFragment == null) {
                folderListFragment = LocalListFragment.newInstance(viewModel.getConfig(),
                        localListFragment.getSelectMode(), key, localFolderListFragmentTag, items,
                        viewModel.getConfig().getSelectedItems(),
                        viewModel.isScanning());
            }
            if (!folderListFragment.isAdded()) {
                FragmentManager manager = getSupportFragmentManager();
                FragmentTransaction transaction = manager.beginTransaction();
                // The transaction tag is the class name, while restoreFragments matches fragments
                // by the tag kept in their arguments instead.
                transaction.replace(R.id.folder_list_fl, folderListFragment,
                        folderListFragment.getClass().getName());
                transaction.commitAllowingStateLoss();
            }
        }
    }

    private void initViews() {
        PagerSlidingTabStrip tabStrip = findViewById(R.id.tab_view);
        ViewPager viewPager = findViewById(R.id.pager_vp);
        View titleView = findViewById(R.id.title_view);
        scanLayout = findViewById(R.id.scan_ll);
        scanBottomLine = findViewById(R.id.line_scan_bottom_view);
        scanTextView = findViewById(R.id.scan_tv);
        folderListContainer = findViewById(R.id.folder_list_fl);
        titleTextView = findViewById(R.id.title_name_tv);
        titleView.setBackgroundColor(viewModel.getConfig().getColor());
        StatusBarUtil.setColor(this, viewModel.getConfig().getColor(), 0);
        // Replays the stored mode; on first start it is modeRoot with the main title, so this only
        // sets the title and hides the overlay.
        switchMode(viewModel.getMode(), viewModel.getCurrentFolder(), null, null);
        // Page 0 is the main list and page 1 the folder fragment; the tab titles come from the
        // view model in the same positions.
        viewPager.setAdapter(new LocalDataTabAdapter(getSupportFragmentManager(),
                viewModel.getTabTitles(), new Fragment[]{localListFragment, localFolderFragment}));
        tabStrip.setIndicatorColor(viewModel.getConfig().getColor());
        tabStrip.setTabSelectTextColor(viewModel.getConfig().getColor());
        tabStrip.setViewPager(viewPager);
        viewPager.setCurrentItem(0);
        findViewById(R.id.title_back_iv).setOnClickListener(this::onBackClicked);
    }

    /**
     * Left button of the exit dialog: in select mode it reports false with an empty list, then
     * calls the base finish directly so the overridden back handling is skipped.
     */
    private void discardAndFinish(CommonDialog dialog) {
        if (viewModel != null && viewModel.getConfig().getMode() == LocalPickConfig.PAGE_TYPE_SELECT
                && viewModel.getConfig().getResultCallback() != null) {
            viewModel.getConfig().getResultCallback().onResult(false, new ArrayList<>());
        }
        super.finish();
        dialog.dismiss();
    }

    private void onBackClicked(View view) {
        finish();
    }

    /**
     * Skips the check while a scan is already running, such as after recreation, so startScan is
     * not called again.
     */
    private void checkStoragePermission() {
        if (viewModel.isScanning()) return;
        if (!AndPermission.hasPermissions(this, Permission.Group.STORAGE)) {
            // Without storage access a non-cancelable dialog is shown; its cancel button closes
            // the screen through the overridden finish.
            new PermissionDialog.PermissionDialogBuilder(this).setCancelable(false)
                    .setMessage("当前状态无法读取文件，请在设置应用权限中允许使用存储权限")
                    .setPermissionType(1)
                    .setCancelListener(new CommonDialog.DialogClickListener() {
                        @Override
                        public void onClick(CommonDialog dialog) {
                            finish();
                        }
                    }).show();
        } else {
            viewModel.startScan();
        }
    }

    /**
     * Receives events from the scan task and forwards them to the main list, the folder fragment
     * and, if open, the folder overlay. ready turns true once a batch has been handed to fragments
     * that are loading; until then batches collect in pendingItems.
     */
    private class ScanCallback extends ScanLocalDataTask.ScanListener {
        private boolean ready = false;
        private int retryCount = 0;
        // items received before the fragments were ready to show them
        private List<LiveData<LocalMedia>> pendingItems;
        private Handler retryHandler = null;

        /**
         * Error path: hides the scan bar, shows a failure toast and passes msg and code on to each
         * fragment that exists.
         */
        @Override
        void log(String msg, int code) {
            super.log(msg, code);
            if (scanLayout != null && scanBottomLine != null) {
                scanLayout.setVisibility(View.GONE);
                scanBottomLine.setVisibility(View.GONE);
            }
            ToastUtil.showShort("获取数据失败");
            if (localListFragment != null && localFolderFragment != null) {
                localListFragment.onLoadStarted(msg, code);
                localFolderFragment.onFolderChanged(msg, code);
            }
            if (folderListFragment != null) {
                folderListFragment.onLoadStarted(msg, code);
            }
        }

        /**
         * If no batch has reached the fragments yet, completion is deferred through waitUntilReady
         * so buffered items get a chance to be delivered first.
         */
        @Override
        void onFinish() {
            super.onFinish();
            if (!ready) {
                waitUntilReady();
            } else {
                if (scanLayout != null && scanBottomLine != null) {
                    scanLayout.setVisibility(View.GONE);
                    scanBottomLine.setVisibility(View.GONE);
                }
                if (localListFragment != null && localFolderFragment != null) {
                    localListFragment.onAllDataLoaded();
                    localFolderFragment.onAllDataLoaded();
                }
                if (folderListFragment != null) {
                    folderListFragment.onAllDataLoaded();
                }
                // Drops any retry still queued so it cannot call onFinish a second time after
                // completion.
                if (retryHandler != null) {
                    retryHandler.removeCallbacksAndMessages(null);
                    retryHandler = null;
                }
                // Resets the buffer, retry count and ready flag so the same callback can serve
                // another scan.
                ready = false;
                pendingItems = null;
                retryCount = 0;
            }
        }

        /**
         * Buffers the batch when the total is zero or either tab fragment is missing or not
         * loading; otherwise prepends anything buffered and delivers the combined list.
         */
        @Override
        void onProgress(List<LiveData<LocalMedia>> items, int allCount, int index) {
            if (allCount == 0 || localListFragment == null || localFolderFragment == null ||
                    !localListFragment.isLoading() || !localFolderFragment.isLoading()) {
                if (pendingItems == null) {
                    pendingItems = new ArrayList<>();
                }
                pendingItems.addAll(items);
                return;
            }
            ready = true;
            // The identity check matters when waitUntilReady replays pendingItems itself as items:
            // without it the buffer would be prepended to itself, doubling every entry.
            if (pendingItems != null && items != pendingItems) {
                if (items == null) {
                    items = new ArrayList<>();
                }
                items.addAll(0, pendingItems);
                pendingItems = null;
            }
            // The label shows index out of allCount, e.g. index 30 with allCount 120 reads
            // (30/120).
            if (scanTextView != null)
                scanTextView.setText(String.format(Locale.getDefault(), "正在扫描... (%d/%d)", index, allCount));
            // An empty batch still sets ready and updates the label but is not passed to the
            // fragments.
            if (viewModel != null && items != null && items.size() > 0) {
                localListFragment.onDataAdded(items, allCount, index);
                localFolderFragment.onDataAdded(items, allCount, index);
                if (folderListFragment != null)
                    folderListFragment.onDataAdded(items, allCount, index);
            }
        }

        /**
         * Shows the scan bar with a plain scanning label, without counts, and notifies each
         * fragment that exists.
         */
        @Override
        void onStart() {
            super.onStart();
            if (scanLayout != null && scanBottomLine != null && scanTextView != null) {
                scanLayout.setVisibility(View.VISIBLE);
                scanBottomLine.setVisibility(View.VISIBLE);
                scanTextView.setText("正在扫描...");
            }
            if (localListFragment != null && localFolderFragment != null) {
                localListFragment.onLoadFinished();
                localFolderFragment.onLoadFinished();
                if (folderListFragment != null) {
                    folderListFragment.onLoadFinished();
                }
            }
        }

        /**
         * Shows the label at 0 out of count before any batch arrives and passes count to each
         * fragment.
         */
        @Override
        void onTotalCount(int count) {
            super.onTotalCount(count);
            if (scanLayout != null && scanBottomLine != null && scanTextView != null) {
                scanLayout.setVisibility(View.VISIBLE);
                scanBottomLine.setVisibility(View.VISIBLE);
                scanTextView.setText(String.format(Locale.getDefault(), "正在扫描... (%d/%d)", 0, count));
            }
            if (localListFragment != null && localFolderFragment != null) {
                localListFragment.onLoadStopped(count);
                localFolderFragment.onLoadStopped(count);
                if (folderListFragment != null) {
                    folderListFragment.onLoadStopped(count);
                }
            }
        }

        // retries every 200 ms, at most 10 times, until the fragments can take the pending items
        void waitUntilReady() {
            // On the 11th call ready is forced and onFinish runs even if the fragments never
            // started loading; in that case onFinish clears the buffer without delivering it.
            ++retryCount;
            if (retryCount > 10) {
                ready = true;
                onFinish();
            } else {
                if (viewModel == null || localListFragment == null || localFolderFragment == null ||
                        !localListFragment.isLoading() || !localFolderFragment.isLoading()) {
                    if (retryHandler == null)
                        retryHandler = new Handler(Looper.getMainLooper());
                    retryHandler.postDelayed(this::waitUntilReady, 200);
                } else {
                    if (pendingItems != null && pendingItems.size() > 0) {
                        // Replays the whole buffer as one batch, with its size as both total and
                        // index, so the label reads (n/n).
                        onProgress(pendingItems, pendingItems.size(), pendingItems.size());
                    }
                    ready = true;
                    onFinish();
                }
            }
        }
    }

    /**
     * After recreation the FragmentManager already holds the old fragments; matching them by the
     * tag in their arguments keeps these fields on the live instances instead of making
     * duplicates. Any fragment not found is created fresh, the main list in MediaAdapter.MODE_ALL.
     */
    private void restoreFragments() {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (Fragment fragment : fragments) {
            if (LocalListFragment.matchesTag(localListFragmentTag, fragment.getArguments())) {
                localListFragment = (LocalListFragment) fragment;
            } else if (LocalListFragment.matchesTag(localFolderFragmentTag, fragment.getArguments())) {
                localFolderFragment = (LocalFolderFragment) fragment;
            } else if (LocalFolderFragment.matchesTag(localFolderListFragmentTag, fragment.getArguments())) {
                folderListFragment = (LocalListFragment) fragment;
            }
        }
        if (localListFragment == null) {
            localListFragment = LocalListFragment.newInstance(viewModel.getConfig(),
                    MediaAdapter.MODE_ALL, null, localListFragmentTag, null,
                    viewModel.getConfig().getSelectedItems(), viewModel.isScanning());
        }
        if (localFolderFragment == null) {
            localFolderFragment = LocalFolderFragment.newInstance(viewModel.getConfig(),
                    localFolderFragmentTag, viewModel.isScanning());
        }
    }

    /**
     * Opens a folder overlay titled by the last path segment. Examples: a/b/Camera gives Camera;
     * a/b/ gives b because split drops trailing empty strings; a single slash splits to no
     * elements, so the length check leaves the title empty. A null item list does nothing.
     */
    public void openFolder(String path, List<LiveData<LocalMedia>> items) {
        if (items == null)
            return;
        String folder = "";
        if (path == null) {
            path = "";
        }
        String[] keys = path.split("/");
        if (keys.length >= 1) {
            folder = keys[keys.length - 1];
        }
        switchMode(modeFolder, folder, path, items);
    }

    /**
     * In select mode reports true with the current selection, then closes through the base finish
     * so no confirmation dialog appears.
     */
    public void saveAndFinish() {
        if (viewModel != null && viewModel.getConfig().getMode() == LocalPickConfig.PAGE_TYPE_SELECT
                && viewModel.getConfig().getResultCallback() != null) {
            viewModel.getConfig().getResultCallback().onResult(true, viewModel.getConfig().getSelectedItems());
        }
        super.finish();
    }

    /**
     * Handles every close request, including the back arrow and the permission dialog's cancel, in
     * order: an open folder overlay returns to the root list, a non-empty selection asks for
     * confirmation, otherwise an empty false result is reported in select mode and the activity
     * closes.
     */
    @Override
    public void finish() {
        if (folderListFragment != null) {//已经显示了选中的文件夹内容，应该显示根目录
            switchMode(modeRoot, viewModel.getTitle(), null, null);
        } else if (viewModel.getConfig().getSelectedItems() != null
                && viewModel.getConfig().getSelectedItems().size() > 0) {//展示确定是否退出
            // Any earlier dialog is dismissed and dropped so two never stack up.
            if (commonDialog != null) {
                if (commonDialog.isShowing()) {
                    commonDialog.dismiss();
                }
                commonDialog = null;
            }
            commonDialog = new CommonDialog.Builder(mActivity)
                    .setMessage("确定不保存当前操作？")
                    .setLeftButton("确定", this::discardAndFinish)
                    .setRightButton("取消", null).create();
            commonDialog.show();
        } else {//直接退出
            if (viewModel != null && viewModel.getConfig().getMode() == LocalPickConfig.PAGE_TYPE_SELECT
                    && viewModel.getConfig().getResultCallback() != null) {
                viewModel.getConfig().getResultCallback().onResult(false, new ArrayList<>());
            }
            super.finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning with request code 1001 reruns the permission check, which starts the scan if
        // access is now granted.
        if (requestCode == 1001) {
            checkStoragePermission();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view model survives recreation, so the config is read from DataHolder only on first
        // creation; init replaces a null config with a default one.
        viewModel = ViewModelProviders.of(this).get(LocalDataViewModel.class);
        if (!viewModel.isInitialized()) {
            int identify = getIntent().getIntExtra(objectIdentifyKey, -1);
            LocalPickConfig config = (LocalPickConfig) DataHolder.remove(identify);
            viewModel.init(config);
        }
        // A new listener is set on each creation so scan events reach this instance's views and
        // fragments rather than those of a destroyed one.
        viewModel.setScanListener(new ScanCallback());
        restoreFragments();
        // The theme is applied before setContentView so the inflated layout uses it.
        if (viewModel.getConfig().getThemeRes() != 0) {
            setTheme(viewModel.getConfig().getThemeRes());
        }
        setContentView(R.layout.local_activity_local_list);
        // initViews needs the fragments set up by restoreFragments to build the pager adapter.
        initViews();
        checkStoragePermission();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dropping these references makes a late scan callback skip its fragment calls through its
        // null checks.
        localListFragment = null;
        localFolderFragment = null;
        folderListFragment = null;
        if (commonDialog != null) {
            if (commonDialog.isShowing()) {
                commonDialog.dismiss();
            }
            commonDialog = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Foreground state is forwarded to the scan task on every pause and resume.
        viewModel.setForeground(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        viewModel.setForeground(true);
    }
}
