/*
 * Binds ChatMessage items into a live-room chat list, choosing the text, colors, background and
 * badges of each row from the message type, and fades recent rows out over eight seconds. convert
 * builds one SpannableString per row. Notice types put the sender name first and add a leading
 * margin that clears the badges; other types show the content alone. Clickable spans send taps
 * either to the OnMessageClickListener given to setListener or to the base adapter's
 * item-child-click listener. itemTimers runs parallel to mData with each added message's creation
 * time, so a fade can resume at the right alpha when a row is rebound. refreshSenderName sets
 * isStreamer and the fan-badge senderName; until it runs they stay false and null.
 */
package com.melnodex.oldboy.live.common.msg;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.LeadingMarginSpan;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.melnodex.common.util.DensityUtils2;
import com.melnodex.common.util.StringUtils;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.data.global.AppState;
import com.melnodex.oldboy.data.mgr.UserManager;
import com.melnodex.oldboy.live.manager.LivebcRoomState;
import com.melnodex.oldboy.live.roomutil.commondef.EnterRoomInfo;
import com.melnodex.oldboy.live.roomutil.commondef.RoomInfo;
import com.melnodex.oldboy.live.roomutil.commondef.SimpleUserInfo;
import com.melnodex.oldboy.ui.utils.ImageLoader2;
import com.melnodex.oldboy.ui.widget.CenteredImageSpan;

import java.util.LinkedList;
import java.util.List;

public class TCChatMsgListAdapter extends BaseQuickAdapter<ChatMessage, BaseViewHolder> {

    private static String TAG = "TCChatMsgListAdapter";
    /**
     * Fade length in milliseconds, and also the scale that turns elapsed time into a starting
     * alpha in continueAnimator.
     */
    private final static int ANIM_DURATION = 8000;
    /**
     * Only the last eight rows are animated; continueAnimator returns early for older positions.
     */
    private final static int TAIL_COUNT = 8;
    /**
     * Length cap that trimMessages keeps by removing the oldest messages first.
     */
    private final static int MAX_MESSAGES = 50;
    private final static int MAX_TEXT_WIDTH = (int) DensityUtils2.dpToPx(210.0f);
    /**
     * Creation times kept parallel to mData, so index i holds when message i was added through
     * addMessage; removals at the head must touch both lists to keep them aligned.
     */
    private LinkedList<ItemTimer> itemTimers;
    /**
     * Fade sets started by startFadeAnimator; cancelAnimator removes each one it cancels.
     */
    private LinkedList<AnimatorSet> runningAnimators;
    private OnMessageClickListener listener;

    /**
     * True when the current user is the streamer of the entered room; several message types then
     * drop their tappable go-buttons.
     */
    private boolean isStreamer = false;
    /**
     * Text shown in the fan badge: the group name, or the first three characters of a name.
     */
    private String senderName;
    /**
     * When true, addMessage shows the row at full opacity instead of fading it.
     */
    private boolean skipAnimation = false;


    /**
     * Receives the position and message when the trailing button span of a row is tapped.
     */
    public interface OnMessageClickListener {
        void onMessageClick(int pos, ChatMessage message);
    }

    /**
     * Every row uses listview_msg_item; the list is held by the base adapter as mData.
     */
    public TCChatMsgListAdapter(Context context, List<ChatMessage> data) {
        super(R.layout.listview_msg_item, data);
        mContext = context;
        runningAnimators = new LinkedList<>();
        itemTimers = new LinkedList<>();

    }

    /**
     * Cuts mData down to MAX_MESSAGES, removing the head message and its timer together, then
     * shortens itemTimers until it is smaller than mData. With 52 messages and 52 timers, two of
     * each go, leaving 50 and 50; the last loop then sees 50 >= 50 and drops one more timer,
     * ending with 49. When both lists are empty, 0 >= 0 enters the last loop once, logs, and the
     * size check breaks out.
     */
    private void trimMessages() {
        while (mData.size() > MAX_MESSAGES) {
            mData.remove(0);
            if (itemTimers.size() > 0) {
                itemTimers.remove(0);
            }
        }
        while (mData.size() > 100) {
            mData.remove(0);
        }
        //应该不会走到这一步...
        while (itemTimers.size() >= mData.size()) {
            Log.e(TAG, "clearFinishItem->error size: " + itemTimers.size() + "/" + mData.size());
            if (itemTimers.size() <= 0) {
                break;
            }
            itemTimers.remove(0);
        }
    }

