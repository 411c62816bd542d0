/*
 * Keeps the folder screen's state across configuration changes: the pick config, a map from folder
 * path to its media items, the ordered list of those paths, and the loading and empty-prompt
 * flags. init runs once per instance and creates the collections. The getters hand these out by
 * reference, and the fragment fills them. onCleared drops the config and the flag and clears the
 * collections.
 */
package com.melnodex.local.ui.local;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.support.annotation.NonNull;

import com.melnodex.componentbase.local.b.LocalMedia;
import com.melnodex.componentbase.local.b.LocalPickConfig;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 本地相关的数据类
 */

public class LocalFolderViewModel extends AndroidViewModel {
    /**
     * Guards init, so a ViewModel recovered after recreation keeps its grouped data instead of
     * being reset.
     */
    private boolean initialized = false;
    private LocalPickConfig config = null;//选择设置
    private HashMap<String, ArrayList<LiveData<LocalMedia>>> folderDatas = null;
    private ArrayList<String> folderPaths = null;
    private boolean loading = false;
    /**
     * Boxed, so it is null before init and after onCleared.
     */
    private Boolean emptyPromptFlag = null;

    public LocalFolderViewModel(@NonNull Application application) {
        super(application);
    }

    LocalPickConfig getConfig(){
        return this.config;
    }

    ArrayList<String> getFolderPaths(){
        return this.folderPaths;
    }

    HashMap<String, ArrayList<LiveData<LocalMedia>>> getFolderDatas() {
        return this.folderDatas;
    }

    boolean isInitialized(){
        return this.initialized;
    }

    void init(LocalPickConfig config, boolean emptyPromptFlag) {
        // A second call is ignored, even with a different config.
        if (initialized) {
            return;
        }
        this.initialized = true;
        this.config = config;
        this.emptyPromptFlag = emptyPromptFlag;
        this.folderDatas = new HashMap<>();
        this.folderPaths = new ArrayList<>();
    }

    Boolean getEmptyPromptFlag() {
        return emptyPromptFlag;
    }

    boolean isLoading() {
        return loading;
    }

    void setLoading(boolean loading) {
        this.loading = loading;
    }

    void setEmptyPromptFlag(boolean emptyPromptFlag) {
        this.emptyPromptFlag = emptyPromptFlag;
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        config = null;
        if (folderDatas != null) {
            folderDatas.clear();
            folderDatas = null;
        }
        if (folderPaths != null) {
            folderPaths.clear();
            folderDatas = null;
        }
        emptyPromptFlag = null;
    }
}
