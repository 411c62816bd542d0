/*
 * Binds post records into a multi-layout list and picks each row's layout from the post's item
 * type. Each row gets author info, text, labels, counters, a media grid, an inline comment box and
 * per-post upload and censor state. Full binds go through convert, while onBindViewHolder
 * refreshes single fields according to the first payload string. Upload events reach the list
 * through a callback registered with UploadManager; it writes censor status or progress into the
 * post at uploadPosition, a field also written by convert and the retry click, then asks for a
 * payload refresh. Static nested click listeners are rebound to the current post on every bind and
 * run the share, delete, report, follow, comment and cancel-upload actions.
 */
package com.melnodex.oldboy.ui.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.melnodex.base.utils.CustomToast;
import com.melnodex.oldboy.ui.widget.circleprogress.DensityUtil;
import com.melnodex.common.util.CountFormatter;
import com.melnodex.common.util.DensityUtils2;
import com.melnodex.common.util.ViewUtil;
import com.melnodex.componentbase.local.b.LocalMedia;
import com.melnodex.oldboy.DeviceInfo;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.advert.AdManager;
import com.melnodex.oldboy.base.http.HttpError;
import com.melnodex.oldboy.chat.ChatHelper;
import com.melnodex.oldboy.data.bean.BaseResponse;
import com.melnodex.oldboy.data.bean.PostBean;
import com.melnodex.oldboy.data.bean.PostMediaBean;
import com.melnodex.oldboy.data.bean.SendCommentResponseData;
import com.melnodex.oldboy.data.bean.UploadBean;
import com.melnodex.oldboy.data.bean.UserBean;
import com.melnodex.oldboy.data.bean.list.CommentList;
import com.melnodex.oldboy.data.global.Constants;
import com.melnodex.oldboy.data.mgr.DataManager;
import com.melnodex.oldboy.data.mgr.RoomManager;
import com.melnodex.oldboy.data.mgr.UserManager;
import com.melnodex.oldboy.event.EventBus;
import com.melnodex.oldboy.event.model.FinishEvent;
import com.melnodex.oldboy.event.model.JoinEvent;
import com.melnodex.oldboy.event.model.SelectionEvent;
import com.melnodex.oldboy.log.Logger;
import com.melnodex.oldboy.network.DuoHttpRequestFactory;
import com.melnodex.oldboy.network.NetworkApi;
import com.melnodex.oldboy.network.NetworkListeners.ErrorListener;
import com.melnodex.oldboy.network.NetworkListeners.RemoteListener;
import com.melnodex.oldboy.service.UploadManager;
import com.melnodex.oldboy.thirdparty.umeng.AnalyticsManager;
import com.melnodex.oldboy.thirdparty.umeng.ShareHelper;
import com.melnodex.oldboy.ui.controller.AdminCtrl;
import com.melnodex.oldboy.ui.controller.FollowController;
import com.melnodex.oldboy.ui.controller.PraiseController;
import com.melnodex.oldboy.ui.controller.TimeTextFormatter;
import com.melnodex.oldboy.ui.dialog.CommonDialog;
import com.melnodex.oldboy.ui.dialog.InputCommentMsgDialog;
import com.melnodex.oldboy.ui.listeners.MediaClickListener;
import com.melnodex.oldboy.ui.listeners.PraiseDissClickListener;
import com.melnodex.oldboy.ui.listeners.UserClickListener;
import com.melnodex.oldboy.ui.popup.CenterPopupWindow;
import com.melnodex.oldboy.ui.popup.CustomPopup;
import com.melnodex.oldboy.ui.utils.AvatarLoader;
import com.melnodex.oldboy.ui.utils.ImageLoader2;
import com.melnodex.oldboy.ui.view.comment.PostCommentAdapter;
import com.melnodex.oldboy.ui.view.comment.PostDetailActivity;
import com.melnodex.oldboy.ui.view.phoneverification.PhoneVerifyActivity;
import com.melnodex.oldboy.ui.widget.ListLinearLayout;
import com.melnodex.oldboy.ui.widget.SimpleRoundProgress;
import com.melnodex.oldboy.utils.PhoneLoginUtils;
import com.melnodex.common.util.StringUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

public class PostListAdapter extends BaseMultiItemQuickAdapter<PostBean, BaseViewHolder> {
    /**
     * Static, so one value is shared by every adapter instance. It holds the media list of the
     * tracked upload, is set in the constructor and in onUploadCancelled, and is read when upload
     * results are reported and when upload paths are saved.
     */
    private static List<LocalMedia> uploadingPosts;
    Activity activity;
    private boolean hideComments = false;
    private boolean isUserPage;
    private boolean isCensorMode;
    private boolean hasHeader = false;
    private OnPostActionListener actionListener;
    /**
     * Created lazily by the first addSelected call. Until then isSelected returns false and
     * removeSelected does nothing.
     */
    private Set<Integer> selectedPositions;
    private int source;
    /**
     * Index into mData of the post whose upload is tracked. Convert writes it for statuses 4 and
     * 6, the retry click writes it, and onUploadStart and onCompressStart recompute it. The error
     * and progress callbacks read it to choose which post to update, so all these paths must agree
     * on the same row.
     */
    private int uploadPosition = 0;
    /**
     * Set to 1 by the constructor and changed only through setTabType. It is passed to praise
     * lookups and to every listener, and ShareClickListener only shares when it equals 1.
     */
    private int tabType;

    /**
     * Item types 0 and 1 share one layout, and types 2 to 9 each get their own; convert fills as
     * many media slots as the type number. The constructor then scans pending uploads and
     * registers the upload callback only when UploadManager returned a list, even an empty one.
     */
    public PostListAdapter(Activity activity, @Nullable List<PostBean> data, boolean isUserPage, boolean isCensorMode,
                           int source, boolean hideComments) {
        super(data);
        this.addItemType(0, R.layout.item_post_list1);
        this.addItemType(1, R.layout.item_post_list1);
        this.addItemType(2, R.layout.item_post_list2);
        this.addItemType(3, R.layout.item_post_list3);
        this.addItemType(4, R.layout.item_post_list4);
        this.addItemType(5, R.layout.item_post_list5);
        this.addItemType(6, R.layout.item_post_list6);
        this.addItemType(7, R.layout.item_post_list7);
        this.addItemType(8, R.layout.item_post_list8);
        this.addItemType(9, R.layout.item_post_list9);
        this.activity = activity;
        this.isUserPage = isUserPage;
        this.isCensorMode = isCensorMode;
        this.hideComments = hideComments;
        this.source = source;
        this.tabType = 1;
        List<UploadBean> uploadBeans = UploadManager.getInstance().getUploadBeans();
        if (uploadBeans != null) {
            for (int i = 0; i < uploadBeans.size(); i++) {
                int uploadState = uploadBeans.get(i).uploadState;
                // Only the first bean in state 4 or 6 is taken. If none matches, the static
                // uploadingPosts keeps whatever an earlier adapter instance stored.
                if (uploadState == 4 || uploadState == 6) {
                    uploadingPosts = uploadBeans.get(i).data;
                    break;
                }
            }
            registerUploadCallback();
        }
    }

    /**
     * These keys are compared with equals against the first payload in onBindViewHolder. A key
     * with no branch there, or no payload at all, falls back to a full bind.
     */
    public static final String PAYLOADS_UPDATE_RES_DETAIL = "payloads_update_res_detail";
    public static final String PAYLOADS_UER_FOLLOW = "payloads_uer_follow";
    public static final String PAYLOADS_DELETE = "payloads_delete";
    public static final String PAYLOADS_ADDPRAISENUM = "payloads_addpraisenum";
    public static final String PAYLOADS_DESPRAISENUM = "payloads_despraisenum";
    public static final String PAYLOADS_ADDCOMMENTNUM = "payloads_addcommentnum";
    public static final String PAYLOADS_ADDSHARENUM = "payloads_addsharenum";
    public static final String PAYLOADS_UPDATE_UPLOAD_PROGRESS = "payloads_update_upload_progress";
    /**
     * Private key used only by this adapter's own upload callbacks and retry click, to refresh
     * just the upload status views of one row.
     */
    private static final String PAYLOAD_UPLOAD_STATE = "payloads_upload_state";


