/*
 * Renders MessageBean notifications into item_list_my_message rows. convert takes the avatar and
 * author name from the sender unless act is "system". It builds a Chinese phrase from act followed
 * by a noun from type, shows the related text, and lays out up to nine media thumbnails in two row
 * groups. bindMediaItem wraps the media list in a throwaway PostBean and hands it, with the slot's
 * index, to a MediaClickListener on each thumbnail. onBindViewHolder adds a partial update in
 * which the PAYLOAD_UPDATE_NEW_MESSAGE payload refreshes only the new-message dot.
 */
package com.melnodex.oldboy.ui.adapter;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.melnodex.common.util.DensityUtils2;
import com.melnodex.common.util.ViewUtil;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.data.bean.MessageBean;
import com.melnodex.oldboy.data.bean.PostBean;
import com.melnodex.oldboy.data.bean.PostMediaBean;
import com.melnodex.oldboy.data.bean.UserBean;
import com.melnodex.oldboy.ui.controller.TimeTextFormatter;
import com.melnodex.oldboy.ui.listeners.MediaClickListener;
import com.melnodex.oldboy.ui.utils.AvatarLoader;
import com.melnodex.oldboy.ui.view.user.UserDetailActivity;

import java.util.ArrayList;
import java.util.List;

public class MessageAdapter extends BaseQuickAdapter<MessageBean, BaseViewHolder> {

  /**
   * Pass this as the payload of an item change to refresh only dock_tv; onBindViewHolder compares
   * it, ignoring case, with the first payload's toString.
   */
  public static final String PAYLOAD_UPDATE_NEW_MESSAGE = "payload_update_new_message";

  /**
   * Used to open user profiles and by media click listeners; when it is null, avatar and name taps
   * do nothing.
   */
  private Activity activity;

  public MessageAdapter(Activity activity, List<MessageBean> data) {
    super(R.layout.item_list_my_message, data);
    this.activity = activity;
  }

  private void bindMediaItem(ArrayList<PostMediaBean> media, ImageView imageView, ImageView videoIv, int position) {
    // The slot is left unchanged when the list, the entry at position or imageView is null;
    // videoIv must be non-null. The same position picks the thumbnail and is given to the
    // listener.
    if (media == null || media.get(position) == null || imageView == null) {
      return;
    }

    // The wrapper carries only the media list, which is all setPost receives besides the activity
    // and index.
    PostBean dummyPost = new PostBean();
    dummyPost.setMedia(media);
    AvatarLoader.displayCover(media.get(position).getThumb(), imageView);
    imageView.setVisibility(View.VISIBLE);
    videoIv.setVisibility(media.get(position).getVideo() == 1 ? View.VISIBLE : View.GONE);
    MediaClickListener listener = ViewUtil.getOrCreateListener(imageView, MediaClickListener.class);
    listener.setPost(activity, dummyPost, position);
  }

  /**
   * Opens the sender's profile by suid, and does nothing without an activity or a sender;
   * onNameClick behaves the same.
   */
  private void onAuthorClick(MessageBean messageBean, View view) {
    if (activity != null && messageBean.getFrom() != null) {
      UserDetailActivity.start(activity, new UserBean(messageBean.getFrom().getSuid()));
    }
  }

  private void onNameClick(MessageBean messageBean, View view) {
    if (activity != null && messageBean.getFrom() != null) {
      UserDetailActivity.start(activity, new UserBean(messageBean.getFrom().getSuid()));
    }
  }

