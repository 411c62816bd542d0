/*
 * Runs the viewer side of one live room: initData reads the RoomInfo argument, wires the chat
 * list, red pocket list and the shared MLVBLiveRoom, then enterRoom joins the room and, on
 * success, fills the chat, red pockets, wish banner, mute state and optional VOD playback from
 * LivebcRoomState's EnterRoomInfo. After that, room traffic arrives through the
 * IMLVBLiveRoomListener callbacks and app events through onMessageEvent, and each one becomes a
 * chat row via addChatMessage, a danmaku, a dialog or a player seek. The flags inRoom, isEntering
 * and roomEntered coordinate enterRoom and exitRoom, redPockets is shared with its adapter and
 * counted down by kwTimer's onTick, and pendingSvgaUrls queues gift animations. setUserVisibleHint
 * enters or leaves the room as the page is shown or hidden, and onDestroy releases the danmaku
 * managers and exits.
 */
package com.melnodex.oldboy.live.audience;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.melnodex.common.util.CollectionUtils;
import com.melnodex.base.utils.CustomToast;
import com.melnodex.base.utils.KwTimer;
import com.melnodex.common.util.NumberUtils;
import com.melnodex.common.util.CountFormatter;
import com.melnodex.common.util.DensityUtils2;
import com.melnodex.oldboy.device.dlna.errors.NetworkUtils;
import com.melnodex.common.util.ScreenUtils;
import com.melnodex.common.util.StringUtils;
import com.melnodex.oldboy.App;
import com.melnodex.oldboy.DeviceInfo;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.advert.AdManager;
import com.melnodex.oldboy.base.http.HttpError;
import com.melnodex.oldboy.livebc.common.dialog.ErrorDialogFragment;
import com.melnodex.common.util.ImageUtils;
import com.melnodex.oldboy.data.bean.UserBean;
import com.melnodex.oldboy.data.global.AppState;
import com.melnodex.oldboy.data.mgr.DataManager;
import com.melnodex.oldboy.data.mgr.UserManager;
import com.melnodex.oldboy.data.type.AddLotteryType;
import com.melnodex.oldboy.device.dlna.errors.TextHelper;
import com.melnodex.oldboy.event.EventBus;
import com.melnodex.oldboy.event.model.BalanceChangeEvent;
import com.melnodex.oldboy.event.model.BaseEvent;
import com.melnodex.oldboy.event.model.ToggleEvent;
import com.melnodex.oldboy.event.model.FeedRefreshEvent;
import com.melnodex.oldboy.event.model.GradeUpEvent;
import com.melnodex.oldboy.event.model.IntimateChangeEvent;
import com.melnodex.oldboy.event.model.IntimateIncreaseEvent;
import com.melnodex.oldboy.event.model.IndexEvent;
import com.melnodex.oldboy.event.model.EasyMsgEvent;
import com.melnodex.oldboy.event.model.LiveStartEvent;
import com.melnodex.oldboy.event.model.LoginSuccessEvent;
import com.melnodex.oldboy.event.model.PraiseEvent;
import com.melnodex.oldboy.event.model.SendKoulingEvent;
import com.melnodex.oldboy.event.model.SvgaGiftEvent;
import com.melnodex.oldboy.event.model.LotteryTypeEvent;
import com.melnodex.oldboy.event.model.LoadingEvent;
import com.melnodex.oldboy.live.common.msg.ChatMessage;
import com.melnodex.oldboy.live.common.msg.TCChatMsgListAdapter;
import com.melnodex.oldboy.live.common.widget.SlidePanel;
import com.melnodex.oldboy.live.common.widget.TCInputTextMsgDialog;
import com.melnodex.oldboy.live.common.widget.beauty.BeautyKit;
import com.melnodex.oldboy.live.common.widget.danmaku.TCDanmuMgr;
import com.melnodex.oldboy.live.common.widget.like.TCHeartLayout;
import com.melnodex.oldboy.live.dialog.AllRedpocketWinnerDialog;
import com.melnodex.oldboy.live.dialog.AudienceListDialog;
import com.melnodex.oldboy.live.dialog.AudienceMoreDialog;
import com.melnodex.oldboy.live.dialog.AutoShowJoinRedpocketDialog;
import com.melnodex.oldboy.live.dialog.ChargeDialog;
import com.melnodex.oldboy.live.dialog.DefalutGiftDialog;
import com.melnodex.oldboy.live.dialog.EnterFanGroupDialog;
import com.melnodex.oldboy.live.dialog.FSTTasksDialog2;
import com.melnodex.oldboy.live.dialog.GiftDialog;
import com.melnodex.oldboy.live.dialog.HasJoinRedpocketDialog;
import com.melnodex.oldboy.live.dialog.JoinRedPocketDialog;
import com.melnodex.oldboy.live.dialog.MoreLiveDialog;
import com.melnodex.oldboy.live.dialog.NotWinRedpocketDialog;
import com.melnodex.oldboy.live.dialog.RecommendAttentionDialog;
import com.melnodex.oldboy.live.dialog.UserInfoDialog;
import com.melnodex.oldboy.live.dialog.WinRedpocketDialog;
import com.melnodex.oldboy.live.dialog.WishListProgressDialog;
import com.melnodex.oldboy.live.manager.LivebcRoomState;
import com.melnodex.oldboy.live.manager.RoomConfigManager;
import com.melnodex.oldboy.live.roomutil.IMLVBLiveRoomListener;
import com.melnodex.oldboy.live.roomutil.MLVBLiveRoom;
import com.melnodex.oldboy.live.roomutil.MLVBLiveRoomImpl;
import com.melnodex.oldboy.live.roomutil.commondef.AnchorInfo;
import com.melnodex.oldboy.live.roomutil.commondef.EnterRoomInfo;
import com.melnodex.oldboy.live.roomutil.commondef.GiftInfo;
import com.melnodex.oldboy.live.roomutil.commondef.RedPocketInfo;
import com.melnodex.oldboy.live.roomutil.commondef.RoomInfo;
import com.melnodex.oldboy.live.roomutil.commondef.SimpleUserInfo;
import com.melnodex.oldboy.live.roomutil.commondef.VideoInfo;
import com.melnodex.oldboy.network.DuoHttpRequestFactory;
import com.melnodex.oldboy.network.NetworkApi;
import com.melnodex.oldboy.network.NetworkListeners;
import com.melnodex.oldboy.network.RequestUrl;
import com.melnodex.oldboy.log.Logger;
import com.melnodex.oldboy.thirdparty.gift.GiftMessage;
import com.melnodex.oldboy.thirdparty.gift.GiftPanel;
import com.melnodex.oldboy.thirdparty.gift.GiftPanelListener;
import com.melnodex.oldboy.thirdparty.umeng.AnalyticsManager;
import com.melnodex.oldboy.thirdparty.umeng.ShareHelper;
import com.melnodex.oldboy.ui.adapter.RedPocketListAdapter;
import com.melnodex.oldboy.ui.base.BaseFragmentV2;
import com.melnodex.oldboy.ui.controller.FollowController;
import com.melnodex.oldboy.ui.dialog.CommonDialog;
import com.melnodex.oldboy.ui.dialog.UserLoginDialog;
import com.melnodex.oldboy.ui.utils.DurationFormatter;
import com.melnodex.oldboy.ui.utils.ImageLoader2;
import com.melnodex.oldboy.ui.widget.LoadingDialog;
import com.melnodex.oldboy.ui.widget.TopFadeRecyclerView;
import com.melnodex.oldboy.ui.widget.bannerViewPager.BannerViewPager;
import com.melnodex.oldboy.ui.widget.bannerViewPager.OnItemClickListener;
import com.melnodex.oldboy.ui.widget.bannerViewPager.ViewPagerAdapter;
import com.melnodex.oldboy.ui.widget.jumpingbeans.JumpingTextAnimator;
import com.melnodex.oldboy.utils.JsonUtils2;
import com.melnodex.oldboy.utils.PhoneLoginUtils;
import com.melnodex.oldboy.utils.SharedPrefsUtil;
import com.melnodex.oldboy.utils.SoftKeyBoardHelper;
import com.melnodex.oldboy.utils.TextSpanUtils;
import com.melnodex.ui.widget.CircleImageView;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;
import com.tencent.liteav.demo.beauty.view.BeautyPanel;
import com.tencent.rtmp.ITXVodPlayListener;
import com.tencent.rtmp.TXLog;
import com.tencent.rtmp.TXVodPlayConfig;
import com.tencent.rtmp.TXVodPlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

import com.melnodex.oldboy.utils.JsonUtils;
import com.melnodex.common.util.StringHelper;
import master.flame.danmaku.danmaku.model.IDanmakus;
import master.flame.danmaku.controller.IDanmakuView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

/**
 * The fragment is itself the listener for button clicks, the text input dialog (InputListener),
 * the live room (set in enterRoom), the VOD player (set in initVodPlayer) and kwTimer's one-second
 * ticks, so all of these callbacks share the fields below.
 */
public class AudienceFragment extends BaseFragmentV2 implements View.OnClickListener, TCInputTextMsgDialog.InputListener, IMLVBLiveRoomListener, ITXVodPlayListener, KwTimer.TickListener {
    private static final String TAG = AudienceFragment.class.getSimpleName();
    private String streamerName;
    private String streamerAvatar;
    /**
     * Streamer id from RoomInfo; roomId is derived from it, and it is also compared against
     * FeedRefreshEvent users and IndexEvent indexes to decide whether an event concerns this
     * room's streamer.
     */
    private int streamerSuid;
    private String selfUserId = "";
    /**
     * Every room callback compares the incoming room id with this value and ignores messages for
     * any other room.
     */
    private String roomId = "";
    private String selfUserName = "";
    private int followerCount;
    private TXCloudVideoView videoView;
    private RelativeLayout controlLayer;
    private MLVBLiveRoom liveRoom;
    private TextView anchorName;
    private TCChatMsgListAdapter chatAdapter;
    private LinearLayoutManager chatLayoutManager;
    /**
     * Backing list handed to TCChatMsgListAdapter in initData; addChatMessage reads its size and
     * last element after adapter operations, and the click listeners index into it by adapter
     * position.
     */
    private ArrayList<ChatMessage> chatMessages = new ArrayList<>();
    private TCInputTextMsgDialog inputTextDialog;
    private View messageLayout;
    private View pusherInfoView;
    private TopFadeRecyclerView msgRecycler;
    private TextView memberCount;

    private LinearLayout rankLayout;
    private TextView attentionText;

    private TextView fstGradeText;
    private ImageView fansIcon;
    private View fstLayout;

    private TextView fstGradeText2;
    private ImageView fansIconV2;
    private View fstLayout2;
    private ImageView smallIcon;
    private ImageView headIcon;
    private ImageView backgroundImage;
    private ImageView fullscreenIcon;
    private ImageView showScreenIcon;
    private ImageView portraitIcon;
    private TCHeartLayout heartLayout, heartLayout2;
    private TextView messageInput;
    private TextView praiseCount;
    private TCDanmuMgr chatDanmuMgr;
    private TCDanmuMgr adminDanmuMgr;
    private IDanmakuView anchorDanmakuView;
    private SlidePanel controlLayerHelper;
    /**
     * At most one mute countdown runs; setMuteState cancels the previous timer before creating a
     * new one, and the value -3 cancels without starting another.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set by setMuteState and cleared when a countdown finishes or a cancel_mute for this user
     * arrives; while true, the input and quick-message buttons only show an error toast.
     */
    private boolean isMuted = false;
    private String roomName = "";
    private String roomPic = "";
    private View loginView;
    private ImageView loginGif;
    /**
     * Drives onTick once per second while red pockets are listed; started in enterRoom's success
     * path or when the first pocket arrives, and stopped by exitRoom, onRoomDestroy and onDestroy.
     */
    private KwTimer kwTimer = new KwTimer(this);
    /**
     * One instance is kept for the fragment's life so showEnterError can use isAdded to avoid
     * adding the error dialog a second time.
     */
    private ErrorDialogFragment loadingFragment = new ErrorDialogFragment();
    private TXVodPlayer vodPlayer;
    /**
     * Last EVT_PLAY_PROGRESS value from VOD event 2005; the play_resume, play_pause and
     * update_progress commands compare their position with it before seeking.
     */
    private int playProgress;
    private View loadingView;
    private TextView bufferingTips;
    /**
     * Ensures the streamer's one-time thank-you row after the user's own like is added once per
     * visit; cleared when the page becomes hidden.
     */
    private boolean hasThanked = false;
    /**
     * FIFO of SVGA URLs received while another animation is decoding or playing; drained one at a
     * time by playNextSvga.
     */
    private List<String> pendingSvgaUrls = new ArrayList<>();
    /**
     * True from the moment a decode starts until it fails or the play callback in initView clears
     * it, so new URLs during that window are queued rather than started.
     */
    private boolean svgaPlaying = false;
    /**
     * Position from EnterRoomInfo.video_progress, applied with seek when the VOD player reports
     * event 2003.
     */
    private int seekTarget = 0;
    /**
     * Set in onPause and consumed in onResume, so playback is resumed only after a real pause.
     */
    private boolean isPaused = false;
    private List<SimpleUserInfo> rankUsers = new ArrayList<>();
    /**
     * Bound to the main looper; chat rows are posted through it so list and adapter changes run on
     * the UI thread even when a room callback arrives on another thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper()) {
    };

    /**
     * Shared with RedPocketListAdapter; adapter add and remove calls change this list, and
     * selectedRedPocketIndex and the click positions index into it.
     */
    private List<RedPocketInfo> redPockets = new ArrayList<>();
    private RedPocketListAdapter redPocketAdapter;
    private RecyclerView redPocketList;
    private FrameLayout contentFrame;
    /**
     * The last red pocket dialog shown here; onRoomDestroy dismisses it if it is still showing.
     */
    private DialogFragment currentDialog;
    private JumpingTextAnimator bufferingAnimator;
    /**
     * True while an enter request is outstanding; redevlp_start and pending_sys_redevlp messages
     * are ignored during this window because the enter result supplies the full list.
     */
    private boolean isEntering;
    /**
     * Set as soon as an enter request is issued and cleared by exitRoom or an enter error;
     * exitRoom does nothing while it is false.
     */
    private boolean inRoom = false;
    /**
     * Set once an enter succeeds; together with inRoom it lets a non-retry enterRoom call return
     * early.
     */
    private boolean roomEntered;
    private View giftButton;
    private LinearLayout giftParent;
    private GiftPanel giftPanel;
    private RoomInfo roomInfo;

    private List<View> wishViews;
    private BannerViewPager wishBanner;
    private ViewPagerAdapter wishBannerAdapter;
    private View wishEmptyView;
    private TextView giftProcessText;
    /**
     * Index into redPockets of the pocket the user is acting on, set by a list click or
     * showNearestRedPocket; EasyMsgEvent joins the pocket at this index after a bounds check.
     */
    private int selectedRedPocketIndex = -1;
    private ImageView backButton;
    private boolean logShown;
    private UserLoginDialog userLoginDialog;
    private ImageView defaultGiftIcon;
    private View lianjiView;
    private Button linkMicButton;
    private Button switchCamButton;
    private BeautyPanel beautyPanel;
    /**
     * Whether the viewer is in the streamer's fan group (intimate level above zero); lightUp picks
     * between the lit and faded badge art in refreshFstState.
     */
    private boolean isFstActive = false;
    private boolean lightUp = true;
    /**
     * When true, the next gift message calls refreshFstState once and then clears the flag.
     */
    private boolean pendingFstRefresh;
    SVGAImageView svgaView;
    private SVGAParser svgaParser;
    private JoinRedPocketDialog joinRedPocketDialog;
    private boolean isLinkMic;
    private LinearLayout fensituanLayout;

