/*
 * Binds comment rows for a post's comment list backed by a `MelnodexList`. `convert` fills each
 * row: a group header chosen by position, author, time, text with an optional clickable reply-to
 * name, praise state and count, up to nine media thumbnails over three rows, and a nested
 * `ListLinearLayout` of replies. That reply list is driven by a `PostHotCommentAdapter` created
 * once per row view and reused on later binds. `convertPayloads` redraws only the counts for two
 * payload keys instead of rebinding the whole row. The setters change fields that are read at bind
 * time, so they affect rows bound afterwards; reply and look-at-source taps reach callers through
 * the two listener interfaces.
 */
package com.melnodex.oldboy.ui.view.comment;

import android.app.Activity;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnodex.oldboy.ui.view.comment.CommonViewHolder;
import com.melnodex.common.util.CountFormatter;
import com.melnodex.common.util.DensityUtils2;
import com.melnodex.common.util.ViewUtil;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.data.bean.CommentBean;
import com.melnodex.oldboy.data.bean.PostMediaBean;
import com.melnodex.oldboy.data.bean.UserBean;
import com.melnodex.oldboy.data.bean.VipInfoBean;
import com.melnodex.oldboy.data.bean.list.MelnodexList;
import com.melnodex.oldboy.device.dlna.errors.TextHelper;
import com.melnodex.oldboy.ui.controller.PraiseController;
import com.melnodex.oldboy.ui.controller.TimeTextFormatter;
import com.melnodex.oldboy.ui.listeners.MediaClickListener;
import com.melnodex.oldboy.ui.listeners.UserClickListener;
import com.melnodex.oldboy.ui.utils.AvatarLoader;
import com.melnodex.oldboy.ui.view.user.UserDetailActivity;
import com.melnodex.oldboy.ui.widget.ClickSpanTextView;
import com.melnodex.oldboy.ui.widget.ListLinearLayout;
import com.melnodex.oldboy.ui.widget.PraiseView;
import com.melnodex.oldboy.utils.CommonUtils;

import java.util.List;

public class PostDetailCommentAdapter extends CommonAdapter<CommentBean> {

    /**
     * Payload keys compared against the first payload in `convertPayloads`. Any other payload
     * falls through to the superclass.
     */
    public static final String PAYLOADS_ADDPRAISENUM = "payloads_addpraisenum";
    public static final String PAYLOADS_UPDATE_RES_DETAIL = "payloads_update_res_detail";

    private OnReplyClickListener replyClickListener;
    private OnLookAtSourceListener lookAtSourceListener;
    /**
     * Header positions. With the defaults, row 0 shows the hottest-comments header plus the hot
     * tag and row 1 shows the all-comments header; every other row shows neither. Setting a
     * position no row has, such as -1, hides that header.
     */
    private int hotPosition = 0; //头部热门评论的位置
    private int allPosition = 1; //头部所有评论的位置
    /**
     * With a value of 10, a comment replying to cmtid 7 gets the "回复name：" prefix, while one
     * replying to cmtid 10 or to cmtid 0 shows plain text. A value of 0 or less turns the prefix
     * off on every row.
     */
    private int replyCommentId; // 打开这个评论的id，如果是从评论回复中进入到该页面，则不展示包含这条回复的《回复消息》
    /**
     * When false, the nested reply list is hidden on every row, whatever reply data the comment
     * carries.
     */
    private boolean showReply = true;
    private boolean showLookAtSource = false; //显示《查看原文》

    /**
     * Applied to every row's root view on each bind. It stays white until `setItemBackgroundColor`
     * changes it.
     */
    private int itemBackgroundColor;

    /**
     * Rows inflate `item_post_detail_comment`. `replyCommentId` is fixed for the adapter's life,
     * unlike the other settings, which have setters.
     */
    public PostDetailCommentAdapter(Activity activity, MelnodexList<CommentBean> dataSource, int replyCommentId) {
        super(activity, dataSource, R.layout.item_post_detail_comment);
        this.replyCommentId = replyCommentId;
        this.itemBackgroundColor = Color.rgb(255, 255, 255);
    }

