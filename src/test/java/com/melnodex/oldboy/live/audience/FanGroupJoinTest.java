package com.melnodex.oldboy.live.audience;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.melnodex.oldboy.Drive;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.live.dialog.EnterFanGroupDialog2;
import com.melnodex.oldboy.live.roomutil.commondef.SimpleUserInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Joining a fan group in a live room (its own JVM: the join spends the coins LiveRoomJobsTest's gift counts). */
@RunWith(RobolectricTestRunner.class)
public class FanGroupJoinTest {

    @After
    public void leave() {
        new LiveRoomJobsTest().leave();
    }

    // job 12: a viewer with coins joins the streamer's fan group from the fan button, and the room shows the
    // join (its dialog and the member's badge) without being left
    @Test
    public void viewerJoinsTheFanGroupAndTheRoomShowsIt() {
        Drive d = LiveRoomJobsTest.enter("13800000001", "戏迷小王", "张姐唱越剧").tap("iv_fans");
        assertTrue(d.waitFor("恭喜你加入越剧张姐的粉丝团"));
        assertNotNull(d.find("tv_fst_grade"));
    }

    // the fan-group screen's close button closes it
    @Test
    public void fanGroupScreenClosesFromItsCloseButton() {
        Application app = RuntimeEnvironment.getApplication();
        EnterFanGroupDialog2.start(app, new SimpleUserInfo("越剧张姐", 1002, ""));
        Intent intent = shadowOf(app).getNextStartedActivity();
        EnterFanGroupDialog2 activity = Robolectric.buildActivity(EnterFanGroupDialog2.class, intent).setup().get();
        activity.findViewById(R.id.iv_close).performClick();
        assertTrue(activity.isFinishing());
    }
}
