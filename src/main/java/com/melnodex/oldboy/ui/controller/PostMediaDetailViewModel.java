/*
 * Holds a media list with a selected item and index, and empties and drops them when the framework
 * clears the view model.
 */
package com.melnodex.oldboy.ui.controller;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.support.annotation.NonNull;

import com.melnodex.oldboy.data.bean.PostMediaBean;

import java.util.List;

public class PostMediaDetailViewModel extends AndroidViewModel {
    /**
     * Starts at -1, before any index is stored.
     */
    public int selectedIndex = -1;
    public List<PostMediaBean> mediaList = null;
    public PostMediaBean selectedMedia = null;

    public PostMediaDetailViewModel(@NonNull Application application) {
        super(application);
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // clear empties the list object itself, so any other holder of the same list sees it
        // emptied.
        if (mediaList != null) {
            mediaList.clear();
            mediaList = null;
        }

        if (selectedMedia != null) {
            selectedMedia = null;
        }
    }
}
