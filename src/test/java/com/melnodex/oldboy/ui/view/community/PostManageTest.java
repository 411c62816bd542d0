/*
 * Robolectric tests of managing posts: a user deletes their own post from their page, and an admin
 * recommends a post from the community list. openMyPage reaches the user's page from the mine
 * fragment and builds it by hand, and it is called a second time to load the page afresh after
 * deleting. StandInUser's helpers drive the screens, and each case ends signed out.
 */
package com.melnodex.oldboy.ui.view.community;

import static com.melnodex.oldboy.StandInUser.openMine;
import static com.melnodex.oldboy.StandInUser.pause;
import static com.melnodex.oldboy.StandInUser.rowOf;
import static com.melnodex.oldboy.StandInUser.shows;
import static com.melnodex.oldboy.StandInUser.signIn;
import static com.melnodex.oldboy.StandInUser.tapText;
import static com.melnodex.oldboy.StandInUser.waitFor;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;

import com.melnodex.oldboy.R;
import com.melnodex.oldboy.StandInUser;
import com.melnodex.oldboy.ui.view.MainActivity;
import com.melnodex.oldboy.ui.view.user.UserDetailActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A user deletes their own post from their page; an admin recommends a post from the community list. */
@RunWith(RobolectricTestRunner.class)
public class PostManageTest {

    @After
    public void signOut() {
        StandInUser.signOut();
    }

    private static View openMyPage(MainActivity main) {
        // controllerBinder.getCurrentFragment() returns the fragment shown on the main screen; its
        // ry_author_content view starts UserDetailActivity, which is built from that intent.
        main.controllerBinder.getCurrentFragment().getView().findViewById(R.id.ry_author_content).performClick();
        UserDetailActivity page = Robolectric.buildActivity(UserDetailActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        return page.getWindow().getDecorView();
    }

    @Test
    public void aDeletedPostIsGoneFromTheUsersPage() {
        MainActivity main = openMine();
        signIn(main, "13800000005");
        View page = openMyPage(main);
        assertTrue(waitFor(() -> shows(page, "老赵的豫剧练习")));

        rowOf(page, "老赵的豫剧练习").findViewById(R.id.setting_iv).performClick();
        // Idling lets the popup show before getLatestPopupWindow reads it.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.delete_tv).performClick();
        // The pause gives the delete request time to complete before the page is opened again.
        pause(2000);

        View again = openMyPage(main);
        // Waiting for the other post confirms that the reloaded list arrived. Otherwise the
        // absence check would also pass on an empty page.
        assertTrue(waitFor(() -> shows(again, "老赵的第二段")));
        assertFalse(shows(again, "老赵的豫剧练习"));
    }

    @Test
    public void anAdminRecommendsAPostFromTheCommunityList() {
        MainActivity main = openMine();
        signIn(main, "13800000004");
        ((LinearLayout) main.findViewById(R.id.main_tab_panel)).getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View home = main.getWindow().getDecorView();
        tapText(home, "戏友圈");
        assertTrue(waitFor(() -> shows(home, "京剧《贵妃醉酒》练习中")));

        // A long press on a row opens an AlertDialog list for this signed-in admin.
        // performItemClick(null, 0, 0) chooses its first item, and the 操作成功 toast shows the server
        // accepted it.
        rowOf(home, "京剧《贵妃醉酒》练习中").performLongClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().performItemClick(null, 0, 0);
        assertTrue(waitFor(() -> "操作成功".equals(ShadowToast.getTextOfLatestToast())));
    }
}