    /**
     * The header and background are set before the null check. A null bean therefore still gets
     * its group header, but every other view keeps whatever the recycled row last showed.
     */
    @Override
    protected void convert(CommonViewHolder holder, final CommentBean bean, final int position) {

        if (hotPosition == position) {
            holder.setVisible(R.id.group_tv, true);
            holder.setText3(R.id.group_tv, "最热评论");
            holder.setVisible(R.id.hot_tag_iv, true);
        } else if (allPosition == position) {
            holder.setVisible(R.id.group_tv, true);
            holder.setText3(R.id.group_tv, "所有评论");
            holder.setVisible(R.id.hot_tag_iv, false);
        } else {
            holder.setVisible(R.id.group_tv, false);
            holder.setVisible(R.id.hot_tag_iv, false);
        }
        holder.getConvertView().setBackgroundColor(itemBackgroundColor);

        if (bean == null) return;

        // A row without a user gets an empty name, a null cover, a non-clickable avatar and no VIP
        // badge. This keeps a recycled view from showing the previous author's name, badge or
        // avatar click.
        if (bean.getUser() != null) {
            holder.setText3(R.id.username_tv, bean.getUser().getName());
            AvatarLoader.displayCover(bean.getUser().getPicurl(), (ImageView) holder.getView(R.id.head_iv));

            UserClickListener listener = ViewUtil.getOrCreateListener(holder.getView(R.id.head_iv), UserClickListener.class);
            listener.bind(activity, bean.getUser());
            holder.getView(R.id.head_iv).setClickable(true);

            // With no VIP info the badge is hidden; otherwise `info.vip` picks between the active
            // and the expired icon.
            VipInfoBean info = bean.getUser().getVipInfo();
            if (info == null) {
                holder.setVisible(R.id.iv_vip, false);
            } else {
                holder.setVisible(R.id.iv_vip, true);
                holder.setImageResource3(R.id.iv_vip, info.vip ? R.drawable.vip_icon : R.drawable.vip_icon_expird);
            }
        } else {
            holder.setText3(R.id.username_tv, "");
            AvatarLoader.displayCover(null, (ImageView) holder.getView(R.id.head_iv));
            holder.getView(R.id.head_iv).setClickable(false);
            holder.setVisible(R.id.iv_vip, false);
        }

        holder.setText3(R.id.date_tv, TimeTextFormatter.getInstance().formatLongRelative(bean.getTime()));

        TextView txtTv = (TextView) holder.getView(R.id.text_tv);
        // Reply-to branch: the text becomes "回复" + replyee name + "：" + body, and the body is left
        // off when `TextHelper.isBlankOrZero` holds for it.
        if (replyCommentId > 0 && bean.getReplyee() != null && bean.getReplyee().getCmtid() > 0 && bean.getReplyee().getCmtid() != replyCommentId) {
            txtTv.setVisibility(View.VISIBLE);
            StringBuilder builder = new StringBuilder();
            builder.append("回复");
            if (bean.getReplyee() != null) {
                builder.append(bean.getReplyee().getName());
            }
            builder.append("：");
            if (!TextHelper.isBlankOrZero(bean.getText())) {
                builder.append(bean.getText());
            }

            SpannableString span = new SpannableString(builder.toString());
            if (bean.getReplyee() != null && bean.getReplyee().getName() != null && bean.getReplyee().getName().length() > 0) {
                // "回复" is two characters, so the name spans [2, 2 + length); for the name "Tom"
                // that is [2, 5). A clickable `ReplyNameSpan` and a blue color span both cover
                // that range, and nothing is spanned when the name is null or empty.
                span.setSpan(new ReplyNameSpan(bean.getReplyee().getSuid(), bean.getReplyee().getName()), 2, bean.getReplyee().getName().length() + 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                span.setSpan(new ForegroundColorSpan(Color.rgb(81, 171, 233)), 2, bean.getReplyee().getName().length() + 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }

            txtTv.setText(span);
            // This movement method is what routes taps inside the text to the `ClickableSpan`.
            txtTv.setMovementMethod(ClickSpanTextView.ClickSpanMovementMethod.getInstance());
        } else {
            // Plain branch: the text view is hidden entirely when `TextHelper.isBlankOrZero` holds
            // for the body, so no empty line is left in the row.
            if (!TextHelper.isBlankOrZero(bean.getText())) {
                txtTv.setVisibility(View.VISIBLE);
                txtTv.setText(bean.getText());
            } else {
                txtTv.setVisibility(View.GONE);
            }
        }

        final LinearLayout praiseLl = (LinearLayout) holder.getView(R.id.praise_ll);
        final TextView praiseTv = (TextView) holder.getView(R.id.praise_tv);

        // The praise state is looked up with type code 4, the same code the click below passes to
        // `praise`.
        boolean hasPrased = PraiseController.hasPraised(4, bean.getId());
        praiseLl.setSelected(hasPrased);
        praiseTv.setText(CountFormatter.formatCount(bean.getPraisenum()));

        praiseLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list id comes from the MelnodexList data source. When the comment has no user,
                // -1 is sent as the suid.
                if (dataSource != null && dataSource instanceof MelnodexList) {
                    // The click only sends the praise request. This row's count and selection are
                    // left untouched by it, and the user is given as -1 when the comment has none.
                    PraiseController.praise(4, bean.getId(), "", ((MelnodexList) dataSource).getListID(), (bean.getUser() == null) ? -1 : bean.getUser().getSuid());
                }
            }
        });