    /**
     * Starts or resumes a row's fade so its alpha matches the time since the message was added.
     * Rows TAIL_COUNT or more places from the end are skipped: with 20 messages, pos 11 gives
     * 20-1-11 = 8 and returns, while pos 12 gives 7 and animates.
     */
    private void continueAnimator(View root, int pos, ChatMessage msg) {
        if (mData.size() - 1 - pos >= TAIL_COUNT) {
            Log.v(TAG, "continueAnimator->ignore pos: " + pos + "/" + mData.size());
            return;
        }
        long duration = ANIM_DURATION;
        float start = 1.0f;

        // Cancelled first so a recycled view does not keep the fade of the row it showed before.
        cancelAnimator(root);
        // Without a timer at this position, the fade runs its full length from alpha 1.
        if (pos < itemTimers.size()) {
            long createTime = itemTimers.get(pos).getTimestamp();
            long curTime = System.currentTimeMillis();
            // Remaining time and matching start alpha: a message added 2000 ms ago gives duration
            // 6000 and start 0.75; after 9000 ms the duration is -1000, so the row is just set to
            // alpha 0.
            duration = (ANIM_DURATION - (curTime - createTime));
            start = duration * 1.0f / ANIM_DURATION;
            if (duration < 0) {
                root.setAlpha(0.0f);
                Log.v(TAG, "continueAnimator->already end animator:" + pos + "/" + msg.getContent() + "-" + duration);
                return;
            }
        }
        Log.v(TAG, "continueAnimator->pos: " + pos + "/" + mData.size() + ", alpha:" + start + ", dur:" + duration);
        startFadeAnimator(root, start, duration);
    }


