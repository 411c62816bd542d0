/*
 * Holds the string keys for events about user actions, ads, playback, downloads, uploads, live
 * rooms, login and VIP pages. Every member is a public static final String set from a literal, so
 * the class keeps no state, has no methods and needs no call order. Because these are compile-time
 * constants, javac copies each value into any class that reads it, so a changed value reaches only
 * code that is recompiled. The key is the string value and not the field name, and the two often
 * differ in case, wording or suffix.
 */
package com.melnodex.oldboy.data.global;

/**
 * Only static constants are declared here and no constructor is written, so Java adds a public
 * no-argument one; an instance would hold nothing and adds nothing over the static fields.
 */
public class AnalyticsEventNames {
    /**
     * Lowercase failure keys for stopping and for releasing a media player. The two strings
     * differ, so a failed stop and a failed release stay apart even when both happen in one
     * teardown.
     */
    public static final String RELEASE_MEDIA_PLAYER_FAILED = "release_media_player_failed";
    public static final String STOP_MEDIA_PLAYER_FAILED = "stop_media_player_failed";

    /**
     * The value repeats the field name in upper case. Key matching by String.equals is
     * case-sensitive, so "enter_downloading_try_vip_speed" would be a different key.
     */
    public static final String ENTER_DOWNLOADING_TRY_VIP_SPEED = "ENTER_DOWNLOADING_TRY_VIP_SPEED";

    /**
     * The text is video_start_ad_log. It is not the same key as POST_VIDEO_START_AD_LOG
     * (post_video_start_ad_show_log) or POST_VIDEO_START_AD_LOG_EVENT, though all three names look
     * alike.
     */
    public static final String VIDEO_START_AD_LOG = "video_start_ad_log";
    /**
     * EVENT_LOGIN, EVENT_LOGIN_PAGE, EVENT_FAST_LOGIN_PAGE and LOGIN_PAGE_EVENT all concern login
     * screens but carry four different strings, so code must pick the one whose records it means
     * to add to.
     */
    public static final String EVENT_LOGIN = "EVENT_LOGIN";             //登录页面
    /**
     * This key is lowercase while EVENT_WISH_PAGE_SEND_GIFT and the other gift and wish keys
     * nearby are uppercase; send the value exactly as written.
     */
    public static final String EVENT_SEND_GIFT = "event_send_gift";
    public static final String EVENT_CHANGE_USER_PIC = "EVENT_CHANGE_USER_PIC";//个人设置换图
    public static final String EVENT_CHANGE_USER_BG = "EVENT_CHANGE_USER_BG";  //个人设置换背景
    public static final String EVENT_READ_NEWS = "EVENT_READ_NEWS";          //阅读消息
    public static final String EVENT_LOGIN_PAGE = "EVENT_LOGIN_PAGE";          //进入登录页
    public static final String EVENT_SUBSCRIBE_CLICK = "EVENT_SUBSCRIBE_CLICK";          //点击订阅
    /**
     * EVENT_SUBSCRIBE_CLICK and EVENT_SUBSCRIBE_SUCCESS split one subscribe flow into the tap and
     * the confirmed result. CANCEL_SUBSCIRBE_CLICK and SUBSCRIBE_TIPS_DIALOG further down belong
     * to the same flow.
     */
    public static final String EVENT_SUBSCRIBE_SUCCESS = "EVENT_SUBSCRIBE_SUCCESS";          //订阅成功
    public static final String EVENT_YK_M3U8_FAILED = "EVENT_YK_M3U8_FAILED"; //优酷M3U8 解析失败
    public static final String EVENT_MUSIC_ALBUM = "EVENT_MUSIC_ALBUM"; //音乐专辑
    public static final String EVENT_MUSIC_AREA_COLL = "EVENT_MUSIC_AREA_COLL"; //音频分区收藏
    public static final String EVENT_LBC_EASY_MSG_CLICK = "EVENT_LBC_EASY_MSG_CLICK"; //点击简易气泡
    public static final String EVENT_UPDATE_DIALOG_OK = "EVENT_UPDATE_DIALOG_OK"; //更新弹框点击
    public static final String EVENT_WISH_COMPLETE = "EVENT_WISH_COMPLETE";         //心愿完成
    public static final String EVENT_WISH_PAGE_SEND_GIFT = "EVENT_WISH_PAGE_SEND_GIFT"; //心愿页面送礼
    public static final String EVENT_USER_CLICK_WISH = "EVENT_USER_CLICK_WISH";
    public static final String EVENT_USER_CLICK_COMPLETE_WISH = "EVENT_USER_CLICK_COMPLETE_WISH";
    /**
     * The field name says STREAMER but the value says EVENT_LBC_CLICK_SET_WISH. A search of event
     * records by the field's wording would miss this key.
     */
    public static final String EVENT_STREAMER_CLICK_SET_WISH = "EVENT_LBC_CLICK_SET_WISH";
    /**
     * These three tuning keys are lowercase, unlike the uppercase wish keys around them, and each
     * names a separate setting, so one change writes one of the three keys and not a shared one.
     */
    public static final String EVENT_CHANGE_RENSHENG_VOICE = "event_change_rensheng_voice"; //唱歌人生录音选择
    public static final String EVENT_CHANGE_TONGING_DELAY = "event_change_tonging_delay"; //视频通道延时调整
    public static final String EVENT_CHANGE_MUSIC_VOICE = "event_change_music_voice"; //视频bgm选择
    public static final String EVENT_PREPARE_CLICK_WISH = "EVENT_PREPARE_CLICK_WISH"; //准备页点击心愿单
    public static final String EVENT_STREAMER_RESET_WISH = "EVENT_STREAMER_RESET_WISH"; //主播重置心愿
    public static final String EVENT_STREAMER_CLICK_WISH_COMPLETE = "EVENT_STREAMER_CLICK_WISH_COMPLETE"; //主播完成心愿单按钮
    public static final String EVENT_STREAMER_CHANGE_WISH = "EVENT_STREAMER_CHANGE_WISH"; //主播更换心愿
    /**
     * The same like action has one key for a user and one for a streamer, so the caller decides by
     * role which string to send.
     */
    public static final String EVENT_USER_CLICK_FST = "EVENT_USER_CLICK_FST"; //用户点赞
    public static final String EVENT_STREAMER_CLICK_FST = "EVENT_STREAMER_CLICK_FST"; //主播点赞
    /**
     * event_streamer_banner is lowercase and has no counterpart for non-streamers in this class.
     */
    public static final String EVENT_STREAMER_BANNER = "event_streamer_banner"; //直播banner
    public static final String EVENT_DOWNLOAD_APP = "EVENT_DOWNLOAD_APP"; //下载app
    public static final String EVENT_MINE_HISTORY = "EVENT_MINE_HISTORY"; //我的tab历史
    /**
     * The history-page keys split deleting, tapping edit, long-press edit, select-all and picking
     * a single item into five strings, so each gesture can be told apart.
     */
    public static final String EVENT_HISTORY_DELETE = "EVENT_HISTORY_DELETE"; //历史页删除
    public static final String EVENT_HISTORY_EDIT = "EVENT_HISTORY_EDIT"; //历史页编辑
    public static final String EVENT_HISTORY_ALL_SELECT = "EVENT_HISTORY_ALL_SELECT"; //历史页全选
    public static final String EVENT_HISTORY_LONG_EDIT = "EVENT_HISTORY_LONG_EDIT"; //历史页长按编辑
    public static final String EVENT_HISTORY_ITEM_SELECT = "EVENT_HISTORY_ITEM_SELECT"; //历史页选条目
    public static final String EVENT_MINE_DOWNLOAD = "EVENT_MINE_DOWNLOAD"; //我的tab 下载
    /**
     * Each download keeps its success key and its reason key apart: down_bz_event pairs with
     * down_bz_fail_reason, and down_so_event pairs with down_so_fail_reason. The reason key goes
     * out on failure in place of the success key, not beside it.
     */
    public static final String DOWN_BZ_EVENT = "down_bz_event"; //下载成功
    /**
     * One download has three stage keys, START, SUCCESS and FAIL. A run that starts and never ends
     * leaves only the START key, so START minus SUCCESS minus FAIL gives the count of unfinished
     * runs; for example 10 starts, 7 successes and 2 failures leave 1.
     */
    public static final String DOWN_BEAUTY_START = "DOWN_BEAUTY_START"; //开始下载脸型库
    public static final String DOWN_BEAUTY_SUCCESS = "DOWN_BEAUTY_SUCCESS"; //下载脸型库成功
    public static final String DOWN_BEAUTY_FAIL = "DOWN_BEAUTY_FAIL"; //下载脸型库失败
    public static final String DOWN_BZ_FAIL_REASON = "down_bz_fail_reason"; //下载失败原因
    public static final String DOWN_SO_EVENT = "down_so_event"; //下载SO成功
    public static final String DOWN_SO_FAIL_REASON = "down_so_fail_reason"; //下载SO失败原因
    /**
     * Unpacking has its own failure-reason key apart from DOWN_SO_FAIL_REASON, so a good download
     * that fails to unpack is not counted as a download failure.
     */
    public static final String UNZIP_SO_FAIL_REASON = "unzip_so_fail_reason"; //解压失败原因
    /**
     * The three promote keys are all lowercase and share the event_promote_ prefix; the uppercase
     * EVENT_PROMOTE_*_DOWN and *_DISPLAY keys further down are a separate set.
     */
    public static final String EVENT_PROMOTE_DOWN = "event_promote_down"; //推广下载模块
    public static final String EVENT_PROMOTE_DJ_DOWN = "event_promote_dj_down"; //推广下载DJ模块
    public static final String EVENT_PROMOTE_APP = "event_promote_app"; //推广APP
    public static final String EVENT_PRAISE = "event_praise"; //点评歌曲
    public static final String EVENT_FEEDBACK = "event_feedback"; //意见反馈
    public static final String EVENT_SHARE = "event_share"; //分享
    public static final String EVENT_CHARGE = "event_charge"; //充值
    public static final String EVENT_CLEAR_CACHE = "EVENT_CLEAR_CACHE"; //清理缓存Dialog
    /**
     * The dialog keys name one dialog showing and the separate name, icon and large-head-icon
     * changes made from it; showing and each change are different strings.
     */
    public static final String EVENT_DIALOG_CHANGE_INFO_SHOW = "event_dialog_change_info_show"; //修改用户信息
    public static final String EVENT_DIALOG_CHANGE_NAME = "event_dialog_chage_name"; //修改用户昵称
    public static final String EVENT_DIALOG_CHANGE_ICON = "event_dialog_change_icon"; //修改用户头像
    public static final String EVENT_DIALOG_ADD_HEAD_ICON = "event_dialog_add_head_icon"; //个人页大头像
    public static final String EVENT_MINE_USER_DETAIL = "event_mine_user_detail"; //自己的个人页
    public static final String USER_EASY_MSG_CLICK = "USER_EASY_MSG_CLICK";
    /**
     * The key text is lowercase and has no counterpart for success after the login that the
     * attention tap leads to.
     */
    public static final String EVENT_USER_ATTENTION_CLICK_LOGIN = "event_user_attention_click_login";
    public static final String EVENT_OLD_USER_DETAIL = "event_old_user_detail"; //老干部个人页
    public static final String EVENT_SEND_IM_MESSAGE = "event_send_im_message"; //直播间发消息
    public static final String EVENT_IM_C2C_CLICK = "event_im_c2c_click"; //文字信息中点击主播头像，进行一对一私信
    public static final String EVENT_ATTENTION_RECOMMEND = "event_attention_recommend"; //关注页点击推荐列表
    /**
     * user_attention_message has no prefix, unlike EVENT_ATTENTION_RECOMMEND just above it, so a
     * prefix filter on event_ will not catch it.
     */
    public static final String USER_ATTENTION_MESSAGE = "user_attention_message";
    public static final String LBC_SEND_TEXT_MSG = "LBC_SEND_TEXT_MSG"; //私信点击直播间键盘

