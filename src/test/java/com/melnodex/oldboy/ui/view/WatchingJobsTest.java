/*
 * End-to-end UI tests under Robolectric. Each starts the app with start(), which shows the splash,
 * agrees in the privacy dialog, and builds the main screen from the intent the splash started.
 * Tests then tap views by their text and assert texts appear. settle() alternates short real
 * sleeps with main-looper time, so answers from the server at main.host can arrive between looper
 * runs. Some tests write made-up list pages into CacheManager's HTTP cache before switching tabs,
 * so the next load reads them. ServerConfig keys, the player create listener and consent set by
 * tests are cleared in @After. The static helpers are shared with WatchingDownloadTest.
 */
package com.melnodex.oldboy.ui.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.support.v7.widget.RecyclerView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.melnodex.oldboy.R;
import com.melnodex.oldboy.StandInUser;
import com.melnodex.oldboy.data.CommonBean;
import com.melnodex.oldboy.event.EventBus;
import com.melnodex.oldboy.event.model.ListRefreshEvent;
import com.melnodex.oldboy.download.DownloadManager2;
import com.melnodex.oldboy.kuaixiu.WebViewActivity;
import com.melnodex.oldboy.media.playback.PlayerManager;
import com.melnodex.oldboy.network.NetworkApi;
import com.melnodex.oldboy.network.RequestUrl;
import com.melnodex.oldboy.network.cache.CacheManager;
import com.melnodex.oldboy.service.DuoService;
import com.melnodex.oldboy.ui.adapter.RecommendListAdapter;
import com.melnodex.oldboy.ui.dialog.PrivacyDialog2;
import com.melnodex.oldboy.ui.view.frg.RecommendFrg;
import com.melnodex.oldboy.utils.PrivacyCache;
import com.melnodex.oldboy.utils.ServerConfig;
import com.melnodex.oldboy.utils.SharedPrefsUtil;

import org.json.JSONArray;
import org.json.JSONObject;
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
@RunWith(RobolectricTestRunner.class)
public class WatchingJobsTest {
    /**
     * start() waits for this title, so every test begins with the home feed loaded.
     */
    static final String FEED_VIDEO = "黄梅戏 天仙配 夫妻双双把家还";
    /**
     * Built from the main.host system property; if that property is unset the string begins with
     * "null".
     */
    static final String MEDIA = System.getProperty("main.host") + "/media/v101.mp4";

    @Test
    public void genreAndAlbumTabsListTheStoreAndFilterByLabel() throws Exception {
        MainActivity main = start();
        tap(main, "剧种");
        assertShown(main, "天仙配");
        assertShown(main, "梅兰芳");
        tap(main, "专辑");
        assertShown(main, "京剧 贵妃醉酒 海岛冰轮初转腾");
        tap(main, "唱腔");
        assertShown(main, "评剧 花为媒 报花名");
        // find does not wait, so this checks the filtered list as it stands after the 唱腔 tap has
        // settled.
        assertTrue(find(main.getWindow().getDecorView(), "越剧 红楼梦 天上掉下个林妹妹") == null);
    }

    @Test
    public void aRepertoryAndAnArtistOfTheGenreTabOpenTheirVideos() throws Exception {
        MainActivity main = start();
        tap(main, "剧种");
        tap(main, "天仙配");
        assertShown(main, "选段");
        assertShown(main, "黄梅戏 天仙配 全本");
        // Back returns to the 剧种 tab, where the artist entry is tapped next.
        main.onBackPressed();
        tap(main, "韩再芬");
        assertShown(main, "黄梅戏表演艺术家");
        assertShown(main, "黄梅戏 天仙配 全本");
    }

    @Test
    public void aDanceOfTheDanceButtonOpensItsVideos() throws Exception {
        MainActivity main = start();
        tap(main, "广场舞");
        tap(main, "最炫民族风");
        View row = find(main.getWindow().getDecorView(), "最炫民族风");
        while (!(row.getParent() instanceof ListView)) row = (View) row.getParent();
        assertEquals("查看2个视频", ((TextView) row.findViewById(R.id.btn_video_list)).getText().toString());
        row.findViewById(R.id.btn_video_list).performClick();
        assertShown(main, "最炫民族风 广场舞 正面演示");
    }