    /**
     * Returning true consumes the long press, so only a logged-in admin gets the category dialog.
     * For everyone else the press is not consumed.
     */
    private boolean handleAdminLongClick(PostBean postBean, View v) {
        if (UserManager.getInstance().isLoggedIn() && UserManager.getInstance().isAdmin()) {
            AdminCtrl.showCategoryDialog(activity, postBean.getId());
            return true;
        }
        return false;
    }

    /**
     * Each censor status case in updateCensorView binds one of these four handlers as a method
     * reference, and all four open the same popup.
     */
    private void onCensorDefaultClick(View view) {
        showCensorPopup();
    }

    private void onCensorCaseOneClick(View view) {
        showCensorPopup();
    }

    private void onCensorCaseTwoClick(View view) {
        showCensorPopup();
    }

    private void onCensorCaseThreeClick(View view) {
        showCensorPopup();
    }

    /**
     * 设置三图布局的尺寸和左右边距：
     * 宽度为屏幕宽度减去两侧边距，高度为宽度的2/3再减1dp
     *
     * @param rootView
     */
    private void applyCardMargins(View rootView) {
        // Layouts without the three-image row give no view here, and that case is skipped.
        if (rootView == null) {
            return;
        }
        int margin = DensityUtil.dip2px(activity, 10.0F);
        int screenWidth = DeviceInfo.WIDTH - margin - margin;
        // Worked example with a 1080 px wide screen at density 3: the margin is 30 px and the
        // width is 1020. The height is (1020 / 3) * 2 = 680, minus 1 dp (3 px), giving 677. The
        // integer division runs before the doubling, so widths not divisible by 3 lose up to 2 px.
        int height = (screenWidth / 3) * 2;
        int line = DensityUtil.dip2px(activity, 1.0F);
        height = height - line;
        ViewGroup.LayoutParams lp = rootView.getLayoutParams();
        // When the current params are null or carry no margins, new MarginLayoutParams replace
        // them so that the left and right margins can be set. Width and height are then written on
        // whichever object is used.
        if (!(lp instanceof ViewGroup.MarginLayoutParams)) {
            lp = new ViewGroup.MarginLayoutParams(screenWidth, height);
        }
        lp.width = screenWidth;
        lp.height = height;
        ((ViewGroup.MarginLayoutParams) lp).leftMargin = margin;
        ((ViewGroup.MarginLayoutParams) lp).rightMargin = margin;
        rootView.setLayoutParams(lp);
    }

    @Override
    protected void convert(final BaseViewHolder helper, PostBean item, final int position) {
        // Runs before the null-item check, so the card size is applied even when the item is null.
        applyCardMargins(helper.getView(R.id.three_layout_ll));
        if (item == null) {
            return;
        }

        final View commentRootView = helper.getView(R.id.comment_root_view);

        // The user page shows its own header and never the comment box. Elsewhere the box is
        // re-enabled and the tips are restored, because a submit on this recycled view disabled
        // the box and swapped the tips for the sent text.
        if (isUserPage) {
            helper.setVisible(R.id.user_header_view, true);
            commentRootView.setVisibility(View.GONE);
        } else {
            helper.setVisible(R.id.header_view, true);
            commentRootView.setVisibility(View.VISIBLE);
            commentRootView.setEnabled(true);
            commentRootView.setClickable(true);
            helper.setVisible(R.id.upload_comment_tips, true);
            helper.setGone(R.id.upload_comment_tv, false);
        }

        // Overrides the choice above, so hideComments hides the box on every page.
        if (hideComments) {
            commentRootView.setVisibility(View.GONE);
        }

        ImageView headerView = helper.getView(R.id.iv_user_author);
        // Loads the signed-in user's avatar beside the comment box, not the post author's avatar.
        ImageLoader2.loadCircle(mContext, UserManager.getInstance().getAvatarUrl(), headerView, R.drawable.icon_author);
        final PostBean bean = item;
        // A signed-out user is sent to login, with an analytics event. A signed-in user gets the
        // input dialog. On submit the text is shown in the row at once and the box is locked, and
        // the request runs in the background.
        commentRootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!UserManager.getInstance().isLoggedIn()) {
                    AnalyticsManager.Ins_Analytics.sendEvent("EVENT_ENTER_LOGIN_FROM", "");
                    PhoneLoginUtils.getInstance().login(10001);
                } else {
                    InputCommentMsgDialog dialog = new InputCommentMsgDialog();
                    dialog.show(((FragmentActivity) activity).getSupportFragmentManager(), "InputCommentMsgDialog");
                    dialog.setListener(new InputCommentMsgDialog.CommentSubmitListener() {
                        @Override
                        public void sendComment(final String text, boolean isAnonymous) {
                            // Only a user with no phone number, and only while AdManager requires
                            // verification, is sent to phone verification, and the comment is
                            // dropped. In every other case the comment goes ahead.
                            if (!UserManager.getInstance().hasPhoneNumber()) {
                                if (AdManager.getInstance().isPhoneVerifyRequired()) {
                                    PhoneVerifyActivity.startActivity(activity, true, false);
                                    return;
                                }
                            }
                            helper.setGone(R.id.upload_comment_tips, false);
                            ((TextView) helper.getView(R.id.upload_comment_tv)).setText(text);
                            helper.setVisible(R.id.upload_comment_tv, true);
                            // Locking the box blocks a second submit from this row until the next
                            // full bind re-enables it (non-user pages only).
                            commentRootView.setEnabled(false);
                            commentRootView.setClickable(false);
                            // postComment makes a synchronous request, so it runs on a fresh
                            // thread to keep the blocking call off the UI thread.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    postComment(text, bean);
                                }
                            }).start();
                        }