    /**
     * The floating-ball controls share the main_float_ prefix in their values: previous, close,
     * next, pause/resume and icon tap. A filter on that prefix collects all five.
     */
    public static final String MAIN_FLOAT_PRE = "main_float_pre"; //点击全局悬浮球点击上一个
    public static final String MAIN_FLOAT_CLOSE = "main_float_close"; //点击全局悬浮球点击关闭
    public static final String MAIN_FLOAT_NEXT = "main_float_next"; //点击全局悬浮球点击下一个
    public static final String MAIN_FLOAT_PAUSE_RESUME = "main_float_pause_resume"; //点击全局悬浮球点击暂停
    public static final String MAIN_FLOAT_ICON_CLICK = "main_float_icon_click"; //点击主界面小悬浮球点击音，频切换

    public static final String EVENT_SYSTEM_SETTING = "EVENT_SYSTEM_SETTING"; //系统设置页面
    public static final String EVENT_FONT_SCALE = "event_font_scale"; //字体大小设置
    /**
     * The constant is only a key for the step of reading the Android ID; it holds no ID value.
     */
    public static final String EVENT_GET_ANDROID_ID = "event_get_android_id"; //android ID 获取
    public static final String EVENT_DANCE_MUSIC = "EVENT_DANCE_MUSIC"; //话唱经典MV点击
    public static final String EVENT_DANCE_VIDEO = "EVENT_DANCE_VIDEO"; //话唱艺人MV点击
    public static final String EVENT_VIDEO_COLLECT = "event_video_collect"; //视频相关收藏
    public static final String EVENT_WUQU_PLAY = "EVENT_WUQU_PLAY"; //舞曲MV点击
    public static final String EVENT_EDIT_USER_INFO = "EVENT_EDIT_USER_INFO"; //编辑用户信息
    public static final String EVENT_EDIT_USER_SAVE = "EVENT_EDIT_USER_SAVE"; //保存用户信息
    public static final String EVENT_EDIT_USER_SAVE_OK = "EVENT_EDIT_USER_SAVE_OK"; //保存用户信息进入服务器
    public static final String EVENT_EDIT_USER_CAMERA = "EVENT_EDIT_USER_CAMERA"; //个人信息九外换头像
    public static final String EVENT_EDIT_USER_ALBUM = "EVENT_EDIT_USER_ALBUM"; //个人信息九外换头像从系统图库
    /**
     * The download-source keys for the dance and DJ channels are uppercase and separate from the
     * lowercase event_dj_search_down below, which covers downloads from search.
     */
    public static final String EVENT_WUQU_DOWN = "EVENT_WUQU_DOWN"; //舞曲点击频道下载
    public static final String EVENT_DJ_ALBUM_DOWN = "EVENT_DJ_ALBUM_DOWN"; //DJ专辑下载
    /**
     * The album-head download keys come one per content kind: OPERA, OLDBOY and TAIJI. The
     * PROMOTE_*_DOWN and PROMOTE_*_DISPLAY keys below repeat the same three kinds, giving three
     * keys per kind.
     */
    public static final String EVENT_ALBUM_HEAD_OPERA_DOWN = "EVENT_ALBUM_HEAD_OPERA_DOWN"; //舞曲下载
    public static final String EVENT_ALBUM_HEAD_OLDBOY_DOWN = "EVENT_ALBUM_HEAD_OLDBOY_DOWN"; //十大金曲下载
    /**
     * This TAIJI album-head key has no inline note, unlike its OPERA and OLDBOY neighbours, but it
     * follows the same name-equals-value form.
     */
    public static final String EVENT_ALBUM_HEAD_TAIJI_DOWN = "EVENT_ALBUM_HEAD_TAIJI_DOWN";
    public static final String EVENT_PROMOTE_OPERA_DOWN = "EVENT_PROMOTE_OPERA_DOWN"; //弹框下载舞曲
    public static final String EVENT_PROMOTE_OLDBOY_DOWN = "EVENT_PROMOTE_OLDBOY_DOWN"; //弹框下载十大金曲
    public static final String EVENT_PROMOTE_TAIJI_DOWN = "EVENT_PROMOTE_TAIJI_DOWN"; //弹框下载太极歌

    /**
     * The display keys pair with the PROMOTE_*_DOWN keys just above, kind by kind, so downloads
     * over displays for one kind gives that dialog's rate; for example 30 OLDBOY downloads over
     * 600 OLDBOY displays is 5 percent.
     */
    public static final String EVENT_PROMOTE_OPERA_DISPLAY = "EVENT_PROMOTE_OPERA_DISPLAY"; //显示推广弹框-舞曲
    public static final String EVENT_PROMOTE_OLDBOY_DISPLAY = "EVENT_PROMOTE_OLDBOY_DISPLAY"; //显示推广弹框-十大金曲
    public static final String EVENT_PROMOTE_TAIJI_DISPLAY = "EVENT_PROMOTE_TAIJI_DISPLAY"; //显示推广弹框-太极歌

    /**
     * The value is lowercase and is a different key from EVENT_SEARCH, EVENT_SEARCH_CLICK and
     * SEARCH_HOT_KEY further down.
     */
    public static final String EVENT_SEARCH_RESULT_PAGE = "event_search_result_page"; //搜索结果页统计播放

