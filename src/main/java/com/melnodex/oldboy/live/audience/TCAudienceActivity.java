/*
 * Shows a live room to a viewer: it reads the RoomInfo passed by start, joins the room through the
 * shared MLVBLiveRoom, and turns the room's callbacks into chat rows, danmaku, gift banners,
 * queued SVGA effects and a VOD player that is kept near the anchor's reported position. initViews
 * must run before initAfterData, because initAfterData wires the adapter and listeners onto views
 * that initViews looks up. The flags isRoomJoined, enterSucceeded, isBanned, isFstMember and
 * lightUp are shared between the click handlers, the room callbacks and the EventBus handler.
 * Guests can watch, but most taps and a repeating handler message send them to login, and a
 * LoginEvent re-enters the room.
 */
package com.melnodex.oldboy.live.audience;

import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Spannable;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.melnodex.common.util.CollectionUtils;
import com.melnodex.base.utils.CustomToast;
import com.melnodex.base.utils.LiveIdUtils;
import com.melnodex.common.util.DensityUtils;
import com.melnodex.oldboy.device.dlna.errors.NetworkUtils;
import com.melnodex.common.util.NumberUtils;
import com.melnodex.common.util.ScreenUtils;
import com.melnodex.common.util.StringUtils;
import com.melnodex.oldboy.App;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.advert.AdManager;
import com.melnodex.oldboy.event.model.ToggleEvent;
import com.melnodex.oldboy.event.model.BaseEvent;
import com.melnodex.oldboy.event.model.LiveStartEvent;
import com.melnodex.oldboy.event.model.FeedRefreshEvent;
import com.melnodex.oldboy.event.model.IntimateChangeEvent;
import com.melnodex.oldboy.event.model.IndexEvent;
import com.melnodex.oldboy.event.model.IntimateIncreaseEvent;
import com.melnodex.oldboy.event.model.LoginEvent;
import com.melnodex.oldboy.event.model.PraiseEvent;
import com.melnodex.oldboy.event.model.UpdateEvent;
import com.melnodex.oldboy.event.model.StateChangeEvent;
import com.melnodex.oldboy.event.model.GradeUpEvent;
import com.melnodex.base.log.AppLog;
import com.melnodex.oldboy.data.bean.UserBean;
import com.melnodex.oldboy.data.global.AppState;
import com.melnodex.oldboy.data.mgr.UserManager;
import com.melnodex.common.util.StringUtil;
import com.melnodex.oldboy.live.anchor.LiveFinishDetailActivity;
import com.melnodex.oldboy.live.common.msg.TCChatMsgListAdapter;
import com.melnodex.oldboy.live.common.widget.beauty.BeautyKit;
import com.melnodex.oldboy.live.common.widget.danmaku.TCDanmuMgr;
import com.melnodex.oldboy.live.common.widget.like.TCHeartLayout;
import com.melnodex.oldboy.live.dialog.AudienceListDialog;
import com.melnodex.oldboy.live.dialog.AudienceMoreDialog;
import com.melnodex.oldboy.live.dialog.ChargeDialog;
import com.melnodex.oldboy.live.dialog.DefalutGiftDialog;
import com.melnodex.oldboy.live.dialog.EnterFanGroupDialog;
import com.melnodex.oldboy.live.dialog.FSTTasksDialog2;
import com.melnodex.oldboy.live.dialog.GiftDialog;
import com.melnodex.oldboy.live.dialog.MoreLiveDialog;
import com.melnodex.oldboy.live.dialog.UserInfoDialog;
import com.melnodex.oldboy.live.roomutil.IMLVBLiveRoomListener;
import com.melnodex.oldboy.live.roomutil.MLVBLiveRoom;
import com.melnodex.oldboy.live.roomutil.commondef.AnchorInfo;
import com.melnodex.oldboy.live.roomutil.commondef.EnterRoomInfo;
import com.melnodex.oldboy.live.roomutil.commondef.GiftInfo;
import com.melnodex.oldboy.live.roomutil.commondef.RoomInfo;
import com.melnodex.oldboy.live.roomutil.commondef.SimpleUserInfo;
import com.melnodex.oldboy.live.roomutil.commondef.VideoInfo;
import com.melnodex.oldboy.livebc.common.dialog.ErrorDialogFragment;
import com.melnodex.oldboy.livebc.common.utils.LiveUtils;
import com.melnodex.oldboy.live.manager.LivebcRoomState;
import com.melnodex.oldboy.ui.view.MainActivity;
import com.melnodex.oldboy.thirdparty.gift.CustomAnim;
import com.melnodex.oldboy.thirdparty.gift.GiftManager;
import com.melnodex.oldboy.thirdparty.gift.GiftModel;
import com.melnodex.oldboy.thirdparty.umeng.Analytics;
import com.melnodex.oldboy.ui.base.BaseActivity;
import com.melnodex.oldboy.ui.controller.FollowController;
import com.melnodex.oldboy.ui.dialog.UserLoginDialog;
import com.melnodex.oldboy.ui.dialog.AlertDialogBuilder;
import com.melnodex.common.util.ImageLoader;
import com.melnodex.oldboy.ui.utils.DurationFormatter;
import com.melnodex.oldboy.ui.widget.InputTextMsgView;
import com.melnodex.oldboy.ui.widget.TopFadeRecyclerView;
import com.melnodex.oldboy.ui.widget.LoadingDialog;
import com.melnodex.oldboy.ui.widget.jumpingbeans.JumpingBeans;
import com.melnodex.oldboy.utils.PhoneLoginUtils;
import com.melnodex.oldboy.utils.SharedPrefsUtil;
import com.melnodex.common.util.KeyboardUtils;
import com.melnodex.oldboy.utils.TextSpanUtils;
import com.melnodex.oldboy.utils.JsonUtils;
import com.melnodex.ui.widget.CircleImageView;
import com.opensource.svgaplayer.SVGACallback;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;
import com.tencent.liteav.demo.beauty.view.BeautyPanel;
import com.tencent.rtmp.ITXVodPlayListener;
import com.tencent.rtmp.TXLiveConstants;
import com.tencent.rtmp.TXLog;
import com.tencent.rtmp.TXVodPlayConfig;
import com.tencent.rtmp.TXVodPlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import master.flame.danmaku.controller.IDanmakuView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