  @Override
  protected void convert(BaseViewHolder helper, MessageBean item, int pos) {
    // A null act returns early, so the recycled row keeps its previous content.
    if (item == null || item.getAct() == null) {
      return;
    }
    if (item.getFrom() != null && (!item.getAct().equalsIgnoreCase("system"))) {
      AvatarLoader.displayAuthor(item.getFrom().getPicurl(), (ImageView) helper.getView(R.id.author_iv));
      helper.getView(R.id.author_iv).setOnClickListener(v -> onAuthorClick(item, v));
      helper.getView(R.id.author_iv).setVisibility(View.VISIBLE);
    } else {
      helper.getView(R.id.author_iv).setVisibility(View.GONE);
    }
    helper.setVisible(R.id.dock_tv, item.isNew());
    helper.setText(R.id.message_time_tv, TimeTextFormatter.getInstance().formatShortRelative(item.getDate()));
    // The name stays empty for system messages or a missing sender or name; the click listener is
    // still set, but onNameClick ignores a missing sender.
    String author = "";
    if (!item.getAct().equalsIgnoreCase("system") && item.getFrom() != null && item.getFrom().getName() != null) {
      author = item.getFrom().getName();
    }
    TextView messageTv = helper.getView(R.id.author_name_tv);
    helper.setText(R.id.author_name_tv, author);
    helper.getView(R.id.author_name_tv).setOnClickListener(v -> onNameClick(item, v));
    // The attention tag and padding are reset first because rows are recycled; only follow_post
    // shows the tag and tightens the padding from 8 dp to 5 dp.
    helper.setGone(R.id.tv_attention, false);
    messageTv.setPadding(DensityUtils2.dpToPx(8), 0, 0, 0);
    if (item.getAct().equalsIgnoreCase("follow_post")) {
      helper.setGone(R.id.tv_attention, true);
      messageTv.setPadding(DensityUtils2.dpToPx(5), 0, 0, 0);
    }
    // Example: act "comment" on a post gives "评论了我的帖子", and act "follow" with no matching type
    // gives "关注了我". An unknown act yields only the noun.
    StringBuilder message = new StringBuilder();
    if (item.getAct().equalsIgnoreCase("follow")) {
      message.append("关注了我");
    } else if (item.getAct().equalsIgnoreCase("praise")) {
      message.append("赞了我的");
    } else if (item.getAct().equalsIgnoreCase("diss")) {
      message.append("踩了我的");
    } else if (item.getAct().equalsIgnoreCase("share")) {
      message.append("分享了我的");
    } else if (item.getAct().equalsIgnoreCase("comment")) {
      message.append("评论了我的");
    } else if (item.getAct().equalsIgnoreCase("reply")) {
      message.append("回复了我的");
    } else if (item.getAct().equalsIgnoreCase("follow_post")) {
      message.append("发了一个");
    }
    ArrayList<PostMediaBean> media = null;
    String text = "";
    // Each type needs its matching data object; without it no noun is appended, text stays empty
    // and the text view is hidden below.
    if (item.getType() == MessageBean.TYPE_POST.code() && item.getPostData() != null) {
      message.append("帖子");
      media = item.getPostData().getMedia();
      text = item.getPostData().getText();
    } else if (item.getType() == MessageBean.TYPE_VIDEO.code() && item.getMediaData() != null) {
      message.append("视频");
      text = item.getMediaData().getName();
      if (item.getMediaData() != null) {
        media = new ArrayList<>();
        media.add(item.getMediaData());
      }
    } else if (item.getType() == MessageBean.TYPE_PIC.code() && item.getMediaData() != null) {
      message.append("图片");
      text = item.getMediaData().getName();
      if (item.getMediaData() != null) {
        media = new ArrayList<>();
        media.add(item.getMediaData());
      }
    } else if (item.getType() == MessageBean.TYPE_COMMENT.code() && item.getCommentData() != null) {
      message.append("评论");
      text = item.getCommentData().getText();
      media = item.getCommentData().getMedia();
    }

    if (TextUtils.isEmpty(text)) {
      helper.getView(R.id.message_text_tv).setVisibility(View.GONE);
    } else {
      helper.setVisible(R.id.message_text_tv, true);
      helper.setText(R.id.message_text_tv, text);
    }

    helper.setText(R.id.message_type_tv, message.toString());


    // Both row groups start hidden and are shown only by the switch below, so a message without
    // media shows no media area.
    helper.setGone(R.id.media1_ll, false);
    helper.setGone(R.id.media2_ll, false);

    if (media != null && media.size() != 0) {
      // All nine slots are hidden before the switch shows the needed ones. Example: 4 items enter
      // at case 4 and fall through to show slots 1 to 4 and media1_ll, while 7 items also show
      // media2_ll. A count above 9 hits default and leaves every slot hidden.
      helper.setGone(R.id.media1_fl, false);
      helper.setGone(R.id.media2_fl, false);
      helper.setGone(R.id.media3_fl, false);
      helper.setGone(R.id.media4_fl, false);
      helper.setGone(R.id.media5_fl, false);
      helper.setGone(R.id.media6_fl, false);
      helper.setGone(R.id.media7_fl, false);
      helper.setGone(R.id.media8_fl, false);
      helper.setGone(R.id.media9_fl, false);

      // Each case binds its slot and falls through to bind all lower slots.
      switch (media.size()) {
        case 9:
          bindMediaItem(media, helper.getView(R.id.media9_iv), helper.getView(R.id.media9_video_iv), 8);
          helper.setVisible(R.id.media9_fl, true);
        case 8:
          bindMediaItem(media, helper.getView(R.id.media8_iv), helper.getView(R.id.media8_video_iv), 7);
          helper.setVisible(R.id.media8_fl, true);
        case 7:
          bindMediaItem(media, helper.getView(R.id.media7_iv), helper.getView(R.id.media7_video_iv), 6);
          helper.setVisible(R.id.media7_fl, true);
        case 6:
          bindMediaItem(media, helper.getView(R.id.media6_iv), helper.getView(R.id.media6_video_iv), 5);
          helper.setVisible(R.id.media6_fl, true);
          helper.setVisible(R.id.media2_ll, true);
        case 5:
          bindMediaItem(media, helper.getView(R.id.media5_iv), helper.getView(R.id.media5_video_iv), 4);
          helper.setVisible(R.id.media5_fl, true);
        case 4:
          bindMediaItem(media, helper.getView(R.id.media4_iv), helper.getView(R.id.media4_video_iv), 3);
          helper.setVisible(R.id.media4_fl, true);
        case 3:
          bindMediaItem(media, helper.getView(R.id.media3_iv), helper.getView(R.id.media3_video_iv), 2);
          helper.setVisible(R.id.media3_fl, true);
        case 2:
          bindMediaItem(media, helper.getView(R.id.media2_iv), helper.getView(R.id.media2_video_iv), 1);
          helper.setVisible(R.id.media2_fl, true);
        case 1:
          bindMediaItem(media, helper.getView(R.id.media1_iv), helper.getView(R.id.media1_video_iv), 0);
          helper.setVisible(R.id.media1_fl, true);
          helper.setVisible(R.id.media1_ll, true);
        default:
          break;
      }
    }
  }

  @Override
  public void onBindViewHolder(@NonNull BaseViewHolder holder, int position, @NonNull List<Object> payloads) {
    // Positions outside mData go straight to the superclass, so mData.get below always has a valid
    // index.
    if (position < 0 || position >= mData.size()) {
      super.onBindViewHolder(holder, position, payloads);
      return;
    }

    // Only the first payload is inspected; any other payload, or none, falls back to the full bind
    // through the superclass.
    if (payloads.size() > 0 && payloads.get(0) != null &&
        payloads.get(0).toString().equalsIgnoreCase(PAYLOAD_UPDATE_NEW_MESSAGE)) {
      MessageBean item = mData.get(position);
      if (item != null) {
        holder.setVisible(R.id.dock_tv, item.isNew());
      }
      return;
    }
    super.onBindViewHolder(holder, position, payloads);
  }
}