    /**
     * PLAY_WHEEL_GAME and WHEEL_GAME_PLAY hold the same words in a different order and are two
     * separate keys; the inline notes tell which is the avatar tap and which is the first start.
     */
    public static final String PLAY_WHEEL_GAME = "PLAY_WHEEL_GAME"; //点击头像转转乐
    public static final String WHEEL_GAME_PLAY = "WHEEL_GAME_PLAY"; //第一次点击开始
    public static final String WHEEL_GAME_RESULT = "WHEEL_GAME_RESULT"; //转转乐结果
    public static final String WHEEL_GAME_PAGE = "WHEEL_GAME_PAGE"; //转转乐打开页面
    public static final String WHEEL_GAME_CHANCE_FROM = "WHEEL_GAME_CHANCE_FROM"; //转轮机会来源
    public static final String GET_WHEEL_GAME_CHANCE = "GET_WHEEL_GAME_CHANCE"; //获得转轮机会
    /**
     * The field says WHEEL_GAME_RESULT_DIALOG but the value is LOTTERY_RESULT_DIALOG.
     * MULTI_WHEEL_GAME_RESULT_DIALOG further down is yet another key for a result dialog.
     */
    public static final String WHEEL_GAME_RESULT_DIALOG = "LOTTERY_RESULT_DIALOG"; //转轮结果展示
    /**
     * This chance-tip key is lowercase, while the other wheel-game keys in this group are
     * uppercase.
     */
    public static final String CLICK_WHEEL_CHANCE_TIP = "click_wheel_chance_tip"; //点击获取转轮机会提示
    public static final String POST_VIDEO_START_AD_LOG_EVENT = "post_video_start_ad_log_event"; //帖子首页开始log
    /**
     * The field has no version suffix but the value ends in _v2, so the key sent is
     * short_video_start_ad_log_event_v2. The matching failure key,
     * SHORT_VIDEO_START_AD_FAIL_LOG_EVENT, has no such suffix.
     */
    public static final String SHORT_VIDEO_START_AD_LOG_EVENT = "short_video_start_ad_log_event_v2"; //短视频开始log
    /**
     * The post start-ad group splits one ad slot into request, result, failure and the network
     * type on failure, so counts can be lined up stage by stage.
     */
    public static final String POST_VIDEO_START_AD_REQUEST_LOG = "post_video_start_ad_request_log"; //帖子首页开始
    public static final String POST_VIDEO_START_AD_FAIL_LOG_EVENT = "post_video_start_ad_fail_log_event"; //帖子首页开始的失败log
    /**
     * Two separate image-error keys are kept, one named for the image loader and one named
     * glide_error; an error sent under one does not show up under the other.
     */
    public static final String IMAGE_LOADER_ERROR = "image_loader_error";
    public static final String GLIDE_ERROR = "glide_error";
    /**
     * Volume changes and audio-focus state each have a plain lowercase key with no prefix.
     */
    public static final String CHANGE_VOLUME = "change_volume";
    public static final String AUDIO_FOCUS_STATE = "audio_focus_state";
    /**
     * The long-video ad keys form a grid of slot type by outcome: drawer, full, loop stream pic,
     * stream pic, reward, tiepian and stream video. Most slots have both a success key and a FAIL
     * key.
     */
    public static final String LONG_VIDEO_DRAWER_VIDEO_AD_FAIL_LOG_EVENT = "long_video_drawer_video_ad_fail_log_event";
    public static final String LONG_VIDEO_DRAWER_VIDEO_AD_LOG_EVENT = "long_video_drawer_video_ad_log_event";
    public static final String LONG_VIDEO_FULL_VIDEO_AD_FAIL_LOG_EVENT = "long_video_full_video_ad_fail_log_event";
    public static final String LONG_VIDEO_FULL_VIDEO_AD_LOG_EVENT = "long_video_full_video_ad_log_event";
    /**
     * This NETTYPE key is uppercase while the other post start-ad keys are lowercase. It is the
     * one sent when the ad does not show, separate from POST_VIDEO_START_AD_FAIL_LOG_EVENT.
     */
    public static final String POST_VIDEO_START_AD_FAIL_NETTYPE = "POST_VIDEO_START_AD_FAIL_NETTYPE"; //帖子首页开始的失败log
    /**
     * These two fields end in LOG_EVENT but their values end in _fail_log and _log without _event,
     * so a key cannot be built from the field name.
     */
    public static final String LONG_VIDEO_LOOP_STREAM_PIC_AD_FAIL_LOG_EVENT = "long_video_loop_stream_pic_ad_fail_log";
    public static final String LONG_VIDEO_LOOP_STREAM_PIC_AD_LOG_EVENT = "long_video_loop_stream_pic_ad_log";
    public static final String LONG_VIDEO_STREAM_PIC_AD_LOG_EVENT = "long_video_stream_pic_ad_log_event";
    public static final String LONG_VIDEO_REWARD_VIDEO_AD_FAIL_LOG_EVENT = "long_video_reward_video_ad_fail_log_event";
    public static final String LONG_VIDEO_REWARD_VIDEO_AD_LOG_EVENT = "long_video_reward_video_ad_log_event";
    public static final String LONG_VIDEO_TIEPIAN_VIDEO_AD_FAIL_LOG_EVENT = "long_video_tiepian_video_ad_fail_log_event";
    public static final String LONG_VIDEO_TIEPIAN_VIDEO_AD_LOG_EVENT = "long_video_tiepian_video_ad_log_event";
    public static final String LONG_VIDEO_STREAM_VIDEO_AD_FAIL_LOG_EVENT = "long_video_stream_video_ad_fail_log_event";
    public static final String LONG_VIDEO_STREAM_VIDEO_AD_LOG_EVENT = "long_video_stream_video_ad_log_event";
    /**
     * The long-video start ad has request, show and not-shown-network keys. The show value carries
     * logv2, so the string sent is long_video_start_ad_show_logv2.
     */
    public static final String LONG_VIDEO_START_AD_REQUEST_LOG = "long_video_start_ad_request_log";
    public static final String LONG_VIDEO_START_AD_SHOW_FAIL_NETTYPE = "LONG_VIDEO_START_AD_SHOW_FAIL_NETTYPE";
    public static final String LONG_VIDEO_START_AD_SHOW_LOG = "long_video_start_ad_show_logv2";
    public static final String POST_VIDEO_START_AD_LOG = "post_video_start_ad_show_log"; //帖子列表播放视频的广告展示
    /**
     * The insert-ad group follows the same request, show, log and NETTYPE pattern; its show value
     * ends in logv4, unlike the v2 ends used elsewhere.
     */
    public static final String VIDEO_INSERT_REQUEST_LOG = "video_insert_request_log"; //插入broadcast请求广告
    public static final String VIDEO_INSERT_AD_SHOW_LOG = "video_insert_ad_show_logv4"; //插入视频广告展示 type=0
    public static final String VIDEO_INSERT_AD_LOG = "video_insert_ad_log"; //插入视频广告展示 type=1
    public static final String VIDEO_INSERT_AD_SHOW_FAIL_NETTYPE = "VIDEO_INSERT_AD_SHOW_FAIL_NETTYPE"; //插入视频广告未展示的nettype
    /**
     * The portrait keys split the list slot from the start slot at every stage. Their two NETTYPE
     * fields share one inline note but send different strings.
     */
    public static final String PORTRAIT_VIDEO_LIST_REQUEST_LOG = "portrait_video_list_request_log"; //竖屏列表请求广告
    public static final String PORTRAIT_VIDEO_START_REQUEST_LOG = "portrait_video_start_request_log"; //竖屏列表请求广告
    public static final String PORTRAIT_VIDEO_LIST_AD_SHOW_LOG = "portrait_video_list_ad_show_log"; //竖屏列表广告展示 type=0
    public static final String PORTRAIT_VIDEO_START_AD_SHOW_LOG = "portrait_video_start_ad_show_logv2"; //竖屏列表广告展示 type=1
    public static final String PORTRAIT_VIDEO_LIST_AD_SHOW_FAIL_NETTYPE = "PORTRAIT_VIDEO_LIST_AD_SHOW_FAIL_NETTYPE"; //竖屏列表广告未展示的nettype
    public static final String PORTRAIT_VIDEO_START_AD_SHOW_FAIL_NETTYPE = "PORTRAIT_VIDEO_START_AD_SHOW_FAIL_NETTYPE"; //竖屏列表广告未展示的nettype
    /**
     * The fixed portrait banner stream has its own request, show and NETTYPE keys, and the show
     * key again ends in logv2.
     */
    public static final String PORTRAIT_BANNER_STREAM_REQUEST_LOG = "portrait_banner_stream_request_log"; //竖屏固定banner流请求广告
    public static final String PORTRAIT_BANNER_STREAM_SHOW_LOG = "portrait_banner_stream_show_logv2"; //竖屏固定banner流广告展示
    public static final String PORTRAIT_BANNER_STREAM_SHOW_FAIL_NETTYPE = "PORTRAIT_BANNER_STREAM_SHOW_FAIL_NETTYPE"; //竖屏固定banner流 失败nettype
    /**
     * The field says STREAM_AD but the value starts with list_, matching LIST_STREAM_AD_SHOW_LOG
     * below. It is unrelated to STREAM_AD_LOG_EVENT near the end.
     */
    public static final String STREAM_AD_REQUEST_LOG = "list_stream_ad_request_log"; //列表流请求广告
    public static final String LIST_STREAM_AD_SHOW_LOG = "list_stream_ad_show_log"; //列表流广告展示
    public static final String LIST_STREAM_AD_SHOW_FAIL_NETTYPE = "LIST_STREAM_AD_SHOW_FAIL_NETTYPE"; //列表流 失败nettype
    /**
     * The recommend-page stream ad has a SHOW key here and a CLICK key further down, both
     * uppercase, so click over show gives its click rate; for example 12 clicks over 400 shows is
     * 3 percent.
     */
    public static final String RECOMMEND_STREAM_AD_SHOW = "RECOMMEND_STREAM_AD_SHOW"; //推荐页流广告展示
    public static final String SLEEP_TIMER_EVENT = "sleep_timer_event"; //定时关闭
    /**
     * push_error and STREAMER_PUSH_ERROR carry the same inline note but are two different keys.
     * PUSH_ERROR_DETAIL sends sing_push_error_detail, with a sing_ prefix the field lacks.
     */
    public static final String PUSH_ERROR = "push_error"; //推流错误统计
    public static final String PUSH_PREPARE_PAGE = "push_prepare_page"; //准备页面
    public static final String PUSH_ERROR_DETAIL = "sing_push_error_detail";

    /**
     * portrait_video_ad_event is one general key, separate from the slot-specific PORTRAIT_*
     * request, show and fail keys.
     */
    public static final String PORTRAIT_VIDEO_AD_EVENT = "portrait_video_ad_event"; //竖屏视频广告

    public static final String NEW_PLAYER_ERROR_EVENT = "new_player_error_event";

