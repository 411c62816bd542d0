/*
 * Binds each CommentBean of a user's comment list to an item_user_comment row. A row shows the
 * author's name and avatar, a relative time, the text and a delete icon. It also previews what the
 * comment replies to, checked in the order post, picture, video, comment, with a censor-status
 * label. Delete taps go to the OnCommentDeleteListener given to setOnDeleteListener, with the
 * adapter position and the bean. convertPayloads handles partial refreshes: the decoration payload
 * binds nothing, the delete payload rebinds only the click listeners, and other payloads go to
 * CommonAdapter. Tapping a visible censor label opens a centred popup.
 */
package com.melnodex.oldboy.ui.view.user;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnodex.oldboy.ui.view.comment.CommonViewHolder;
import com.melnodex.common.util.DensityUtils2;
import com.melnodex.common.util.ViewUtil;
import com.melnodex.oldboy.App;
import com.melnodex.oldboy.DeviceInfo;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.data.bean.CommentBean;
import com.melnodex.oldboy.data.bean.CommentToData;
import com.melnodex.oldboy.data.bean.list.MelnodexList;
import com.melnodex.oldboy.ui.controller.TimeTextFormatter;
import com.melnodex.oldboy.ui.listeners.UserClickListener;
import com.melnodex.oldboy.ui.popup.CenterPopupWindow;
import com.melnodex.oldboy.ui.utils.AvatarLoader;
import com.melnodex.oldboy.ui.view.comment.CommonAdapter;

import java.util.List;

public class UserCommentAdapter extends CommonAdapter<CommentBean> {
    /**
     * Null until setOnDeleteListener is called, and delete taps do nothing while it is null.
     */
    private OnCommentDeleteListener deleteListener;
    /**
     * Compared case-insensitively against the first payload's toString(); it makes the row rebind
     * only its click listeners so their captured position and bean follow the shifted rows.
     */
    public static final String PAYLOADS_DELETE_DATA = "payloads_delete_data";
    /**
     * Payload tag that makes convertPayloads return without binding anything.
     */
    public static final String PAYLOADS_NOTIFY_ITEM_DECORATION = "payloads_notify_item_decoration";

    public UserCommentAdapter(Activity act, MelnodexList<CommentBean> data) {
        super(act, data, R.layout.item_user_comment);
    }

    private void onDefaultCensorClick(View view) {
        showCensorPopup();
    }

    private void onPartialFailClick(View view) {
        showCensorPopup();
    }

    private void onReviewingClick(View view) {
        showCensorPopup();
    }

    private void onRejectedClick(View view) {
        showCensorPopup();
    }

    /**
     * Colour, trailing icon and padding are reset on every bind because rows are recycled.
     * Statuses 1, 2 and 3 show the label with their own text. Any other value hides the label and
     * sets its text to null. setBounds is required because setCompoundDrawables draws with the
     * drawable's current bounds.
     */
    private void bindCensorStatus(TextView censorTitleTV, int censorStatus) {
        String displayStr = null;
        censorTitleTV.setTextColor(activity.getResources().getColor(R.color.censor_color));
        Drawable drawable = activity.getResources().getDrawable(R.drawable.icon_item_post_list_censor_question);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        censorTitleTV.setCompoundDrawables(null, null, drawable, null);
        censorTitleTV.setCompoundDrawablePadding(DensityUtils2.dpToPx(5.0F));
        switch (censorStatus) {
            case 1:
                censorTitleTV.setVisibility(View.VISIBLE);
                displayStr = "部分资源审核未通过";
                censorTitleTV.setOnClickListener(v -> onPartialFailClick(v));
                break;
            case 2:
                censorTitleTV.setVisibility(View.VISIBLE);
                displayStr = "审核中";
                censorTitleTV.setOnClickListener(v -> onReviewingClick(v));
                break;
            case 3:
                censorTitleTV.setVisibility(View.VISIBLE);
                displayStr = "审核拒绝";
                censorTitleTV.setOnClickListener(v -> onRejectedClick(v));
                break;
            default:
                censorTitleTV.setOnClickListener(v -> onDefaultCensorClick(v));
                censorTitleTV.setVisibility(View.GONE);
                break;
        }
        censorTitleTV.setText(displayStr);
    }

    /**
     * The popup is sized at two thirds of DeviceInfo.WIDTH by nine twentieths of
     * DeviceInfo.HEIGHT; for example, 1080x1920 gives 720x864. close_tv dismisses it, and the
     * builder is told not to cancel on outside touches.
     */
    private void showCensorPopup() {
        View view = View.inflate(activity, R.layout.popup_post_list_censor, null);
        int width = DeviceInfo.WIDTH * 2 / 3;
        int height = DeviceInfo.HEIGHT * 9 / 20;
        view.setLayoutParams(new ViewGroup.LayoutParams(width, height));
        CenterPopupWindow centerPopupWindow = new CenterPopupWindow.Builder(activity)
                .setContentView(view)
                .setFocusable(true)
                .setCancelOnTouchOutside(false)
                .setTouchable(true)
                .build();
        view.findViewById(R.id.close_tv).setOnClickListener(v -> {
            centerPopupWindow.dismiss();
        });
        centerPopupWindow.showPopup();
    }

