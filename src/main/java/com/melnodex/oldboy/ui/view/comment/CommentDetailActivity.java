/*
 * Opens a detail screen for one comment. `start` packs a list id, a comment type name, a post id,
 * a post suid, the comment parcel and a look-at-source flag into the intent. `initViews` reads
 * them back through `parseIntent` before anything else and finishes the activity at once when that
 * fails. Otherwise it sets up the title bar and hands all six values to a `CommentDetailFragment`
 * placed in `content_fl`. The title-bar settings icon opens a popup whose report entry leads to a
 * second popup, which picks one of four reasons and files the report through `RoomManager`.
 */
package com.melnodex.oldboy.ui.view.comment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.melnodex.base.utils.CustomToast;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.data.bean.CommentBean;
import com.melnodex.oldboy.data.bean.list.CommentList;
import com.melnodex.oldboy.data.mgr.RoomManager;
import com.melnodex.oldboy.ui.base.BaseActivity;
import com.melnodex.oldboy.ui.popup.CustomPopup;
import com.melnodex.oldboy.ui.utils.StatusBarUtils;

public class CommentDetailActivity extends BaseActivity {

    /**
     * Extra keys shared by `start` and `parseIntent`. A key renamed in one place must be renamed
     * in the other, or the value silently falls back to its default.
     */
    private static final String KEY_LIST_ID = "key_list_id";
    private static final String KEY_COMMENT_TYPE = "key_comment_type";
    private static final String KEY_POST_ID = "key_post_id";
    private static final String KEY_POST_SUID = "key_post_suid";
    private static final String KEY_COMMENT_DATA = "key_comment_data";
    private static final String KEY_LOOK_AT_SOURCE = "key_look_at_source";

    /**
     * Filled only by `parseIntent`. All six values go to the fragment, and `comment` is also the
     * target of the report popup.
     */
    private CommentBean comment;

    private int postId;
    private int postSuid;
    private CommentList.COMMENT_TYPE commentType;
    private int listId;

    private boolean lookAtSource;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_comment_detail;
    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected boolean isEventBusEnabled() {
        return false;
    }

    /**
     * Reads every extra into the fields and returns false, after a toast, when the comment parcel
     * is missing or `postId` or `listId` is negative. A missing post id falls back to -1 and fails
     * the check, while a missing list id falls back to 0 and passes. The type string must be
     * present and name a `COMMENT_TYPE` constant; otherwise `valueOf` throws before the check is
     * reached.
     */
    private boolean parseIntent() {
        Intent intent = getIntent();
        comment = intent.getParcelableExtra(KEY_COMMENT_DATA);
        postId = intent.getIntExtra(KEY_POST_ID, -1);
        postSuid = intent.getIntExtra(KEY_POST_SUID, -1);
        commentType = CommentList.COMMENT_TYPE.valueOf(intent.getStringExtra(KEY_COMMENT_TYPE));
        listId = intent.getIntExtra(KEY_LIST_ID, 0);
        lookAtSource = intent.getBooleanExtra(KEY_LOOK_AT_SOURCE, false);
        
        if (comment == null || postId < 0 || listId < 0) {
            CustomToast.show("打开评论详情页面失败");
            return false;
        }
        
        return true;
    }

    @Override
    protected void initViews(Bundle arguments) {

        // Parsing comes before any view work. On failure the activity finishes and returns, so no
        // fragment is ever built from unset fields.
        if (!parseIntent()) {
            finish();
            return;
        }

        StatusBarUtils.setColor(this, getResources().getColor(R.color.theme_color), 0);
        TextView title = findViewById(R.id.title_name_tv);
        title.setText("评论详情");
        findViewById(R.id.title_back_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        
        findViewById(R.id.title_comment_setting_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSettingPopup();
            }
        });