    /**
     * The third-party login step has three outcome keys, OK, CANCEL and FAILED, and
     * EVENT_LOGIN_SERVER_OK marks the later server step, so a login that passes auth but fails on
     * the server is left with only the auth key.
     */
    public static final String EVENT_LOGIN_AUTH_OK = "EVENT_LOGIN_AUTH_OK";
    public static final String EVENT_LOGIN_AUTH_CANCEL = "event_login_auth_cancel";
    public static final String EVENT_LOGIN_AUTH_FAILED = "event_login_auth_failed";
    /**
     * Unlike its neighbours the value is the bare word reason, with no event prefix; it is the one
     * key in this group that does not name an event.
     */
    public static final String EVENT_LOGIN_AUTH_FAILED_REASON = "reason";
    public static final String EVENT_LOGIN_SERVER_OK = "EVENT_LOGIN_SERVER_OK";
    /**
     * The token-check keys carry suffixes, fail2 and tokenv2, that are part of the string sent;
     * dropping the suffix would yield a different key.
     */
    public static final String EVENT_VERIFY_TOKEN_FAIL = "event_verify_token_fail2";
    public static final String EVENT_VERIFY_TOKEN = "event_verify_tokenv2";
    /**
     * The search keys split showing album results from showing banzou results, and the per-source
     * download keys (erge, cartoon, dj) from downloads made inside an album.
     */
    public static final String EVENT_SHOW_SEARCH_ALBUM = "event_show_search_album";
    public static final String EVENT_SHOW_SEARCH_BANZOU = "event_show_search_banzou";
    public static final String EVENT_ERGE_SEARCH_DOWN = "event_erge_search_down";
    public static final String EVENT_CARTOON_SEARCH_DOWN = "event_cartoon_search_down";
    public static final String EVENT_ERGE_ALBUM_SONG_DOWN = "EVENT_ERGE_ALBUM_SONG_DOWN";
    public static final String EVENT_ERGE_ALBUM_CARTOON_DOWN = "EVENT_ERGE_ALBUM_CARTOON_DOWN";
    public static final String EVENT_DJ_SEARCH_DOWN = "event_dj_search_down";
    /**
     * Writing subtitles has start, success, fail and cancel keys, so starts should equal the other
     * three added up for runs that finish; for example 20 starts against 15 successes, 3 failures
     * and 1 cancel leaves 1 run unaccounted for.
     */
    public static final String EVENT_WRITE_SUBTITLE_SUCCESS = "event_write_subtitle_success";
    public static final String EVENT_WRITE_SUBTITLE_FAIL = "event_write_subtitle_fail";
    public static final String EVENT_START_WRITE_SUBTITLE = "event_start_write_subtitle";
    public static final String EVENT_CANCEL_WRITE_SUBTITLE = "event_cancel_write_subtitle";
    public static final String EVENT_BUY_UPAN_CLICK = "event_buy_upan_click";
    /**
     * The USB keys cover device detection, copying, a copy error, the no-USB dialog and the help
     * tap; the copy error has its own key beside the plain copy key.
     */
    public static final String EVENT_USB_DEVICE = "event_usb_device";
    public static final String EVENT_USB_COPY = "event_usb_copy";
    public static final String EVENT_USB_COPY_ERROR = "event_usb_copy_error";
    public static final String EVENT_SHOW_NO_USB_DIALOG = "event_show_no_usb_dialog";
    public static final String EVENT_USB_HELP_CLICK = "event_usb_help_click";
    public static final String EVENT_CHANGE_EFFECT = "event_change_effect";
    /**
     * The redpocket keys pair each send or join with a _fail variant and split audience sends from
     * the streamer-side send. The auto-join has a base key plus attention and join sub-keys.
     */
    public static final String JOIN_REDPOCKET_PAGE_SHOW = "join_redpocket_page_show";
    public static final String EVENT_SEND_REDPOCKET = "event_send_redpocket";
    public static final String EVENT_SEND_REDPOCKET_FAIL = "event_send_redpocket_fail";
    public static final String EVENT_JOIN_REDPOCKET = "event_join_redpocket";
    public static final String EVENT_JOIN_REDPOCKET_FAIL = "event_join_redpocket_fail";
    public static final String AUDIENCE_SEND_REDPOCKET = "audience_send_redpocket";
    public static final String AUDIENCE_SEND_REDPOCKET_FAIL = "audience_send_redpocket_fail";
    public static final String EVENT_AUTO_JOIN_REDPOCKET = "event_auto_join_redpocket";
    public static final String EVENT_AUTO_JOIN_REDPOCKET_ATTENTION = "event_auto_join_redpocket_attention";
    public static final String EVENT_AUTO_JOIN_REDPOCKET_JOIN = "event_auto_join_redpocket_join";
    public static final String EVENT_ENTER_FST_REDPOCKET = "event_enter_fst_redpocket";
    public static final String EVENT_ATTENTION_REDPOCKET = "event_attention_redpocket";
    public static final String EVENT_WATCH_REDPOCKET = "event_watch_redpocket";
    public static final String EVENT_CLOSE_REDPOCKET = "event_close_redpocket";
    /**
     * This questionnaire key marks joining from the dialog; SHOW_QUESTIONNAIRE_DIALOG further down
     * marks the dialog being shown.
     */
    public static final String EVENT_JOIN_QUESTIONNAIRE_DIALOG = "EVENT_JOIN_QUESTIONNAIRE_DIALOG";
    public static final String EVENT_EXIT_LOGIN = "EVENT_EXIT_LOGIN";
    public static final String EVENT_CLICK_STREAMER_RECRUIT = "event_click_streamer_recruit";
    public static final String EVENT_STREAMER_SEE_WISH_PROGRESS = "EVENT_STREAMER_SEE_WISH_PROGRESS";
    /**
     * The account-setting keys have one page key and one key for each action reached from it: edit
     * user, bind phone and destroy account. EVENT_DESTROY_ACCOUNT_SUCCESS marks the finished
     * destruction apart from the tap.
     */
    public static final String EVENT_DESTROY_ACCOUNT_SUCCESS = "event_destroy_account_success";
    public static final String EVENT_ACCOUNT_SETTING = "event_account_setting";
    public static final String EVENT_ACCOUNT_SETTING_EDIT_USER = "event_account_setting_edit_user";
    public static final String EVENT_ACCOUNT_SETTING_BIND_PHONE = "event_account_setting_bind_phone";
    public static final String EVENT_ACCOUNT_SETTING_DESTROY_ACCOUNT = "event_account_setting_destroy_account";
    public static final String EVENT_OPERA_ALBUM_LIST_CLICK = "event_opera_album_list_click";
    public static final String EVENT_FAST_LOGIN_PAGE = "EVENT_FAST_LOGIN_PAGE";
    public static final String EVENT_ONE_KEY_LOGIN = "event_one_key_login";
    public static final String EVENT_LIVEBC_MESSAGE_BUTTON_CLICK = "event_livebc_message_button_click";
    public static final String EVENT_VIP_EXIT_DIALOG = "EVENT_VIP_EXIT_DIALOG";
    public static final String LOGIN_EXIT_DIALOG = "login_exit_dialog";
    /**
     * The splash success key ends in _v2 while the splash failure key has no suffix, so the pair
     * does not share one naming pattern.
     */
    public static final String SPLASH_AD_LOG_EVENT = "splash_ad_log_event_v2";
    public static final String SPLASH_AD_FAIL_LOG_EVENT = "splash_ad_fail_log_event";
    /**
     * Three lowercase keys with a ks_video_ prefix cover general events, errors and play;
     * DY_VIDEO_EVENT and DY_VIDEO_PLAY further down follow the same pattern with a dy_ prefix.
     */
    public static final String KS_VIDEO_EVENT = "ks_video_event";
    public static final String KS_VIDEO_ERROR_EVENT = "ks_video_error_event";
    public static final String KS_VIDEO_PLAY = "ks_video_play";
    public static final String ENTER_LIVEBC_FROM = "enter_livebc_from";
    public static final String EVENT_SELECT_EPISODES_CLICK = "event_select_episodes_click";
    public static final String EVENT_SELECT_EPISODES_SHOW = "event_select_episodes_show";
    public static final String EVENT_FLOAT_LBC_FROM = "EVENT_FLOAT_LBC_FROM";
    public static final String EVENT_CLICK_VOICE_INPUT = "event_click_voice_input";
    public static final String EVENT_CLICK_TEXT_INPUT = "event_click_text_input";
    public static final String EVENT_CLICK_POST_ITEM = "event_click_post_item";
    public static final String EVENT_POST_UPLOAD = "event_post_upload";
    public static final String EVENT_BZ_DETAIL_PAGE = "event_bz_detail_page";
    /**
     * The field ends in CLICK_NEXT but the value ends in _click, with no _next.
     */
    public static final String EVENT_TAKE_OFF_VIDEO_CLICK_NEXT = "event_take_off_video_click";
    public static final String EVENT_TIEPIAN_AD_CLOSE_CLICK = "event_tiepian_ad_close_click";
    /**
     * The value is event_new_old_percent; the class gives no separate key for the figures behind
     * it.
     */
    public static final String EVENT_NEW_OLD_PERCENT = "event_new_old_percent";
    public static final String AUDIENCE_MORE_DIALOG_SHOW = "audience_more_dialog_show";
    public static final String AUDIENCE_MORE_DIALOG_CLICK = "audience_more_dialog_click";
    public static final String LOGIN_QQ_WX_FAILED = "login_qq_wx_failed";
    public static final String CHARGE_DIALOG_SHOW = "charge_dialog_show";
    public static final String EVENT_ENTER_FST = "event_enter_fst";
    public static final String CLOSE_AD_DIALOG = "CLOSE_AD_DIALOG";
    public static final String SHOW_SHARE_DD = "show_share_dd";
    public static final String TIPS_SHARE = "tips_share";
    public static final String MINE_BIND_INFO_CLICK = "MINE_BIND_INFO_CLICK";
    public static final String EVENT_BIND_INFO_DIALOG = "EVENT_BIND_INFO_DIALOG";
    public static final String EVENT_CHARGE_SUCCESS = "event_charge_success";
    /**
     * New-user and old-user app lists go out under two separate keys rather than one key carrying
     * a flag.
     */
    public static final String NEW_USER_APPLIST = "new_user_applist";
    public static final String OLD_USER_APPLIST = "old_user_applist";
    public static final String AUDIENCE_LOGIN_AUTO_SHOW = "audience_login_auto_show";
    public static final String SHOW_QUESTIONNAIRE_DIALOG = "SHOW_QUESTIONNAIRE_DIALOG";
    public static final String UPDATE_NOT_DOWN_ALL_EXIT = "update_not_down_all_exit";
    public static final String DOWNLOADING_EXIT = "downloading_exit";
    public static final String COMMENT_DETAIL_PAGE = "comment_detail_page";
    public static final String USER_COMMENT_ITEM_CLICK = "user_comment_item_click";
    public static final String USER_COMMENT_ITEM_DELETE_CLICK = "user_comment_item_delete_click";
    public static final String USER_COMMENT_ITEM_DELETE_SUCCESS = "user_comment_item_delete_success";
    /**
     * These fields start with EVENT_ but their values are just play_src and download_src, with no
     * event_ prefix.
     */
    public static final String EVENT_PLAY_SRC = "play_src";
    public static final String EVENT_DOWNLOAD_SRC = "download_src";
    public static final String FAST_LOGIN_PRIVACY_DIALOG = "FAST_LOGIN_PRIVACY_DIALOG";
    /**
     * Page keys for the sing and login screens end in _page_event, while most other page keys in
     * this class end in _page or _show.
     */
    public static final String SING_PAGE_EVENT = "sing_page_event";
    public static final String LOGIN_PAGE_EVENT = "login_page_event";
    public static final String USER_EASY_MSG_BTN_CLICK = "USER_EASY_MSG_BTN_CLICK";
    public static final String EVENT_SEND_FST_LIGHT = "evnet_send_fst_light";
    /**
     * VIDEO_START_PLAY, STREAM_VIDEO_EVENT, STREAM_VIDEO_LOADING_TIME and REAL_PLAY_LOG are four
     * separate playback keys; the stream event's value adds _play_, giving
     * stream_video_play_event.
     */
    public static final String VIDEO_START_PLAY = "video_start_play";
    public static final String STREAM_VIDEO_EVENT = "stream_video_play_event";
    public static final String STREAM_VIDEO_LOADING_TIME = "stream_video_loading_time";
    public static final String REAL_PLAY_LOG = "real_play_log";
    /**
     * The value reads event_click_portrait_listen, so a search of event records must use that
     * wording and not the field's.
     */
    public static final String ENTER_CLICK_PORTEAIT_LISTEN = "event_click_portrait_listen";
    public static final String ENTER_CLICK_BACK_PLAY_EVENT = "event_click_back_play_event";
    public static final String LBC_AUDIENCE_SEND_RED = "lbc_audienc_send_red";
    public static final String VIDEO_PLAY_ERROR_CODE = "video_play_error_code";
    public static final String NOTI_PERMISSION_GUID_PAGE = "noti_permission_guid_page";
    public static final String NOTI_PERMISSION_GUID_SHOW = "noti_permission_guid_show";
    public static final String POST_DETAIL_PAGE = "post_detail_page";
    public static final String SEARCH_HOT_KEY = "search_hot_key";
    /**
     * The compress keys trace one run in order: library not ready or ready, init success, start,
     * time, count and result. A run that stops early leaves only the earlier keys.
     */
    public static final String EVENT_COMPRESS_SO_NOT_READY = "event_compress_so_not_ready"; //so not ready
    public static final String EVENT_COMPRESS_SO_READY = "event_compress_so_ready"; //so ready
    public static final String EVENT_COMPRESS_SO_INIT_SUCCESS = "event_compress_so_init_success"; //so init success
    public static final String EVENT_COMPRESS_START = "event_compress_start"; //压缩开始
    public static final String EVENT_COMPRESS_TIME = "event_compress_time"; //压缩时长
    public static final String EVENT_COMPRESS_COUNT = "event_compress_count"; //压缩次数
    public static final String EVENT_COMPRESS_RESULT = "event_compress_result"; //压缩结果
    /**
     * The value adds sing_ to the field's wording, giving event_sing_compose_state.
     */
    public static final String EVENT_COMPOSE_STATE = "event_sing_compose_state";
    public static final String EVENT_CLICK_DELETE_ALL = "event_click_delete_all";
    public static final String EVENT_UPLOAD_PAGE = "event_upload_page";
    public static final String EVENT_UPLOAD_SING = "event_upload_sing";
    public static final String EVENT_INPUT_SHOW = "event_input_show";
    public static final String EVENT_CLICK_POST_PIC_ITEM = "click_post_pic_item";
    public static final String EVENT_POST_PIC_VIEW = "event_post_pic_view";
    public static final String EVENT_GOODS_PAGE = "event_goods_page";
    public static final String EVENT_UPLOAD_HEIC = "event_upload_heic";
    /**
     * Entering a live room has success and failure keys plus room, login, not-login and go-login
     * keys; the success and failure values shorten the field's LIVEBC_ROOM to livebc.
     */
    public static final String ENTER_LIVEBC_ROOM_SUCCESS = "enter_livebc_success";
    public static final String ENTER_LIVEBC_ROOM_FAILED = "enter_livebc_failed";
    /**
     * video_play_log and video_play_log_v2 are both defined, so each is its own key and either can
     * be sent.
     */
    public static final String VIDEO_PLAY_LOG = "video_play_log";
    public static final String VIDEO_PLAY_LOG_V2 = "video_play_log_v2";
    public static final String ENTER_LIVEBC_ROOM = "enter_livebc_room";
    public static final String ENTER_LIVEBC_ROOM_LOGIN = "enter_livebc_room_login";
    public static final String LIVEBC_ROOM_GO_LOGIN = "livebc_room_go_login";
    /**
     * The general native-ad check key and the per-source one differ; the second value ends in
     * _eventv2.
     */
    public static final String NATIVE_AD_CHECK = "native_ad_check_event";
    public static final String BAIDU_NATIVE_AD_CHECK = "baidu_native_ad_check_eventv2";
    public static final String ENTER_LIVEBC_ROOM_NOT_LOGIN = "enter_livebc_room_not_login";
    public static final String VIDEO_PLAY_STATE = "video_play_state";
    public static final String CLICK_REDPOCKET_GIFT = "click_redpocket_gift";
    public static final String EVENT_MAIN_TITLE_MESSAGE_CLICK = "event_main_title_message_click";
    public static final String EVENT_VIDEO_LIST_CLICK_LISTEN = "event_video_list_click_listen";
    /**
     * open_error_type_event and OPEN_ERROR_TYPE_EVENT1 to 3 further down are four separate keys;
     * the digit is part of each string.
     */
    public static final String OPEN_ERROR_TYPE_EVENT = "open_error_type_event";
    public static final String VIDEO_PLAY_ALBUM = "video_play_album";
    public static final String BACK_WATCH_VIDEO_EVENT = "back_watch_video_event";
    public static final String EVENT_ROOM_DESTROY = "event_room_destroy";
    public static final String EVENT_CLICK_PAUSE_START = "event_click_pause_start";
    public static final String EVENT_PAGE_AUDIENCE_CLICK = "event_page_audience_click";
    /**
     * The recommend-page keys split expand, circle click, circle click position, load-more and
     * pickup into separate lowercase keys; RECOMMEND_STREAM_AD_CLICK is the one uppercase key
     * here.
     */
    public static final String RECOMMEND_EXPEND_CLICK = "recommend_expend_click";
    public static final String RECOMMEND_PAGE_CIRCLE_CLICK = "recommend_page_circle_click";
    public static final String RECOMMEND_PAGE_CIRCLE_CLICK_POSITION = "recommend_page_circle_click_position";
    public static final String RECOMMEND_PAGE_LOADMORE_CLICK = "recommend_page_loadmore_click";
    public static final String RECOMMEND_PAGE_PICKUP_CLICK = "recommend_page_pickup_click";
    public static final String RECOMMEND_STREAM_AD_CLICK = "RECOMMEND_STREAM_AD_CLICK";
    public static final String HOT_POST_PAGE = "hot_post_page";
    public static final String EVENT_SEARCH = "event_search";
    public static final String EVENT_AUDIO_OR_VIDEO = "event_audio_or_video";
    /**
     * The field has no suffix but the value is audience_watch_timev2.
     */
    public static final String AUDIENCE_WATCH_TIME = "audience_watch_timev2";
    public static final String EVENT_CLICK_CANCEL_UPLOAD = "event_click_cancel_upload";
    public static final String VIDEO_PLAYER_ERROR = "video_player_error";
    public static final String EVENT_CANCEL_UPLOAD_STATUS = "event_cancel_upload_status";
    public static final String EVENT_LAUNCH_LOGIN_EXIT = "event_launch_login_exit";
    /**
     * The video keys without a ddurl and the youku play, success and error keys are all lowercase
     * and apart from VIDEO_PLAYER_ERROR and VIDEO_PLAY_ERROR_CODE.
     */
    public static final String EVENT_VIDEO_NO_DDURL = "event_video_no_ddurl";
    public static final String EVENT_YOUKU_PLAY = "event_youku_play";
    public static final String EVENT_YOUKU_PLAY_SUCCESS = "event_youku_play_success";
    public static final String EVENT_YOUKU_PLAY_ERROR = "event_youku_play_error";
    public static final String EVENT_YK_SHORT_VIDEO = "event_yk_short_video";
    public static final String MORE_POP = "more_pop";
    public static final String MORE_POP_LABEL_CLICK = "more_pop_label_click";
    /**
     * Two keys split the same under-three-minutes case by whether the user went home or exited.
     */
    public static final String EVENT_LESS_THREE_MINUTES_HOME = "event_less_three_minutes_home";
    public static final String EVENT_LESS_THREE_MINUTES_EXIT = "event_less_three_minutes_exit";
    public static final String CAMERA_LIVE_PAGE = "camera_live_page";
    public static final String MAIN_COMMUNITY_CLICK = "main_community_click";
    /**
     * The episodes download pop-up has a show key and two action keys, see-all and down-all.
     */
    public static final String EVENT_EPISODES_DOWN_POP_CLICK_SEE_ALL = "event_episodes_down_pop_click_see_all";
    public static final String EVENT_EPISODES_DOWN_POP_CLICK_DOWN_ALL = "event_episodes_down_pop_click_down_all";
    public static final String EVENT_EPISODES_DOWN_POP_SHOW = "event_episodes_down_pop_show";
    public static final String HOME_NAV_CLICK = "home_nav_click";
    public static final String SING_AUDIO_ERROR = "sing_audio_error";
    public static final String FLOAT_UPLOAD_CLICK = "float_upload_click";
    public static final String COLLECTION_PAGE_LABEL_CLICK = "collection_page_label_click";
    public static final String MAIN_UPLOAD_CLICK = "main_upload_click";
    public static final String TAB_UPLOAD_CLICK = "tab_upload_click";
    public static final String TOP_TAB_MORE_CLICK = "top_tab_more_click";
    /**
     * SING_RECORD_DURATION, SONG_NAME and SING_COMPLETE sit together; SONG_NAME's value is
     * song_name, which names a value and not an action.
     */
    public static final String SING_RECORD_DURATION = "sing_record_duration";
    public static final String SONG_NAME = "song_name";
    public static final String SING_COMPLETE = "sing_complete";
    public static final String DDK_GOOD_SKIP = "ddk_goods_skip";
    /**
     * These ad-setting keys (version, feed weight, channel show, ECPM level) are plain lowercase
     * strings; none of them carries an event_ prefix.
     */
    public static final String VERSION_SHOW_APPX_AD = "version_show_appx_ad";
    public static final String FEED_AD_WEIGHT = "feed_ad_weight";
    public static final String CHANNEL_SHOW_APPX_AD = "channel_show_appx_ad";
    public static final String CHANNEL_SHOW_YOUKU_AD = "channel_show_youku_ad";
    public static final String GDT_ECPM_LEVEL = "gdt_ecpm_level";
    public static final String INIT_NOT_FINISH = "sing_init_not_finish";
    /**
     * Each sing pop-up has its own key: exit, re-record and finish.
     */
    public static final String SING_EXIT_POP_EVENT = "sing_exit_pop_event";
    public static final String SING_RERECORD_POP_EVENT = "sing_rerecord_pop_event";
    public static final String SING_FINISH_POP_EVENT = "sing_finish_pop_event";
    public static final String CANCEL_SUBSCIRBE_CLICK = "CANCEL_SUBSCIRBE_CLICK";
    /**
     * Phone checking runs from page show through send code to success, with a next-time key for
     * skipping; SEND_VERIFY_CODE_SUCCESS near the end marks the code send succeeding.
     */
    public static final String PHONE_VERIFY_PAGE_SHOW = "phone_verify_page_show";
    public static final String PHONE_VERIFY_NEXT_TIME = "phone_verify_next_time";
    public static final String PHONE_VERIFY_SUCCESS = "phone_verify_success";
    public static final String SEND_VERIFY_CODE = "send_verify_code";
    public static final String INTERSTITIAL_AD_CLICK_EVENT = "interstitial_ad_click_event";//插屏广告点击
    public static final String INTERSTITIAL_AD_CLICK_BACK_TIME = "interstitial_ad_click_back_time";//插屏广告回调返回的时间
    /**
     * The foreground interstitial slot has five keys: request, show log, log2, fail log2 and
     * show-fail NETTYPE. The launch and tab slots below use the same five-key pattern with their
     * own prefixes.
     */
    public static final String FOREGROUND_INTERSTITIAL_REQUEST_AD_LOG = "foreground_interstitial_request_ad_log";//后台切回的插屏发起请求广告
    public static final String FOREGROUND_INTERSTITIAL_AD_SHOW_LOG = "foreground_interstitial_ad_show_log";
    public static final String FOREGROUND_INTERSTITIAL_AD_LOG = "foreground_interstitial_ad_log2";
    public static final String FOREGROUND_INTERSTITIAL_AD_FAIL_LOG = "foreground_interstitial_ad_fail_log2";
    public static final String FOREGROUND_INTERSTITIAL_AD_SHOW_FAIL_NETTYPE = "FOREGROUND_INTERSTITIAL_AD_SHOW_FAIL_NETTYPE";
    /**
     * Apart from their prefix the launch interstitial keys match the foreground set, including the
     * _log2 and _fail_log2 ends.
     */
    public static final String LAUNCH_INTERSTITIAL_REQUEST_AD_LOG = "launch_interstitial_request_ad_log";//首次点亮屏幕的插屏发起请求广告
    public static final String LAUNCH_INTERSTITIAL_AD_SHOW_LOG = "launch_interstitial_ad_show_log";
    public static final String LAUNCH_INTERSTITIAL_AD_LOG = "launch_interstitial_ad_log2";
    public static final String LAUNCH_INTERSTITIAL_AD_FAIL_LOG = "launch_interstitial_ad_fail_log2";
    public static final String LAUNCH_INTERSTITIAL_AD_SHOW_FAIL_NETTYPE = "LAUNCH_INTERSTITIAL_AD_SHOW_FAIL_NETTYPE";//首次点亮屏幕的插屏发起也没出来的类型

