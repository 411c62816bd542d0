/*
 * Opens the home "关注" tab for a signed-in user and checks what it lists, then checks the
 * followed-post adapter on its own. followTab opens "mine", signs in, switches to the home tab and
 * taps "关注". The feed loads asynchronously, so the cases poll with waitFor. The last case binds
 * one row holder to two posts in turn, which shows whether a reused row's click follows the post
 * it now shows.
 */
package com.melnodex.oldboy.ui.view.user;

import static com.melnodex.oldboy.StandInUser.openMine;
import static com.melnodex.oldboy.StandInUser.rowOf;
import static com.melnodex.oldboy.StandInUser.shows;
import static com.melnodex.oldboy.StandInUser.signIn;
import static com.melnodex.oldboy.StandInUser.tapText;
import static com.melnodex.oldboy.StandInUser.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.chad.library.adapter.base.BaseViewHolder;
import com.melnodex.common.util.DensityUtils2;
import com.melnodex.oldboy.DeviceInfo;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.StandInUser;
import com.melnodex.oldboy.data.bean.MessageBean;
import com.melnodex.oldboy.data.bean.PostBean;
import com.melnodex.oldboy.data.bean.PostMediaBean;
import com.melnodex.oldboy.ui.adapter.UserAttentionPostListAdapter;
import com.melnodex.oldboy.ui.view.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/** The home "关注" tab: the posts of the users one follows, or recommended users for one who follows nobody. */
@RunWith(RobolectricTestRunner.class)
public class FollowFeedTest {

    @After
    public void signOut() {
        // Signing out after each case lets followTab sign in anew with another phone.
        StandInUser.signOut();
    }

    private static View followTab(String phone) {
        // signIn acts on the activity that openMine returns, so that activity comes first.
        MainActivity main = openMine();
        signIn(main, phone);
        ((LinearLayout) main.findViewById(R.id.main_tab_panel)).getChildAt(0).performClick();
        // Child 0 of the tab panel is the home tab; idling lets its fragment show before tapText
        // searches for "关注".
        shadowOf(Looper.getMainLooper()).idle();
        View home = main.getWindow().getDecorView();
        tapText(home, "关注");
        // Only the decor view is returned, since the cases only search the view tree.
        return home;
    }

    @Test
    public void theFollowTabShowsThePostsOfTheFollowedUsers() {
        View home = followTab("13800000001");
        // Both followed posts must appear in the feed.
        assertTrue(waitFor(() -> shows(home, "今天在公园唱了一段《红楼梦》") && shows(home, "京剧《贵妃醉酒》练习中")));
    }

    @Test
    public void aUserWhoFollowsNobodyIsShownRecommendedUsers() {
        // 13800000004 follows nobody, so the tab must list the recommended users instead of posts.
        View home = followTab("13800000004");
        assertTrue(waitFor(() -> shows(home, "越剧张姐") && shows(home, "京剧老李")));
    }

    @Test
    public void aFollowedPostsPicturesTakeTheScreensWidthLessTheMargins() {
        View home = followTab("13800000001");
        assertTrue(waitFor(() -> shows(home, "今天在公园唱了一段《红楼梦》")));
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) rowOf(home, "今天在公园唱了一段《红楼梦》").findViewById(R.id.three_layout_ll).getLayoutParams();
        // The margin is 10dp in pixels; if dpToPx gives 20px on a 720px-wide screen, the expected
        // width is 720 - 20 - 20 = 680.
        int margin = DensityUtils2.dpToPx(home.getContext(), 10.0F);
        assertEquals(DeviceInfo.WIDTH - margin - margin, lp.width);
        assertEquals(margin, lp.leftMargin);
    }

    /**
     * This adapter takes MessageBeans, so the post is wrapped in one; its single PostMediaBean
     * gives the row media to show.
     */
    private static MessageBean postMessage(int id, int censorStatus) {
        PostBean post = new PostBean();
        post.setId(id);
        post.setCensor_status(censorStatus);
        post.setMedia(new ArrayList<>(Collections.singletonList(new PostMediaBean())));
        MessageBean message = new MessageBean();
        message.setPostData(post);
        return message;
    }

    /** A row shown again for a post still in review (censor status 5) no longer opens the post it showed before. */
    @Test
    public void aRowReusedForAPostInReviewOpensNotThePostBefore() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Row 0 holds post 601 (censor status 0) and row 1 holds post 602 (censor status 5).
        UserAttentionPostListAdapter adapter = new UserAttentionPostListAdapter(activity,
                new ArrayList<>(Arrays.asList(postMessage(601, 0), postMessage(602, 5))));
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        // One holder is created and bound twice, the way the list recycles a row.
        BaseViewHolder row = adapter.onCreateViewHolder(list, adapter.getItemViewType(0));
        adapter.onBindViewHolder(row, 0, Collections.emptyList());
        row.getView(R.id.comment_tv).performClick();
        // getNextStartedActivity also takes the intent off the queue, so the later null check sees
        // only new starts.
        assertNotNull(shadowOf(activity).getNextStartedActivity());

        // Rebinding the same holder to post 602 must replace the click's target; the null means
        // the tap started nothing.
        adapter.onBindViewHolder(row, 1, Collections.emptyList());
        row.getView(R.id.comment_tv).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
