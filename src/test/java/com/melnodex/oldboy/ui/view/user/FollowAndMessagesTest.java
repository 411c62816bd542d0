/*
 * Drives the follow, fans and message rows of the "mine" tab through real activities under
 * Robolectric. Each test opens the main screen on that tab, signs in as a fixed account and clicks
 * a row. It then builds the next activity from the intent the screen started and polls the decor
 * view until the expected names or texts appear. Two private helpers share the steps for opening a
 * user list and for unfollowing 越剧张姐 from her page. This lets the follow tests change a relation
 * and then put it back as it was.
 */
package com.melnodex.oldboy.ui.view.user;

import static com.melnodex.oldboy.StandInUser.openMine;
import static com.melnodex.oldboy.StandInUser.shows;
import static com.melnodex.oldboy.StandInUser.signIn;
import static com.melnodex.oldboy.StandInUser.tapText;
import static com.melnodex.oldboy.StandInUser.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnodex.oldboy.R;
import com.melnodex.oldboy.StandInUser;
import com.melnodex.oldboy.ui.view.MainActivity;
import com.melnodex.oldboy.ui.view.mine.MineHomeFrg;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** From the "mine" tab: the users one follows and their pages, one's fans; the messages and system notices. */
@RunWith(RobolectricTestRunner.class)
public class FollowAndMessagesTest {

    /**
     * Runs after every test, passing or failing, so the next test does not start with this one's
     * account signed in.
     */
    @After
    public void signOut() {
        StandInUser.signOut();
    }