    @Override
    protected void convert(CommonViewHolder holder, CommentBean comment, int position) {
        // A null item leaves the recycled row showing whatever it was last bound to.
        if (comment == null) {
            return;
        }

        if (comment.getUser() != null) {
            holder.setText3(R.id.username_tv, comment.getUser().getName());
            AvatarLoader.displayCover(comment.getUser().getPicurl(), holder.getView(R.id.head_iv));
            ViewUtil.getOrCreateListener(holder.getView(R.id.head_iv), UserClickListener.class).bind(activity, comment.getUser());
        } else {
            holder.setText3(R.id.username_tv, "");
            ImageView headIV = holder.getView(R.id.head_iv);
            headIV.setImageResource(R.drawable.icon_author);
        }
        holder.setText3(R.id.date_tv, TimeTextFormatter.getInstance().formatLongRelative(comment.getTime()));
        holder.setText3(R.id.text_tv, comment.getText());

        // onDelete receives the position captured at bind time; the PAYLOADS_DELETE_DATA path
        // rebinds this listener so it carries the new position after rows shift.
        holder.setOnClickListener3(R.id.delete_iv, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deleteListener != null) {
                    deleteListener.onDelete(position, comment);
                }
            }
        });


        // The first non-null target wins; for example, a comment with both to_pic and to_comment
        // previews the picture.
        CommentToData commentToData = null;
        if (comment.getTo_post() != null) {
            commentToData = comment.getTo_post();
        } else if (comment.getTo_pic() != null) {
            commentToData = comment.getTo_pic();
        } else if (comment.getTo_video() != null) {
            commentToData = comment.getTo_video();
        } else if (comment.getTo_comment() != null) {
            commentToData = comment.getTo_comment();
        }
        // With no target, only the two preview texts are cleared.
        if (commentToData == null) {
            holder.setText3(R.id.post_text_tv, "");
            holder.setText3(R.id.post_user_name_tv, "");
        } else {
            // Without a thumbnail the default media drawable is set, so the image view doesn't
            // keep a recycled row's picture.
            if (commentToData.getMedia() != null && commentToData.getMedia().getThumb() != null) {
                AvatarLoader.displayCover(commentToData.getMedia().getThumb(), holder.getView(R.id.post_media_iv));
            } else {
                Drawable drawable = App.getContext().getResources().getDrawable(R.drawable.post_media_default);
                ImageView mediaIV = holder.getView(R.id.post_media_iv);
                mediaIV.setImageDrawable(drawable);
            }
            holder.setText3(R.id.post_text_tv, commentToData.getText());
            if (commentToData.getUser() != null) {
                holder.setText3(R.id.post_user_name_tv, commentToData.getUser().getName());
            } else {
                holder.setText3(R.id.post_user_name_tv, "");
            }

            // The status comes from the comment itself but is shown inside the target preview, and
            // only when a target exists.
            TextView censorTitleTV = holder.getView(R.id.censor_tv);
            bindCensorStatus(censorTitleTV, comment.getCensor_status());
        }
    }

    @Override
    protected void convertPayloads(CommonViewHolder holder, CommentBean comment, int position, List<Object> payloads) {
        // Only payloads.get(0) is examined, and any later entries are ignored.
        if (payloads != null && payloads.size() > 0 && payloads.get(0) != null) {
            if (payloads.get(0).toString().equalsIgnoreCase(PAYLOADS_NOTIFY_ITEM_DECORATION)) {
                return;
            }
        }

        if (payloads != null && payloads.size() > 0 && payloads.get(0) != null) {
            if (payloads.get(0).toString().equalsIgnoreCase(PAYLOADS_DELETE_DATA)) {
                // Text and images stay as drawn; only the avatar and delete listeners are rebound
                // with the current position and bean.
                ViewUtil.getOrCreateListener(holder.getView(R.id.head_iv), UserClickListener.class).bind(activity, comment.getUser());
                holder.setOnClickListener3(R.id.delete_iv, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (deleteListener != null) {
                            deleteListener.onDelete(position, comment);
                        }
                    }
                });
                return;
            }
        }
        // Any other first payload, or an empty list, falls through to CommonAdapter's handling.
        super.convertPayloads(holder, comment, position, payloads);
    }

    /**
     * Replaces any earlier listener; passing null turns delete taps off.
     */
    public void setOnDeleteListener(OnCommentDeleteListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    public interface OnCommentDeleteListener {
        void onDelete(int position, CommentBean commentBean);
    }
}
