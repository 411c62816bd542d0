/*
 * Extends AudioEditPanel for the video page. After init it copies the panel's automatic delay into
 * smartDelay. prepareSave hides the edit views, shows the page's save dialog and starts the
 * studio's save; SaveFinishListener then hands control to the page's save task.
 */
package com.melnodex.oldboy.sing;

import android.view.ViewGroup;

import com.garretra.songstudio.LocalVideoSongStudio;

/**
 * The tuning panel of the video post-production page (volume and voice move, as on the audio
 * page), which also starts the save: the studio writes the mix and the page's save task follows.
 */
class SyncController extends AudioEditPanel {

    private final RecordVideoMakeFragment fragment;
    private final LocalVideoSongStudio videoStudio;

    long smartDelay;

    SyncController(RecordVideoMakeFragment fragment, LocalVideoSongStudio songStudio, ViewGroup rootView) {
        super(fragment.getActivity(), songStudio, rootView);
        this.fragment = fragment;
        this.videoStudio = songStudio;
    }

    @Override
    void init() {
        super.init();
        // Read after super.init so the copy takes the delay that init has set up.
        smartDelay = autoDelayTime;
    }

    void initMoveView() {
        showMoveGuide();
    }

    void prepareSave() {
        hideEditViews();
        // Without a studio, the edit views are hidden but no save starts and no dialog shows.
        if (videoStudio == null) {
            return;
        }
        if (fragment.saveDialog != null) {
            fragment.saveDialog.show();
        }
        // The finish listener is set before save is called, so a quick finish still reaches the
        // page.
        videoStudio.setOnFinishListener(new SaveFinishListener(fragment));
        videoStudio.save();
    }
}
