/*
 * Shows one post in detail. `startShowKeyboard` puts the post parcel, list id, comment type name
 * and a keyboard flag into the intent; `start` does the same with the flag false. `initViews` runs
 * `parseIntent` first and finishes the activity if the post is missing or the list id is negative.
 * It then titles the screen by comment type, wires the back and more buttons, and places a
 * `PostDetailFragment` in `content_fl` with the parsed values and a derived `hasMedia` flag.
 */
package com.melnodex.oldboy.ui.view.comment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.melnodex.base.utils.CustomToast;
import com.melnodex.common.util.ViewUtil;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.data.bean.PostBean;
import com.melnodex.oldboy.data.bean.list.CommentList;
import com.melnodex.oldboy.ui.adapter.PostListAdapter;
import com.melnodex.oldboy.ui.base.BaseActivity;
import com.melnodex.oldboy.ui.utils.StatusBarUtils;

public class PostDetailActivity extends BaseActivity {

    private static final String KEY_POST_DATA = "key_post_data";
    private static final String KEY_LIST_ID = "key_list_id";
    private static final String KEY_COMMENT_TYPE = "key_comment_type";
    private static final String KEY_IS_SHOW_KEYBOARD = "key_is_show_keyboard";

    private PostBean post;
    /**
     * 列表ID，内部参数
     */
    private int listId;
    /**
     * 评论类型，内部参数
     */
    private CommentList.COMMENT_TYPE commentType;
    /**
     * Derived in `parseIntent` rather than passed in. It is true whenever the post's media list is
     * non-null, even when that list is empty.
     */
    private boolean hasMedia;

    /**
     * 跳转之后，是否弹出键盘，初始值为false
     */
    private boolean showKeyboard;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_post_detail;
    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected boolean isEventBusEnabled() {
        return false;
    }

    /**
     * Checks run in order: a missing post fails first, then a negative list id (an absent one
     * reads as 0 and passes). The comment type must be present and name a `COMMENT_TYPE` constant,
     * or `valueOf` throws. The keyboard flag defaults to false.
     */
    private boolean parseIntent() {
        post = getIntent().getParcelableExtra(KEY_POST_DATA);
        if (post == null) {
            CustomToast.show("打开帖子页面失败");
            return false;
        } else {
            if (post.getMedia() == null) {
                hasMedia = false;
            } else {
                hasMedia = true;
            }
        }
        listId = getIntent().getIntExtra(KEY_LIST_ID, 0);
        if (listId < 0) {
            CustomToast.show("打开帖子页面失败");
            return false;
        }
        commentType = CommentList.COMMENT_TYPE.valueOf(getIntent().getStringExtra(KEY_COMMENT_TYPE));
        showKeyboard = getIntent().getBooleanExtra(KEY_IS_SHOW_KEYBOARD, false);
        return true;
    }

    @Override
    protected void initViews(Bundle arguments) {
        if (!parseIntent()) {
            finish();
            return;
        }
        StatusBarUtils.setColor(this, getResources().getColor(R.color.theme_color), 0);
        TextView title = findViewById(R.id.title_name_tv);
        String titleStr = "帖子详情";
        // Types other than `COMMENT`, `PIC` and `VIDEO` keep the default post-detail title, and
        // each of those three gets its own.
        switch (commentType) {
            case COMMENT:
                titleStr = "评论详情";
                break;
            case PIC:
                titleStr = "图片详情";
                break;
            case VIDEO:
                titleStr = "视频详情";
                break;
        }
        title.setText(titleStr);
        findViewById(R.id.title_back_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        final View moreView = findViewById(R.id.iv_more);
        moreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // `getOrCreateListener` attaches a `PostSettingClickListener` to the more view.
                // `bind` then receives this activity, `listId` and `post` together with fixed
                // arguments, on every tap.
                PostListAdapter.PostSettingClickListener listener = ViewUtil.getOrCreateListener(moreView, PostListAdapter.PostSettingClickListener.class);
                listener.bind(PostDetailActivity.this, false, false, 1, listId, 0, post);
            }
        });

        // `replace` keeps a single fragment in `content_fl`, and `commitAllowingStateLoss` does
        // not throw if state is already saved.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.content_fl, PostDetailFragment.newInstance(post, listId, commentType, showKeyboard, hasMedia));
        transaction.commitAllowingStateLoss();
    }

    /**
     * Default entry point, identical to `startShowKeyboard` with the keyboard flag false.
     */
    public static void start(Context context, PostBean postData, int listId, CommentList.COMMENT_TYPE type) {
        PostDetailActivity.startShowKeyboard(context, postData, listId, type, false);
    }

    public static void startShowKeyboard(Context context, PostBean postData, int listId, CommentList.COMMENT_TYPE type, boolean isShowKeyboard) {
        Intent intent = new Intent(context, PostDetailActivity.class);
        intent.putExtra(KEY_POST_DATA, postData);
        intent.putExtra(KEY_LIST_ID, listId);
        intent.putExtra(KEY_COMMENT_TYPE, type.name());
        intent.putExtra(KEY_IS_SHOW_KEYBOARD, isShowKeyboard);
        context.startActivity(intent);
    }
}
