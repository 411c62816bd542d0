/*
 * Collects string constants that name stored settings and counters, covering play history, login
 * data, ads, dialogs, gifts, live rooms and player options. The class has no state or logic.
 * Callers look values up by each constant's text, so the text, not the Java name, is the real key
 * and must stay stable. Two constants must never share the same text, or their stored values would
 * overwrite each other.
 */
package com.melnodex.oldboy.data.global;

public class SpKeys {
    //播放历史
	public static final String KEY_PLAY_HISTORY = "key_play_history";
    /**
     * The text is the constant name in lower case; most keys here follow that pattern, but several
     * below do not, so check the string itself before relying on the name.
     */
    public static final String KEY_CUR_PLAY_INDEX = "key_cur_play_index";
    /**
     * Follows the same lower-case pattern as KEY_CUR_PLAY_INDEX; the two keys differ only in their
     * last word.
     */
    public static final String KEY_CUR_PLAY_TITLE = "key_cur_play_title";

    /**
     * This key and its neighbours down to KEY_GIFT_EFFECT_ENABLE use the lower-case constant name
     * as their text, with one exception noted below.
     */
    public static final String KEY_GUIDE_MASK = "key_guide_mask";
    public static final String KEY_OPEN_TEST = "key_open_test";
    public static final String KEY_CLOSE_AD = "key_close_ad";
    public static final String KEY_OPEN_APP_TIME = "key_open_app_time";
    public static final String KEY_AUDIENCE_DEFAULT_GIFT_TOAST_ENABLE = "key_audience_default_gift_toast_enable";
    /**
     * The text leaves out the word gift that the constant name contains, so any value saved under
     * this key is found only by the text as written.
     */
    public static final String KEY_AUDIENCE_DEFAULT_GIFT_FIRST_CLICK = "key_audience_default_first_click";
    public static final String KEY_AUDIENCE_MIRROR_ENABLE = "key_audience_mirror_enable";
    public static final String KEY_GIFT_EFFECT_ENABLE = "key_gift_effect_enable";

	/**
	 * Shares the key_upload_ prefix with KEY_UPLOAD_PATH and KEY_UPLOAD_LAST_TIME, but each of the
	 * three is a separate entry.
	 */
	public static final String KEY_UPLOAD_TAGS = "key_upload_tags";

	/**
	 * Starts with sp_ rather than key_, like the SP_ download and player keys further down; the
	 * prefix is part of the key text.
	 */
	public static final String SP_NIGHT_MODEL = "sp_night_model";

	//用户登录信息
	public static final String KEY_LOGIN_INFO = "loginInfo";

	/**
	 * Like KEY_LOGIN_INFO above, this text is camel case without the key_ prefix, so a search for
	 * key_-style names will not find either entry.
	 */
	public static final String KEY_LOGIN_FLAG = "loginFlag";

	/**
	 * 是否上传app记录
	 */
	public static final String KEY_REPORT_USER_APP = "key_report_user_app";

	/**
	 * key_version_first_start_time 存储该安装版本第一次启动时间
	 */
	public static final String KEY_VERSION_FIRST_START_TIME = "key_version_first_start_time";

	/**
	 * key_update_version 记录更新的版本
	 */
	public static final String KEY_UPDATE_VERSION = "key_update_version";

	//用户交互音效
	public static final String USER_INPUT_VOICE = "user_imput_voice";
	//主播唱歌时长
	public static final String SING_DURATION = "sing_duration";

	//主播是否开启定位
	public static final String KEY_PUSHER_OPEN_LOCATION = "key_streamer_open_location";

	/**
	 * Independent of the other key_upload_ entries even though the prefix is the same.
	 */
	public static final String KEY_UPLOAD_PATH = "key_upload_path";

	/**
	 * app访问日志上报key key_upload_last_time
	 */
	public static final String KEY_UPLOAD_LAST_TIME = "key_upload_last_time";

	/**
	 * key_need_refresh_post_list: 表示是否需要刷新帖子列表
     */
    public static final String KEY_NEED_REFRESH_POST_LIST = "key_need_refresh_post_list";

	/**
	 * Uses the lbc_ prefix, while LIVEBC_ADMIN_DANMU_OPEN below uses livebc_; the two prefixes
	 * give different key texts.
	 */
	public static final String LBC_ADMIN_FAST_MSG = "lbc_admin_fast_msg";

