/*
 * Keeps the state of a local media list screen in an Android ViewModel so it outlives the view:
 * pick config, folder LiveData list, loaded items, current folder, display mode, loading flag and
 * whether more items remain. Callers seed it once through initialize, then read it through the
 * getters and update hasMore, display mode and loading through the setters. onCleared drops the
 * references when the ViewModel is discarded.
 */
package com.melnodex.local.ui.local;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.support.annotation.NonNull;

import com.melnodex.componentbase.local.b.LocalMedia;
import com.melnodex.componentbase.local.b.LocalPickConfig;

import java.util.ArrayList;
import java.util.List;

public class LocalListViewModel extends AndroidViewModel {

    /**
     * Guards initialize so state kept across view recreation is not overwritten by a later seed.
     */
    private boolean initialized = false;
    private LocalPickConfig config;
    private int displayMode = MediaAdapter.MODE_ALL;
    private String folder = null;
    private List<LiveData<LocalMedia>> folderLiveDatas = null;
    private List<LocalMedia> items = null;
    private boolean loading = false;
    private Boolean hasMore = null;

    public LocalListViewModel(@NonNull Application application) {
        super(application);
    }

    LocalPickConfig getConfig() {
        return config;
    }

    List<LiveData<LocalMedia>> getFolderLiveDatas() {
        return folderLiveDatas;
    }

    public String getFolder() {
        return folder;
    }

    boolean isHasMore() {
        // A null hasMore, as before initialize or after onCleared, counts as no more items.
        return hasMore != null && hasMore;
    }

    // Only the first call takes effect; later calls are ignored.
    void initialize(LocalPickConfig config, List<LiveData<LocalMedia>> folderLiveDatas,
                    List<LocalMedia> items, boolean hasMore, int displayMode, String folder) {
        if (initialized) {
            return;
        }
        this.initialized = true;
        this.config = config;
        // Null lists become empty ones, so the getters return non-null after initialize. Non-null
        // lists are stored by reference, so later changes to them are visible here.
        this.folderLiveDatas = folderLiveDatas == null ? new ArrayList<LiveData<LocalMedia>>() : folderLiveDatas;
        this.items = items == null ? new ArrayList<LocalMedia>() : items;
        this.hasMore = hasMore;
        this.displayMode = displayMode;
        this.folder = folder;
    }

    boolean isInitialized() {
        return initialized;
    }

    public boolean getLoading() {
        return loading;
    }

    int getDisplayMode() {
        return displayMode;
    }

    List<LocalMedia> getItems() {
        return items;
    }

    void setHasMore(Boolean hasMore) {
        this.hasMore = hasMore;
    }

    void setDisplayMode(int displayMode) {
        this.displayMode = displayMode;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // The initialized flag stays true, so a later initialize call will not refill these
        // fields.
        config = null;
        folder = null;
        folderLiveDatas = null;
        items = null;
        hasMore = null;
    }
}
