/*
 * Starts a dance tune with BackgroundPlayTest.playADanceTune, then switches to the 戏曲 tab and taps
 * WatchingJobsTest.FEED_VIDEO, checking that the video player opens showing that title.
 */
package com.melnodex.oldboy.ui.view;

import static com.melnodex.oldboy.ui.view.WatchingJobsTest.assertShown;
import static com.melnodex.oldboy.ui.view.WatchingJobsTest.opened;
import static com.melnodex.oldboy.ui.view.WatchingJobsTest.tap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A dance tune makes the audio controller the current one; a video tapped in the home feed then still opens its player. */
@RunWith(RobolectricTestRunner.class)
public class FeedVideoAfterDanceTuneTest {

    @Test
    public void aFeedVideoTappedAfterADanceTuneOpensItsPlayer() throws Exception {
        MainActivity main = BackgroundPlayTest.playADanceTune();
        tap(main, "戏曲");
        // The tune is still playing when the feed video is tapped, which is the case under test.
        tap(main, WatchingJobsTest.FEED_VIDEO);

        assertShown(opened(main, VideoPlayActivity.class), WatchingJobsTest.FEED_VIDEO);
    }
}