    /**
     * The tab interstitial set repeats the same five-key pattern under a tab_ prefix, so requests
     * over shows can be compared across the three slots on like terms.
     */
    public static final String TAB_INTERSTITIAL_REQUEST_AD_LOG = "tab_interstitial_request_ad_log";//页卡的插屏发起请求广告
    public static final String TAB_INTERSTITIAL_AD_SHOW_LOG = "tab_interstitial_ad_show_log";
    public static final String TAB_INTERSTITIAL_AD_LOG = "tab_interstitial_ad_log2";
    public static final String TAB_INTERSTITIAL_AD_FAIL_LOG = "tab_interstitial_ad_fail_log2";
    public static final String TAB_INTERSTITIAL_AD_SHOW_FAIL_NETTYPE = "TAB_INTERSTITIAL_AD_SHOW_FAIL_NETTYPE";//页卡的插屏也没出来的类型

    /**
     * update_config_state and update_config_success are two keys, one for any state and one for
     * the success case.
     */
    public static final String UPDATE_CONFIG_STATE = "update_config_state";//update_config_state
    public static final String UPDATE_CONFIG_SUCCESS = "update_config_success";
    public static final String PORTRAIT_BANNER_AD_LOG = "portrait_banner_ad_log";
    public static final String PORTRAIT_BANNER_AD_FAIL_LOG = "portrait_banner_ad_fail_log";
    //竖屏切换列表播放全屏还是半屏
    public static final String SMALL_SCREEN_TO_FULL= "small_screen_to_full";
    //是否打开earback
    public static final String OPPO_EARBACK_EVENT   = "oppo_earback_event";
    /**
     * The earback keys come one per device maker, and one maker has separate support and unsupport
     * keys. OPPO_EARBACK_VERSION is a different key from its maker's event key.
     */
    public static final String VIVO_EARBACK_EVENT   = "vivo_earback_event";
    public static final String HW_EARBACK_EVENT_SUPPORT   = "hw_earback_event_support";
    public static final String HW_EARBACK_EVENT_UNSUPPORT   = "hw_earback_event_unsupport";
    public static final String XIAOMI_EARBACK_EVENT   = "xiaomi_earback_event";
    public static final String OPPO_EARBACK_VERSION   = "oppo_earback_version";
    /**
     * The three numbered open-error keys differ only by a trailing digit, which is part of the
     * string sent.
     */
    public static final String OPEN_ERROR_TYPE_EVENT1 = "open_error_type_event1";
    public static final String OPEN_ERROR_TYPE_EVENT2 = "open_error_type_event2";
    public static final String OPEN_ERROR_TYPE_EVENT3 = "open_error_type_event3";
    /**
     * This streamer push-error key is separate from push_error above, even though the two carry
     * the same inline note.
     */
    public static final String STREAMER_PUSH_ERROR = "streamer_push_error"; //推流错误统计
    public static final String EVENT_LIVEBC_FLOAT = "EVENT_LIVEBC_FLOAT"; //悬浮窗

