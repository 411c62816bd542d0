/*
 * Lists previews of a comment's replies, followed by one extra row showing the comment's total
 * reply count. getCount adds one to the number of replies. bindView treats any position past the
 * reply list as that extra count row. Each preview row shows a clickable replier name, an image
 * marker when the reply has media, and the reply text.
 */
package com.melnodex.oldboy.ui.view.comment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnodex.oldboy.R;
import com.melnodex.oldboy.data.bean.CommentBean;
import com.melnodex.oldboy.data.bean.CommentPreviewData;
import com.melnodex.oldboy.data.bean.UserBean;
import com.melnodex.oldboy.ui.view.user.UserDetailActivity;
import com.melnodex.oldboy.ui.widget.ClickSpanTextView;
import com.melnodex.oldboy.ui.widget.ListLinearLayout;

public class PostHotCommentAdapter extends ListLinearLayout.Adapter<CommentPreviewData> {

    private CommentBean comment;

    public PostHotCommentAdapter(Context context, @NonNull CommentBean comment) {
        // The reply list is the data, so comment must be non-null.
        super(context, comment.getReply());
        this.comment = comment;
    }

    /**
     * 主贴总数数量，等于热门回复数量 + 占位数量
     */
    @Override
    public int getCount() {
        return super.getCount() + 1;
    }

    @SuppressLint("ViewHolder")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A new row is inflated on every call, and convertView is not reused.
        View convertView2 = View.inflate(
                mContext, R.layout.item_post_detail_hot_comment, null);

        bindView(position, convertView2);

        return convertView2;
    }

    @Override
    public void bindView(int position, View v) {
        super.bindView(position, v);

        // the extra last row shows the comment's total reply count
        if (position >= mData.size()) {
            TextView contentTV = v.findViewById(R.id.content_tv);
            contentTV.setText(buildReplyCountText(comment.getTotal_reply()));
            contentTV.setMovementMethod(ClickSpanTextView.ClickSpanMovementMethod.getInstance());
            // The count row has its padding removed.
            v.setPadding(0, 0, 0, 0);
            return;
        }

        CommentPreviewData item = mData.get(position);

        // A reply without a user leaves the inflated layout unfilled.
        if (item == null || item.getUser() == null) {
            return;
        }
        TextView contentTV = v.findViewById(R.id.content_tv);
        contentTV.setText(buildPreviewText(item));
        contentTV.setMovementMethod(ClickSpanTextView.ClickSpanMovementMethod.getInstance());
    }

    private CharSequence buildReplyCountText(int commentCount) {
        // Example: a total of 12 builds "查看12条评论", and the whole string is colored blue without
        // being clickable.
        String replyPreview = "查看" + commentCount + "条评论";
        SpannableString spannableString = new SpannableString(replyPreview);
        spannableString.setSpan(new ForegroundColorSpan(Color.rgb( 81, 171, 233)),
                0, spannableString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    private CharSequence buildPreviewText(CommentPreviewData reply) {

        if(reply == null) {
            return "";
        }

        UserBean user = reply.getUser();

        String userName = "";
        if (user != null && user.getName() != null) {
            userName = user.getName();
        }

        StringBuilder previewText = new StringBuilder();
        previewText.append(userName).append("：");
        // Only the first media entry is checked, and the marker goes between the colon and the
        // text.
        if (reply.getMedia() != null && reply.getMedia().size() > 0 && reply.getMedia().get(0) != null) {
            previewText.append("[图片]");
        }
        if (reply.getText() != null) {
            previewText.append(reply.getText());
        }
        SpannableString string = new SpannableString(previewText.toString());
        // The span covers only the name, so a reply with no user name gets a zero-length span.
        string.setSpan(new ReplyUserSpan(user), 0, userName.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        return string;
    }

    public void setComment(CommentBean c) {
        comment = c;
        // Replaces both the comment and the data list, so the count and count row follow the new
        // comment's replies.
        mData = comment.getReply();
    }

    /**
     * Makes a replier's name clickable to open their detail screen, and draws it in blue without
     * an underline.
     */
    private class ReplyUserSpan extends ClickableSpan {

        private UserBean user;

        public ReplyUserSpan(UserBean user) {
            this.user = user;
        }

        @Override
        public void onClick(View widget) {
            if (mContext != null && user != null) {
                UserDetailActivity.start(mContext, user);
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