	/**
	 * The text spells the last part as dannmu rather than the danmu of the constant name, and
	 * lookups have to use the text exactly as written.
	 */
	public static final String LIVEBC_ADMIN_DANMU_OPEN = "livebc_admin_dannmu_open";

    /**
     * 通知栏弹框显示次数
     */
    public static final String SHOW_NOTIFICATION_DIALOG_COUNT = "show_notification_dialog_count";
    /**
     * 最后一次显示通知栏弹框的时间
     */
    public static final String LAST_SHOW_NOTIFICATION_DIALOG_TIME = "lash_show_notification_dialog_time";

	/**
	 * 记录第一次是否打开推送提
	 */
	public static final String IS_FIRST_PUSH = "is_first_push";

	/**
	 * 记录第一次打开推送时间
	 */
	public static final String FIRST_OPEN_TIME = "first_open_time";

	/**
	 * 累计在前台时间
	 */
	public static final String APP_FOREGROUND_TIME = "app_foreground_time";

	/**
	 * app当次安装时间
	 */
	public static final String CURRENT_INSTALL_TIME = "current_install_time";

	public static final String SAVED_CURRENT_TIME = "saved_current_time";

    /*app启动次数*/
    public static final String KEY_APP_LAUNCH_CNT = "key_app_launch_cnt";

    /**
     * 关注主播产生订阅消息的最新id
     */
    public static final String LAST_SUBSCRIBE_MSG_ID = "last_subscribe_msg_id";

    /**
     * 最后一条提示的时间
     */
    public static final String LAST_NOT_TOAST_TIME = "last_not_toast_time";

    /**
     * 最后一条评论点赞中奖提示的时间
     */
    public static final String LAST_PRIZE_PRAISE_TIME = "last_prize_praise_time";

    /**
     * 最后一条评论中奖提示的时间
     */
    public static final String LAST_PRIZE_COMMENT_TIME = "last_prize_comment_time";

    /**
     * 最后一次送礼的时间
     */
    public static final String LAST_SEND_GIFT_TIME = "last_send_gift_time";

    /**
     * 下载VIP弹窗不再提示的时间
     */
    public static final String LAST_NOT_DOWN_VIP_DIALOG_TIME = "last_not_down_vip_dialog_time";

    /**
     * 收藏VIP弹窗不再提示的时间
     */
    public static final String LAST_NOT_FAVORITE_VIP_DIALOG_TIME = "last_not_favorite_vip_dialog_time";

    /**
     * VIP即将到期提醒
     * 标记最后一次展示vip过期提醒弹窗
     */
    public static final String LAST_SHOW_VIP_EXPIRED_DIALOG = "last_show_vip_expired_dialog";

	/**
	 * 最后一次出现权限提醒
	 */
	public static final String LAST_SHOW_PERMISSION_DIALOG_TIME = "last_show_permission_dialog_time";

    /**
     * 最后一次显示升级提示弹窗的时间
     */
    public static final String LAST_SHOW_UPDATE_DIALOG_TIME = "last_show_update_dialog_time";

    /**
     * 最后一次主播token异常
     */
    public static final String LAST_SEND_TOKEN_ERROR = "last_send_token_error_time";

	/**
	 * 今日送礼数量，礼物表示每送一次礼物就自增1
	 */
	public static final String TOADY_SEND_GIFT_COUNT = "today_send_gift_count";
	/**
	 * Keeps the key_ prefix, while the PREF_ keys after it use pref_ or, for the unread IM count,
	 * shared_pref_ as part of their text.
	 */
	public static final String KEY_PUSH_NOTICE_ENABLE = "key_push_notice_enable";
	/*进入page页面时，对应tims的值*/
	public static final String PREF_CHECKED_TIM_IDS = "pref_checked_tim_ids";
	/*记录未读im消息数*/
	public static final String PREF_USER_UNREAD_IM_MESSAGE_COUNT = "shared_pref_user_unread_im_msg_count";
    /*离线消息*/
	public static final String PREF_USER_UNREAD_IM_OFFLINE_MESSAGE_COUNT = "pref_user_unread_im_offline_message_count";
    /*问卷调查*/
	public static final String IS_JOIN_QUESTIONNAIRE = "is_join_questionnaire";
	public static final String QUESTIONNAIRE_DIALOG_SHOW_TIME = "questionnaire_dialog_show_time";
	public static final String UPDATE_UPLOAD_TIMES = "update_upload_times";

