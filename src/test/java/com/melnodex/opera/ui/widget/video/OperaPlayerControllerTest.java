/*
 * Builds a DefaultPlayerController on a bare activity and passes it a Screen that records in the
 * calls list each callback the controller makes. Each test drives one controller entry point and
 * then checks both the calls and the controller's own views, found by id. JUnit makes a new test
 * instance for each test, so calls starts empty every time, and a callback's expected index is 0.
 */
package com.melnodex.opera.ui.widget.video;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.melnodex.opera.R;
import com.melnodex.opera.data.PlayerType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The controller both opera play screens drive: completion plays the next item only when asked
 * to, retry hides the error and asks the screen again, and the Youku player's percent position
 * becomes a time on the bar.
 */
@RunWith(RobolectricTestRunner.class)
public class OperaPlayerControllerTest {

    /**
     * Records the callbacks in the order they arrive; tests read them by index.
     */
    private final List<String> calls = new ArrayList<>();
    private DefaultPlayerController controller;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Screen is an inner class, so its registerPlayer can return this controller field.
        controller = new DefaultPlayerController(activity, new Screen());
    }

    @Test
    public void completionPlaysNextOnlyWhenAsked() {
        // false asks for no next item, so no callback is made at all.
        controller.handleCompletion(false);
        assertEquals(0, calls.size());
        controller.handleCompletion(true);
        assertEquals("playNext", calls.get(0));
    }

    @Test
    public void retryHidesTheErrorAndRetriesTheCurrentItem() {
        // Error what=1, extra=0 makes the opera_video_error view visible.
        controller.onError(1, 0);
        View error = controller.findViewById(R.id.opera_video_error);
        assertEquals(View.VISIBLE, error.getVisibility());

        controller.findViewById(R.id.btn_player_replay).performClick();
        // The replay button hides the error view and then asks the screen for retryCurrent.
        assertEquals(View.GONE, error.getVisibility());
        assertEquals("retryCurrent", calls.get(0));
    }

    @Test
    public void percentPositionIsShownAsTime() {
        // The duration is in milliseconds, while updatePosition takes a percent. So 50 % of 200000
        // ms gives 100000 ms on the seek bar.
        controller.setDuration(200000);
        controller.updatePosition(50);
        assertEquals(100000, ((SeekBar) controller.findViewById(R.id.sb_player_progress)).getProgress());
        // 100000 ms is 100 s, shown as 01:40; the total of 200000 ms is 200 s, shown as 03:20.
        assertEquals("01:40", ((TextView) controller.findViewById(R.id.txt_player_ctime)).getText().toString());
        assertEquals("03:20", ((TextView) controller.findViewById(R.id.txt_player_ttime)).getText().toString());
        // format alone: 75000 ms is 75 s, which is 1 min 15 s, shown as 01:15.
        assertEquals("01:15", DefaultPlayerController.format(75000));
    }

    /**
     * Stands in for a play screen. Most callbacks only record their name; isPlaying is always
     * false; onPositionChanged and resetControllerView do nothing.
     */
    private class Screen implements VideoPlayListener {
        @Override
        public PlayerController registerPlayer(IVideoPlayer player, PlayerType type) {
            return controller;
        }

        @Override
        public void onExit() {
            calls.add("onExit");
        }

        @Override
        public void playNext() {
            calls.add("playNext");
        }

        @Override
        public void playNextLooped() {
            calls.add("playNextLooped");
        }

        @Override
        public void playPrevious() {
            calls.add("playPrevious");
        }

        @Override
        public void playIndex(int index) {
            calls.add("playIndex");
        }

        @Override
        public boolean isPlaying() {
            return false;
        }

        @Override
        public void pausePlayback() {
            calls.add("pausePlayback");
        }

        @Override
        public void retryCurrent() {
            calls.add("retryCurrent");
        }

        @Override
        public void onPositionChanged(int position) {
        }

        @Override
        public void showMenu() {
            calls.add("showMenu");
        }

        @Override
        public void resetControllerView() {
        }
    }
}
