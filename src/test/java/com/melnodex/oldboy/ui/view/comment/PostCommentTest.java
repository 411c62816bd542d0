package com.melnodex.oldboy.ui.view.comment;

import static com.melnodex.oldboy.StandInUser.openMine;
import static com.melnodex.oldboy.StandInUser.rowOf;
import static com.melnodex.oldboy.StandInUser.shows;
import static com.melnodex.oldboy.StandInUser.signIn;
import static com.melnodex.oldboy.StandInUser.tapText;
import static com.melnodex.oldboy.StandInUser.typeCode;
import static com.melnodex.oldboy.StandInUser.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.melnodex.oldboy.DeviceInfo;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.StandInUser;
import com.melnodex.oldboy.data.bean.PostBean;
import com.melnodex.oldboy.data.bean.PostMediaBean;
import com.melnodex.oldboy.data.mgr.UserManager;
import com.melnodex.oldboy.ui.adapter.PostListAdapter;
import com.melnodex.oldboy.ui.view.MainActivity;
import com.melnodex.oldboy.ui.view.community.PostDataDetailActivity;
import com.melnodex.oldboy.ui.view.user.UserLoginActivity;
import com.melnodex.oldboy.ui.widget.circleprogress.DensityUtil;
import com.melnodex.oldboy.utils.SharedPrefsUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/** The community tab (戏友圈) lists the store's posts; a post's comments open with their praise counts, a praise adds one, an empty comment is refused, a comment is sent, a comment's replies open and its count row gives all of them; a comment's picture in the tab opens that picture. */
@RunWith(RobolectricTestRunner.class)
public class PostCommentTest {

    @After
    public void signOut() {
        StandInUser.signOut();
    }

    /** The community tab, signed out, with 老赵的第二段 (a post with no media) and its comment 越剧张姐：后台合影. */
    private static MainActivity openTheCommunity() {
        MainActivity main = openMine();
        ((LinearLayout) main.findViewById(R.id.main_tab_panel)).getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View home = main.getWindow().getDecorView();
        tapText(home, "戏友圈");
        assertTrue(waitFor(() -> shows(home, "老赵的第二段") && shows(home, "越剧张姐：后台合影")));
        return main;
    }