        // `replace` rather than `add` keeps a single fragment in `content_fl`.
        // `commitAllowingStateLoss` does not throw if the activity state is already saved; the
        // transaction is simply not kept on restore.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.content_fl, CommentDetailFragment.newInstance(listId, commentType, postId, postSuid, comment, lookAtSource));
        transaction.commitAllowingStateLoss();
    }

    /**
     * 展示评论的设置信息
     */
    private void showSettingPopup() {
        // Builds the settings popup from `item_comment_setting_pop`. Every entry dismisses it, and
        // only the report entry does anything more.
        View contentView = View.inflate(this, R.layout.item_comment_setting_pop, null);
        final CustomPopup popup = new CustomPopup.Builder(this)
                .setContentView(contentView)
                .build();
        contentView.findViewById(R.id.share_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
            }
        });
        // Report opens the reason popup for the current comment first and then closes this
        // settings popup.
        contentView.findViewById(R.id.report_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 弹出举报弹框
                showReportPopup(comment);
                popup.dismiss();
            }
        });
        contentView.findViewById(R.id.cancel_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
            }
        });

        popup.showPopup();
    }

    /**
     * 弹出评论举报的弹框
     */
    private void showReportPopup(final CommentBean bean) {
        // Nothing is shown without a comment. All four reason views come from
        // `popup_post_list_report`, and the popup is already visible while they are wired.
        if (bean == null) return;
        View contentView = View.inflate(this, R.layout.popup_post_list_report, null);
        final CustomPopup popup = new CustomPopup.Builder(this)
                .setContentView(contentView)
                .build();
        popup.showPopup();
        final TextView eroticismTv = (TextView) contentView.findViewById(R.id.eroticism_tv);//色情低俗
        final TextView politicsTv = (TextView) contentView.findViewById(R.id.politics_tv);//政治敏感
        final TextView vulgarTv = (TextView) contentView.findViewById(R.id.vulgar_tv);//粗俗文字
        final TextView rubbishTv = (TextView) contentView.findViewById(R.id.rubbish_tv);//垃圾广告
        // The first reason starts selected, which matches the initial `selectedReason` value 0, so
        // submitting without a tap reports reason 0.
        eroticismTv.setSelected(true);

        // A one-element array lets the anonymous listeners change the chosen index while the local
        // reference stays final.
        final int[] selectedReason = {0};
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Works as a single-choice group: tapping the already selected reason does
                // nothing, and any other tap clears all four and selects the tapped one. The index
                // mapping is eroticism 0, politics 1, vulgar 2, rubbish 3; for example, tapping
                // `vulgar_tv` stores 2.
                if (v.isSelected()) return;
                eroticismTv.setSelected(false);
                politicsTv.setSelected(false);
                vulgarTv.setSelected(false);
                rubbishTv.setSelected(false);
                v.setSelected(true);
                switch (v.getId()) {
                    case R.id.eroticism_tv: //色情低俗
                        selectedReason[0] = 0;
                        break;
                    case R.id.politics_tv: //政治敏感
                        selectedReason[0] = 1;
                        break;
                    case R.id.vulgar_tv: //粗俗文字
                        selectedReason[0] = 2;
                        break;
                    case R.id.rubbish_tv: //垃圾广告
                        selectedReason[0] = 3;
                        break;
                }
            }
        };

        eroticismTv.setOnClickListener(listener);
        politicsTv.setOnClickListener(listener);
        vulgarTv.setOnClickListener(listener);
        rubbishTv.setOnClickListener(listener);

        contentView.findViewById(R.id.submit_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Files the report under the kind "illegal_cmt" with the comment id and the chosen
                // index. A true result shows the completion toast and false shows the
                // already-reported toast. The popup closes in both cases.
                if (RoomManager.reportUser("illegal_cmt", bean.getId(), selectedReason[0])) {
                    CustomToast.show("举报完成");
                } else {
                    CustomToast.show("您已经举报过这条评论");
                }
                popup.dismiss();
            }
        });
    }

    /**
     * Packs the extras into a Bundle that `parseIntent` reads back. `type` must not be null, since
     * its `name()` is what gets stored.
     */
    public static void start(Context context,
                             int listId,
                             CommentList.COMMENT_TYPE type,
                             int postId,
                             int postSuid,
                             CommentBean commentBean,
                             boolean lookAtSource) {
        Intent intent = new Intent(context, CommentDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_LIST_ID, listId);
        bundle.putString(KEY_COMMENT_TYPE, type.name());
        bundle.putInt(KEY_POST_ID, postId);
        bundle.putInt(KEY_POST_SUID, postSuid);
        bundle.putBoolean(KEY_LOOK_AT_SOURCE, lookAtSource);
        bundle.putParcelable(KEY_COMMENT_DATA, commentBean);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

}
