/*
 * Binds followed users' posts into a multi-type list and handles sending comments from each row.
 * Each MessageBean wraps a PostBean, and item types 0 to 9 select a row layout; 0 and 1 share one
 * layout. convert fills the author, an inline comment box, the private-message button, date,
 * labels, text, counts and praise state. It binds praise, comment and share clicks by censor
 * status, then fills the media slots and the comment list. A submitted comment is shown in the row
 * at once and posted through sendComment on a background thread, which ends in a success or
 * failure toast. onBindViewHolder uses the PAYLOADS_* keys to redraw only the praise count or the
 * comment or share label.
 */
package com.melnodex.oldboy.ui.adapter;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.melnodex.base.utils.CustomToast;
import com.melnodex.common.util.DensityUtils2;
import com.melnodex.common.util.CountFormatter;
import com.melnodex.common.util.ViewUtil;
import com.melnodex.oldboy.DeviceInfo;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.advert.AdManager;
import com.melnodex.oldboy.base.http.HttpError;
import com.melnodex.oldboy.data.bean.MessageBean;
import com.melnodex.oldboy.data.bean.PostBean;
import com.melnodex.oldboy.data.bean.PostMediaBean;
import com.melnodex.oldboy.data.bean.SendCommentResponseData;
import com.melnodex.oldboy.data.mgr.UserManager;
import com.melnodex.oldboy.log.Logger;
import com.melnodex.oldboy.network.DuoHttpRequestFactory;
import com.melnodex.oldboy.network.NetworkApi;
import com.melnodex.oldboy.network.NetworkListeners;
import com.melnodex.oldboy.network.RequestUrl;
import com.melnodex.oldboy.ui.controller.AdminCtrl;
import com.melnodex.oldboy.ui.controller.PraiseController;
import com.melnodex.oldboy.ui.controller.TimeTextFormatter;
import com.melnodex.oldboy.ui.dialog.InputCommentMsgDialog;
import com.melnodex.oldboy.ui.listeners.MediaClickListener;
import com.melnodex.oldboy.ui.listeners.PraiseDissClickListener;
import com.melnodex.oldboy.ui.listeners.UserClickListener;
import com.melnodex.oldboy.ui.utils.AvatarLoader;
import com.melnodex.oldboy.ui.utils.ImageLoader2;
import com.melnodex.oldboy.ui.view.comment.PostCommentAdapter;
import com.melnodex.oldboy.ui.view.phoneverification.PhoneVerifyActivity;
import com.melnodex.oldboy.ui.widget.ListLinearLayout;

import com.melnodex.common.util.StringUtils;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * post 列表适配器
 *
 */

public class UserAttentionPostListAdapter extends BaseMultiItemQuickAdapter<MessageBean, BaseViewHolder> {
    /**
     * Payload keys for notifyItemChanged. onBindViewHolder compares only the first payload with
     * these keys to choose a partial redraw instead of a full convert.
     */
    public static final String PAYLOADS_ADDPRAISENUM = "payloads_addpraisenum";
    public static final String PAYLOADS_ADDCOMMENTNUM = "payloads_addcommentnum";
    public static final String PAYLOADS_ADDSHARENUM = "payloads_addsharenum";
    /**
     * Set to 1 in the constructor. It is the namespace passed to PraiseController.hasPraised and
     * to the praise and share listeners.
     */
    private final int listType;
    Activity activity;
    /**
     * Never reassigned here, so the praise and comment listeners always receive 0.
     */
    private int commentSourceType = 0;

    public UserAttentionPostListAdapter(Activity activity, List<MessageBean> data) {
        super(data);
        addItemType(0, R.layout.item_post_list1);
        addItemType(1, R.layout.item_post_list1);
        addItemType(2, R.layout.item_post_list2);
        addItemType(3, R.layout.item_post_list3);
        addItemType(4, R.layout.item_post_list4);
        addItemType(5, R.layout.item_post_list5);
        addItemType(6, R.layout.item_post_list6);
        addItemType(7, R.layout.item_post_list7);
        addItemType(8, R.layout.item_post_list8);
        addItemType(9, R.layout.item_post_list9);

        this.activity = activity;
        listType = 1;
    }

