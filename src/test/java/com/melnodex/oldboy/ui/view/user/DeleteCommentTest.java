/*
 * Signs in, opens the user's own page, and deletes a comment on its comments tab. The page is then
 * reopened, and after a fixed pause the comment must still be absent. openMyComments opens
 * UserDetailActivity from the mine tab's ry_author_content entry, waits for the "评论" tab, and taps
 * it. It is called twice so the second view comes from fresh server data.
 */
package com.melnodex.oldboy.ui.view.user;

import static com.melnodex.oldboy.StandInUser.openMine;
import static com.melnodex.oldboy.StandInUser.pause;
import static com.melnodex.oldboy.StandInUser.shows;
import static com.melnodex.oldboy.StandInUser.signIn;
import static com.melnodex.oldboy.StandInUser.tapText;
import static com.melnodex.oldboy.StandInUser.waitFor;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.melnodex.oldboy.R;
import com.melnodex.oldboy.StandInUser;
import com.melnodex.oldboy.ui.view.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The comments tab of one's own page: a comment is deleted on the server and stays gone. */
@RunWith(RobolectricTestRunner.class)
public class DeleteCommentTest {

    @After
    public void signOut() {
        StandInUser.signOut();
    }

    /**
     * Builds the page from the intent the mine tab started, then waits for the tab label before
     * tapping it.
     */
    private static View openMyComments(MainActivity main) {
        main.controllerBinder.getCurrentFragment().getView().findViewById(R.id.ry_author_content).performClick();
        UserDetailActivity page = Robolectric.buildActivity(UserDetailActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        View decor = page.getWindow().getDecorView();
        assertTrue(waitFor(() -> shows(decor, "评论")));
        tapText(decor, "评论");
        return decor;
    }

    @Test
    public void aDeletedCommentIsGoneAfterReopening() {
        MainActivity main = openMine();
        signIn(main, "13800000005");
        View decor = openMyComments(main);
        assertTrue(waitFor(() -> shows(decor, "花木兰唱得有劲")));

        // The first delete_iv in the tree is the one tapped, which belongs to the only comment
        // expected.
        decor.findViewById(R.id.delete_iv).performClick();
        tapText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        assertTrue(waitFor(() -> "删除成功！".equals(ShadowToast.getTextOfLatestToast())));

        View again = openMyComments(main);
        // The comment's absence cannot be awaited, so a fixed 3 s pause lets the reloaded list
        // arrive before checking.
        pause(3000);
        assertFalse(shows(again, "花木兰唱得有劲"));
    }
}