    /**
     * The VIP page keys split page show, buy tap, item select, rights tap, recommend dialog, XUFEI
     * tap and drama-genre tap into separate uppercase or lowercase strings.
     */
    public static final String RECORD_COUNT = "record_count"; //录音次数
    public static final String VIP_PAGE_CLICK_BUY = "VIP_PAGE_CLICK_BUY"; //购买会员按钮点击
    public static final String VIP_ITEMS_SELECT = "VIP_ITEMS_SELECT"; //会员项目选择点击
    public static final String VIP_PAGE_CLICK_RIGHTS = "VIP_PAGE_CLICK_RIGHTS"; //会员特权按钮点击
    public static final String VIP_PAGE_SHOW = "VIP_PAGE_SHOW"; //会员页面显示
    public static final String VIP_RECOMMEND_DIALOG = "VIP_RECOMMEND_DIALOG"; //开通会员推荐弹窗
    /**
     * small_screen_ad_to_full is apart from the plain SMALL_SCREEN_TO_FULL key declared earlier.
     */
    public static final String SMALL_SCREEN_AD_TO_FULL = "small_screen_ad_to_full";//小窗变全屏的广告成功
    public static final String VIP_PAGE_CLICK_XUFEI = "VIP_PAGE_CLICK_XUFEI";
    public static final String VIP_PAGE_CLICK_DRAMA_GENRE = "vip_page_click_drama_genre";
    /**
     * The artist and repertory keys are uppercase, while the drama-genre more-click keys below
     * them are lowercase.
     */
    public static final String EVENT_ARTIST_CLICK_EVENT = "EVENT_ARTIST_CLICK_EVENT";
    public static final String EVENT_REPERTORY_CLICK_EVENT = "EVENT_REPERTORY_CLICK_EVENT";
    public static final String EVENT_REPERTORY_SUB_PAGE_EVENT = "EVENT_REPERTORY_SUB_PAGE_EVENT";
    public static final String DRAMA_GENRE_ARTIST_MORE_CLICK = "drama_genre_artist_more_click";
    public static final String DRAMA_GENRE_REPERTORY_MORE_CLICK = "drama_genre_repertory_more_click";
    public static final String EVENT_MINE_MESSAGE = "event_mine_message"; //弹幕消息
    public static final String BANZOULIST_PAGE_EVENT = "banzoulist_page_event";
    public static final String EVENT_SING_TYPE = "event_sing_type";
    /**
     * The banner loop stream and banner stream keys each pair a log key with a fail-log key, all
     * lowercase and ending in _event.
     */
    public static final String BANNER_LOOP_STREAM_AD_LOG_EVENT = "banner_loop_stream_ad_log_event";
    public static final String BANNER_LOOP_STREAM_AD_FAIL_LOG_EVENT = "banner_loop_stream_ad_fail_log_event";
    public static final String BANNER_STREAM_AD_LOG_EVENT = "banner_stream_ad_log_event";
    public static final String BANNER_STREAM_AD_FAIL_LOG_EVENT = "banner_stream_ad_fail_log_event";
    /**
     * The insert-video keys mirror the long-video grid slot by slot, with an insert_video_ prefix,
     * including the loop-stream-pic values that end in _log rather than _event.
     */
    public static final String INSERT_VIDEO_DRAWER_VIDEO_AD_FAIL_LOG_EVENT = "insert_video_drawer_video_ad_fail_log_event";
    public static final String INSERT_VIDEO_DRAWER_VIDEO_AD_LOG_EVENT = "insert_video_drawer_video_ad_log_event";
    public static final String INSERT_VIDEO_FULL_VIDEO_AD_FAIL_LOG_EVENT = "insert_video_full_video_ad_fail_log_event";
    public static final String INSERT_VIDEO_FULL_VIDEO_AD_LOG_EVENT = "insert_video_full_video_ad_log_event";
    public static final String INSERT_VIDEO_LOOP_STREAM_PIC_AD_FAIL_LOG_EVENT = "insert_video_loop_stream_pic_ad_fail_log";
    public static final String INSERT_VIDEO_LOOP_STREAM_PIC_AD_LOG_EVENT = "insert_video_loop_stream_pic_ad_log";
    public static final String INSERT_VIDEO_STREAM_PIC_AD_LOG_EVENT = "insert_video_stream_pic_ad_log_event";
    public static final String INSERT_VIDEO_REWARD_VIDEO_AD_FAIL_LOG_EVENT = "insert_video_reward_video_ad_fail_log_event";
    public static final String INSERT_VIDEO_REWARD_VIDEO_AD_LOG_EVENT = "insert_video_reward_video_ad_log_event";
    public static final String INSERT_VIDEO_STREAM_VIDEO_AD_FAIL_LOG_EVENT = "insert_video_stream_video_ad_fail_log_event";
    public static final String INSERT_VIDEO_STREAM_VIDEO_AD_LOG_EVENT = "insert_video_stream_video_ad_log_event";
    /**
     * EVENT_HOME_HOT is uppercase and event_click_tab is lowercase; the wide gap before the equals
     * sign in both lines is only spacing.
     */
    public static final String EVENT_HOME_HOT           = "EVENT_HOME_HOT";
    public static final String EVENT_CLICK_TAB          = "event_click_tab";
    /**
     * The banner stream has a left and a right slot, each with log, fail-log, request, show and
     * show-fail NETTYPE keys. The log and show values end in v2.
     */
    public static final String BANNER_STREAM_LEFT_AD_LOG_EVENTV2 = "banner_stream_left_ad_log_eventv2";
    public static final String BANNER_STREAM_LEFT_AD_FAIL_LOG_EVENTV2 = "banner_stream_left_ad_fail_log_eventv2";
    public static final String BANNER_STREAM_RIGHT_AD_LOG_EVENTV2 = "banner_stream_right_ad_log_eventv2";
    public static final String BANNER_STREAM_RIGHT_AD_FAIL_LOG_EVENTV2 = "banner_stream_right_ad_fail_log_eventv2";
    public static final String BANNER_STREAM_LEFT_REQUEST_LOG = "banner_stream_left_request_log";
    public static final String BANNER_STREAM_RIGHT_REQUEST_LOG = "banner_stream_right_request_log";
    public static final String BANNER_STREAM_LEFT_SHOW_LOG = "banner_stream_left_show_logv2";
    public static final String BANNER_STREAM_LEFT_SHOW_FAIL_NETTYPE = "BANNER_STREAM_LEFT_SHOW_FAIL_NETTYPE";
    public static final String BANNER_STREAM_RIGHT_SHOW_LOG = "banner_stream_right_show_logv2";
    public static final String BANNER_STREAM_RIGHT_SHOW_FAIL_NETTYPE = "BANNER_STREAM_RIGHT_SHOW_FAIL_NETTYPE";
    /**
     * CLICK_MINE_SUBSCIRBE_LIST and CLICK_WEBUPLOADER_INFO are uppercase keys for the subscribe
     * list and the uploader avatar tapped from it.
     */
    public static final String CLICK_MINE_SUBSCIRBE_LIST = "CLICK_MINE_SUBSCIRBE_LIST"; //点击"我的---->订阅列表"
    public static final String CLICK_WEBUPLOADER_INFO = "CLICK_WEBUPLOADER_INFO"; //点击 订阅列表 主播头像
    public static final String BUY_VIP_DIALOG = "BUY_VIP_DIALOG";
    public static final String ENTER_WHEEL_GAME_FROM = "ENTER_WHEEL_GAME_FROM"; //进入虚拟币转转乐入口
    /**
     * The VIP page login keys split go-to-login, already logged in, login success and not logged
     * in, so each login state on that page has one key.
     */
    public static final String VIP_PAGE_GO_LOGIN = "VIP_PAGE_GO_LOGIN";
    public static final String VIP_PAGE_HAS_LOGIN = "VIP_PAGE_HAS_LOGIN";
    public static final String VIP_PAGE_LOGIN_SUCCESS = "VIP_PAGE_LOGIN_SUCCESS"; //增加当前账号信息
    public static final String VIP_PAGE_NOT_LOGIN = "VIP_PAGE_NOT_LOGIN";
    /**
     * VIP_PAGE_STAT_TIME is the key for time spent on the VIP page; this class holds no duration
     * value.
     */
    public static final String VIP_PAGE_STAT_TIME = "VIP_PAGE_STAT_TIME"; //开通会员页的停留时间
    public static final String VIP_PAGE_KEFU_CLICK = "VIP_PAGE_KEFU_CLICK"; //开通会员页客服按钮点击
    public static final String VIP_CHARGE_NO_WX = "VIP_CHARGE_NO_WX"; //Vip 界面,没安装微信
    public static final String EVENT_SEARCH_CLICK = "event_search_click";
    public static final String MULTI_WHEEL_GAME_RESULT_DIALOG = "MULTI_WHEEL_GAME_RESULT_DIALOG"; //转转乐结果弹窗