    /**
     * 关闭软键盘时自动收起 dialog
     */
    private void adjustBottomForKeyboard() {
        // Registers a keyboard listener on the activity so messageLayout's bottom margin follows
        // the keyboard and the input dialog closes when the keyboard hides.
        SoftKeyBoardHelper.registerKeyboardListener(getAct(), new SoftKeyBoardHelper.KeyboardListener() {
            @Override
            public void onKeyboardHidden() {
                // With the input dialog open in voice or quick-message mode, the panel under the
                // list stays up, so the list is lifted 245 dp (210 dp for user quick messages) and
                // the dialog is kept; in any other case the dialog is dismissed and the margin
                // returns to 0.
                messageLayout.setVisibility(View.VISIBLE);
                RelativeLayout.LayoutParams listparams = (RelativeLayout.LayoutParams) messageLayout.getLayoutParams();
                if (inputTextDialog != null && inputTextDialog.getDialog() != null && inputTextDialog.getDialog().isShowing()) {
                    if (inputTextDialog.isVoiceMode() || inputTextDialog.isEasyMsgSelected()) {
                        listparams.bottomMargin = (int) DensityUtils2.dpToPx(245);
                        messageLayout.setLayoutParams(listparams);
                        return;
                    }
                    if (inputTextDialog.isUserEasyMsgSelected()) {
                        listparams.bottomMargin = (int) DensityUtils2.dpToPx(210);
                        messageLayout.setLayoutParams(listparams);
                        return;
                    }
                    inputTextDialog.dismiss();
                }
                listparams.bottomMargin = 0;
                messageLayout.setLayoutParams(listparams);
            }

            @Override
            public void onKeyboardShown(int keyboardHeight) {
                RelativeLayout.LayoutParams listparams = (RelativeLayout.LayoutParams) messageLayout.getLayoutParams();
                // Margin is the keyboard height plus 45 dp for admins or 5 dp for others; for an
                // 800 px keyboard at density 2 this is 890 px for an admin and 810 px otherwise.
                if (LivebcRoomState.getInstance().isAdmin()) {
                    listparams.bottomMargin = (int) (keyboardHeight + DensityUtils2.dpToPx(45));
                } else {
                    listparams.bottomMargin = (int) (keyboardHeight + DensityUtils2.dpToPx(5));
                }
                messageLayout.setLayoutParams(listparams);
            }
        });

    }

    /**
     * Posts an encrypted join request with the streamer id and red pocket id. Success shows a
     * toast and logs analytics; failure only logs analytics, so the caller's local joined flag and
     * count stay as set. Static, so it needs no fragment state.
     */
    public static void joinRedPocket(int sender_suid, int id_redevlp) {
        RequestUrl url = NetworkApi.livebcJoinRedevlp();
        JSONObject params = new JSONObject();
        try {
            params.put("streamer_suid", sender_suid);
            params.put("id_redevlp", id_redevlp);
        } catch (Exception e) {
        }

        DuoHttpRequestFactory.newJsonRequest().asyncJsonPostEncrypt(url, params, new NetworkListeners.RemoteListener<JSONObject>() {
            @Override
            public void onRemoteStart() {

            }

            @Override
            public void onRemoteResult(JSONObject jsonObject) {
                Logger.log(TAG, jsonObject.toString());
                CustomToast.show("参与成功，等待开奖");
                AnalyticsManager.Ins_Analytics.sendEvent("event_join_redpocket", "success");
            }
        }, new NetworkListeners.ErrorListener() {
            @Override
            public void onError(HttpError error) {
                AnalyticsManager.Ins_Analytics.sendEvent("event_join_redpocket", "fail");
                if (!StringUtils.isEmpty(error.message)) {
                    AnalyticsManager.Ins_Analytics.sendEvent("event_join_redpocket_fail", error.message);
                }
            }
        });

    }