    /**
     * Binds one row. Rows are recycled, so badge views are hidden first and then shown again only
     * as the message needs. The type then decides the text, colors and spans. The method ends by
     * setting the text and registering click and long-click on the whole bubble.
     */
    @Override
    protected void convert(BaseViewHolder holder, ChatMessage message, int pos) {
        holder.setGone(R.id.fl_user_grade, false);
        holder.setGone(R.id.fl_fst_info, false);
        holder.setGone(R.id.iv_author, false);
        holder.setGone(R.id.iv_join_fst, false);
        //回收时置空
        holder.setGone(R.id.iv_vip, false);
        holder.setBackgroundRes(R.id.ll_content, R.drawable.message_background);
        TextView content = holder.getView(R.id.sendcontext);
        SpannableString string;
        SimpleUserInfo userInfo = message.getUserInfo();
        // Type 24 shows the content in white, loads the sender picture as a circle into iv_author
        // and makes iv_join_fst clickable; it reads userInfo.upic, so such messages must carry
        // userInfo.
        if (message.getType() == 24) {
            string = new SpannableString(message.getContent());
            content.setTextColor(mContext.getResources().getColor(R.color.white));
            holder.setVisible(R.id.iv_author, true);
            ImageView authorIv = holder.getView(R.id.iv_author);
            ImageLoader2.loadCircle(mContext, userInfo.upic, authorIv, R.drawable.icon_author);
            holder.setGone(R.id.iv_join_fst, true);
            holder.addOnClickListener(R.id.iv_join_fst);
            holder.setGone(R.id.iv_admin, false);
        } else if (isNoticeType(message.getType())) {
            // Notice rows need a sender; without userInfo the method returns before any text or
            // click listener is set.
            if (userInfo == null) {
                return;
            }
            holder.setGone(R.id.iv_admin, userInfo.admin);
            int margin = 0;
            int fstGrade = userInfo.grade;
            // Type 0 is a chat line "name：content"; the color span ends at name.length()+1 so the
            // full-width colon takes the name color too.
            if (message.getType() == 0) {
                string = new SpannableString(userInfo.name + "：" + message.getContent());
                string.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.colorSendName)), 0, userInfo.name.length() + 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                holder.setTextColor(R.id.sendcontext, mContext.getResources().getColor(R.color.colorTextWhite));
            } else if (message.getType() == 3) {
                // Type 3 appends four placeholder characters that image spans replace. For name
                // "Bo" and content "liked" the text is 12 characters long; the praise icon covers
                // index 8 and the go-praise button covers index 10.
                string = new SpannableString(userInfo.name + " " + message.getContent() + "a a ");
                Drawable praiseDrawable = mContext.getResources().getDrawable(R.drawable.icon_livebc_praise);
                praiseDrawable.setBounds(0, 0, (int) DensityUtils2.dpToPx(13.0f), (int) DensityUtils2.dpToPx(13.0f));
                CenteredImageSpan praiseSpan = new CenteredImageSpan(praiseDrawable, 2);
                // Only a viewer who is not the sender gets the tappable go-praise button; the
                // streamer and the sender see the praise icon alone, spanning all four placeholder
                // characters.
                if(!isStreamer && userInfo.suid != UserManager.getInstance().getSuid()) {
                    string.setSpan(praiseSpan, string.length() - 4, string.length() - 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    Drawable goPrizeDrawable = mContext.getResources().getDrawable(R.drawable.icon_go_praise);
                    goPrizeDrawable.setBounds(0, 0, (int) DensityUtils2.dpToPx(65.0f), (int) DensityUtils2.dpToPx(20.0f));
                    CenteredImageSpan share = new CenteredImageSpan(goPrizeDrawable, 2);
                    string.setSpan(createNameSpan(pos, message), string.length() - 2, string.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    string.setSpan(share, string.length() - 2, string.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // Tapping anywhere before the button goes to the item-child-click listener
                    // with the TextView, as if that child view were clicked.
                    string.setSpan(createActionSpan(content, pos), 0, string.length() - 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // Without LinkMovementMethod the TextView does not pass taps to its
                    // ClickableSpans.
                    content.setMovementMethod(LinkMovementMethod.getInstance());
                }else {
                    string.setSpan(praiseSpan, string.length() - 4, string.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                // An empty name gives a zero-length color span instead of reading the length of a
                // null name.
                string.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.colorSendName)), 0, StringUtils.isEmpty(userInfo.name) ? 0 : userInfo.name.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                holder.setTextColor(R.id.sendcontext, mContext.getResources().getColor(R.color.colorSendNoty));
            } else if (message.getType() == 1) {
                string = new SpannableString(userInfo.name + " " + message.getContent());
                holder.setBackgroundRes(R.id.ll_content, R.drawable.enter_message_background);
                holder.setTextColor(R.id.sendcontext, mContext.getResources().getColor(R.color.white));
            } else if (message.getType() == 15 || message.getType() == 13) {
                // Types 15 and 13 append " a " and put the image on the 'a' at length-2. Type 15
                // always shows a red-packet icon. Type 13 gives viewers a tappable go-gift button;
                // for the streamer the text is rebuilt without the placeholder, and giftDrawable
                // stays null.
                string = new SpannableString(userInfo.name + " " + message.getContent() + " a ");
                Drawable giftDrawable = null;
                if (message.getType() == 15) {
                    giftDrawable = mContext.getResources().getDrawable(R.drawable.icon_small_redpocket);
                    giftDrawable.setBounds(0, 0, (int) DensityUtils2.dpToPx(15.0f), (int) DensityUtils2.dpToPx(15.0f));
                }else if(!isStreamer){
                    giftDrawable = mContext.getResources().getDrawable(R.drawable.icon_go_gift);
                    giftDrawable.setBounds(0, 0, (int) DensityUtils2.dpToPx(65.0f), (int) DensityUtils2.dpToPx(20.0f));
                    string.setSpan(createNameSpan(pos, message),string.length() - 2, string.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    content.setMovementMethod(LinkMovementMethod.getInstance());
                    string.setSpan(createActionSpan(content,pos),0,string.length() - 2,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    string = new SpannableString(userInfo.name + " " + message.getContent());
                }

                if (giftDrawable != null) {
                    CenteredImageSpan giftImageSpan = new CenteredImageSpan(giftDrawable, 2);
                    string.setSpan(giftImageSpan, string.length() - 2, string.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                string.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.colorSendName)), 0, userInfo.name.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

                holder.setTextColor(R.id.sendcontext, mContext.getResources().getColor(R.color.color_gift_text));
                holder.setBackgroundRes(R.id.ll_content, R.drawable.gift_message_background);
            } else if (message.getType() == 17 || message.getType() == 23) {
                string = new SpannableString(userInfo.name + " " + message.getContent());
                string.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.colorSendName)), 0, userInfo.name.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                holder.setTextColor(R.id.sendcontext, mContext.getResources().getColor(R.color.color_act_text));
                holder.setBackgroundRes(R.id.ll_content, R.drawable.act_message_background);
                string.setSpan(createNameSpan(pos, message), userInfo.name.length() + 1, string.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                string.setSpan(createActionSpan(content, pos), 0, userInfo.name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                content.setMovementMethod(LinkMovementMethod.getInstance());
            } else if (!isStreamer && (message.getType() == 16 || message.getType() == 11)) {
                string = new SpannableString(userInfo.name + " " + message.getContent() + " a ");
                Drawable goPrizeDrawable;
                if (message.getType() == 16) {
                    goPrizeDrawable = mContext.getResources().getDrawable(R.drawable.icon_go_fst);
                } else {
                    goPrizeDrawable = mContext.getResources().getDrawable(R.drawable.icon_go_share);
                }
                goPrizeDrawable.setBounds(0, 0, (int) DensityUtils2.dpToPx(65.0f), (int) DensityUtils2.dpToPx(20.0f));
                CenteredImageSpan share = new CenteredImageSpan(goPrizeDrawable, 2);
                string.setSpan(share, string.length() - 2, string.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                string.setSpan(createNameSpan(pos, message), string.length() - 2, string.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                string.setSpan(createActionSpan(content, pos), 0, string.length() - 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                content.setMovementMethod(LinkMovementMethod.getInstance());

                string.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.colorSendName)), 0, userInfo.name.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                holder.setTextColor(R.id.sendcontext, mContext.getResources().getColor(R.color.colorSendNoty));
            } else {
                string = new SpannableString(userInfo.name + " " + message.getContent());
                string.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.colorSendName)), 0, userInfo.name.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                holder.setTextColor(R.id.sendcontext, mContext.getResources().getColor(R.color.colorSendNoty));
            }

            // margin adds up the pixel widths of the badges drawn before the text: admin 21dp,
            // grade 42dp, vip 44dp and fan badge 76dp. An admin with grade 5 gets dpToPx(63).
            if (userInfo.admin) {
                margin += DensityUtils2.dpToPx(21.0f);
            }

            if (fstGrade > 0) {
                margin += DensityUtils2.dpToPx(42.0f);
                setGradeIcon(holder, fstGrade);

            }

            // This else hides iv_vip, which is already hidden by the reset at the top of convert.
            if (userInfo.vip) {
                holder.setVisible(R.id.iv_vip, true);
                margin += DensityUtils2.dpToPx(44.0f);
            }else {
                holder.setGone(R.id.iv_vip,false);
            }


            // The fan badge shows senderName and the fan grade; fst_light equal to 1 picks the lit
            // images, and any other value picks the extinct ones.
            if (userInfo.fst_grade > 0) {
                holder.setGone(R.id.fl_fst_info, true);
                holder.setText(R.id.tv_fst_name,senderName);
                holder.setText(R.id.tv_fst_grade, "" + userInfo.fst_grade);
                margin += DensityUtils2.dpToPx(76.0f);
                if (userInfo.fst_light == 1) {
                    holder.setImageResource(R.id.iv_fst_level, R.drawable.icon_chat_fst_level);
                    holder.setBackgroundRes(R.id.tv_fst_name, R.drawable.fst_bg);
                } else {
                    holder.setImageResource(R.id.iv_fst_level, R.drawable.chat_fst_level_extinct);
                    holder.setBackgroundRes(R.id.tv_fst_name, R.drawable.fst_bg_extinct);
                }

            }

            // The margin applies to the first line only, because the second argument is 0. It is
            // set last so it covers the final string, placeholders included.
            LeadingMarginSpan marginSpan = new LeadingMarginSpan.Standard(margin, 0);
            string.setSpan(marginSpan, 0, string.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        } else {
            // Non-notice types show the content without a name prefix and always hide the admin
            // icon.
            content.setTextColor(mContext.getResources().getColor(R.color.colorSendNoty));
            if (message.getType() == 18) {
                if (!isStreamer) {
                    // Type 18 follows the same button pattern as types 16 and 11: viewers get a
                    // tappable image on the trailing 'a'.
                    string = new SpannableString(message.getContent() + " a ");
                    Drawable sendPrizeDrawable = mContext.getResources().getDrawable(R.drawable.icon_talk);
                    sendPrizeDrawable.setBounds(0, 0, (int) DensityUtils2.dpToPx(65.0f), (int) DensityUtils2.dpToPx(20.0f));
                    CenteredImageSpan go = new CenteredImageSpan(sendPrizeDrawable, 2);

                    string.setSpan(go, string.length() - 2, string.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    string.setSpan(createNameSpan(pos, message), string.length() - 2, string.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    content.setMovementMethod(LinkMovementMethod.getInstance());
                    string.setSpan(createActionSpan(content,pos),0,string.length() - 2,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    string = new SpannableString(message.getContent());
                }
                holder.setTextColor(R.id.sendcontext, mContext.getResources().getColor(R.color.colorSendName));
            } else if (message.getType() == 10 || message.getType() == 4 || message.getType() == 5
                    || message.getType() == 7 || message.getType() == 8 || message.getType() == 6) {
                string = new SpannableString(message.getContent());
                holder.setTextColor(R.id.sendcontext, mContext.getResources().getColor(R.color.colorSendName));
            }else if (message.getType() == 14 || message.getType() == 12){
                int start = 0;
                // The name is expected at index 0, or at index 2 when the content contains that
                // two-character prefix. The colored span is then name.length() characters long
                // from there, so userInfo must be set.
                if(message.getContent().contains("恭喜")){
                    start = 2;
                }
                string = new SpannableString(message.getContent());
                string.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.colorSendName)), start, userInfo.name.length() + start, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }else if( message.getType() == 19 ||
                    message.getType() == 21) {
                string = new SpannableString(message.getContent());
                holder.setTextColor(R.id.sendcontext, mContext.getResources().getColor(R.color.white));
                holder.setBackgroundRes(R.id.ll_content,R.drawable.message_prize_tip_background);
            } else if (message.getType() == 20){
                // The content must contain the three-character marker; the position of its first
                // occurrence places the click-colored span.
                int index = message.getContent().indexOf("送礼物");
                string = new SpannableString(message.getContent());
                string.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.colorClickText)), index, index + 3, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                holder.setTextColor(R.id.sendcontext, mContext.getResources().getColor(R.color.white));
                holder.setBackgroundRes(R.id.ll_content,R.drawable.message_prize_tip_background);
            } else if (message.getType() == 22){
                // Same as type 20, with a different three-character marker.
                int index = message.getContent().indexOf("发评论");
                string = new SpannableString(message.getContent());
                string.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.colorClickText)), index, index + 3, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                holder.setTextColor(R.id.sendcontext, mContext.getResources().getColor(R.color.white));
                holder.setBackgroundRes(R.id.ll_content,R.drawable.message_prize_tip_background);
            } else {
                string = new SpannableString(message.getContent());
            }
            holder.setGone(R.id.iv_admin, false);
        }
        content.setFocusable(false);

        holder.setText(R.id.sendcontext, string);
        // Click and long-click on the bubble reach the base adapter's child listeners with
        // ll_content as the view.
        holder.addOnClickListener(R.id.ll_content);
        holder.addOnLongClickListener(R.id.ll_content);


    }

    /**
     * The ten types whose rows show a sender name and badge margin. Type 9 has no branch of its
     * own in convert and ends in that block's plain name-plus-content case.
     */
    private boolean isNoticeType(int type) {
        return type == 23 || type == 0 ||
                type == 17 || type == 3 ||
                type == 11 || type == 16 ||
                type == 1 || type == 9 ||
                type == 15 || type == 13;
    }

    /**
     * Makes fl_user_grade visible, writes the number, and picks one of six background and icon
     * pairs by grade: 46 and up level 6, 25–45 level 5, 19–24 level 4, 15–18 level 3, 9–14 level
     * 2, anything lower level 1. Grade 20 gives level 4.
     */
    private void setGradeIcon(BaseViewHolder holder, int grade) {
        View grandLevelFlag = holder.getView(R.id.fl_user_grade);
        ImageView grandIcon = holder.getView(R.id.iv_user_grade);
        grandLevelFlag.setVisibility(View.VISIBLE);
        TextView gradeText = holder.getView(R.id.tv_user_grade);
        String gradeStr = "" + grade;
        gradeText.setText(gradeStr);
        if (grade >= 46) {
            grandLevelFlag.setBackgroundResource(R.drawable.fst_level6_bg);
            grandIcon.setImageResource(R.drawable.fst_level6);
        } else if (grade >= 25) {
            grandLevelFlag.setBackgroundResource(R.drawable.fst_level5_bg);
            grandIcon.setImageResource(R.drawable.fst_level5);
        } else if (grade >= 19) {
            grandLevelFlag.setBackgroundResource(R.drawable.fst_level4_bg);
            grandIcon.setImageResource(R.drawable.fst_level4);
        } else if (grade >= 15) {
            grandLevelFlag.setBackgroundResource(R.drawable.fst_level3_bg);
            grandIcon.setImageResource(R.drawable.fst_level3);
        } else if (grade >= 9) {
            grandLevelFlag.setBackgroundResource(R.drawable.fst_level2_bg);
            grandIcon.setImageResource(R.drawable.fst_level2);
        } else {
            grandLevelFlag.setBackgroundResource(R.drawable.fst_level1_bg);
            grandIcon.setImageResource(R.drawable.fst_leve1);
        }
    }

    /**
     * Finds the fade that startFadeAnimator stored under tag_second, cancels it and drops it from
     * runningAnimators. The view keeps the alpha it had when cancelled.
     */
    private void cancelAnimator(View root) {
        AnimatorSet pre = (AnimatorSet) root.getTag(R.id.tag_second);
        if (pre != null) {
            pre.cancel();
            runningAnimators.remove(pre);
        }
    }

    /**
     * Animates alpha from start down to 0 over duration. The set is tagged on the view so that a
     * later bind of the same view can cancel it.
     */
    private void startFadeAnimator(View v, float start, long duration) {
        ObjectAnimator fade = ObjectAnimator.ofFloat(v, "alpha", start, 0.f);
        AnimatorSet as = new AnimatorSet();
        as.setDuration(duration);
        as.play(fade);
        as.start();
        runningAnimators.add(as);
        v.setTag(R.id.tag_second, as);
    }


    /**
     * Appends msg and a new timer only when no equal message is already present, using
     * ChatMessage.equals on type, sender name and content. A repeated line therefore keeps its
     * first timestamp. The row is then shown fully or handed to continueAnimator.
     */
    private void addMessage(View root, int pos, ChatMessage msg) {
        if (!mData.contains(msg)) {
            mData.add(msg);
            itemTimers.add(new ItemTimer(System.currentTimeMillis()));
        }
        if (skipAnimation) {
            root.setAlpha(1.0f);
        } else {
            continueAnimator(root, pos, msg);
        }
    }


    /**
     * When the room's streamer suid equals the user's, the user is marked as streamer and
     * senderName becomes their group name, or their name cut to three characters ("Alexander"
     * gives "Ale"). Otherwise it becomes the room's group_name, or the streamer's name cut the
     * same way. If getEnterRoomInfo returns null, both fields keep their values, and this method
     * only ever sets isStreamer to true.
     */
    public void refreshSenderName() {
        if (AppState.enterStreamerSuid == UserManager.getInstance().getSuid()) {

            isStreamer = true;
            String groupName = UserManager.getInstance().getGroupName();

            if (StringUtils.isEmpty(groupName)) {
                if (UserManager.getInstance().getName().length() > 3) {
                    senderName = UserManager.getInstance().getName().substring(0, 3);
                } else {
                    senderName = UserManager.getInstance().getName();
                }
            } else {
                senderName = groupName;
            }

        } else {

            EnterRoomInfo enterRoomInfo = LivebcRoomState.getInstance().getEnterRoomInfo();
            if(enterRoomInfo != null) {
                if (StringUtils.isEmpty(enterRoomInfo.group_name)) {
                    RoomInfo roomInfo = LivebcRoomState.getInstance().getRoomInfo();

                    if (roomInfo.streamer.name.length() > 3) {
                        senderName = roomInfo.streamer.name.substring(0, 3);
                    } else {
                        senderName = roomInfo.streamer.name;
                    }

                } else {
                    senderName = enterRoomInfo.group_name;
                }
            }

        }


    }


    /**
     * Time in milliseconds from System.currentTimeMillis at which a message was added.
     */
    class ItemTimer {
        long timestamp;

        public ItemTimer(long t) {
            timestamp = t;
        }

        public long getTimestamp() {
            return timestamp;
        }

        public void setTimestamp(long timestamp) {
            this.timestamp = timestamp;
        }

    }


    /**
     * A tap reports the bound position and message to the listener from setListener and is ignored
     * when none is set. updateDrawState turns off the link underline.
     */
    private ClickableSpan createNameSpan(final int pos, final ChatMessage message) {
        ClickableSpan span = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (listener != null) {
                    listener.onMessageClick(pos, message);
                }
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setUnderlineText(false);
            }
        };
        return span;
    }
    /**
     * A tap goes to the base adapter's item-child-click listener with the given view and position.
     * That listener is called without a null check, so one must be registered before such spans
     * are tapped.
     */
    private ClickableSpan createActionSpan(final View view, final int position){
        return new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                TCChatMsgListAdapter.this.getOnItemChildClickListener().onItemChildClick(TCChatMsgListAdapter.this,view,position);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setUnderlineText(false);
            }
        };
    }

    /**
     * Keeps one listener; a later call replaces it, and null makes name-span taps do nothing.
     */
    public void setListener(OnMessageClickListener clickListener){
        listener = clickListener;
    }
}