    /*升级弹框取消次数*/
	public static final String KEY_UPDATE_CANCEL_CNT = "key_update_cancel_cnt";
    /**
     * 自定义地区
     */
	public static final String AREA_EGG = "area_egg";

	/**
	 * 记录观看视频总时长
	 */
	public static final String WATCH_VIDEO_TOTAL_DURATION = "watch_video_total_duration";
	/**
	 * 记录观看单个视频时长
	 */
	public static final String WATCH_ONE_VIDEO_DURATION = "watch_one_video_duration";

	/**
	 * 每天观看直播评价中奖的次数
	 */
	public static final String TODAY_WATCH_LBC_PRIZE_COUNT = "today_watch_lbc_prize_count";

	/**
	 * 记录观看短视频的次数
	 */
	public static final String WATCH_SMALL_VIDEO_COUNT = "watch_small_video_count";
	/**
	 *  记录观看短视频的时长
	 */
	public static final String WATCH_SMALL_VIDEO_DURATION = "watch_small_video_duration";

	/**
	 * 是否显示定制订阅弹框
	 */
	public static final String SHOULD_SHOW_SUBSCRIBE_TIP_DIALOG = "should_show_subscribe_tip_dialog";
	/**
	 * 是否已经创建的快捷方式
	 */
	public static final String CREATED_SHORCUT = "created_shortcut";

	/**
	 * 插屏广告时间间隔
	 * SHOW_TAB_INTERSTITIAL_AD_TIME  tab点击事件时间间隔
	 */
	public static final String SHOW_TAB_INTERSTITIAL_AD_TIME = "show_tab_interstitial_ad_time";

	/**
	 * 更新观看直播的时间
	 */
	public static final String UPDATE_WATCH_LBC_TINE = "update_watch_lbc_time";

	/**
	 * 记录每天观看直播的时间s
	 */
	public static final String TODAY_WATCH_LBC_DURATION = "today_watch_lbc_duration";

	/**
	 * 检测耳机输入事件
	 */
	public static final String KEY_FIRST_DETECT_EARPHONE_INSERT = "key_first_detect_earphone_insert";

	/**
	 * The text is the lower-case constant name, as with FAVORITE_VIDEO_COUNT below; the two are
	 * separate entries.
	 */
	public static final String DOWN_VIDEO_COUNT =  "down_video_count";
	/**
	 * 收藏视频的总次数
	 */
	public static final String FAVORITE_VIDEO_COUNT = "favorite_video_count";

	/**
	 * VIP极速体验
	 */
	public static final String IS_TRY_VIP_SPEED = "is_try_vip_speed";

	public static final String IS_INIT_DP_SDK = "is_init_dp_sdk";

	//删除下载时是否同时删除文件
	public static final String SP_DELETE_DOWNLOAD_WITH_FILE = "sp_del_download_with_file";

	//耳机控制 true 开启，  false 不开启
	public static final String SP_HEADPHONE_CONTROL = "sp_headphone_control";

	//设置耳机暂停逻辑控制 true 暂停播放， false 不暂停播放
	public static final String SP_HEADPHONE_OUT_PAUSE = "sp_headphone_pause";

	// 是否支持m3u8格式
	public static final String SP_SUPPORT_FORMAT = "sp_support_format";

	// 是否支持码率切换
	public static final String SP_SUPPORT_BITRATE = "sp_support_bitrate";

	// 使用的播放器类型
	public static final String SP_SUPPORT_MEDIA = "sp_support_media";

	/**
	 * The text is the lower-case constant name, as is the case for SERVICE_CONFIG_VERSION and
	 * KEY_VERIFY_PHONE_NUMBER below.
	 */
	public static final String KEY_FFMPEG_SO_URL = "key_ffmpeg_so_url";

	/**
	 * 服务端配置版本
	 */
	public static final String SERVICE_CONFIG_VERSION = "service_config_version";

	/**
	 * 验证过的手机号
	 */
	public static final String KEY_VERIFY_PHONE_NUMBER = "key_verify_phone_number";

}
