/*
 * Opens a full-screen view of one post. start() packs the PostBean into the launching Intent under
 * POST_DATA_KEY. beforeContentView reads the post back and closes the screen when the Intent or
 * the post is missing. initViews tints the status bar and places a PostResDetailFrg built from
 * that post into content_fl.
 */
package com.melnodex.oldboy.ui.view.community;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.melnodex.oldboy.R;
import com.melnodex.oldboy.data.bean.PostBean;
import com.melnodex.oldboy.ui.base.BaseActivity;
import com.melnodex.oldboy.ui.utils.StatusBarUtils;

public class PostResDetailActivity extends BaseActivity {

    /**
     * The same key is written by start() and read in beforeContentView, so both must use this
     * constant.
     */
    private static final String POST_DATA_KEY = "key_post_data";

    public static void start(Activity activity, PostBean post) {
        Intent intent = new Intent(activity, PostResDetailActivity.class);
        intent.putExtra(POST_DATA_KEY, post);
        activity.startActivity(intent);
    }

    private PostBean post;

    @Override
    protected void initListeners() {
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        StatusBarUtils.setColor(this, this.getResources().getColor(R.color.theme_color), 0);
        // On recreation the fragment manager restores the fragment it already holds, so adding it
        // again would stack a second copy in content_fl.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.content_fl,
                    PostResDetailFrg.newInstance(post)).commitAllowingStateLoss();
        }
    }

    @Override
    protected void beforeContentView() {
        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }

        post = intent.getParcelableExtra(POST_DATA_KEY);
        // A missing or unreadable extra leaves post null, and the screen is closed instead of
        // showing an empty detail.
        if (post == null) {
            finish();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_post_res_detail;
    }

    protected boolean hasToolbar() {
        return false;
    }
}