    /**
     * Fills one media slot. `position` is the index into the post's media list, and `index` is not
     * read. The method returns early when the slot's video tag view is null or the media list has
     * no entry at that index. The string tag on the cover skips reloading an image that is already
     * shown on a recycled view.
     */
    private void bindMediaItem(PostBean postBean, ImageView coverIv,
                               ImageView videoTag, int index, int position) {
        if (videoTag == null) {
            return;
        }
        if (postBean == null || postBean.getMedia() == null || postBean.getMedia().size() <= position) {
            return;
        }
        PostMediaBean mediaBean = postBean.getMedia().get(position);
        videoTag.setVisibility(mediaBean.getVideo() == 1 ? View.VISIBLE : View.GONE);
        if (!ViewUtil.hasTag(coverIv, mediaBean.getThumb())) {
            ViewUtil.setStringTag(coverIv, mediaBean.getThumb());
            AvatarLoader.displayCover(mediaBean.getThumb(), coverIv);
        }
        ViewUtil.getOrCreateListener(coverIv, MediaClickListener.class).setPost(activity, postBean, position);
        coverIv.setOnLongClickListener(v -> onPostLongClick(postBean, v));
    }

    /**
     * Returning true consumes the long press, but only for a logged-in admin, who gets the
     * category dialog. Everyone else gets false, so the press is not handled here.
     */
    private boolean onPostLongClick(PostBean postBean, View v) {
        if (UserManager.getInstance().isLoggedIn() && UserManager.getInstance().isAdmin()) {
            AdminCtrl.showCategoryDialog(activity, postBean.getId());
            return true;
        }
        return false;
    }

    /**
     * Sizes the three-image strip to the screen width less a 10dp margin on each side, with a
     * height of twice a third of that width less 1dp. For example, with a width of 1080px at
     * density 3, the padding is 30px, the width is 1020, a third is 340 and the height is 680 - 3
     * = 677. A null view is left untouched.
     */
    private void setItemWidth(View thumbView) {
        if (thumbView != null) {
            final int padding = DensityUtils2.dpToPx(activity, 10.0F);
            int maxWidth = (DeviceInfo.WIDTH - padding - padding);
            int width = maxWidth / 3;
            int height = width * 2 - DensityUtils2.dpToPx(activity, 1.0F);
            ViewGroup.LayoutParams params = thumbView.getLayoutParams();
            // Params that already are MarginLayoutParams keep their other fields and take the
            // computed size and margins too.
            if (!(params instanceof ViewGroup.MarginLayoutParams)) {
                // A view with null params also gets here, because instanceof is false for null.
                params = new ViewGroup.MarginLayoutParams(maxWidth, height);
            }
            params.width = maxWidth;
            params.height = height;
            ((ViewGroup.MarginLayoutParams) params).leftMargin = padding;
            ((ViewGroup.MarginLayoutParams) params).rightMargin = padding;
            thumbView.setLayoutParams(params);
        }
    }