    @Test
    public void theFollowListOpensAFollowedUsersPage() {
        MainActivity main = openMine();
        signIn(main, "13800000001");
        // getCurrentFragment is the mine page here, since openMine leaves that tab showing; its
        // user_attention_rl row starts the follow list.
        main.controllerBinder.getCurrentFragment().getView().findViewById(R.id.user_attention_rl).performClick();
        // Robolectric records started activities rather than launching them, so the list is built
        // from the intent the main screen started; setup takes it through create, start and
        // resume.
        UserFollowActivity follows = Robolectric.buildActivity(UserFollowActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        View list = follows.getWindow().getDecorView();
        // The names arrive after setup returns, so the check is retried through waitFor rather
        // than asserted once.
        assertTrue(waitFor(() -> shows(list, "越剧张姐") && shows(list, "京剧老李")));

        RecyclerView rows = follows.findViewById(R.id.recycler_view);
        // Row 0 opens the first followed user's page, and the checks below expect that user's post
        // and a 已关注 button.
        rows.getChildAt(0).performClick();
        UserDetailActivity page = Robolectric.buildActivity(UserDetailActivity.class, shadowOf(follows).getNextStartedActivity()).setup().get();
        View decor = page.getWindow().getDecorView();
        assertTrue(waitFor(() -> shows(decor, "今天在公园唱了一段《红楼梦》")));
        // Checked once without waiting, after the post is already on screen.
        assertTrue(shows(decor, "已关注"));
    }

    @Test
    public void theFansListShowsWhoFollowsMe() {
        MainActivity main = openMine();
        signIn(main, "13800000001");
        // user_fans_rl opens the same UserFollowActivity as the follow row; only the title and the
        // names listed tell the two lists apart.
        main.controllerBinder.getCurrentFragment().getView().findViewById(R.id.user_fans_rl).performClick();
        // Kept as a controller rather than just the activity, so the list can be paused, stopped
        // and destroyed at the end.
        ActivityController<UserFollowActivity> fans = Robolectric.buildActivity(UserFollowActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        View list = fans.get().getWindow().getDecorView();
        assertTrue(waitFor(() -> shows(list, "我的粉丝") && shows(list, "越剧张姐")));
        // 京剧老李 is in this account's follow list in the test above but is not a fan, so his absence
        // shows that this is the fans list.
        assertFalse(shows(list, "京剧老李"));
        fans.pause().stop().destroy();
    }

    /** Signed in as 13800000001, the 我的 row opens its user list, which shows 越剧张姐. */
    private static ActivityController<UserFollowActivity> openTheUserListOf(int row) {
        // The row id picks the list: R.id.user_attention_rl for follows, R.id.user_fans_rl for
        // fans; the caller owns the returned controller and must end it.
        MainActivity main = openMine();
        signIn(main, "13800000001");
        main.controllerBinder.getCurrentFragment().getView().findViewById(row).performClick();
        ActivityController<UserFollowActivity> users = Robolectric.buildActivity(UserFollowActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        // 越剧张姐 is in both lists for this account, so the same wait serves either row.
        assertTrue(waitFor(() -> shows(users.get().getWindow().getDecorView(), "越剧张姐")));
        return users;
    }

    /** 越剧张姐's page, opened from the list, unfollows her; returns that page's follow button. */
    private static TextView unfollowYueJuZhangFrom(UserFollowActivity users) {
        // Finds her by name rather than by row position, so the row order of the list does not
        // matter.
        tapText(users.getWindow().getDecorView(), "越剧张姐");
        UserDetailActivity page = Robolectric.buildActivity(UserDetailActivity.class, shadowOf(users).getNextStartedActivity()).setup().get();
        TextView attention = page.findViewById(R.id.attention_top_tv);
        // contentEquals compares against the CharSequence that getText returns; the button starts
        // as 已关注 because this account follows her from either list.
        assertTrue(waitFor(() -> "已关注".contentEquals(attention.getText())));

        attention.performClick();
        // Unfollowing asks for confirmation first, and rightButton is the dialog's confirm; the
        // success toast is expected only after it.
        ShadowDialog.getLatestDialog().findViewById(R.id.rightButton).performClick();
        assertTrue(waitFor(() -> "取消关注成功！".equals(ShadowToast.getTextOfLatestToast())));
        // Returned so the caller can tap it again to follow her back.
        return attention;
    }

    @Test
    public void aUserFollowedAgainWhileTheFollowListIsOpenIsListedAgain() {
        ActivityController<UserFollowActivity> follows = openTheUserListOf(R.id.user_attention_rl);
        View list = follows.get().getWindow().getDecorView();
        TextView attention = unfollowYueJuZhangFrom(follows.get());
        // The open follow list is expected to drop her without being reopened, so it reacts to the
        // change while on screen.
        assertTrue(waitFor(() -> !shows(list, "越剧张姐")));

        // Following again checks that she is relisted and also puts the account back as it was.
        attention.performClick();
        assertTrue(waitFor(() -> "关注成功！".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(waitFor(() -> shows(list, "越剧张姐")));
        follows.pause().stop().destroy();
    }

    @Test
    public void aFanUnfollowedWhileTheFansListIsOpenStaysListed() {
        ActivityController<UserFollowActivity> fans = openTheUserListOf(R.id.user_fans_rl);
        View list = fans.get().getWindow().getDecorView();
        TextView attention = unfollowYueJuZhangFrom(fans.get());
        // Idles the main looper instead of waiting, because the check is that nothing changes: all
        // posted work runs first, and then her row must still be there.
        shadowOf(Looper.getMainLooper()).idle();
        // She still follows this account, so unfollowing her leaves her a fan.
        assertTrue(shows(list, "越剧张姐"));
        fans.pause().stop().destroy();
        // Follows her again after the list is gone, so the relation is back as it was before the
        // test.
        attention.performClick();
        assertTrue(waitFor(() -> "关注成功！".equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void aRecommendedUserIsFollowedAndUnfollowedFromTheirPage() {
        MainActivity main = openMine();
        // For account 13800000005 the home 关注 tab recommends 越剧张姐, whom it does not yet follow.
        signIn(main, "13800000005");
        LinearLayout tabs = main.findViewById(R.id.main_tab_panel);
        tabs.getChildAt(0).performClick();
        // Idles so the tab switch is done before the decor is searched.
        shadowOf(Looper.getMainLooper()).idle();
        View home = main.getWindow().getDecorView();
        tapText(home, "关注");
        assertTrue(waitFor(() -> shows(home, "越剧张姐")));
        tapText(home, "越剧张姐");
        UserDetailActivity page = Robolectric.buildActivity(UserDetailActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        TextView fans = page.findViewById(R.id.fans_num_tv);
        // Her fan count starts at 2; following adds this account, giving 3, and unfollowing takes
        // it back to 2.
        assertTrue(waitFor(() -> "2".contentEquals(fans.getText())));

        page.findViewById(R.id.attention_top_tv).performClick();
        assertTrue(waitFor(() -> "关注成功！".equals(ShadowToast.getTextOfLatestToast())));
        // Read right after the toast with no wait, so the count and the button are expected to be
        // updated by the time the success toast shows.
        assertEquals("3", fans.getText().toString());
        assertEquals("已关注", ((TextView) page.findViewById(R.id.attention_top_tv)).getText().toString());
        // Clicks tabs from index 0 upward until the current fragment is MineHomeFrg, so the test
        // does not rely on where the mine tab sits in the panel.
        for (int i = 0; !(main.controllerBinder.getCurrentFragment() instanceof MineHomeFrg); i++) tabs.getChildAt(i).performClick();
        main.controllerBinder.getCurrentFragment().getView().findViewById(R.id.user_attention_rl).performClick();
        ActivityController<UserFollowActivity> follows = Robolectric.buildActivity(UserFollowActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        assertTrue(waitFor(() -> shows(follows.get().getWindow().getDecorView(), "越剧张姐")));
        follows.pause().stop().destroy();

        // The detail page built earlier is still alive and is reused here for the unfollow.
        page.findViewById(R.id.attention_top_tv).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.rightButton).performClick();
        assertTrue(waitFor(() -> "取消关注成功！".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("2", fans.getText().toString());
        // "+ 关注" is the button text for a user this account does not follow.
        assertEquals("+ 关注", ((TextView) page.findViewById(R.id.attention_top_tv)).getText().toString());
    }

    @Test
    public void theMessagePageListsWhoCommentedAndTheSystemNotices() {
        MainActivity main = openMine();
        signIn(main, "13800000002");
        // Account 13800000002's message row opens UserMessageActivity, whose first view lists who
        // commented on its posts.
        main.controllerBinder.getCurrentFragment().getView().findViewById(R.id.user_message_rl).performClick();
        UserMessageActivity messages = Robolectric.buildActivity(UserMessageActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        View decor = messages.getWindow().getDecorView();
        assertTrue(waitFor(() -> shows(decor, "京剧老李") && shows(decor, "评论了我的帖子")));

        // The 系统消息 tab loads its notices separately, so they are waited on again.
        tapText(decor, "系统消息");
        assertTrue(waitFor(() -> shows(decor, "系统维护通知")));
    }
}