    @Test
    public void aFeedVideoPlaysTheStoreFileAfterTheMobileDataPrompt() throws Exception {
        // Registers a duration of 185000 ms for MEDIA: 185 s is 3 min 5 s, which the player must
        // show as 03:05.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(MEDIA), new ShadowMediaPlayer.MediaInfo(185000, 0));
        final ShadowMediaPlayer[] player = new ShadowMediaPlayer[1];
        ShadowMediaPlayer.setCreateListener((MediaPlayer mp, ShadowMediaPlayer shadow) -> player[0] = shadow);
        MainActivity main = start();
        tap(main, FEED_VIDEO);
        VideoPlayActivity video = opened(main, VideoPlayActivity.class);
        // This test does not call onWifiWithSpace, and the player's 继续播放 is tapped before the
        // surface is given.
        tap(video, "继续播放");
        surfaceAppears(video.getWindow().getDecorView());
        assertShown(video, "03:05");
        // The player's data source must be the server URL itself.
        assertEquals(DataSource.toDataSource(MEDIA), player[0].getDataSource());
    }

    /** Another app taking the audio focus pauses the playing video, which stays on its screen. */
    @Test
    public void aVideoPausesWhenAnotherAppTakesTheAudioFocus() throws Exception {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(MEDIA), new ShadowMediaPlayer.MediaInfo(185000, 0));
        // On wifi with space this test goes straight to the surface without tapping 继续播放.
        onWifiWithSpace();
        MainActivity main = start();
        tap(main, FEED_VIDEO);
        VideoPlayActivity video = opened(main, VideoPlayActivity.class);
        surfaceAppears(video.getWindow().getDecorView());
        assertTrue(PlayerManager.getVideoController().isPlaying());

        // bindService here connects without creating the service, so it is created as a device does
        DuoService service = Robolectric.setupService(DuoService.class);
        // The shadow AudioManager records the request. Its listener is then called with
        // AUDIOFOCUS_LOSS, as when another app takes the focus.
        service.requestAudioFocus();
        shadowOf((AudioManager) service.getSystemService(Context.AUDIO_SERVICE)).getLastAudioFocusRequest()
                .listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        settle(500);