    /**
     * Posts {to_post_id, text} as a form field "data" to the comment URL for the post author's
     * suid, or for -1 when the post has no user. The call is syncJsonPost, which is why convert
     * starts it on a new Thread. A reply that fails to parse leaves data null, so it is reported
     * like a nonzero code, as a failure toast.
     */
    final void sendComment(String content, PostBean bean) {
        JSONObject object = new JSONObject();
        try {
            object.put("to_post_id", bean.getId());
            object.put("text", content);
        } catch (Exception e) {
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("data", object.toString());
        RequestUrl url = NetworkApi.getComment(bean.getUser() != null ? bean.getUser().getSuid() : -1);
        DuoHttpRequestFactory.newStringRequest().syncJsonPost(url, map,
                new NetworkListeners.RemoteListener<String>() {
                    @Override
                    public void onRemoteStart() {

                    }

                    @Override
                    public void onRemoteResult(String result) {
                        SendCommentResponseData data = null;
                        try {
                            data = JSON.parseObject(result, SendCommentResponseData.class);
                        } catch (Exception e) {
                        }
                        if (data != null && data.getCode() == 0) {
                            CustomToast.show("评论成功");
                        } else {
                            CustomToast.show("评论失败，请稍后重试");
                        }

                    }
                }, new NetworkListeners.ErrorListener() {
                    @Override
                    public void onError(HttpError error) {
                        Logger.debug(BaseQuickAdapter.TAG, error.message);
                        CustomToast.show("评论失败，请稍后重试");
                    }
                });
    }

    /**
     * Joins the labels after a hash with single spaces, so ["a","b"] shows as "# a b". A null or
     * empty list hides the view.
     */
    private void bindLabels(TextView labelsTV, List<String> labels) {
        if (labels != null && labels.size() > 0) {
            labelsTV.setVisibility(View.VISIBLE);
            StringBuilder sb = new StringBuilder();
            sb.append("#");
            for (String label : labels) {
                sb.append(" ").append(label);
            }
            labelsTV.setText(sb.toString());
        } else {
            labelsTV.setVisibility(View.GONE);
        }
    }

    /**
     * Null or empty text hides the view, so no blank line is left in the row.
     */
    private void bindText(TextView textTV, String text) {
        if (!TextUtils.isEmpty(text)) {
            textTV.setVisibility(View.VISIBLE);
            textTV.setText(text);
        } else {
            textTV.setVisibility(View.GONE);
        }
    }

    /**
     * Author views are shown only when the post has a user with suid above 0. The icon is used
     * first and picurl only when the icon is empty. The tag check stops reloading the same avatar
     * on rebinds.
     */
    private void bindAuthor(ImageView headIv, TextView usernameTV, PostBean postBean) {

        if (postBean.getUser() != null && postBean.getUser().getSuid() > 0) {
            headIv.setVisibility(View.VISIBLE);
            usernameTV.setVisibility(View.VISIBLE);
            usernameTV.setText(postBean.getUser().getName());
            if (!StringUtils.isEmpty(postBean.getUser().getIcon())) {
                if (!ViewUtil.hasTag(headIv, postBean.getUser().getIcon())) {
                    ViewUtil.setStringTag(headIv, postBean.getUser().getIcon());
                    AvatarLoader.displayAuthor(postBean.getUser().getIcon(), headIv);
                }
            } else if (!ViewUtil.hasTag(headIv, postBean.getUser().getPicurl())) {
                ViewUtil.setStringTag(headIv, postBean.getUser().getPicurl());
                AvatarLoader.displayAuthor(postBean.getUser().getPicurl(), headIv);
            }

            ViewUtil.getOrCreateListener(headIv, UserClickListener.class).bind(activity, postBean.getUser());
        } else {
            if (headIv != null) {
                headIv.setVisibility(View.GONE);
            }
            if (usernameTV != null) {
                usernameTV.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Rows whose post data is null return before any binding, so a recycled view keeps what it
     * last showed.
     */
    @Override
    protected void convert(BaseViewHolder helper, MessageBean item, int position) {
        final PostBean postData = item.getPostData();
        if (postData == null) {
            return;
        }

        View threeLayout = helper.getView(R.id.three_layout_ll);
        setItemWidth(threeLayout);

        // Each bind resets the inline comment box to its empty state, with the tips shown, the
        // echoed text cleared and hidden, and the box clickable. This undoes the state the submit
        // handler leaves on a recycled holder, and it also means a sent comment's echo disappears
        // once the row is rebound.
        helper.setVisible(R.id.header_view, true);
        bindAuthor(helper.getView(R.id.head_iv), helper.getView(R.id.username_tv), postData);
        helper.getView(R.id.setting_iv).setVisibility(View.GONE);
        View commentRootView = helper.getView(R.id.comment_root_view);
        helper.setGone(R.id.upload_comment_tips, true);
        ((TextView) helper.getView(R.id.upload_comment_tv)).setText("");
        helper.setGone(R.id.upload_comment_tv, false);
        commentRootView.setEnabled(true);
        commentRootView.setClickable(true);
        ImageView iv_user_author = helper.getView(R.id.iv_user_author);
        // The box shows the signed-in user's avatar, with icon_author as the placeholder.
        ImageLoader2.loadCircle(mContext, UserManager.getInstance().getAvatarUrl(), iv_user_author, R.drawable.icon_author);
        commentRootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                InputCommentMsgDialog inputCommentMsgDialog = new InputCommentMsgDialog();
                // The cast requires the adapter's activity to be a FragmentActivity; any other
                // activity throws ClassCastException on tap.
                inputCommentMsgDialog.show(((FragmentActivity) activity).getSupportFragmentManager(), "InputCommentMsgDialog");
                inputCommentMsgDialog.setListener(new InputCommentMsgDialog.CommentSubmitListener() {
                    @Override
                    public void sendComment(String content, boolean canShowMaterialPrompt) {
                        // A user with no phone number is sent to phone verification when AdManager
                        // requires it, and the typed comment is dropped.
                        if (!UserManager.getInstance().hasPhoneNumber()
                                && AdManager.getInstance().shouldVerifyPhone()) {
                            PhoneVerifyActivity.startActivity(activity, true, false);
                            return;
                        }
                        // The typed text is echoed into the row and the box is disabled before the
                        // request starts, so the row cannot submit again until it is rebound.
                        helper.setGone(R.id.upload_comment_tips, false);
                        TextView tv = helper.getView(R.id.upload_comment_tv);
                        tv.setText(content);
                        helper.setVisible(R.id.upload_comment_tv, true);
                        commentRootView.setEnabled(false);
                        commentRootView.setClickable(false);
                        // The network call runs off the main thread because sendComment blocks. It
                        // uses the postData captured when this row was bound.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                UserAttentionPostListAdapter.this.sendComment(content, postData);
                            }
                        }).start();
                    }

                    @Override
                    public void onVisibilityChanged(boolean visible) {

                    }
                });
            }
        });
        TextView attention_tv = helper.getView(R.id.attention_tv);
        attention_tv.setText("私信");
        // Although labelled "私信", the button is wired to PostListAdapter's FollowClickListener for
        // the post's user. The listener is cached on the view by ViewUtil.
        PostListAdapter.FollowClickListener mFollowClickListener = ViewUtil.getOrCreateListener(attention_tv,
                PostListAdapter.FollowClickListener.class);
        if (mFollowClickListener != null) {
            mFollowClickListener.bind(activity, postData.getUser());
        }
        helper.setVisible(R.id.rl_upload_progress, false);
        helper.setText(R.id.date_tv, TimeTextFormatter.getInstance().formatLongRelative(postData.getTime()));
        bindLabels(helper.getView(R.id.tag_tv), postData.getLabels());
        bindText(helper.getView(R.id.text_tv), postData.getText());
        helper.setText(R.id.view_count_tv, " " + CountFormatter.formatCount(postData.getViewcnt()));
        LinearLayout praise_ll = helper.getView(R.id.praise_ll);
        TextView praise_tv = helper.getView(R.id.praise_tv);
        // When the post is praised locally but the server count is 0, the count is raised to 1 so
        // the number agrees with the selected state. For example, a count of 0 becomes 1, while a
        // count of 5 stays 5. The bean itself is changed, so later binds do not raise it again.
        boolean hasPraised = PraiseController.hasPraised(listType, postData.getId());
        if (hasPraised && postData.getPrascnt() == 0) {
            postData.setPrascnt(postData.getPrascnt() + 1);
        }
        praise_tv.setText(CountFormatter.formatCount(postData.getPrascnt()));
        praise_ll.setSelected(hasPraised);

        TextView share_tv = helper.getView(R.id.share_tv);
        TextView comment_tv = helper.getView(R.id.comment_tv);
        share_tv.setText("分享");
        comment_tv.setText("评论");

        // Praise and comment clicks are bound only when censor_status is not 4, 5, 6 or 8. Share
        // is bound only when it is 0. Otherwise the listeners a recycled row already has are bound
        // to no post, so a tap does nothing.
        if (postData.getCensor_status() != 8
                && postData.getCensor_status() != 6
                && postData.getCensor_status() != 4
                && postData.getCensor_status() != 5) {
            ViewUtil.getOrCreateListener(praise_ll, PraiseDissClickListener.class).bind(activity, praise_ll,
                    postData, 1, listType, commentSourceType);
            ViewUtil.getOrCreateListener(comment_tv, PostListAdapter.CommentViewClickListener.class).bind(activity, false,
                    commentSourceType, postData);
        } else if (praise_ll.hasOnClickListeners()) {
            ViewUtil.getOrCreateListener(praise_ll, PraiseDissClickListener.class).bind(activity, praise_ll,
                    null, 1, listType, commentSourceType);
            ViewUtil.getOrCreateListener(comment_tv, PostListAdapter.CommentViewClickListener.class).bind(activity, false,
                    commentSourceType, null);
        }
        if (postData.getCensor_status() == 0) {
            // Share clicks also receive the adapter position, not the data index.
            ViewUtil.getOrCreateListener(share_tv, PostListAdapter.ShareClickListener.class).bind(activity, listType,
                    position, postData);
        } else if (share_tv.hasOnClickListeners()) {
            ViewUtil.getOrCreateListener(share_tv, PostListAdapter.ShareClickListener.class).bind(activity, listType,
                    position, null);
        }

        // The cases fall through on purpose. Type N fills slots N down to 1, with media indices
        // N-1 down to 0. For example, type 3 fills img3 with media[2], img2 with media[1] and img1
        // with media[0]. Type 0 and unknown types fill nothing, and slots beyond the media list
        // size are skipped inside bindMediaItem.
        switch (postData.getItemType()) {
            case 9:
                bindMediaItem(postData, helper.getView(R.id.img9_iv), helper.getView(R.id.img9_video_iv), position, 8);
            case 8:
                bindMediaItem(postData, helper.getView(R.id.img8_iv), helper.getView(R.id.img8_video_iv), position, 7);
            case 7:
                bindMediaItem(postData, helper.getView(R.id.img7_iv), helper.getView(R.id.img7_video_iv), position, 6);
            case 6:
                bindMediaItem(postData, helper.getView(R.id.img6_iv), helper.getView(R.id.img6_video_iv), position, 5);
            case 5:
                bindMediaItem(postData, helper.getView(R.id.img5_iv), helper.getView(R.id.img5_video_iv), position, 4);
            case 4:
                bindMediaItem(postData, helper.getView(R.id.img4_iv), helper.getView(R.id.img4_video_iv), position, 3);
            case 3:
                bindMediaItem(postData, helper.getView(R.id.img3_iv), helper.getView(R.id.img3_video_iv), position, 2);
            case 2:
                bindMediaItem(postData, helper.getView(R.id.img2_iv), helper.getView(R.id.img2_video_iv), position, 1);
            case 1:
                bindMediaItem(postData, helper.getView(R.id.img1_iv), helper.getView(R.id.img1_video_iv), position, 0);
                break;
            case 0:
            default:
                break;
        }
        ListLinearLayout list_ll = helper.getView(R.id.upload_comment_list_ll);
        // A new PostCommentAdapter is built on every bind, so the comment list always reflects
        // this post's current data.
        PostCommentAdapter postCommentAdapter = new PostCommentAdapter(activity, postData);
        list_ll.setAdapter(postCommentAdapter);
    }


    /**
     * Handles partial redraws. A position outside mData goes straight to the full bind. Otherwise
     * the data index is the position less the inserted ad count; for example, position 5 with 2
     * ads gives index 3. A null bean or null post data returns with nothing bound, and only the
     * first payload is examined.
     */
    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position, @NonNull List<Object> payloads) {
        if (position < 0 || position >= mData.size()) {
            super.onBindViewHolder(holder, position, payloads);
            return;
        }
        int index = position - getCurrentInsertAdCount();
        if (index >= 0 && index < mData.size()) {
            //防止index大于data.size()
            MessageBean data = mData.get(index);
            if (data == null) {
                return;
            }
            PostBean postData = data.getPostData();
            if (postData == null) {
                return;
            }
            if (payloads != null && payloads.size() > 0 && payloads.get(0) != null && payloads.get(0).equals(PAYLOADS_ADDPRAISENUM)) {
                LinearLayout praise_ll = holder.getView(R.id.praise_ll);
                TextView praise_tv = holder.getView(R.id.praise_tv);
                boolean hasPraised = PraiseController.hasPraised(listType, postData.getId());
                // This is the same praise-count correction as in convert, so a partial redraw
                // shows the same number as a full bind.
                if (hasPraised && postData.getPrascnt() == 0) {
                    postData.setPrascnt(postData.getPrascnt() + 1);
                }
                // The count correction above has already been applied even when the row has no
                // praise text view.
                if (praise_tv == null) {
                    return;
                }
                praise_tv.setText(CountFormatter.formatCount(postData.getPrascnt()));
                praise_ll.setSelected(hasPraised);
            } else if (payloads != null && payloads.size() > 0 && payloads.get(0) != null && payloads.get(0).equals
                    (PAYLOADS_ADDCOMMENTNUM)) {
                // The comment and share payloads only restore the fixed labels; no counts are
                // shown for them.
                holder.setText(R.id.comment_tv, "评论");
            } else if (payloads != null && payloads.size() > 0 && payloads.get(0) != null && payloads.get(0).equals
                    (PAYLOADS_ADDSHARENUM)) {
                holder.setText(R.id.share_tv, "分享");
            } else {
                super.onBindViewHolder(holder, position, payloads);
            }
        } else {
            super.onBindViewHolder(holder, position, payloads);
        }
    }
}
