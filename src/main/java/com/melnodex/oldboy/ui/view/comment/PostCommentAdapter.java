/*
 * Builds one row per comment of a post for a ListLinearLayout. Each row shows the commenter's name
 * as a clickable span followed by the comment text, plus up to nine media thumbnails arranged in
 * three rows of three. getView inflates a fresh row on every call. Clicking a thumbnail copies the
 * commenter's details onto the comment's media items and passes the click to a MediaClickListener.
 * Clicking the name opens the user's detail screen.
 */
package com.melnodex.oldboy.ui.view.comment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnodex.oldboy.R;
import com.melnodex.oldboy.data.bean.CommentBean;
import com.melnodex.oldboy.data.bean.PostBean;
import com.melnodex.oldboy.data.bean.PostMediaBean;
import com.melnodex.oldboy.data.bean.UserBean;
import com.melnodex.oldboy.ui.listeners.MediaClickListener;
import com.melnodex.oldboy.ui.utils.AvatarLoader;
import com.melnodex.oldboy.ui.view.user.UserDetailActivity;
import com.melnodex.oldboy.ui.widget.ClickSpanTextView;
import com.melnodex.oldboy.ui.widget.ListLinearLayout;

public class PostCommentAdapter extends ListLinearLayout.Adapter<CommentBean> {

    private PostBean post;

    public PostCommentAdapter(Activity context, @NonNull PostBean post) {
        // The row data is the post's comment list, so post must be non-null.
        super(context, post.getComment());
        this.post = post;
    }

    @SuppressLint("ViewHolder")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // convertView is ignored, and inflating with a null root creates a new view each time.
        View convertView2 = View.inflate(
                mContext, R.layout.item_post_comment, null);

        CommentBean item = mData.get(position);
        // A missing comment or commenter leaves the freshly inflated layout unfilled.
        if (item == null || item.getUser() == null) {
            return convertView2;
        }

        TextView contentTV = convertView2.findViewById(R.id.content_tv);
        contentTV.setText(buildCommentText(item.getUser(), item.getText()));
        contentTV.setMovementMethod(ClickSpanTextView.ClickSpanMovementMethod.getInstance());

        View media1LL = convertView2.findViewById(R.id.media_row1_ll);
        View media2LL = convertView2.findViewById(R.id.media_row2_ll);
        View media3LL = convertView2.findViewById(R.id.media_row3_ll);
        // Every media row and slot starts hidden, so only the slots for media that exist are shown
        // below.
        media1LL.setVisibility(View.GONE);
        media2LL.setVisibility(View.GONE);
        media3LL.setVisibility(View.GONE);

        View img1FL = convertView2.findViewById(R.id.img1_fl);
        img1FL.setVisibility(View.GONE);
        View img2FL = convertView2.findViewById(R.id.img2_fl);
        img2FL.setVisibility(View.GONE);
        View img3FL = convertView2.findViewById(R.id.img3_fl);
        img3FL.setVisibility(View.GONE);
        View img4FL = convertView2.findViewById(R.id.img4_fl);
        img4FL.setVisibility(View.GONE);
        View img5FL = convertView2.findViewById(R.id.img5_fl);
        img5FL.setVisibility(View.GONE);
        View img6FL = convertView2.findViewById(R.id.img6_fl);
        img6FL.setVisibility(View.GONE);
        View img7FL = convertView2.findViewById(R.id.img7_fl);
        img7FL.setVisibility(View.GONE);
        View img8FL = convertView2.findViewById(R.id.img8_fl);
        img8FL.setVisibility(View.GONE);
        View img9FL = convertView2.findViewById(R.id.img9_fl);
        img9FL.setVisibility(View.GONE);