    /**
     * Plays one SVGA gift animation from a URL ending in ".svga"; empty or other URLs are ignored.
     * If an animation is already in progress the URL is queued, so effects play one after another.
     */
    private void playSvga(String url) {
        try {
            if (StringUtils.isEmpty(url)) {
                return;
            }
            if (url.endsWith(".svga")) {
                Logger.log(TAG, "url:" + url);
            } else {
                return;
            }
            if (svgaPlaying) {
                Logger.log(TAG, "正在展示中:" + url);
                pendingSvgaUrls.add(url);
                return;
            }
            Logger.log(TAG, "decode 开始:");
            // The flag is set before the asynchronous decode, so a second URL arriving during
            // decoding is queued too.
            svgaPlaying = true;
            svgaParser.decodeFromURL(new URL(url), new SVGAParser.ParseCompletion() {
                @Override
                public void onComplete(@NotNull SVGAVideoEntity svgaVideoEntity) {
                    Logger.log(TAG, "decode complete:");
                    svgaView.setVideoItem(svgaVideoEntity);
                    svgaView.y();
                }

                @Override
                public void onError() {
                    // A failed decode releases the flag and moves on to the next queued URL, so
                    // one bad file does not stall the queue.
                    svgaPlaying = false;
                    playNextSvga();
                    Logger.log(TAG, "decode onError:");
                }
            }, null);


        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Takes the head of pendingSvgaUrls and plays it, e.g. a queue [a, b] plays a and leaves [b];
     * nothing happens if the queue is empty or the activity is finishing or destroyed.
     */
    private void playNextSvga() {
        if (getAct().isFinishing() || getAct().isDestroyed()) {
            return;
        }
        if (CollectionUtils.isEmpty(pendingSvgaUrls)) {
            Logger.log(TAG, "没有下一个啦");
            return;
        }
        Logger.log(TAG, "展示下一个");
        String url = pendingSvgaUrls.get(0);
        pendingSvgaUrls.remove(0);
        playSvga(url);
    }

    /**
     * Adds one chat row on the main thread, trimming history and collapsing repeated enter and
     * like rows, then scrolls to the newest row.
     */
    private void addChatMessage(ChatMessage entity) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Once the list exceeds 1000 rows the oldest are removed until 900 remain; at 1001
                // rows, 101 are dropped before the new one is added.
                if (chatMessages.size() > 1000) {

                    while (chatMessages.size() > 900) {
                        chatAdapter.remove(0);
                    }
                }

                // Consecutive enter (type 1) or like (type 3) rows from the same suid collapse:
                // the same type again is dropped, while a different type replaces the previous
                // row, so a like followed by an enter from one user leaves only the enter row.
                if (!CollectionUtils.isEmpty(chatMessages)) {
                    ChatMessage preMsg = chatMessages.get(chatMessages.size() - 1);
                    if (preMsg.getUserInfo() != null && entity.getUserInfo() != null
                            && preMsg.getUserInfo().suid == entity.getUserInfo().suid
                            && (preMsg.getType() == 1 || preMsg.getType() == 3)
                            && (entity.getType() == 1 || entity.getType() == 3)) {
                        if (preMsg.getType() == entity.getType()) {
                            return;
                        } else {
                            //去除重复
                            chatAdapter.remove(chatMessages.size() - 1);
                        }
                    }
                }
                chatAdapter.addData(entity);
                chatLayoutManager.scrollToPositionWithOffset(chatAdapter.getItemCount() - 1, Integer.MIN_VALUE);
            }
        });

    }

    /**
     * Builds the vertical red pocket list over redPockets and routes item clicks: logged-out users
     * go to login, a close button removes the item, and other taps open a dialog chosen by the
     * pocket's state.
     */
    private void setupRedPocketList() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getAct());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        redPocketList.setLayoutManager(linearLayoutManager);
        redPocketAdapter = new RedPocketListAdapter(redPockets);
        redPocketList.setAdapter(redPocketAdapter);
        redPocketAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, final int position) {
                if (!UserManager.getInstance().isLoggedIn()) {
                    AnalyticsManager.Ins_Analytics.sendEvent("EVENT_ENTER_LOGIN_FROM", "直播间点红包");
                    PhoneLoginUtils.getInstance().login(10003);
                    return;
                }
                // Guards against stale positions, e.g. a click delivered after the list shrank in
                // onTick.
                if (position < 0 || position > redPockets.size() - 1) {
                    return;
                }
                if (view.getId() == R.id.iv_close) {
                    AnalyticsManager.Ins_Analytics.sendEvent("event_close_redpocket");
                    // The same position is removed from the adapter and from LivebcRoomState, so
                    // both lists are expected to stay aligned index by index.
                    redPocketAdapter.remove(position);
                    LivebcRoomState.getInstance().removeRedPocket(position);
                } else {
                    RedPocketInfo redPocketInfo = redPockets.get(position);
                    selectedRedPocketIndex = position;
                    // Status 2 opens the winners dialog and an already joined pocket opens the
                    // joined dialog; an unjoined pocket whose from is neither -1 nor the current
                    // streamer opens the auto-join dialog, and any other unjoined pocket opens
                    // JoinRedPocketDialog.
                    if (redPocketInfo.status == 2) {
                        currentDialog = AllRedpocketWinnerDialog.newInstance(redPocketInfo.id);
                        currentDialog.show(getChildFragmentManager(), "AllRedpocketWinnerDialog");
                    } else if (redPocketInfo.isJoined) {
                        currentDialog = HasJoinRedpocketDialog.newInstance(redPocketInfo);
                        currentDialog.show(getChildFragmentManager(), "AllRedpocketWinnerDialog");
                        AnalyticsManager.Ins_Analytics.sendEvent("event_watch_redpocket");
                    } else {
                        if (redPocketInfo.from != -1 && redPocketInfo.from != AppState.enterStreamerSuid) {
                            showAutoJoinRedPocket(position);
                            return;
                        }
                        joinRedPocketDialog = JoinRedPocketDialog.newInstance(position);
                        joinRedPocketDialog.show(getChildFragmentManager(), "JoinRedPocketDialog");
                    }
                }
            }
        });
    }

    /**
     * Shows the ranking avatars, skipping the rebuild when the new list has the same suids in the
     * same order as the current one.
     */
    private void showRankAvatars(List<SimpleUserInfo> users) {
        if (rankUsers == null) {
            rankUsers = new ArrayList<>();
        }
        boolean isSame = false;
        if (rankUsers.size() == users.size()) {

            isSame = true;
            for (int i = 0; i < rankUsers.size(); i++) {
                if (rankUsers.get(i).suid != users.get(i).suid) {
                    isSame = false;
                    break;
                }
            }
        }
        if (isSame) {
            return;
        }
        rankUsers.clear();
        rankUsers.addAll(users);

        rankLayout.removeAllViews();
        // Views are added from the last user to the first, so the first-ranked user ends up last
        // in the row; positions 0 to 3 get their own ring drawables and the rest a default
        // background.
        for (int i = rankUsers.size() - 1; i >= 0; i--) {
            SimpleUserInfo user = rankUsers.get(i);
            CircleImageView avatarView = new CircleImageView(getAct());
            avatarView.setPadding(1, 1, 1, 1);
            if (i == 0) {
                avatarView.setBackgroundResource(R.drawable.first_line);
            } else if (i == 1) {
                avatarView.setBackgroundResource(R.drawable.second_line);
            } else if (i == 2) {
                avatarView.setBackgroundResource(R.drawable.third_line);
            } else if (i == 3) {
                avatarView.setBackgroundResource(R.drawable.forth_line);
            } else {
                avatarView.setBackgroundResource(R.drawable.bg_default);
            }
            ImageLoader2.display(App.getContext(), user.upic, avatarView, R.drawable.icon_author);
            rankLayout.addView(avatarView);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) avatarView.getLayoutParams();
            params.width = (int) DensityUtils2.dpToPx(30);
            params.height = (int) DensityUtils2.dpToPx(30);
            // Every avatar except the first one added, which is the last in the list, overlaps its
            // neighbour by 5 dp; with users [A, B, C], C is added with no overlap and B and A each
            // overlap by 5 dp.
            if (i != rankUsers.size() - 1) {
                params.setMarginStart(-(int) DensityUtils2.dpToPx(5));
            }
            avatarView.setLayoutParams(params);
        }
    }

    /**
     * Shows the wish banner for gifts still short of their target (get_count below need_count); if
     * none remain, the "set wish" view is shown instead and the banner hidden.
     */
    private void showWishList(List<GiftInfo> gifts) {
        List<GiftInfo> displayWish = new ArrayList<>();
        for (int i = 0; i < gifts.size(); i++) {
            GiftInfo giftInfo = gifts.get(i);
            if (giftInfo.get_count < giftInfo.need_count) {
                displayWish.add(giftInfo);
            }
        }
        if (CollectionUtils.isEmpty(displayWish)) {
            wishEmptyView.setVisibility(View.VISIBLE);
            wishBanner.setVisibility(View.GONE);
            return;
        }
        wishEmptyView.setVisibility(View.GONE);
        wishBanner.setVisibility(View.VISIBLE);
        if (wishViews == null) {
            wishViews = new ArrayList<>();
        }
        // Views are rebuilt on each call while the adapter, created only once, keeps a reference
        // to wishViews, so clearing and refilling this list is what updates the banner.
        wishViews.clear();
        if (wishBannerAdapter != null) {
            wishBannerAdapter.notifyDataSetChanged();
        }
        for (int i = 0; i < displayWish.size(); i++) {
            GiftInfo giftInfo = displayWish.get(i);
            View view = LayoutInflater.from(getAct()).inflate(R.layout.wish_list_item, wishBanner, false);
            ImageView wishGift = (ImageView) view.findViewById(R.id.iv_gift);
            ImageLoader2.load(giftInfo.thumb, wishGift);
            TextView wishProcess = (TextView) view.findViewById(R.id.tv_gift_process);
            // The progress line pads the target to width 2, so 3 of 5 reads "3/ 5", and the
            // received count is highlighted in the theme colour.
            wishProcess.setText(TextSpanUtils.createHighlightSpannable(String.format("心愿礼物\n%d/%2d", giftInfo.get_count, giftInfo.need_count), "" + giftInfo.get_count, getResources().getColor(R.color.theme_color), 0, false));
            wishViews.add(view);
        }
        if (wishBannerAdapter == null) {
            // Tapping a wish page asks logged-out users to log in (phone login when available,
            // otherwise the login dialog) and opens the wish progress dialog for logged-in users.
            wishBannerAdapter = new ViewPagerAdapter(wishViews, new OnItemClickListener() {
                @Override
                public void onItemClick(View v, int position) {
                    if (!UserManager.getInstance().isLoggedIn()) {
                        AnalyticsManager.Ins_Analytics.sendEvent("livebc_room_go_login");
                        if (PhoneLoginUtils.getInstance().isEnvAvailable()) {
                            PhoneLoginUtils.getInstance().login(10003);
                        } else {
                            userLoginDialog = UserLoginDialog.newInstance();
                            userLoginDialog.show(getChildFragmentManager(), "UserLoginDialog");
                        }
                        AnalyticsManager.Ins_Analytics.sendEvent("EVENT_ENTER_LOGIN_FROM", "直播间");
                    } else {
                        AnalyticsManager.Ins_Analytics.sendEvent("EVENT_USER_CLICK_WISH");
                        WishListProgressDialog.newInstance(false).show(getChildFragmentManager(), "WishListProgressDialog");
                    }
                }
            });
            wishBanner.setAutoRolling(false);
            wishBanner.setAdapter(wishBannerAdapter);
        } else {
            wishBannerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * RoomInfo is stored under "room_info", the key initData reads it from.
     */
    public static AudienceFragment newInstance(RoomInfo bean) {
        AudienceFragment fragment = new AudienceFragment();
        Bundle args = new Bundle();
        args.putParcelable("room_info", bean);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Shows or hides the buffering hint, starting a new wave animation over the whole text each
     * time it becomes visible and stopping it when hidden; calls that would not change visibility
     * return early.
     */
    private void setBufferingTipsVisible(boolean visible) {
        if (bufferingTips != null) {
            if (visible) {
                if (bufferingTips.getVisibility() == View.VISIBLE) {
                    return;
                }
                bufferingTips.setVisibility(View.VISIBLE);
                bufferingAnimator = JumpingTextAnimator.with(bufferingTips).setRange(0, bufferingTips.getText().length()).setWave(true).setDuration(1000).build();
            } else if (bufferingTips.getVisibility() == View.VISIBLE) {
                bufferingTips.setVisibility(View.GONE);
                if (bufferingAnimator != null) {
                    bufferingAnimator.stop();
                }
            }
        }
    }

    private void enterRoom(final boolean isRetry) {
        // isEntering guards against overlapping enter attempts, for example a visibility change
        // and a login event arriving together. It is cleared in onSuccess, in onError, in
        // exitRoom and on the early return below.
        if (isEntering) {
            return;
        }
        isEntering = true;
        // The profile is set before joining so the room knows the viewer's identity; logged-out
        // viewers join without it.
        if (UserManager.getInstance().isLoggedIn()) {
            selfUserId = UserManager.getInstance().getName();
            selfUserName = UserManager.getInstance().getAvatarUrl();
            liveRoom.setSelfProfile(selfUserId, selfUserName);
        }
        fullscreenIcon.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        setBufferingTipsVisible(false);
        // A non-retry call while already in an entered room stops here; retry calls, such as after
        // login, go on to call enterRoom with isRetry true.
        if (inRoom && roomEntered && !isRetry) {
            isEntering = false;
            return;
        }

        // The listener is set before joining so room messages during and after the join reach this
        // fragment.
        liveRoom.setListener(this);
        liveRoom.enterRoom(roomId, roomInfo.livebc_id, isRetry, videoView, new IMLVBLiveRoomListener.EnterRoomCallback() {
            @Override
            public void onSuccess() {
                // Results arriving after the activity finished, the page was hidden or the
                // fragment detached are discarded.
                if (getAct().isFinishing() || getAct().isDestroyed() || !getUserVisibleHint() || isDetached()) {
                    return;
                }
                roomEntered = true;
                AnalyticsManager.Ins_Analytics.sendEvent("enter_livebc_success");
                // The first entry starts with an empty chat, while a retry keeps the rows already
                // shown.
                if (!isRetry) {
                    chatMessages.clear();
                    if (chatAdapter != null) {
                        chatAdapter.notifyDataSetChanged();
                    }
                }
                contentFrame.setVisibility(View.GONE);
                EnterRoomInfo enterRoomInfo = LivebcRoomState.getInstance().getEnterRoomInfo();
                if (enterRoomInfo != null) {
                    chatAdapter.refreshSenderName();
                    praiseCount.setText("点赞 " + CountFormatter.format(enterRoomInfo.total_dz));
                    if (!isRetry) {
                        addOfficialNotice("官方通知：" + getResources().getString(R.string.offical_tips));
                    }
                    if (!TextHelper.isBlankOrZero(enterRoomInfo.intro)) {
                        addSystemMsg("直播公告：" + enterRoomInfo.intro, 18);
                    }
                    if (enterRoomInfo.anonymous) {
                        addOfficialNotice("你好，因主播设置，该直播间已做匿名处理");
                    }
                    // Keeps only pockets still counting down and not settled. If none remain, the
                    // first pocket from the original list is put back with start_time moved back
                    // by wait_time, so start_time plus wait_time equals the current second and
                    // onTick removes it after 120 more seconds, provided getLeftTime is not
                    // positive.
                    if (!CollectionUtils.isEmpty(enterRoomInfo.redevlp)) {
                        List<RedPocketInfo> temp = new ArrayList<>();
                        temp.addAll(enterRoomInfo.redevlp);
                        int index = 0;
                        while (!CollectionUtils.isEmpty(enterRoomInfo.redevlp) && index <= enterRoomInfo.redevlp.size() - 1) {
                            RedPocketInfo redPocketInfo = enterRoomInfo.redevlp.get(index);
                            if (redPocketInfo.wait_time_left > 0 && redPocketInfo.status != 2) {
                                index++;
                            } else {
                                enterRoomInfo.redevlp.remove(index);
                            }
                        }
                        if (CollectionUtils.isEmpty(enterRoomInfo.redevlp)) {
                            RedPocketInfo item = temp.get(0);
                            item.start_time = System.currentTimeMillis() / 1000 - item.wait_time;
                            enterRoomInfo.redevlp.add(item);
                        }
                        // Sorts newest start_time first, so the most recent pocket is at the top
                        // of the list.
                        Collections.sort(enterRoomInfo.redevlp, new Comparator<RedPocketInfo>() {
                            @Override
                            public int compare(RedPocketInfo a, RedPocketInfo b) {
                                if (b.start_time > a.start_time) {
                                    return 1;
                                } else {
                                    return -1;
                                }
                            }
                        });
                        // The local list is replaced rather than merged, and the countdown timer
                        // is restarted at one-second ticks.
                        redPockets.clear();
                        redPocketAdapter.notifyDataSetChanged();
                        redPocketAdapter.addData(enterRoomInfo.redevlp);
                        showNearestRedPocket();
                        kwTimer.stop();
                        kwTimer.start(1000L);
                    }
                    if (enterRoomInfo.pending_sys_redevlp) {
                        adminDanmuMgr.sendDanmu("http://img.example/img/c_icon_small_redpocket.png", "", "不要走开，稍后会有精彩福利大放送!", TCDanmuMgr.DANMU_TYPE_SYSTEM);
                    }
                    // mute_time is interpreted by setMuteState: -1 is this session, -2 is
                    // permanent, a positive value is seconds left, and any other value means not
                    // muted.
                    setMuteState(enterRoomInfo.mute_time);
                    if (enterRoomInfo.video_resource != null) {
                        fullscreenIcon.setVisibility(View.VISIBLE);
                    }
                    // A horizontal room follows the current requested orientation. Otherwise, on
                    // first entry only, a VOD URL starts the player and seekTarget is stored for
                    // the first-frame event.
                    if ("horizontal".equals(enterRoomInfo.orientation)) {
                        if (getAct().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                            enterFullScreen();
                        } else {
                            enterPortrait();
                        }
                    } else if (!isRetry && enterRoomInfo.video_resource != null && !StringHelper.isBlank(enterRoomInfo.video_resource.url)) {
                        if (vodPlayer == null) {
                            initVodPlayer();
                        }
                        if (getAct().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                            enterFullScreen();
                        } else {
                            enterPortrait();
                        }

                        vodPlayer.startPlay(enterRoomInfo.video_resource.url);
                        seekTarget = enterRoomInfo.video_progress;
                    }
                    if (enterRoomInfo.intimate != null) {
                        isFstActive = enterRoomInfo.intimate.level > 0;
                        lightUp = enterRoomInfo.intimate.lightup == 1;
                    }
                    // A non-empty wish list posts LoadingEvent(true) and fills the banner;
                    // otherwise both wish views are hidden and LoadingEvent(false) is posted.
                    if (!CollectionUtils.isEmpty(enterRoomInfo.wish_list)) {
                        EventBus.post(new LoadingEvent(true));
                        showWishList(enterRoomInfo.wish_list);
                    } else {
                        wishEmptyView.setVisibility(View.GONE);
                        wishBanner.setVisibility(View.GONE);
                        EventBus.post(new LoadingEvent(false));
                    }
                }
                // With no VOD player and the activity in landscape, setPortraitLayout switches to
                // portrait with a full-height video view.
                if (vodPlayer == null && getAct().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    setPortraitLayout();
                }
                refreshFstState();

                // A logged-in viewer gets a local enter row, an enter danmaku at fan level 7 or
                // higher, and possibly a lottery hint; the server's enter echo for this user is
                // skipped in onRecvRESTCustomMsg. Logged-out viewers instead get the rank avatars
                // and member count from the enter result.
                if (UserManager.getInstance().isLoggedIn()) {
                    SimpleUserInfo user = buildSelfUserInfo();
                    ChatMessage msg = new ChatMessage();
                    msg.setUserInfo(user);
                    msg.setContent("进入直播间");
                    msg.setType(1);
                    addChatMessage(msg);
                    if (user.fst_grade >= 7) {
                        sendEnterDanmu(user, "进入直播间");
                    }
                    sendLotteryMsg();
                } else {
                    showRankAvatars(enterRoomInfo.rank);
                    memberCount.setText(CountFormatter.format(enterRoomInfo.total_member));
                }

                loadingView.setVisibility(View.GONE);
                isEntering = false;
            }

            @Override
            public void onError(int errorCode, String errorInfo) {
                if (getAct().isFinishing() || getAct().isDestroyed() || !getUserVisibleHint() || isDetached()) {
                    return;
                }
                loadingView.setVisibility(View.GONE);
                AnalyticsManager.Ins_Analytics.sendEvent("enter_livebc_failed", errorInfo);
                inRoom = false;
                isEntering = false;
                AppState.enterStreamerSuid = -1;
                if (!NetworkUtils.isNetworkAvailable(getAct())) {
                    showEnterError("加入房间失败，请检查网络设置");
                    return;
                }
                if (!StringUtils.isEmpty(errorInfo) && (errorInfo.contains("关播") || errorInfo.contains("解散"))) {
                    // The end-of-live fragment is added only if the content frame is not already
                    // visible, so repeated errors do not stack copies.
                    if (contentFrame.getVisibility() != View.VISIBLE) {

                        SimpleUserInfo user = new SimpleUserInfo(streamerName, streamerSuid, streamerAvatar);
                        user.followers = followerCount;
                        UserLiveFinishFrg userLiveFinishFrg = UserLiveFinishFrg.newInstance(user, roomPic);
                        getChildFragmentManager().beginTransaction().add(R.id.fl_content, userLiveFinishFrg).commitAllowingStateLoss();
                        contentFrame.setVisibility(View.VISIBLE);
                    }
                } else {
                    showEnterError("加入房间失败，" + errorInfo);
                }

            }
        });
        // inRoom is set right after the request is issued, before any callback, so exitRoom can
        // tear down a join that is still pending; onError clears it again.
        inRoom = true;
    }

    private void showEnterError(String info) {
        // The room is left before the error is shown, so the player and red pocket timer stop
        // first.
        exitRoom();
        Intent intent = new Intent();
        intent.putExtra("activity_result", info);
        AppState.enterStreamerSuid = -1;
        // The error is shown through a non-cancelable ErrorDialogFragment. The isAdded check keeps
        // repeated player or room errors from adding it more than once. commitAllowingStateLoss
        // lets this happen even after state was saved.
        if (!loadingFragment.isAdded() && !getAct().isFinishing()) {
            Bundle bundle = new Bundle();
            bundle.putString("errorMsg", info);
            loadingFragment.setArguments(bundle);
            loadingFragment.setCancelable(false);
            FragmentTransaction transaction = getAct().getFragmentManager().beginTransaction();
            transaction.add(loadingFragment, "loading");
            transaction.commitAllowingStateLoss();
        }
    }

    private void exitRoom() {
        // No-op unless a join was issued and a room instance exists; the exit result is only
        // logged.
        if (!inRoom || liveRoom == null) {
            return;
        }
        fullscreenIcon.setVisibility(View.GONE);
        liveRoom.exitRoom(new IMLVBLiveRoomListener.ExitRoomCallback() {
            @Override
            public void onSuccess() {
                TXLog.d(TAG, "exit room success ");
            }

            @Override
            public void onError(int errorCode, String errorInfo) {
                TXLog.w(TAG, "exit room error : " + errorInfo);
            }
        });

        inRoom = false;
        isEntering = false;
        // The VOD listener is removed before stopping, so no further onPlayEvent calls reach this
        // fragment.
        if (vodPlayer != null) {
            vodPlayer.setVodListener(null);
            vodPlayer.stopPlay(false);
            videoView.setVisibility(View.GONE);
        }
        if (!CollectionUtils.isEmpty(redPockets)) {
            redPockets.clear();
            redPocketAdapter.notifyDataSetChanged();
        }
        kwTimer.stop();
    }

    /**
     * Leaves directly when not in a room. Logged-out viewers, or viewers who already follow the
     * streamer, confirm through a dialog; a logged-in viewer who does not follow gets a follow
     * recommendation dialog instead.
     */
    private void confirmExitRoom() {
        if (!inRoom) {
            AppState.enterStreamerSuid = -1;
            getAct().finish();
        } else {
            if (!UserManager.getInstance().isLoggedIn() || UserManager.getInstance().isFollowing(streamerSuid)) {
                new CommonDialog.Builder(getAct())
                        .setMessage("确认退出直播间？")
                        .setCancelable(false)
                        .setCanceledOnTouchOutside(false)
                        .setPositiveTextColor(ContextCompat.getColor(App.getContext(), R.color.theme_color))
                        .setLeftButton("确认", new CommonDialog.DialogClickListener() {
                            @Override
                            public void onClick(CommonDialog commonDialog) {
                                commonDialog.dismiss();
                                AppState.enterStreamerSuid = -1;
                                getAct().finish();
                            }
                        }).setRightButton("再看看", new CommonDialog.DialogClickListener() {
                    @Override
                    public void onClick(CommonDialog commonDialog) {
                        commonDialog.dismiss();
                    }
                }).show();
            } else {
                RecommendAttentionDialog.newInstance(new SimpleUserInfo(streamerName, streamerSuid, streamerAvatar)).show(getChildFragmentManager(), "RecommendAttentionDialog");
            }
        }
    }

    /**
     * Switches to landscape with the video view at full device height, hides the streamer info,
     * shows the portrait button and lowers the gift panel to 70 dp above the bottom.
     */
    private void enterFullScreen() {
        AnalyticsManager.Ins_Analytics.sendEvent("event_page_audience_click", "full_screen");
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
        params.height = DeviceInfo.HEIGHT;
        params.topMargin = 0;
        videoView.setLayoutParams(params);
        fullscreenIcon.setVisibility(View.GONE);
        pusherInfoView.setVisibility(View.INVISIBLE);
        portraitIcon.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams giftPanelParams = (RelativeLayout.LayoutParams) giftParent.getLayoutParams();
        giftPanelParams.bottomMargin = (int) DensityUtils2.dpToPx(70);
        giftParent.setLayoutParams(giftPanelParams);
        getAct().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        if (vodPlayer != null) {
            vodPlayer.setRenderMode(1);
        }
        // The message list margin is reset 200 ms later on giftParent's queue; the null check
        // covers a view that is gone by then.
        giftParent.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (messageLayout == null) {
                    return;
                }
                messageLayout.setVisibility(View.VISIBLE);
                RelativeLayout.LayoutParams messageLayoutParams = (RelativeLayout.LayoutParams) messageLayout.getLayoutParams();
                messageLayoutParams.bottomMargin = 0;
                messageLayout.setLayoutParams(messageLayoutParams);
            }
        }, 200L);
    }

    /**
     * Returns to portrait with a 250 dp video view placed 130 dp from the top, the streamer info
     * shown and the gift panel 310 dp above the bottom.
     */
    private void enterPortrait() {
        AnalyticsManager.Ins_Analytics.sendEvent("event_page_audience_click", "portrait_screen");
        getAct().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        RelativeLayout.LayoutParams videoParams = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
        videoParams.height = (int) DensityUtils2.dpToPx(250);
        videoParams.topMargin = (int) DensityUtils2.dpToPx(130);
        videoView.setLayoutParams(videoParams);
        fullscreenIcon.setVisibility(View.VISIBLE);
        pusherInfoView.setVisibility(View.VISIBLE);
        portraitIcon.setVisibility(View.GONE);
        if (vodPlayer != null) {
            vodPlayer.setRenderMode(1);
        }
        RelativeLayout.LayoutParams giftPanelParams = (RelativeLayout.LayoutParams) giftParent.getLayoutParams();
        giftPanelParams.bottomMargin = (int) DensityUtils2.dpToPx(310);
        giftParent.setLayoutParams(giftPanelParams);

    }

    /**
     * Redraws the fan group badges from isFstActive and lightUp. A member sees both badges (lit or
     * faded) with the level text; a non-member sees the follow button if not following, or the
     * join badge once following.
     */
    private void refreshFstState() {
        if (isFstActive) {
            if (lightUp) {
                fansIconV2.setImageResource(R.drawable.ic_add_fst_yes2);
                fansIconV2.setBackgroundResource(R.drawable.btn_fst_bg);
                fansIcon.setImageResource(R.drawable.ic_add_fst_yes2);
                fansIcon.setBackgroundResource(R.drawable.btn_fst_bg);
            } else {
                fansIcon.setImageResource(R.drawable.fst_audience_extinct);
                fansIcon.setBackgroundResource(R.drawable.btn_fst_bg_extinct);
                fansIconV2.setImageResource(R.drawable.fst_audience_extinct);
                fansIconV2.setBackgroundResource(R.drawable.btn_fst_bg_extinct);
            }

            attentionText.setVisibility(View.GONE);
            fstLayout.setVisibility(View.VISIBLE);
            fstGradeText2.setVisibility(View.VISIBLE);
            fstGradeText2.setText(getFstGradeLevel());
            fstGradeText.setVisibility(View.VISIBLE);
            fstGradeText.setText(getFstGradeLevel());
        } else {
            if (!UserManager.getInstance().isFollowing(streamerSuid)) {
                attentionText.setVisibility(View.VISIBLE);
            } else {
                attentionText.setVisibility(View.GONE);
                fstLayout.setVisibility(View.VISIBLE);
                fansIcon.setImageResource(R.drawable.icon_add_fst2);
                fansIconV2.setImageResource(R.drawable.icon_add_fst2);
            }

        }
    }

    /**
     * Updates the join count both in LivebcRoomState and in the first local pocket with the id; no
     * adapter notify is made here, and the local list is left alone if it is empty.
     */
    private void updateRedPocketJoinCount(int id_redevlp, int join_count) {
        if (CollectionUtils.isEmpty(redPockets)) {
            return;
        }
        LivebcRoomState.getInstance().updateRedPocketJoinCount(id_redevlp, join_count);
        for (int i = 0; i < redPockets.size(); i++) {
            RedPocketInfo redPocketInfo = redPockets.get(i);
            if (redPocketInfo.id == id_redevlp) {
                redPocketInfo.join_count = join_count;
                break;
            }
        }
    }

    private void showAutoJoinRedPocket(int position) {
        currentDialog = AutoShowJoinRedpocketDialog.newInstance(position);
        currentDialog.show(getChildFragmentManager(), "AutoShowJoinRedpocketDialog");
    }

    /**
     * Marks pockets recorded in RoomConfigManager as joined, then finds the unjoined, unsettled
     * pocket with the smallest wait_time_left, the later one winning ties, and opens its auto-join
     * dialog if that time is positive.
     */
    private void showNearestRedPocket() {
        RoomConfigManager redPocketManager = RoomConfigManager.getInstance();
        long nearest = -1;
        for (int i = 0; i < redPockets.size(); i++) {
            RedPocketInfo redPocketInfo = redPockets.get(i);
            if (redPocketManager.containsId(redPocketInfo.id)) {
                redPocketInfo.isJoined = true;
            }
            if (redPocketInfo.isJoined || redPocketInfo.status == 2) {
                continue;
            }
            if (nearest < 0) {
                nearest = redPocketInfo.wait_time_left;
            }
            // Example: waits [30, joined, 12, 12] select index 0, then 2, then 3, so the dialog
            // opens for index 3 with 12 seconds left.
            if (redPocketInfo.wait_time_left <= nearest) {
                nearest = redPocketInfo.wait_time_left;
                selectedRedPocketIndex = i;
            }
        }
        if (nearest > 0) {
            showAutoJoinRedPocket(selectedRedPocketIndex);
        }
    }

    /**
     * Sends the default gift straight away when the balance covers its price; otherwise a dialog
     * offers cancel or recharge, and recharge opens ChargeDialog.
     */
    private void showDefaultGift() {
        final int my_amt = UserManager.getInstance().getUserData().getXcoin();
        final GiftInfo giftInfo = AdManager.getInstance().getDefaultGift();
        if (my_amt < giftInfo.price) {
            new CommonDialog.Builder(getAct())
                    .setTitle("余额不足")
                    .setMessage("你的戏币不足，充值后即可送给主播礼物")
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setPositiveTextColor(ContextCompat.getColor(App.getContext(), R.color.theme_color))
                    .setLeftButton("取消", new CommonDialog.DialogClickListener() {
                        @Override
                        public void onClick(CommonDialog commonDialog) {
                            commonDialog.dismiss();
                        }
                    }).setRightButton("充值", new CommonDialog.DialogClickListener() {
                @Override
                public void onClick(CommonDialog commonDialog) {
                    commonDialog.dismiss();
                    new ChargeDialog().show(getChildFragmentManager(), "ChargeDialog");
                }
            }).show();
        } else {
            DefalutGiftDialog.sendGift(giftInfo, streamerSuid);
        }
    }

    /**
     * Builds the viewer's own chat identity: the name passes through maskName, the fan level and
     * light state come from the enter result's intimate data when present, and the admin and VIP
     * flags are added.
     */
    private SimpleUserInfo buildSelfUserInfo() {
        String name = maskName(UserManager.getInstance().getName());
        SimpleUserInfo simpleUserInfo = new SimpleUserInfo(name,
                UserManager.getInstance().getSuid(), UserManager.getInstance().getAvatarUrl());
        simpleUserInfo.grade = UserManager.getInstance().getGrade();
        EnterRoomInfo enterRoomInfo = LivebcRoomState.getInstance().getEnterRoomInfo();
        if (enterRoomInfo != null && enterRoomInfo.intimate != null) {
            simpleUserInfo.fst_grade = enterRoomInfo.intimate.level;
            simpleUserInfo.fst_light = enterRoomInfo.intimate.lightup;
        }
        if (enterRoomInfo != null) {
            simpleUserInfo.admin = enterRoomInfo.admin;
        }
        simpleUserInfo.vip = UserManager.getInstance().isVip();
        return simpleUserInfo;
    }

    /**
     * Adds a random lottery hint row (and danmaku) only when ads are enabled.
     */
    public void sendLotteryMsg() {
        if (!AdManager.getInstance().isAdEnabled()) {
            return;
        }
        ChatMessage msg = createLotteryMsg();
        addChatMessage(msg);
    }

    /**
     * Draws one of three lottery hints at random. The comment and watch variants draw again when
     * already used today, so such a variant is shown only while still available; each hint is also
     * sent as a danmaku.
     */
    private ChatMessage createLotteryMsg() {
        Random random = new Random();
        int number = random.nextInt(3);
        AddLotteryType addLotteryType = AddLotteryType.parse(number);
        int type;
        int danmaType;
        String text;
        switch (addLotteryType) {
            case gift:
                // Type 20 rows open the gift panel and type 22 rows open the input when tapped,
                // per the chat click listener in initData.
                type = 20;
                danmaType = TCDanmuMgr.DANMU_TYPE_PRIZE_SEND_GIFT;
                text = "直播间送礼抽话费！  送礼物 ";
                break;
            case comment:
                if (DataManager.isCommentPrizedToday()) {
                    return createLotteryMsg();
                }
                type = 22;
                danmaType = TCDanmuMgr.DANMU_TYPE_PRIZE_COMMENT;
                text = "发送评论得抽奖机会！  发评论 ";
                break;
            case watchlbc:
                if (DataManager.getTodayWatchLbcPrizeCount() >= 1) {
                    return createLotteryMsg();
                }
                type = 19;
                danmaType = TCDanmuMgr.DANMU_TYPE_PRIZE_OTHER;
                text = "观看10分钟直播得抽奖机会！";
                break;
            default:
                type = 10;
                danmaType = TCDanmuMgr.DANMU_TYPE_PRIZE_OTHER;
                text = "";
                break;
        }
        final ChatMessage msg = new ChatMessage();
        msg.setContent(text);
        msg.setType(type);
        if (adminDanmuMgr != null) {
            adminDanmuMgr.sendDanmu("", "", msg.getContent(), danmaType);
        }
        return msg;
    }

    /**
     * Adds a like row. Hearts float only for other users' likes. The viewer's own like, while not
     * in the fan group, also triggers one streamer thank-you row (type 24) per visit.
     */
    public void addLikeMsg(SimpleUserInfo likeUser, int dz) {
        ChatMessage msg = new ChatMessage();
        msg.setUserInfo(likeUser);
        msg.setContent("点赞了");
        if (heartLayout2 != null && likeUser.suid != UserManager.getInstance().getSuid()) {
            heartLayout2.addHeart();
        }
        msg.setType(3);
        addChatMessage(msg);
        if (likeUser.suid == UserManager.getInstance().getSuid()) {
            if (!isFstActive && !hasThanked) {
                hasThanked = true;
                ChatMessage officalThanks = new ChatMessage();
                officalThanks.setUserInfo(new SimpleUserInfo(streamerName, streamerSuid, streamerAvatar));
                officalThanks.setContent("感谢，快加入我的粉丝团继续支持我把！");
                officalThanks.setType(24);
                addChatMessage(officalThanks);
            }
        }
    }

    /**
     * Official notices are type 10 rows, which the long-press and click handlers treat as having
     * no user to reply to or open.
     */
    public void addOfficialNotice(String notice) {
        addSystemMsg(notice, 10);
    }

    public void addSystemMsg(String notice, int type) {
        ChatMessage msg = new ChatMessage();
        msg.setContent(notice);
        msg.setType(type);
        addChatMessage(msg);
    }

    /**
     * Fan level-up row (type 14), using the level already in msgUser.
     */
    public void addFstUpgradeMsg(SimpleUserInfo msgUser) {
        ChatMessage msg = new ChatMessage();
        msg.setUserInfo(msgUser);
        msg.setContent(msgUser.name + "粉丝团等级升到了lv." + msgUser.fst_grade);
        msg.setType(14);
        addChatMessage(msg);
    }

    /**
     * Shows a received chat text; users flagged danmuMsg also get an admin danmaku with their
     * avatar. The name is masked in place on the passed object.
     */
    public void addChatText(SimpleUserInfo user, String danmu) {
        if (user.danmuMsg && adminDanmuMgr != null) {
            adminDanmuMgr.sendDanmu(user.upic, "", danmu, TCDanmuMgr.DANMU_TYPE_ADMIN);
        }
        user.name = maskName(user.name);
        final ChatMessage msg = new ChatMessage();
        msg.setUserInfo(user);
        msg.setContent(danmu);
        msg.setType(0);
        addChatMessage(msg);
    }

    /**
     * The grade is fixed into the format before formatting, and the suid stands in for an empty
     * name, e.g. name "A" at grade 5 gives "恭喜A刚刚升级到lv.5".
     */
    public void addLevelUpMsg(SimpleUserInfo msgUser) {
        ChatMessage msg = new ChatMessage();
        msg.setUserInfo(msgUser);
        String fmt = "恭喜%s刚刚升级到lv." + msgUser.grade;
        if (TextUtils.isEmpty(msgUser.name)) {
            msg.setContent(String.format(fmt, msgUser.suid));
        } else {
            msg.setContent(String.format(fmt, msgUser.name));
        }
        msg.setType(12);
        addChatMessage(msg);
    }

    /**
     * Enter danmaku shown with the fan group style; the chat danmaku manager may already be
     * released after onDestroy, hence the null check.
     */
    public void sendEnterDanmu(SimpleUserInfo user, String danmu) {
        if (chatDanmuMgr != null) {
            chatDanmuMgr.sendDanmu("", user.name, danmu, TCDanmuMgr.DANMU_TYPE_FST);
        }
    }

    /**
     * Back press handling in order: close the input dialog, leave landscape, then ask to exit;
     * every path returns true, so the press is always consumed.
     */
    public boolean handleBack() {
        if (inputTextDialog != null && inputTextDialog.getDialog() != null && inputTextDialog.getDialog().isShowing()) {
            inputTextDialog.dismiss();
            messageLayout.setVisibility(View.VISIBLE);
            return true;
        }
        if (getAct().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            enterPortrait();
            return true;
        }
        confirmExitRoom();
        return true;
    }

    public void pausePlayback() {
        if (vodPlayer != null) {
            vodPlayer.pause();
        }
        if (liveRoom != null) {
            liveRoom.pauseLivePlay();
        }
    }

    /**
     * Ignored before the base class marks the view created; a VOD player takes precedence over the
     * live stream.
     */
    public void resumePlayback() {
        if (!isCreate) {
            return;
        }
        if (vodPlayer != null) {
            vodPlayer.resume();
        } else {
            if (liveRoom != null) {
                liveRoom.resumeLivePlay();
            }
        }
    }

    /**
     * In anonymous rooms a name that is not blank or zero becomes its first character plus "***",
     * e.g. "Alice" becomes "A***"; otherwise the name is returned as is.
     */
    public String maskName(String name) {
        if (LivebcRoomState.getInstance().isAnonymous() && !TextHelper.isBlankOrZero(name)) {
            return name.substring(0, 1) + "***";
        }
        return name;
    }

    /**
     * Uses the intimate level from the enter result, falling back to "1" when there is no enter
     * result or intimate data.
     */
    public String getFstGradeLevel() {
        EnterRoomInfo enterRoomInfo = LivebcRoomState.getInstance().getEnterRoomInfo();
        if (enterRoomInfo != null && enterRoomInfo.intimate != null) {
            return "" + enterRoomInfo.intimate.level;
        }
        return "1";
    }

    public void setMuteState(long duration) {
        // -3 only cancels a running countdown and leaves isMuted and the hint text alone; callers
        // such as cancel_mute reset those themselves.
        if (duration == -3) {
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            return;
        }
        if (duration == -1) {
            messageInput.setText("本场禁言...");
            isMuted = true;
        } else if (duration == -2) {
            messageInput.setText("永久禁言...");
            isMuted = true;
        } else if (duration > 0) {
            isMuted = true;
            messageInput.setText("禁言中，剩余：" + DurationFormatter.format((duration - 1) * 1000));
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            countDownTimer = new CountDownTimer((duration - 1) * 1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    messageInput.setText("禁言中，剩余：" + DurationFormatter.format(millisUntilFinished));
                }

                @Override
                public void onFinish() {
                    isMuted = false;
                    messageInput.setText("开启弹幕聊天吧");
                }
            }.start();
        } else {
            if (!DataManager.isCommentPrizedToday()) {
                messageInput.setText("评论抽话费啦！");
            } else {
                messageInput.setText("说点什么 · · ·");
            }
            isMuted = false;
        }
    }

    /**
     * Creates the VOD player, caching under the app's external files directory when one exists,
     * sizes the video view to the 250 dp portrait slot and starts playback automatically once
     * startPlay is called.
     */
    public void initVodPlayer() {
        setBufferingTipsVisible(true);
        TXVodPlayConfig config = new TXVodPlayConfig();
        vodPlayer = new TXVodPlayer(getAct());
        File ext = getAct().getExternalFilesDir(null);
        if (ext != null) {
            config.setCacheFolderPath(ext.getAbsolutePath() + "/xzbcache");
        }
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
        params.height = (int) DensityUtils2.dpToPx(250);
        params.topMargin = (int) DensityUtils2.dpToPx(130);
        videoView.setLayoutParams(params);
        config.setMaxCacheItems(100000);
        vodPlayer.setPlayerView(videoView);
        vodPlayer.setRenderRotation(0);
        vodPlayer.setRenderMode(1);
        vodPlayer.setConfig(config);
        vodPlayer.setAutoPlay(true);
        vodPlayer.setVodListener(this);
    }

    @Override
    public void onSend(String text, boolean isAdminSend) {
        if (inputTextDialog != null && inputTextDialog.getDialog() != null && inputTextDialog.getDialog().isShowing()) {
            if (!inputTextDialog.isEasyMsgSelected() || !inputTextDialog.isUserEasyMsgSelected()) {
                inputTextDialog.dismiss();
                messageLayout.setVisibility(View.VISIBLE);
            }
        }
        if (text.length() == 0) {
            return;
        }
        try {
            // The limit is in bytes: 160 ASCII characters pass, while 60 CJK characters (3 bytes
            // each, 180 bytes) are rejected.
            if (text.getBytes("utf8").length > 160) {
                CustomToast.showError("请输入内容");
                return;
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return;
        }
        ChatMessage msg = new ChatMessage();
        msg.setUserInfo(buildSelfUserInfo());
        msg.setContent(text);
        msg.setType(0);
        addChatMessage(msg);
        // Admin sends are also shown locally as an admin danmaku, since the local echo above is
        // only a chat row.
        if (isAdminSend) {
            if (adminDanmuMgr != null) {
                adminDanmuMgr.sendDanmu(selfUserName, "", text, TCDanmuMgr.DANMU_TYPE_ADMIN);
            }
            AnalyticsManager.Ins_Analytics.sendEvent("event_admin_send_danmu_msg");
        }
        liveRoom.sendRoomTextMsg(isAdminSend, text, new IMLVBLiveRoomListener.SendRoomTextMsgCallback() {
            @Override
            public void onSuccess() {
                Log.d(TAG, "sendRoomTextMsg success:");
            }

            @Override
            public void onError(int errorCode, String errorInfo) {
                // Code 10101 with BANNED_TEXT shows a civility warning, 10102 shows the server's
                // text, and other errors are silent.
                if (errorCode == 10101 && "BANNED_TEXT".equals(errorInfo)) {
                    CustomToast.showError("请文明发言");
                } else if (errorCode == 10102) {
                    CustomToast.showError(errorInfo);
                }
            }
        });
    }

    @Override
    public void onInputClosed(boolean bAdminSend) {
        messageLayout.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams listparams = (RelativeLayout.LayoutParams) messageLayout.getLayoutParams();
        listparams.bottomMargin = 0;
        messageLayout.setLayoutParams(listparams);
    }

    /**
     * Like enterPortrait, but the video view fills the device height with no top margin and no VOD
     * render mode is set.
     */
    public void setPortraitLayout() {
        AnalyticsManager.Ins_Analytics.sendEvent("event_page_audience_click", "portrait_screen");
        getAct().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
        params.height = DeviceInfo.HEIGHT;
        params.topMargin = 0;
        videoView.setLayoutParams(params);
        fullscreenIcon.setVisibility(View.VISIBLE);
        pusherInfoView.setVisibility(View.VISIBLE);
        portraitIcon.setVisibility(View.GONE);
        RelativeLayout.LayoutParams giftPanelParams = (RelativeLayout.LayoutParams) giftParent.getLayoutParams();
        giftPanelParams.bottomMargin = (int) DensityUtils2.dpToPx(310);
        giftParent.setLayoutParams(giftPanelParams);
    }

    /**
     * Announces joining the streamer's fan group with the streamer name highlighted; after
     * confirming, the fan tasks screen opens unless a JoinRedPocketDialog is showing.
     */
    public void showJoinSuccessDialog() {
        if (getAct().isFinishing()) {
            return;
        }
        Spannable tips = TextSpanUtils.createHighlightSpannable("恭喜你加入" + streamerName + "的粉丝团", streamerName, ContextCompat.getColor(getAct(), R.color.theme_color), 0, false);
        new CommonDialog.Builder(getAct())
                .setTitle("加入成功")
                .setMessage(tips)
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setPositiveTextColor(ContextCompat.getColor(App.getContext(), R.color.theme_color))
                .setRightButton("确定", new CommonDialog.DialogClickListener() {
                    @Override
                    public void onClick(CommonDialog commonDialog) {
                        commonDialog.dismiss();
                        if (joinRedPocketDialog != null && joinRedPocketDialog.getDialog() != null && joinRedPocketDialog.getDialog().isShowing()) {
                            return;
                        }
                        FSTTasksDialog2.start(getAct(), getAct().getRequestedOrientation());
                    }
                }).show();
    }

    @Override
    protected void initData() {
        roomInfo = getArguments().getParcelable("room_info");
        streamerSuid = roomInfo.streamer.suid;
        followerCount = roomInfo.streamer.followers;
        AppState.enterStreamerSuid = streamerSuid;
        roomId = NumberUtils.suidToRoomId(streamerSuid);
        streamerName = roomInfo.streamer.name;
        streamerAvatar = roomInfo.streamer.upic;
        roomName = roomInfo.room_name;
        roomPic = roomInfo.room_pic;
        LivebcRoomState.getInstance().setRoomInfo(roomInfo);
        svgaParser = SVGAParser.Companion.shareParser();
        svgaParser.init(getAct());
        // The shared SVGA parser is initialised with this activity and a 600 by 600 frame size
        // before any gift animation is decoded.
        svgaParser.setFrameSize(600, 600);
        chatAdapter = new TCChatMsgListAdapter(getAct(), chatMessages);
        msgRecycler.setAdapter(chatAdapter);
        // Long-pressing a row from another user, while logged in, opens the input dialog with that
        // user's name set as reply target and scrolls to the end 200 ms later.
        chatAdapter.setOnItemChildLongClickListener(new BaseQuickAdapter.OnItemChildLongClickListener() {
            @Override
            public boolean onItemChildLongClick(BaseQuickAdapter adapter, View view, int position) {
                if (!UserManager.getInstance().isLoggedIn()) {
                    return false;
                }
                if (position < 0 || position >= chatMessages.size()) {
                    return false;
                }
                final ChatMessage message = chatMessages.get(position);
                // Rows without user info, and rows of types 10, 18, 21, 19 and 24, do not start a
                // reply.
                if (message == null || message.getUserInfo() == null || message.getType() == 10 || message.getType() == 18 || message.getType() == 21 || message.getType() == 19 || message.getType() == 24) {
                    return false;
                }
                if (getAct().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    messageLayout.setVisibility(View.GONE);
                } else {
                    messageLayout.setVisibility(View.VISIBLE);
                }
                inputTextDialog.setReplyTarget(message.getUserInfo().name, true);
                showInputDialog(false);
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (chatLayoutManager != null && chatAdapter != null) {
                            chatLayoutManager.scrollToPositionWithOffset(chatAdapter.getItemCount() - 1, Integer.MIN_VALUE);
                        }
                    }
                }, 200L);
                return true;
            }
        });
        // Tapping a row: an open input dialog is closed first; the fan-join icon acts as the fan
        // button; type 22 opens the input and type 20 the gift panel; other user rows open the
        // profile, except in anonymous rooms for non-admins.
        chatAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, final int position) {
                if (!UserManager.getInstance().isLoggedIn()) {
                    return;
                }
                if (inputTextDialog != null && inputTextDialog.getDialog() != null && inputTextDialog.getDialog().isShowing()) {
                    inputTextDialog.dismiss();
                    messageLayout.setVisibility(View.VISIBLE);
                    return;
                }
                if (view.getId() == R.id.iv_join_fst) {
                    fansIconV2.performClick();
                    return;
                }
                if (position >= 0 && position < chatMessages.size()) {
                    ChatMessage message = chatMessages.get(position);
                    if (message.getType() == 22) {
                        messageInput.performClick();
                    } else if (message.getType() == 20) {
                        giftButton.performClick();
                    } else if (message != null && message.getType() != 10 && message.getType() != 18 && message.getType() != 21 && message.getType() != 19 && message.getType() != 24) {
                        if (LivebcRoomState.getInstance().isAnonymous() && !LivebcRoomState.getInstance().isAdmin()) {
                            CustomToast.showWarning("因主播设置不支持查看个人信息");
                            return;
                        }
                        UserInfoDialog.newInstance(message.getUserInfo().suid).show(getChildFragmentManager(), "UserInfoDialog");
                    }
                }
            }
        });
        // Buttons inside rows: 18 opens the input, 13 the gift panel, 11 sharing, 16 the fan
        // button, 3 sends a "dianzan" message with a PraiseEvent and a heart, and 23 the
        // activity's lottery entry; each handled tap is logged with its label.
        chatAdapter.setListener(new TCChatMsgListAdapter.OnMessageClickListener() {
            @Override
            public void onMessageClick(int position, ChatMessage msg) {
                String op = "";
                if (messageInput == null) {
                    return;
                }
                if (msg.getType() == 18) {
                    messageInput.performClick();
                    op = "房间公告";
                } else if (msg.getType() == 13) {
                    giftButton.performClick();
                    op = "送礼物";
                } else if (msg.getType() == 11) {
                    ShareHelper.getInstance().shareLiveRoom(getActivity(), roomInfo, false);
                    op = "分享";
                } else if (msg.getType() == 16) {
                    fansIconV2.performClick();
                    op = "加入粉丝团";
                } else if (msg.getType() == 3) {
                    MLVBLiveRoomImpl.sharedInstance(getContext()).sendRoomCustomMsg("dianzan", "1", null);
                    EventBus.post(new PraiseEvent());
                    heartLayout2.addHeart();
                    op = "点赞";
                } else if (msg.getType() == 23) {
                    if (getAct() instanceof AudienceActivity) {
                        ((AudienceActivity) getAct()).clickLotteryEntry();
                    }
                    op = "抽奖";
                }
                if (!StringUtils.isEmpty(op)) {
                    AnalyticsManager.Ins_Analytics.sendEvent("event_livebc_message_button_click", op);
                }
            }
        });
        anchorName.setText(ImageUtils.limitLength(streamerName, 10));
        memberCount.setText("0");
        praiseCount.setText("点赞 " + CountFormatter.format(0L));
        ImageUtils.loadAvatar(getAct(), smallIcon, streamerAvatar, R.drawable.icon_author);
        refreshFstState();
        ImageUtils.loadAvatar(getAct(), headIcon, streamerAvatar, R.drawable.icon_author);
        ImageUtils.loadCover(getAct(), backgroundImage, roomPic, R.drawable.bg);
        // The shared live room instance is fetched here; enterRoom, exitRoom and the send paths
        // all use it.
        liveRoom = MLVBLiveRoom.sharedInstance(getAct());
        BeautyKit beautyKit = new BeautyKit(liveRoom);
        beautyPanel.setBeautyKit(beautyKit);
        // Logged-out viewers see the login prompt, and phone login auth is prepared so a later tap
        // can start it.
        if (UserManager.getInstance().isLoggedIn()) {
            loginView.setVisibility(View.GONE);
            AnalyticsManager.Ins_Analytics.sendEvent("enter_livebc_room_login");
        } else {
            loginView.setVisibility(View.VISIBLE);
            ImageLoader2.loadResource(getContext(), R.drawable.red_pocet_ing, loginGif);
            PhoneLoginUtils.getInstance().initAuth();
            AnalyticsManager.Ins_Analytics.sendEvent("enter_livebc_room_not_login");
        }
        // The red pocket adapter must exist before enterRoom, because the success callback
        // refreshes and fills it.
        setupRedPocketList();
        enterRoom(false);
        controlLayer.setVisibility(View.VISIBLE);
        try {
            Thread.sleep(200);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        adjustBottomForKeyboard();

    }

    /**
     * Called by the base class before initData, so the views that initData uses are bound first.
     */
    @Override
    protected void initView(Bundle savedInstanceState) {
        initView();
    }

    @Override
    public void onClick(View v) {
        if (inputTextDialog != null && inputTextDialog.getDialog() != null && inputTextDialog.getDialog().isShowing()) {
            inputTextDialog.dismiss();
            messageLayout.setVisibility(View.VISIBLE);
            return;
        }

        // Back and more-live work without login; every other button sends logged-out users to
        // phone login, or to the login dialog when phone login is not available.
        if (v.getId() == R.id.btn_back || v.getId() == R.id.tv_more_live) {

        } else {
            if (!UserManager.getInstance().isLoggedIn()) {
                AnalyticsManager.Ins_Analytics.sendEvent("livebc_room_go_login");
                if (PhoneLoginUtils.getInstance().isEnvAvailable()) {
                    PhoneLoginUtils.getInstance().login(10003);
                } else {
                    userLoginDialog = UserLoginDialog.newInstance();
                    userLoginDialog.show(getChildFragmentManager(), "UserLoginDialog");
                }
                AnalyticsManager.Ins_Analytics.sendEvent("EVENT_ENTER_LOGIN_FROM", "直播间");
                return;
            }
        }

        switch (v.getId()) {
            case R.id.iv_fans:
            case R.id.iv_fans_v2:
                // Fan group members open the tasks screen (in portrait the gift panel is first
                // lifted to 355 dp). Non-members with at least 1 coin send gift 10020 to join
                // directly; others get the join dialog.
                if (isFstActive) {
                    if (getAct().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                        FSTTasksDialog2.start(getAct(), getAct().getRequestedOrientation());
                    } else {
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) giftParent.getLayoutParams();
                        params.bottomMargin = (int) DensityUtils2.dpToPx(355);
                        giftParent.setLayoutParams(params);
                        FSTTasksDialog2.start(getAct(), getAct().getRequestedOrientation());
                    }
                } else {
                    if (UserManager.getInstance().getUserData().getXcoin() >= 1) {
                        EnterFanGroupDialog.sendFanGroupGift(10020, streamerSuid);
                    } else {
                        SimpleUserInfo info = new SimpleUserInfo();
                        info.name = streamerName;
                        info.suid = streamerSuid;
                        info.upic = streamerAvatar;
                        EnterFanGroupDialog.newInstance(info).show(getAct().getSupportFragmentManager(), "EnterFanGroupDialog");
                    }
                }
                break;
            case R.id.iv_portrait:
                enterPortrait();
                break;
            case R.id.btn_back:
                AnalyticsManager.Ins_Analytics.sendEvent("event_page_audience_click", "back");
                // The result carries the shown member count and streamer id with RESULT_CANCELED,
                // and the room is left before finishing.
                Intent intent2 = new Intent();
                intent2.putExtra("member_count", memberCount.getText().toString());
                intent2.putExtra("pusher_id", streamerSuid);
                getAct().setResult(Activity.RESULT_CANCELED, intent2);
                AppState.enterStreamerSuid = -1;
                exitRoom();
                getAct().finish();
                break;
            case R.id.rl_set_wish:
                AnalyticsManager.Ins_Analytics.sendEvent("EVENT_USER_CLICK_COMPLETE_WISH");
                WishListProgressDialog.newInstance(false).show(getChildFragmentManager(), "WishListProgressDialog");
                break;
            case R.id.tv_message_input:
                AnalyticsManager.Ins_Analytics.sendEvent("event_page_audience_click", "input");
                // Muted viewers get a toast instead of the input; in landscape the message list is
                // hidden behind the input.
                if (isMuted) {
                    CustomToast.showError("您正在禁言中");
                    return;
                }
                if (getAct().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    messageLayout.setVisibility(View.GONE);
                } else {
                    messageLayout.setVisibility(View.VISIBLE);
                }
                showInputDialog(false);
                break;
            case R.id.tv_user_easy_msg:
                AnalyticsManager.Ins_Analytics.sendEvent("EVENT_LBC_EASY_MSG_CLICK");
                if (isMuted) {
                    CustomToast.showError("您正在禁言中");
                    return;
                }
                if (getAct().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    messageLayout.setVisibility(View.GONE);
                } else {
                    messageLayout.setVisibility(View.VISIBLE);
                }
                showInputDialog(true);
                break;
            case R.id.ll_text:
            case R.id.anchor_iv_head_icon:
                AnalyticsManager.Ins_Analytics.sendEvent("event_page_audience_click", "streamer_info");
                UserInfoDialog.newInstance(streamerSuid).show(getChildFragmentManager(), "UserInfoDialog");
                break;
            case R.id.show_screen:
                AnalyticsManager.Ins_Analytics.sendEvent("event_page_audience_click", "show_screen");
                showScreenIcon.setVisibility(View.GONE);
                controlLayerHelper.slideIn();
                break;
            case R.id.btn_log:
                toggleLog();
                break;
            case R.id.btn_more:
                AnalyticsManager.Ins_Analytics.sendEvent("event_page_audience_click", "more");
                AudienceMoreDialog.newInstance(roomInfo).show(getChildFragmentManager(), "AudienceMoreDialog");
                break;
            case R.id.btn_gift:
                AnalyticsManager.Ins_Analytics.sendEvent("event_page_audience_click", "gift");
                // In portrait the gift panel is lifted to 355 dp while the gift dialog is open and
                // put back to 310 dp when it closes; landscape leaves it alone.
                GiftDialog giftDialog = new GiftDialog();
                giftDialog.show(getChildFragmentManager(), "GiftDialog");
                giftDialog.setDismissListener(new GiftDialog.DismissListener() {
                    @Override
                    public void onDismissed() {
                        if (getAct().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                            return;
                        } else {
                            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) giftParent.getLayoutParams();
                            params.bottomMargin = (int) DensityUtils2.dpToPx(310);
                            giftParent.setLayoutParams(params);
                        }
                    }
                });
                if (getAct().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {

                } else {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) giftParent.getLayoutParams();
                    params.bottomMargin = (int) DensityUtils2.dpToPx(355);
                    giftParent.setLayoutParams(params);
                }
                break;
            case R.id.btn_default_gift:
                AnalyticsManager.Ins_Analytics.sendEvent("event_page_audience_click", "default_gift");
                // The direct send through showDefaultGift is used only after the first click and
                // while the toast preference is on; otherwise the default gift dialog is shown.
                boolean showToast = SharedPrefsUtil.getBoolean2("key_audience_default_gift_toast_enable", true);
                boolean firstClick = SharedPrefsUtil.getBoolean2("key_audience_default_first_click", true);
                if (!firstClick && showToast) {
                    showDefaultGift();
                } else {
                    DefalutGiftDialog.newInstance(streamerSuid).show(getChildFragmentManager(), "DefalutGiftDialog");
                }
                break;
            case R.id.tv_more_live:
                AnalyticsManager.Ins_Analytics.sendEvent("event_page_audience_click", "more_live");
                new MoreLiveDialog().show(getChildFragmentManager(), "MoreLiveDialog");
                break;
            case R.id.anchor_rv_avatar:
            case R.id.tv_members:
                AnalyticsManager.Ins_Analytics.sendEvent("event_page_audience_click", "user_list");
                AudienceListDialog.newInstance(streamerSuid).show(getChildFragmentManager(), "AudienceListDialog");
                break;
            case R.id.attention_tv:
            case R.id.rl_add_fensituan:
                // Follows only if not yet following; the FeedRefreshEvent handling refreshes the
                // badges afterwards.
                if (!UserManager.getInstance().isFollowing(streamerSuid)) {
                    FollowController.follow(new UserBean(streamerSuid), true);
                }
                AnalyticsManager.Ins_Analytics.sendEvent("event_page_audience_click", "attention");
                break;
            case R.id.iv_full:
                enterFullScreen();
                break;
            default:
                break;
        }
    }

    /**
     * Flips the player's on-screen log and swaps the log button's on and off art.
     */
    private void toggleLog() {
        logShown = !logShown;
        if (videoView != null) {
            videoView.showLog(logShown);
        }
        ImageView view = (ImageView) rootView.findViewById(R.id.btn_log);
        if (logShown) {
            if (view != null) {
                view.setBackgroundResource(R.drawable.icon_log_on);
            }
        } else {
            if (view != null) {
                view.setBackgroundResource(R.drawable.icon_log_off);
            }
        }
    }


    private void initView() {
        // Binds views, listeners and danmaku managers; it runs before initData, which relies on
        // these fields.
        RelativeLayout rootLayout = (RelativeLayout) rootView.findViewById(R.id.audience_play_root);
        contentFrame = (FrameLayout) rootView.findViewById(R.id.fl_content);
        // The root view consumes every touch; for logged-in viewers a touch also closes the input
        // dialog.
        rootLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!UserManager.getInstance().isLoggedIn()) {
                    return true;
                }
                if (inputTextDialog != null && inputTextDialog.getDialog() != null && inputTextDialog.getDialog().isShowing()) {
                    inputTextDialog.dismiss();
                    messageLayout.setVisibility(View.VISIBLE);
                }
                return true;
            }
        });
        svgaView = (SVGAImageView) rootView.findViewById(R.id.svga_view);
        // Each gift animation plays once; the callback below then hands control to the queue.
        svgaView.setLoops(1);
        svgaView.setCallback(new com.opensource.svgaplayer.SVGACallback() {
            @Override
            public void b() {

            }

            @Override
            public void c() {
                Logger.log(TAG, "decode play finish");
                svgaView.m();
                svgaPlaying = false;
                playNextSvga();
            }

            @Override
            public void onStep(int frame, double percentage) {

            }

            @Override
            public void onPause() {

            }
        });

        wishEmptyView = rootView.findViewById(R.id.rl_set_wish);
        wishEmptyView.setOnClickListener(this);
        giftProcessText = (TextView) rootView.findViewById(R.id.tv_gift_process);
        giftProcessText.setText("感谢\n心愿达成");

        redPocketList = (RecyclerView) rootView.findViewById(R.id.rv_red_pocket);
        TextView loginTip = (TextView) rootView.findViewById(R.id.tv_login_tip);
        // With ads disabled the login prompt uses a different tip text.
        if (!AdManager.getInstance().isAdEnabled()) {
            loginTip.setText("登录有好礼");
        }
        inputTextDialog = new TCInputTextMsgDialog();
        inputTextDialog.setListener(this);// 通过dialog发送消息
        loginView = rootView.findViewById(R.id.ll_login);
        loginView.setOnClickListener(this);
        loginGif = (ImageView) rootView.findViewById(R.id.iv_login_gif);
        loadingView = rootView.findViewById(R.id.view_loading);
        TextView loadingMsg = (TextView) rootView.findViewById(R.id.tv_loading_msg);
        loadingMsg.setText("正在进入直播间");
        bufferingTips = (TextView) rootView.findViewById(R.id.tv_bufferring_tips);
        lianjiView = rootView.findViewById(R.id.iv_lianji);
        lianjiView.setOnClickListener(this);
        giftButton = rootView.findViewById(R.id.btn_gift);
        giftButton.setOnClickListener(this);
        backButton = (ImageView) rootView.findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);
        RelativeLayout.LayoutParams backButtonParams = (RelativeLayout.LayoutParams) backButton.getLayoutParams();
        // The back button and content frame sit 3 dp above the status bar height, and the control
        // layer sits just below it.
        backButtonParams.topMargin = (int) (ScreenUtils.getStatusBarHeight() - DensityUtils2.dpToPx(3));
        backButton.setLayoutParams(backButtonParams);
        RelativeLayout.LayoutParams contentParams = (RelativeLayout.LayoutParams) contentFrame.getLayoutParams();
        contentParams.topMargin = (int) (ScreenUtils.getStatusBarHeight() - DensityUtils2.dpToPx(3));
        contentFrame.setLayoutParams(contentParams);
        portraitIcon = (ImageView) rootView.findViewById(R.id.iv_portrait);
        portraitIcon.setOnClickListener(this);
        pusherInfoView = rootView.findViewById(R.id.layout_live_pusher_info);
        controlLayer = (RelativeLayout) rootView.findViewById(R.id.anchor_rl_controllLayer);
        controlLayer.setVisibility(View.GONE);
        RelativeLayout.LayoutParams controlParams = (RelativeLayout.LayoutParams) controlLayer.getLayoutParams();
        controlParams.topMargin = ScreenUtils.getStatusBarHeight();
        controlLayer.setLayoutParams(controlParams);
        controlLayerHelper = new SlidePanel(getAct());
        controlLayerHelper.setSlideView(controlLayer);
        rootView.findViewById(R.id.btn_more).setOnClickListener(this);
        fullscreenIcon = (ImageView) rootView.findViewById(R.id.iv_full);
        fullscreenIcon.setOnClickListener(this);
        messageLayout = rootView.findViewById(R.id.rl_message);
        videoView = (TXCloudVideoView) rootView.findViewById(R.id.anchor_video_view);
        videoView.setLogMargin(10, 10, 45, 55);
        msgRecycler = (TopFadeRecyclerView) rootView.findViewById(R.id.im_msg_listview);
        msgRecycler.setVerticalFadingEdgeEnabled(true);
        msgRecycler.setFadingEdgeLength(100);
        chatLayoutManager = new LinearLayoutManager(getAct());
        chatLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        msgRecycler.setLayoutManager(chatLayoutManager);
        msgRecycler.setVisibility(View.VISIBLE);
        heartLayout = (TCHeartLayout) rootView.findViewById(R.id.heart_layout);
        heartLayout2 = (TCHeartLayout) rootView.findViewById(R.id.heart_layout2);
        // Heart taps are disabled for logged-out viewers and re-enabled by LoginSuccessEvent; the
        // second heart layout only shows hearts added in code.
        if (!UserManager.getInstance().isLoggedIn()) {
            heartLayout.setTouchEnabled(false);
        }
        heartLayout2.setTouchEnabled(false);

        rootView.findViewById(R.id.tv_more_live).setOnClickListener(this);
        showScreenIcon = (ImageView) rootView.findViewById(R.id.show_screen);
        showScreenIcon.setOnClickListener(this);
        rootView.findViewById(R.id.ll_text).setOnClickListener(this);
        anchorName = (TextView) rootView.findViewById(R.id.anchor_name);
        fansIcon = (ImageView) rootView.findViewById(R.id.iv_fans);
        fansIcon.setOnClickListener(this);
        rankLayout = (LinearLayout) rootView.findViewById(R.id.anchor_rv_avatar);
        rankLayout.setOnClickListener(this);
        memberCount = (TextView) rootView.findViewById(R.id.tv_members);
        memberCount.setOnClickListener(this);
        attentionText = (TextView) rootView.findViewById(R.id.attention_tv);
        attentionText.setOnClickListener(this);
        rankLayout.setVisibility(View.VISIBLE);
        memberCount.setVisibility(View.VISIBLE);
        fensituanLayout = (LinearLayout) rootView.findViewById(R.id.rl_add_fensituan);
        fensituanLayout.setVisibility(View.GONE);
        fensituanLayout.setOnClickListener(this);

        fstLayout2 = rootView.findViewById(R.id.fl_fst2);
        rootView.findViewById(R.id.tv_user_easy_msg).setOnClickListener(this);
        fstGradeText2 = (TextView) rootView.findViewById(R.id.tv_fst_grade2);
        fstLayout = rootView.findViewById(R.id.fl_fst);
        fstGradeText = (TextView) rootView.findViewById(R.id.tv_fst_grade);
        fansIconV2 = (ImageView) rootView.findViewById(R.id.iv_fans_v2);
        fansIconV2.setOnClickListener(this);
        smallIcon = (ImageView) rootView.findViewById(R.id.iv_small_icon);
        headIcon = (ImageView) rootView.findViewById(R.id.anchor_iv_head_icon);
        headIcon.setOnClickListener(this);
        praiseCount = (TextView) rootView.findViewById(R.id.tv_praise_count);
        messageInput = (TextView) rootView.findViewById(R.id.tv_message_input);
        messageInput.setOnClickListener(this);
        // The comment-prize hint is shown until a comment prize is used today.
        if (!DataManager.isCommentPrizedToday()) {
            messageInput.setText("评论抽话费啦！");
        }
        anchorDanmakuView = (IDanmakuView) rootView.findViewById(R.id.anchor_danmaku_view);
        anchorDanmakuView.setVisibility(View.VISIBLE);
        // Two danmaku layers: chatDanmuMgr for fan enter messages and adminDanmuMgr for admin,
        // system and lottery messages.
        chatDanmuMgr = new TCDanmuMgr(getAct());
        chatDanmuMgr.attachView(anchorDanmakuView);
        IDanmakuView adminDanmakuView = (IDanmakuView) rootView.findViewById(R.id.admin_danmaku_view);
        adminDanmakuView.setVisibility(View.VISIBLE);
        adminDanmuMgr = new TCDanmuMgr(getAct(), 5, 1.8f);
        adminDanmuMgr.attachView(adminDanmakuView);
        adminDanmakuView.setOnDanmakuClickListener(new IDanmakuView.OnDanmakuClickListener() {
            @Override
            public void a(master.flame.danmaku.danmaku.model.BaseDanmaku item) {
                int type = item.x;
                if (type == 3) {
                    messageInput.performClick();
                } else if (type == 4) {
                    giftButton.performClick();
                }
                Logger.log(TAG, item.b_3.toString());
            }

            @Override
            public void b(IDanmakus danmakus) {

            }
        });

        defaultGiftIcon = (ImageView) rootView.findViewById(R.id.btn_default_gift);
        defaultGiftIcon.setOnClickListener(this);
        // The default gift button shows the image of the gift configured by AdManager.
        GiftInfo defaultGift = AdManager.getInstance().getDefaultGift();
        ImageLoader2.load(defaultGift.url, defaultGiftIcon);
        backgroundImage = (ImageView) rootView.findViewById(R.id.audience_background);
        backgroundImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        linkMicButton = (Button) rootView.findViewById(R.id.audience_btn_linkmic);
        switchCamButton = (Button) rootView.findViewById(R.id.audience_btn_switch_cam);
        // Switching cameras only acts while isLinkMic is true.
        switchCamButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isLinkMic) {
                    liveRoom.switchCamera();
                }
            }
        });
        beautyPanel = (BeautyPanel) rootView.findViewById(R.id.beauty_panel);
        giftParent = (LinearLayout) rootView.findViewById(R.id.ll_gift_parent);
        giftPanel = new GiftPanel(getAct());
        giftPanel.setup(giftParent, 2)
                .setAutoHide(false)
                .setListener(new GiftPanelListener());
        wishBanner = (BannerViewPager) rootView.findViewById(R.id.wish_list);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onDebugLog(String msg) {
        Log.d(TAG, msg);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (chatDanmuMgr != null) {
            chatDanmuMgr.release();
            chatDanmuMgr = null;
        }
        if (adminDanmuMgr != null) {
            adminDanmuMgr.release();
            adminDanmuMgr = null;
        }
        exitRoom();
        kwTimer.stop();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        try {
            Field mChildFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            mChildFragmentManager.setAccessible(true);
            mChildFragmentManager.set(this, null);
        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onError(int errCode, String errMsg, Bundle extraInfo) {
        if (errCode == -7) {
            ImageUtils.handlePlayError(getAct());
            AppState.enterStreamerSuid = -1;
            getAct().finish();
        } else {
            if (!NetworkUtils.isNetworkAvailable(getAct())) {
                showEnterError("视频流播放失败，网络已断开");
            } else {
                showEnterError("视频流播放失败，请稍后重试。");
            }
        }
    }

    @Override
    public void onWarning(int warningCode, String warningMsg, Bundle extraInfo) {
    }

    @Override
    public void onAnchorEnter(AnchorInfo anchorInfo) {
    }

    @Override
    public void onAnchorExit(AnchorInfo anchorInfo) {
    }

    @Override
    public void onRequestJoinAnchor(AnchorInfo anchorInfo, String reason) {

    }

    @Override
    public void onKickoutJoinAnchor() {

    }

    @Override
    public void onRequestRoomPK(AnchorInfo anchorInfo) {

    }

    @Override
    public void onQuitRoomPK(AnchorInfo anchorInfo) {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BaseEvent event) {
        if (!getUserVisibleHint()) {
            if (event instanceof LoginSuccessEvent && loginView != null) {
                loginView.setVisibility(View.GONE);
                heartLayout.setTouchEnabled(true);
            }
            return;
        }
        // Begin-follow while not following shows a loading dialog; a completed follow or a cancel
        // refreshes the badges when it concerns this streamer and closes the loading dialog.
        if (event instanceof FeedRefreshEvent) {
            FeedRefreshEvent feedRefreshEvent = (FeedRefreshEvent) event;
            if (!feedRefreshEvent.isFollowing() && feedRefreshEvent.getState() != FeedRefreshEvent.CANCEL_FOLLOW) {
                if (feedRefreshEvent.getState() == FeedRefreshEvent.BEGIN_FOLLOW) {
                    LoadingDialog.show(getAct());
                    return;
                }
            } else {
                if (feedRefreshEvent.getUser() != null && feedRefreshEvent.getUser().getSuid() == streamerSuid) {
                    refreshFstState();
                }
                LoadingDialog.dismiss();
            }
        }
        if (event instanceof ToggleEvent) {
            ToggleEvent toggleEvent = (ToggleEvent) event;
            if (toggleEvent.enabled) {
                if (!toggleEvent.checked) {
                    controlLayerHelper.slideOut();
                } else {
                    showScreenIcon.setVisibility(View.VISIBLE);
                }

            } else {
                if (!toggleEvent.checked) {
                    controlLayerHelper.slideIn();
                } else {
                    showScreenIcon.setVisibility(View.GONE);
                }
            }
        }
        // An index equal to this streamer's id means the viewer has joined the fan group: badges
        // are lit and the success dialog is shown.
        if (event instanceof IndexEvent) {
            IndexEvent indexEvent = (IndexEvent) event;
            if (indexEvent.index == streamerSuid) {
                isFstActive = true;
                lightUp = true;
                refreshFstState();
                showJoinSuccessDialog();
            }
        }
        if (event instanceof LiveStartEvent) {
            AppState.enterStreamerSuid = -1;
            getAct().finish();
        }
        if (event instanceof PraiseEvent) {
            addLikeMsg(buildSelfUserInfo(), 1);
        }
        if (event instanceof SvgaGiftEvent) {
        }
        // After login the room is joined again with isRetry true, so chat history is kept and the
        // viewer's identity applies.
        if (event instanceof LoginSuccessEvent && loginView != null) {
            enterRoom(true);
            loginView.setVisibility(View.GONE);
            heartLayout.setTouchEnabled(true);
            refreshFstState();
        }
        if (event instanceof IntimateIncreaseEvent) {
            if (!lightUp) {
                lightUp = true;
                refreshFstState();
            }
        }
        // A fan level-up is broadcast to the room as "fst_upgrade" and shown locally, since the
        // viewer's own message is not echoed here.
        if (event instanceof IntimateChangeEvent) {
            refreshFstState();
            IntimateChangeEvent intimateChangeEvent = (IntimateChangeEvent) event;
            if (intimateChangeEvent.upgraded) {
                SimpleUserInfo info = buildSelfUserInfo();
                if (liveRoom != null) {
                    liveRoom.sendRoomCustomMsg("fst_upgrade", "", null);
                }
                addFstUpgradeMsg(info);
            }
        }
        if (event instanceof GradeUpEvent) {
            SimpleUserInfo info = buildSelfUserInfo();
            if (liveRoom != null) {
                liveRoom.sendRoomCustomMsg("upgrade", "", null);
            }
            addLevelUpMsg(info);
        }
        // Fills the input with the received text as reply target and scrolls to the last row after
        // 200 ms.
        if (event instanceof SendKoulingEvent) {
            inputTextDialog.setReplyTarget(((SendKoulingEvent) event).kouling, false);
            showInputDialog(false);
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (chatLayoutManager != null && chatAdapter != null) {
                        chatLayoutManager.scrollToPositionWithOffset(chatAdapter.getItemCount() - 1, Integer.MIN_VALUE);
                    }
                }
            }, 200L);
        }
        // Joins the pocket at selectedRedPocketIndex: it is marked joined, its id is stored in
        // RoomConfigManager so showNearestRedPocket skips it later, and its count is raised by one
        // before the request is sent.
        if (event instanceof EasyMsgEvent) {
            if (selectedRedPocketIndex < 0 || selectedRedPocketIndex > redPockets.size() - 1) {
                return;
            }
            RedPocketInfo redPocketInfo = redPockets.get(selectedRedPocketIndex);
            redPocketInfo.isJoined = true;
            RoomConfigManager.getInstance().addId(redPocketInfo.id);
            ++redPocketInfo.join_count;
            joinRedPocket(AppState.enterStreamerSuid, redPocketInfo.id);
        }
    }

    @Override
    public void onNetStatus(TXVodPlayer player, Bundle status) {

    }

    @Override
    public void onPlayEvent(TXVodPlayer player, int event, Bundle param) {
        Logger.log(TAG, "" + event);
        if (event == 2005) {
            // playback progress
            int playDurationMS = param.getInt("EVT_PLAY_PROGRESS");
            int totalDurationMS = param.getInt("EVT_PLAY_DURATION");
            playProgress = playDurationMS;
        } else if (event == -2301) {
            // network disconnected
            showEnterError("网络异常，请检查网络");
        } else if (event == 2006) {
            // playback finished
        } else if (event == 2014) {
            // buffering finished
            setBufferingTipsVisible(false);
        } else if (event == 2007) {
            // buffering
            setBufferingTipsVisible(true);
        } else if (event == 2003) {
            // first frame received, jump to the stored position
            vodPlayer.seek(seekTarget);
        }
    }

    @Override
    public void onRoomDestroy(String roomID) {
        if (!roomID.equals(roomId)) {
            return;
        }
        AppState.enterStreamerSuid = -1;
        exitRoom();
        if (App.getInstance().getTopActivity() instanceof FSTTasksDialog2) {
            App.getInstance().getTopActivity().finish();
        }
        SimpleUserInfo user = new SimpleUserInfo(streamerName, streamerSuid, streamerAvatar);
        user.followers = followerCount;
        UserLiveFinishFrg userLiveFinishFrg = UserLiveFinishFrg.newInstance(user, roomPic);
        getChildFragmentManager().beginTransaction().add(R.id.fl_content, userLiveFinishFrg).commitAllowingStateLoss();
        contentFrame.setVisibility(View.VISIBLE);
        kwTimer.stop();
        if (currentDialog != null && currentDialog.getDialog() != null && currentDialog.getDialog().isShowing()) {
            currentDialog.dismiss();
        }
    }

    @Override
    public void onRecvRoomTextMsg(String roomid, SimpleUserInfo userInfo, String message) {
        if (!roomid.equals(roomId)) {
            return;
        }
        addChatText(userInfo, message);
    }

    @Override
    public void onRecvRoomCustomMsg(String roomid, SimpleUserInfo userInfo, String cmd, String message) {
        if (!roomid.equals(roomId)) {
            return;
        }
        userInfo.name = maskName(userInfo.name);
        switch (cmd) {
            case "dianzan":
                int count = 1;
                try {
                    // A like message that is not a number counts as 1.
                    count = Integer.parseInt(message);
                } catch (Exception ex) {
                }
                addLikeMsg(userInfo, count);
                break;
            case "upgrade":
                addLevelUpMsg(userInfo);
                break;
            case "fst_upgrade":
                addFstUpgradeMsg(userInfo);
                break;
            case "wheel_chance":
                ChatMessage msg = new ChatMessage();
                msg.setUserInfo(userInfo);
                msg.setContent("获得抽奖次数+1");
                msg.setType(23);
                addChatMessage(msg);
                break;
            // Seeks only when the sent position differs from playProgress by more than 10; with
            // playProgress 1000, 1005 plays on and 1020 seeks. Resume and pause then apply
            // regardless.
            case "play_resume":
                int progress = Integer.parseInt(message);
                if (vodPlayer != null && Math.abs(progress - playProgress) > 10) {
                    vodPlayer.seek(progress);
                }
                if (vodPlayer != null) {
                    vodPlayer.resume();
                }
                break;
            case "play_pause":
                int progress2 = Integer.parseInt(message);
                if (vodPlayer != null && Math.abs(progress2 - playProgress) > 10) {
                    vodPlayer.seek(progress2);
                }
                if (vodPlayer != null) {
                    vodPlayer.pause();
                }
                break;
            case "update_progress":
                int progress3 = Integer.parseInt(message);
                // Unlike resume and pause, a progress update only seeks while the player is
                // playing.
                if (vodPlayer != null && vodPlayer.isPlaying() && Math.abs(progress3 - playProgress) > 10) {
                    vodPlayer.seek(progress3);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onRecvRESTCustomMsg(String roomid, SimpleUserInfo userInfo, String cmd, String message) {
        if (!roomid.equals(roomId)) {
            return;
        }
        ChatMessage msg = new ChatMessage();
        msg.setUserInfo(userInfo);
        String maskedName = maskName(userInfo.name);
        switch (cmd) {
            case "video_resource": {
                // A new video URL restarts the VOD player only if one already exists; rooms
                // without it ignore the message.
                VideoInfo videoInfo = JsonUtils2.parse(message, VideoInfo.class);
                if (vodPlayer != null) {
                    vodPlayer.stopPlay(false);
                    vodPlayer.startPlay(videoInfo.url);
                }
                break;
            }
            case "cancel_mute":
                //主播取消用户禁言消息
                msg.setContent(maskedName + " 解除禁言");
                msg.setType(5);
                addChatMessage(msg);
                // Everyone sees the unmute row; only the named viewer cancels the countdown and
                // restores the input hint.
                if (userInfo.suid != UserManager.getInstance().getSuid()) {
                    break;
                }
                setMuteState(-3);
                if (!DataManager.isCommentPrizedToday()) {
                    messageInput.setText("评论抽话费啦！");
                } else {
                    messageInput.setText("说点什么 · · ·");
                }
                isMuted = false;
                break;
            case "update_redevlp_members":
                try {
                    JSONObject ret = new JSONObject(message);
                    int id_redevlp = JsonUtils.getInt(ret, "id_redevlp");
                    // A missing join_count counts as 0. Parse failures skip both the count update
                    // and the row.
                    int join_count = JsonUtils.getInt(ret, "join_count", 0);
                    updateRedPocketJoinCount(id_redevlp, join_count);
                    userInfo.name = maskedName;
                    msg.setContent("参与了抢红包");
                    msg.setType(17);
                    addChatMessage(msg);
                } catch (Exception ex) {
                }
                break;
            case "follow":
                userInfo.name = maskedName;
                msg.setContent("关注了主播");
                msg.setType(9);
                addChatMessage(msg);
                break;
            case "redevlp_start":
                try {
                    // Ignored during a pending enter, since the enter result brings the full list.
                    if (isEntering) {
                        return;
                    }
                    JSONObject ret = new JSONObject(message);
                    String redPocketJson = JsonUtils.getString(ret, "redevlp");
                    boolean sys_redevlp = JsonUtils.getBoolean(ret, "pending_sys_redevlp");
                    RedPocketInfo redPocketInfo = JsonUtils2.parse(redPocketJson, RedPocketInfo.class);
                    if (redPocketInfo != null) {
                        // The new pocket goes to the top of the list and into LivebcRoomState; the
                        // timer starts when it is the only pocket, and the auto-join dialog opens
                        // for index 0.
                        redPocketAdapter.addData(0, redPocketInfo);
                        LivebcRoomState.getInstance().addRedPocket(redPocketInfo);
                        if (redPockets.size() == 1) {
                            kwTimer.start(1000L);
                        }
                        showAutoJoinRedPocket(0);
                        if (redPocketInfo.from_uinfo == null) {
                            return;
                        }
                        redPocketInfo.from_uinfo.name = maskName(redPocketInfo.from_uinfo.name);
                        msg.setUserInfo(redPocketInfo.from_uinfo);
                        // The row shows the total value, shares times amt_each, e.g. 10 shares of
                        // 20 coins gives 200.
                        msg.setContent(String.format("送出了价值%d戏币的红包", redPocketInfo.shares * redPocketInfo.amt_each));
                        msg.setType(15);
                        addChatMessage(msg);
                    }
                } catch (Exception ex) {
                }
                break;
            case "pending_sys_redevlp":
                if (isEntering) {
                    return;
                }
                if (adminDanmuMgr != null) {
                    adminDanmuMgr.sendDanmu("http://img.example/img/c_icon_small_redpocket.png", "", "不要走开，稍后会有精彩福利大放送!", TCDanmuMgr.DANMU_TYPE_SYSTEM);
                }
                break;
            case "total_dz":
                praiseCount.setText("点赞 " + CountFormatter.format(Integer.parseInt(message)));
                break;
            case "set_anonymous":
                if ("true".equals(message)) {
                    LivebcRoomState.getInstance().setAnonymous(true);
                    msg.setContent("主播开启直播间匿名设置");
                } else {
                    LivebcRoomState.getInstance().setAnonymous(false);
                    msg.setContent("主播关闭直播间匿名设置");
                }
                msg.setType(10);
                addChatMessage(msg);
                break;
            case "kickout":
                //除去当前用户，其他用户被踢出房间的消息
                if (userInfo.suid == UserManager.getInstance().getSuid()) {
                    AppState.enterStreamerSuid = -1;
                    getAct().finish();
                    CustomToast.showError("您被主播踢出直播间");
                } else {
                    msg.setContent(maskedName + " 被踢出直播间");
                    msg.setType(6);
                    addChatMessage(msg);
                }
                break;
            case "del_admin":
                //主播取消管理员消息：自己被取消管理员
                if (userInfo.suid == UserManager.getInstance().getSuid()) {
                    LivebcRoomState.getInstance().setAdmin(false);
                    CustomToast.showError("您被主播取消管理员身份");
                }
                break;
            case "exit":
                //直播过程中用户退出
                msg.setContent(maskedName + "离开直播间");
                msg.setType(2);
                addChatMessage(msg);
                break;
            case "gift": {
                if (pendingFstRefresh) {
                    refreshFstState();
                    pendingFstRefresh = false;
                }
                GiftInfo gift = JsonUtils2.parse(message, GiftInfo.class);
                // Gift 10020 (fan group join, also sent by the fan button) only adds a join row
                // with no animation; 10019 reads as lighting the fan badge.
                if (gift.id == 10020) {
                    userInfo.name = maskedName;
                    msg.setContent("加入粉丝团");
                    msg.setType(16);
                    addChatMessage(msg);
                    return;
                }
                if (gift.id == 10019) {
                    msg.setContent("点亮了粉丝灯牌");
                } else {
                    msg.setContent("送出了" + gift.name);
                }
                GiftMessage gift_animation = new GiftMessage();
                // Every other gift is shown in the gift panel with the masked sender name, and its
                // SVGA effect plays when the effect preference is on.
                gift_animation.setGiftId("" + gift.id).setGiftName(gift.name).setGiftCount(gift.amt).setGiftPic(gift.thumb).setSenderId("" + userInfo.suid).setSenderName(maskedName).setSenderAvatar(userInfo.upic).setSendTime(System.currentTimeMillis()).setSelfSent(false);
                giftPanel.show(gift_animation);
                if (SharedPrefsUtil.getBoolean("key_gift_effect_enable", true)) {
                    playSvga(gift.url);
                }
                userInfo.name = maskedName;
                msg.setType(13);
                addChatMessage(msg);
                break;
            }
            case "mute": {
                //禁言某个用户，返回禁言的时间
                int time = Integer.parseInt(message);
                // Stores the mute time and applies it, only when the message names the current
                // user.
                if (userInfo.suid == UserManager.getInstance().getSuid()) {
                    LivebcRoomState.getInstance().setMuteTime(time);
                    setMuteState(time);
                }
                // Positive times are seconds, e.g. 300 is formatted from 300000 ms; -1 and -2
                // replace the text with the session and permanent wording.
                String textTips = " 被禁言" + DurationFormatter.format(time * 1000);
                if (time == -1) {
                    textTips = " 被本场禁言";
                } else if (time == -2) {
                    textTips = " 被永久禁言";
                }
                msg.setContent(maskedName + textTips);
                msg.setType(4);
                addChatMessage(msg);
                break;
            }
            case "rank": {
                String rankJson = message;
                try {
                    // The message is expected to be an object with rank and total_member; if that
                    // parse fails, the raw message is treated as the rank array itself.
                    JSONObject ret = new JSONObject(message);
                    rankJson = JsonUtils.getJsonArray(ret, "rank").toString();
                    int total = JsonUtils.getInt(ret, "total_member", 0);
                    memberCount.setText(CountFormatter.format(total));
                } catch (Exception ex) {
                }
                List<SimpleUserInfo> users = JsonUtils2.parseList(rankJson, SimpleUserInfo.class);
                // An empty or unparsable list clears the avatars and the cached rank.
                if (!CollectionUtils.isEmpty(users)) {
                    showRankAvatars(users);
                } else {
                    rankLayout.removeAllViews();
                    rankUsers.clear();
                }
                break;
            }
            case "block":
                //主播被拉黑用户消息：自己被拉黑
                if (userInfo.suid == UserManager.getInstance().getSuid()) {
                    AppState.enterStreamerSuid = -1;
                    getAct().finish();
                    CustomToast.showError("您被主播拉黑");
                } else {
                    msg.setContent(maskedName + " 被主播拉黑");
                    msg.setType(7);
                    addChatMessage(msg);
                }
                break;
            case "enter":
                // The viewer's own enter echo is dropped, as enterRoom's success path already
                // added it.
                if (userInfo.suid == UserManager.getInstance().getSuid()) {
                    return;
                }
                userInfo.name = maskedName;
                msg.setContent("进入直播间");
                msg.setType(1);
                addChatMessage(msg);
                if (userInfo.fst_grade >= 7) {
                    sendEnterDanmu(userInfo, "进入直播间");
                }
                break;
            case "share":
                userInfo.name = maskedName;
                msg.setContent("分享了直播间");
                msg.setType(11);
                addChatMessage(msg);
                break;
            case "wish_list_update": {
                List<GiftInfo> wishList = JsonUtils2.parseList(message, GiftInfo.class);
                if (!CollectionUtils.isEmpty(wishList)) {
                    EventBus.post(new LoadingEvent(true));
                    showWishList(wishList);
                } else {
                    wishEmptyView.setVisibility(View.GONE);
                    wishBanner.setVisibility(View.GONE);
                    EventBus.post(new LoadingEvent(false));
                }
                break;
            }
            case "wheel_chance":
                // Only the viewer's own chance posts a LotteryTypeEvent; everyone sees the row.
                if (UserManager.getInstance().getSuid() == userInfo.suid) {
                    EventBus.post(new LotteryTypeEvent(AddLotteryType.parse(message)));
                }
                userInfo.name = maskedName;
                msg.setContent("获得抽奖次数+1");
                msg.setType(23);
                addChatMessage(msg);
                break;
            case "set_admin":
                if (userInfo.suid == UserManager.getInstance().getSuid()) {
                    LivebcRoomState.getInstance().setAdmin(true);
                    CustomToast.showError("您被主播设置为管理员");
                }
                msg.setContent(maskedName + " 被主播设置为管理员");
                msg.setType(8);
                addChatMessage(msg);
                break;
            case "video_progress": {
                if (vodPlayer == null) {
                    return;
                }
                int progress = Integer.parseInt(message);
                // Seeks only while playing and when the sent position differs from the current
                // playback time by more than 10.
                if (vodPlayer.isPlaying() && Math.abs(progress - vodPlayer.getCurrentPlaybackTime()) > 10.0F) {
                    vodPlayer.seek(progress);
                }
                break;
            }
            case "redevlp_settle":
                try {
                    JSONObject ret = new JSONObject(message);
                    List<SimpleUserInfo> winnerList = JsonUtils2.parseList(JsonUtils.getString(ret, "winner_list"), SimpleUserInfo.class);
                    RedPocketInfo redPocketInfo = JsonUtils2.parse(JsonUtils.getString(ret, "redevlp"), RedPocketInfo.class);
                    int winnerCount = CollectionUtils.isEmpty(winnerList) ? 0 : winnerList.size();
                    boolean isWinner = false;
                    if (redPocketInfo.from == UserManager.getInstance().getSuid()) {
                        // The sender gets unclaimed shares back locally: with 10 shares of 20
                        // coins and 7 winners, 60 coins are added and a BalanceChangeEvent is
                        // posted.
                        int backAmount = redPocketInfo.amt_each * (redPocketInfo.shares - winnerCount);
                        int balance = UserManager.getInstance().getUserData().getXcoin() + backAmount;
                        UserManager.getInstance().getUserData().setXcoin(balance);
                        EventBus.post(new BalanceChangeEvent(balance));
                    }
                    boolean isJoined = false;
                    // Every local pocket with the settled id is marked status 2 and its joined
                    // flag is read; viewers who had not joined just get the winners list dialog.
                    for (int i = 0; i < redPockets.size(); i++) {
                        RedPocketInfo info = redPockets.get(i);
                        if (redPocketInfo.id == info.id) {
                            isJoined = info.isJoined;
                            info.status = 2;
                        }
                    }
                    if (!isJoined) {
                        AllRedpocketWinnerDialog.newInstance(redPocketInfo.id, true).show(getChildFragmentManager(), "AllRedpocketWinnerDialog");
                        return;
                    }
                    // A joined viewer found among the winners gains amt_each locally and sees the
                    // win dialog; others see the not-won dialog.
                    for (int i = 0; i < winnerList.size(); i++) {
                        SimpleUserInfo winnerUser = winnerList.get(i);
                        if (winnerUser.suid == UserManager.getInstance().getSuid()) {
                            isWinner = true;
                            int balance = UserManager.getInstance().getUserData().getXcoin() + redPocketInfo.amt_each;
                            UserManager.getInstance().getUserData().setXcoin(balance);
                            EventBus.post(new BalanceChangeEvent(balance));
                            break;
                        }
                    }
                    DialogFragment dialog = isWinner ? WinRedpocketDialog.newInstance(redPocketInfo) : NotWinRedpocketDialog.newInstance(redPocketInfo.id);
                    dialog.show(getChildFragmentManager(), "DialogFragment");
                } catch (Exception ex) {
                }
                break;
            case "change_group_name":
                // A new group name is stored in LivebcRoomState and the chat sender names are
                // redrawn.
                LivebcRoomState.getInstance().setGroupName(message);
                chatAdapter.refreshSenderName();
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 100: {
                for (int result : grantResults) {
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                }
            }
            break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!getUserVisibleHint()) {
            return;
        }
        if (chatDanmuMgr != null) {
            chatDanmuMgr.resume();
        }
        if (adminDanmuMgr != null) {
            adminDanmuMgr.resume();
        }
        if (isPaused) {
            resumePlayback();
            isPaused = false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (chatDanmuMgr != null) {
            chatDanmuMgr.pause();
        }
        if (adminDanmuMgr != null) {
            adminDanmuMgr.pause();
        }
        isPaused = true;
    }

    @Override
    protected boolean isEventBus() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_audience;
    }

    @Override
    public void onTick() {
        if (CollectionUtils.isEmpty(redPockets)) {
            return;
        }
        int index = 0;
        while (!CollectionUtils.isEmpty(redPockets) && index < redPockets.size()) {
            RedPocketInfo redPocketInfo = redPockets.get(index);
            // drop red pockets that ended more than two minutes ago
            if (redPocketInfo.getLeftTime() <= 0 && System.currentTimeMillis() / 1000 - (redPocketInfo.start_time + redPocketInfo.wait_time) > 120L) {
                // index is not advanced after a removal, because the next pocket shifts into this
                // slot.
                redPocketAdapter.remove(index);
                continue;
            }
            index++;
        }
        for (int i = 0; i < redPockets.size(); i++) {
            RedPocketInfo redPocketInfo = redPockets.get(i);
            // Each pocket with time left loses one second, clamped to 0 if getLeftTime drops below
            // zero, and only its countdown is redrawn through the "payloads_countdown" payload.
            if (redPocketInfo.getLeftTime() > 0) {
                redPocketInfo.wait_time_left--;
                if (redPocketInfo.getLeftTime() < 0) {
                    redPocketInfo.wait_time_left = 0;
                }
                redPocketAdapter.notifyDataItemChange(i, "payloads_countdown");
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (!isLoadOne) {
            return;
        }
        if (isVisibleToUser) {
            AppState.enterStreamerSuid = streamerSuid;
            LivebcRoomState.getInstance().setRoomInfo(roomInfo);
            enterRoom(false);
        } else {
            hasThanked = false;
            AppState.enterStreamerSuid = -1;
            exitRoom();
        }
    }

    /**
     * Adds the input dialog only if it is not already added. For user quick messages the list is
     * lifted 245 dp for admins or 210 dp for others; otherwise it is lifted 245 dp when voice
     * input was the last mode saved.
     */
    private void showInputDialog(boolean openUserEasyMsg) {
        if (!inputTextDialog.isAdded()) {
            inputTextDialog.show(getFragmentManager(), "InputTextMsgDialog");
        }
        if (openUserEasyMsg) {
            RelativeLayout.LayoutParams listparams = (RelativeLayout.LayoutParams) messageLayout.getLayoutParams();
            if (LivebcRoomState.getInstance().isAdmin()) {
                listparams.bottomMargin = (int) DensityUtils2.dpToPx(245);
            } else {
                listparams.bottomMargin = (int) DensityUtils2.dpToPx(210);
            }
            messageLayout.setLayoutParams(listparams);
            inputTextDialog.setOpenUserEasyMsg(true);
        } else {
            //快捷用户语音发言状态进行适配
            boolean isVoiceMsg = SharedPrefsUtil.getBoolean2("user_imput_voice", false);
            if (isVoiceMsg) {
                RelativeLayout.LayoutParams listparams = (RelativeLayout.LayoutParams) messageLayout.getLayoutParams();
                listparams.bottomMargin = (int) DensityUtils2.dpToPx(245);
                messageLayout.setLayoutParams(listparams);
            }
        }
    }

}