    /**
     * The cloud-list merge key is uppercase and has no paired failure key.
     */
    public static final String EVENT_CLOUD_LIST_MERGE = "EVENT_CLOUD_LIST_MERGE"; // 合并云端列表

    /**
     * The upload and record page keys are lowercase show and save keys; WONDERFUL_LBC_PLAY next to
     * them is uppercase.
     */
    public static final String UPLOAD_PAGE_SHOW = "upload_page_show"; //上传页面打开
    public static final String RECORD_LIST_PAGE_SHOW = "record_list_page_show"; //上传列表页面打开
    public static final String RECORD_SAVE_PAGE = "record_save_page"; //直接保存耳返页面
    public static final String WONDERFUL_LBC_PLAY = "WONDERFUL_LBC_PLAY"; //精彩录播

    public static final String VIP_WILL_EXPIRED_DIALOG = "VIP_WILL_EXPIRED_DIALOG"; //是VIP会员即将到期
    public static final String VIP_PAGE_LBC_GIFT_CLICK = "VIP_PAGE_LBC_GIFT_CLICK"; //这是VIP页送礼
    /**
     * The XCOIN wheel-game keys mirror the plain wheel-game ones, with PLAY_WHEEL_GAME and
     * WHEEL_GAME_PLAY again in both word orders.
     */
    public static final String EVENT_PLAY_XCOIN_WHEEL_GAME = "EVENT_PLAY_XCOIN_WHEEL_GAME";
    public static final String XCOIN_PLAY_WHEEL_GAME = "XCOIN_PLAY_WHEEL_GAME";
    public static final String XCOIN_WHEEL_GAME_PAGE = "XCOIN_WHEEL_GAME_PAGE";
    public static final String XCOIN_WHEEL_GAME_PLAY = "XCOIN_WHEEL_GAME_PLAY";
    public static final String AUDIO_CLICK_DINGSHI = "audio_click_dingshi";
    public static final String EVENT_VIDEO_MORE_SEARCH_EVENT = "EVENT_VIDEO_MORE_SEARCH_EVENT";
    public static final String EVENT_CLICK_SMALL_VIDEO = "event_click_small_video";
    public static final String EVENT_DUO_NEWS = "EVENT_DUO_NEWS";
    /**
     * The search-result tap keys split album and dance results, each with a separate key for the
     * more link.
     */
    public static final String EVENT_CLICK_SEARCH_ALBUM = "event_click_search_album";
    public static final String EVENT_CLICK_SEARCH_ALBUM_MORE = "event_click_search_album_more";
    public static final String EVENT_CLICK_SEARCH_DANCE = "event_click_search_dance";
    public static final String EVENT_CLICK_SEARCH_DANCE_MORE = "event_click_search_dance_more";
    /**
     * The sing flow has save, start and upload-page keys; EVENT_SING_UPLOAD_PAGE is apart from
     * EVENT_UPLOAD_PAGE above.
     */
    public static final String EVENT_SAVE_SING = "event_save_sing";
    public static final String EVENT_START_SING = "event_start_sing";
    public static final String EVENT_SING_UPLOAD_PAGE = "event_sing_upload_page";
    public static final String NOTIFICATION_EVENT = "notification_event";
    public static final String EVENT_ADMIN_FAST_MSG = "event_admin_fast_msg";
    public static final String EVENT_ADMIN_SEND_DANMU_MSG = "event_admin_send_danmu_msg";

    /**
     * The video banner has one key for a banner ad shown and one for a native banner ad shown; the
     * portrait banner has its own show key below.
     */
    public static final String EVENT_VIDEO_BANNER_AD_SHOW = "event_video_banner_ad_show";
    public static final String EVENT_VIDEO_BANNER_NATIVE_AD_SHOW = "event_video_banner_native_ad_show";

    public static final String EVENT_PORTRAIT_BANNER_AD_SHOW = "event_portrait_banner_ad_show";

    /**
     * This key marks loading of an ad dex; the class holds nothing that takes part in the load.
     */
    public static final String EVENT_LOAD_MELNODEX_AD_DEX = "event_load_melnodex_ad_dex";

    /**
     * cache_gift_no_memory marks the case where caching a gift runs out of memory.
     */
    public static final String CACHE_GIFT_NO_MEMORY= "cache_gift_no_memory";

    public static final String FAST_LOGIN_EXIT_DIALOG = "FAST_LOGIN_EXIT_DIALOG";
    public static final String ENTER_VIP_PAGE_FROM = "ENTER_VIP_PAGE_FROM";

    /**
     * dpsdk_init_event is the single init key for that SDK; no failure key sits beside it.
     */
    public static final String DPSDK_INIT_EVENT     = "dpsdk_init_event";

    public static final String BUY_VIP_SUCCESS = "BUY_VIP_SUCCESS";
    public static final String EVENT_ATTENTION_LBC_CLICK = "EVENT_SUBSCRIBE_SUCCESS"; //关注页点击正在直播

