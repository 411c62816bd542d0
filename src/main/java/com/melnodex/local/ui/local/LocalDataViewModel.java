/*
 * Keeps the pick config, screen and tab titles, the current mode and folder title, and the scan
 * task for LocalDataActivity so they survive recreation. init runs once and prepares all of them;
 * the activity then sets a listener, starts the scan and reports foreground changes, and onCleared
 * destroys the task when the owner is gone for good.
 */
package com.melnodex.local.ui.local;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.support.annotation.NonNull;

import com.melnodex.componentbase.local.b.LocalMedia;
import com.melnodex.componentbase.local.b.LocalPickConfig;
import com.melnodex.local.model.ImageItem;
import com.melnodex.local.model.VideoItem;

import java.util.List;

public class LocalDataViewModel extends AndroidViewModel {
    private boolean initialized = false;
    private LocalPickConfig config;
    private String title = null;
    private String[] tabTitles = null;
    private int mode = LocalDataActivity.modeRoot;
    private String currentFolder = null;
    private ScanLocalDataTask scanTask = null;

    public LocalDataViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * Cleans the selected list in place: nulls are removed with i stepped back so the next element
     * is not skipped, e.g. [A, null, B] removes index 1 and then checks B at index 1. Type 1
     * entries become VideoItem and type 2 ImageItem unless already so; other types stay unchanged.
     */
    private void wrapItems() {
        List<LocalMedia> items = config.getSelectedItems();
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                LocalMedia media = items.get(i);
                if (media == null) {
                    items.remove(i);
                    --i;
                    continue;
                }
                if (media.getType() == 1) {
                    if (!(media instanceof VideoItem))
                        items.set(i, new VideoItem(media));
                } else if (media.getType() == 2) {
                    if (!(media instanceof ImageItem))
                        items.set(i, new ImageItem(media));
                }
            }
        }
    }

    private void initTitles() {
        // Flags 1 and 3 have their own titles; 2 and any other value share the default branch.
        // Each screen title also depends on whether the config is in select mode.
        switch (config.getFlags()) {
            case 1: {
                title = config.getMode() == LocalPickConfig.PAGE_TYPE_SELECT
                        ? "选择视频" : "本地视频";
                tabTitles = new String[]{"视频", "文件夹"};
                break;
            }
            case 2:
            default: {
                title = config.getMode() == LocalPickConfig.PAGE_TYPE_SELECT
                        ? "选择图片" : "本地图片";
                tabTitles = new String[]{"图片", "文件夹"};
                break;
            }
            case 3: {
                title = config.getMode() == LocalPickConfig.PAGE_TYPE_SELECT
                        ? "选择图片和视频" : "本地图片和视频";
                tabTitles = new String[]{"相册", "文件夹"};
                break;
            }
        }
    }

    void setModeAndFolder(int mode, String currentFolder) {
        this.mode = mode;
        this.currentFolder = currentFolder;
    }

    LocalPickConfig getConfig() {
        return config;
    }

    int getMode() {
        return mode;
    }

    String getCurrentFolder() {
        return currentFolder;
    }

    boolean isScanning() {
        // True only when a task exists and reports that it has scanned.
        return scanTask != null && scanTask.hasScan();
    }

    /**
     * Runs only once per view model; a null config is replaced by a default build so the getters
     * have a config to read.
     */
    void init(LocalPickConfig config) {
        if (isInitialized()) return;
        initialized = true;
        this.config = config;
        if (this.config == null) {
            this.config = new LocalPickConfig.Builder().build();
        }
        wrapItems();
        initTitles();
        mode = LocalDataActivity.modeRoot;
        // The root folder title starts as the screen title, which the activity's initViews then
        // shows through switchMode.
        currentFolder = title;
        scanTask = new ScanLocalDataTask(this.config);
        // The task starts in the foreground state before the activity's onResume reports it.
        scanTask.setForeground(true);
    }

    boolean isInitialized() {
        return initialized;
    }

    void setForeground(boolean foreground) {
        if (scanTask == null)
            return;
        scanTask.setForeground(foreground);
    }

    void setScanListener(ScanLocalDataTask.ScanListener listener) {
        if (scanTask != null)
            scanTask.setScanLocalDataListener(listener);
    }

    void startScan() {
        if (scanTask == null)
            return;
        scanTask.start();
    }

    String[] getTabTitles() {
        return tabTitles;
    }

    String getTitle() {
        return title;
    }

    /**
     * Releases the titles, config and scan task once the owning activity is finished for good, not
     * on recreation.
     */
    @Override
    protected void onCleared() {
        super.onCleared();
        title = null;
        tabTitles = null;
        config = null;
        currentFolder = null;
        if (scanTask != null) {//释放资源占用
            scanTask.destory();
            scanTask = null;
        }
        System.gc();
    }
}