        if (item.getMedia() != null && item.getMedia().size() != 0) {

            int size = item.getMedia().size();

            // The cases fall through on purpose: slot n shows media index n-1, and each count also
            // fills every lower slot. Example: a size of 5 binds indices 4 down to 0 and shows
            // rows one and two. Row three appears only from 7 items, and a count above 9 shows no
            // media at all.
            switch (size) {
                case 9:
                    bindMediaItem(item, 8,
                            convertView2.findViewById(R.id.media9_iv),
                            convertView2.findViewById(R.id.img9_video_iv));
                    img9FL.setVisibility(View.VISIBLE);
                    convertView2.findViewById(R.id.media9_iv).setVisibility(View.VISIBLE);
                case 8:
                    bindMediaItem(item, 7,
                            convertView2.findViewById(R.id.media8_iv),
                            convertView2.findViewById(R.id.img8_video_iv));
                    img8FL.setVisibility(View.VISIBLE);
                    convertView2.findViewById(R.id.media8_iv).setVisibility(View.VISIBLE);
                case 7:
                    bindMediaItem(item, 6,
                            convertView2.findViewById(R.id.media7_iv),
                            convertView2.findViewById(R.id.img7_video_iv));
                    img7FL.setVisibility(View.VISIBLE);
                    convertView2.findViewById(R.id.media7_iv).setVisibility(View.VISIBLE);
                    media3LL.setVisibility(View.VISIBLE);
                case 6:
                    bindMediaItem(item, 5,
                            convertView2.findViewById(R.id.media6_iv),
                            convertView2.findViewById(R.id.img6_video_iv));
                    img6FL.setVisibility(View.VISIBLE);
                    convertView2.findViewById(R.id.media6_iv).setVisibility(View.VISIBLE);
                case 5:
                    bindMediaItem(item, 4,
                            convertView2.findViewById(R.id.media5_iv),
                            convertView2.findViewById(R.id.img5_video_iv));
                    img5FL.setVisibility(View.VISIBLE);
                    convertView2.findViewById(R.id.media5_iv).setVisibility(View.VISIBLE);
                case 4:
                    bindMediaItem(item, 3,
                            convertView2.findViewById(R.id.media4_iv),
                            convertView2.findViewById(R.id.img4_video_iv));
                    img4FL.setVisibility(View.VISIBLE);
                    convertView2.findViewById(R.id.media4_iv).setVisibility(View.VISIBLE);
                    media2LL.setVisibility(View.VISIBLE);
                case 3:
                    bindMediaItem(item, 2,
                            convertView2.findViewById(R.id.media3_iv),
                            convertView2.findViewById(R.id.img3_video_iv));
                    img3FL.setVisibility(View.VISIBLE);
                    convertView2.findViewById(R.id.media3_iv).setVisibility(View.VISIBLE);
                case 2:
                    bindMediaItem(item, 1,
                            convertView2.findViewById(R.id.media2_iv),
                            convertView2.findViewById(R.id.img2_video_iv));
                    img2FL.setVisibility(View.VISIBLE);
                    convertView2.findViewById(R.id.media2_iv).setVisibility(View.VISIBLE);
                case 1:
                    bindMediaItem(item, 0,
                            convertView2.findViewById(R.id.media1_iv),
                            convertView2.findViewById(R.id.img1_video_iv));
                    img1FL.setVisibility(View.VISIBLE);
                    convertView2.findViewById(R.id.media1_iv).setVisibility(View.VISIBLE);
                    media1LL.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        }

        return convertView2;
    }

    private void bindMediaItem(CommentBean item, int index, ImageView iv, ImageView icon) {

        // Without a post the slot is shown but gets no image and no click handler.
        if(post == null) {
            return;
        }

        // Guards against an index past the list or a null entry at that index.
        if(item == null || item.getMedia() == null || item.getMedia().size() <= index
                || item.getMedia().get(index) == null) {
            return;
        }

        final int position = index;

        PostMediaBean media = item.getMedia().get(index);

        // A media item whose video flag is 1 shows the video overlay icon.
        icon.setVisibility(media.getVideo() == 1 ? View.VISIBLE : View.GONE);

        AvatarLoader.loadImage(media.getUrl(), iv);

        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click opens this comment's own media at this index.
                if( item.getMedia() == null) {
                    return;
                }

                // Before opening, each comment media item is filled with the commenter's id, name
                // and picture.
                if(item.getUser() != null) {
                    //补充内部信息
                    for( PostMediaBean bean : item.getMedia()) {
                        bean.setSuid(item.getUser().getSuid());
                        bean.setUname(item.getUser().getName());
                        bean.setUser_pic_url(item.getUser().getPicurl());
                    }
                }
                MediaClickListener mediaClickListener = new MediaClickListener();
                // mContext is cast to Activity, so the adapter must be built with an Activity.
                mediaClickListener.setComment((Activity) mContext, item, position);
                mediaClickListener.onClick(v);
            }
        });
    }

    private CharSequence buildCommentText(UserBean user, String comment) {
        String userName = "";
        if (user != null && user.getName() != null) {
            userName = user.getName();
        }
        if (comment == null) {
            comment = "";
        }
        // Uses a full-width colon as the separator. The span covers only the name: "Ann" and "hi"
        // give the span 0..3 over "Ann：hi". An empty name gives a zero-length span.
        SpannableString string = new SpannableString(userName + "：" + comment);
        string.setSpan(new PostUserSpan(user), 0, userName.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return string;
    }

    /**
     * Makes a user's name clickable to open their detail screen, and draws it in blue without an
     * underline.
     */
    private class PostUserSpan extends ClickableSpan {

        private UserBean user;

        public PostUserSpan(UserBean user) {
            this.user = user;
        }

        @Override
        public void onClick(View widget) {
            // Does nothing when there is no context or no user.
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
