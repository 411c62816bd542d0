/*
 * Covers the "mine" tab of a signed-in user and the user page reached from it, then the watch
 * history list on that tab. openMyPage signs in, taps the author row and builds UserDetailActivity
 * from the intent that the tap started. The two history cases add videos through the
 * HistoryDataMgr singleton and compare the rv_history item count before and after. One case adds
 * after the activity is recreated; the other adds and then deletes.
 */
package com.melnodex.oldboy.ui.view.user;

import static com.melnodex.oldboy.StandInUser.openMine;
import static com.melnodex.oldboy.StandInUser.shows;
import static com.melnodex.oldboy.StandInUser.signIn;
import static com.melnodex.oldboy.StandInUser.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.melnodex.oldboy.R;
import com.melnodex.oldboy.StandInUser;
import com.melnodex.oldboy.data.CommonBean;
import com.melnodex.oldboy.data.mgr.HistoryDataMgr;
import com.melnodex.oldboy.data.mgr.UserManager;
import com.melnodex.oldboy.data.type.ResType;
import com.melnodex.oldboy.ui.view.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;

/** The "mine" tab of a signed-in user: counts from the server, the header opens the user's page, its profile edit; a closed tab takes no more watched videos, a deleted one leaves it and the store. */
@RunWith(RobolectricTestRunner.class)
public class MyPageTest {

    @After
    public void signOut() {
        // Signing out after each case keeps one case's user from leaking into the next.
        StandInUser.signOut();
    }

    /**
     * waitFor accepts either text, so one helper serves both phones used here.
     */
    private static UserDetailActivity openMyPage(MainActivity main, String phone) {
        signIn(main, phone);
        // The fragment's view is read after the sign-in, from the fragment the controller shows at
        // that moment.
        View mine = main.controllerBinder.getCurrentFragment().getView();
        mine.findViewById(R.id.ry_author_content).performClick();
        // The intent started by the header tap becomes a running activity through buildActivity
        // and setup.
        UserDetailActivity page = Robolectric.buildActivity(UserDetailActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertTrue(waitFor(() -> shows(page.getWindow().getDecorView(), "唱得真好") || shows(page.getWindow().getDecorView(), "老李加油")));
        return page;
    }

    @Test
    public void theMinePageShowsTheCountsAndOpensTheUsersPostsAndComments() {
        MainActivity main = openMine();
        // The mine view is taken before openMyPage, and the count checks read it afterwards.
        View mine = main.controllerBinder.getCurrentFragment().getView();
        UserDetailActivity page = openMyPage(main, "13800000002");
        // For 13800000002 the server's counts are 2 fans and 1 followed user, and the message dot
        // must show.
        assertEquals("2", ((TextView) mine.findViewById(R.id.user_fans_num_tv)).getText().toString());
        assertEquals("1", ((TextView) mine.findViewById(R.id.user_attention_num_tv)).getText().toString());
        assertEquals(View.VISIBLE, mine.findViewById(R.id.message_dot_view).getVisibility());
        View decor = page.getWindow().getDecorView();
        assertTrue(shows(decor, "越剧票友二十年"));
        assertTrue(shows(decor, "今天在公园唱了一段《红楼梦》"));
    }

    @Test
    public void theProfileEditRefusesAnEmptyNameAndSavesANewOne() {
        UserDetailActivity page = openMyPage(openMine(), "13800000001");
        // Tapping the description opens the profile edit page.
        page.findViewById(R.id.desc_tv).performClick();
        EditUserInfoActivity edit = Robolectric.buildActivity(EditUserInfoActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        EditText name = edit.findViewById(R.id.nickname_et);
        name.setText("");
        edit.findViewById(R.id.save_tv).performClick();
        // Idling runs the main looper so that the refusal toast is posted before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请输入昵称！", ShadowToast.getTextOfLatestToast());

        name.setText("小王唱戏");
        edit.findViewById(R.id.save_tv).performClick();
        assertTrue(waitFor(() -> "保存成功！".equals(ShadowToast.getTextOfLatestToast())));
        // A save must update the cached user data, not only show the toast.
        assertEquals("小王唱戏", UserManager.getInstance().getUserData().getName());
    }

    @Test
    public void aClosedMinePageTakesNoMoreWatchedVideos() {
        MainActivity main = openMine();
        // The list belongs to the fragment that exists before the recreate.
        RecyclerView history = main.controllerBinder.getCurrentFragment().getView().findViewById(R.id.rv_history);
        int shown = history.getAdapter().getItemCount();
        // Recreating destroys that fragment, so its list must not change after this point.
        main.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        CommonBean video = new CommonBean();
        video.mRid = 9001;
        video.mName = "锁麟囊";
        video.mResType = ResType.Video;
        // Rid 9001 differs from the other case's 9002, so neither case matches the other's video.
        HistoryDataMgr.getInstance().addHistory(null, video);
        // Waiting until the store holds 9001 means the add has finished before the count is
        // compared.
        assertTrue(waitFor(() -> HistoryDataMgr.getInstance().getHistoryPage(0, 10).stream().anyMatch(b -> b.mRid == 9001)));
        shadowOf(Looper.getMainLooper()).idle();
        // The old list's count is unchanged, so the destroyed fragment took no more watched
        // videos.
        assertEquals(shown, history.getAdapter().getItemCount());
    }

    @Test
    public void aWatchedVideoDeletedFromTheHistoryStaysDeleted() {
        MainActivity main = openMine();
        RecyclerView history = main.controllerBinder.getCurrentFragment().getView().findViewById(R.id.rv_history);
        int shown = history.getAdapter().getItemCount();
        CommonBean video = new CommonBean();
        video.mRid = 9002;
        video.mName = "锁麟囊";
        video.mResType = ResType.Video;
        HistoryDataMgr.getInstance().addHistory(null, video);
        // The live tab takes the add, which gives shown + 1 items.
        assertTrue(waitFor(() -> history.getAdapter().getItemCount() == shown + 1));
        // The delete gets a list holding the same object that was added.
        HistoryDataMgr.getInstance().delete(new ArrayList<>(Collections.singletonList(video)));
        assertTrue(waitFor(() -> HistoryDataMgr.getInstance().getHistoryPage(0, 10).stream().noneMatch(b -> b.mRid == 9002)));
        shadowOf(Looper.getMainLooper()).idle();
        // After the delete, the list is back to its count before the add.
        assertEquals(shown, history.getAdapter().getItemCount());
    }
}
