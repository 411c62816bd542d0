/*
 * Checks two news-module managers. RefreshManager keeps a shared listener registry in which a
 * duplicate registration counts once and unregistering removes a listener. NewsCache saves a
 * parsed page for one category and loads it back through a callback, giving null for a category
 * never saved.
 */
package com.melnodex.duonewslib.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.melnodex.duonewslib.DuoNewsLib;
import com.melnodex.duonewslib.DuoNewsLibConfig;
import com.melnodex.duonewslib.bean.NewsBean;
import com.google.gson.Gson;
import com.melnodex.common.initializers.AppContextInitializer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SharedNewsManagersTest {

    @Test
    public void onlyRegisteredPagesAreRefreshed() {
        final List<String> refreshed = new ArrayList<>();
        RefreshListener a = () -> refreshed.add("a");
        RefreshListener b = () -> refreshed.add("b");
        RefreshManager manager = RefreshManager.getInstance();
        // The manager is one shared instance, so it is emptied before and after use to keep other
        // tests unaffected.
        manager.clear();
        manager.register(a);
        manager.register(b);
        // Registering a again does not add it twice: refreshAll calls it only once.
        manager.register(a);
        manager.unregister(b);
        manager.refreshAll();
        assertEquals(1, refreshed.size());
        assertEquals("a", refreshed.get(0));
        manager.clear();
    }

    @Test
    public void aCachedPageIsReadBackForItsCategoryOnly() throws Exception {
        // The host app sets the context up before the news module starts.
        AppContextInitializer.init(RuntimeEnvironment.application);
        File dir = new File(RuntimeEnvironment.application.getCacheDir(), "news-test");
        // Points both the HTTP and image caches at one directory under the test app's cache dir.
        DuoNewsLib.getInstance().init(RuntimeEnvironment.application, new DuoNewsLibConfig.Builder()
                .httpCachePath(dir.getAbsolutePath()).imgCachePath(dir.getAbsolutePath()).build());
        // A one-item page parsed with Gson from the snake_case JSON keys that the bean reads.
        NewsBean news = new Gson().fromJson(
                "{\"has_more\":true,\"data\":[{\"title\":\"t1\",\"article_url\":\"http://a/1\"}]}", NewsBean.class);
        NewsCache.save("news_hot", news);

        // One-element holders, because lambdas can only capture effectively final variables.
        final NewsBean[] read = new NewsBean[2];
        final boolean[] done = new boolean[2];
        // Waits at most 5 seconds of wall time, so a load that never calls back reaches the
        // assertions instead of hanging.
        long end = System.currentTimeMillis() + 5000;
        NewsCache.load("news_hot", n -> { read[0] = n; done[0] = true; });
        NewsCache.load("video", n -> { read[1] = n; done[1] = true; });
        while (!(done[0] && done[1]) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            // Idling runs whatever was posted to Robolectric's main looper, so callbacks delivered
            // there get a chance to run.
            ShadowLooper.idleMainLooper();
        }
        assertEquals("t1", read[0].getData().get(0).getTitle());
        assertEquals("http://a/1", read[0].getData().get(0).getArticleUrl());
        // A category never saved loads as null.
        assertNull(read[1]);
    }
}