    /** Signed in as 13800000003, the community tab's park post opens its detail with its comments. */
    private static PostDetailActivity openTheParkPost() {
        MainActivity main = openMine();
        signIn(main, "13800000003");
        ((LinearLayout) main.findViewById(R.id.main_tab_panel)).getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View home = main.getWindow().getDecorView();
        tapText(home, "戏友圈");
        assertTrue(waitFor(() -> shows(home, "今天在公园唱了一段《红楼梦》") && shows(home, "京剧《贵妃醉酒》练习中")));

        rowOf(home, "今天在公园唱了一段《红楼梦》").findViewById(R.id.comment_tv).performClick();
        PostDetailActivity detail = Robolectric.buildActivity(PostDetailActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        View page = detail.getWindow().getDecorView();
        assertTrue(waitFor(() -> shows(page, "唱得真好") && shows(page, "张姐嗓子亮")));
        return detail;
    }

    @Test
    public void aPostsCommentsOpenAndAWrittenCommentJoinsThem() {
        PostDetailActivity detail = openTheParkPost();
        View page = detail.getWindow().getDecorView();

        detail.findViewById(R.id.comment_send_tv).performClick();
        assertEquals("您还没有输入评论哦", ShadowToast.getTextOfLatestToast());

        ((EditText) detail.findViewById(R.id.comment_et)).setText("老李来捧场");
        detail.findViewById(R.id.comment_send_tv).performClick();
        assertTrue(waitFor(() -> "评论成功，正在审核".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(waitFor(() -> shows(page, "老李来捧场")));

        // a comment opens its replies
        rowOf(page, "张姐嗓子亮").performClick();
        CommentDetailActivity replies = Robolectric.buildActivity(CommentDetailActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        assertTrue(waitFor(() -> shows(replies.getWindow().getDecorView(), "谢谢老李捧场")));
    }

    @Test
    public void aPostsCommentsShowTheStoresPraiseCountsAndAPraiseAddsOne() {
        PostDetailActivity detail = openTheParkPost();
        View page = detail.getWindow().getDecorView();
        // the store's prascnt: 唱得真好 2, 张姐嗓子亮 1
        assertEquals("2", ((TextView) rowOf(page, "唱得真好").findViewById(R.id.praise_tv)).getText().toString());
        assertEquals("1", ((TextView) rowOf(page, "张姐嗓子亮").findViewById(R.id.praise_tv)).getText().toString());

        rowOf(page, "唱得真好").findViewById(R.id.praise_ll).performClick();
        // shows lays the list out again, so that the row is back in it
        assertTrue(waitFor(() -> shows(page, "唱得真好")
                && "3".contentEquals(((TextView) rowOf(page, "唱得真好").findViewById(R.id.praise_tv)).getText())));
    }

    /** The park post's comment 张姐嗓子亮 previews one hot reply of its two replies; its count row gives both. */
    @Test
    public void aCommentsCountRowGivesAllItsRepliesNotTheHotOnesShown() {
        View page = openTheParkPost().getWindow().getDecorView();
        assertTrue(shows(rowOf(page, "张姐嗓子亮"), "越剧张姐：谢谢老李捧场"));
        assertTrue(shows(rowOf(page, "张姐嗓子亮"), "查看2条评论"));
    }

    /** In the community tab, a comment's picture under 老赵的第二段 (a post with no media) opens that picture. */
    @Test
    public void aCommentsPictureInTheFeedOpensTheCommentsMedia() {
        MainActivity main = openTheCommunity();
        View home = main.getWindow().getDecorView();

        rowOf(home, "老赵的第二段").findViewById(R.id.media1_iv).performClick();
        Intent viewer = shadowOf(main).getNextStartedActivity();
        assertEquals(PostDataDetailActivity.class.getName(), viewer.getComponent().getClassName());
        ArrayList<PostMediaBean> media = viewer.getParcelableArrayListExtra("key_media_list");
        assertEquals(1, media.size());
        assertTrue(media.get(0).getUrl().endsWith("/media/room3001.jpg"));
    }

    /** In the community tab, the comment button of 老赵的第二段 (a post with no media) opens that post's comments. */
    @Test
    public void aTextPostsCommentButtonOpensItsComments() {
        MainActivity main = openTheCommunity();
        View home = main.getWindow().getDecorView();

        rowOf(home, "老赵的第二段").findViewById(R.id.comment_tv).performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(PostDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(505, ((PostBean) detail.getParcelableExtra("key_post_data")).getId());
    }

    /** In the community tab, the share button of 老赵的第二段 (a post with no media) opens the share board. */
    @Test
    public void aTextPostsShareButtonOpensTheShareBoard() {
        MainActivity main = openTheCommunity();
        View home = main.getWindow().getDecorView();

        rowOf(home, "老赵的第二段").findViewById(R.id.share_tv).performClick();
        AlertDialog board = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(board != null && board.isShowing());
        assertEquals("微信", board.getListView().getAdapter().getItem(0));
    }

    /** A comment sent while signed out goes to the login page; signed in there, the same text is then sent. */
    @Test
    public void aCommentStoppedForLoginIsSentOnceSignedIn() {
        PostDetailActivity detail = openTheParkPost();
        // another case's comment on this post (id 501) may be under the 10 seconds between sends
        SharedPrefsUtil.putLong("post_501", -1);
        UserManager.getInstance().logout();
        ((EditText) detail.findViewById(R.id.comment_et)).setText("老李来捧场，这段唱得真好");
        detail.findViewById(R.id.comment_send_tv).performClick();

        UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        View page = login.getWindow().getDecorView();
        typeCode(page, "13800000003");
        page.findViewById(R.id.rl_privacy).performClick();
        page.findViewById(R.id.btn_bind_login).performClick();
        assertTrue(waitFor(() -> UserManager.getInstance().isLoggedIn()));

        detail.findViewById(R.id.comment_send_tv).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast(), waitFor(() -> "评论成功，正在审核".equals(ShadowToast.getTextOfLatestToast())));
    }

    /** A post's picture block in the list is as wide as the screen less 10dp a side, with those margins. */
    @Test
    public void aPostsPicturesTakeTheScreensWidthLessTheMargins() {
        MainActivity main = openMine();
        ((LinearLayout) main.findViewById(R.id.main_tab_panel)).getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View home = main.getWindow().getDecorView();
        tapText(home, "戏友圈");
        assertTrue(waitFor(() -> shows(home, "第一次上台，有点紧张")));

        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) rowOf(home, "第一次上台，有点紧张").findViewById(R.id.three_layout_ll).getLayoutParams();
        int margin = DensityUtil.dip2px(main, 10.0F);
        assertEquals(DeviceInfo.WIDTH - margin - margin, lp.width);
        assertEquals(margin, lp.leftMargin);
        assertEquals(margin, lp.rightMargin);
    }

    private static PostBean post(int id, int censorStatus) {
        PostBean post = new PostBean();
        post.setId(id);
        post.setCensor_status(censorStatus);
        post.setMedia(new ArrayList<>(Collections.singletonList(new PostMediaBean())));
        return post;
    }

    /** A row shown again for a post still in review (censor status 5) no longer opens the post it showed before. */
    @Test
    public void aRowReusedForAPostInReviewOpensNotThePostBefore() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        PostListAdapter adapter = new PostListAdapter(activity, new ArrayList<>(Arrays.asList(post(601, 0), post(602, 5))),
                false, false, 0, false);
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        BaseViewHolder row = adapter.onCreateViewHolder(list, adapter.getItemViewType(0));
        adapter.onBindViewHolder(row, 0, Collections.emptyList());
        row.getView(R.id.comment_tv).performClick();
        assertNotNull(shadowOf(activity).getNextStartedActivity());

        adapter.onBindViewHolder(row, 1, Collections.emptyList());
        row.getView(R.id.comment_tv).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