    /**
     * From here to the end the fields run in alphabetical order of their names; putting a new key
     * in order keeps the block easy to scan.
     */
    public static final String CLOSE_LBC_WHEEL_GAME = "close_lbc_wheel_game";
    /**
     * The value hide_channel_id has no event wording, unlike the keys around it, and the field's
     * name starts with CONFIG.
     */
    public static final String CONFIG_HIDE_CHANNEL_ID = "hide_channel_id";
    public static final String DY_VIDEO_EVENT = "dy_video_event";
    public static final String DY_VIDEO_PLAY = "dy_video_play";
    public static final String EVENT_ABOUT_US = "EVENT_ABOUT_US";
    public static final String EVENT_ALBUM_PAGE_SELECT_EVENT = "EVENT_ALBUM_PAGE_SELECT_EVENT";
    /**
     * The BD verify keys split a failure here from the register init key further down;
     * EVENT_VERIFY_ENV_AVAILABLE and INIT_FAIL cover the environment check apart from both.
     */
    public static final String EVENT_BD_VERIFY_FAIL = "event_bd_verify_failed";
    public static final String EVENT_BIDDING_ID_ECPM = "event_bidding_id_ecpm";
    public static final String EVENT_CLICK_GO_WEB = "EVENT_CLICK_GO_WEB";
    public static final String EVENT_DOWNLOAD_VIDEO = "EVENT_DOWNLOAD_VIDEO";
    public static final String EVENT_DOWN_PERMISSION = "event_down_permission";
    public static final String EVENT_DOWN_SO_DIALOG = "event_down_so_dialog";
    /**
     * The login-source, launch-login and login-page failure keys stay apart: get-code failure and
     * phone-login failure are two strings.
     */
    public static final String EVENT_ENTER_LOGIN_FROM = "EVENT_ENTER_LOGIN_FROM";
    public static final String EVENT_GOOD_PRAISE = "EVENT_GOOD_PRAISE";
    public static final String EVENT_HOME_LIST_PLAY = "event_home_list_play";
    public static final String EVENT_LAUNCH_LOGIN_OK = "EVENT_LAUNCH_LOGIN_OK";
    public static final String EVENT_LOGIN_PAGE_GET_CODE_FAILED = "event_login_page_get_code_failed";
    public static final String EVENT_LOGIN_PAGE_PHONE_LOGIN_FAILED = "event_login_page_phone_login_failed";
    /**
     * The three my-tab keys split comments, favourites and records, all lowercase under
     * event_mine_my_.
     */
    public static final String EVENT_MINE_MY_COMMENT = "event_mine_my_comment";
    public static final String EVENT_MINE_MY_FAVORITE = "event_mine_my_favorite";
    public static final String EVENT_MINE_MY_RECORD = "event_mine_my_record";
    public static final String EVENT_NOTIFICATION_PERMISSION_DIALOG = "event_notification_permission_dialog";
    public static final String EVENT_PLAY_FROM_LIST = "EVENT_PLAY_FROM_LIST";
    public static final String EVENT_PRIVACY_DIALOG_PERMISSION = "event_privacy_dialog_permission";
    public static final String EVENT_REFRESH_ALBUM = "event_refresh_album";
    /**
     * The register keys follow one flow: check phone, face page, ID card page and verify init,
     * with REGISTER_STREAMER_SUCCESS marking the end.
     */
    public static final String EVENT_REGISTER_CHECK_PHONE = "event_register_check_phone";
    public static final String EVENT_REGISTER_FACE_COLL_PAGE = "event_register_face_coll_page";
    public static final String EVENT_REGISTER_IDCARD_PAGE = "event_register_idcard_page";
    public static final String EVENT_REGISTER_INIT_BD_VERIFY = "event_register_init_bd_verify";
    /**
     * The gift-combo keys split the per-item combo from the overall combo into two strings.
     */
    public static final String EVENT_SEND_GIFT_ITEM_LIANJI = "event_send_gift_item_lianji";
    public static final String EVENT_SEND_GIFT_LIANJI = "event_send_gift_lianji";
    public static final String EVENT_SEND_VOICE_TEXT_MSG = "event_send_voice_text_msg";
    public static final String EVENT_SING_POST_UPLOAD = "evnet_sing_post_upload";
    public static final String EVENT_SING_RECORD_DELETE = "event_sing_record_delete";
    public static final String EVENT_SPLASH_PERMISSION = "event_splash_permission";
    /**
     * The charge keys split starting a charge from the server's ok and failed replies; the two
     * reply values both contain charge_charge_server.
     */
    public static final String EVENT_START_CHARGE = "event_start_charge";
    public static final String EVENT_START_CHARGE_SREVER_FAILED = "event_start_charge_charge_server_FAILED";
    public static final String EVENT_START_CHARGE_SREVER_OK = "event_start_charge_charge_server_ok";
    /**
     * The update keys cover dialog show, cancel and ok, download fail and success, market and self
     * update success, and the version key; show and cancel differ in case.
     */
    public static final String EVENT_UPDATE_DIALOG_CANCEL = "event_update_dialog_cancel";
    public static final String EVENT_UPDATE_DIALOG_SHOW = "EVENT_UPDATE_DIALOG_SHOW";
    public static final String EVENT_UPDATE_DOWN_FAIL = "EVENT_UPDATE_DOWN_FAIL";
    public static final String EVENT_UPDATE_DOWN_SUCCESS = "EVENT_UPDATE_DOWN_SUCCESS";
    public static final String EVENT_UPDATE_MARKET_SUCCESS = "EVENT_UPDATE_MARKET_SUCCESS";
    public static final String EVENT_UPDATE_SELF_SUCCESS = "event_update_self_success";
    public static final String EVENT_UPDATE_VERSION = "EVENT_UPDATE_VERSION";
    /**
     * The field has no suffix but the value ends in _v1, beside EVENT_USER_DETAIL_V2, whose value
     * ends in _v2.
     */
    public static final String EVENT_USER_DETAIL = "event_user_detail_v1";
    public static final String EVENT_USER_DETAIL_V2 = "event_user_detail_v2";
    public static final String EVENT_VERIFY_ENV_AVAILABLE = "event_verify_env_available";
    public static final String EVENT_VERIFY_ENV_INIT_FAIL = "event_verify_env_init_fail";
    /**
     * The wish list and wish save dialogs have uppercase keys, apart from the wish action keys at
     * the top.
     */
    public static final String EVENT_WISH_LIST_DIALOG = "EVENT_WISH_LIST_DIALOG";
    public static final String EVENT_WISH_SAVE_DIALOG = "EVENT_WISH_SAVE_DIALOG";
    public static final String LOGIN_IN_LIVEBC_PAGE = "login_in_livebc_page";
    public static final String LOGIN_PRIVACY_CHECK_STATE = "login_privacy_check_state";
    /**
     * In this portrait group the failure values start with p_video_ while the success values start
     * with portrait_video_, so a filter on portrait_video_ misses the failures.
     */
    public static final String PORTRAIT_VIDEO_LOOP_STREAM_PIC_AD_FAIL_LOG_EVENT = "p_video_loop_stream_pic_ad_fail";
    public static final String PORTRAIT_VIDEO_LOOP_STREAM_PIC_AD_LOG_EVENT = "portrait_video_loop_stream_pic_ad_log_event";
    public static final String PORTRAIT_VIDEO_STREAM_PIC_AD_FAIL_LOG_EVENT = "p_video_stream_pic_ad_fail";
    public static final String PORTRAIT_VIDEO_STREAM_PIC_AD_LOG_EVENT = "portrait_video_stream_pic_ad_log_event";
    public static final String PORTRAIT_VIDEO_STREAM_VIDEO_AD_LOG_EVENT = "portrait_video_stream_video_ad_log_event";
    public static final String PORTRAIT_VIDEO_STREAM_VIDEO_AD_LOG_FAIL_LOG_EVENT = "p_video_stream_video_ad_fail";
    /**
     * The tiepian pair keeps the full portrait_video_ prefix for both success and failure.
     */
    public static final String PORTRAIT_VIDEO_TIE_PIAN_AD_FAIL_LOG_EVENT = "portrait_video_tiepian_ad_fail_log";
    public static final String PORTRAIT_VIDEO_TIE_PIAN_AD_LOG_EVENT = "portrait_video_tiepian_ad_log";
    public static final String REGISTER_STREAMER_SUCCESS = "register_streamer_success";
    public static final String SEND_VERIFY_CODE_SUCCESS = "send_verify_code_success";
    public static final String SHORT_VIDEO_START_AD_FAIL_LOG_EVENT = "short_video_start_ad_fail_log_event";
    public static final String SING_VIDEO_ERROR = "sing_video_error";
    /**
     * The create-room failure value ends in fail and the destroy-room failure value ends in
     * failed, so the two do not share one suffix.
     */
    public static final String STREAMER_CREAT_ROOM_FAIL = "streamer_create_room_fail";
    public static final String STREAMER_CREAT_ROOM_SUCCESS = "streamer_create_room_success";
    public static final String STREAMER_DESTROY_ROOM_FAIL = "streamer_destroy_room_failed";
    public static final String STREAMER_DESTROY_ROOM_SUCCESS = "streamer_destroy_room_success";
    /**
     * Push duration, room destroy and user-list tap are separate streamer keys;
     * STREAMER_ROOM_DESTROY is also apart from EVENT_ROOM_DESTROY above.
     */
    public static final String STREAMER_PUSH_DURATION = "streamer_push_duration";
    public static final String STREAMER_ROOM_DESTROY = "streamer_room_destroy";
    public static final String STREAMER_USER_LIST_CLICK = "streamr_user_list_click";
    /**
     * This stream ad pair is apart from STREAM_AD_REQUEST_LOG, whose value starts with list_; the
     * success value here ends in _v2.
     */
    public static final String STREAM_AD_FAIL_LOG_EVENT = "stream_ad_fail_log_event";
    public static final String STREAM_AD_LOG_EVENT = "stream_ad_log_event_v2";
    public static final String SUBSCRIBE_TIPS_DIALOG = "SUBSCRIBE_TIPS_DIALOG";
    /**
     * The value is uploading_exit, which pairs with downloading_exit declared above.
     */
    public static final String UPLOADDING_EXIT = "uploading_exit";
    /**
     * The search-button tap key for that source is lowercase and is separate from
     * EVENT_SEARCH_CLICK.
     */
    public static final String YOUKU_SEARCH_BUTTON_CLICK = "youku_search_button_click";
}