        // The look-at-source listener receives the position captured when this row was bound.
        TextView lookSourceTv = (TextView) holder.getView(R.id.look_at_source_tv);
        if (showLookAtSource) {
            lookSourceTv.setVisibility(View.VISIBLE);
            lookSourceTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (lookAtSourceListener != null) lookAtSourceListener.onLookAtSource(position);
                }
            });
        } else {
            lookSourceTv.setVisibility(View.GONE);
        }

        View row1 = holder.getView(R.id.media_row1_ll);
        View row2 = holder.getView(R.id.media_row2_ll);
        View row3 = holder.getView(R.id.media_row3_ll);

        // All three rows and all nine frames are hidden first, because a recycled view may still
        // show media from another comment. The switch below then reveals only what this comment
        // needs.
        row1.setVisibility(View.GONE);
        row2.setVisibility(View.GONE);
        row3.setVisibility(View.GONE);

        holder.getView(R.id.media9_fl).setVisibility(View.GONE);
        holder.getView(R.id.media8_fl).setVisibility(View.GONE);
        holder.getView(R.id.media7_fl).setVisibility(View.GONE);
        holder.getView(R.id.media6_fl).setVisibility(View.GONE);
        holder.getView(R.id.media5_fl).setVisibility(View.GONE);
        holder.getView(R.id.media4_fl).setVisibility(View.GONE);
        holder.getView(R.id.media3_fl).setVisibility(View.GONE);
        holder.getView(R.id.media2_fl).setVisibility(View.GONE);
        holder.getView(R.id.media1_fl).setVisibility(View.GONE);

        // Layout by count: frame n shows media index n-1, `row1` is visible for 1 to 9 items,
        // `row2` from 4 and `row3` from 7. Each case binds from the last index down to 0, and any
        // count above 9 reaches `default` and shows no media.
        if (bean.getMedia() != null && bean.getMedia().size() > 0) {
            switch (bean.getMedia().size()) {
                case 1:
                    bindMediaItem(bean, 0, (ImageView) holder.getView(R.id.media1_iv), holder.getView(R.id.media1_video_iv));
                    holder.getView(R.id.media1_fl).setVisibility(View.VISIBLE);
                    row1.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    bindMediaItem(bean, 1, (ImageView) holder.getView(R.id.media2_iv), holder.getView(R.id.media2_video_iv));
                    holder.getView(R.id.media2_fl).setVisibility(View.VISIBLE);
                    bindMediaItem(bean, 0, (ImageView) holder.getView(R.id.media1_iv), holder.getView(R.id.media1_video_iv));
                    holder.getView(R.id.media1_fl).setVisibility(View.VISIBLE);
                    row1.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    bindMediaItem(bean, 2, (ImageView) holder.getView(R.id.media3_iv), holder.getView(R.id.media3_video_iv));
                    holder.getView(R.id.media3_fl).setVisibility(View.VISIBLE);
                    bindMediaItem(bean, 1, (ImageView) holder.getView(R.id.media2_iv), holder.getView(R.id.media2_video_iv));
                    holder.getView(R.id.media2_fl).setVisibility(View.VISIBLE);
                    bindMediaItem(bean, 0, (ImageView) holder.getView(R.id.media1_iv), holder.getView(R.id.media1_video_iv));
                    holder.getView(R.id.media1_fl).setVisibility(View.VISIBLE);
                    row1.setVisibility(View.VISIBLE);
                    break;
                // For example, four items fill frames 1 to 4 and make `row1` and `row2` visible
                // while `row3` stays hidden.
                case 4:
                    bindMediaItem(bean, 3, (ImageView) holder.getView(R.id.media4_iv), holder.getView(R.id.media4_video_iv));
                    holder.getView(R.id.media4_fl).setVisibility(View.VISIBLE);
                    bindMediaItem(bean, 2, (ImageView) holder.getView(R.id.media3_iv), holder.getView(R.id.media3_video_iv));
                    holder.getView(R.id.media3_fl).setVisibility(View.VISIBLE);
                    bindMediaItem(bean, 1, (ImageView) holder.getView(R.id.media2_iv), holder.getView(R.id.media2_video_iv));
                    holder.getView(R.id.media2_fl).setVisibility(View.VISIBLE);
                    bindMediaItem(bean, 0, (ImageView) holder.getView(R.id.media1_iv), holder.getView(R.id.media1_video_iv));
                    holder.getView(R.id.media1_fl).setVisibility(View.VISIBLE);
                    row1.setVisibility(View.VISIBLE);
                    row2.setVisibility(View.VISIBLE);
                    break;
                case 5:
                    bindMediaItem(bean, 4, (ImageView) holder.getView(R.id.media5_iv), holder.getView(R.id.media5_video_iv));
                    holder.getView(R.id.media5_fl).setVisibility(View.VISIBLE);
                    bindMediaItem(bean, 3, (ImageView) holder.getView(R.id.media4_iv), holder.getView(R.id.media4_video_iv));
                    holder.getView(R.id.media4_fl).setVisibility(View.VISIBLE);
                    bindMediaItem(bean, 2, (ImageView) holder.getView(R.id.media3_iv), holder.getView(R.id.media3_video_iv));
                    holder.getView(R.id.media3_fl).setVisibility(View.VISIBLE);
                    bindMediaItem(bean, 1, (ImageView) holder.getView(R.id.media2_iv), holder.getView(R.id.media2_video_iv));
                    holder.getView(R.id.media2_fl).setVisibility(View.VISIBLE);
                    bindMediaItem(bean, 0, (ImageView) holder.getView(R.id.media1_iv), holder.getView(R.id.media1_video_iv));
                    holder.getView(R.id.media1_fl).setVisibility(View.VISIBLE);
                    row1.setVisibility(View.VISIBLE);
                    row2.setVisibility(View.VISIBLE);
                    break;
                case 6:
                    bindMediaItem(bean, 5, (ImageView) holder.getView(R.id.media6_iv), holder.getView(R.id.media6_video_iv));
                    holder.getView(R.id.media6_fl).setVisibility(View.VISIBLE);
                    bindMediaItem(bean, 4, (ImageView) holder.getView(R.id.media5_iv), holder.getView(R.id.media5_video_iv));
                    holder.getView(R.id.media5_fl).setVisibility(View.VISIBLE);
                    bindMediaItem(bean, 3, (ImageView) holder.getView(R.id.media4_iv), holder.getView(R.id.media4_video_iv));
                    holder.getView(R.id.media4_fl).setVisibility(View.VISIBLE);
                    bindMediaItem(bean, 2, (ImageView) holder.getView(R.id.media3_iv), holder.getView(R.id.media3_video_iv));
                    holder.getView(R.id.media3_fl).setVisibility(View.VISIBLE);
                    bindMediaItem(bean, 1, (ImageView) holder.getView(R.id.media2_iv), holder.getView(R.id.media2_video_iv));
                    holder.getView(R.id.media2_fl).setVisibility(View.VISIBLE);
                    bindMediaItem(bean, 0, (ImageView) holder.getView(R.id.media1_iv), holder.getView(R.id.media1_video_iv));
                    holder.getView(R.id.media1_fl).setVisibility(View.VISIBLE);
                    row1.setVisibility(View.VISIBLE);
                    row2.setVisibility(View.VISIBLE);
                    break;
                // Seven items are the first count that also makes `row3` visible.
                case 7:
                    bindMediaItem(bean, 6, (ImageView) holder.getView(R.id.media7_iv), holder.getView(R.id.media7_video_iv));
                    holder.getView(R.id.media7_fl).setVisibility(View.VISIBLE);
                    bindMediaItem(bean, 5, (ImageView) holder.getView(R.id.media6_iv), holder.getView(R.id.media6_video_iv));
                    holder.getView(R.id.media6_fl).setVisibility(View.VISIBLE);
                    bindMediaItem(bean, 4, (ImageView) holder.getView(R.id.media5_iv), holder.getView(R.id.media5_video_iv));
                    holder.getView(R.id.media5_fl).setVisibility(View.VISIBLE);
                    bindMediaItem(bean, 3, (ImageView) holder.getView(R.id.media4_iv), holder.getView(R.id.media4_video_iv));
                    holder.getView(R.id.media4_fl).setVisibility(View.VISIBLE);
                    bindMediaItem(bean, 2, (ImageView) holder.getView(R.id.media3_iv), holder.getView(R.id.media3_video_iv));
                    holder.getView(R.id.media3_fl).setVisibility(View.VISIBLE);
                    bindMediaItem(bean, 1, (ImageView) holder.getView(R.id.media2_iv), holder.getView(R.id.media2_video_iv));
                    holder.getView(R.id.media2_fl).setVisibility(View.VISIBLE);
                    bindMediaItem(bean, 0, (ImageView) holder.getView(R.id.media1_iv), holder.getView(R.id.media1_video_iv));
                    holder.getView(R.id.media1_fl).setVisibility(View.VISIBLE);
                    row1.setVisibility(View.VISIBLE);
                    row2.setVisibility(View.VISIBLE);
                    row3.setVisibility(View.VISIBLE);
                    break;
                case 8:
                    bindMediaItem(bean, 7, (ImageView) holder.getView(R.id.media8_iv), holder.getView(R.id.media8_video_iv));
                    holder.getView(R.id.media8_fl).setVisibility(View.VISIBLE);
                    bindMediaItem(bean, 6, (ImageView) holder.getView(R.id.media7_iv), holder.getView(R.id.media7_video_iv));
                    holder.getView(R.id.media7_fl).setVisibility(View.VISIBLE);
                    bindMediaItem(bean, 5, (ImageView) holder.getView(R.id.media6_iv), holder.getView(R.id.media6_video_iv));
                    holder.getView(R.id.media6_fl).setVisibility(View.VISIBLE);
                    bindMediaItem(bean, 4, (ImageView) holder.getView(R.id.media5_iv), holder.getView(R.id.media5_video_iv));
                    holder.getView(R.id.media5_fl).setVisibility(View.VISIBLE);
                    bindMediaItem(bean, 3, (ImageView) holder.getView(R.id.media4_iv), holder.getView(R.id.media4_video_iv));
                    holder.getView(R.id.media4_fl).setVisibility(View.VISIBLE);
                    bindMediaItem(bean, 2, (ImageView) holder.getView(R.id.media3_iv), holder.getView(R.id.media3_video_iv));
                    holder.getView(R.id.media3_fl).setVisibility(View.VISIBLE);
                    bindMediaItem(bean, 1, (ImageView) holder.getView(R.id.media2_iv), holder.getView(R.id.media2_video_iv));
                    holder.getView(R.id.media2_fl).setVisibility(View.VISIBLE);
                    bindMediaItem(bean, 0, (ImageView) holder.getView(R.id.media1_iv), holder.getView(R.id.media1_video_iv));
                    holder.getView(R.id.media1_fl).setVisibility(View.VISIBLE);
                    row1.setVisibility(View.VISIBLE);
                    row2.setVisibility(View.VISIBLE);
                    row3.setVisibility(View.VISIBLE);
                    break;
                case 9:
                    bindMediaItem(bean, 8, (ImageView) holder.getView(R.id.media9_iv), holder.getView(R.id.media9_video_iv));
                    holder.getView(R.id.media9_fl).setVisibility(View.VISIBLE);
                    bindMediaItem(bean, 7, (ImageView) holder.getView(R.id.media8_iv), holder.getView(R.id.media8_video_iv));
                    holder.getView(R.id.media8_fl).setVisibility(View.VISIBLE);
                    bindMediaItem(bean, 6, (ImageView) holder.getView(R.id.media7_iv), holder.getView(R.id.media7_video_iv));
                    holder.getView(R.id.media7_fl).setVisibility(View.VISIBLE);
                    bindMediaItem(bean, 5, (ImageView) holder.getView(R.id.media6_iv), holder.getView(R.id.media6_video_iv));
                    holder.getView(R.id.media6_fl).setVisibility(View.VISIBLE);
                    bindMediaItem(bean, 4, (ImageView) holder.getView(R.id.media5_iv), holder.getView(R.id.media5_video_iv));
                    holder.getView(R.id.media5_fl).setVisibility(View.VISIBLE);
                    bindMediaItem(bean, 3, (ImageView) holder.getView(R.id.media4_iv), holder.getView(R.id.media4_video_iv));
                    holder.getView(R.id.media4_fl).setVisibility(View.VISIBLE);
                    bindMediaItem(bean, 2, (ImageView) holder.getView(R.id.media3_iv), holder.getView(R.id.media3_video_iv));
                    holder.getView(R.id.media3_fl).setVisibility(View.VISIBLE);
                    bindMediaItem(bean, 1, (ImageView) holder.getView(R.id.media2_iv), holder.getView(R.id.media2_video_iv));
                    holder.getView(R.id.media2_fl).setVisibility(View.VISIBLE);
                    bindMediaItem(bean, 0, (ImageView) holder.getView(R.id.media1_iv), holder.getView(R.id.media1_video_iv));
                    holder.getView(R.id.media1_fl).setVisibility(View.VISIBLE);
                    row1.setVisibility(View.VISIBLE);
                    row2.setVisibility(View.VISIBLE);
                    row3.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        }

        // 热门评论列表展示
        if (showReply && bean.getReply() != null && bean.getReply().size() != 0) {

            // Shown only when `showReply` is on and the comment has at least one reply. A tap on
            // the list reports the view, the bound position and the comment to
            // `replyClickListener` if one is set.
            holder.setVisible(R.id.comment_ll, true);
            holder.setOnClickListener3(R.id.comment_ll, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (replyClickListener != null) replyClickListener.onReplyClick(v, position, bean);
                }
            });

            // `comment_ll` must be a `ListLinearLayout` in the row layout, and any adapter it
            // already holds is treated as a `PostHotCommentAdapter`.
            ListLinearLayout list = (ListLinearLayout) holder.getView(R.id.comment_ll);

            // The inner adapter is created on the first bind of this view and reused afterwards.
            // Its item count is replies plus one; for example, 3 replies give 4 items. When a
            // reused adapter's count differs, `setComment` swaps in the new comment and the whole
            // list is refreshed. When the count matches, the same swap is followed by an in-place
            // refresh of all items.
            if (list.getAdapter() == null) {
                // 初始化评论
                PostHotCommentAdapter adapter = new PostHotCommentAdapter(activity, bean);
                list.setAdapter(adapter);
            } else {
                // 刷新评论adapter
                if (list.getAdapter().getItemCount() != bean.getReply().size() + 1) {
                    ((PostHotCommentAdapter) list.getAdapter()).setComment(bean);
                    list.notifyDataSetChanged();
                } else {
                    // 数据条数不变
                    ((PostHotCommentAdapter) list.getAdapter()).setComment(bean);
                    // The count is unchanged, so the rows are bound again in place, the extra
                    // item too, as the total reply count it shows may differ.
                    list.notifyItemRangeChanged(0, bean.getReply().size() + 1);
                }
            }
        } else {
            // 没有评论数据 隐藏评论布局
            holder.setVisible(R.id.comment_ll, false);
        }
    }

    /**
     * Partial refresh that checks only the first payload. `PAYLOADS_ADDPRAISENUM` redraws the
     * praise count and selection and plays a "+1" animation. `PAYLOADS_UPDATE_RES_DETAIL` redraws
     * the praise and diss counts. Anything else, including an empty or null list, goes to the
     * superclass.
     */
    @Override
    protected void convertPayloads(CommonViewHolder holder, final CommentBean bean, int position, List<Object> payloads) {
        if (payloads != null && payloads.size() > 0 && payloads.get(0) != null && payloads.get(0).equals(PAYLOADS_ADDPRAISENUM)) {
            final LinearLayout praiseLl = (LinearLayout) holder.getView(R.id.praise_ll);
            final TextView praiseTv = (TextView) holder.getView(R.id.praise_tv);
            praiseTv.setText(CountFormatter.formatCount(bean.getPraisenum()));
            boolean hasPrased = PraiseController.hasPraised(4, bean.getId());
            // When the comment is marked praised and its stored count is 0, the bean's count is
            // set to 1. This happens after `praiseTv` was written, so the new value appears on the
            // next bind.
            if (hasPrased) {
                if (bean.getPraisenum() == 0) {
                    bean.setPraisenum(bean.getPraisenum() + 1);
                }
            }
            praiseLl.setSelected(hasPrased);
            // The animation is queued through `CommonUtils.postDelayed` with 50 as the delay and
            // is skipped if `activity` is null by then. It is anchored to the praise layout with
            // an offset of -10 dp converted to pixels.
            CommonUtils.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (activity == null) return;
                    PraiseView praiseView = new PraiseView(activity);
                    praiseView.showText("+1");
                    praiseView.setTextColor(Color.argb(255, 0, 220, 114));
                    praiseView.showAtAnchor(praiseLl, -DensityUtils2.dpToPx(10F));
                }
            }, 50);

        } else if (payloads != null && payloads.size() > 0 && payloads.get(0) != null && payloads.get(0).equals(PAYLOADS_UPDATE_RES_DETAIL)) {
            ((TextView) holder.getView(R.id.praise_tv)).setText(CountFormatter.formatCount(bean.getPraisenum()));
            ((TextView) holder.getView(R.id.diss_tv)).setText(CountFormatter.formatCount(bean.getDissnum()));
        } else {
            // Neither known key matched, so the superclass decides how to rebind.
            super.convertPayloads(holder, bean, position, payloads);
        }
    }

    /**
     * Does nothing when the index is out of range or the entry is null, which leaves the view's
     * previous image and listener in place. The video marker shows only when `getVideo()` returns
     * 1. The image's shared `MediaClickListener` is re-pointed at this comment and index on every
     * call.
     */
    private void bindMediaItem(CommentBean bean, int index, ImageView imageView, View isVideoView) {
        if (bean != null && bean.getMedia() != null && bean.getMedia().size() > index && bean.getMedia().get(index) != null) {

            isVideoView.setVisibility(((PostMediaBean) bean.getMedia().get(index)).getVideo() == 1 ? View.VISIBLE : View.GONE);

            AvatarLoader.displayCover(((PostMediaBean) bean.getMedia().get(index)).getThumb(), imageView);

            MediaClickListener listener = ViewUtil.getOrCreateListener(imageView, MediaClickListener.class);
            listener.setComment(activity, bean, index);
        }
    }

    /**
     * Read on each bind, so rows already on screen keep the old color until they are rebound.
     */
    public void setItemBackgroundColor(int itemBackgroundColor) {
        this.itemBackgroundColor = itemBackgroundColor;
    }

    public void setHotPosition(int hotPosition) {
        this.hotPosition = hotPosition;
    }

    /**
     * When true, every row bound afterwards shows the look-at-source link wired to
     * `lookAtSourceListener`.
     */
    public void setShowLookAtSource(boolean showLookAtSource) {
        this.showLookAtSource = showLookAtSource;
    }

    /**
     * Like `setHotPosition`, a position that no row has hides this header.
     */
    public void setAllPosition(int allPosition) {
        this.allPosition = allPosition;
    }

    public void setOnReplyClickListener(OnReplyClickListener listener) {
        replyClickListener = listener;
    }

    public void setOnLookAtSourceListener(OnLookAtSourceListener listener) {
        this.lookAtSourceListener = listener;
    }

    public void setShowReply(boolean showReply) {
        this.showReply = showReply;
    }

    public interface OnReplyClickListener {
        void onReplyClick(View v, int position, CommentBean bean);
    }

    public interface OnLookAtSourceListener {
        void onLookAtSource(int position);
    }

    /**
     * Clickable span over the replyee's name in the reply-to prefix. A tap opens
     * `UserDetailActivity` with a `UserBean` built from only the suid and name, and only when
     * `activity` is set, the suid is positive and the name is non-null.
     */
    private class ReplyNameSpan extends ClickableSpan {

        private String userName;
        private int userSuid;

        public ReplyNameSpan(int suid, String name) {
            userSuid = suid;
            userName = name;
        }

        @Override
        public void onClick(View widget) {
            if (activity != null && userSuid > 0 && userName != null) {
                UserBean userBean = new UserBean();
                userBean.setSuid(userSuid);
                userBean.setName(userName);
                UserDetailActivity.start(activity, userBean);
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setColor(Color.rgb(81, 171, 233));
            ds.setUnderlineText(false);
        }
    }
}