        assertFalse(PlayerManager.getVideoController().isPlaying());
        // The pause must not close the player screen.
        assertFalse(video.isFinishing());
    }

    @Test
    public void aTappedPlaylistRowPlaysItsOwnVideo() throws Exception {
        MainActivity main = start();
        tap(main, FEED_VIDEO);
        VideoPlayActivity video = opened(main, VideoPlayActivity.class);
        tap(video, "京剧 贵妃醉酒 海岛冰轮初转腾");
        assertEquals("京剧 贵妃醉酒 海岛冰轮初转腾", ((TextView) video.findViewById(R.id.tv_title)).getText().toString());
    }

    /** The player asks the feed for a page past its end, which comes back empty; a refresh of the feed still ends. */
    @Test
    public void theFeedRefreshesAfterThePlayerAskedForAnEmptyPage() throws Exception {
        MainActivity main = start();
        tap(main, FEED_VIDEO);
        // Opening the video then pressing back leaves PlayerManager's current bean pointing at the
        // feed list it came from.
        opened(main, VideoPlayActivity.class).onBackPressed();
        settle(500);
        // Posts a refresh for the list identified by the current bean's list code, then returns to
        // the 戏曲 tab.
        EventBus.post(new ListRefreshEvent(PlayerManager.getVideoController().getCurrentBean().mListUniqueCode));
        settle(1000);
        tap(main, "戏曲");
        settle(2000);
        RecommendFrg feed = null;
        // Searches the child fragments of every top-level fragment for the RecommendFrg; if
        // several match, the last one found is kept.
        for (Fragment tab : main.getSupportFragmentManager().getFragments()) {
            for (Fragment page : tab.getChildFragmentManager().getFragments()) {
                if (page instanceof RecommendFrg) feed = (RecommendFrg) page;
            }
        }
        assertFalse(((SwipeRefreshLayout) feed.getView().findViewById(R.id.refresh_layout)).isRefreshing());
    }

    /** The feed loads again and its artists come back as an empty page; the feed still shows, and a refresh brings them. */
    @Test
    public void theFeedShowsAndRefreshesWhenItsArtistsComeBackEmpty() throws Exception {
        MainActivity main = start();
        // Caches an empty first page for list 2003. The 专辑 and 推荐 taps then load the feed again,
        // and that load reads the empty page while the feed still shows FEED_VIDEO.
        RequestUrl artists = emptyPageCached(2003);
        tap(main, "专辑");
        tap(main, "推荐");
        assertShown(main, FEED_VIDEO);
        // With the cached group deleted, the 戏曲 tap fetches list 2003 from the server, which must
        // give 4 artists.
        CacheManager.getInstance().delete("HTTP_CACHE", artists.getCacheGroup());
        tap(main, "戏曲");
        settle(2000);
        assertEquals(4, ((RecommendListAdapter) ((RecyclerView) main.findViewById(R.id.recycler_view)).getAdapter()).getArtistCount());
    }

    /** The feed loads again and its repertories come back as an empty page; the feed still shows, and a refresh brings them. */
    @Test
    public void theFeedShowsAndRefreshesWhenItsRepertoriesComeBackEmpty() throws Exception {
        MainActivity main = start();
        // Same sequence as the test above, for list 2002, whose server answer must give 3
        // repertories.
        RequestUrl repertories = emptyPageCached(2002);
        tap(main, "专辑");
        tap(main, "推荐");
        assertShown(main, FEED_VIDEO);
        CacheManager.getInstance().delete("HTTP_CACHE", repertories.getCacheGroup());
        tap(main, "戏曲");
        settle(2000);
        assertEquals(3, ((RecommendListAdapter) ((RecyclerView) main.findViewById(R.id.recycler_view)).getAdapter()).getRepertoryCount());
    }

    /** A feed of 30 videos shows 20 after 查看更多; 收起 takes off the list the 12 rows it no longer shows. */
    @Test
    public void foldingTheFeedTakesOffTheRowsItShowed() throws Exception {
        MainActivity main = start();
        // Pads the cached feed to 30 videos, and the tab switch reloads it from the cache before
        // 查看更多.
        videosCached(30);
        tap(main, "专辑");
        tap(main, "推荐");
        tap(main, "查看更多");
        // From here on every inserted or removed range is tallied. After ll_expend on the floating
        // title folds the list, the adapter's count must equal the tally, so each row it dropped
        // was announced as removed.
        int[] rows = rowsTold(main);
        main.findViewById(R.id.float_title).findViewById(R.id.ll_expend).performClick();
        assertEquals(feed(main).getItemCount(), rows[0]);
    }

    /** With the feed's ads on, 收起列表 under all seven videos keeps them and their ad: no row goes off the list. */
    @Test
    public void pickingUpTheWholeFeedWithItsAdKeepsEveryRow() throws Exception {
        // Turns the feed's ads on; @After sets these keys back to empty strings.
        ServerConfig.getInstance().setConfig("stream_ad_on", "true");
        ServerConfig.getInstance().setConfig("ad_show_allowed", "true");
        MainActivity main = start();
        int[] rows = rowsTold(main);
        tap(main, "收起列表");
        assertEquals(feed(main).getItemCount(), rows[0]);
    }

    /** With the wheel game's entry ahead of the feed's videos, 展开 shows the last of the store's seven too. */
    @Test
    public void theFeedWithTheWheelEntryShowsItsLastVideo() throws Exception {
        ServerConfig.getInstance().setConfig("recommend_entry_type", "wheel_game");
        MainActivity main = start();
        main.findViewById(R.id.float_title).findViewById(R.id.ll_expend).performClick();
        ((RecyclerView) main.findViewById(R.id.recycler_view)).scrollToPosition(feed(main).getItemCount() - 1);
        assertShown(main, "黄梅戏 天仙配 全本");
    }

    /** A feed of 30 videos shows 8; 展开 on the 热门剧目 title row in the list shows all 30, as 展开 on the floating title does. */
    @Test
    public void openingTheFeedFromATitleRowInTheListShowsEveryVideo() throws Exception {
        MainActivity main = start();
        videosCached(30);
        tap(main, "专辑");
        tap(main, "推荐");
        RecyclerView list = main.findViewById(R.id.recycler_view);
        // The title row's position is taken as two past the number of videos shown.
        int title = feed(main).getVideoCount() + 2;
        list.scrollToPosition(title);
        settle(500);
        // The holder exists only once that position is laid out, hence the scroll and the settle
        // before it.
        list.findViewHolderForAdapterPosition(title).itemView.findViewById(R.id.ll_expend).performClick();
        settle(500);
        assertEquals(30, feed(main).getVideoCount());
    }

    @Test
    public void searchingWithoutAKeywordAsksForOne() throws Exception {
        MainActivity main = start();
        main.findViewById(R.id.search_input_btn).performClick();
        settle(1000);
        // The search button inside app_child_layout is pressed without typing anything, and the
        // toast text is checked.
        main.findViewById(R.id.app_child_layout).findViewById(R.id.iv_right_btn).performClick();
        settle(500);
        assertEquals("请输入要搜索的内容", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPlayedVideoIsListedInTheHistory() throws Exception {
        MainActivity main = start();
        tap(main, FEED_VIDEO);
        opened(main, VideoPlayActivity.class).onBackPressed();
        settle(500);
        tap(main, "我的");
        main.findViewById(R.id.ry_history).performClick();
        // History rows are numbered, so the first played video reads "1. " plus its title.
        assertShown(main, "1. " + FEED_VIDEO);
    }

    @Test
    public void theLoginPageLinksOpenThePolicyPagesOfTheStandIn() throws Exception {
        MainActivity main = start();
        tap(main, "我的");
        // user_message_rl opens the login page, whose agreement line holds the two links.
        main.findViewById(R.id.user_message_rl).performClick();
        settle(500);
        link(main, "用户协议");
        WebViewActivity page = opened(main, WebViewActivity.class);
        assertShown(page, "用户协议");
        // The web view must load a URL beginning with main.host followed by the policy path.
        assertTrue(shadowOf((WebView) page.findViewById(R.id.webview_window)).getLastLoadedUrl().startsWith(System.getProperty("main.host") + "/bama/service_policy/opera"));
        link(main, "隐私政策");
        page = opened(main, WebViewActivity.class);
        assertShown(page, "隐私政策");
        assertTrue(shadowOf((WebView) page.findViewById(R.id.webview_window)).getLastLoadedUrl().startsWith(System.getProperty("main.host") + "/bama/private_policy/opera"));
    }

    /** A finger on the link (clickable span) with this text in the login page's agreement line. */
    private static void link(MainActivity main, String text) throws Exception {
        // The agreement line is read from the view returned by StandInUser.top, and its text must
        // be a Spanned.
        TextView line = (TextView) StandInUser.top(main).findViewById(R.id.policy_tv);
        Spanned spanned = (Spanned) line.getText();
        for (ClickableSpan span : spanned.getSpans(0, spanned.length(), ClickableSpan.class)) {
            // Every clickable span whose covered text contains the string is clicked, so several
            // matches each fire.
            if (spanned.subSequence(spanned.getSpanStart(span), spanned.getSpanEnd(span)).toString().contains(text)) span.onClick(line);
        }
        settle(500);
    }

    /**
     * Clears consent and the MediaPlayer create listener, and sets the three ServerConfig keys
     * tests here change back to empty strings.
     */
    @After
    public void forgetConsent() {
        SharedPrefsUtil.putBoolean(PrivacyDialog2.KEY_AGREE_PRIVACY, false);
        PrivacyCache.setPrivacyAgreed(false);
        ShadowMediaPlayer.setCreateListener(null);
        ServerConfig.getInstance().setConfig("stream_ad_on", "");
        ServerConfig.getInstance().setConfig("ad_show_allowed", "");
        ServerConfig.getInstance().setConfig("recommend_entry_type", "");
    }

    /**
     * Makes the active network a connected wifi, mounts external storage, and registers 100000
     * blocks as total, free and available for its directory.
     */
    static void onWifiWithSpace() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
    }

    /** An empty first page of a list of the feed, as the app keeps the server's answer for a minute. */
    static RequestUrl emptyPageCached(int listid) {
        // Request for page 0 of size 30 of the given list. Its body is saved under the same group,
        // expiry, version and key the request uses, so the app reads the empty body as that page's
        // answer.
        RequestUrl page = NetworkApi.getRecommendList(listid, 0, 30);
        CacheManager.getInstance().save("HTTP_CACHE", page.getCacheGroup(), page.getCacheExpireSeconds(), page.getCacheVersion(),
                page.getCacheKey(), "{\"status\":0,\"list\":[],\"hasmore\":0,\"curpage\":0}".getBytes());
        return page;
    }

    /** A first page of the feed's videos with this many, the store's seven over again, as the app keeps the server's answer. */
    static void videosCached(int count) throws Exception {
        RequestUrl page = NetworkApi.getRecommendList(2001, 0, 30);
        // Reads the cached first page of list 2001, which an earlier feed load must already have
        // written.
        JSONObject data = new JSONObject(new String(CacheManager.getInstance().read("HTTP_CACHE", page.getCacheGroup(), page.getCacheKey())));
        JSONArray list = data.getJSONArray("list");
        // Pads the list up to count by copying entry i % 7, with id 1000 + i and name 视频i. For
        // example, with 7 cached and count 30, i runs from 7 to 29: 23 copies, the first being
        // entry 0 as id 1007 named 视频7. Copying through toString leaves the original entries
        // unchanged.
        for (int i = list.length(); i < count; i++) list.put(new JSONObject(list.getJSONObject(i % 7).toString()).put("id", 1000 + i).put("name", "视频" + i));
        CacheManager.getInstance().save("HTTP_CACHE", page.getCacheGroup(), page.getCacheExpireSeconds(), page.getCacheVersion(),
                page.getCacheKey(), data.toString().getBytes());
    }

    static RecommendListAdapter feed(Activity activity) {
        return (RecommendListAdapter) ((RecyclerView) activity.findViewById(R.id.recycler_view)).getAdapter();
    }

    /** The rows the feed's list is told it has, from its count now on. */
    static int[] rowsTold(Activity activity) {
        // A one-element array holds the tally, so the observer can update it and the caller can
        // read it later; the observer is never unregistered.
        int[] rows = {feed(activity).getItemCount()};
        feed(activity).registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int count) {
                rows[0] += count;
            }

            @Override
            public void onItemRangeRemoved(int start, int count) {
                rows[0] -= count;
            }
        });
        return rows;
    }

    /**
     * Same path as in HomeFeedFromServerTest. It returns once FEED_VIDEO is shown, and assertShown
     * waits up to about 10 s of looper time for it.
     */
    static MainActivity start() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        settle(2000);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_yes).performClick();
        settle(3000);
        Intent next = shadowOf(splash).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertShown(main, FEED_VIDEO);
        return main;
    }

    /** The next screen the activity started, started as the system would. */
    static <T extends Activity> T opened(Activity from, Class<T> screen) throws Exception {
        // getNextStartedActivity takes recorded intents in order, consuming each, so repeated
        // calls step through the started screens.
        Intent next = shadowOf(from).getNextStartedActivity();
        // on wifi the splash starts the main screen a second time; that start is not this one
        while (next != null && MainActivity.class.getName().equals(next.getComponent().getClassName()) && screen != MainActivity.class) {
            next = shadowOf(from).getNextStartedActivity();
        }
        // The remaining intent must be for the expected screen. That screen is built with full
        // setup and settled for a second before it is returned.
        assertEquals(screen.getName(), next.getComponent().getClassName());
        T activity = Robolectric.buildActivity(screen, next).setup().get();
        settle(1000);
        return activity;
    }

    /** The device gives the player's texture view its surface. */
    static void surfaceAppears(View view) throws Exception {
        // Only a TextureView with a listener is called, with a fresh SurfaceTexture at 1080 by
        // 607; all others are walked past.
        if (view instanceof TextureView && ((TextureView) view).getSurfaceTextureListener() != null) {
            ((TextureView) view).getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 1080, 607);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) surfaceAppears(((ViewGroup) view).getChildAt(i));
        }
        settle(500);
    }

    /** Idles the main looper while the requests of the stand-in run. */
    static void settle(int millis) throws Exception {
        // Runs millis / 50 rounds, rounded up, of a 20 ms real sleep plus 50 ms of looper time.
        // settle(1000) is 20 rounds, about 400 ms of real time and 1000 ms of looper time.
        for (int t = 0; t < millis; t += 50) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    static void assertShown(Activity activity, String text) throws Exception {
        View found = null;
        // Up to 100 polls of settle(100), about 10 s of looper time in all. On failure the message
        // lists every shown text, each followed by "|".
        for (int i = 0; i < 100 && found == null; i++) {
            settle(100);
            found = findOnTop(activity, text);
        }
        assertNotNull(text + " not in " + texts(activity.getWindow().getDecorView()), found);
    }

    private static String texts(View view) {
        // Hidden views and everything under them add nothing.
        if (!view.isShown()) return "";
        String own = view instanceof TextView ? ((TextView) view).getText() + "|" : "";
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) own += texts(((ViewGroup) view).getChildAt(i));
        }
        return own;
    }

    static void tap(Activity activity, String text) throws Exception {
        // Waits until the text is shown, then takes the same view again to click it.
        assertShown(activity, text);
        View view = findOnTop(activity, text);
        // Climbs to the first clickable ancestor but stops below a ListView. A ListView row is
        // clicked through performItemClick, which reaches the list's item listener where
        // performClick on the row would not.
        while (!view.isClickable() && view.getParent() instanceof View && !(view.getParent() instanceof ListView)) {
            view = (View) view.getParent();
        }
        if (!view.isClickable() && view.getParent() instanceof ListView) {
            ListView list = (ListView) view.getParent();
            list.performItemClick(view, list.getPositionForView(view), 0);
        } else {
            view.performClick();
        }
        // Each tap is followed by a second of settling, so the screen it leads to has time to
        // load.
        settle(1000);
    }

    /** The text on the page open over the tabs (in app_child_layout), which covers them; else anywhere. */
    private static View findOnTop(Activity activity, String text) {
        // The children of app_child_layout are searched from the last to the first, taking the
        // last one as topmost. Without that layout the loop starts at -1 and the whole window is
        // searched.
        ViewGroup pages = activity.findViewById(R.id.app_child_layout);
        for (int i = pages == null ? -1 : pages.getChildCount() - 1; i >= 0; i--) {
            View found = find(pages.getChildAt(i), text);
            if (found != null) return found;
        }
        return find(activity.getWindow().getDecorView(), text);
    }

    /** A shown text view with the text, on the current page of each pager. */
    private static View find(View view, String text) {
        // A hidden view ends the search of its subtree. Lists are measured so that their rows
        // exist, and a ListView is also laid out at 1080 by 1920.
        if (!view.isShown()) return null;
        if (view instanceof RecyclerView || view instanceof ListView) {
            view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
            if (view instanceof ListView) view.layout(0, 0, 1080, 1920);
        }
        // Text is compared after strip(), so surrounding spaces in a label do not stop a match.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString().strip())) return view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                // In a ViewPager only the child whose left edge equals the pager's scroll
                // position, which is the current page, is searched, along with decor children.
                if (view instanceof ViewPager && child.getLeft() != view.getScrollX()
                        && !((ViewPager.LayoutParams) child.getLayoutParams()).isDecor) continue;
                View found = find(child, text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