                        @Override
                        public void onShowStateChanged(boolean isShow) {

                        }
                    });

                }
            }
        });
        ImageView iconView = helper.getView(R.id.head_iv);
        TextView userNameView = helper.getView(R.id.username_tv);
        ImageView vip = helper.getView(R.id.iv_vip);
        bindUserInfo(iconView, userNameView, vip, item);

        View settingView = helper.getView(R.id.setting_iv);
        View cancelView = helper.getView(R.id.tv_cancel);

        // In censor mode on the user page, posts in statuses 4, 5, 6 and 8 show the cancel button
        // instead of the settings button. Statuses 4 and 6 also record this row as uploadPosition,
        // so upload callbacks update it. Outside censor mode both buttons are hidden.
        if (isUserPage) {
            if (isCensorMode) {
                if (item.getCensor_status() == 4 ||
                        item.getCensor_status() == 6 ||
                        item.getCensor_status() == 5 ||
                        item.getCensor_status() == 8) {
                    cancelView.setVisibility(View.VISIBLE);
                    settingView.setVisibility(View.GONE);

                    if (item.getCensor_status() == 4 || item.getCensor_status() == 6) {
                        uploadPosition = position;
                    }
                    // The listener is fetched per view and then rebound, so a recycled view always
                    // acts on the current post and position instead of the one it was first bound
                    // to.
                    ViewUtil.getOrCreateListener(cancelView, CancelUploadClickListener.class).bind(activity, isUserPage,
                            hasHeader, tabType, source, position, item);
                } else {
                    settingView.setVisibility(View.VISIBLE);
                    cancelView.setVisibility(View.GONE);
                    ViewUtil.getOrCreateListener(settingView, PostSettingClickListener.class).bind(activity, isUserPage, hasHeader, tabType, source, position, item);
                }
            } else {
                settingView.setVisibility(View.GONE);
                cancelView.setVisibility(View.GONE);
            }
        }

        // Outside the user page the settings button is hidden. The follow button is hidden on the
        // signed-in user's own posts and shown otherwise, whether or not the author is already
        // followed; FollowClickListener decides at click time between following and opening a
        // chat.
        if (!isUserPage) {
            final TextView attentionView = helper.getView(R.id.attention_tv);
            settingView.setVisibility(View.GONE);
            if (UserManager.getInstance().isUser(item.getUser())) {
                attentionView.setVisibility(View.GONE);
            } else if (!UserManager.getInstance().isUser(item.getUser()) && item.getUser() != null
                    && !UserManager.getInstance().isFollowing(item.getUser().getSuid())) {
                attentionView.setText("");
                attentionView.setVisibility(View.VISIBLE);
            } else {
                attentionView.setText("");
                attentionView.setVisibility(View.VISIBLE);
            }
            ViewUtil.getOrCreateListener(attentionView, FollowClickListener.class).bind(activity, item.getUser());
        }

        helper.setText(R.id.date_tv, TimeTextFormatter.getInstance().formatLongRelative(item.getTime()));

        TextView tagView = helper.getView(R.id.tag_tv);
        List<String> tags = item.getLabels();
        bindLabels(tagView, tags);

        TextView textView = helper.getView(R.id.text_tv);
        bindText(textView, item.getText());

        // The formatted view count gets a leading space.
        helper.setText(R.id.view_count_tv, " " + CountFormatter.formatCount(item.getViewcnt()));

        LinearLayout praiseLL = (LinearLayout) helper.getView(R.id.praise_ll);
        final TextView praiseTV = (TextView) helper.getView(R.id.praise_tv);
        // When the post is marked praised locally but its count is still 0, the count is raised to
        // 1, so a selected praise button never shows zero. This writes into the item, so later
        // binds and payload refreshes also see 1.
        boolean isPraised = PraiseController.hasPraised(tabType, item.getId());
        if (isPraised && item.getPrascnt() == 0) {
            item.setPrascnt(item.getPrascnt() + 1);
        }
        praiseTV.setText(CountFormatter.formatCount(item.getPrascnt()));
        praiseLL.setSelected(isPraised);
        TextView shareTV = (TextView) helper.getView(R.id.share_tv);
        TextView commentTV = (TextView) helper.getView(R.id.comment_tv);

        shareTV.setText("");
        commentTV.setText("");

        // Praise and comment actions are bound only for posts outside statuses 4, 5, 6 and 8. For
        // those statuses, a view that already has a click listener (recycled from a normal post)
        // is rebound with a null post so taps cannot act on the old post; CommentViewClickListener
        // returns early on a null post.
        if (item.getCensor_status() != 8 &&
                item.getCensor_status() != 6 &&
                item.getCensor_status() != 4 &&
                item.getCensor_status() != 5) {
            ViewUtil.getOrCreateListener(praiseLL, PraiseDissClickListener.class).bind(activity, praiseLL, item, 1, tabType, source);
            ViewUtil.getOrCreateListener(commentTV, CommentViewClickListener.class).bind(activity, hideComments, source, item);
        } else if (praiseLL.hasOnClickListeners()) {
            ViewUtil.getOrCreateListener(praiseLL, PraiseDissClickListener.class).bind(activity, praiseLL, null, 1, tabType, source);
            ViewUtil.getOrCreateListener(commentTV, CommentViewClickListener.class).bind(activity, hideComments, source, null);
        }
        // Sharing is bound only for status 0. Other statuses rebind an existing listener with a
        // null post, which ShareClickListener ignores.
        if (item.getCensor_status() == 0) {
            ViewUtil.getOrCreateListener(shareTV, ShareClickListener.class).bind(activity, tabType, position, item);
        } else if (shareTV.hasOnClickListeners()) {
            ViewUtil.getOrCreateListener(shareTV, ShareClickListener.class).bind(activity, tabType, position, null);
        }

        RelativeLayout rlUploadProgress = helper.getView(R.id.rl_upload_progress);
        TextView censorView = helper.getView(R.id.censor_tv);
        updateCensorView(rlUploadProgress, censorView, item.getCensor_status());

        // Status 8 shows the retry state. Status 6 shows a spinning icon instead of the ring: one
        // full turn every 1000 ms, repeated forever around the icon's centre. Every other status
        // shows the ring with the stored progress.
        if (item.getCensor_status() == 8) {
            bindReuploadState(helper, item, position);
        } else if (item.getCensor_status() == 6) {
            helper.setText(R.id.tv_upload_progress, "上传中，请稍等...");
            ImageView iv_reload = helper.getView(R.id.iv_reload);
            iv_reload.setBackgroundResource(R.drawable.compressing);

            RotateAnimation rotateAni = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            rotateAni.setDuration(1000);
            rotateAni.setRepeatCount(Animation.INFINITE);
            rotateAni.setFillAfter(true);
            iv_reload.setAnimation(rotateAni);
            helper.setVisible(R.id.iv_reload, true);
            helper.setVisible(R.id.srp_fill_inner, false);
        } else {
            // The animation has to be cleared because a recycled view may still carry the endless
            // rotation from a status-6 post.
            ImageView iv_reload = helper.getView(R.id.iv_reload);
            iv_reload.clearAnimation();
            helper.setVisible(R.id.iv_reload, false);
            helper.setVisible(R.id.srp_fill_inner, true);
            helper.setText(R.id.tv_upload_progress, item.getUploadProgress() + "%");
            SimpleRoundProgress srp_fill_inner = helper.getView(R.id.srp_fill_inner);
            srp_fill_inner.setProgress(item.getUploadProgress());
        }


        // No case breaks before case 1, so type N binds slot N and then every lower slot; slot k
        // uses media index k - 1. Example: type 3 binds img3 to index 2, img2 to index 1 and img1
        // to index 0. Type 0 and any unknown type bind no media.
        int type = item.getItemType();
        switch (type) {
            case 9:
                ImageView img9 = (ImageView) helper.getView(R.id.img9_iv);
                ImageView video9 = (ImageView) helper.getView(R.id.img9_video_iv);
                bindMediaImage(item, img9, video9, position, 8);
            case 8:
                ImageView img8 = (ImageView) helper.getView(R.id.img8_iv);
                ImageView video8 = (ImageView) helper.getView(R.id.img8_video_iv);
                bindMediaImage(item, img8, video8, position, 7);
            case 7:
                ImageView img7 = (ImageView) helper.getView(R.id.img7_iv);
                ImageView video7 = (ImageView) helper.getView(R.id.img7_video_iv);
                bindMediaImage(item, img7, video7, position,
                        6);
            case 6:
                ImageView img6 = (ImageView) helper.getView(R.id.img6_iv);
                ImageView video6 = (ImageView) helper.getView(R.id.img6_video_iv);
                bindMediaImage(item, img6, video6, position,
                        5);
            case 5:
                ImageView img5 = (ImageView) helper.getView(R.id.img5_iv);
                ImageView video5 = (ImageView) helper.getView(R.id.img5_video_iv);
                bindMediaImage(item, img5, video5, position,
                        4);
            case 4:
                ImageView img4 = (ImageView) helper.getView(R.id.img4_iv);
                ImageView video4 = (ImageView) helper.getView(R.id.img4_video_iv);
                bindMediaImage(item, img4, video4, position,
                        3);
            case 3:
                ImageView img3 = (ImageView) helper.getView(R.id.img3_iv);
                ImageView video3 = (ImageView) helper.getView(R.id.img3_video_iv);
                bindMediaImage(item, img3, video3, position,
                        2);
            case 2:
                ImageView img2 = (ImageView) helper.getView(R.id.img2_iv);
                ImageView video2 = (ImageView) helper.getView(R.id.img2_video_iv);
                bindMediaImage(item, img2, video2, position,
                        1);
            case 1:
                ImageView img1 = (ImageView) helper.getView(R.id.img1_iv);
                ImageView video1 = (ImageView) helper.getView(R.id.img1_video_iv);
                bindMediaImage(item, img1, video1, position,
                        0);
                break;
            default:
                break;
        }
        ListLinearLayout comment_list_ll = helper.getView(R.id.upload_comment_list_ll);
        // A new PostCommentAdapter for the current post is set on every full bind.
        comment_list_ll.setAdapter(new PostCommentAdapter(activity, item));
    }

    /**
     * Runs when UploadManager reports a finished upload. It stores the uploaded paths, records the
     * finish time, flags the post list for refresh and posts a sticky FinishEvent, then sends the
     * success analytics event.
     */
    private void onUploadFinished() {
        saveUploadPaths(uploadingPosts);
        DataManager.setUploadLastTime(System.currentTimeMillis());
        DataManager.setNeedRefreshPostList(true);
        EventBus.postSticky(new FinishEvent());
        reportUploadSuccess();
    }

    /**
     * 发表评论
     *
     * @param comment
     * @param item
     */
    final void postComment(String comment, PostBean item) {
        // Builds a JSON body with the post id and the comment text and sends it as the single form
        // field "data". A failing put is ignored, which leaves a partial object.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("to_post_id", item.getId());
            jsonObject.put("text", comment);
        } catch (Exception e) {
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("data", jsonObject.toString());
        final RemoteListener<String> listener = new RemoteListener<String>() {
            @Override
            public void onRemoteResult(String result) {
                // A response that fails to parse leaves responseData null and takes the failure
                // toast. Only code 0 counts as success.
                SendCommentResponseData responseData = null;
                try {
                    responseData = JSON.parseObject(result, SendCommentResponseData.class);
                } catch (Exception e) {
                }
                if (responseData != null && responseData.getCode() == 0) {
                    CustomToast.show("");
                } else {
                    CustomToast.show("");
                }
            }

            @Override
            public void onRemoteStart() {

            }
        };

        // The URL uses the author's suid, or -1 when the post has no user. syncJsonPost blocks the
        // calling thread, which is the thread started in convert. Errors are only logged, and the
        // row keeps showing the optimistic comment text.
        DuoHttpRequestFactory.newStringRequest().syncJsonPost(NetworkApi.getComment(item.getUser() != null ? item.getUser().getSuid() : -1),
                params, listener, new ErrorListener() {
                    @Override
                    public void onError(HttpError error) {
                        Logger.debug(TAG, error.message);
                    }
                });
    }

    /**
     * 根据payloads中的第一个元素做局部刷新
     *
     * @param helper
     * @param position
     * @param payloads
     */
    @Override
    public void onBindViewHolder(@NonNull final BaseViewHolder helper, final int position, @NonNull List<Object> payloads) {

        // Two range checks: the raw position must index mData, and so must the position minus
        // getCurrentInsertAdCount. Example: with 2 inserted ads, position 5 maps to item index 3.
        // Either check failing hands the row to the base full bind.
        if (position < 0 || position >= mData.size()) {
            super.onBindViewHolder(helper, position, payloads);
            return;
        }
        if ((position - getCurrentInsertAdCount()) < 0 || (position - getCurrentInsertAdCount()) >= mData.size()) {
            super.onBindViewHolder(helper, position, payloads);
            return;
        }
        PostBean item = mData.get(position - getCurrentInsertAdCount());
        // A null item is left completely unbound, not even by the base class.
        if (item == null) {
            return;
        }
        // Only the first payload is examined, and any later ones are ignored. A delete payload is
        // handed to the base class.
        if (payloads != null && payloads.size() > 0 && payloads.get(0) != null && payloads.get(0).equals(PAYLOADS_DELETE)) {
            super.onBindViewHolder(helper, position, payloads);
        } else if (payloads != null && payloads.size() > 0 && payloads.get(0) != null && payloads.get(0).equals(PAYLOADS_ADDPRAISENUM)) {
            LinearLayout praiseLL = (LinearLayout) helper.getView(R.id.praise_ll);
            TextView praiseTV = (TextView) helper.getView(R.id.praise_tv);
            boolean isPraised = PraiseController.hasPraised(tabType, item.getId());
            if (isPraised && item.getPrascnt() == 0) {
                item.setPrascnt(item.getPrascnt() + 1);
            }
            if (praiseTV == null) {
                return;
            }
            praiseTV.setText(CountFormatter.formatCount(item.getPrascnt()));
            praiseLL.setSelected(isPraised);
        } else if (payloads != null && payloads.size() > 0 && payloads.get(0) != null && payloads.get(0).equals(PAYLOADS_UPDATE_UPLOAD_PROGRESS)) {
            helper.setText(R.id.tv_upload_progress, item.getUploadProgress() + "%");
            helper.setText(R.id.censor_tv, "");
            SimpleRoundProgress srp_fill_inner = helper.getView(R.id.srp_fill_inner);
            srp_fill_inner.setProgress(item.getUploadProgress());

            ImageView iv_reload = helper.getView(R.id.iv_reload);
            iv_reload.clearAnimation();
            helper.setVisible(R.id.iv_reload, false);
            helper.setVisible(R.id.srp_fill_inner, true);
        } else if (payloads != null && payloads.size() > 0 && payloads.get(0) != null && payloads.get(0).equals(PAYLOAD_UPLOAD_STATE)) {//这里更新了上传的状态
            if (item.getCensor_status() == 8) {
                bindReuploadState(helper, item, position);
            } else {

                // Status 6 returns before the reset below, so the spinner stays and the ring stays
                // hidden.
                if (item.getCensor_status() == 5) {
                    helper.setText(R.id.censor_tv, "");
                } else if (item.getCensor_status() == 6) {
                    helper.setText(R.id.censor_tv, "上传中，请稍等...");
                    helper.setTextColor(R.id.censor_tv, activity.getResources().getColor(R.color.censor_color));
                    helper.setText(R.id.tv_upload_progress, "上传中，请稍等...");

                    ImageView iv_reload = helper.getView(R.id.iv_reload);
                    iv_reload.setBackgroundResource(R.drawable.compressing);

                    RotateAnimation ra = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f,
                            Animation.RELATIVE_TO_SELF, 0.5f);
                    ra.setDuration(1000);
                    ra.setRepeatCount(Animation.INFINITE);
                    ra.setFillAfter(true);
                    iv_reload.setAnimation(ra);
                    helper.setVisible(R.id.iv_reload, true);
                    helper.setVisible(R.id.srp_fill_inner, false);
                    return;
                } else {
                    helper.setText(R.id.censor_tv, "");
                }
                helper.setTextColor(R.id.censor_tv, activity.getResources().getColor(R.color.censor_color));

                // The text is reset to "0%" while the ring takes the stored progress. After a
                // retry both read 0, because the retry click sets the progress to 0 before this
                // refresh.
                helper.setText(R.id.tv_upload_progress, "0%");
                SimpleRoundProgress srp_fill_inner = helper.getView(R.id.srp_fill_inner);
                ImageView iv_reload = helper.getView(R.id.iv_reload);
                iv_reload.clearAnimation();
                srp_fill_inner.setProgress(item.getUploadProgress());
                helper.setVisible(R.id.iv_reload, false);
                helper.setVisible(R.id.srp_fill_inner, true);
            }

        } else if (payloads != null && payloads.size() > 0 && payloads.get(0) != null && payloads.get(0).equals(PAYLOADS_ADDCOMMENTNUM)) {
            helper.setText(R.id.comment_tv, "");
        } else if (payloads != null && payloads.size() > 0 && payloads.get(0) != null && payloads.get(0).equals(PAYLOADS_ADDSHARENUM)) {
            helper.setText(R.id.comment_tv, "");
        } else if (payloads != null && payloads.size() > 0 && payloads.get(0) != null && payloads.get(0).equals(PAYLOADS_UPDATE_RES_DETAIL)) {
            helper.setText(R.id.praise_tv, CountFormatter.formatCount(item.getPrascnt()));
            helper.setText(R.id.comment_tv, "");
            helper.setText(R.id.share_tv, "");
        } else if (payloads != null && payloads.size() > 0 && payloads.get(0) != null && payloads.get(0).equals(PAYLOADS_UER_FOLLOW)) {
            if (!isUserPage) {
                final TextView attentionView = helper.getView(R.id.attention_tv);
                if (UserManager.getInstance().isUser(item.getUser())) {
                    attentionView.setVisibility(View.GONE);
                } else if (!UserManager.getInstance().isUser(item.getUser()) && item.getUser() != null
                        && !UserManager.getInstance().isFollowing(item.getUser().getSuid())) {
                    attentionView.setText("");
                    attentionView.setVisibility(View.VISIBLE);
                } else {
                    attentionView.setText("");
                    attentionView.setVisibility(View.VISIBLE);
                }
                FollowClickListener followL = ViewUtil.getOrCreateListener(attentionView, FollowClickListener.class);
                if (followL != null) {
                    followL.bind(activity, item.getUser());
                }
            }
        } else {
            // An empty, null or unmatched payload falls through to the base full bind.
            super.onBindViewHolder(helper, position, payloads);
        }
    }


    /**
     * In censor mode it styles the status label with a question-mark icon on its right and 10 dp
     * padding, then picks the content per status. Statuses 1 to 3 show the label, hide the
     * progress area and open the censor popup on tap. Statuses 4, 5, 6 and 8 drop the icon and
     * show both, and 8 also uses the failure colour. Any other status hides both.
     */
    private void updateCensorView(RelativeLayout rlUploadProgress, TextView censorView, int censorStatus) {
        String content = null;
        if (isCensorMode) {
            censorView.setTextColor(activity.getResources().getColor(R.color.censor_color));
            Drawable question = activity.getResources().getDrawable(R.drawable.icon_item_post_list_censor_question);
            question.setBounds(0, 0, question.getMinimumWidth(), question.getMinimumHeight());
            censorView.setCompoundDrawables(null, null, question, null);
            int margin = DensityUtils2.dpToPx(10);
            censorView.setCompoundDrawablePadding(margin);
            switch (censorStatus) {
                case 1:
                    content = "";
                    censorView.setVisibility(View.VISIBLE);
                    rlUploadProgress.setVisibility(View.GONE);
                    censorView.setOnClickListener(this::onCensorCaseOneClick);
                    break;
                case 2:
                    content = "";
                    censorView.setVisibility(View.VISIBLE);
                    rlUploadProgress.setVisibility(View.GONE);
                    censorView.setOnClickListener(this::onCensorCaseTwoClick);
                    break;
                case 3:
                    content = "";
                    censorView.setVisibility(View.VISIBLE);
                    rlUploadProgress.setVisibility(View.GONE);
                    censorView.setOnClickListener(this::onCensorCaseThreeClick);
                    break;
                case 4:
                    content = "";
                    censorView.setVisibility(View.VISIBLE);
                    censorView.setCompoundDrawables(null, null, null, null);
                    rlUploadProgress.setVisibility(View.VISIBLE);
                    break;
                case 5:
                    content = "";
                    censorView.setCompoundDrawables(null, null, null, null);
                    censorView.setVisibility(View.VISIBLE);
                    rlUploadProgress.setVisibility(View.VISIBLE);
                    break;
                case 6:
                    content = "";
                    censorView.setCompoundDrawables(null, null, null, null);
                    censorView.setVisibility(View.VISIBLE);
                    rlUploadProgress.setVisibility(View.VISIBLE);
                    break;
                case 8:
                    content = "";
                    censorView.setCompoundDrawables(null, null, null, null);
                    censorView.setVisibility(View.VISIBLE);
                    censorView.setTextColor(activity.getResources().getColor(R.color.upload_failed));
                    rlUploadProgress.setVisibility(View.VISIBLE);
                    break;
                default:
                    censorView.setOnClickListener(this::onCensorDefaultClick);
                    rlUploadProgress.setVisibility(View.GONE);
                    censorView.setVisibility(View.GONE);
                    break;
            }
            // Content is still null in the default case, and TextView treats null text as empty.
            censorView.setText(content);
        } else {
            rlUploadProgress.setVisibility(View.GONE);
            if (censorView != null) {
                censorView.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Shows the retry prompt and the static re-upload icon (any spin is cleared), hides the ring
     * and turns the label to the failure colour. A tap on the progress area starts the retry.
     */
    private void bindReuploadState(@NonNull BaseViewHolder helper, final PostBean bean, final int position) {
        helper.setText(R.id.tv_upload_progress, "点击重新上传");
        helper.setText(R.id.censor_tv, "");
        helper.setTextColor(R.id.censor_tv, activity.getResources().getColor(R.color.upload_failed));

        ImageView iv_reload = helper.getView(R.id.iv_reload);
        iv_reload.setBackgroundResource(R.drawable.re_upload);
        iv_reload.clearAnimation();
        helper.setVisible(R.id.iv_reload, true);
        helper.setVisible(R.id.srp_fill_inner, false);
        helper.getView(R.id.rl_upload_progress).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The retry runs only while the post is still in status 8, and it switches the
                // status to 5 at once, so repeated taps do nothing. It also points uploadPosition
                // at this row so progress callbacks reach it, zeroes the progress and asks
                // UploadManager to retry this position.
                if (bean.getCensor_status() == 8) {
                    uploadPosition = position;
                    bean.setCensor_status(5);
                    bean.setUploadProgress(0);
                    UploadManager.getInstance().retryUpload(position);
                    notifyDataItemChange(position, PAYLOAD_UPLOAD_STATE);
                }

            }
        });
    }

    /**
     * 标签
     *
     * @param tagView
     * @param tags
     */
    private void bindLabels(TextView tagView, List<String> tags) {
        // Joins the labels after a single "#", each preceded by a space; for example ["a", "b"]
        // gives "# a b". A null or empty list hides the view.
        if (tags != null && tags.size() > 0) {
            tagView.setVisibility(View.VISIBLE);
            StringBuilder sb = new StringBuilder();
            sb.append("#");
            for (String tag : tags) {
                sb.append(" ").append(tag);
            }
            tagView.setText(sb.toString());
        } else {
            tagView.setVisibility(View.GONE);
        }
    }

    /**
     * 作者头像、昵称和会员标识
     *
     * @param iconView
     * @param userNameView
     * @param vip
     * @param user
     */
    private void bindUserInfo(ImageView iconView, TextView userNameView, ImageView vip, PostBean user) {
        // Author info is hidden on the user page, when the post has no user, or when the user's
        // suid is 0 or less. The vip badge is not touched on that path.
        if (isUserPage || user.getUser() == null || user.getUser().getSuid() <= 0) {
            if (iconView != null) {
                iconView.setVisibility(View.GONE);
            }
            if (userNameView != null) {
                userNameView.setVisibility(View.GONE);
            }
        } else {
            iconView.setVisibility(View.VISIBLE);
            userNameView.setVisibility(View.VISIBLE);
            // No vip info hides the badge. Otherwise the badge shows the active icon when isVip is
            // true and the expired icon when it is false.
            if (user.getUser().getVipInfo() == null) {
                vip.setVisibility(View.GONE);
            } else {
                vip.setVisibility(View.VISIBLE);
                if (user.getUser().isVip()) {
                    vip.setImageResource(R.drawable.vip_icon);
                } else {
                    vip.setImageResource(R.drawable.vip_expire_icon);
                }
            }
            userNameView.setText(user.getUser().getName());
            // The icon URL is used when non-empty, and picurl otherwise. The URL is stored as the
            // view's tag before loading, so rebinding the same author skips the reload.
            if (!StringUtils.isEmpty(user.getUser().getIcon())) {
                if (!ViewUtil.hasTag(iconView, user.getUser().getIcon())) {
                    ViewUtil.setStringTag(iconView, user.getUser().getIcon());
                    AvatarLoader.displayAuthor(user.getUser().getIcon(), iconView);
                }
            } else {
                if (!ViewUtil.hasTag(iconView, user.getUser().getPicurl())) {
                    ViewUtil.setStringTag(iconView, user.getUser().getPicurl());
                    AvatarLoader.displayAuthor(user.getUser().getPicurl(), iconView);
                }
            }
            ViewUtil.getOrCreateListener(iconView, UserClickListener.class).bind(activity, user.getUser());
        }
    }

    /**
     * Set<Integer>.remove takes an Object, so the int is boxed and removed as a value, not as an
     * index.
     */
    public void removeSelected(int position) {
        if (selectedPositions == null) {
            return;
        }
        selectedPositions.remove(position);
    }

    public boolean isSelected(int position) {
        return selectedPositions != null && selectedPositions.contains(position);
    }

    public void addSelected(int position) {
        if (selectedPositions == null) {
            selectedPositions = new HashSet<>();
        }
        selectedPositions.add(position);
    }

    /**
     * Opens a centred popup sized 2/3 of the screen width and 9/20 of its height; 1080 x 1920
     * gives 720 x 864. A touch outside does not close it, and only the close view dismisses it.
     */
    private void showCensorPopup() {
        View contentView = View.inflate(activity, R.layout.popup_post_list_censor, null);
        int width = DeviceInfo.WIDTH * 2 / 3;
        int height = DeviceInfo.HEIGHT * 9 / 20;
        contentView.setLayoutParams(new ViewGroup.LayoutParams(width, height));
        CenterPopupWindow popup = new CenterPopupWindow.Builder(activity)
                .setContentView(contentView)
                .setFocusable(true)
                .setCancelOnTouchOutside(false)
                .setTouchable(true)
                .build();
        View closeView = contentView.findViewById(R.id.close_tv);
        closeView.setOnClickListener(v -> {
            popup.dismiss();
        });
        popup.showPopup();
    }


    /**
     * 绘制文本
     *
     * @param textView
     * @param content
     */
    private void bindText(TextView textView, String content) {
        // Null or empty text hides the view instead of showing a blank line.
        if (!TextUtils.isEmpty(content)) {
            textView.setVisibility(View.VISIBLE);
            textView.setText(content);
        } else {
            textView.setVisibility(View.GONE);
        }
    }

    public void setHasHeader(boolean hasHeader) {
        this.hasHeader = hasHeader;
    }

    public void setActionListener(OnPostActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * Receives the tapped view, its position and the post; an implementation is stored through
     * setActionListener.
     */
    public interface OnPostActionListener {
        void onItemAction(View v, int position, PostBean update);
    }

    /**
     * 绘制图片九宫格
     *
     * @param item
     * @param imageView 图片
     * @param videoView
     * @param position
     * @param index
     */
    private void bindMediaImage(PostBean item, ImageView imageView, ImageView videoView, int position, int index) {
        // Returns early when the overlay view or the media list is missing, or when the list has
        // no entry at index. For example, a type-3 layout with two media items leaves slot 3 as it
        // was. A video flag of 1 shows the overlay.
        if (videoView == null || item == null || item.getMedia() == null || item.getMedia().size() <= index) {
            return;
        }
        PostMediaBean media = item.getMedia().get(index);
        videoView.setVisibility(media.getVideo() == 1 ? View.VISIBLE : View.GONE);
        // Uses the same tag check as the avatar, so a recycled view showing the same thumbnail
        // does not reload it.
        if (!ViewUtil.hasTag(imageView, media.getThumb())) {
            ViewUtil.setStringTag(imageView, media.getThumb());
            AvatarLoader.displayCover(media.getThumb(), imageView);
        }

        // The media click listener is reused per view and pointed at this post and slot index on
        // each bind.
        MediaClickListener l = ViewUtil.getOrCreateListener(imageView, MediaClickListener.class);

        l.setPost(activity, item, index);

        imageView.setOnLongClickListener(v -> {
            return handleAdminLongClick(item, v);
        });
    }

    /**
     * Gets all its state from bind, which convert calls on every bind. Until bind supplies an
     * activity and a post, onClick does nothing.
     */
    public static class PostSettingClickListener implements View.OnClickListener {
        private Activity activity;
        private boolean isUserPage;
        private boolean hasHeader;
        private int tabType;
        private int source;
        private int position;
        private PostBean post;

        public PostSettingClickListener() {
        }

        private void requestDeletePost(final int position, final PostBean post) {
            if (activity == null) {
                return;
            }
            // Shows a non-cancellable progress dialog that stays up until the result or error
            // callback dismisses it.
            final ProgressDialog progressDialog = new ProgressDialog(activity);
            progressDialog.setMessage("");
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
            DuoHttpRequestFactory.newStringRequest().asyncGet(NetworkApi.deletePost(post.getId()),
                    new RemoteListener<String>() {
                        @Override
                        public void onRemoteResult(String result) {
                            progressDialog.dismiss();
                            if (activity == null) {
                                return;
                            }
                            // A response that fails to parse is replaced by a response with code
                            // -1, so it takes the same failure toast as a server error. On success
                            // a sticky SelectionEvent carrying the source is posted.
                            BaseResponse responseData = null;
                            try {
                                responseData = JSON.parseObject(result, BaseResponse.class);
                            } catch (Exception e) {
                                e.printStackTrace();
                                responseData = new BaseResponse();
                                responseData.setCode(-1);
                                responseData.setMsg("");
                            }
                            if (!responseData.isSuccess()) {
                                CustomToast.show(responseData.getMsg());
                                return;
                            }
                            CustomToast.show("");
                            EventBus.postSticky(new SelectionEvent(source));
                        }

                        @Override
                        public void onRemoteStart() {

                        }
                    }, new ErrorListener() {
                        @Override
                        public void onError(HttpError error) {
                            onRequestError(progressDialog, error);
                        }
                    });

        }

        /**
         * The dialog is dismissed before the activity check, so it closes even when no toast can
         * be shown.
         */
        private void onRequestError(ProgressDialog progressDialog, HttpError error) {
            progressDialog.dismiss();
            if (activity == null) {
                return;
            }
            CustomToast.show("");

        }

        /**
         * Reuses ShareClickListener through bind's returned instance, so the same tab-type rule
         * applies to shares from this menu.
         */
        private void onShareItemClick(CustomPopup popup, View view) {
            new ShareClickListener().bind(activity, tabType, position, post).onClick(view);
            popup.dismiss();
        }

        private void onDeleteItemClick(CustomPopup popup, View view) {
            requestDeletePost(position, post);
            popup.dismiss();
        }

        /**
         * Login is required first. A post with no user shows an error toast and leaves the menu
         * open, while a successful follow closes it.
         */
        private void onFollowItemClick(CustomPopup popup, View view) {
            if (!UserManager.getInstance().isLoggedIn()) {
                PhoneLoginUtils.getInstance().login(10001);
                return;
            }
            if (post.getUser() == null) {
                CustomToast.show("关注失败，无法获取用户信息");
                return;
            }
            FollowController.follow(post.getUser(), false);
            popup.dismiss();
        }

        /**
         * Only a post id above 0 shows the toast and closes the menu. Any other id shows a toast
         * and leaves the menu open.
         */
        private void onFavoriteItemClick(CustomPopup popup, View view) {
            if (post.getUser() == null) {
                CustomToast.show("收藏失败，无法获取用户信息");
                return;
            }
            if (post != null && post.getId() > 0) {
                CustomToast.show("");
                popup.dismiss();
            } else {
                CustomToast.show("");
            }
        }

        /**
         * Closes the settings menu straight away and shows a confirmation dialog. Its left button
         * only dismisses the dialog, and its right button has a null listener.
         */
        private void onRemoveItemClick(CustomPopup popup, View view) {
            new CommonDialog.Builder(activity)
                    .setTitle("")
                    .setMessage("确认要移除该帖子吗？")
                    .setLeftButton("", new CommonDialog.DialogClickListener() {
                        @Override
                        public void onClick(CommonDialog dialog) {
                            dialog.dismiss();
                        }
                    })
                    .setRightButton("", null)
                    .show();
            popup.dismiss();
        }

        private void onReportItemClick(CustomPopup popup, View view) {
            showReportDialog(post);
            popup.dismiss();
        }

        /**
         * A report is sent only for tab types 1 to 4; any other tab sends nothing but still closes
         * the popup. reportUser returning false shows the already-reported toast. reportType[0]
         * holds the option last chosen in the dialog.
         */
        private void submitReport(PostBean bean, int[] reportType, CustomPopup popup, View view) {
            String res_type = null;
            switch (tabType) {
                case 1:
                case 2:
                case 3:
                case 4:
                    res_type = "";
                    break;
            }
            if (res_type != null) {
                boolean result = RoomManager.reportUser(res_type, bean.getId(), reportType[0]);
                if (result) {
                    CustomToast.show("");
                } else {
                    CustomToast.show("您已经举报过这个帖子");
                }
            }
            popup.dismiss();
        }

        /**
         * Opens a report popup with four options that exclude each other; the first option starts
         * selected. The dialog needs both an activity and a post.
         */
        private void showReportDialog(final PostBean bean) {
            if (activity == null || bean == null) {
                return;
            }
            View contentView = View.inflate(activity, R.layout.popup_post_list_report, null);
            final CustomPopup popup = new CustomPopup.Builder(activity).setContentView(contentView).build();
            popup.showPopup();
            final TextView eroticismView = (TextView) contentView.findViewById(R.id.eroticism_tv);
            final TextView politicsView = (TextView) contentView.findViewById(R.id.politics_tv);
            final TextView vulgarView = (TextView) contentView.findViewById(R.id.vulgar_tv);
            final TextView rubbishView = (TextView) contentView.findViewById(R.id.rubbish_tv);
            eroticismView.setSelected(true);
            // 选中的举报类型，默认第一项
            final int[] reportType = new int[1];
            // A tap on the option already selected is ignored. Any other tap clears all four
            // options, selects the tapped one and stores its code, 0 to 3. The one-element array
            // lets this inner class update a value that the submit lambda reads later.
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.isSelected()) {
                        return;
                    }
                    eroticismView.setSelected(false);
                    politicsView.setSelected(false);
                    vulgarView.setSelected(false);
                    rubbishView.setSelected(false);
                    v.setSelected(true);
                    int id = v.getId();
                    switch (id) {
                        case R.id.eroticism_tv:
                            reportType[0] = 0;
                            break;
                        case R.id.politics_tv:
                            reportType[0] = 1;
                            break;
                        case R.id.vulgar_tv:
                            reportType[0] = 2;
                            break;
                        case R.id.rubbish_tv:
                            reportType[0] = 3;
                            break;
                        default:
                    }
                }
            };
            eroticismView.setOnClickListener(listener);
            politicsView.setOnClickListener(listener);
            vulgarView.setOnClickListener(listener);
            rubbishView.setOnClickListener(listener);

            View submitView = contentView.findViewById(R.id.submit_tv);
            submitView.setOnClickListener(v -> {
                submitReport(bean, reportType, popup, v);
            });
        }

        /**
         * Called on every bind, so all the fields describe the row's current post, position and
         * page.
         */
        public void bind(Activity activity, boolean isUserPage, boolean hasHeader,
                         int tabType, int source, int position,
                         PostBean post) {
            this.activity = activity;
            this.isUserPage = isUserPage;
            this.hasHeader = hasHeader;
            this.tabType = tabType;
            this.source = source;
            this.position = position;
            this.post = post;
        }

        @Override
        public void onClick(View v) {
            // A tap does nothing until bind has supplied both an activity and a post.
            if (activity == null) {
                return;
            }
            if (post == null) {
                return;
            }
            View contentView = View.inflate(activity, R.layout.item_post_list_setting_popup, null);
            final CustomPopup popup = new CustomPopup.Builder(activity).setContentView(contentView).build();
            View deleteView = contentView.findViewById(R.id.delete_tv);
            View attentionView = contentView.findViewById(R.id.attention_tv);
            View favorateView = contentView.findViewById(R.id.favorate_tv);
            View deleteFavorateView = contentView.findViewById(R.id.delete_favorate_tv);

            // Delete appears only on the user page, follow only outside it, and report is hidden
            // on the user page.
            if (isUserPage) {
                deleteView.setVisibility(View.VISIBLE);
            } else {
                deleteView.setVisibility(View.GONE);
            }
            if (isUserPage) {
                attentionView.setVisibility(View.GONE);
            } else {
                attentionView.setVisibility(View.VISIBLE);
            }
            if (isUserPage || tabType != 1 ||
                    UserManager.getInstance().isUser(post.getUser())) {
                favorateView.setVisibility(View.GONE);
            }
            if (!isUserPage && hasHeader) {
                deleteFavorateView.setVisibility(View.VISIBLE);
            } else {
                deleteFavorateView.setVisibility(View.GONE);
            }

            // Whatever the checks above chose, the favourite and remove entries end up hidden.
            favorateView.setVisibility(View.GONE);
            deleteFavorateView.setVisibility(View.GONE);

            contentView.findViewById(R.id.share_tv).setOnClickListener(view -> onShareItemClick(popup, view));
            deleteView.setOnClickListener(view -> onDeleteItemClick(popup, view));
            attentionView.setOnClickListener(view -> onFollowItemClick(popup, view));
            favorateView.setOnClickListener(view -> onFavoriteItemClick(popup, view));
            deleteFavorateView.setOnClickListener(view -> onRemoveItemClick(popup, view));
            View reportView = contentView.findViewById(R.id.report_tv);
            if (isUserPage) {
                reportView.setVisibility(View.GONE);
            }
            reportView.setOnClickListener(view -> onReportItemClick(popup, view));
            contentView.findViewById(R.id.cancel_tv).setOnClickListener(view -> popup.dismiss());
            popup.showPopup();
        }

    }

    public static class CancelUploadClickListener implements View.OnClickListener {
        private Activity activity;
        private boolean isUserPage;
        private boolean hasHeader;
        private int tabType;
        private int source;
        private int position;
        private PostBean bean;

        public CancelUploadClickListener() {
        }

        void bind(Activity activity, boolean isUserPage, boolean hasHeader,
                  int tabType, int source, int position,
                  PostBean post) {
            this.activity = activity;
            this.isUserPage = isUserPage;
            this.hasHeader = hasHeader;
            this.tabType = tabType;
            this.source = source;
            this.position = position;
            this.bean = post;
        }


        @Override
        public void onClick(View v) {
            if (activity == null) {
                return;
            }
            // Needs an activity and a post with at least one media item; otherwise the tap is
            // ignored.
            if (bean == null || bean.getMedia() == null || bean.getMedia().size() == 0) {
                return;
            }
            new CommonDialog.Builder(activity)
                    .setTitle("")
                    .setMessage("确认要取消上传吗？")
                    .setLeftButton("", new CommonDialog.DialogClickListener() {
                        @Override
                        public void onClick(CommonDialog dialog) {
                            // The left button cancels the upload at this row's position and posts
                            // a sticky SelectionEvent carrying the position, whereas delete passes
                            // the source.
                            UploadManager.getInstance().cancelUpload(position);
                            EventBus.postSticky(new SelectionEvent(position));
                            dialog.dismiss();
                            AnalyticsManager.Ins_Analytics.sendEvent("event_click_cancel_upload", "click");
                        }
                    })
                    .setRightButton("", null)
                    .show();
        }


    }

    /**
     * bind returns this so the settings menu can bind and click in one expression. Only tab type 1
     * shares; other tabs do nothing, and a post with null media is ignored.
     */
    public static class ShareClickListener implements View.OnClickListener {

        private Activity activity;
        private int tabType;
        private int position;
        private PostBean post;

        public ShareClickListener() {
        }

        ShareClickListener bind(Activity activity, int tabType, int position, PostBean post) {
            this.activity = activity;
            this.tabType = tabType;
            this.position = position;
            this.post = post;
            return this;
        }

        @Override
        public void onClick(View v) {
            if (activity == null) {
                return;
            }
            if (post == null || post.getMedia() == null) {
                return;
            }
            switch (tabType) {
                case 1:
                    ShareHelper.getInstance().shareFeedPost(activity, post);
                    break;
            }
        }

    }


    /**
     * Checks run in order: activity, user, login. An already-followed author opens a chat using
     * the author's suid, name and picurl; anyone else is followed.
     */
    public static class FollowClickListener implements View.OnClickListener {

        private Activity activity;
        private UserBean user;

        public FollowClickListener() {
        }

        public void bind(Activity activity, UserBean user) {
            this.activity = activity;
            this.user = user;
        }

        @Override
        public void onClick(View v) {
            if (activity == null) {
                return;
            }

            if(user == null){
                return;
            }

            if (!UserManager.getInstance().isLoggedIn()) {
                AnalyticsManager.Ins_Analytics.sendEvent("EVENT_ENTER_LOGIN_FROM", "帖子列表关注");
                PhoneLoginUtils.getInstance().login(10001);
                return;
            }

            if (UserManager.getInstance().isFollowing(user.getSuid())) {
                AnalyticsManager.Ins_Analytics.sendEvent("event_im_c2c_click", "");
                ChatHelper.getInstance().openChat(activity,user.getSuid(),user.getName(),user.getPicurl());
            } else {
                FollowController.followUser(user, false, null);
            }

        }

    }


    /**
     * With comments hidden, a tap sends analytics and posts a sticky JoinEvent. Otherwise it sends
     * a different analytics event and opens the post detail page with the keyboard shown.
     */
    public static class CommentViewClickListener implements View.OnClickListener {
        private boolean hideComments;
        private int source;
        private Activity activity;
        private PostBean post;

        public CommentViewClickListener() {
        }

        void bind(Activity activity, boolean hideComments, int source, PostBean post) {
            this.activity = activity;
            this.hideComments = hideComments;
            this.source = source;
            this.post = post;

        }

        @Override
        public void onClick(View v) {
            if (activity == null || post == null) {
                return;
            }
            if (hideComments) {
                HashMap<String, String> params = new HashMap<>();
                params.put("click", "comment_view");
                AnalyticsManager.Ins_Analytics.sendEvent("post_detail_page", params);
                EventBus.postSticky(new JoinEvent());
            } else {
                HashMap<String, String> params = new HashMap<>();
                params.put("click", "comment_view");
                AnalyticsManager.Ins_Analytics.sendEvent("hot_post_page", params);
                PostDetailActivity.startShowKeyboard(activity, post, source, CommentList.COMMENT_TYPE.POST,true);
            }
        }

    }

    /**
     * Changes the tab type for later binds only; rows already on screen keep their bound listeners
     * until rebound.
     */
    public void setTabType(@Constants.Source int tabType) {
        this.tabType = tabType;
    }

    /**
     * Registers a listener with UploadManager that maps each upload event onto the row at
     * uploadPosition. The start and compress-start events translate the manager's position into a
     * list row by reversing it.
     */
    public void registerUploadCallback() {
        UploadManager.getInstance().setListener(new UploadManager.UploadListener() {
            @Override
            public void onUploadError(int code, Object arg) {
                // Shows and reports the error first, then marks the tracked row as status 8 and
                // refreshes it, but only when that index is inside mData.
                handleUploadEvent(code, arg);
                if (mData == null || mData.size() == 0) {
                    return;
                }
                if (mData.size() > uploadPosition) {
                    mData.get(uploadPosition).setCensor_status(8);
                    notifyDataItemChange(uploadPosition, PAYLOAD_UPLOAD_STATE);
                }
            }

            @Override
            public void onUploadProgress(long currentSize, long totalSize) {
                // Multiplies before dividing, in long. For example, 512 of 2048 bytes gives 25,
                // and 5 of 8 gives 62 because the remainder is dropped.
                long progress = currentSize * 100 / totalSize;
                if (mData == null || mData.size() == 0) {
                    return;
                }
                if (mData.size() > uploadPosition) {
                    mData.get(uploadPosition).setUploadProgress((int) progress);
                    notifyDataItemChange(uploadPosition, PAYLOADS_UPDATE_UPLOAD_PROGRESS);
                }
            }

            // Ignored; only the byte-based progress above drives the ring.
            @Override
            public void onUploadProgressChanged(int progress, int count) {

            }

            @Override
            public void onUploadFinished() {
                PostListAdapter.this.onUploadFinished();
            }

            @Override
            public void onUploadCancelled() {
                // Picks the media of the bean mirrored from uploadPosition; with 4 beans and
                // uploadPosition 1 that is index 2. Nothing changes unless the bean list has more
                // entries than uploadPosition.
                List<UploadBean> uploadBeans = UploadManager.getInstance().getUploadBeans();
                if (uploadBeans != null && uploadBeans.size() > uploadPosition) {
                    uploadingPosts = uploadBeans.get(uploadBeans.size() - 1 - uploadPosition).data;
                }
            }

            @Override
            public void onUploadStart(int position) {
                if (mData != null) {
                    List<UploadBean> uploadBeans = UploadManager.getInstance().getUploadBeans();
                    if (uploadBeans != null) {
                        // Reverses the manager's position into a list row; with 3 beans, position
                        // 0 becomes row 2. Only uploadPosition is updated, and no row is
                        // refreshed.
                        uploadPosition = uploadBeans.size() - position - 1;
                    }

                }
            }

            @Override
            public void onCompressStart(int position) {
                // Uses the same reversed mapping, then marks the row as status 6 and refreshes it
                // so the spinner appears, provided the row exists.
                if (mData != null) {
                    List<UploadBean> uploadBeans = UploadManager.getInstance().getUploadBeans();
                    if (uploadBeans != null) {
                        uploadPosition = uploadBeans.size() - position - 1;
                    }
                }
                if (mData == null || mData.size() == 0 || mData.size() <= uploadPosition) {
                    return;
                }
                mData.get(uploadPosition).setCensor_status(6);
                notifyDataItemChange(uploadPosition, PAYLOAD_UPLOAD_STATE);
            }
        });
    }

    /**
     * Codes 1000 to 1003 each set a message, and 1003 takes it from arg when arg is present. Any
     * other code keeps the empty message. The toast and the failure report always follow.
     */
    private void handleUploadEvent(int code, Object arg) {
        String errorMsg = "";
        switch (code) {
            case 1000:
                errorMsg = "";
                break;
            case 1001:
                errorMsg = "";
                break;
            case 1002:
                errorMsg = "";
                break;
            case 1003:
                if (arg == null) {
                    errorMsg = "";
                } else {
                    errorMsg = arg.toString();
                }
                break;
        }
        CustomToast.show(errorMsg);
        reportUploadFailure(errorMsg);
    }

    /**
     * If any tracked media item has type 3, the failure is sent under the first event name and the
     * method returns; otherwise it goes under the general upload event. Both carry the reason and
     * the fail state.
     */
    private void reportUploadFailure(String errorReason) {
        HashMap<String, String> params = new HashMap<>();
        params.put("fail_reason", errorReason);
        params.put("upload_state", "fail");
        if (uploadingPosts != null && uploadingPosts.size() > 0) {
            for (int i = 0; i < uploadingPosts.size(); i++) {
                if (uploadingPosts.get(i).getType() == 3) {
                    AnalyticsManager.Ins_Analytics.sendEvent("evnet_sing_post_upload", params);
                    return;
                }
            }
        }
        AnalyticsManager.Ins_Analytics.sendEvent("event_post_upload", params);
    }

    /**
     * Uses the same type-3 rule as the failure report to choose the event name, with the state set
     * to success.
     */
    private void reportUploadSuccess() {
        HashMap<String, String> params = new HashMap<>();
        params.put("upload_state", "success");
        if (uploadingPosts != null && uploadingPosts.size() > 0) {
            for (int i = 0; i < uploadingPosts.size(); i++) {
                if (uploadingPosts.get(i).getType() == 3) {
                    AnalyticsManager.Ins_Analytics.sendEvent("evnet_sing_post_upload", params);
                    return;
                }
            }
        }
        AnalyticsManager.Ins_Analytics.sendEvent("event_post_upload", params);
    }

    /**
     * Appends each origin path to the stored string with a "$" before it, skipping paths the
     * growing string already contains. For example, stored "/a" with media [/b, /a] becomes
     * "/a$/b". A null or empty list leaves the stored value untouched.
     */
    private static void saveUploadPaths(List<LocalMedia> posts) {
        if (posts == null || posts.size() == 0) {
            return;
        }
        StringBuilder uploadPaths = new StringBuilder(DataManager.getUploadPath());
        for (LocalMedia media : posts) {
            if (!uploadPaths.toString().contains(media.getOriginPath())) {
                uploadPaths.append("$");
                uploadPaths.append(media.getOriginPath());
            }
        }
        DataManager.setUploadPath(uploadPaths.toString());
    }
}
