/*
 * Shared string constants for key names, plus one shared list; as interface fields they are all
 * implicitly public, static and final.
 */
package com.melnodex.oldboy.ui.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Classes that implement this interface can use the constants without qualification.
 */
public interface IntentKeys {

    /**
     * Most values are the constant's own name in lower case.
     */
    String KEY_DATA = "key_data";

    String KEY_DATA_POSITION = "key_data_position";

    String KEY_LIST_ID = "key_list_id";

    String KEY_COMMENT_ID="key_comment_id";

    String KEY_COMMENT_TYPE="key_comment_type";

    String KEY_MESSAGE_ALL="key_message_all";

    /**
     * The value here does not match the constant's name, so code must refer to the constant rather
     * than rebuild the string from the name.
     */
    String KEY_COMMENT_HOT_DATA= "key_comment_preview_data";
    //点赞ID
    String KEY_PRAISEANDDISS_ID="key_praiseanddiss_id";

    /**
     * 视频列表
     */
    String KEY_PARAMS_VIDEO_LIST = "key_params_video_list";

    /**
     * 视频索引
     */
    String KEY_PARAMS_VIDEO_INDEX = "key_params_video_index";

    /**
     * 视频ID
     */
    String KEY_PARAMS_VIDEO_ID = "key_params_video_id";
    /**
     * 视频列表版本
     */
    String KEY_PARAMS_VIDEO_LIST_VERSION = "key_params_video_list_version";
    /**
     * 来源
     */
    String KEY_PARAMS_USER_FROM = "key_params_user_from";

    String KEY_PARAMS_MODE = "key_params_mode";

    /**
     * 是否有声音
     */
    String KEY_PARAMS_HAS_VOICE = "key_params_has_voice";

    /**
     * 是否锁屏播放开关
     */
    String KEY_PARAMS_LOCK_SCREEN_ENABLE = "key_params_lock_screen_enable";

    /**
     * 更改是否锁屏播放开关
     */
    String KEY_PARAMS_CHANGE_LOCK_SCREEN_ENABLE = "key_params_change_lock_screen_enable";

    /**
     * 是否开启锁屏播放页面
     */
    String KEY_PARAMS_OPEN_VIDEO_LOCK_SCREEN_PAGE = "key_params_open_video_lock_screen_page";

    /**
     * 更改锁屏状态
     */
    String KEY_PARAMS_CHANGE_LOCK_SCREEN_STATUS = "key_params_change_lock_screen_status";

    /**
     * 更改视频比例
     */
    String KEY_PARAMS_CHANGE_VIDEO_RATIO = "key_params_change_video_ratio";

    /**
     * 播放组件宿主
     */
    String KEY_PARAMS_PLUGIN_OWNER ="key_params_plugin_owner";

    String KEY_PARAMS_SUID = "key_params_suid";

    String KEY_PARAMS_LOG_URL = "key_params_log_url";

    String KEY_PARAMS_PATH = "key_params_path";

    String KEY_PARAMS_POSITION = "key_params_position";

    String KEY_PARAMS_UTOKEN = "key_params_utoken";

    /**
     * Only the reference is final: the ArrayList itself is mutable, starts empty and is one
     * instance shared by every user of the interface.
     */
    List<String> COMMENTS = new ArrayList<>();

    String OPPO_IM_CHANEL_ID="opera_im";

}