public class TCAudienceActivity extends BaseActivity implements IMLVBLiveRoomListener, View.OnClickListener,
		ITXVodPlayListener, InputTextMsgView.OnTextSendListener {
	private static final String TAG = TCAudienceActivity.class.getSimpleName();
	/**
	 * Interval in milliseconds between repeated shows of the toast in showRepeatingToast.
	 */
	private static final long DELAY_MS = 3000;
	private View tempView;
	private TextView loginView;
	private UserLoginDialog loginDialog;
	/**
	 * What value of the handler's auto-login message; it is first sent 60 s after a guest opens
	 * the room and is then re-armed by handleMessage and by the login dialog's dismiss listener.
	 */
	private static final int MSG_AUTO_LOGIN = 100001;

	/**
	 * Puts the RoomInfo under "room_info", which initAfterData reads back; without that extra,
	 * roomInfo is null and initAfterData fails on roomInfo.streamer.
	 */
	public static void start(Context context, RoomInfo roomInfo) {
		Intent intent = new Intent(context, TCAudienceActivity.class);
		intent.putExtra("room_info", roomInfo);
		context.startActivity(intent);
	}

	private RoomInfo roomInfo;
	/**
	 * Built from the streamer suid by LiveIdUtils; each room message callback compares its roomId
	 * with this value and drops messages for other rooms.
	 */
	private String roomId = "";
	private ImageView headIconView;       // 头像
	private LinearLayout avatarLayout;      // 头像站位布局
	private TextView membersView;      // 成员数量
	private TextView anchorNameView;   // 主播昵称
	private ImageView backView;       // 关闭按钮
	private ImageView showScreenView;
	private RelativeLayout controlLayer;

	private LinearLayout addFensituanView;
	private TextView bufferingTipsView;
	private View fstLayout2;
	private TextView fstGradeView;

	private View loadingView;
	private TextView praiseCountView;
	private ImageView fansV2View;
	private ImageView fansView;
	private ImageView defaultGiftView;
	private ImageView smallIconView;
	private com.melnodex.oldboy.live.common.widget.ControlLayerHelper controlLayerHelper;

	private View fstLayout;
	private TextView fstGradeView2;
	private TCHeartLayout heartLayout2;
	private ImageView fullScreenView;
	private View pusherInfoLayout;
	private ImageView portraitView;
	/**
	 * True once the viewer's intimate level is above 0 or an IndexEvent arrives; it picks the
	 * fan-group branch in updateFstViews and in the fans button click.
	 */
	private boolean isFstMember;
	/**
	 * Whether the fan badge is lit; it starts true, enterRoom copies it from intimate.lightup ==
	 * 1, and an IntimateIncreaseEvent relights it.
	 */
	private boolean lightUp = true;
	/**
	 * Set only in the enter callback's onSuccess; together with isRoomJoined it makes a later
	 * non-reconnect enterRoom call return early.
	 */
	private boolean enterSucceeded;
	/**
	 * Blocks opening the input box; setMuteCountdown and the cancel_mute message keep it in step
	 * with the mute text shown in messageInputView.
	 */
	private boolean isBanned;
	private View linkView;
	private ImageView backgroundView;
	private JumpingBeans jumpingBeans;
	private MLVBLiveRoom liveRoom;
	/**
	 * Filled only by enterRoom when the user is logged in; onTextSend uses these for the local
	 * danmaku, so they are empty until such an enterRoom.
	 */
	private String selfName = "";
	private String selfAvatar = "";

	//播放器
	private TXVodPlayer vodPlayer;
	private TXCloudVideoView videoView;
	/**
	 * Last progress reported by PLAY_EVT_PLAY_PROGRESS; the play-sync room messages measure drift
	 * against this value rather than asking the player.
	 */
	private int playProgress;
	/**
	 * Progress from the enter-room info; onPlayEvent seeks to it on the first I-frame, so a late
	 * viewer starts where the anchor is instead of at zero.
	 */
	private int startProgress = 0;
	//弹幕
	private IDanmakuView danmakuView;
	private TCDanmuMgr danmuMgr;
	//Svga特效播放
	private SVGAParser svgaParser;
	SVGAImageView svgaView;
	/**
	 * At most one SVGA decode or animation runs at a time; while this is true playSvga appends new
	 * URLs to svgaQueue, and playNextSvga takes them first-in, first-out.
	 */
	private boolean svgaPlaying = false;
	private List<String> svgaQueue = new ArrayList<>();
	//输入框
	private InputTextMsgView inputView;
	//聊天框
	private TextView messageInputView;
	private TopFadeRecyclerView msgListView;
	private View giftButton;
	//礼物
	private GiftManager giftManager;
	private LinearLayout giftParent;
	//聊天列表
	private View messageLayout;
	private LinearLayoutManager msgLayoutManager;

	//点赞
	private TCHeartLayout heartLayout;
	//房间名
	private String roomName = "";
	private String streamerName;
	private String streamerAvatarUrl;
	private int streamerSuid;
	private int streamerFollowers;
	private String roomPic = "";
	private TextView attentionView;
	private boolean unusedFlag;
	/**
	 * Avatars currently drawn in avatarLayout; updateRankAvatars compares a new list with it by
	 * suid, in order, and skips the redraw when nothing changed.
	 */
	private List<SimpleUserInfo> rankUsers = new ArrayList<>();
	private boolean logVisible;
	/**
	 * The camera switch button acts only while this is true.
	 */
	private boolean isLinkMic;
	// 连麦页面
	private Button linkMicButton;
	private BeautyPanel beautyPanel;
	// 切换摄像头
	private Button switchCamButton;
	/**
	 * One shared Toast and Timer for showRepeatingToast; cancelToast stops both and clears them,
	 * so the next call creates new ones.
	 */
	private Toast toast;
	private Timer toastTimer;

	@Override
	public boolean isImmersive() {
		return true;
	}
	/**
	 * Records enterTime before the layout is set, so the watch time sent in onDestroy covers the
	 * whole visit; the window flags keep the screen on while watching.
	 */
	@Override
	protected void beforeContentView() {
		super.beforeContentView();
		enterTime = System.currentTimeMillis();
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		ScreenUtils.setStatusBarTransparent(this);
		Analytics.Ins.sendEvent("enter_livebc_room");
	}
	@Override
	protected int getLayoutId() {
		return R.layout.activity_audience;
	}
	@Override
	protected boolean isEventBusEnabled() {
		return true;
	}
	@Override
	protected void initListeners() {
	}
	/**
	 * Backing list of msgAdapter; addChatMessage changes it only through the adapter (addData,
	 * remove), so the list and the RecyclerView stay in step.
	 */
	private ArrayList<com.melnodex.oldboy.live.common.msg.ChatMessage> msgList = new ArrayList<>();
	private TCChatMsgListAdapter msgAdapter;
	/**
	 * Set in onPause and consumed in onResume, so playback is resumed only after a real pause and
	 * not on the first resume after creation.
	 */
	private boolean resumeNeeded = false;
	@Override
	protected void initAfterData(Bundle savedInstanceState) {
		// Copies the streamer fields out of RoomInfo; AppState.enterStreamerSuid marks the room
		// the user is in, and every exit path in this class sets it back to -1.
		roomInfo = getIntent().getParcelableExtra("room_info");
		streamerSuid = roomInfo.streamer.suid;
		streamerFollowers = roomInfo.streamer.followers;
		AppState.enterStreamerSuid = streamerSuid;
		roomId = LiveIdUtils.getRoomId(streamerSuid);
		streamerName = roomInfo.streamer.name;
		streamerAvatarUrl = roomInfo.streamer.upic;
		roomName = roomInfo.room_name;
		roomPic = roomInfo.room_pic;
		LivebcRoomState.getInstance().setRoomInfo(roomInfo);

		// Uses the shared SVGA parser and decodes frames at 600 x 600 for the gift effects.
		svgaParser = SVGAParser.Companion.shareParser();
		svgaParser.init(this);
		svgaParser.setFrameSize(600, 600);

		msgAdapter = new TCChatMsgListAdapter(this, msgList);
		msgListView.setAdapter(msgAdapter);
		// A long press on a chat row prefills an @mention of that row's sender in the input. Type
		// 10 rows, which showSystemMsg and set_anonymous create, have no sender to mention and are
		// refused. In landscape the message list is hidden so the input has room.
		msgAdapter.setOnItemChildLongClickListener(new BaseQuickAdapter.OnItemChildLongClickListener() {
			@Override
			public boolean onItemChildLongClick(BaseQuickAdapter adapter, View view, int position) {
				if (!UserManager.getInstance().isLoggedIn()) {
					return false;
				}
				if (position < 0 || position >= msgList.size()) {
					return false;
				} else {
					com.melnodex.oldboy.live.common.msg.ChatMessage message = msgList.get(position);
					if (message != null && message.getType() != 10) {
						if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
							messageLayout.setVisibility(View.GONE);
						} else {
							messageLayout.setVisibility(View.VISIBLE);
						}
						inputView.showInput();
						inputView.setAtMsg(message.getUserInfo().name);
						tempView.setVisibility(View.GONE);
						// The scroll to the last row waits 200 ms so it runs after the input has
						// been shown.
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								if (msgLayoutManager != null && msgAdapter != null) {
									msgLayoutManager.scrollToPositionWithOffset(msgAdapter.getItemCount() - 1, Integer.MIN_VALUE);
								}
							}
						}, 200);
						return true;
					} else {
						return false;
					}
				}
			}});

		// While the input is open, a tap on a row only closes it. Otherwise the tap opens the
		// sender's profile, except in an anonymous room, where only admins may open profiles and
		// everyone else gets a toast.
		msgAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
			@Override
			public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
				if (!UserManager.getInstance().isLoggedIn()) {
					return;
				}
				if (inputView.getVisibility() == View.VISIBLE) {
					inputView.hideInput();
					messageLayout.setVisibility(View.VISIBLE);
					tempView.setVisibility(View.VISIBLE);
					return;
				}
				if (position < 0 || position >= msgList.size()) {
					return;
				} else {
					com.melnodex.oldboy.live.common.msg.ChatMessage message = msgList.get(position);
					if (message != null && message.getType() != 10) {
						if (LivebcRoomState.getInstance().isAnonymous() && !LivebcRoomState.getInstance().isAdmin()) {
							CustomToast.showCenter("因主播设置不支持查看个人信息");
							return;
						}
						UserInfoDialog.newInstance(message.getUserInfo().suid).show(getSupportFragmentManager(), "UserInfoDialog");

					}
				}
			}
		});

		// The anchor name is cut to 10 characters; members and praise start at zero until
		// enterRoom's onSuccess or the rank and total_dz messages fill them in.
		anchorNameView.setText(LiveUtils.ellipsize(streamerName, 10));
		membersView.setText("0");
		praiseCountView.setText("点赞 " + NumberUtils.formatCount(0L));

		LiveUtils.loadAvatar(this, smallIconView, streamerAvatarUrl, R.drawable.icon_author);
		updateFstViews();

		LiveUtils.loadAvatar(this, headIconView, streamerAvatarUrl, R.drawable.icon_author);
		LiveUtils.loadImage(this, backgroundView, roomPic, R.drawable.bg);

		liveRoom = MLVBLiveRoom.sharedInstance(this);
		BeautyKit beautyKit = new BeautyKit(liveRoom);
		beautyPanel.setBeautyKit(beautyKit);

		// A guest sees the login entry, the phone-login page is preloaded with a 5000 timeout, and
		// the first automatic login prompt is scheduled 60 s later.
		if (UserManager.getInstance().isLoggedIn()) {
			loginView.setVisibility(View.GONE);
			Analytics.Ins.sendEvent("enter_livebc_room_login");
		} else {
			loginView.setVisibility(View.VISIBLE);
			PhoneLoginUtils.getInstance().preLoadLoginPage(5000);
			Analytics.Ins.sendEvent("enter_livebc_room_not_login");
			handler.sendEmptyMessageDelayed(MSG_AUTO_LOGIN, 60000);
		}
		// First entry, so reconnect is false: on success the official notice is posted and the VOD
		// stream starts.
		enterRoom(false);

		try {
			Thread.sleep(200);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		registerKeyboardListener();
	}
	// 键盘收起时隐藏输入框
	private void registerKeyboardListener() {
		KeyboardUtils.register(this, new KeyboardUtils.OnKeyboardListener() {
			@Override
			public void onKeyboardHide() {
				if (inputView != null) {
					if (inputView.getShowVoice()) {
						return;
					}
					messageLayout.setVisibility(View.VISIBLE);
					tempView.setVisibility(View.VISIBLE);
					inputView.hideInput();
				}
			}
			@Override
			public void onKeyboardShow(int height) {
			}
		});
	}
	/**
	 * Looks up and wires every view that initAfterData and the callbacks use later; nothing here
	 * reads roomInfo.
	 */
	@Override
	protected void initViews(Bundle savedInstanceState) {
		RelativeLayout rlRoot = (RelativeLayout) findViewById(R.id.audience_play_root);
		// The root consumes every touch by returning true; for a logged-in viewer a touch also
		// closes an open input and restores the message list.
		rlRoot.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				if (!UserManager.getInstance().isLoggedIn()) {
					return true;
				}
				if (inputView.getVisibility() == View.VISIBLE) {
					inputView.hideInput();
					messageLayout.setVisibility(View.VISIBLE);
					tempView.setVisibility(View.VISIBLE);
				}
				return true;
			}
		});
		// Each animation plays once; the callback's c() body clears svgaPlaying and calls
		// playNextSvga, which is how the SVGA queue moves on.
		svgaView = (SVGAImageView) findViewById(R.id.svga_view);
		svgaView.setLoops(1);
		svgaView.setCallback(new SVGACallback() {
			@Override
			public void onPause() {

			}

			@Override
			public void b() {

			}

			@Override
			public void onStep(int frame, double percentage) {

			}

			@Override
			public void c() {
				AppLog.d(TAG, "decode play finish");
				svgaView.m();
				svgaPlaying = false;
				playNextSvga();
			}
		});
		loginView = (TextView) findViewById(R.id.tv_login);
		tempView = findViewById(R.id.temp_view);
		loginView.setOnClickListener(this);

		loadingView = findViewById(R.id.view_loading);
		((TextView)findViewById(R.id.tv_loading_msg)).setText("正在进入直播间");
		bufferingTipsView = findViewById(R.id.tv_bufferring_tips);
		linkView = findViewById(R.id.iv_lianji);
		linkView.setOnClickListener(this);
		fullScreenView = (ImageView) findViewById(R.id.iv_full);
		pusherInfoLayout = findViewById(R.id.layout_live_pusher_info);
		controlLayer = (RelativeLayout) findViewById(R.id.anchor_rl_controllLayer);
		controlLayerHelper = new com.melnodex.oldboy.live.common.widget.ControlLayerHelper(this);
		controlLayerHelper.attach(controlLayer);
		giftButton = findViewById(R.id.btn_gift);
		portraitView = (ImageView) findViewById(R.id.iv_portrait);
		portraitView.setOnClickListener(this);
		fullScreenView.setOnClickListener(this);

		backView = (ImageView) findViewById(R.id.btn_back);
		RelativeLayout.LayoutParams btnBackParams = (RelativeLayout.LayoutParams)backView.getLayoutParams();
		// The status bar is transparent, so the back button is pushed down by the status bar
		// height less 3 dp to stay below it.
		btnBackParams.topMargin = (int) (ScreenUtils.getStatusBarHeight() - DensityUtils.dp2px(3));
		backView.setLayoutParams(btnBackParams);

		inputView = findViewById(R.id.input_view);
		inputView.setmOnTextSendListener(this);
		videoView = (TXCloudVideoView) findViewById(R.id.anchor_video_view);
		videoView.setLogMargin(10, 10, 45, 55);
		msgListView = (TopFadeRecyclerView) findViewById(R.id.im_msg_listview);
		messageLayout = findViewById(R.id.rl_message);
		msgListView.setVerticalFadingEdgeEnabled(true);
		msgListView.setFadingEdgeLength(100);

		msgLayoutManager = new LinearLayoutManager(this);
		msgLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		msgListView.setLayoutManager(msgLayoutManager);
		msgListView.setVisibility(View.VISIBLE);

		heartLayout = (TCHeartLayout) findViewById(R.id.heart_layout);
		heartLayout2 = (TCHeartLayout) findViewById(R.id.heart_layout2);
		// Guests cannot tap out hearts. heartLayout2 is never touchable; only showPraiseMsg adds
		// hearts to it, for other users' praise.
		if (!UserManager.getInstance().isLoggedIn()) {
			heartLayout.setTouchEnabled(false);
		}

		heartLayout2.setTouchEnabled(false);

		findViewById(R.id.tv_more_live).setOnClickListener(this);
		showScreenView = (ImageView)findViewById(R.id.show_screen);
		showScreenView.setOnClickListener(this);
		findViewById(R.id.ll_text).setOnClickListener(this);
		anchorNameView = (TextView) findViewById(R.id.anchor_name);
		fansView = (ImageView) findViewById(R.id.iv_fans);
		fansView.setOnClickListener(this);
		avatarLayout = (LinearLayout) findViewById(R.id.anchor_rv_avatar);
		avatarLayout.setOnClickListener(this);
		membersView = (TextView) findViewById(R.id.tv_members);
		membersView.setOnClickListener(this);
		attentionView = findViewById(R.id.attention_tv);
		attentionView.setOnClickListener(this);

		avatarLayout.setVisibility(View.VISIBLE);
		membersView.setVisibility(View.VISIBLE);
		addFensituanView = (LinearLayout) findViewById(R.id.rl_add_fensituan);
		addFensituanView.setOnClickListener(this);
		fstLayout2 = findViewById(R.id.fl_fst2);
		fstGradeView2 = (TextView) findViewById(R.id.tv_fst_grade2);
		fstLayout = findViewById(R.id.fl_fst);
		fstGradeView = (TextView) findViewById(R.id.tv_fst_grade);
		fansV2View = (ImageView) findViewById(R.id.iv_fans_v2);
		fansV2View.setOnClickListener(this);
		smallIconView = (ImageView) findViewById(R.id.iv_small_icon);
		headIconView = (ImageView) findViewById(R.id.anchor_iv_head_icon);
		headIconView.setOnClickListener(this);
		praiseCountView = (TextView) findViewById(R.id.tv_praise_count);
		messageInputView = findViewById(R.id.tv_message_input);

		danmakuView = (IDanmakuView) findViewById(R.id.anchor_danmaku_view);
		danmakuView.setVisibility(View.VISIBLE);
		danmuMgr = new TCDanmuMgr(this);
		danmuMgr.attachView(danmakuView);
		defaultGiftView = findViewById(R.id.btn_default_gift);
		defaultGiftView.setOnClickListener(this);
		// The default-gift button shows the icon of the gift that AdManager provides, which
		// showDefaultGift later sends.
		ImageLoader.load(AdManager.getInstance().getDefaultGift().url, defaultGiftView);

		backgroundView = findViewById(R.id.audience_background);
		backgroundView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		linkMicButton = (Button) findViewById(R.id.audience_btn_linkmic);
		switchCamButton = (Button) findViewById(R.id.audience_btn_switch_cam);
		switchCamButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isLinkMic) {
					liveRoom.switchCamera();
				}
			}
		});
		beautyPanel = (BeautyPanel) findViewById(R.id.beauty_panel);

		giftParent = (LinearLayout) findViewById(R.id.ll_gift_parent);
		giftManager = new GiftManager(this);
		giftManager.setGiftLayout(giftParent, 2).setHideMode(false).setCustomAnim(new CustomAnim());
	}
	/**
	 * Back is handled in steps: first close an open input, then leave landscape, and only then ask
	 * to confirm; super.onBackPressed runs only from the confirm button, after the room marker is
	 * reset.
	 */
	@Override
	public void onBackPressed() {
		if (inputView != null && inputView.getVisibility() == View.VISIBLE) {
			inputView.hideInput();
			messageLayout.setVisibility(View.VISIBLE);
			tempView.setVisibility(View.VISIBLE);
			return;
		}
		if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			exitFullScreen();
			return;
		}
		new AlertDialogBuilder.Builder(this).setMessage("确认退出直播间？").setCancelable(false).setCanceledOnTouchOutside(false).
				setButtonTextColor(ContextCompat.getColor(App.getContext(), R.color.theme_color)).setLeftButton("确认",
																							   new AlertDialogBuilder.OnClickListener() {
						@Override public void onClick(AlertDialogBuilder dialog) {
							dialog.dismiss();
							AppState.enterStreamerSuid = -1;
							TCAudienceActivity.super.onBackPressed();
						}
					}).setRightButton("再看看", new AlertDialogBuilder.OnClickListener() {
					@Override public void onClick(AlertDialogBuilder dialog) {
						dialog.dismiss();
					}
				}).show();
	}
	private long lastEventTime;
	private long enterTime;
	/**
	 * A click while the input is open only closes the input. A guest's click on anything but back
	 * or more-live goes to phone login when that is available, otherwise to the login dialog,
	 * whose dismissal re-arms the auto-login timer.
	 */
	@Override
	public void onClick(View paramView)
	{
		if (inputView.getVisibility() == View.VISIBLE) {
			inputView.hideInput();
			messageLayout.setVisibility(View.VISIBLE);
			tempView.setVisibility(View.VISIBLE);
			return;
		}

		if (paramView.getId() != R.id.btn_back
			&& paramView.getId() != R.id.tv_more_live
			&& !UserManager.getInstance().isLoggedIn()) {
			Analytics.Ins.sendEvent("livebc_room_go_login");
			if (PhoneLoginUtils.getInstance().isEnvAvailable()) {
				PhoneLoginUtils.getInstance().login(10003);
			} else {
				loginDialog = UserLoginDialog.newInstance();
				loginDialog.show(getSupportFragmentManager(), "UserLoginDialog");
				loginDialog.setDismissListener(loginDismissListener);
			}
			return;
		}

		switch (paramView.getId()) {
			case R.id.ll_text:
			case R.id.anchor_iv_head_icon:
				Analytics.Ins.sendEvent("event_page_audience_click", "streamer_info");
				UserInfoDialog.newInstance(streamerSuid).show(getSupportFragmentManager(), "UserInfoDialog");
				break;
			case R.id.anchor_rv_avatar:
			case R.id.tv_members:
				Analytics.Ins.sendEvent("event_page_audience_click", "user_list");
				AudienceListDialog.newInstance(streamerSuid).show(getSupportFragmentManager(), "AudienceListDialog");
				break;
			// Follows only when not already following; the follow result comes back as a
			// FeedRefreshEvent, which refreshes the fan views.
			case R.id.attention_tv:
			case R.id.rl_add_fensituan:
				if (!UserManager.getInstance().isFollowing(streamerSuid)) {
					FollowController.follow(new UserBean(streamerSuid), true);
				}
				Analytics.Ins.sendEvent("event_page_audience_click", "attention");

				break;

			// Returns RESULT_CANCELED with the shown member count text and the streamer suid,
			// exits the room and finishes.
			case R.id.btn_back:
				Analytics.Ins.sendEvent("event_page_audience_click", "back");
				Intent intent = new Intent();
				intent.putExtra("member_count", membersView.getText().toString());
				intent.putExtra("pusher_id", streamerSuid);
				setResult(RESULT_CANCELED, intent);

				AppState.enterStreamerSuid = -1;
				exitRoom();
				finish();
				break;

			case R.id.btn_default_gift:
				Analytics.Ins.sendEvent("event_page_audience_click", "default_gift");
				// Both preferences default to true. The gift is sent straight away only when this
				// is no longer the first click and the toast preference is on; otherwise
				// DefalutGiftDialog opens.
				boolean firstClick = SharedPrefsUtil.getBoolean("key_audience_default_first_click", true);
				boolean toastEnable = SharedPrefsUtil.getBoolean("key_audience_default_gift_toast_enable", true);
				if (!firstClick && toastEnable) {
					showDefaultGift();
					return;
				}
				DefalutGiftDialog.newInstance(streamerSuid).show(getSupportFragmentManager(), "DefalutGiftDialog");
				break;
			// In portrait the gift banner area is raised to 355 dp above the bottom while the gift
			// dialog is open and put back to 310 dp when it closes; in landscape both steps are
			// skipped.
			case R.id.btn_gift:
				Analytics.Ins.sendEvent("event_page_audience_click", "gift");
				GiftDialog giftDialog = new GiftDialog();
				giftDialog.show(getSupportFragmentManager(), "GiftDialog");
				giftDialog.setDismissListener(new GiftDialog.DismissListener() {
					@Override
					public void onDismissed() {
						if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
							return;
						}
						RelativeLayout.LayoutParams giftParams = (RelativeLayout.LayoutParams) giftParent.getLayoutParams();
						giftParams.bottomMargin = (int) DensityUtils.dp2px(310);
						giftParent.setLayoutParams(giftParams);
					}
				});
				if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
					return;
				}
				RelativeLayout.LayoutParams giftParams = (RelativeLayout.LayoutParams) giftParent.getLayoutParams();
				giftParams.bottomMargin = (int) DensityUtils.dp2px(355);
				giftParent.setLayoutParams(giftParams);
				break;

			case R.id.btn_log:
				this.toggleLog();
				break;
			case R.id.btn_more:
				Analytics.Ins.sendEvent("event_page_audience_click", "more");
				AudienceMoreDialog.newInstance(roomInfo).show(getSupportFragmentManager(), "AudienceMoreDialog");
				break;
			// A fan-group member opens the task screen, raising the gift area to 355 dp first in
			// portrait. A non-member with at least 1 xcoin sends gift 10020 directly, which the
			// gift message handler shows as joining the fan group; with less, the join dialog
			// opens.
			case R.id.iv_fans:
			case R.id.iv_fans_v2:
				if (isFstMember) {
					if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
						FSTTasksDialog2.start(this, getRequestedOrientation());
					} else {
						RelativeLayout.LayoutParams giftParams2 = (RelativeLayout.LayoutParams) giftParent.getLayoutParams();
						giftParams2.bottomMargin = (int) DensityUtils.dp2px(355);
						giftParent.setLayoutParams(giftParams2);
						FSTTasksDialog2.start(this, getRequestedOrientation());
					}
				} else {
					if (UserManager.getInstance().getUserData().getXcoin() >= 1) {
						EnterFanGroupDialog.sendFanGroupGift(10020, streamerSuid);
					} else {
						SimpleUserInfo user = new SimpleUserInfo();
						user.name = streamerName;
						user.suid = streamerSuid;
						user.upic = streamerAvatarUrl;
						EnterFanGroupDialog.newInstance(user).show(getSupportFragmentManager(), "EnterFanGroupDialog");
					}
				}
				break;
			case R.id.iv_full:
				enterFullScreen();
				break;
			case R.id.iv_portrait:
				exitFullScreen();
				break;
			case R.id.show_screen:
				Analytics.Ins.sendEvent("event_page_audience_click", "show_screen");
				showScreenView.setVisibility(View.GONE);
				controlLayerHelper.show();
				break;
			// A muted viewer gets a toast instead of the input; in landscape the message list is
			// hidden so the input has room.
			case R.id.tv_message_input:
				Analytics.Ins.sendEvent("event_page_audience_click", "input");
				if (isBanned) {
					CustomToast.show("您正在禁言中");
					return;
				}
				if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
					messageLayout.setVisibility(View.GONE);
				} else {
					messageLayout.setVisibility(View.VISIBLE);
				}
				inputView.showInput();
				tempView.setVisibility(View.GONE);
				break;

			case R.id.tv_more_live:
				Analytics.Ins.sendEvent("event_page_audience_click", "more_live");
				new MoreLiveDialog().show(getSupportFragmentManager(), "MoreLiveDialog");
				break;
			default:
				break;
		}
	}
	/**
	 * After the login dialog closes, the next automatic prompt is pushed back to 3 minutes (60000
	 * * 3 ms), replacing any message already pending.
	 */
	private UserLoginDialog.DismissListener loginDismissListener = new UserLoginDialog.DismissListener() {
		@Override
		public void onDismiss() {
			if (handler != null) {
				handler.removeMessages(MSG_AUTO_LOGIN);
				handler.sendEmptyMessageDelayed(MSG_AUTO_LOGIN, 60000*3);
			}
		}
	};

	@Override
	public void onDebugLog(String paramString)
	{
		Log.d(TAG, paramString);
	}

	/**
	 * Clears every pending handler message and post, including the auto-login prompt and queued
	 * chat rows, before leaving the room. The watch time is sent in whole seconds: 125400 ms after
	 * enterTime gives "125秒".
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(danmuMgr != null) {
			danmuMgr.release();
			danmuMgr = null;
		}
		handler.removeCallbacksAndMessages(null);
		// 退出直播间
		exitRoom();
		// 取消Toast实例
		cancelToast();
		long currentTimeMillis = System.currentTimeMillis();
		long ms = currentTimeMillis - enterTime;
		long watchTime = ms /1000;
		Analytics.Ins.sendEvent("audience_watch_time", watchTime + "秒");
	}

	/**
	 * Code -7 is handed to LiveUtils.handleError and the activity just finishes; any other error
	 * shows the exit dialog, with a different text when the network is down.
	 */
	@Override
	public void onError(int paramInt, String paramString, Bundle paramBundle)
	{
		if (paramInt == -7) {
			LiveUtils.handleError(this);
			AppState.enterStreamerSuid = -1;
			finish();
		} else {
			if (!NetworkUtils.isNetworkAvailable(this)) {
				showErrorAndExit("视频流播放失败，网络已断开");
			} else {
				showErrorAndExit("视频流播放失败，请稍后重试。");
			}
		}
	}

	/**
	 * Runs on the main thread. The instanceof checks are separate ifs, so an event is tested
	 * against every branch; only a FeedRefreshEvent in state BEGIN_FOLLOW returns early, after
	 * showing the loading dialog.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(BaseEvent event) {
		// When a follow or unfollow finishes, the loading dialog closes, and the fan views refresh
		// only if the event concerns this streamer.
		if (event instanceof FeedRefreshEvent) {
			FeedRefreshEvent fstMemberEvent = (FeedRefreshEvent) event;
			if (fstMemberEvent.isFollowing() || fstMemberEvent.getState() == FeedRefreshEvent.CANCEL_FOLLOW) {
				if (fstMemberEvent.getUser() != null && fstMemberEvent.getUser().getSuid() == streamerSuid) {
					updateFstViews();
				}
				LoadingDialog.dismiss();
			} else if (fstMemberEvent.getState() == FeedRefreshEvent.BEGIN_FOLLOW) {
				LoadingDialog.show(this);
				return;
			}
		}
		if (event instanceof ToggleEvent) {
			ToggleEvent appStatusEvent = (ToggleEvent) event;
			// enabled with checked false hides the control layer and enabled with checked true
			// shows the restore button; disabled does the opposite of each.
			if (appStatusEvent.enabled) {
				if (!appStatusEvent.checked) {
					controlLayerHelper.hide();
				} else {
					showScreenView.setVisibility(View.VISIBLE);
				}
			} else {
				if (!appStatusEvent.checked) {
					controlLayerHelper.show();
				} else {
					showScreenView.setVisibility(View.GONE);
				}
			}
		}
		// Joining the fan group makes the viewer a member at once, redraws the badge and shows the
		// success dialog, which leads to the task screen.
		if (event instanceof IndexEvent) {
			isFstMember = true;
			updateFstViews();
			showJoinFanGroupSuccess();
		}

		//手动关闭直播间
		if (event instanceof LiveStartEvent) {
			AppState.enterStreamerSuid = -1;
			finish();
		}
		if (event instanceof IntimateIncreaseEvent) {
			if (!lightUp) {
				lightUp = true;
				updateFstViews();
			}
		}
		if (event instanceof PraiseEvent) {
			showPraiseMsg(buildSelfUserInfo());
		}
		// On an upgrade the fst_upgrade command is broadcast with an empty payload, so other
		// viewers show it through onRecvRoomCustomMsg, while this viewer's row is added locally.
		if (event instanceof IntimateChangeEvent) {
			updateFstViews();
			if (((IntimateChangeEvent) event).upgraded) {
				SimpleUserInfo userInfo = buildSelfUserInfo();
				if (liveRoom != null) {
					liveRoom.sendRoomCustomMsg("fst_upgrade", "", null);
				}
				showFstUpgradeMsg(userInfo);
			}
		}
		// Re-enters with reconnect set to true so that the new profile is pushed and the early
		// return in enterRoom does not skip the join; the official notice and the video are not
		// started again.
		if (event instanceof LoginEvent) {
			if (loginView != null) {
				handler.removeMessages(MSG_AUTO_LOGIN);
				enterRoom(true);
				loginView.setVisibility(View.GONE);
				heartLayout.setTouchEnabled(true);
				updateFstViews();
			}
			Analytics.Ins.sendEvent("login_in_livebc_page");
		}
		if (event instanceof UpdateEvent) {
			loginDialog = UserLoginDialog.newInstance();
			loginDialog.show(getSupportFragmentManager(), "UserLoginDialog");
			loginDialog.setDismissListener(loginDismissListener);
		}

		// A grade-up is broadcast as "upgrade" for the other viewers and shown here with this
		// viewer's own user info.
		boolean isStateChangeEvent = event instanceof StateChangeEvent;
		if (event instanceof GradeUpEvent) {
			SimpleUserInfo userInfo = buildSelfUserInfo();
			if (liveRoom != null) {
				liveRoom.sendRoomCustomMsg("upgrade", "", null);
			}
			showUpgradeMsg(userInfo);
		}
	}
	/**
	 * Pauses the danmaku, marks playback for resume in onResume and hides the main screen's float
	 * view while this room is in the background.
	 */
	@Override
	protected void onPause()
	{
		super.onPause();
		if (danmuMgr != null) {
			danmuMgr.pause();
		}
		resumeNeeded = true;
		MainActivity main = MainActivity.getInstance();
		if(main != null && main.mainController != null) {// 离开房间时，隐藏绘制的FloatView
			main.mainController.hideFloatView();
		}
	}

	/**
	 * Progress events only update playProgress. A network disconnect ends the room with an error.
	 * Loading start and end toggle the buffering tip, and the first I-frame triggers the seek to
	 * startProgress. PLAY_EVT_PLAY_END is not handled.
	 */
	@Override
	public void onPlayEvent(TXVodPlayer paramTXVodPlayer, int paramInt,
							Bundle paramBundle)
	{
		AppLog.d(TAG, "" + paramInt);
		if (paramInt == TXLiveConstants.PLAY_EVT_PLAY_PROGRESS) {
			int progress = paramBundle.getInt(TXLiveConstants.EVT_PLAY_PROGRESS);
			int duration = paramBundle.getInt(TXLiveConstants.EVT_PLAY_DURATION);
			playProgress = progress;
		} else if (paramInt == TXLiveConstants.PLAY_ERR_NET_DISCONNECT) {
			showErrorAndExit("网络异常，请检查网络");
		} else if (paramInt != TXLiveConstants.PLAY_EVT_PLAY_END) {
			if (paramInt == TXLiveConstants.PLAY_EVT_VOD_LOADING_END) {
				showBufferingTips(false);
			} else if (paramInt == TXLiveConstants.PLAY_EVT_PLAY_LOADING) {
				showBufferingTips(true);
			} else if (paramInt == TXLiveConstants.PLAY_EVT_RCV_FIRST_I_FRAME) {
				vodPlayer.seek(startProgress);
			}
		}
	}
	/**
	 * Repeated calls do nothing: a start while the tip is already visible returns before a second
	 * wave animation is built, and a stop only acts while the tip is visible.
	 */
	private void showBufferingTips(boolean start) {
		if (bufferingTipsView != null) {
			if (start) {
				if (bufferingTipsView.getVisibility() == View.VISIBLE) {
					return;
				}
				bufferingTipsView.setVisibility(View.VISIBLE);
				jumpingBeans = JumpingBeans.with(bufferingTipsView)
						.makeTextJump(0, bufferingTipsView.getText().length())
						.setIsWave(true)
						.setLoopDuration(1000)
						.build();
			} else {
				if (bufferingTipsView.getVisibility() == View.VISIBLE) {
					bufferingTipsView.setVisibility(View.GONE);
					if (jumpingBeans != null) {
						jumpingBeans.stopJumping();
					}
				}
			}
		}
	}
	@Override
	public void onNetStatus(TXVodPlayer paramTXVodPlayer, Bundle paramBundle)
	{
	}

	/**
	 * Handles commands sent to the room from the server side. The sender's name is masked first
	 * when the room is anonymous, so every row built below shows the masked name.
	 */
	@Override
	public void onRecvRESTCustomMsg(String roomId, SimpleUserInfo userInfo,
									String cmd, String msg) {
		if (!roomId.equals(this.roomId)) {
			return;
		}
		com.melnodex.oldboy.live.common.msg.ChatMessage message = new com.melnodex.oldboy.live.common.msg.ChatMessage();
		message.setUserInfo(userInfo);

		userInfo.name = maskName(userInfo.name);

		switch (cmd) {
			// Switches the VOD player to the new URL; until initVodPlayer has run, vodPlayer is
			// null and the command is ignored.
			case "video_resource":
				VideoInfo videoInfo = JsonUtils.parseObject(msg, VideoInfo.class);
				if (vodPlayer != null) {
					vodPlayer.stopPlay(false);
					vodPlayer.startPlay(videoInfo.url); //播放地址
				}
				break;
			case "video_progress":
				if (vodPlayer == null) {
					return;
				}
				// Seeks only when the report and the player's own time differ by more than 10:
				// with the player at 118, a report of 130 (gap 12) seeks, while 125 (gap 7) does
				// not.
				int reportTime = Integer.parseInt(msg);
				if (vodPlayer.isPlaying() && Math.abs(reportTime - vodPlayer.getCurrentPlaybackTime()) > 10) {
					vodPlayer.seek(reportTime);
				}
				break;
			// Code -3 tells setMuteCountdown to cancel only the running countdown; the input text
			// and isBanned are reset below, after the chat row.
			case "cancel_mute":
				boolean selfUnmuted = userInfo.suid == UserManager.getInstance().getSuid();
				if (selfUnmuted) {
					setMuteCountdown(-3);
				}
				message.setContent(userInfo.name + "解除禁言");
				message.setType(5);
				addChatMessage(message);
				if (selfUnmuted) {
					messageInputView.setText("说点什么 · · ·");
					isBanned = false;
				}
				break;

			case "del_admin":
				if (userInfo.suid == UserManager.getInstance().getSuid()) {
					LivebcRoomState.getInstance().setAdmin(false);
					CustomToast.show("您被主播取消管理员身份");
				}
				break;

			case "set_admin":
				if (userInfo.suid == UserManager.getInstance().getSuid()) {
					LivebcRoomState.getInstance().setAdmin(true);
					CustomToast.show("您被主播设置为管理员");
				}
				message.setContent(userInfo.name + "被主播被主播设置为管理员");
				message.setType(8);
				addChatMessage(message);
				break;

			case "enter":
				if (userInfo.suid == UserManager.getInstance().getSuid()) return;
				message.setContent("进入直播间");
				message.setType(1);
				addChatMessage(message);
				if (userInfo.fst_grade >= 7) {
					sendDanmu(userInfo, "进入直播间");
				}
				break;

			case "exit":
				message.setContent(userInfo.name + "离开直播间");
				message.setType(2);
				addChatMessage(message);
				break;

			// The payload is seconds, with -1 for this session and -2 for permanent; only the
			// muted user starts the countdown. A positive value such as 300 is formatted from
			// 300000 ms for the chat row.
			case "mute":
				int time = Integer.parseInt(msg);
				if (userInfo.suid == UserManager.getInstance().getSuid()) {
					LivebcRoomState.getInstance().setMuteTime(time);
					setMuteCountdown(time);
				}
				String ms = "被主播禁言" + DurationFormatter.format(time * 1000);
				if (time == -1) {
					ms = "被主播本场禁言";
				} else if (time == -2) {
					ms = "被主播永久禁言";
				}
				message.setContent(userInfo.name + ms);
				message.setType(4);
				addChatMessage(message);
				break;

			// When this viewer is the one kicked out, the activity finishes with a toast and no
			// chat row; for anyone else a row is added.
			case "kickout":
				if (userInfo.suid == UserManager.getInstance().getSuid()) {
					AppState.enterStreamerSuid = -1;
					finish();
					CustomToast.show("您被主播踢出直播间");
					return;
				}
				message.setContent(userInfo.name + "被踢出直播间");
				message.setType(6);
				addChatMessage(message);
				break;

			// Same handling as kickout, for a blocked user.
			case "block":
				if (userInfo.suid == UserManager.getInstance().getSuid()) {
					AppState.enterStreamerSuid = -1;
					finish();
					CustomToast.show("您被主播拉黑");
					return;
				}
				message.setContent(userInfo.name + "被主播拉黑");
				message.setType(7);
				addChatMessage(message);
				break;

			case "share":
				message.setContent("分享了直播间");
				message.setType(11);
				addChatMessage(message);
				break;

			// Gift 10020 only adds a "joined fan group" row, with no banner or effect. Gift 10019
			// gets its own text but, like any other gift, goes through the banner and, when the
			// room state allows it, the SVGA queue.
			case "gift":
				GiftInfo info = JsonUtils.parseObject(msg, GiftInfo.class);
				if (info.id == 10020) {
					message.setContent("加入粉丝团");
					message.setType(16);
					addChatMessage(message);
					return;
				}
				if (info.id == 10019) {
					message.setContent("点亮了粉丝灯牌");
				} else {
					message.setContent("送出了" + info.name);
				}

				GiftModel model = new GiftModel();
				model.setGiftId(info.id + "")
						.setGiftName(info.name)
						.setGiftCount(info.amt)
						.setGiftPic(info.thumb)
						.setSendUserId(userInfo.suid + "")
						.setSendUserName(userInfo.name)
						.setSendUserPic(userInfo.upic)
						.setSendGiftTime(System.currentTimeMillis())
						.setCurrentStart(false);
				giftManager.loadGift(model);
				if (LivebcRoomState.getInstance().isAllowed()) {
					playSvga(info.url);
				}
				message.setType(13);
				addChatMessage(message);
				break;

			case "follow":
				message.setContent("关注了主播");
				message.setType(9);
				addChatMessage(message);
				break;

			case "total_dz":
				praiseCountView.setText("点赞 " + NumberUtils.formatCount(Integer.parseInt(msg)));
				break;

			// The payload may be an object holding a rank array and total_member; if it cannot be
			// parsed as one, the raw payload is treated as the array itself. An empty or missing
			// list clears the avatars and the cache.
			case "rank":
				String rankJson = msg;
				int total_member = 0;
				try {
					JSONObject json = new JSONObject(msg);
					rankJson = com.melnodex.common.util.JsonUtil.getJSONArray(json, "rank").toString();
					total_member = com.melnodex.common.util.JsonUtil.getInt(json, "total_member", 0);
					membersView.setText(NumberUtils.formatCount(total_member));
				} catch (Exception e) {
				}
				List<SimpleUserInfo> rank = JsonUtils.parseArray(rankJson, SimpleUserInfo.class);
				if (!CollectionUtils.isEmpty(rank)) {
					updateRankAvatars(rank);
				} else {
					avatarLayout.removeAllViews();
					rankUsers.clear();
				}
				break;

			// Any payload other than "true" turns anonymity off. The flag changes what maskName
			// does from the next message on.
			case "set_anonymous":
				if ("true".equals(msg)) {
					LivebcRoomState.getInstance().setAnonymous(true);
					message.setContent("主播开启直播间匿名设置");
				} else {
					LivebcRoomState.getInstance().setAnonymous(false);
					message.setContent("主播关闭直播间匿名设置");
				}
				message.setType(10);
				addChatMessage(message);
				break;
			default:
				break;
		}
	}

	/**
	 * Handles commands the anchor broadcasts to the room, mainly playback sync. A payload that is
	 * not an integer is ignored. Drift is measured against playProgress, and only gaps over 10
	 * cause a seek.
	 */
	@Override
	public void onRecvRoomCustomMsg(String roomId, SimpleUserInfo userInfo,
									String cmd, String msg) {
		if (!roomId.equals(this.roomId)) {
			return;
		}
		userInfo.name = maskName(userInfo.name);

		switch (cmd) {
			// Corrects drift only while the player is playing, so a paused player is not moved by
			// progress reports.
			case "update_progress":
				int reportTime;
				try {
					reportTime = Integer.parseInt(msg);
				} catch (NumberFormatException e) {
					break;
				}
				if (vodPlayer != null && vodPlayer.isPlaying() && Math.abs(reportTime - playProgress) > 10) {
					vodPlayer.seek(reportTime);
				}
				break;
			// Seeks first and then pauses, so the paused frame matches the anchor's reported
			// position.
			case "play_pause":
				try {
					reportTime = Integer.parseInt(msg);
				} catch (NumberFormatException e) {
					break;
				}
				if (vodPlayer != null && Math.abs(reportTime - playProgress) > 10) {
					vodPlayer.seek(reportTime);
				}
				if (vodPlayer != null) {
					vodPlayer.pause();
				}
				break;
			case "play_resume":
				try {
					reportTime = Integer.parseInt(msg);
				} catch (NumberFormatException e) {
					break;
				}
				if (vodPlayer != null && Math.abs(reportTime - playProgress) > 10) {
					vodPlayer.seek(reportTime);
				}
				if (vodPlayer != null) {
					vodPlayer.resume();
				}
				break;
			case "dianzan":
				showPraiseMsg(userInfo);
				break;
			case "fst_upgrade":
				showFstUpgradeMsg(userInfo);
				break;
			case "upgrade":
				showUpgradeMsg(userInfo);
				break;
			default:
				break;
		}
	}

	/**
	 * Chat text from other viewers; it is shown through showRoomTextMsg, which masks the name.
	 */
	@Override
	public void onRecvRoomTextMsg(String roomId, SimpleUserInfo userInfo,
								  String message) {
		if (!roomId.equals(this.roomId)) {
			return;
		}
		this.showRoomTextMsg(userInfo, message);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		if (requestCode == 100) {
			for (int ret : grantResults) {
				if (ret != PackageManager.PERMISSION_GRANTED) {
					return;
				}
			}
		}
	}
	/**
	 * Resumes the danmaku, and playback only when onPause ran before.
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
		if (danmuMgr != null) {
			danmuMgr.resume();
		}

		if (resumeNeeded) {
			resumePlayback();
			resumeNeeded = false;
		}
	}

	/**
	 * The room has ended: leave it, close the fan task screen if it is on top, and open the end
	 * page with the streamer's name, avatar, follower count and room picture.
	 */
	@Override
	public void onRoomDestroy(String roomId)
	{
		AppState.enterStreamerSuid = -1;
		exitRoom();
		finish();

		if (App.getInstance().getTopActivity() instanceof FSTTasksDialog2) {
			App.getInstance().getTopActivity().finish();
		}
		SimpleUserInfo streamer = new SimpleUserInfo(streamerName, streamerSuid, streamerAvatarUrl);
		streamer.followers = streamerFollowers;
       	LiveFinishDetailActivity.startUserFinish(this, streamer, roomPic);
	}

	@Override
	public void onWarning(int paramInt, String paramString, Bundle paramBundle)
	{
	}

	/**
	 * Pauses both the VOD player, if there is one, and the live stream; resumePlayback resumes the
	 * VOD player if there is one and the live stream only otherwise.
	 */
	public void pausePlayback() {
		if (vodPlayer != null) {
			vodPlayer.pause();
		}
		liveRoom.pauseLivePlay();
	}

	public void resumePlayback() {
		if (vodPlayer != null) {
			vodPlayer.resume();
		} else {
			liveRoom.resumeLivePlay();
		}
	}

	/**
	 * Used on every incoming name. In an anonymous room a non-empty name keeps its first character
	 * followed by "***", so "Alice" becomes "A***"; an empty name, or any name outside anonymous
	 * mode, is returned unchanged.
	 */
	public  String maskName(String name) {
		if (LivebcRoomState.getInstance().isAnonymous() && (!StringUtil.isEmpty(name))) {
			name = name.substring(0, 1) + "***";
		}
		return name;
	}

	/**
	 * Guarded by isRoomJoined, so the exit from the back button and the one in onDestroy leave the
	 * room only once. The VOD listener is removed before stopPlay(true), so no player event
	 * reaches this activity afterwards.
	 */
	private void exitRoom() {
		if (!isRoomJoined) {
			return;
		}
		if (liveRoom != null) {
			liveRoom.exitRoom(new IMLVBLiveRoomListener.ExitRoomCallback() {
				@Override
				public void onError(final int errCode, final String errInfo) {
					TXLog.w(TAG, "exit room error : " + errInfo);
				}

				@Override
				public void onSuccess() {
					TXLog.d(TAG, "exit room success ");
				}
			});
			isRoomJoined = false;
			if (vodPlayer != null) {
				vodPlayer.setVodListener(null);
				vodPlayer.stopPlay(true);
			}
		}
	}

	//logMsg
	private void toggleLog() {
		logVisible = !logVisible;

		if (videoView != null) {
			videoView.showLog(logVisible);
		}

		ImageView logButton = (ImageView) findViewById(R.id.btn_log);
		if (logVisible) {
			if (logButton != null) {
				logButton.setBackgroundResource(R.drawable.icon_log_on);
			}
		} else {
			if (logButton != null) {
				logButton.setBackgroundResource(R.drawable.icon_log_off);
			}
		}
	}

	//全屏|窗口切换
	private void enterFullScreen() {
		Analytics.Ins.sendEvent("event_page_audience_click", "full_screen");

		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
		params.height = com.melnodex.oldboy.DeviceInfo.HEIGHT;
		params.topMargin = 0;
		videoView.setLayoutParams(params);
		fullScreenView.setVisibility(View.GONE);
		pusherInfoLayout.setVisibility(View.INVISIBLE);
		portraitView.setVisibility(View.VISIBLE);
		RelativeLayout.LayoutParams giftParams = (RelativeLayout.LayoutParams) giftParent.getLayoutParams();
		giftParams.bottomMargin = (int) DensityUtils.dp2px(70);
		giftParent.setLayoutParams(giftParams);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		vodPlayer.setRenderMode(TXLiveConstants.RENDER_MODE_ADJUST_RESOLUTION);
	}

	/**
	 * Returns to portrait with the same 250 dp height and 130 dp top margin that initVodPlayer
	 * sets, fill-screen rendering and gift banners at 310 dp.
	 */
	private void exitFullScreen() {
		Analytics.Ins.sendEvent("event_page_audience_click", "portrait_screen");
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
		params.height = (int) DensityUtils.dp2px(250);
		params.topMargin = (int) DensityUtils.dp2px(130);
		videoView.setLayoutParams(params);
		fullScreenView.setVisibility(View.VISIBLE);
		pusherInfoLayout.setVisibility(View.VISIBLE);
		portraitView.setVisibility(View.GONE);

		vodPlayer.setRenderMode(TXLiveConstants.RENDER_MODE_FULL_FILL_SCREEN);

		RelativeLayout.LayoutParams giftParams = (RelativeLayout.LayoutParams) giftParent.getLayoutParams();
		giftParams.bottomMargin = (int) DensityUtils.dp2px(310);
		giftParent.setLayoutParams(giftParams);
	}

	/**
	 * Time codes: -3 only cancels a running countdown; -1 (this session) and -2 (permanent) set a
	 * fixed text; a positive value is seconds; 0 and any other negative value unmute. For 61 the
	 * countdown runs (61 - 1) * 1000 = 60000 ms with a tick each second, and onFinish unmutes.
	 */
	public void setMuteCountdown(long time) {
		if (time == -3) {
			if (muteCountDownTimer != null) {
				muteCountDownTimer.cancel();
			}
		} else if (time == -1) {
			messageInputView.setText("本场禁言...");
			isBanned = true;
		} else if (time == -2) {
			messageInputView.setText("永久禁言...");
			isBanned = true;
		} else if (time > 0) {
			isBanned = true;
			time = (time - 1) * 1000;
			messageInputView.setText("禁言中，剩余：" + DurationFormatter.format(time));

			// A new mute replaces any countdown still running, so two timers never write to the
			// input text.
			if (muteCountDownTimer != null) {
				muteCountDownTimer.cancel();
			}
			muteCountDownTimer = new CountDownTimer(time, 1000) {
				@Override
				public void onTick(long millisUntilFinished) {
					messageInputView.setText("禁言中，剩余：" + DurationFormatter.format(millisUntilFinished));
				}

				@Override
				public void onFinish() {
					isBanned = false;
					messageInputView.setText("开启弹幕聊天吧");
				}
			};
			muteCountDownTimer.start();
		} else {
			messageInputView.setText("说点什么 · · ·");
			isBanned = false;
		}
	}
	private CountDownTimer muteCountDownTimer;

	/**
	 * Does nothing once the activity is finishing; otherwise it shows the streamer's name
	 * highlighted, and the OK button opens the fan task screen in the current orientation.
	 */
	public void showJoinFanGroupSuccess() {
		if (isFinishing()) return;
		Spannable span = TextSpanUtils.createHighlightSpannable("恭喜你加入" + streamerName + "的粉丝团",
				streamerName, ContextCompat.getColor(this, R.color.theme_color), 0, false);
		new AlertDialogBuilder.Builder(this).setTitle("加入成功")
				.setMessage(span)
				.setCancelable(false)
				.setCanceledOnTouchOutside(false)
				.setButtonTextColor(ContextCompat.getColor(App.getContext(), R.color.theme_color))
				.setRightButton("确定", new AlertDialogBuilder.OnClickListener() {
					@Override
					public void onClick(AlertDialogBuilder dialog) {
						dialog.dismiss();
						FSTTasksDialog2.start(TCAudienceActivity.this, getRequestedOrientation());
					}
				}).show();
	}

	/**
	 * Returns the fan-group level from the enter-room info as text, or "1" when that info or its
	 * intimate part is missing.
	 */
	public String getIntimateLevel() {
		EnterRoomInfo info = LivebcRoomState.getInstance().getEnterRoomInfo();
		if (info != null && info.intimate != null) {
			return "" + info.intimate.level;
		}
		return "1";
	}
	/**
	 * Leaves the room and sets result code 100 with the message. The one ErrorDialogFragment is
	 * added only if it is not already added and the activity is not finishing, so repeated errors
	 * show a single dialog; commitAllowingStateLoss lets this run after the state was saved.
	 */
	private void showErrorAndExit(String errorMsg) {
		exitRoom();
		Intent intent = new Intent();
		intent.putExtra("activity_result", errorMsg);
		setResult(100, intent);
		AppState.enterStreamerSuid = -1;
		if (!loadingDialog.isAdded() && !isFinishing()) {
			Bundle bundle = new Bundle();
			bundle.putString("errorMsg", errorMsg);
			loadingDialog.setArguments(bundle);
			loadingDialog.setCancelable(false);
			FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
			fragmentTransaction.add(loadingDialog, "loading");
			fragmentTransaction.commitAllowingStateLoss();
		}
	}
	private ErrorDialogFragment loadingDialog = new ErrorDialogFragment();

	/**
	 * Room entries use the fan-group danmaku type; the caller sends them only for fan grade 7 or
	 * above.
	 */
	public void sendDanmu(SimpleUserInfo from, String msg) {
		if (danmuMgr != null) {
			danmuMgr.sendDanmu(from.upic, from.name, msg, TCDanmuMgr.DANMU_TYPE_FST);
		}
	}

	/**
	 * Chat row type 14, e.g. "<name>粉丝团等级升到了lv.3" for fst_grade 3.
	 */
	public void showFstUpgradeMsg(SimpleUserInfo user) {
		com.melnodex.oldboy.live.common.msg.ChatMessage message = new com.melnodex.oldboy.live.common.msg.ChatMessage();
		message.setUserInfo(user);
		message.setContent(user.name + "粉丝团等级升到了lv." + user.fst_grade);
		message.setType(14);
		addChatMessage(message);
	}

	/**
	 * Chat row type 3. A floating heart is added only for other users' praise.
	 */
	public void showPraiseMsg(SimpleUserInfo userInfo) {
		com.melnodex.oldboy.live.common.msg.ChatMessage message = new com.melnodex.oldboy.live.common.msg.ChatMessage();
		message.setUserInfo(userInfo);
		message.setContent("点赞了");
		if (heartLayout2 != null && userInfo.suid != UserManager.getInstance().getSuid()) {
			heartLayout2.addHeart();
		}
		message.setType(3);
		addChatMessage(message);
	}

	/**
	 * Chat row type 12. An empty name falls back to the suid, so a user 42 at grade 5 reads
	 * "恭喜42刚刚升级到lv.5".
	 */
	public void showUpgradeMsg(SimpleUserInfo userInfo) {
		com.melnodex.oldboy.live.common.msg.ChatMessage message = new com.melnodex.oldboy.live.common.msg.ChatMessage();
		message.setUserInfo(userInfo);

		String growth = "恭喜%s刚刚升级到lv." + userInfo.grade;
		if (TextUtils.isEmpty(userInfo.name)) {
			message.setContent(String.format(growth, String.valueOf(userInfo.suid)));
		} else {
			message.setContent(String.format(growth, userInfo.name));
		}
		message.setType(12);
		addChatMessage(message);
	}

	/**
	 * Chat row type 0 for plain text from others, with the name masked in anonymous rooms.
	 */
	public void showRoomTextMsg(SimpleUserInfo user, String text) {
		user.name = maskName(user.name);
		com.melnodex.oldboy.live.common.msg.ChatMessage msg = new com.melnodex.oldboy.live.common.msg.ChatMessage();
		msg.setUserInfo(user);
		msg.setContent(text);
		msg.setType(0);
		addChatMessage(msg);
	}

	/**
	 * Chat row type 10, with no sender; the row click handlers ignore this type.
	 */
	public void showSystemMsg(String msg) {
		com.melnodex.oldboy.live.common.msg.ChatMessage message = new com.melnodex.oldboy.live.common.msg.ChatMessage();
		message.setContent(msg);
		message.setType(10);
		addChatMessage(message);
	}

	/**
	 * Runs the auto-login loop on the main looper. In the background it only retries after 60 s.
	 * In the foreground it prompts only when this activity is on top and no login dialog is
	 * showing, then always re-arms for 3 minutes; a LoginEvent or onDestroy removes the pending
	 * message.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == MSG_AUTO_LOGIN) {
				if (!App.getInstance().isForeground()) {
					handler.sendEmptyMessageDelayed(MSG_AUTO_LOGIN, 60000);
					return;
				}
				if (App.getContext().getTopActivity() instanceof TCAudienceActivity
						&& (loginDialog == null || loginDialog.getDialog() == null || (!loginDialog.getDialog().isShowing()))) {
					Analytics.Ins.sendEvent("audience_login_auto_show");
					AppLog.d(TAG, "登录dialog自动弹出啦======");
					if (PhoneLoginUtils.getInstance().isEnvAvailable()) {
						PhoneLoginUtils.getInstance().login(10003);
					} else {
						loginDialog = UserLoginDialog.newInstance();
						loginDialog.show(getSupportFragmentManager(), "UserLoginDialog");
						loginDialog.setDismissListener(loginDismissListener);
					}
				}
				handler.sendEmptyMessageDelayed(MSG_AUTO_LOGIN, 60000*3);
			}
		}
	};

	/**
	 * Set right after the join request is sent, not when it succeeds; the enter error callback and
	 * exitRoom set it back to false.
	 */
	private boolean isRoomJoined = false;

	/**
	 * Sets the profile for a logged-in user and shows the loading view on every call. When the
	 * room was already joined and entered, a non-reconnect call stops there and the loading view
	 * is left showing.
	 */
	private void enterRoom(boolean reconnect) {
		if (UserManager.getInstance().isLoggedIn()) {
			selfName = UserManager.getInstance().getName();
			selfAvatar = UserManager.getInstance().getAvatarUrl();
			liveRoom.setSelfProfile(selfName, selfAvatar);
		}
		loadingView.setVisibility(View.VISIBLE);
		if (isRoomJoined && enterSucceeded && !reconnect) {
			return;
		}
		liveRoom.setListener(this);
		// This activity is set as the room listener before the request, so room messages arriving
		// during the join are handled.
		liveRoom.enterRoom(roomId, roomInfo.livebc_id, reconnect, videoView, new IMLVBLiveRoomListener.EnterRoomCallback() {
			@Override
			public void onError(int errCode, String errInfo) {
				if (!isFinishing() && !isDestroyed()) {
					loadingView.setVisibility(View.GONE);
					Analytics.Ins.sendEvent("enter_livebc_failed", errInfo);
					isRoomJoined = false;
					if (!StringUtils.isEmpty(errInfo) && errInfo.contains("关播")) {
						showErrorAndExit("主播已关播，下次早点来喔～");
					} else {
						showErrorAndExit("加入房间失败，" + errInfo);
					}
				}
			}

			@Override
			public void onSuccess() {
				if (isFinishing() || isDestroyed()) {
					return;
				}
				// The chat list is cleared before the notices are added, so a reconnect does not
				// keep duplicate rows. The official notice and the VOD stream are started only on
				// the first entry; the intro, the anonymity notice and the mute state are applied
				// each time.
				enterSucceeded = true;
				Analytics.Ins.sendEvent("enter_livebc_success");
				EnterRoomInfo info = LivebcRoomState.getInstance().getEnterRoomInfo();
				if (info != null) {
					msgAdapter.replaceData(new java.util.ArrayList<com.melnodex.oldboy.live.common.msg.ChatMessage>());
					praiseCountView.setText("点赞 " + NumberUtils.formatCount(info.total_dz));
					if (!reconnect) {
						showSystemMsg("官方通知：" + getResources().getString(R.string.offical_tips));
					}
					if (!StringUtil.isEmpty(info.intro)) {
						showSystemMsg("直播公告：" + info.intro);
					}
					if (info.anonymous) {
						showSystemMsg("你好，因主播设置，该直播间已做匿名处理");
					}
					//禁言倒计时设置
					setMuteCountdown(info.mute_time);
					if (!reconnect) {
						if(info.video_resource != null && !com.melnodex.common.util.StrUtil.isEmpty(info.video_resource.url)) {
							if (vodPlayer == null) {
								initVodPlayer();
							}
							vodPlayer.startPlay(info.video_resource.url); //播放地址
							TCAudienceActivity.this.startProgress = info.video_progress;
						}
					}
					if (info.intimate != null) {
						// Membership means an intimate level above 0, and the badge is lit only
						// when lightup is 1.
						isFstMember = info.intimate.level > 0;
						lightUp = info.intimate.lightup == 1;
					}
				}
				updateFstViews();

				// A logged-in viewer gets a local entry row, plus a danmaku at fan grade 7 or
				// above. A guest instead gets the rank avatars and member count from the enter
				// info, since the shown rank updates come from later rank messages.
				if (UserManager.getInstance().isLoggedIn()) {
					SimpleUserInfo self = buildSelfUserInfo();
					com.melnodex.oldboy.live.common.msg.ChatMessage message = new com.melnodex.oldboy.live.common.msg.ChatMessage();
					message.setUserInfo(self);
					message.setContent("进入直播间");
					message.setType(1);
					addChatMessage(message);
					if (self.fst_grade >= 7) {
						sendDanmu(self, "进入直播间");
					}
				} else {
					if (info != null) {
						updateRankAvatars(info.rank);
						membersView.setText(NumberUtils.formatCount(info.total_member));
					}
				}
				loadingView.setVisibility(View.GONE);

			}
		});
		isRoomJoined = true;

	}

	/**
	 * Builds this viewer's SimpleUserInfo: the masked name, suid, avatar and grade from
	 * UserManager, and fan grade, badge state and admin flag from the enter-room info when it is
	 * present.
	 */
	private SimpleUserInfo buildSelfUserInfo() {
		String name = maskName(UserManager.getInstance().getName());
		SimpleUserInfo self = new SimpleUserInfo(name, UserManager.getInstance().getSuid(), UserManager.getInstance().getAvatarUrl());
		self.grade = UserManager.getInstance().getGrade();
		EnterRoomInfo info = LivebcRoomState.getInstance().getEnterRoomInfo();

		if (info != null && info.intimate != null) {
			self.fst_grade = info.intimate.level;
			self.fst_light = info.intimate.lightup;
		}

		if (info != null) {
			self.admin = info.admin;
		}
		return self;
	}

	/**
	 * Skips the redraw when the new list has the same suids in the same order. Otherwise it
	 * rebuilds from the last entry to the first, so first place ends up rightmost: for three
	 * users, #3 is added, then #2 and #1, each shifted 5 dp left to overlap and framed by its own
	 * rank ring.
	 */
	private void updateRankAvatars(List<SimpleUserInfo> newRankUsers) {
		if (rankUsers == null) {
			rankUsers = new ArrayList<>();
		}
		if (rankUsers.size() == newRankUsers.size()) {
			boolean same = true;
			for (int i = 0; i < rankUsers.size(); i++) {
				if (rankUsers.get(i).suid != newRankUsers.get(i).suid) {
					same = false;
					break;
				}
			}
			if (same) {
				return;
			}
		}


		rankUsers.clear();
		rankUsers.addAll(newRankUsers);
		avatarLayout.removeAllViews();
		// The entries from index 4 on share the default background; only the top four get a rank
		// frame.
		for (int index = rankUsers.size() - 1; index >= 0; index--) {

			SimpleUserInfo userInfo = newRankUsers.get(index);
			CircleImageView img = new CircleImageView(this);
			img.setPadding(1, 1, 1, 1);
			if (index == 0) {
				//第一名
				img.setBackgroundResource(R.drawable.first_line);
			} else if (index == 1) {
				img.setBackgroundResource(R.drawable.second_line);
			} else if (index == 2) {
				img.setBackgroundResource(R.drawable.third_line);
			} else if (index == 3) {
				img.setBackgroundResource(R.drawable.forth_line);
			} else {
				img.setBackgroundResource(R.drawable.bg_default);
			}
			ImageLoader.loadCircle(App.getContext(), userInfo.upic, img, R.drawable.icon_author);
			avatarLayout.addView(img);
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) img.getLayoutParams();
			layoutParams.width = (int) DensityUtils.dp2px(30);
			layoutParams.height = (int) DensityUtils.dp2px(30);
			if (index != newRankUsers.size() - 1) {
				layoutParams.setMarginStart(-(int) DensityUtils.dp2px(5));
			}
			img.setLayoutParams(layoutParams);
		}
	}
	/**
	 * The input always closes first. Empty text is dropped, and so is text over 160 UTF-8 bytes:
	 * 54 Chinese characters at 3 bytes each give 162. The row is added locally before sending, and
	 * when danmu is true a danmaku of the admin type is also shown.
	 */
	@Override
	public void onTextSend(String text, boolean danmu) {
		inputView.hideInput();
		messageLayout.setVisibility(View.VISIBLE);
		tempView.setVisibility(View.VISIBLE);

		if (text.length() == 0) {
			return;
		}
		try {
			if (text.getBytes("utf8").length > 160) {
				Toast.makeText(this, "请输入内容", Toast.LENGTH_SHORT).show();
				return;
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return;
		}

		com.melnodex.oldboy.live.common.msg.ChatMessage message = new com.melnodex.oldboy.live.common.msg.ChatMessage();
		message.setUserInfo(buildSelfUserInfo());
		message.setContent(text);
		message.setType(0);
		addChatMessage(message);

		if (danmu) {
			if (danmuMgr != null) {
				danmuMgr.sendDanmu(selfAvatar, selfName, text, TCDanmuMgr.DANMU_TYPE_ADMIN);
			}
		}

		liveRoom.sendRoomTextMsg(danmu, text, new IMLVBLiveRoomListener.SendRoomTextMsgCallback() {
			@Override
			public void onError(int errCode, String errInfo) {
				//禁言CODE
				if (errCode == 10101 && "BANNED_TEXT".equals(errInfo)) {
					CustomToast.show("请文明发言");
				} else if (errCode == 10102) {
					CustomToast.show(errInfo);
				}
			}

			@Override
			public void onSuccess() {
				Log.d(TAG, "sendRoomTextMsg success:");
			}
		});

	}

	//Svga播放
	private void playSvga(String svgaUrl) {
		try {
			if(StringUtils.isEmpty(svgaUrl)) {
				return;
			}
			if(svgaUrl.endsWith(".svga")) {
				AppLog.d(TAG, "url:" + svgaUrl);
				if (svgaPlaying) {
					AppLog.d(TAG, "正在展示中:" + svgaUrl);
					svgaQueue.add(svgaUrl);
					return;
				}
				AppLog.d(TAG, "decode 开始:" );
				svgaPlaying = true;
				svgaParser.decodeFromURL(new URL(svgaUrl), new SVGAParser.ParseCompletion() {
					@Override
					public void onError() {
						svgaPlaying = false;
						playNextSvga();
						AppLog.d(TAG, "decode onError:" );
					}
					@Override
					public void onComplete(@NotNull SVGAVideoEntity videoItem) {
						AppLog.d(TAG, "decode complete:");
						svgaView.setVideoItem(videoItem);
						svgaView.y();
					}
				}, null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Does nothing once the activity is finishing or destroyed; otherwise it takes the oldest
	 * queued URL and hands it to playSvga, which may queue it again if another play has started.
	 */
	private void playNextSvga() {
		if (isFinishing() || isDestroyed()) {
			return;
		}
		if (CollectionUtils.isEmpty(svgaQueue)) {
			AppLog.d(TAG, "没有下一个啦");
			return;
		}
		AppLog.d(TAG, "展示下一个");
		String next = svgaQueue.get(0);
		svgaQueue.remove(0);
		playSvga(next);
	}

	/**
	 * Reuses one Toast, updates its text, and schedules it to show at once and then every DELAY_MS
	 * (3000 ms) until cancelToast runs.
	 */
	private void showRepeatingToast(String msg) {
		if (toast == null) {
			toast = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG);
		}
		if (toastTimer == null) {
			toastTimer = new Timer();
		}
		toast.setText(msg);
		toastTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				toast.show();
			}
		}, 0, DELAY_MS);
	}

	private void cancelToast() {
		if (toast != null) {
			toast.cancel();
			toast = null;
		}
		if (toastTimer != null) {
			toastTimer.cancel();
			toastTimer = null;
		}
	}
	/**
	 * Posts to the main handler, so callers on any thread can add rows. Past 1000 rows the oldest
	 * are removed down to 900. An entry (type 1) or praise (type 3) from the same user as the last
	 * row is not stacked: the same type is dropped and the other type replaces the last row, so
	 * entering then praising leaves only the praise row.
	 */
	private void addChatMessage(final com.melnodex.oldboy.live.common.msg.ChatMessage msg) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (msgList.size() > 1000) {
					while (msgList.size() > 900) {
						msgAdapter.remove(0);
					}
				}
				if (!CollectionUtils.isEmpty(msgList)) {
					com.melnodex.oldboy.live.common.msg.ChatMessage last = msgList.get(msgList.size() - 1);
					if (last.getUserInfo() != null && msg.getUserInfo() != null) {
						if (last.getUserInfo().suid == msg.getUserInfo().suid && (last.getType() == 1 || last.getType()  == 3) && (msg.getType() == 1 || msg.getType() == 3)) {
							if (last.getType() == msg.getType()) {
								return;
							} else {
								msgAdapter.remove(msgList.size() - 1);
							}
						}
					}
				}
				msgAdapter.addData(msg);
				msgLayoutManager.scrollToPositionWithOffset(msgAdapter.getItemCount() - 1, Integer.MIN_VALUE);
			}
		});
	}

	/**
	 * Creates the VOD player with its cache in the app's external files folder when that folder
	 * exists, sizes the video to 250 dp high at 130 dp from the top, turns on auto play and sends
	 * player events to onPlayEvent. enterRoom calls it only when the enter info has a video URL.
	 */
	public void initVodPlayer() {
		showBufferingTips(true);
		TXVodPlayConfig mPlayConfig = new TXVodPlayConfig();
		vodPlayer = new TXVodPlayer(this);
		File sdcardDir = getExternalFilesDir(null);
		//设置缓存路径
		if (sdcardDir != null) {
			mPlayConfig.setCacheFolderPath(sdcardDir.getAbsolutePath() + "/xzbcache");
		}
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
		params.height = (int) DensityUtils.dp2px(250);
		params.topMargin = (int) DensityUtils.dp2px(130);
		videoView.setLayoutParams(params);
		//设置最大缓存个数
		mPlayConfig.setMaxCacheItems(100000);
		vodPlayer.setPlayerView(videoView);
		vodPlayer.setRenderRotation(0);
		vodPlayer.setRenderMode(TXLiveConstants.RENDER_MODE_FULL_FILL_SCREEN);
		vodPlayer.setConfig(mPlayConfig);
		vodPlayer.setAutoPlay(true);
		vodPlayer.setVodListener(this);
		fullScreenView.setVisibility(View.VISIBLE);
	}
	/**
	 * Three states: a member sees the lit or unlit badge and the level text; a non-member who does
	 * not follow sees the join button; a follower who is not a member sees the fan layouts with
	 * the add-to-group icon.
	 */
	private void updateFstViews() {
		if (isFstMember) {
			if (lightUp) {
				fansV2View.setImageResource(R.drawable.ic_add_fst_yes2);
				fansV2View.setBackgroundResource(R.drawable.btn_fst_bg);

				fansView.setImageResource(R.drawable.ic_add_fst_yes2);
				fansView.setBackgroundResource(R.drawable.btn_fst_bg);
			} else {

				fansView.setImageResource(R.drawable.fst_audience_extinct);
				fansView.setBackgroundResource(R.drawable.btn_fst_bg_extinct);

				fansV2View.setImageResource(R.drawable.fst_audience_extinct);
				fansV2View.setBackgroundResource(R.drawable.btn_fst_bg_extinct);
			}

			attentionView.setVisibility(View.GONE);
			fstLayout.setVisibility(View.VISIBLE);
			addFensituanView.setVisibility(View.GONE);
			fstLayout2.setVisibility(View.VISIBLE);
			fstGradeView2.setVisibility(View.VISIBLE);
			fstGradeView2.setText(getIntimateLevel());
			fstGradeView.setVisibility(View.VISIBLE);
			fstGradeView.setText(getIntimateLevel());
		} else if (!UserManager.getInstance().isFollowing(streamerSuid)) {
			addFensituanView.setVisibility(View.VISIBLE);
		} else {
			attentionView.setVisibility(View.GONE);
			fstLayout.setVisibility(View.VISIBLE);
			fansView.setImageResource(R.drawable.icon_add_fst2);
			addFensituanView.setVisibility(View.GONE);
			fstLayout2.setVisibility(View.VISIBLE);
			fansV2View.setImageResource(R.drawable.icon_add_fst2);
		}
	}

	/**
	 * Compares the user's xcoin with the default gift's price: too little opens a prompt whose
	 * right button leads to ChargeDialog, and enough sends the gift straight to the streamer.
	 */
	private void showDefaultGift() {
		int xcoin = UserManager.getInstance().getUserData().getXcoin();
		GiftInfo gift = AdManager.getInstance().getDefaultGift();
		if (xcoin < gift.price) {
			new AlertDialogBuilder.Builder(this).setTitle("余额不足")
					.setMessage("你的戏币不足，充值后即可送给主播礼物")
					.setCancelable(false)
					.setCanceledOnTouchOutside(false)
					.setButtonTextColor(ContextCompat.getColor(App.getContext(), R.color.theme_color))
					.setLeftButton("取消", new AlertDialogBuilder.OnClickListener() {
						@Override public void onClick(AlertDialogBuilder dialog) {
							dialog.dismiss();
						}
					}).setRightButton("充值", new AlertDialogBuilder.OnClickListener() {
						@Override public void onClick(AlertDialogBuilder dialog) {
							dialog.dismiss();
							ChargeDialog chargeDialog = new ChargeDialog();
							chargeDialog.show(getSupportFragmentManager(), "ChargeDialog");
						}
					}).show();
		} else {
			//送默认礼物
			DefalutGiftDialog.sendGift(gift, streamerSuid);

		}
	}

	/**
	 * The anchor, join and PK callbacks of the room listener have empty bodies in this viewer
	 * screen.
	 */
	@Override
	public void onAnchorEnter(AnchorInfo anchorInfo) {
	}

	@Override
	public void onAnchorExit(AnchorInfo anchorInfo) {
	}

	@Override
	public void onKickoutJoinAnchor() {
	}

	@Override
	public void onPointerCaptureChanged(boolean hasCapture) {
	}

	@Override
	public void onQuitRoomPK(AnchorInfo anchorInfo) {
	}

	@Override
	public void onRequestJoinAnchor(AnchorInfo anchorInfo, String reason) {
	}

	@Override
	public void onRequestRoomPK(AnchorInfo anchorInfo) {
	}
}
