/*
 * Robolectric tests that drive MainActivity's search page: tapping a hot keyword lists results
 * from the test server and a result opens VideoPlayActivity, and a keyword issued while an earlier
 * search's reply is still pending must be the one whose results stay listed. The screen helpers
 * (start, tap, assertShown, opened) come from WatchingJobsTest's static imports. After every case
 * both stored consent flags are set back to false, so each case begins unconsented.
 */
package com.melnodex.oldboy.ui.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.melnodex.oldboy.ui.view.WatchingJobsTest.*;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.melnodex.oldboy.R;
import com.melnodex.oldboy.data.CommonBean;
import com.melnodex.oldboy.download.DownloadManager2;
import com.melnodex.oldboy.ui.dialog.PrivacyDialog2;
import com.melnodex.oldboy.ui.view.search.SearchResultFrg;
import com.melnodex.oldboy.utils.PrivacyCache;
import com.melnodex.oldboy.utils.SharedPrefsUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

/** The watching jobs run from the start against the server stand-in, as a user taps them. */
/** Search by a hot key against the stand-in lists the store's videos; a result plays. */
@RunWith(RobolectricTestRunner.class)
public class WatchingSearchTest {
    @Test
    public void aHotKeyFindsTheStoreVideosAndAResultPlays() throws Exception {
        MainActivity main = start();
        // The search button opens the search page, and its hot keyword 梅兰芳 must be on screen
        // before any keyword is tapped.
        main.findViewById(R.id.search_input_btn).performClick();
        assertShown(main, "梅兰芳");
        // Tapping the hot keyword 天仙配 runs the search. The row "2. 黄梅戏 天仙配 全本" is the numbered
        // second result, and the player that opens shows the title without its "2. " prefix.
        tap(main, "天仙配");
        tap(main, "2. 黄梅戏 天仙配 全本");
        assertShown(opened(main, VideoPlayActivity.class), "黄梅戏 天仙配 全本");
    }

    @Test
    public void aNewKeywordWhileASearchIsPendingListsTheNewKeyword() throws Exception {
        MainActivity main = start();
        main.findViewById(R.id.search_input_btn).performClick();
        tap(main, "天仙配");
        assertShown(main, "2. 黄梅戏 天仙配 全本");
        // The result fragment can sit inside a child fragment manager, so resultPage searches the
        // tree rather than only the top-level fragments.
        SearchResultFrg result = resultPage(main.getSupportFragmentManager().getFragments());
        // Calling search directly, rather than through the input view, lets a second keyword go
        // out before the first request's reply has been handled.
        result.search("梅兰芳", "search_input");
        // the request for 梅兰芳 is sent; its reply is not taken before the next keyword
        shadowOf(Looper.getMainLooper()).idle();
        result.search("天仙配", "search_input");
        // The list must still show the 天仙配 result, so whatever the pending 梅兰芳 request returns
        // must not replace the newer keyword's rows.
        assertShown(main, "2. 黄梅戏 天仙配 全本");
    }

    @After
    public void forgetConsent() {
        // Both the stored preference and the in-memory PrivacyCache are cleared; clearing only one
        // would leave the other still reporting consent to the next case.
        SharedPrefsUtil.putBoolean(PrivacyDialog2.KEY_AGREE_PRIVACY, false);
        PrivacyCache.setPrivacyAgreed(false);
    }

    /**
     * Depth-first search that returns the first SearchResultFrg in list order, or null when none
     * is found. A fragment is descended into only when isAdded() is true, because its child
     * fragment manager is only read for attached fragments.
     */
    private static SearchResultFrg resultPage(List<Fragment> fragments) {
        for (Fragment fragment : fragments) {
            if (fragment instanceof SearchResultFrg) return (SearchResultFrg) fragment;
            SearchResultFrg found = fragment.isAdded() ? resultPage(fragment.getChildFragmentManager().getFragments()) : null;
            if (found != null) return found;
        }
        return null;
    }
}
