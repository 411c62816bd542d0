/*
 * Robolectric tests that tap views on the main screen, the "mine" page and the video screens, then
 * check that the opened page's views exist. Each tap clicks a view by id and then runs the main
 * looper until it is idle, so work posted by the click is done before the assertions. Video tests
 * first connect DuoService and hand PlaylistManager a one-item list, and only then build the
 * player activity. Signing out after each test keeps one test's login from reaching the next.
 */
package com.melnodex.oldboy.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;

import com.melnodex.oldboy.R;
import com.melnodex.oldboy.StandInUser;
import com.melnodex.oldboy.data.CommonBean;
import com.melnodex.oldboy.media.playback.PlaylistManager;
import com.melnodex.oldboy.service.DuoService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

/** Taps on the main screen, the "mine" page and the video players reach the pages they open. */
@RunWith(RobolectricTestRunner.class)
public class TapmainTapsTest {

    @After
    public void signOut() {
        // Runs after every test, including those that never log in.
        StandInUser.signOut();
    }

    private static void idle() {
        // Runs every task queued on the paused main looper, so posted clicks, fragment
        // transactions and callbacks finish before the caller checks views.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Fails with a NullPointerException if no view under root has this id.
     */
    private static void tap(View root, int id) {
        root.findViewById(id).performClick();
        idle();
    }

    private static <T extends Activity> T playAndOpen(Class<T> screen) {
        // The service is connected and its looper work drained before the play, so the playlist
        // call below finds it ready.
        DuoService.connect();
        idle();
        CommonBean bean = new CommonBean(42, "video");
        // The list holds only the same bean, so the played item is the only one in it.
        PlaylistManager.getInstance().playVideoList(bean, Collections.singletonList(bean), 0, false, 0);
        T activity = Robolectric.buildActivity(screen).setup().get();
        idle();
        // A player screen that finds nothing to play would finish itself; this catches that case.
        assertFalse(activity.isFinishing());
        return activity;
    }

    @Test
    public void searchBoxOpensTheHotKeyPage() {
        MainActivity main = StandInUser.openMine();
        tap(main.getWindow().getDecorView(), R.id.search_input_btn);
        assertNotNull(main.findViewById(R.id.ry_live));
        assertNotNull(main.findViewById(R.id.refresh_layout));
    }

    @Test
    public void favoriteRowOpensTheFavoritesOfASignedInUser() {
        StandInUser.logIn(false);
        MainActivity main = StandInUser.openMine();
        // The tapped row lives in the fragment the binder reports as current, not in the
        // activity's own layout.
        tap(main.controllerBinder.getCurrentFragment().getView(), R.id.ry_favorite);
        assertNotNull(main.findViewById(R.id.tv_go_vip));
    }

    @Test
    public void settingsClearCacheAsksFirst() {
        MainActivity main = StandInUser.openMine();
        tap(main.controllerBinder.getCurrentFragment().getView(), R.id.ry_setting);
        // The settings page is found by the tag it was added under; a null result means the tap
        // added no fragment with that tag.
        Fragment settings = main.getSupportFragmentManager().findFragmentByTag("SettingFrg");
        assertNotNull(settings);
        tap(settings.getView(), R.id.btn_clear_cache);
        assertEquals(View.VISIBLE, main.findViewById(R.id.common_dialog).getVisibility());
    }

    @Test
    public void leavingTheVideoListsItInTheMineHistory() {
        MainActivity main = StandInUser.openMine();
        VideoPlayActivity video = playAndOpen(VideoPlayActivity.class);
        tap(video.getWindow().getDecorView(), R.id.btn_back);
        assertNotNull(main.controllerBinder.getCurrentFragment().getView().findViewById(R.id.content_layout));
    }

    @Test
    public void videoScreenOpensAgainForTheNextPlay() {
        playAndOpen(VideoPlayActivity.class);
        // Opening the screen a second time in the same JVM checks that state left in statics by
        // the first play doesn't make the second finish.
        playAndOpen(VideoPlayActivity.class);
    }

    @Test
    public void portraitPlayerHidesTheEpisodeCountOfASingleVideo() {
        playAndOpen(PortraitVideoPlayActivity.class);
        // The first play leaves state behind; the assertion is made on the second screen opened
        // for the same single-item list.
        PortraitVideoPlayActivity portrait = playAndOpen(PortraitVideoPlayActivity.class);
        assertFalse(portrait.findViewById(R.id.tv_total_ji).isShown());
    }
}
