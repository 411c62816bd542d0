/*
 * Runs the streamer's side of a live room. onCreate reads the room info and the user's profile,
 * builds the views in initViews, then calls createRoom, which registers this activity as the
 * liveRoom listener and creates the room. Room callbacks (custom, REST and text messages, errors,
 * room destruction) feed the chat list through addChatMsg, the two danmaku managers, a queue of
 * SVGA effects, the gift manager, the wish banner and the red-pocket list. A KwTimer that calls
 * onTick counts down the system red pocket and expires user red pockets. exitRoom detaches the
 * listener and is reached from the exit dialogs, from error handling and from onDestroy.
 */
package com.melnodex.oldboy.live.anchor;

import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.melnodex.common.util.CollectionUtils;
import com.melnodex.base.utils.CustomToast;
import com.melnodex.base.utils.KwTimer;
import com.melnodex.common.util.CountFormatter;
import com.melnodex.common.util.DensityUtils2;
import com.melnodex.common.util.ScreenUtils;
import com.melnodex.common.util.StringUtils;
import com.melnodex.oldboy.App;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.base.http.HttpError;
import com.melnodex.oldboy.data.global.AppState;
import com.melnodex.oldboy.data.mgr.UserManager;
import com.melnodex.oldboy.event.EventBus;
import com.melnodex.oldboy.event.model.BalanceChangeEvent;
import com.melnodex.oldboy.event.model.BaseEvent;
import com.melnodex.oldboy.event.model.PraiseEvent;
import com.melnodex.oldboy.live.common.msg.ChatMessage;
import com.melnodex.oldboy.live.common.msg.TCChatMsgListAdapter;
import com.melnodex.oldboy.live.common.widget.ControlLayerHelper;
import com.melnodex.oldboy.live.common.widget.TCInputTextMsgDialog;
import com.melnodex.oldboy.live.common.widget.danmaku.TCDanmuMgr;
import com.melnodex.oldboy.live.common.widget.like.TCHeartLayout;
import com.melnodex.oldboy.live.dialog.AllRedpocketWinnerDialog;
import com.melnodex.oldboy.live.dialog.AnchorFstListDialog;
import com.melnodex.oldboy.live.dialog.AudienceListDialog;
import com.melnodex.oldboy.live.dialog.HasJoinRedpocketDialog;
import com.melnodex.oldboy.live.dialog.UserInfoDialog;
import com.melnodex.oldboy.live.dialog.WishListDialog;
import com.melnodex.oldboy.live.dialog.WishListProgressDialog;
import com.melnodex.oldboy.live.manager.LivebcRoomState;
import com.melnodex.oldboy.live.manager.RoomConfigManager;
import com.melnodex.oldboy.live.roomutil.IMLVBLiveRoomListener;
import com.melnodex.oldboy.live.roomutil.MLVBLiveRoom;
import com.melnodex.oldboy.live.roomutil.commondef.AnchorInfo;
import com.melnodex.oldboy.live.roomutil.commondef.CreateRoomInfo;
import com.melnodex.oldboy.live.roomutil.commondef.GiftInfo;
import com.melnodex.oldboy.live.roomutil.commondef.RedPocketInfo;
import com.melnodex.oldboy.live.roomutil.commondef.SimpleUserInfo;
import com.melnodex.oldboy.live.roomutil.commondef.SysRedevlpInfo;
import com.melnodex.oldboy.log.Logger;
import com.melnodex.oldboy.network.DuoHttpRequestFactory;
import com.melnodex.oldboy.network.NetworkApi;
import com.melnodex.oldboy.network.NetworkListeners;
import com.melnodex.oldboy.network.RequestUrl;
import com.melnodex.oldboy.livebc.common.dialog.ErrorDialogFragment;
import com.melnodex.common.util.ImageUtils;
import com.melnodex.oldboy.thirdparty.gift.GiftEffect;
import com.melnodex.oldboy.thirdparty.gift.GiftListener;
import com.melnodex.oldboy.thirdparty.gift.GiftManager;
import com.melnodex.oldboy.thirdparty.umeng.AnalyticsManager;
import com.melnodex.oldboy.ui.adapter.RedPocketListAdapter;
import com.melnodex.oldboy.ui.dialog.CommonDialog;
import com.melnodex.oldboy.ui.utils.DurationFormatter;
import com.melnodex.oldboy.ui.utils.ImageLoader2;
import com.melnodex.oldboy.ui.widget.TopFadeRecyclerView;
import com.melnodex.oldboy.ui.widget.bannerViewPager.BannerViewPager;
import com.melnodex.oldboy.ui.widget.bannerViewPager.OnItemClickListener;
import com.melnodex.oldboy.ui.widget.bannerViewPager.ViewPagerAdapter;
import com.melnodex.oldboy.utils.JsonUtils2;
import com.melnodex.oldboy.utils.SharedPrefsUtil;
import com.melnodex.oldboy.utils.TextSpanUtils;
import com.melnodex.ui.widget.CircleImageView;
import com.opensource.svgaplayer.SVGACallback;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;
import com.tencent.rtmp.TXLog;

import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import com.melnodex.oldboy.utils.JsonUtils;
import master.flame.danmaku.controller.IDanmakuView;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * Base activity for the streaming host. It is its own room listener, click listener, chat-input
 * listener and timer tick listener, so all of those events come back into this one object.
 */
public class TCBaseAnchorActivity extends FragmentActivity implements IMLVBLiveRoomListener, View.OnClickListener, TCInputTextMsgDialog.InputListener, KwTimer.TickListener {
    private static final String TAG = TCBaseAnchorActivity.class.getSimpleName();
    /**
     * Set once showForbidDialog has shown its notice. After that, onError, the createRoom error
     * callback and onRoomDestroy return early, so a ban notice is not covered by a second error or
     * exit dialog.
     */
    private boolean forbidden;

    /**
     * Shared room instance, assigned in onCreate from MLVBLiveRoom.sharedInstance. It must be set
     * before initViews and createRoom run, and every send, create and exit call goes through it.
     */
    protected MLVBLiveRoom liveRoom;

    /**
     * True while one SVGA effect is being decoded or played. playSvga checks it to decide between
     * playing an effect now and adding it to svgaQueue.
     */
    private boolean svgaPlaying = false;
    /**
     * FIFO of effect URLs that arrived while another effect was playing. New URLs are appended at
     * the end, and playNextSvga takes from index 0.
     */
    private List<String> svgaQueue = new ArrayList<>();

