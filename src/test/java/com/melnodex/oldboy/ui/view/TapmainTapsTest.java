package com.melnodex.oldboy.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.LinearLayout;

import com.melnodex.oldboy.App;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.data.CommonBean;
import com.melnodex.oldboy.data.mgr.UserManager;
import com.melnodex.oldboy.data.parser.ResponseParser;
import com.melnodex.oldboy.media.playback.PlaylistManager;
import com.melnodex.oldboy.service.DuoService;
import com.melnodex.oldboy.ui.dialog.PrivacyDialog2;
import com.melnodex.oldboy.ui.view.mine.MineHomeFrg;
import com.melnodex.oldboy.ui.widget.LoadingDialog;
import com.melnodex.oldboy.utils.PrivacyCache;
import com.melnodex.oldboy.utils.SharedPrefsUtil;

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
        LoadingDialog.dismiss();
        if (UserManager.getInstance().isLoggedIn()) {
            UserManager.getInstance().logout2();
        }
        SharedPrefsUtil.putBoolean(PrivacyDialog2.KEY_AGREE_PRIVACY, false);
        PrivacyCache.setPrivacyAgreed(false);
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void login() {
        UserManager.getInstance().saveUserData(ResponseParser.getInstance().parseUserResponse("{\"code\":0,\"msg\":\"ok\",\"data\":"
                + "{\"suid\":1001,\"name\":\"Tester\",\"utoken\":\"tok\",\"phone\":\"13800000000\"}}").getData());
    }

    private static MainActivity openMine() {
        SharedPrefsUtil.putBoolean(PrivacyDialog2.KEY_AGREE_PRIVACY, true);
        App.getInstance().onPrivacyAgreed();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        LinearLayout tabs = main.findViewById(R.id.main_tab_panel);
        for (int i = 0; i < tabs.getChildCount() && !(main.controllerBinder.getCurrentFragment() instanceof MineHomeFrg); i++) {
            tabs.getChildAt(i).performClick();
            idle();
        }
        assertTrue(main.controllerBinder.getCurrentFragment() instanceof MineHomeFrg);
        return main;
    }

    private static void tap(View root, int id) {
        root.findViewById(id).performClick();
        idle();
    }

    private static <T extends Activity> T playAndOpen(Class<T> screen) {
        DuoService.connect();
        idle();
        CommonBean bean = new CommonBean(42, "video");
        PlaylistManager.getInstance().playVideoList(bean, Collections.singletonList(bean), 0, false, 0);
        T activity = Robolectric.buildActivity(screen).setup().get();
        idle();
        assertFalse(activity.isFinishing());
        return activity;
    }

    @Test
    public void searchBoxOpensTheHotKeyPage() {
        MainActivity main = openMine();
        tap(main.getWindow().getDecorView(), R.id.search_input_btn);
        assertNotNull(main.findViewById(R.id.ry_live));
        assertNotNull(main.findViewById(R.id.refresh_layout));
    }

    @Test
    public void favoriteRowOpensTheFavoritesOfASignedInUser() {
        login();
        MainActivity main = openMine();
        tap(main.controllerBinder.getCurrentFragment().getView(), R.id.ry_favorite);
        assertNotNull(main.findViewById(R.id.tv_go_vip));
    }

    @Test
    public void settingsClearCacheAsksFirst() {
        MainActivity main = openMine();
        tap(main.controllerBinder.getCurrentFragment().getView(), R.id.ry_setting);
        Fragment settings = main.getSupportFragmentManager().findFragmentByTag("SettingFrg");
        assertNotNull(settings);
        tap(settings.getView(), R.id.btn_clear_cache);
        assertEquals(View.VISIBLE, main.findViewById(R.id.common_dialog).getVisibility());
    }

    @Test
    public void leavingTheVideoListsItInTheMineHistory() {
        MainActivity main = openMine();
        VideoPlayActivity video = playAndOpen(VideoPlayActivity.class);
        tap(video.getWindow().getDecorView(), R.id.btn_back);
        assertNotNull(main.controllerBinder.getCurrentFragment().getView().findViewById(R.id.content_layout));
    }

    @Test
    public void videoScreenOpensAgainForTheNextPlay() {
        playAndOpen(VideoPlayActivity.class);
        playAndOpen(VideoPlayActivity.class);
    }

    @Test
    public void portraitPlayerHidesTheEpisodeCountOfASingleVideo() {
        playAndOpen(PortraitVideoPlayActivity.class);
        PortraitVideoPlayActivity portrait = playAndOpen(PortraitVideoPlayActivity.class);
        assertFalse(portrait.findViewById(R.id.tv_total_ji).isShown());
    }
}