    private SVGAParser svgaParser;
    private SVGAImageView svgaView;
    private TextView netErrorTv;
    private CreateRoomInfo roomInfo;
    private LinearLayoutManager chatLayoutManager;/*最新消息显示在底部，竖直方向排列的layout*/
    /**
     * Created in onCreate before initViews and handed to TCChatMsgListAdapter. Adapter remove and
     * addData calls therefore change this same list, which addChatMsg and the chat click handler
     * read directly.
     */
    private ArrayList<ChatMessage> chatMsgs;/*缓存聊天消息列表*/
    protected long lastMsgTime = 0;
    private ErrorDialogFragment loadingDialog;/*创建直播间失败对话框*/
    /**
     * Filled from the current user's suid text. Every incoming message callback compares roomId
     * against it and ignores messages for any other room.
     */
    private String userId;/*主播Id*/
    private String avatarUrl;/*主播头像*/
    private String nickname;/*主播姓名*/
    private TCChatMsgListAdapter chatAdapter;
    private TopFadeRecyclerView chatRecycler;
    private TCDanmuMgr danmuMgr;/*弹幕管理器*/
    private TCDanmuMgr adminDanmuMgr;/*管理员弹幕管理器*/
    private TCHeartLayout heartLayout;/*点赞的桃心动画*/
    private TCHeartLayout praiseHeartLayout;/*点赞头像的桃心动画*/
    protected ControlLayerHelper controlLayer;
    protected Handler mainHandler = new Handler(Looper.getMainLooper());
    private RecyclerView redPocketRecycler;
    private RedPocketListAdapter redPocketAdapter;
    /**
     * Backing list of redPocketAdapter. redPocketAdapter.addData and remove change it in place,
     * and onTick and updateRedPocketJoinCount iterate it directly, so all of them see the same
     * entries.
     */
    private List<RedPocketInfo> redPockets = new ArrayList<>();
    private SysRedevlpInfo sysRedPocketInfo;
    /**
     * Seconds left before the system red pocket may be sent. createRoom sets it from
     * begin_time_allowed, and onTick lowers it by one per tick until it reaches zero.
     */
    private long countdownSeconds;
    /**
     * False while the system red-pocket countdown is still running. onTick stops decrementing
     * countdownSeconds once this is true, and createRoom sets it true at once when there is no
     * system red pocket with a positive max_amt.
     */
    private boolean sysRedPocketReady;
    private View wishSetView;
    private TextView giftProcessTv;
    /**
     * Pages of the wish banner. The list instance stays the same once created and is cleared and
     * refilled on every update, because wishPagerAdapter keeps the reference it was built with.
     */
    private List<View> wishViews;
    private ViewPagerAdapter wishPagerAdapter;
    private BannerViewPager bannerViewPager;
    /*礼物控制*/
    private GiftManager giftManager;
    protected long lastPraiseTime = 0;
    public boolean cameraEnabled = true;
    /**
     * Wall-clock millis taken at the end of onCreate. onDestroy uses it to report how long the
     * stream lasted, in whole minutes.
     */
    private long startTime;
    /**
     * Ticks call back into onTick. It is started after a successful createRoom when a system red
     * pocket is pending, and restarted when the first user red pocket arrives.
     */
    private KwTimer countdownTimer = new KwTimer(this);
    private TextView attentionTv;
    private View fstLayout;
    private ImageView headIcon;
    private TextView praiseCountTv;
    private TextView membersTv;
    private View closeBtn;
    /**
     * Sets up a vertical list of active red pockets. Child clicks either dismiss an entry or open
     * a dialog chosen by the red pocket's status.
     */
    private void initRedPocketList() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        redPocketRecycler.setLayoutManager(layoutManager);
        redPocketAdapter = new RedPocketListAdapter(redPockets);
        redPocketRecycler.setAdapter(redPocketAdapter);
        redPocketAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // The position is checked against the backing list so that a click arriving after
                // an entry was removed does not index past the end.
                if (position > redPockets.size() - 1 || position < 0) return;
                if (view.getId() == R.id.iv_close) {
                    redPocketAdapter.remove(position);
                } else if (view.getId() == R.id.iv_red_pocket) {
                    final RedPocketInfo redPocketInfo = redPockets.get(position);
                    // Status 2 is the value reportRedPocketExpired writes on a successful settle.
                    // Such red pockets open the winners dialog by id, and all others open the
                    // joined dialog with the full info.
                    if (redPocketInfo.status == 2) {
                        AllRedpocketWinnerDialog.newInstance(redPocketInfo.id)
                                .show(getSupportFragmentManager(), "AllRedpocketWinnerDialog");
                    } else {
                        HasJoinRedpocketDialog.newInstance(redPocketInfo)
                                .show(getSupportFragmentManager(), "HasJoinRedpocketDialog");
                    }
                }
            }
        });
    }

    /**
     * 加载头像
     *
     * @param headIcon {@link ImageView}
     * @param pusherId 主播头像地址
     */
    private void loadHeadIcon(ImageView headIcon, String pusherId) {
        // The second argument is passed straight to ImageUtils as the image source, and the caller
        // supplies the avatar URL. R.drawable.face is the placeholder.
        ImageUtils.loadImage(this, headIcon, pusherId, R.drawable.face);
    }

    protected LinearLayout avatarLayout;
    private List<SimpleUserInfo> avatarUsers = new ArrayList<>();

    /**
     * Shows the contributor avatars in a horizontal strip. The strip is only rebuilt when the
     * incoming list differs from the cached avatarUsers, either in size or in the suid at some
     * position, which avoids reloading images on every rank push with unchanged order.
     */
    private void showAvatarList(List<SimpleUserInfo> avatarList) {
        if (avatarUsers == null) {
            avatarUsers = new ArrayList<>();
        }
        // Lists of equal length are compared position by position on suid. Lists of different
        // length always fall through to a rebuild.
        if (avatarUsers.size() == avatarList.size()) {
            boolean change = false;
            for (int i = 0; i < avatarUsers.size(); i++) {
                if (avatarUsers.get(i).suid != avatarList.get(i).suid) {
                    change = true;
                    break;
                }
            }
            if (!change) return;
        }

        // The cache is copied rather than replaced, so the list passed in can change later without
        // affecting the cached state.
        avatarUsers.clear();
        avatarUsers.addAll(avatarList);

        avatarLayout.removeAllViews();

        // Views are added from the last index down to 0, so the top-ranked user (index 0) is added
        // last and ends up rightmost. Indexes 0 to 3 get distinct ring backgrounds, and every
        // index after that shares bg_default.
        for (int i = avatarUsers.size() - 1; i >= 0; i--) {
            SimpleUserInfo avatarUser = avatarUsers.get(i);
            CircleImageView avatarIv = new CircleImageView(this);
            avatarIv.setPadding(1, 1, 1, 1);
            if (i == 0) {
                avatarIv.setBackgroundResource(R.drawable.first_line);
            } else if (i == 1) {
                avatarIv.setBackgroundResource(R.drawable.second_line);
            } else if (i == 2) {
                avatarIv.setBackgroundResource(R.drawable.third_line);
            } else if (i == 3) {
                avatarIv.setBackgroundResource(R.drawable.forth_line);
            } else {
                avatarIv.setBackgroundResource(R.drawable.bg_default);
            }
            ImageLoader2.loadWithPlaceholder(App.getContext(), avatarUser.upic, avatarIv, R.drawable.icon_author);
            avatarLayout.addView(avatarIv);
            // addView without explicit params makes LinearLayout generate
            // LinearLayout.LayoutParams, which is why this cast holds. The size is set to 30dp
            // after the view is added.
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) avatarIv.getLayoutParams();
            lp.width = (int) DensityUtils2.dp2px(30);
            lp.height = (int) DensityUtils2.dp2px(30);
            // Every avatar except the first one added (the last index) gets a -5dp start margin,
            // so the circles overlap. With three users, the views for indexes 1 and 0 each overlap
            // the previous one by 5dp.
            if (i != avatarUsers.size() - 1)
                lp.setMarginStart(-(int) DensityUtils2.dp2px(5));
            avatarIv.setLayoutParams(lp);
        }
    }

    /**
     * SDK错误回调
     */
    @Override
    public void onError(int errorCode, String errorMsg, Bundle extraInfo) {
        // Error code -7 only clears ImageUtils' image state and returns. It never reaches the
        // forbidden check, analytics or the error dialog.
        if (errorCode == -7) {
            ImageUtils.clearImage(this);
            return;
        }
        if (forbidden) return;
        AnalyticsManager.Ins_Analytics.sendEvent("streamer_push_error", errorMsg);
        // showErrorDialog also exits the room, so any SDK error that is not filtered out above
        // ends the stream.
        showErrorDialog(errorCode, errorMsg);
    }

    @Override
    public void onWarning(int warningCode, String warningMsg, Bundle extraInfo) {
    }

    @Override
    public void onDebugLog(String line) {
        Log.d(TAG, line);
    }

    /**
     * Syncs the wish banner with the latest gift list and ends in one of three states. An empty
     * list shows the set-wish view with the invite text. A list where every gift is complete shows
     * the set-wish view with the completion text. Otherwise the banner shows one page per
     * unfinished gift.
     */
    private void updateWishList(List<GiftInfo> gifts) {
        if (CollectionUtils.isEmpty(gifts)) {
            bannerViewPager.setVisibility(View.GONE);
            wishSetView.setVisibility(View.VISIBLE);
            giftProcessTv.setText("心愿礼物\n来许愿!");
            return;
        }

        List<GiftInfo> incompletePushGifts = new ArrayList<>();
        for (int i = 0; i < gifts.size(); i++) {
            GiftInfo gift = gifts.get(i);
            // A gift counts as unfinished only while get_count is below need_count. For example, 5
            // of 5 is complete and 4 of 5 is not.
            if (gift.get_count < gift.need_count) {
                incompletePushGifts.add(gift);
            }
        }
        if (CollectionUtils.isEmpty(incompletePushGifts)) {
            bannerViewPager.setVisibility(View.GONE);
            wishSetView.setVisibility(View.VISIBLE);
            giftProcessTv.setText("心愿达成\n开启下一轮");
            // The completion analytics event is sent at most once for the life of this activity,
            // even if several updates report all wishes met.
            if (!wishCompleteSent) {
                wishCompleteSent = true;
                AnalyticsManager.Ins_Analytics.sendEvent("EVENT_WISH_COMPLETE");
            }
            return;
        }
        // Branch for at least one unfinished gift: the banner replaces the set-wish view.
        bannerViewPager.setVisibility(View.VISIBLE);
        wishSetView.setVisibility(View.GONE);
        if (wishViews == null) {
            wishViews = new ArrayList<>();
        }
        // The page list is emptied and the adapter told before new pages are inflated, so the
        // pager never holds views that are about to be discarded.
        wishViews.clear();
        if (wishPagerAdapter != null) {
            wishPagerAdapter.notifyDataSetChanged();
        }
        for (int i = 0; i < incompletePushGifts.size(); i++) {
            GiftInfo gift = incompletePushGifts.get(i);
            View view = LayoutInflater.from(this).inflate(R.layout.wish_list_item, bannerViewPager, false);
            ImageView giftIv = view.findViewById(R.id.iv_gift);
            ImageLoader2.load(gift.thumb, giftIv);
            TextView textView = (TextView) view.findViewById(R.id.tv_gift_process);
            // %2d pads need_count to width two. For example, get_count 3 and need_count 10 gives
            // "3/10", while 3 and 5 gives "3/ 5". The get_count text is then highlighted in the
            // theme colour.
            String finalText = String.format("心愿礼物\n%d/%2d", gift.get_count, gift.need_count);
            textView.setText(TextSpanUtils.createHighlightSpannable(finalText, "" + gift.get_count,
                    getResources().getColor(R.color.theme_color), 0, false));
            wishViews.add(view);
        }
        // The adapter is created once around wishViews. Later updates reuse it and only notify it,
        // because the list it holds is the same instance that was just refilled.
        if (wishPagerAdapter == null) {
            wishPagerAdapter = new ViewPagerAdapter(wishViews, new OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) { //点击礼物时间监听
                    WishListProgressDialog.newInstance(true)
                            .show(getSupportFragmentManager(), "WishListProgressDialog");
                    AnalyticsManager.Ins_Analytics.sendEvent("EVENT_STREAMER_SEE_WISH_PROGRESS");
                }
            });
            // Auto rolling is turned off before the adapter is attached, so the banner only moves
            // when swiped.
            bannerViewPager.setAutoRolling(false);
            bannerViewPager.setAdapter(wishPagerAdapter);
        } else {
            wishPagerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Looks up and wires every view, then builds the helpers: SVGA parser, red-pocket list,
     * control layer, chat list, gift manager and the two danmaku managers. The chat adapter needs
     * chatMsgs, so onCreate creates that list before calling this method.
     */
    protected void initViews() {
        /*记录当前主播的suid*/
        LivebcRoomState.getInstance().setStreamerSuid(UserManager.getInstance().getSuid());

        // The root consumes every touch by returning true, so no touch passes beyond the root of
        // this screen.
        findViewById(R.id.rl_root).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        closeBtn = findViewById(R.id.btn_close);/*关闭按钮控件*/
        giftProcessTv = (TextView) findViewById(R.id.tv_gift_process);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) closeBtn.getLayoutParams();
        // The close button's top margin is the status bar height minus 3dp.
        layoutParams.topMargin = (int) (ScreenUtils.getStatusBarHeight() - DensityUtils2.dp2px(3));
        closeBtn.setLayoutParams(layoutParams);
        bannerViewPager = findViewById(R.id.wish_list);
        wishSetView = findViewById(R.id.rl_set_wish);
        wishSetView.setOnClickListener(this);
        // The shared parser is set up once here with a 600 by 600 frame size. svgaView is set to
        // one loop, so each queued effect plays a single time.
        svgaParser = SVGAParser.Companion.shareParser();
        svgaParser.init(this);
        svgaParser.setFrameSize(600, 600);
        svgaView = findViewById(R.id.svga_view);
        svgaView.setLoops(1);
        svgaView.setCallback(new SVGACallback() {
            @Override
            public void c() { //播放完成
                Logger.debug(TAG, "decode play finish");
                svgaView.m();
                svgaPlaying = false;
                playNextSvga();
            }

            @Override
            public void onStep(int frame, double percentage) {

            }

            @Override
            public void b() {

            }

            @Override
            public void onPause() {

            }
        });
        avatarLayout = (LinearLayout) findViewById(R.id.anchor_rv_avatar);
        avatarLayout.setOnClickListener(this);
        headIcon = (ImageView) findViewById(R.id.anchor_iv_head_icon);/*设置主播头像*/
        loadHeadIcon(headIcon, UserManager.getInstance().getAvatarUrl());
        ((TextView) findViewById(R.id.anchor_name)).setText(UserManager.getInstance().getName());
        fstLayout = findViewById(R.id.fl_fst);
        fstLayout.setVisibility(View.GONE);
        // The follow button and the fan-group layout are hidden on the streamer's screen, while
        // the fan-group icon is shown and opens the streamer's fan-group dialog when clicked.
        attentionTv = (TextView) findViewById(R.id.attention_tv);
        attentionTv.setVisibility(View.GONE);
        netErrorTv = (TextView) findViewById(R.id.livepusher_tv_net_error_warning);/*设置网络警告控件*/
        ImageView fstIv = (ImageView) findViewById(R.id.iv_streamer_fst);
        fstIv.setVisibility(View.VISIBLE);
        fstIv.setOnClickListener(this);
        redPocketRecycler = findViewById(R.id.rv_red_pocket);
        initRedPocketList();
        /*界面交互控件*/
        RelativeLayout controlLayout = (RelativeLayout) findViewById(R.id.anchor_rl_controllLayer);
        controlLayer = new ControlLayerHelper(this);
        controlLayer.attach(controlLayout);

        /*点赞*/
        praiseCountTv = (TextView) findViewById(R.id.tv_praise_count);
        praiseCountTv.setText("点赞 " + CountFormatter.format(0));
        membersTv = (TextView) findViewById(R.id.tv_members);
        membersTv.setText("0");
        membersTv.setOnClickListener(this);

        chatRecycler = (TopFadeRecyclerView) findViewById(R.id.im_msg_listview);
        chatLayoutManager = new LinearLayoutManager(this);
        chatLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        chatRecycler.setLayoutManager(chatLayoutManager);
        // A 100px fading edge at the top of the chat list, which scrolls to its newest item at the
        // bottom.
        chatRecycler.setVerticalFadingEdgeEnabled(true);
        chatRecycler.setFadingEdgeLength(100);

        heartLayout = (TCHeartLayout) findViewById(R.id.heart_layout);

        praiseHeartLayout = (TCHeartLayout) findViewById(R.id.heart_layout2);
        // Auto hide is disabled on the second heart layout, which addPraiseMsg uses for viewers'
        // likes.
        praiseHeartLayout.setAutoHide(false);

        LinearLayout giftsLayout = (LinearLayout) findViewById(R.id.ll_gift_parent);
        giftManager = new GiftManager(this);
        giftManager.attach(giftsLayout, 2)
                .setAutoPlay(true)
                .setListener(new GiftListener());
        // The adapter wraps chatMsgs itself, not a copy. This lets addChatMsg and the click
        // handler below index chatMsgs with adapter positions.
        chatAdapter = new TCChatMsgListAdapter(this, chatMsgs);
        chatRecycler.setAdapter(chatAdapter);
        chatAdapter.refreshSenderName();
        chatAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                if (position < 0 || position >= chatMsgs.size()) {
                    return;
                }
                ChatMessage chatMsg = chatMsgs.get(position);
                // Type 10 is what addSystemMsg uses, and those messages carry no user info.
                // Skipping them avoids opening a user dialog with no sender.
                if (chatMsg == null || chatMsg.getType() == 10)
                    return;
                UserInfoDialog.newInstance(chatMsg.getUserInfo().suid)
                        .show(getSupportFragmentManager(), "UserInfoDialog");
            }
        });
        /*弹幕*/
        IDanmakuView danmakuView = (IDanmakuView) findViewById(R.id.anchor_danmaku_view);
        danmuMgr = new TCDanmuMgr(this);
        danmuMgr.attachView(danmakuView);

        // The admin danmaku view is made visible here and gets its own manager, built with extra
        // arguments 5 and 1.8. onSend and addChatTextMsg send admin danmaku through it.
        IDanmakuView adminDanmakuView = (IDanmakuView) findViewById(R.id.admin_danmaku_view);
        adminDanmakuView.setVisibility(View.VISIBLE);
        adminDanmuMgr = new TCDanmuMgr(this, 5, (float) 1.8);
        adminDanmuMgr.attachView(adminDanmakuView);
    }

    /**
     * Takes the oldest queued effect URL and plays it. It is called when a play finishes or a
     * decode fails, so after any effect ends the queue moves on by one.
     */
    private void playNextSvga() {
        if (CollectionUtils.isEmpty(svgaQueue)) {
            Logger.debug(TAG, "没有下一个啦");
            return;
        }
        Logger.debug(TAG, "展示下一个");
        String url = svgaQueue.get(0);
        svgaQueue.remove(0);
        playSvga(url);
    }

    /**
     * Plays an SVGA effect only when the URL ends in ".svga"; other URLs are ignored. If an effect
     * is already playing, the URL is queued instead of played. Otherwise the playing flag is set
     * before decoding starts, so a second gift that arrives during the decode is queued too.
     */
    private void playSvga(String svga) {
        try {
            if (StringUtils.isEmpty(svga)) return;
            if (svga.endsWith(".svga")) { //播放
                Logger.debug(TAG, "url:" + svga);
                if (svgaPlaying) {
                    Logger.debug(TAG, "正在展示中:" + svga);
                    svgaQueue.add(svga);
                    return;
                }
                Logger.debug(TAG, "decode 开始:");
                svgaPlaying = true;
                // On success the decoded entity is set on the view and y() is called on it. On
                // failure the flag is cleared and the queue moves to the next entry, so one bad
                // file does not stop the queue.
                svgaParser.decodeFromURL(new URL(svga), new SVGAParser.ParseCompletion() {
                    @Override
                    public void onComplete(SVGAVideoEntity svgaVideoEntity) {
                        Logger.debug(TAG, "decode complete:");
                        svgaView.setVideoItem(svgaVideoEntity);
                        svgaView.y();
                    }

                    @Override
                    public void onError() {
                        svgaPlaying = false;
                        playNextSvga();
                        Logger.debug(TAG, "decode onError:");
                    }
                }, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 信令消息回调
     *
     * @param roomId    房间号
     * @param sender    消息发送者
     * @param cmd       信令类型
     * @param message   消息内容
     */
    @Override
    public void onRecvRoomCustomMsg(String roomId, SimpleUserInfo sender, String cmd, String message) {
        // Ignores custom messages for any room other than the one keyed by this streamer's suid.
        if (!roomId.equals(userId))
            return;
        switch (cmd) {
            case "upgrade": //用户级别升级
                addUpgradeMsg(sender);
                break;
            case "fst_upgrade": //用户粉丝团升级
                addFstUpgradeMsg(sender);
                break;
            case "dianzan": //用户点赞
                addPraiseMsg(sender);
                break;
            // Builds a type 23 chat line. The REST "wheel_chance" case in onRecvRESTCustomMsg
            // builds the same kind of line.
            case "wheel_chance":
                ChatMessage msg1 = new ChatMessage();
                msg1.setUserInfo(sender);
                msg1.setContent("获得抽奖次数+1");
                msg1.setType(23);
                addChatMsg(msg1);
                break;
            default:
                break;
        }
    }

    /**
     * REST API 透传消息回调
     *
     * @param roomId    房间号
     * @param sender    消息发送者
     * @param cmd       信令类型
     * @param message   消息内容
     */
    @Override
    public void onRecvRESTCustomMsg(String roomId, SimpleUserInfo sender, String cmd, String message) {
        if (!roomId.equals(userId))
            return;
        ChatMessage msg = new ChatMessage();
        msg.setUserInfo(sender);
        Exception e;
        switch (cmd) {
            case "enter": //用户加入房间
                msg.setContent("进入直播间");
                msg.setType(1);
                addChatMsg(msg);
                // Viewers with fst_grade 7 or higher also trigger a fan-group danmaku when they
                // enter; viewers below 7 only get the chat line.
                if (sender.fst_grade >= 7) {
                    showDanmu(sender, "进入直播间");
                }
                break;
            case "exit": //用户退出房间
                msg.setContent("离开直播间");
                msg.setType(2);
                addChatMsg(msg);
                break;
            case "rank": //贡献大榜单
                // The payload is an object holding a "rank" array and a "total_member" count. If
                // parsing fails, message keeps its raw value and is parsed as a list below.
                try {
                    JSONObject jsonObject = new JSONObject(message);
                    message = JsonUtils.getJSONArray(jsonObject, "rank").toString();
                    int totalMember = JsonUtils.getIntOrDefault(jsonObject, "total_member", 0);
                    membersTv.setText(CountFormatter.format(totalMember));
                } catch (Exception e1) {

                }
                // A non-empty rank refreshes the avatar strip through its change check. An empty
                // or unparsable rank clears both the views and the cache, so the next non-empty
                // rank forces a rebuild.
                List<SimpleUserInfo> rankList = JsonUtils2.parseList(message, SimpleUserInfo.class);
                if (!CollectionUtils.isEmpty(rankList)) {
                    showAvatarList(rankList);
                } else {
                    avatarLayout.removeAllViews();
                    avatarUsers.clear();
                }
                break;
            case "total_dz": //点赞总数
                // The payload is the full like total as decimal text, shown through
                // CountFormatter.
                praiseCountTv.setText("点赞 " + CountFormatter.format(Integer.parseInt(message)));
                break;
            case "warn": //警示
                showWarningDialog(message);
                break;
            case "forbid": //封号
                showForbidDialog(message);
                break;
            case "set_admin": //设置为管理员
                msg.setContent(sender.name + " 被主播设置为管理员");
                msg.setType(8);
                addChatMsg(msg);
                break;
            case "del_admin": //取消管理员
                msg.setContent(sender.name + " 被取消管理员身份");
                msg.setType(8);
                addChatMsg(msg);
                break;
            case "mute": //禁言
                // The payload is a duration in seconds, multiplied by 1000 for DurationFormatter.
                // For example, 600 gives the formatted text for 600000 ms. The special values -1
                // and -2 replace that text with fixed strings.
                int muteDuration = Integer.parseInt(message);
                String content = " 被禁言" + DurationFormatter.format(muteDuration * 1000);
                if (muteDuration == -1) {
                    content = " 被本场禁言";
                } else if (muteDuration == -2) {
                    content = " 被永久禁言";
                }
                msg.setContent(sender.name + content);
                msg.setType(4);
                addChatMsg(msg);
                // Mute and cancel_mute call updateAdminList with code 1001, passing false and true
                // respectively. Kickout and cancel_kickout below do the same with code 1003.
                UserManager.getInstance().updateAdminList(false, sender.suid, 1001);
                break;
            case "cancel_mute": //解除禁言
                msg.setContent(sender.name + " 解除禁言");
                msg.setType(5);
                addChatMsg(msg);
                UserManager.getInstance().updateAdminList(true, sender.suid, 1001);
                break;
            case "block": //房间拉黑
                // If the blocked suid is this user's own, the activity finishes, a toast is shown
                // and the method returns without adding a chat line.
                if (sender.suid == UserManager.getInstance().getSuid()) {
                    finish();
                    CustomToast.show("您被主播拉黑");
                    return;
                }
                msg.setContent(sender.name + " 被主播拉黑");
                msg.setType(7);
                addChatMsg(msg);
                break;
            case "kickout": //踢出房间
                // Unlike block, kickout still reaches updateAdminList after finishing when the
                // target is this user's own suid.
                if (sender.suid == UserManager.getInstance().getSuid()) {
                    finish();
                    CustomToast.show("您被踢出直播间");
                } else {
                    msg.setContent(sender.name + " 被踢出直播间");
                    msg.setType(6);
                    addChatMsg(msg);
                }
                UserManager.getInstance().updateAdminList(false, sender.suid, 1003);
                break;
            case "cancel_kickout": //取消踢出房间
                UserManager.getInstance().updateAdminList(true, sender.suid, 1003);
                break;
            case "follow": //关注主播
                msg.setContent("关注了主播");
                msg.setType(9);
                addChatMsg(msg);
                break;
            case "share": //分享直播
                msg.setContent("分享了直播间");
                msg.setType(11);
                addChatMsg(msg);
                break;
            case "gift": //赠送礼物
                // The payload is a GiftInfo. Id 10020 only adds a type 16 chat line and returns
                // before any gift effect or SVGA. Id 10019 gets its own text but otherwise goes
                // through the normal gift path.
                GiftInfo giftInfo = JsonUtils2.parseObject(message, GiftInfo.class);
                if (giftInfo.id == 10020) {
                    msg.setContent("加入粉丝团");
                    msg.setType(16);
                    addChatMsg(msg);
                    return;
                }
                if (giftInfo.id == 10019) {
                    msg.setContent("点亮了粉丝灯牌");
                } else {
                    msg.setContent("送出了" + giftInfo.name);
                }

                GiftEffect gift = new GiftEffect();
                gift.setId(giftInfo.id + "")
                        .setName(giftInfo.name)
                        .setAmount(giftInfo.amt)
                        .setUrl(giftInfo.url)
                        .setUid(sender.suid + "")
                        .setUname(sender.name)
                        .setUpic(sender.upic)
                        .setTime(System.currentTimeMillis())
                        .setShowAnimation(false);

                // Every other gift is queued in the gift manager with its animation flag off, and
                // its SVGA plays only when the key_gift_effect_enable preference is true, which is
                // the default.
                giftManager.add(gift);
                if (SharedPrefsUtil.getBoolean("key_gift_effect_enable", true)) {
                    playSvga(giftInfo.url);
                }
                msg.setType(13);
                addChatMsg(msg);

                break;
            case "wish_list_update": //心愿列表更新
                List<GiftInfo> giftInfos = JsonUtils2.parseList(message, GiftInfo.class);
                updateWishList(giftInfos);
                break;
            case "wheel_chance":
                msg.setContent("获得抽奖次数+1");
                msg.setType(23);
                addChatMsg(msg);
                break;
            case "redevlp_start": //开始抢红包
                try {
                    JSONObject jsonObject = new JSONObject(message);
                    // The payload holds a "redevlp" object; the "pending_sys_redevlp" lookup
                    // result is not kept. A parsed red pocket is inserted at the top of the list.
                    String redevlp = JsonUtils.getString(jsonObject, "redevlp");
                    JsonUtils.getJSONObject(jsonObject, "pending_sys_redevlp");
                    //普通红包
                    RedPocketInfo redPocketInfo = JsonUtils2.parseObject(redevlp, RedPocketInfo.class);
                    if (redPocketInfo != null) {
                        redPocketAdapter.addData(0, redPocketInfo);
                        // When this insert made the list size exactly one, the timer is stopped
                        // and restarted at 1000 so that onTick runs for the new countdown. Later
                        // red pockets rely on the timer already running.
                        if (redPockets.size() == 1) {
                            countdownTimer.stop();
                            countdownTimer.start(1000L);
                        }
                    }
                    if (redPocketInfo.from_uinfo == null) return;
                    HashMap<String, String> map = new HashMap<>();
                    // The analytics map is keyed by the sender's suid, with the current member
                    // count text as the value.
                    map.put(redPocketInfo.from_uinfo.suid + "", membersTv.getText().toString());
                    AnalyticsManager.Ins_Analytics.sendEvent("lbc_audienc_send_red", map);

                    msg.setUserInfo(redPocketInfo.from_uinfo);
                    // The chat line shows the total value as shares times amt_each. For example,
                    // 10 shares of 100 each shows 1000.
                    msg.setContent(String.format("送出了价值%d戏币的红包", redPocketInfo.shares * redPocketInfo.amt_each));
                    msg.setType(15);
                    addChatMsg(msg);
                    return;
                } catch (Exception e1) {
                    e = e1;
                }
                break;
            case "update_redevlp_members":
                try {
                    JSONObject jsonObject = new JSONObject(message);
                    // Updates the join_count of the red pocket with this id and posts a type 17
                    // chat line. A parse failure skips both.
                    int idRedevlp = JsonUtils.getInt(jsonObject, "id_redevlp");
                    int num = JsonUtils.getIntOrDefault(jsonObject, "join_count", 0);
                    updateRedPocketJoinCount(idRedevlp, num);

                    msg.setContent("参与了抢红包");
                    msg.setType(17);
                    addChatMsg(msg);
                    return;
                } catch (Exception e1) {
                    e = e1;
                }
                break;
            case "redevlp_settle": //红包结算
                try {
                    JSONObject jsonObject = new JSONObject(message);
                    String users = JsonUtils.getString(jsonObject, "winner_list");
                    List<SimpleUserInfo> userInfos = JsonUtils2.parseList(users, SimpleUserInfo.class);
                    String redPocket = JsonUtils.getString(jsonObject, "redevlp");
                    RedPocketInfo redPocketInfo = JsonUtils2.parseObject(redPocket, RedPocketInfo.class);
                    int size = CollectionUtils.isEmpty(userInfos) ? 0 : userInfos.size();
                    // When the settled red pocket was sent by this streamer, the unclaimed part is
                    // added back to the local balance. For example, amt_each 50, shares 10 and 7
                    // winners gives 50 times 3, which is 150. The new balance is then posted as a
                    // BalanceChangeEvent.
                    if (redPocketInfo.from == UserManager.getInstance().getSuid()) {
                        /*领取主播自己的红包*/
                        int leftXcoin = redPocketInfo.amt_each * (redPocketInfo.shares - size);
                        int changed = UserManager.getInstance().getUserData().getXcoin() + leftXcoin;
                        UserManager.getInstance().getUserData().setXcoin(changed);
                        EventBus.post(new BalanceChangeEvent(changed));
                    }
                    return;
                } catch (Exception e2) {
                    e2.printStackTrace();
                    return;
                }
            default:
                break;
        }
    }

    /**
     * EventBus delivers on the main thread. Only PraiseEvent is handled, by posting a like line
     * attributed to the current user with their name, suid, avatar and grade.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BaseEvent event) {
        if (event instanceof PraiseEvent) {
            SimpleUserInfo userInfo = new SimpleUserInfo(UserManager.getInstance().getName(),
                    UserManager.getInstance().getSuid(), UserManager.getInstance().getAvatarUrl());
            userInfo.grade = UserManager.getInstance().getGrade();
            addPraiseMsg(userInfo);
        }
    }

    /**
     * 文本消息回调
     *
     * @param roomId    房间号
     * @param sender    消息发送者
     * @param message   消息内容
     */
    @Override
    public void onRecvRoomTextMsg(String roomId, SimpleUserInfo sender, String message) {
        // Plain room chat is only shown when it belongs to this streamer's room.
        if (!roomId.equals(userId))/*收到的是房间群消息，不是本主播不处理*/
            return;
        addChatTextMsg(sender, message);
    }

    /**
     * Reports an expired red pocket to the settle endpoint with the streamer suid and the red
     * pocket id. On a successful response the entry's status becomes 2, which switches its click
     * in the list to the winners dialog. Errors are ignored, so on failure the status stays
     * unchanged.
     */
    private void reportRedPocketExpired(final RedPocketInfo redPocketInfo) {
        RequestUrl request = NetworkApi.livebcSettleRedevlp();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("streamer_suid", UserManager.getInstance().getSuid());
            jsonObject.put("id_redevlp", redPocketInfo.id);
        } catch (Exception e) {

        }
        DuoHttpRequestFactory.getInstance().asyncJsonPostEncrypt(request, jsonObject, new
                NetworkListeners.RemoteListener<JSONObject>() {
                    @Override
                    public void onRemoteStart() {

                    }

                    @Override
                    public void onRemoteResult(JSONObject data) {
                        redPocketInfo.status = 2;
                    }
                }, new NetworkListeners.ErrorListener() {
                    @Override
                    public void onError(HttpError error) {
                    }
                });
    }

    /**
     * 收到点赞消息
     *
     * @param userInfo 消息发送者的用户信息
     */
    protected void addPraiseMsg(SimpleUserInfo userInfo) {
        ChatMessage msg = new ChatMessage();
        msg.setUserInfo(userInfo);
        if (TextUtils.isEmpty(userInfo.name)) {
            msg.setContent("点赞了");
        } else {
            msg.setContent("点赞了");
        }
        // addChatMsg then merges this line with an earlier enter or like line from the same user.
        if (praiseHeartLayout != null && userInfo.suid != UserManager.getInstance().getSuid())
            praiseHeartLayout.addHeart();
        msg.setType(3);
        addChatMsg(msg);
    }

    /**
     * With isCloseByError false the dialog asks for confirmation, and only the positive button
     * exits the room, finishes and opens the finish screen. With true the room is exited right
     * away, before the dialog appears, and the single button only finishes and opens the finish
     * screen.
     */
    public void showExitDialog(String title, Boolean isCloseByError) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.ConfirmDialogStyle);
        builder.setCancelable(true);
        builder.setTitle(title);

        if (!isCloseByError) {
            builder.setPositiveButton("结束直播", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    exitRoom();
                    finish();
                    gotoFinishDetail();
                }
            });
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        } else {
            exitRoom();
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    finish();
                    gotoFinishDetail();
                }
            });
        }
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();
        // Outside touches are disabled after show(), on the dialog already created, so only the
        // buttons or the back key close it.
        alertDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Shows the network warning for 5 seconds. The early return while it is visible means repeated
     * warnings do not post overlapping hide callbacks.
     */
    private void showNetWarning() {
        if (netErrorTv.getVisibility() == View.VISIBLE)
            return;
        netErrorTv.setVisibility(View.VISIBLE);
        netErrorTv.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (netErrorTv != null) {
                    netErrorTv.setVisibility(View.GONE);
                }
            }
        }, 5000);
    }

    @Override
    public void onInputClosed(boolean hidden) {
    }

    @Override
    public void onSend(String msg, boolean danmaku) {
        if (0 == msg.length()) {
            return;
        }
        try {
            // Length is measured in UTF-8 bytes, not characters. For example, 60 CJK characters
            // take 180 bytes and are rejected, while 160 ASCII characters are accepted.
            byte[] bytes = msg.getBytes("utf8");
            if (bytes.length > 160) {
                Toast.makeText(this, "请输入内容", Toast.LENGTH_SHORT).show();
                return;
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return;
        }

        ChatMessage entity = new ChatMessage();

        SimpleUserInfo info = new SimpleUserInfo();
        info.suid = UserManager.getInstance().getSuid();
        info.name = "我:";
        entity.setUserInfo(info);

        entity.setContent(msg);
        entity.setType(0);
        addChatMsg(entity);

        if (danmaku && null != adminDanmuMgr) {
            adminDanmuMgr.sendDanmu(UserManager.getInstance().getAvatarUrl(), "", msg, TCDanmuMgr.DANMU_TYPE_ADMIN);
        }

        liveRoom.sendRoomTextMsg(danmaku, msg, new IMLVBLiveRoomListener.SendRoomTextMsgCallback() {
            @Override
            public void onError(int errId, String errInfo) {
                Log.d(TAG, "sendRoomTextMsg error:");
            }

            @Override
            public void onSuccess() {
                Log.d(TAG, "sendRoomTextMsg success:");
            }
        });
    }


    /**
     * Every chat line goes through here, and the work runs on the UI thread, so it can be called
     * from any callback thread. Chat order is kept by adding at the end and scrolling to the last
     * item.
     */
    private void addChatMsg(final ChatMessage msg) {/*缓存消息并显示到消息列表中*/
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Once the list grows past 1000 it is trimmed from the front down to 900. For
                // example, 1001 entries lose their 101 oldest. The loop ends because
                // chatAdapter.remove shrinks chatMsgs itself.
                if (chatMsgs.size() > 1000) {
                    while (chatMsgs.size() > 900) {
                        chatAdapter.remove(0);
                    }
                }
                // Lines of type 1 (enter) and type 3 (like) from the same suid are collapsed. If
                // the last line has the same type, the new one is dropped. If it has the other of
                // the two types, the last line is replaced. Any other pair is appended as normal.
                if (!CollectionUtils.isEmpty(chatMsgs)) {
                    ChatMessage lastMsg = chatMsgs.get(chatMsgs.size() - 1);
                    if (lastMsg.getUserInfo() != null && msg.getUserInfo() != null) {
                        if (lastMsg.getUserInfo().suid == msg.getUserInfo().suid) {
                            if (lastMsg.getType() == 1 || lastMsg.getType() == 3) {
                                if (msg.getType() == 1 || msg.getType() == 3) {
                                    if (lastMsg.getType() == msg.getType()) {
                                        return;
                                    }
                                    chatAdapter.remove(chatMsgs.size() - 1);
                                }
                            }
                        }
                    }
                }
                chatAdapter.addData(msg);
                // Integer.MIN_VALUE as the offset asks the layout manager to align the last item
                // so the bottom of the list stays in view.
                chatLayoutManager.scrollToPositionWithOffset(chatAdapter.getItemCount() - 1, Integer.MIN_VALUE);
            }
        });
    }

    /**
     * Fan-group danmaku showing the sender's name and a description; enter events call it for
     * fst_grade 7 and above.
     */
    protected void showDanmu(SimpleUserInfo sender, String desc) {
        if (null != danmuMgr) {
            danmuMgr.sendDanmu("", sender.name, desc, TCDanmuMgr.DANMU_TYPE_FST);
        }
    }

    /**
     * Shows a notice that cannot be cancelled. Its only button exits the room, finishes and opens
     * the finish screen. forbidden is set as soon as the dialog is shown, not when the button is
     * clicked, so errors in between are already suppressed.
     */
    private void showForbidDialog(String desc) {
        new CommonDialog.Builder(this)
                .setTitle("通知")
                .setMessage(desc)
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setPositiveTextColor(getResources().getColor(R.color.theme_color))
                .setPositiveButton("知道了", new CommonDialog.DialogClickListener() {
                    @Override
                    public void onClick(CommonDialog dialog) {
                        dialog.dismiss();
                        exitRoom();
                        finish();
                        gotoFinishDetail();
                    }
                })
                .show();
        forbidden = true;
    }

    /**
     * Shows a warning that cannot be cancelled and is only dismissed; the stream continues.
     */
    private void showWarningDialog(String desc) {
        new CommonDialog.Builder(this)
                .setTitle("警告")
                .setMessage(desc)
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setPositiveTextColor(getResources().getColor(R.color.theme_color))
                .setPositiveButton("知道了", new CommonDialog.DialogClickListener() {
                    @Override
                    public void onClick(CommonDialog dialog) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    @Override
    public void onClick(View v) {
        // The avatar strip and the member count open the same audience dialog. No R.id.btn_close
        // click listener is set within this class, and the back key goes through onBackPressed
        // instead.
        switch (v.getId()) {
            case R.id.anchor_rv_avatar:
            case R.id.tv_members:
                AnalyticsManager.Ins_Analytics.sendEvent("streamr_user_list_click");
                AudienceListDialog.newInstance(UserManager.getInstance().getSuid())
                        .show(getSupportFragmentManager(), "AudienceListDialog");
                break;
            case R.id.btn_close:/*点击关闭按钮，弹框确认是否结束直播*/
                this.showExitDialog("当前正在直播中，是否结束直播？", false);
                break;
            case R.id.iv_streamer_fst:
                AnalyticsManager.Ins_Analytics.sendEvent("EVENT_STREAMER_CLICK_FST");
                AnchorFstListDialog.newInstance().show(getSupportFragmentManager(), "AnchorFstListDialog");
                break;
            case R.id.rl_set_wish:
                // The choice depends on the banner text set by updateWishList. When it holds the
                // completion text, the progress dialog opens. Otherwise the wish-setting dialog
                // opens.
                if (giftProcessTv.getText().toString().contains("心愿达成")) { //已经达成
                    AnalyticsManager.Ins_Analytics.sendEvent("EVENT_STREAMER_CLICK_WISH_COMPLETE");
                    WishListProgressDialog.newInstance(true).show(getSupportFragmentManager(), "WishListProgressDialog");
                    return;
                }
                AnalyticsManager.Ins_Analytics.sendEvent("EVENT_LBC_CLICK_SET_WISH");
                new WishListDialog().show(getSupportFragmentManager(), "WishListDialog");
                break;
            default:
                break;
        }
    }

    /**
     * Always exits the room first, then shows the error dialog at most once. It uses the framework
     * fragment manager and commitAllowingStateLoss, so it can run after state has been saved. The
     * dialog is skipped once the activity is finishing.
     */
    protected void showErrorDialog(int errorCode, String errorMsg) {
        exitRoom();

        if (!loadingDialog.isAdded() && !isFinishing()) {
            Bundle bundle = new Bundle();
            bundle.putInt("errorCode", errorCode);
            bundle.putString("errorMsg", errorMsg);
            loadingDialog.setArguments(bundle);
            loadingDialog.setCancelable(false);

            FragmentTransaction mFragTransaction = getFragmentManager().beginTransaction();
            mFragTransaction.add(loadingDialog, "loading");
            mFragTransaction.commitAllowingStateLoss();
        }
    }

    /**
     * Opens the stream summary screen; every exit path calls it after finish().
     */
    protected void gotoFinishDetail() {
        LiveFinishDetailActivity.startStreamerFinish(this, true);
    }

    /**
     * The listener must be set before createRoom, otherwise the room's callbacks would not reach
     * this activity. Placeholder users are forced into landscape with the camera orientation flag
     * set. Mirroring needs both the mirror preference (default true) and cameraEnabled.
     */
    protected void createRoom() {
        /*设置liveRoom的delegate回调，不为null时liveRoom的回调会抛到该Activity*/
        liveRoom.setListener(this);
        liveRoom.setCameraMuteImage(BitmapFactory.decodeResource(getResources(), R.drawable.pause_publish));
        if (UserManager.getInstance().isPlaceholder()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            liveRoom.setCameraOrientation(true);
        }
        boolean mirror = SharedPrefsUtil.getBoolean("key_audience_mirror_enable", true);
        liveRoom.setMirror(mirror && cameraEnabled);
        liveRoom.createRoom("livebc", roomInfo, new IMLVBLiveRoomListener.CreateRoomCallback() {
            @Override
            public void onError(final int errorCode, final String errorMsg) {
                Log.w(TAG, String.format("创建直播间错误, code=%s,error=%s", errorCode, errorMsg));
                // Error 1101 only shows the temporary network warning and keeps the activity
                // running. Every other code, unless the user is banned, is reported and shown
                // through showErrorDialog, which also exits the room. Codes -1307 and -1313 show
                // the raw message, and all others get a creation-failed prefix.
                if (errorCode == 1101) {
                    showNetWarning();
                    return;
                }
                if (forbidden) return;
                AnalyticsManager.Ins_Analytics.sendEvent("streamer_create_room_fail", errorMsg);
                if (errorCode == -1307 || errorCode == -1313) {
                    showErrorDialog(errorCode, errorMsg);
                    return;
                }
                showErrorDialog(errorCode, "创建直播房间失败，" + errorMsg);
            }

            @Override
            public void onSuccess(String userID) {
                Log.w(TAG, String.format("创建直播间%s成功", userID));
                addSystemMsg("官方通知：" + getResources().getString(R.string.offical_tips));
                AnalyticsManager.Ins_Analytics.sendEvent("streamer_create_room_success");
                // If a system red pocket exists with a positive max_amt, the countdown is the gap
                // between begin_time_allowed and now in seconds. For example, 1000300 minus
                // 1000000 gives 300 ticks. Otherwise it counts as ready at once and no timer is
                // started here.
                sysRedPocketInfo = RoomConfigManager.getInstance().getSysInfo();
                if (sysRedPocketInfo != null && sysRedPocketInfo.max_amt > 0) {
                    countdownSeconds = sysRedPocketInfo.begin_time_allowed - System.currentTimeMillis() / 1000;
                    sysRedPocketReady = false;
                    countdownTimer.start(1000);
                } else {
                    sysRedPocketReady = true;
                }
                // This is the live.manager GiftManager, a different class from the effect
                // GiftManager field. A non-empty cached gift list fills the wish banner. An empty
                // one shows the set-wish entry.
                List<GiftInfo> giftInfos = com.melnodex.oldboy.live.manager.GiftManager.getInstance().getGifts();
                if (!CollectionUtils.isEmpty(giftInfos)) {
                    wishSetView.setVisibility(View.GONE);
                    updateWishList(giftInfos);
                } else {
                    wishSetView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Clears the listener right after requesting the exit, so the room's callbacks stop reaching
     * this activity even before the exit finishes. It can run more than once per session, for
     * example from an exit dialog and again from onDestroy.
     */
    protected void exitRoom() {
        liveRoom.exitRoom(new IMLVBLiveRoomListener.ExitRoomCallback() {
            @Override
            public void onError(int errCode, String errInfo) {
                AnalyticsManager.Ins_Analytics.sendEvent("streamer_destroy_room_failed", errInfo);
                Log.e(TAG, "exitRoom failed, errorCode = " + errCode + " errMessage = " + errInfo);
            }

            @Override
            public void onSuccess() {
                AnalyticsManager.Ins_Analytics.sendEvent("streamer_destroy_room_success");
                Log.i(TAG, "exitRoom Success");
            }
        });
        liveRoom.setListener(null);
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it opens the same end-stream confirmation as a normal
        // exit.
        showExitDialog("当前正在直播中，是否结束直播？", false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window flags and the no-title feature are set before super.onCreate.
        // requestWindowFeature must run before any content is attached.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        /*保持屏幕常亮*/
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        /*取消标题*/
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        EventBus.register(this);

        Intent intent = getIntent();
        roomInfo = intent.getParcelableExtra("room_info");
        cameraEnabled = intent.getBooleanExtra("camera", true);
        userId = UserManager.getInstance().getSuidText();
        avatarUrl = UserManager.getInstance().getAvatarUrl();
        nickname = UserManager.getInstance().getName();
        // chatMsgs and loadingDialog must exist before initViews and any error path, because the
        // chat adapter and showErrorDialog use them.
        chatMsgs = new ArrayList<>();
        loadingDialog = new ErrorDialogFragment();

        liveRoom = MLVBLiveRoom.sharedInstance(this);

        // Records this streamer's suid in global AppState when the room screen starts.
        AppState.enterStreamerSuid = UserManager.getInstance().getSuid();

        initViews();/*初始化布局*/
        // The nickname falls back to the suid text when the profile name is empty, and the result
        // is passed to setSelfProfile before the room is created.
        if (TextUtils.isEmpty(nickname)) {
            nickname = userId;
        }
        /*设置自己的信息*/
        liveRoom.setSelfProfile(nickname, avatarUrl);

        createRoom();
        // The start time is taken after createRoom returns, so the reported duration counts from
        // the creation request, not from its success.
        startTime = System.currentTimeMillis();
    }

    @Override
    protected void onDestroy() {
        // Releases the danmaku managers, stops event delivery and the timer, exits the room and
        // resets the shared room state. The duration is sent in whole minutes. For example, 3725
        // seconds is reported as "62".
        super.onDestroy();
        if (null != danmuMgr) {
            danmuMgr.release();
            danmuMgr = null;
        }
        if (null != adminDanmuMgr) {
            adminDanmuMgr.release();
            adminDanmuMgr = null;
        }

        EventBus.unregister(this);
        exitRoom();
        long time = (System.currentTimeMillis() - startTime) / 1000;
        AnalyticsManager.Ins_Analytics.sendEvent("streamer_push_duration", time / 60 + "");
        if (svgaView != null) {
            svgaView.m();
        }
        countdownTimer.stop();
        LivebcRoomState.getInstance().reset();
    }

    /**
     * Danmaku is paused and resumed with the activity so it does not keep animating in the
     * background.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (null != danmuMgr) {
            danmuMgr.pause();
        }
        if (null != adminDanmuMgr) {
            adminDanmuMgr.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (null != danmuMgr) {
            danmuMgr.resume();
        }
        if (null != adminDanmuMgr) {
            adminDanmuMgr.resume();
        }
    }

    @Override
    public void onRequestJoinAnchor(AnchorInfo anchorInfo, String reason) {
    }

    @Override
    public void onRequestRoomPK(AnchorInfo anchorInfo) {
    }

    @Override
    public void onAnchorEnter(AnchorInfo anchorInfo) {
    }

    @Override
    public void onAnchorExit(AnchorInfo anchorInfo) {
    }

    @Override
    public void onQuitRoomPK(AnchorInfo anchorInfo) {
    }

    /**
     * The room was closed from the room side. Unless the user is banned, this is reported and the
     * error form of the exit dialog is shown, which exits the room at once.
     */
    @Override
    public void onRoomDestroy(String roomID) {
        TXLog.w(TAG, "room closed");
        if (forbidden) return;
        AnalyticsManager.Ins_Analytics.sendEvent("streamer_room_destroy", roomID);
        showExitDialog("直播已断开，请检查网络设置", true);
    }

    @Override
    public void onKickoutJoinAnchor() {

    }

    /**
     * Guards the one-time wish-complete analytics event in updateWishList.
     */
    private boolean wishCompleteSent = false;

    /**
     * System lines have type 10 and no user info, which is why the chat click handler skips them.
     */
    public void addSystemMsg(String msg) {
        ChatMessage message = new ChatMessage();
        message.setContent(msg);
        message.setType(10);
        addChatMsg(message);
    }

    public void addFstUpgradeMsg(SimpleUserInfo upgrader) {
        ChatMessage msg = new ChatMessage();
        msg.setUserInfo(upgrader);
        msg.setContent(upgrader.name + "粉丝团等级升到了lv." + upgrader.fst_grade);
        msg.setType(14);
        addChatMsg(msg);
    }

    public void addUpgradeMsg(SimpleUserInfo upgrader) {
        ChatMessage msg = new ChatMessage();
        msg.setUserInfo(upgrader);
        // The grade is added by string concatenation and the name by format. When the name is
        // empty, the suid is used in its place.
        String content = "恭喜%s刚刚升级到lv." + upgrader.grade;
        if (TextUtils.isEmpty(upgrader.name)) {
            msg.setContent(String.format(content, upgrader.suid));
        } else {
            msg.setContent(String.format(content, upgrader.name));
        }
        msg.setType(12);
        addChatMsg(msg);
    }

    protected void addChatTextMsg(SimpleUserInfo sender, String message) {
        // Messages flagged danmuMsg also appear as admin danmaku with the sender's avatar, and
        // every message still gets a normal type 0 chat line.
        if (sender.danmuMsg) { /*管理员发送弹幕消息*/
            if (null != adminDanmuMgr) {
                adminDanmuMgr.sendDanmu(sender.upic, "", message, TCDanmuMgr.DANMU_TYPE_ADMIN);
            }
        }
        ChatMessage msgEntity = new ChatMessage();
        msgEntity.setUserInfo(sender);
        msgEntity.setContent(message);
        msgEntity.setType(0);
        addChatMsg(msgEntity);
    }

    /**
     * Runs once per timer tick. First it counts down the system red pocket and shows a toast once
     * it reaches zero. Then it removes expired red pockets and counts down the live ones.
     */
    @Override
    public void onTick() {
        if (!sysRedPocketReady) {
            --countdownSeconds;
            if (countdownSeconds <= 0) {
                CustomToast.show("系统红包已备好，可以发放了～");
                sysRedPocketReady = true;
            }
        }
        if (CollectionUtils.isEmpty(redPockets)) return;
        int i = 0;
        // An entry is removed when its time left is zero or less and more than 120 seconds have
        // passed since start_time plus wait_time. For example, start 1000, wait 60 and now 1181
        // gives 121, so it is removed. i is not advanced after a removal because the next entry
        // moves into slot i.
        while (!CollectionUtils.isEmpty(redPockets) && i < redPockets.size()) {
            final RedPocketInfo redPocketInfo = redPockets.get(i);
            long currentTime = System.currentTimeMillis() / 1000;
            if (redPocketInfo.getLeftTime() <= 0 && (currentTime - (redPocketInfo.start_time + redPocketInfo.wait_time) > 120)) {
                /*逾期并滞留2分钟后删除*/
                redPocketAdapter.remove(i);
                continue;
            }
            i++;
        }

        // Each red pocket still counting down loses one second. The tick that brings it to zero
        // clamps wait_time_left to 0 and reports the expiry once; later ticks skip it because its
        // time left is no longer positive. The payload refreshes only the countdown part of the
        // row.
        for (i = 0; i < redPockets.size(); i++) {
            final RedPocketInfo redPocketInfo = redPockets.get(i);
            if (redPocketInfo.getLeftTime() > 0) {
                redPocketInfo.wait_time_left--;
                if (redPocketInfo.getLeftTime() <= 0) {
                    /*红包已过期*/
                    redPocketInfo.wait_time_left = 0;
                    /*红包自动过期上报*/
                    reportRedPocketExpired(redPocketInfo);
                }
                redPocketAdapter.notifyDataItemChange(i, "payloads_countdown");
            }
        }
    }

    /**
     * Sets the join count on the first red pocket with a matching id. Unknown ids are ignored, and
     * the row is not refreshed here.
     */
    private void updateRedPocketJoinCount(int id, int join_count) {
        if (CollectionUtils.isEmpty(redPockets)) return;
        for (int i = 0; i < redPockets.size(); i++) {
            final RedPocketInfo redPocketInfo = redPockets.get(i);
            if (redPocketInfo.id == id) {
                redPocketInfo.join_count = join_count;
                break;
            }
        }
    }
}
