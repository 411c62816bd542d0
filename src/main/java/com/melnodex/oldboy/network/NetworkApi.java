/*
 * Builds the request addresses for the app's server calls, plus plain page addresses for policy,
 * share and help pages. Four endpoint families (service, live broadcast, pay, social) each have a
 * main path and an alternate path, and DataManager.useWlServer() picks between them again on every
 * call. Each request builder writes "type=..." plus its own parameters, then goes through
 * createRequest. createRequest appends the shared device and user parameters via
 * appendCommonParams, and sets cache fields only when a non-empty cache key is given. Most list
 * queries pass their own pre-common-parameter URL as that key; many action calls catch Throwable
 * and return null, so callers must handle a null RequestUrl.
 */
package com.melnodex.oldboy.network;

import android.os.Build;
import android.text.TextUtils;

import com.melnodex.common.util.CollectionUtils;
import com.melnodex.common.util.CountFormatter;
import com.melnodex.oldboy.App;
import com.melnodex.oldboy.DeviceInfo;
import com.melnodex.oldboy.data.bean.list.CommentList;
import com.melnodex.oldboy.data.global.AppState;
import com.melnodex.oldboy.data.global.Constants;
import com.melnodex.oldboy.data.list.MessageBeanList;
import com.melnodex.oldboy.data.mgr.AccountManager;
import com.melnodex.oldboy.data.mgr.DataManager;
import com.melnodex.oldboy.data.mgr.UserManager;
import com.melnodex.oldboy.live.roomutil.commondef.LoginInfo;
import com.melnodex.oldboy.ui.controller.PraiseController;
import com.melnodex.oldboy.utils.SharedPrefsUtil;
import com.melnodex.common.util.StringUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 *   构建各接口的请求地址
 */
public class NetworkApi {

    /**
     * Read once from the "main.host" system property when the class initializes. Every address
     * below starts with it, so setting the property after the class has loaded changes nothing
     * here.
     */
    private static final String MAIN_HOST = System.getProperty("main.host", "https://main.service.example");

    /**
     * Each base ends in "?", so builders append "type=..." directly as the first query parameter
     * and every later parameter starts with "&".
     */
    private static final String SERVICE_URL = MAIN_HOST + "/bama/service/s.php?";
    /**
     * The alternate variants differ only by the "/bama.wl" path segment; the getters below choose
     * between the pair on each call.
     */
    private static final String WL_SERVICE_URL = MAIN_HOST + "/bama.wl/service/s.php?";

    private static final String LIVEBC_URL = MAIN_HOST + "/bama/livebc/lbc_serv.php?";
    private static final String WL_LIVEBC_URL = MAIN_HOST + "/bama.wl/livebc/lbc_serv.php?";

    private static final String PAY_URL = MAIN_HOST + "/bama/paycore/pay_serv.php?";
    private static final String WL_PAY_URL = MAIN_HOST + "/bama.wl/paycore/pay_serv.php?";

    private static final String SOCIAL_URL = MAIN_HOST + "/bama/social/social_serv.php?";
    private static final String WL_SOCIAL_URL = MAIN_HOST + "/bama.wl/social/social_serv.php?";

    /**
     * Default numbers that the wrapper builders forward to createRequest; createRequest only reads
     * them when a non-empty cache key is passed.
     */
    private static final int CONNECT_TIMEOUT = 60;
    private static final int READ_TIMEOUT = 30;

    /**
     * The server flag is checked every time, so flipping it affects requests built afterwards but
     * not RequestUrl objects already built from the old base.
     */
    public static String getServiceUrl() {
        return DataManager.useWlServer() ? WL_SERVICE_URL : SERVICE_URL;
    }

    /**
     * Same per-call choice as getServiceUrl, for the live broadcast family.
     */
    public static String getLiveBcUrl() {
        return DataManager.useWlServer() ? WL_LIVEBC_URL : LIVEBC_URL;
    }

    /**
     * Same per-call choice, for the payment family used by the order, balance and deposit
     * builders.
     */
    public static String getPayUrl() {
        return DataManager.useWlServer() ? WL_PAY_URL : PAY_URL;
    }

    /**
     * Same per-call choice, for the social family used by subscribe and playback lists.
     */
    public static String getSocialUrl() {
        return DataManager.useWlServer() ? WL_SOCIAL_URL: SOCIAL_URL;
    }

    /**
     * No cache key, so the request carries no cache fields. Because needSuidSig is true on this
     * path, the logged-in user's suid and utoken are appended when present.
     */
    private static RequestUrl buildRequest(String requestUrl) {
        return buildRequestWithDefaults(requestUrl, "");
    }

    /**
     * Most list builders pass their own URL string as cacheKey, so each distinct page or filter
     * gets its own cache entry, with the default numbers.
     */
    private static RequestUrl buildRequestWithDefaults(String requestUrl, String cacheKey) {
        return buildRequestWithTimeouts(requestUrl, cacheKey, CONNECT_TIMEOUT, READ_TIMEOUT);
    }

    /**
     * Lets a caller set its own numbers while keeping the cache key and the suid/utoken attachment
     * (needSuidSig true).
     */
    private static RequestUrl buildRequestWithTimeouts(String requestUrl, String cacheKey,
                                                       int connectTimeout, int readTimeout) {
        return createRequest(requestUrl, null, cacheKey, connectTimeout, readTimeout,
                true);
    }

    /**
     * Like buildRequestWithDefaults but also sets a cache group, used by getUserPosts and
     * getNewPostList to group their entries.
     */
    private static RequestUrl buildCachedRequest(String requestUrl, String cacheGroup, String cacheKey) {
        return buildCachedRequestWithTimeouts(requestUrl, cacheGroup, cacheKey,
                CONNECT_TIMEOUT, READ_TIMEOUT);
    }

    /**
     * Group-aware variant with explicit numbers; it always attaches the user id and token.
     */
    private static RequestUrl buildCachedRequestWithTimeouts(String requestUrl, String cacheGroup,
                                                             String cacheKey, int connectTimeout, int readTimeout) {
        return createRequest(requestUrl, cacheGroup, cacheKey, connectTimeout, readTimeout,
                true);
    }

    /**
     * Cached request where the caller chooses whether user id and token are attached; every caller
     * in this class passes false.
     */
    private static RequestUrl createRequestDefault(String requestUrl, String cacheKey, boolean needSuidSig) {
        return createRequest(requestUrl, null, cacheKey, CONNECT_TIMEOUT, READ_TIMEOUT,
                needSuidSig);
    }

    /**
     * No cache fields at all; whether suid and utoken are attached depends only on needSuidSig.
     */
    private static RequestUrl createRequestNoFields(String requestUrl, boolean needSuidSig) {
        return createRequest(requestUrl, null, "", CONNECT_TIMEOUT,
                READ_TIMEOUT, needSuidSig);
    }

    /**
     * 基础参数请到 appendCommonParams上添加
     */
    private static RequestUrl createRequest(String requestUrl, String cacheGroup, String cacheKey,
                                            int connectTimeout, int readTimeout,
                                            boolean needSuidSig) {
        // The URL is finalized with common parameters first. When cacheKey is empty nothing else
        // is set, so cacheGroup and the two numbers are ignored on that path.
        RequestUrl request = new RequestUrl();
        request.setUrl(appendCommonParams(requestUrl, needSuidSig));
        if (!StringUtils.isEmpty(cacheKey)) {
            request.setCacheKey(cacheKey);
            request.setCacheGroup(cacheGroup);
            request.setCacheExpireSeconds(connectTimeout);
            request.setCacheVersion(readTimeout);
        }
        return request;
    }

    /**
     * 基础参数，通用参数都在这里
     */
    public static String appendCommonParams(String url, boolean needSuidSig) {
        // The caller's URL must already contain "?" and at least one parameter, because every
        // shared parameter is appended with a leading "&". Example:
        // ".../s.php?type=userinfo&target_suid=5" becomes
        // ".../s.php?type=userinfo&target_suid=5&prod=...&isrc=...&vc=...&dev=...&av=...&ddres=1&pkg=...".
        StringBuilder sb = new StringBuilder(url);
        // prod, isrc and dev are percent-encoded; vc, did, av, ddres and pkg are appended as they
        // are.
        sb.append("&prod=").append(encodeUtf8(DeviceInfo.PROD));
        sb.append("&isrc=").append(encodeUtf8(DeviceInfo.INSTALL_SOURCE));
        sb.append("&vc=").append(DeviceInfo.VERSION_CODE);
        // 同意隐私条件后生效
        if (SharedPrefsUtil.getBoolean("key_agree_privacy", false)) {
            sb.append("&did=").append(DeviceInfo.ANDROID_ID);
        }
        sb.append("&dev=").append(encodeUtf8(DeviceInfo.DEVICE_NAME));
        sb.append("&av=").append(CountFormatter.format(Build.VERSION.SDK_INT, ""));
        sb.append("&ddres=").append(1);
        // 增加包名信息
        sb.append("&pkg=").append(App.pkgName);

        // With needSuidSig false neither value is sent. With true, a suid of zero or below is left
        // out and an empty token is left out, so a logged-out user gets neither even on the
        // buildRequest path.
        if (needSuidSig) {
            final int suid = UserManager.getInstance().getSuid();
            if (suid > 0) {
                sb.append("&suid=").append(suid);
            }
            String utoken = UserManager.getInstance().getUtoken();
            if (!TextUtils.isEmpty(utoken)) {
                // The token is appended without encoding, so it is sent exactly as UserManager
                // returns it.
                sb.append("&utoken=").append(utoken);
            }
        }
        return sb.toString();
    }

    /**
     * Form encoding, so a space becomes "+" and non-ASCII characters become UTF-8 percent escapes.
     * UTF-8 is a charset every Java platform must support, so the fallback to the platform-default
     * overload is only a formal path for the checked exception.
     */
    private static String encodeUtf8(String str) {
        try {
            return URLEncoder.encode(str, "utf-8");
        } catch (UnsupportedEncodingException e) {
            // 没有的编码的语言
            return URLEncoder.encode(str);
        }
    }

    /**
     * Returns a plain page address, not a RequestUrl, and adds no common parameters. Example:
     * permission 3 gives ".../privacy_permission_op.php?permission=3&channel=<channel>" with the
     * channel unencoded.
     */
    public static String getPermissionPolicyUrl(int permission) {
        final StringBuilder sb = new StringBuilder();
        sb.append("permission=").append(permission);
        sb.append("&channel=").append(DeviceInfo.UMENG_CHANNEL);
        return MAIN_HOST + "/bama/private_policy/privacy_permission_op.php?" +
                sb.toString();
        }

    public static String getPrivacyPolicyUrl() {
        // App flavor is tested before channel; the gcw check comes first, so a build where both
        // flavor checks hold gets the gcw page.
        if (AccountManager.isGcwApp()) {
            return MAIN_HOST + "/bama/private_policy/gcw.html";
        } else if (AccountManager.isOperaApp()) {
            // Plain substring tests in a fixed order: the first match wins, so a channel
            // containing two of the substrings gets the page of the earlier test. A channel
            // matching none falls back to the generic opera page.
            if (DeviceInfo.getChannel().contains("toutiao")) {
                return MAIN_HOST + "/bama/private_policy/opera_toutiao.html";
            } else if (DeviceInfo.getChannel().contains("qq")) {
                return MAIN_HOST + "/bama/private_policy/opera_qq.html";
            } else if (DeviceInfo.getChannel().contains("mi")) {
                return MAIN_HOST + "/bama/private_policy/opera_mi.html";
            } else if (DeviceInfo.getChannel().contains("hw")) {
                return MAIN_HOST + "/bama/private_policy/opera_hw.html";
            }

            return MAIN_HOST + "/bama/private_policy/opera.html";
        }
        return MAIN_HOST + "/bama/private_policy/taiji.html";
    }

    /**
     * Same flavor order as the privacy page, but with no per-channel variants.
     */
    public static String getRightsUrl() {
        if (AccountManager.isGcwApp()) {
            return MAIN_HOST + "/bama/rights/gcw.html";
        } else if (AccountManager.isOperaApp()) {
            return MAIN_HOST + "/bama/rights/opera.html";
        }
        return MAIN_HOST + "/bama/rights/taiji.html";
    }

    /**
     * Only one channel substring is checked here; every other opera channel gets the generic
     * service policy page.
     */
    public static String getServicePolicyUrl() {
        if (AccountManager.isGcwApp()) {
            return MAIN_HOST + "/bama/service_policy/gcw.html";
        } else if (AccountManager.isOperaApp()) {
            if (DeviceInfo.getChannel().contains("toutiao")) {
                return MAIN_HOST + "/bama/service_policy/opera_toutiao.html";
            }

            return MAIN_HOST + "/bama/service_policy/opera.html";
        }
        return MAIN_HOST + "/bama/service_policy/taiji.html";
    }

    /**
     * The result ends in "?" so the caller appends its own share query; no common parameters are
     * added.
     */
    public static String getShareIndexUrl() {
        StringBuilder sb = new StringBuilder(MAIN_HOST).append("/bama/")
                .append("appshare").append("/index.htm?");
        return sb.toString();
    }

    public static String getFaceProtocolUrl() {
        return MAIN_HOST + "/bama/service_policy/face_protocol.html";
    }

    public static String getRealNameProtocolUrl() {
        return MAIN_HOST + "/bama/service_policy/real_name_protocol.html";
    }

    public static String getLiveProtocolUrl() {
        return MAIN_HOST + "/bama/service_policy/live_protocol.html";
    }

    public static String getStreamerRegistProtocolUrl() {
        return MAIN_HOST + "/bama/service_policy/streamer_regist_protocol.html";
    }

    public static String getVipServicePolicyUrl() {
        return MAIN_HOST + "/bama/service_policy/vip_service_policy.html";
    }

    /**
     * Unlike getServiceUrl this ignores the server flag and always returns the alternate path.
     */
    public static String getWlServiceUrl() {
        return MAIN_HOST + "/bama.wl/service/s.php?";
    }

    /**
     * prod is appended unencoded after "?&", and no other common parameters are added.
     */
    public static String getUsbCopyUrl(){
        return  MAIN_HOST + "/bama/apppage/usb_copy.php?&prod=" + DeviceInfo.PROD;
    }

    /**
     * The log host comes from the "log.host" system property, read each time this runs. The
     * address has no query string and no common parameters.
     */
    public static RequestUrl getLogRequest() {
        RequestUrl request = new RequestUrl();
        request.setUrl(System.getProperty("log.host", "https://log.stats.example") + "/logs/log.php");
        return request;
    }

    /**
     * A fixed external endpoint; no common parameters and no caching fields are set.
     */
    public static RequestUrl getPinduoduoRouterRequest() {
        RequestUrl request = new RequestUrl();
        request.setUrl("https://gw-api.pinduoduo.com/api/router");
        return request;
    }

    /**
     * 获取直播室详情
     */
    public static RequestUrl getLivebcRoomInfo() {
        // The catch turns any failure while building into a null return, so callers must check for
        // null before sending. The same pattern is used by most action builders below.
        try {
            StringBuilder sb = new StringBuilder(getServiceUrl());
            sb.append("type=").append("get_livebc_room_info");
            return createRequestNoFields(sb.toString(), false);
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * 设置直播间用户角色
     */
    public static RequestUrl updateLivebcRole(int userType, boolean bRevoke) {
        // Maps the role code to a server type: 1000 room admin, 1001 mute, 1002 block, 1003 kick
        // out. Example: 1001 with bRevoke true gives "type=livebc_mute&act=remove"; any other code
        // leaves the type empty, e.g. "type=&act=add".
        try {
            StringBuilder sb = new StringBuilder(getServiceUrl());
            String utStr = "";
            switch (userType) {
                case 1000:
                    utStr = "livebc_set_room_admin";
                    break;
                case 1001:
                    utStr = "livebc_mute";
                    break;
                case 1002:
                    utStr = "livebc_block";
                    break;
                case 1003:
                    utStr = "livebc_kickout";
                    break;
                default:
                    break;
            }
            String act = bRevoke ? "remove" : "add";
            sb.append("type=").append(utStr).append("&act=").append(act);
            return createRequestNoFields(sb.toString(), false);
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * 检测用户是否存在
     */
    public static RequestUrl checkUser(int accIdNumbers, String userName, String userPic) {
        try {
            // The payload has the shape {"Act":"CheckUser","Data":{"Id":..,"Icon":..,"Name":..}}.
            // The inner catch only logs, so a failure part way still sends whatever was put before
            // it.
            JSONObject obj = new JSONObject();
            try{
                obj.put("Act", "CheckUser");
                JSONObject subObj = new JSONObject();
                subObj.put("Id", accIdNumbers);
                subObj.put("Icon", userPic);
                subObj.put("Name", userName);
                obj.put("Data", subObj);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The JSON text is URL-encoded before it is appended. The common parameters follow
            // it after "&".
            String url = MAIN_HOST + "/im/service.php?prod=opera&data=" + encodeUtf8(obj.toString());
            // This address is built on MAIN_HOST directly, not on the switchable family bases, so
            // the server flag has no effect here. needSuidSig false means no user id or token is
            // appended.
            return createRequestNoFields(url, false);
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * 用户在直播间进行抽奖
     */
    public static RequestUrl playWheelGame() {
        // Built on the live broadcast family; the draw parameters are not in the URL, so callers
        // supply them elsewhere.
        try {
            StringBuilder sb = new StringBuilder(getLiveBcUrl());
            sb.append("type=").append("play_wheel_game");
            return createRequestNoFields(sb.toString(), false);
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * 用户在直播间进行抽奖
     */
    public static RequestUrl playWheelGameV2() {
        // Identical to playWheelGame except for the type value, so both versions can be requested
        // side by side.
        try {
            StringBuilder sb = new StringBuilder(getLiveBcUrl());
            sb.append("type=").append("play_wheel_gamev2");
            return createRequestNoFields(sb.toString(), false);
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Same live broadcast family and null-on-failure pattern as the wheel game calls.
     */
    public static RequestUrl reportWheelChance() {
        try {
            StringBuilder sb = new StringBuilder(getLiveBcUrl());
            sb.append("type=").append("report_wheel_chance");
            return createRequestNoFields(sb.toString(), false);
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Login with a QQ or WeChat identity: channel is the platform, sent as ufrom like login's
     * suffix. No user id or token is attached, as in login.
     */
    public static RequestUrl loginRequest(String uid, String openId, String channel, String nickName) {
        // Empty ids or nickname are sent as empty values rather than dropped, so the server always
        // sees all three keys. Only UnsupportedEncodingException is caught here, so other runtime
        // failures reach the caller instead of producing null.
        try {
            final StringBuilder sb = new StringBuilder(getServiceUrl());
            sb.append("type=login");
            sb.append("&uid=").append(URLEncoder.encode(StringUtils.isEmpty(uid) ? "" : uid, "utf-8"));
            sb.append("&openid=").append(URLEncoder.encode(StringUtils.isEmpty(openId) ? "" : openId, "utf-8"));
            sb.append("&uname=").append(URLEncoder.encode(StringUtils.isEmpty(nickName) ? "" : nickName, "utf-8"));
            // channel goes out unencoded, so it must already be URL-safe.
            sb.append("&ufrom=").append(channel);
            return createRequest(sb.toString(), null, "", CONNECT_TIMEOUT, READ_TIMEOUT,
                    false);
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    /** Posts the edited profile (u_name, u_icon ...); the user id and token are attached. */
    public static RequestUrl getUserInfoUpdateUrl() {
        StringBuilder sb = new StringBuilder(getServiceUrl());
        sb.append("type=").append("update_userinfo");
        // No cache key; the profile fields themselves are not in the URL.
        return buildRequest(sb.toString());
    }

    public static RequestUrl login(String suffix, String utoken, String name, String loginIcon) {
        // Any Exception, including a null name passed to URLEncoder, ends at the catch and the
        // method falls through to return null.
        try {
            final StringBuilder sb = new StringBuilder(getServiceUrl());
            sb.append("type=login");
            // The branch depends on whether a token is present. With a token, the name goes out as
            // uname, encoded, next to the token. Without a token, the same name value is sent as
            // encrypt_para, and the caller is expected to have encrypted it already. A null name
            // (its encryption failed) makes URLEncoder throw, and the catch returns null.
            if (!StringUtils.isEmpty(utoken)) {
                // 有token
                sb.append("&utoken=").append(utoken);
                sb.append("&uname=").append(URLEncoder.encode(name, "utf-8"));
                // The icon address is appended without encoding, so a value containing "&" or "?"
                // would split into extra parameters.
                sb.append("&upic=").append(loginIcon);
            } else {
                // 无token,敏感信息加密后传递
                sb.append("&encrypt_para=").append(URLEncoder.encode(name, "utf-8"));
            }
            // ufrom is appended on both branches, after the token or encrypted part.
            sb.append("&ufrom=").append(suffix);
            // needSuidSig false: the only token in the URL is the one passed in, never the stored
            // user's token.
            return createRequest(sb.toString(), null, "", CONNECT_TIMEOUT, READ_TIMEOUT,
                    false);
        } catch (Exception e) {
            // do nothiing
        }
        return null;
    }

    /**
     * 帖子分享地址
     */
    public static String getSharePostUrl(int id) {
        // A page address with no common parameters; only id and the product source are in the
        // query.
        return MAIN_HOST + "/bama/share/post/index.php?id=" + id + "&src=" + DeviceInfo.PROD;
    }

    public static String getUserForbidUrl() {
        // The source is the fixed value "android" plus the version code; no other common
        // parameters.
        return MAIN_HOST + "/bama/social/user_forbid.php?src=android&vc=" + DeviceInfo.VERSION_CODE;
    }

    /**
     * 视频或图片分享地址
     */
    public static String getShareUrl(int resType, long resId) {
        // resType 1 selects the video page with ddvid; any other value selects the picture page
        // with ddpid. Example: resType 2, resId 77 gives
        // ".../share/picture.php?ddpid=77&src=<prod>".
        final StringBuilder sb = new StringBuilder(MAIN_HOST);
        if (resType == 1) {
            sb.append("/bama/share/video.php?");
            sb.append("ddvid=").append(resId);
        } else {
            sb.append("/bama/share/picture.php?");
            sb.append("ddpid=").append(resId);
        }
        sb.append("&src=").append(DeviceInfo.PROD);
        return sb.toString();
    }

    /**
     * 创建订单
     */
    public static RequestUrl makeVipOrder() {
        // Payment family call with no user id or token in the URL and no caching, so every order
        // attempt is built fresh.
        try {
            StringBuilder sb = new StringBuilder(getPayUrl());
            sb.append("type=").append("make_vip_order");
            return createRequestNoFields(sb.toString(), false);
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * 获取VIP 商品列表
     */
    public static RequestUrl getVipItemList() {
        // Payment family list, not cached, so each call asks the server again.
        try {
            StringBuilder sb = new StringBuilder(getPayUrl());
            sb.append("type=").append("get_vip_item_list");
            return createRequestNoFields(sb.toString(), false);
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * 检查VIP订单
     */
    public static RequestUrl checkVipOrder() {
        // Same pattern as makeVipOrder; the order to check is not carried in the URL.
        try {
            StringBuilder sb = new StringBuilder(getPayUrl());
            sb.append("type=").append("check_vip_order");
            return createRequestNoFields(sb.toString(), false);
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Live broadcast family; catches any failure and returns null.
     */
    public static RequestUrl getFstUserList() {
        try {
            final StringBuilder sb = new StringBuilder(getLiveBcUrl());
            sb.append("type=").append("get_fst_userlist");
            return createRequestNoFields(sb.toString(), false);
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Built on the general service family, not the live broadcast one, despite the live room
     * subject.
     */
    public static RequestUrl getLivebcRedpocketInfo() {
        try {
            final StringBuilder sb = new StringBuilder(getServiceUrl());
            sb.append("type=").append("get_livebc_redpocket_info");
            return createRequestNoFields(sb.toString(), false);
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * Service family query with no parameters beyond type and the common ones.
     */
    public static RequestUrl getBindInfo() {
        try {
            StringBuilder sb = new StringBuilder(getServiceUrl());
            sb.append("type=").append("bind_info");
            return createRequestNoFields(sb.toString(), false);
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Service family; the room to enter is not in the URL.
     */
    public static RequestUrl enterLiveBcRoom() {
        try {
            StringBuilder sb = new StringBuilder(getServiceUrl());
            sb.append("type=").append("enter_livebc_room");
            return createRequestNoFields(sb.toString(), false);
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Service family; no caching, so each call gets a fresh play address from the server.
     */
    public static RequestUrl getLivebcPlayUrl() {
        try {
            final StringBuilder sb = new StringBuilder(getServiceUrl());
            sb.append("type=").append("livebc_play_url");
            return createRequestNoFields(sb.toString(), false);
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * Service family list with no paging parameters in the URL.
     */
    public static RequestUrl getLivebcRoomUserList() {
        try {
            final StringBuilder sb = new StringBuilder(getServiceUrl());
            sb.append("type=").append("get_livebc_room_userlist");
            return createRequestNoFields(sb.toString(), false);
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * 设置直播间信息
     */
    public static RequestUrl setLivebcRoomInfo() {
        // Service family; the settings themselves are not part of the URL.
        try {
            StringBuilder sb = new StringBuilder(getServiceUrl());
            sb.append("type=").append("set_livebc_room_info");
            return createRequestNoFields(sb.toString(), false);
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Same service family pattern, returning null on failure.
     */
    public static RequestUrl getRobotList() {
        try {
            StringBuilder sb = new StringBuilder(getServiceUrl());
            sb.append("type=").append("get_robot_list");
            return createRequestNoFields(sb.toString(), false);
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * artist_id is sent under the key collid, paged with pg and ps.
     */
    public static RequestUrl getDramaArtistRepertory(int artist_id, int page, int pagesize) {
        StringBuilder sb = new StringBuilder(getServiceUrl());
        sb.append("type=").append("get_drama_artist_repertory");
        sb.append("&collid=").append(artist_id);
        sb.append("&pg=").append(page);
        sb.append("&ps=").append(pagesize);
        // The cache key is the URL before common parameters, so it contains only the
        // query-specific parts. Example key:
        // ".../s.php?type=get_drama_artist_repertory&collid=4&pg=1&ps=20"; another page or artist
        // gives a different entry.
        return buildRequestWithDefaults(sb.toString(), sb.toString());
    }

    /**
     * Unlike earlier builders the catch is empty and control falls through to the final null
     * return; the result is the same.
     */
    public static RequestUrl getLivebcCategory() {
        try {
            StringBuilder sb = new StringBuilder(getServiceUrl());
            sb.append("type=").append("livebc_category");
            return createRequestNoFields(sb.toString(), false);
        } catch (Throwable ignored) {
        }
        return null;
    }

    /**
     * 推荐直播
     */
    public static RequestUrl getAdminRecommendLbc() {
        // Service family, no caching.
        try {
            StringBuilder sb = new StringBuilder(getServiceUrl());
            sb.append("type=").append("admin_recommend_lbc");
            return createRequestNoFields(sb.toString(), false);
        } catch (Throwable ignored) {
        }
        return null;
    }

    /**
     * 删除主播记录
     */
    public static RequestUrl deleteStreamerRecord() {
        // Service family; which record to delete is not in the URL.
        try {
            StringBuilder sb = new StringBuilder(getServiceUrl());
            sb.append("type=").append("del_streamer_record");
            return createRequestNoFields(sb.toString(), false);
        } catch (Throwable ignored) {
        }
        return null;
    }

    /**
     * 主播记录列表
     */
    public static RequestUrl getStreamerRecordList(int userId, int page, int count) {
        // Paging uses pc for the count and pg for the page, followed by streamer_suid.
        try {
            StringBuilder sb = new StringBuilder(getServiceUrl());
            sb.append("type=").append("get_streamer_record_list");
            sb.append("&pc=").append(count);
            sb.append("&pg=").append(page);
            sb.append("&streamer_suid=").append(userId);
            return createRequestNoFields(sb.toString(), false);
        } catch (Throwable ignored) {
        }
        return null;
    }

    /**
     * 精彩直播回放列表
     */
    public static RequestUrl getWonderfulLbcPlayback(int page, int announcerId) {
        // Live broadcast family; the announcer id goes out as streamer_suid, with no count
        // parameter.
        try {
            StringBuilder sb = new StringBuilder(getLiveBcUrl());
            sb.append("type=").append("get_wonderful_lbc_playback");
            sb.append("&pg=").append(page);
            sb.append("&streamer_suid=").append(announcerId);
            return createRequestNoFields(sb.toString(), false);
        } catch (Throwable ignored) {
        }
        return null;
    }

    /**
     * 关注的直播回放列表
     */
    public static RequestUrl getAttentionLbcPlayback() {
        // Social family; no paging parameters in the URL.
        try {
            StringBuilder sb = new StringBuilder(getSocialUrl());
            sb.append("type=").append("get_attention_lbc_playback");
            return createRequestNoFields(sb.toString(), false);
        } catch (Throwable ignored) {
        }
        return null;
    }

    /**
     * Social family; page size is sent as pc.
     */
    public static RequestUrl getSubscribeList(int page, int count) {
        try {
            StringBuilder sb = new StringBuilder(getSocialUrl());
            sb.append("type=").append("get_subscribe_list");
            sb.append("&pg=").append(page);
            sb.append("&pc=").append(count);
            return createRequestNoFields(sb.toString(), false);
        } catch (Throwable ignored) {
        }
        return null;
    }

    /**
     * bCancel true sends cancel_subscribe, false sends subscribe; both on the social family.
     */
    public static RequestUrl subscribe(boolean bCancel) {
        try {
            StringBuilder sb = new StringBuilder(getSocialUrl());
            if (bCancel) {
                sb.append("type=").append("cancel_subscribe");
            } else {
                sb.append("type=").append("subscribe");
            }
            return createRequestNoFields(sb.toString(), false);
        } catch (Throwable ignored) {
        }
        return null;
    }

    /**
     * No cache key, and the logged-in user's suid and token are attached because this goes through
     * buildRequest.
     */
    public static RequestUrl getPostList(int page, int count, int listId) {
        final StringBuilder sb = new StringBuilder(getServiceUrl());
        sb.append("type=get_post_list");
        sb.append("&listid=").append(listId);
        sb.append("&pg=").append(page);
        sb.append("&pc=").append(count);
        return buildRequest(sb.toString());
    }

    /**
     * 直播列表
     */
    public static RequestUrl getLivebcList(int cateId, int page, int count) {
        try {
            final StringBuilder sb = new StringBuilder(getServiceUrl());
            sb.append("type=").append("livebc_list");
            // -1 is the marker for every category and is sent as "cate=all"; any other value is
            // sent as its number.
            if (cateId == -1) {
                sb.append("&cate=").append("all");
            } else {
                sb.append("&cate=").append(cateId);
            }
            sb.append("&pc=").append(count);
            sb.append("&pg=").append(page);
            return createRequestNoFields(sb.toString(), false);
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * The looked-up user goes as target_suid; the caller's own suid is added separately by the
     * common parameters when logged in.
     */
    public static RequestUrl getUserInfo(int suid) {
        final StringBuilder sb = new StringBuilder(getServiceUrl());
        sb.append("type=userinfo");
        sb.append("&target_suid=").append(suid);
        return buildRequest(sb.toString());
    }

    /**
     * 封禁用户
     */
    public static RequestUrl forbidUser(String suid, int clearAllRes) {
        // The suid string and the clear flag are appended as given, with no encoding.
        final StringBuilder sb = new StringBuilder(getServiceUrl());
        sb.append("type=forbid_user");
        sb.append("&suid=").append(suid);
        sb.append("&clear_all_res=").append(clearAllRes);
        return buildRequest(sb.toString());
    }

    /**
     * 获取直播间礼物列表
     */
    public static RequestUrl getLivebcGiftList() {
        try {
            StringBuilder sb = new StringBuilder(getServiceUrl());
            final String type = "livebc_gift_list";
            sb.append("type=").append(type);
            // Cached under its own URL string with no user id or token, so all users share the
            // same key for the gift list.
            return createRequestDefault(sb.toString(), sb.toString(), false);
        } catch (Throwable ignored) {
        }
        return null;
    }

    /**
     * 直播间购买礼物
     */
    public static RequestUrl livebcBuyGift() {
        // Not cached; each purchase request is built fresh.
        try {
            StringBuilder sb = new StringBuilder(getServiceUrl());
            sb.append("type=").append("livebc_buy_gift");
            return createRequestNoFields(sb.toString(), false);
        } catch (Throwable ignored) {
        }
        return null;
    }

    /**
     * Service family; no parameters beyond type.
     */
    public static RequestUrl getBuyGiftDetail() {
        try {
            StringBuilder sb = new StringBuilder(getServiceUrl());
            sb.append("type=").append("buy_gift_detail");
            return createRequestNoFields(sb.toString(), false);
        } catch (Throwable ignored) {
        }
        return null;
    }

    /**
     * 直播间发红包
     */
    public static RequestUrl livebcGiveRedevlp() {
        // Not cached; each call builds a fresh request.
        try {
            StringBuilder sb = new StringBuilder(getServiceUrl());
            sb.append("type=").append("livebc_give_redevlp");
            return createRequestNoFields(sb.toString(), false);
        } catch (Throwable ignored) {
        }
        return null;
    }

    /**
     * Live broadcast family; the wish list calls differ only in type value.
     */
    public static RequestUrl getWishListProgress() {
        try {
            StringBuilder sb = new StringBuilder(getLiveBcUrl());
            sb.append("type=").append("get_wish_list_progress");
            return createRequestNoFields(sb.toString(), false);
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Same live broadcast pattern as getWishListProgress.
     */
    public static RequestUrl resetWishList() {
        try {
            StringBuilder sb = new StringBuilder(getLiveBcUrl());
            sb.append("type=").append("reset_wish_list");
            return createRequestNoFields(sb.toString(), false);
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Same pattern; the list contents are not part of the URL.
     */
    public static RequestUrl setWishList() {
        try {
            StringBuilder sb = new StringBuilder(getLiveBcUrl());
            sb.append("type=").append("set_wish_list");
            return createRequestNoFields(sb.toString(), false);
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Service family; no caching.
     */
    public static RequestUrl livebcJoinRedevlp() {
        try {
            StringBuilder sb = new StringBuilder(getServiceUrl());
            sb.append("type=").append("livebc_join_redevlp");
            return createRequestNoFields(sb.toString(), false);
        } catch (Throwable ignored) {
        }
        return null;
    }

    public static RequestUrl getUserEasyMsg() {
        try {
            StringBuilder sb = new StringBuilder(getServiceUrl());
            final String type = "user_easy_msg";
            sb.append("type=").append(type);
            // Cached under the URL string, without user id or token in the URL.
            return createRequestDefault(sb.toString(), sb.toString(), false);
        } catch (Throwable ignored) {
        }
        return null;
    }

    public static RequestUrl getSysMsg(long lastId) {
        try {
            StringBuilder sb = new StringBuilder(getServiceUrl());
            sb.append("type=").append("get_sys_msg");
            // lastId is part of the cache key, so each starting id has its own cache entry.
            sb.append("&last_msg_id=").append(lastId);
            return createRequestDefault(sb.toString(), sb.toString(), false);
        } catch (Throwable ignored) {
        }
        return null;
    }

    /**
     * Service family; not cached.
     */
    public static RequestUrl getRecommendAttention() {
        try {
            StringBuilder sb = new StringBuilder(getServiceUrl());
            final String type = "recommend_attention";
            sb.append("type=").append(type);
            return createRequestNoFields(sb.toString(), false);
        } catch (Throwable ignored) {
        }
        return null;
    }

    /**
     * Live broadcast family; not cached.
     */
    public static RequestUrl getWheelGameWinner() {
        try {
            StringBuilder sb = new StringBuilder(getLiveBcUrl());
            final String type = "wheel_game_winner";
            sb.append("type=").append(type);
            return createRequestNoFields(sb.toString(), false);
        } catch (Throwable ignored) {
        }
        return null;
    }

    /**
     * Live broadcast family; the product list is not cached.
     */
    public static RequestUrl getWheelGameProduct() {
        try {
            StringBuilder sb = new StringBuilder(getLiveBcUrl());
            final String type = "get_wheel_game_product";
            sb.append("type=").append(type);
            return createRequestNoFields(sb.toString(), false);
        } catch (Throwable ignored) {
        }
        return null;
    }

    /**
     * Service family; not cached.
     */
    public static RequestUrl getLivebcStat() {
        try {
            StringBuilder sb = new StringBuilder(getServiceUrl());
            final String type = "get_livebc_stat";
            sb.append("type=").append(type);
            return createRequestNoFields(sb.toString(), false);
        } catch (Throwable ignored) {
        }
        return null;
    }

    /**
     * The ps argument is sent under the key pc; no cache key, user token attached.
     */
    public static RequestUrl getFolloweeList(int pg, int ps) {
        final StringBuilder sb = new StringBuilder(getServiceUrl());
        sb.append("type=").append("followee_list");
        sb.append("&pg=").append(pg);
        sb.append("&pc=").append(ps);
        return buildRequest(sb.toString());
    }

    /**
     * Same shape as getFolloweeList with the follower list type.
     */
    public static RequestUrl getFollowerList(int pg, int ps) {
        final StringBuilder sb = new StringBuilder(getServiceUrl());
        sb.append("type=").append("follower_list");
        sb.append("&pg=").append(pg);
        sb.append("&pc=").append(ps);
        return buildRequest(sb.toString());
    }

    /**
     * Same paging shape, with pc carrying the count.
     */
    public static RequestUrl getAdminList(int pg, int ps) {
        final StringBuilder sb = new StringBuilder(getServiceUrl());
        sb.append("type=").append("admin_list");
        sb.append("&pg=").append(pg);
        sb.append("&pc=").append(ps);
        return buildRequest(sb.toString());
    }

    /**
     * No try/catch here, so a failure while building propagates to the caller instead of becoming
     * null.
     */
    public static RequestUrl follow() {
        StringBuilder sb = new StringBuilder(getServiceUrl());
        sb.append("type=").append("follow_v2");
        return createRequestNoFields(sb.toString(), false);
    }

    /**
     * Same as follow, with the cancel type.
     */
    public static RequestUrl cancelFollow() {
        StringBuilder sb = new StringBuilder(getServiceUrl());
        sb.append("type=").append("cancel_follow_v2");
        return createRequestNoFields(sb.toString(), false);
    }


    /**
     * A null keyword makes URLEncoder throw, which the catch turns into null. origin is always
     * "true" here.
     */
    public static RequestUrl searchBz(String keyword, int pg, int ps) {
        try {
            StringBuilder sb = new StringBuilder(getServiceUrl());
            sb.append("type=").append("search_bz");
            sb.append("&keyword=").append(URLEncoder.encode(keyword, "utf-8"));
            sb.append("&origin=").append("true");
            sb.append("&pg=").append(pg);
            sb.append("&ps=").append(ps);
            return buildRequestWithDefaults(sb.toString(), sb.toString());
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * 热门列表
     */
    public static RequestUrl getHotBz(int pg, int ps) {
        // area is added only when AppState.eggArea is set. Because the key is built after it,
        // switching area gives separate cache entries for the same page.
        StringBuilder sb = new StringBuilder(getServiceUrl());
        sb.append("type=").append("get_hot_bz");
        sb.append("&pg=").append(pg);
        sb.append("&origin=").append("true");
        sb.append("&ps=").append(ps);
        if (!StringUtils.isEmpty(AppState.eggArea)) {
            sb.append("&area=").append(AppState.eggArea);
        }
        return buildRequestWithDefaults(sb.toString(), sb.toString());
    }

    /**
     * ishot is sent as 1 or 0, and the optional area is part of the cache key as in getHotBz.
     */
    public static RequestUrl getList(int collid, int pg, int ps, boolean ishot) {
        final StringBuilder sb = new StringBuilder(getServiceUrl());
        sb.append("type=").append("getlist");
        sb.append("&id=").append(collid);
        sb.append("&pg=").append(pg);
        sb.append("&ps=").append(ps);
        sb.append("&ishot=").append(ishot ? 1 : 0);
        if (!StringUtils.isEmpty(AppState.eggArea)) {
            sb.append("&area=").append(AppState.eggArea);
        }
        return buildRequestWithDefaults(sb.toString(), sb.toString());
    }

    /**
     * Service family; not cached.
     */
    public static RequestUrl getStreamerHistory() {
        try {
            StringBuilder sb = new StringBuilder(getServiceUrl());
            sb.append("type=").append("streamer_history");
            return createRequestNoFields(sb.toString(), false);
        } catch (Throwable ignored) {
        }
        return null;
    }

    /**
     * Both list and nav ids plus paging, then the optional area, all inside the cache key.
     */
    public static RequestUrl getListV2(int listId, int navId, int page, int pagesize) {
        StringBuilder sb = new StringBuilder(getServiceUrl());
        sb.append("type=").append("get_list_v2");
        sb.append("&list_id=").append(listId);
        sb.append("&nav_id=").append(navId);
        sb.append("&pg=").append(page);
        sb.append("&ps=").append(pagesize);
        if (!StringUtils.isEmpty(AppState.eggArea)) {
            sb.append("&area=").append(AppState.eggArea);
        }
        return buildRequestWithDefaults(sb.toString(), sb.toString());
    }

    /**
     * ishot sent as 1 or 0; no area parameter.
     */
    public static RequestUrl getDanceListV2(int page, int pagesize, boolean ishot) {
        final StringBuilder sb = new StringBuilder(getServiceUrl());
        sb.append("type=getDanceListV2");
        sb.append("&pg=").append(page);
        sb.append("&ps=").append(pagesize);
        sb.append("&ishot=").append(ishot ? 1 : 0);
        return buildRequestWithDefaults(sb.toString(), sb.toString());
    }

    /**
     * Same shape as getDanceListV2 with an id; cached by URL.
     */
    public static RequestUrl getColl(int listid, int page, int pagesize, boolean ishot) {
        final StringBuilder sb = new StringBuilder(getServiceUrl());
        sb.append("type=getcoll");
        sb.append("&id=").append(listid);
        sb.append("&pg=").append(page);
        sb.append("&ps=").append(pagesize);
        sb.append("&ishot=").append(ishot ? 1 : 0);
        return buildRequestWithDefaults(sb.toString(), sb.toString());
    }

    /**
     * Only collid beyond type, so one cache entry per collection.
     */
    public static RequestUrl getCollLabels(int collid) {
        final StringBuilder sb = new StringBuilder(getServiceUrl());
        sb.append("type=getcolllabels");
        sb.append("&collid=").append(collid);
        return buildRequestWithDefaults(sb.toString(), sb.toString());
    }

    /**
     * The label is optional and encoded. The local catch only logs, so if encoding failed the
     * request is still built without the label.
     */
    public static RequestUrl getCollabelList(int collid, String label, int page, int pagesize) {
        final StringBuilder sb = new StringBuilder(getServiceUrl());
        sb.append("type=getcollabellist");
        sb.append("&collid=").append(collid);
        try {
            if (!StringUtils.isEmpty(label)) {
                sb.append("&label=").append(URLEncoder.encode(label, "utf-8"));
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        sb.append("&pg=").append(page);
        sb.append("&ps=").append(pagesize);
        return buildRequestWithDefaults(sb.toString(), sb.toString());
    }

    // The album pages ask for getColllist under these names.
    public static RequestUrl getCollList(int listid, int page, int pagesize) {
        return getColllist(listid, page, pagesize);
    }

    /**
     * Another name for getColllist; builds the same request and cache key.
     */
    public static RequestUrl buildListRequest(int listid, int page, int pagesize) {
        return getColllist(listid, page, pagesize);
    }

    /**
     * Paged collection list; the optional area sits inside the cache key.
     */
    public static RequestUrl getColllist(int listid, int page, int pagesize) {
        final StringBuilder sb = new StringBuilder(getServiceUrl());
        sb.append("type=getcollist");
        sb.append("&id=").append(listid);
        sb.append("&pg=").append(page);
        sb.append("&ps=").append(pagesize);
        if (!StringUtils.isEmpty(AppState.eggArea)) {
            sb.append("&area=").append(AppState.eggArea);
        }
        return buildRequestWithDefaults(sb.toString(), sb.toString());
    }

    /**
     * listid goes out as coll_id and listid2 as nav_id, then paging; cached by URL.
     */
    public static RequestUrl getCollVideo(int listid, int listid2, int page, int pagesize) {
        final StringBuilder sb = new StringBuilder(getServiceUrl());
        sb.append("&type=get_coll_video");
        sb.append("&coll_id=").append(listid);
        sb.append("&nav_id=").append(listid2);
        sb.append("&pg=").append(page);
        sb.append("&ps=").append(pagesize);
        return buildRequestWithDefaults(sb.toString(), sb.toString());
    }

    /**
     * The optional area comes before origin here, so the parameter order in the cache key differs
     * from getHotBz.
     */
    public static RequestUrl getBzColl(int page, int pagesize) {
        final StringBuilder sb = new StringBuilder(getServiceUrl());
        sb.append("type=get_bz_coll");
        if (!StringUtils.isEmpty(AppState.eggArea)) {
            sb.append("&area=").append(AppState.eggArea);
        }
        sb.append("&origin=").append("true");
        sb.append("&pg=").append(page);
        sb.append("&ps=").append(pagesize);
        return buildRequestWithDefaults(sb.toString(), sb.toString());
    }

    /**
     * collId is sent under the key collid, with origin fixed to "true".
     */
    public static RequestUrl getBzList(int collId, int page, int pagesize) {
        final StringBuilder sb = new StringBuilder(getServiceUrl());
        sb.append("type=get_bz_list");
        sb.append("&collid=").append(collId);
        sb.append("&origin=").append("true");
        sb.append("&pg=").append(page);
        sb.append("&ps=").append(pagesize);
        return buildRequestWithDefaults(sb.toString(), sb.toString());
    }

    /**
     * The resource kind is fixed to video; cached by URL.
     */
    public static RequestUrl getResources() {
        try {
            StringBuilder sb = new StringBuilder(getServiceUrl());
            final String type = "get_res";
            sb.append("type=").append(type).append("&res=video");
            return buildRequestWithDefaults(sb.toString(), sb.toString());
        } catch (Throwable ignored) {
        }
        return null;
    }

    /**
     * The keyword is encoded but origin is sent raw as ss; a null keyword ends in the catch and a
     * null return.
     */
    public static RequestUrl search(String keyword, String origin, int page, int pagesize) {
        try {
            StringBuilder sb = new StringBuilder(getServiceUrl());
            sb.append("type=search");
            sb.append("&keyword=").append(URLEncoder.encode(keyword, "utf-8"));
            sb.append("&ss=").append(origin);
            sb.append("&pg=").append(page);
            sb.append("&ps=").append(pagesize);
            return buildRequestWithDefaults(sb.toString(), sb.toString());
        } catch (Throwable ignored) {
        }
        return null;
    }

    /**
     * ss is sent only when origin is non-empty; album, allbz and origin are fixed "true" flags.
     */
    public static RequestUrl ddSearch(String keyword, String origin, int page, int pagesize) {
        try {
            StringBuilder sb = new StringBuilder(getServiceUrl());
            sb.append("type=ddsearch");
            sb.append("&keyword=").append(URLEncoder.encode(keyword, "utf-8"));
            if (!StringUtils.isEmpty(origin)) {
                sb.append("&ss=").append(origin);
            }
            sb.append("&pg=").append(page);
            sb.append("&ps=").append(pagesize);
            sb.append("&album=").append("true");
            sb.append("&allbz=").append("true");
            sb.append("&origin=").append("true");
            return buildRequestWithDefaults(sb.toString(), sb.toString());
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Same id and paging shape as the other artist builders; cached by URL.
     */
    public static RequestUrl getArtistDetail(int id, int page, int pagesize) {
        final StringBuilder sb = new StringBuilder(getServiceUrl());
        sb.append("type=getartistdetail");
        sb.append("&id=").append(id);
        sb.append("&pg=").append(page);
        sb.append("&ps=").append(pagesize);
        return buildRequestWithDefaults(sb.toString(), sb.toString());
    }

    /**
     * Cached by URL, with id and paging parameters.
     */
    public static RequestUrl getArtist(int id, int page, int pagesize) {
        StringBuilder sb = new StringBuilder(getServiceUrl());
        sb.append("&type=get_artist");
        sb.append("&id=").append(id);
        sb.append("&pg=").append(page);
        sb.append("&ps=").append(pagesize);
        return buildRequestWithDefaults(sb.toString(), sb.toString());
    }

    /**
     * Same shape, with the artist video type.
     */
    public static RequestUrl getArtistVideo(int id, int page, int pagesize) {
        StringBuilder sb = new StringBuilder(getServiceUrl());
        sb.append("type=get_artist_video");
        sb.append("&id=").append(id);
        sb.append("&pg=").append(page);
        sb.append("&ps=").append(pagesize);
        return buildRequestWithDefaults(sb.toString(), sb.toString());
    }

    /**
     * Same shape as getArtist, cached by URL.
     */
    public static RequestUrl getRepertory(int id, int page, int pagesize) {
        StringBuilder sb = new StringBuilder(getServiceUrl());
        sb.append("&type=get_repertory");
        sb.append("&id=").append(id);
        sb.append("&pg=").append(page);
        sb.append("&ps=").append(pagesize);
        return buildRequestWithDefaults(sb.toString(), sb.toString());
    }

    /**
     * Same shape, with the repertory video list type.
     */
    public static RequestUrl getRepertoryVideoList(int id, int page, int pagesize) {
        StringBuilder sb = new StringBuilder(getServiceUrl());
        sb.append("&type=get_repertory_video_list");
        sb.append("&id=").append(id);
        sb.append("&pg=").append(page);
        sb.append("&ps=").append(pagesize);
        return buildRequestWithDefaults(sb.toString(), sb.toString());
    }

    /**
     * Paging only; cached by URL.
     */
    public static RequestUrl getDanceList(int page, int pagesize) {
        final StringBuilder sb = new StringBuilder(getServiceUrl());
        sb.append("type=getDanceList");
        sb.append("&pg=").append(page);
        sb.append("&ps=").append(pagesize);
        return buildRequestWithDefaults(sb.toString(), sb.toString());
    }

    /**
     * The id goes out under the key dcid.
     */
    public static RequestUrl getDanceDetail(int id, int page, int pagesize) {
        final StringBuilder sb = new StringBuilder(getServiceUrl());
        sb.append("type=getDanceDetail");
        sb.append("&dcid=").append(id);
        sb.append("&pg=").append(page);
        sb.append("&ps=").append(pagesize);
        return buildRequestWithDefaults(sb.toString(), sb.toString());
    }

    /**
     * Cached by URL with no extra parameters, so one shared entry.
     */
    public static RequestUrl getFavorite() {
        try {
            StringBuilder sb = new StringBuilder(getServiceUrl());
            sb.append("type=").append("get_favorite");
            return buildRequestWithDefaults(sb.toString(), sb.toString());
        } catch (Throwable ignored) {
        }
        return null;
    }

    public static RequestUrl setFavorite(boolean bCancel) {
        try {
            StringBuilder sb = new StringBuilder(getServiceUrl());
            sb.append("type=").append("favorite");
            // Appending a boolean writes "true" or "false".
            sb.append("&cancel=").append(bCancel);
            return buildRequestWithDefaults(sb.toString(), sb.toString());
        } catch (Throwable ignored) {
        }
        return null;
    }

    /**
     * open true sends "open=true", false sends "open=false"; both variants are cached under their
     * own URL.
     */
    public static RequestUrl setPersonalPush(boolean open) {
        try {
            StringBuilder sb = new StringBuilder(getServiceUrl());
            sb.append("type=personal_push");
            if (open) {
                sb.append("&open=true");
            } else {
                sb.append("&open=false");
            }
            return buildRequestWithDefaults(sb.toString(), sb.toString());
        } catch (Throwable ignored) {
        }
        return null;
    }

    /**
     * Optional area included in the cache key, as in the other list builders.
     */
    public static RequestUrl getHotKey(int page, int pagesize) {
        final StringBuilder sb = new StringBuilder(getServiceUrl());
        sb.append("type=gethotkey");
        sb.append("&pg=").append(page);
        sb.append("&ps=").append(pagesize);
        if (!StringUtils.isEmpty(AppState.eggArea)) {
            sb.append("&area=").append(AppState.eggArea);
        }
        return buildRequestWithDefaults(sb.toString(), sb.toString());
    }

    /**
     * Only the collection id beyond type; cached by URL.
     */
    public static RequestUrl getCollNav(int collid) {
        final StringBuilder sb = new StringBuilder(getServiceUrl());
        sb.append("&type=get_coll_nav");
        sb.append("&id=").append(collid);
        return buildRequestWithDefaults(sb.toString(), sb.toString());
    }

    /**
     * No cache key; user id and token attached through buildRequest.
     */
    public static RequestUrl logInterstitialAd() {
        StringBuilder sb = new StringBuilder(getServiceUrl());
        sb.append("&type=log_interstitial_ad");
        return buildRequest(sb.toString());
    }

    public static RequestUrl getComment(int authorSuid) {
        StringBuilder sb = new StringBuilder(getServiceUrl());
        sb.append("type=comment");
        // The author filter is added only for a positive id; zero or below asks without it.
        if (authorSuid > 0) {
            sb.append("&author_suid=").append(authorSuid);
        }
        return buildRequest(sb.toString());
    }

    /**
     * Paged list with the optional area inside the cache key.
     */
    public static RequestUrl getHomeCollList(int id, int pg, int ps) {
        StringBuilder sb = new StringBuilder(getServiceUrl());
        sb.append("type=get_home_coll_list");
        sb.append("&id=").append(id);
        sb.append("&pg=").append(pg);
        sb.append("&ps=").append(ps);
        if (!StringUtils.isEmpty(AppState.eggArea)) {
            sb.append("&area=").append(AppState.eggArea);
        }
        return buildRequestWithDefaults(sb.toString(), sb.toString());
    }

    public static RequestUrl getCloudList(String type, String cloudList) {
        // type and cloudList are concatenated without encoding, and there is no try/catch, so
        // failures propagate.
        return createRequestNoFields(getServiceUrl() + "&type=" + type + "&cloud_list=" + cloudList, false);
    }

    /**
     * The comment target kind picks the id key: PIC picid, COMMENT commentid, POST postid, VIDEO
     * videoid. Any other constant leaves it empty, so the id is sent as "&=<mid>".
     */
    public static RequestUrl getComments(CommentList.COMMENT_TYPE types, int mid, int authorsuid, int latestCmtId, int pageCount, String tag) {
        String midtype = "";
        switch (types) {
            case PIC:
                midtype = "picid";
                break;

            case COMMENT:
                midtype = "commentid";
                break;

            case POST:
                midtype = "postid";
                break;

            case VIDEO:
                midtype = "videoid";
                break;

            default:
                break;
        }
        StringBuilder sb = new StringBuilder(getServiceUrl());
        sb.append("type=getcomment");
        sb.append("&last_cmt_id=").append(latestCmtId);
        sb.append("&pc=").append(pageCount);
        // authorsuid is sent under the key rt.
        sb.append("&rt=").append(authorsuid);
        sb.append("&").append(midtype).append("=").append(mid);
        // Example: POST with mid 9, latestCmtId 0, pageCount 20, authorsuid 3 gives
        // "type=getcomment&last_cmt_id=0&pc=20&rt=3&postid=9", which is also the cache key.
        return buildRequestWithDefaults(sb.toString(), sb.toString());
    }

    public static RequestUrl getMobileFeeCharge() {
        try {
            // Live broadcast family; not cached.
            StringBuilder sb = new StringBuilder(getLiveBcUrl());
            sb.append("type=").append("mobile_fee_charge");
            return createRequestNoFields(sb.toString(), false);
        } catch (Throwable ignored) {
        }
        return null;
    }

    public static RequestUrl getMobileFeeOrders(int pg) {
        try {
            // Live broadcast family; only the page is in the URL.
            StringBuilder sb = new StringBuilder(getLiveBcUrl());
            sb.append("type=").append("get_mobile_fee_orders");
            sb.append("&pg=").append(pg);
            return createRequestNoFields(sb.toString(), false);
        } catch (Throwable ignored) {
        }
        return null;
    }

    /**
     * Paging uses pc for the count and pg for the page; not cached.
     */
    public static RequestUrl getLivebcIncomeDetail(int page, int displayCount) {
        try {
            StringBuilder sb = new StringBuilder(getServiceUrl());
            sb.append("type=").append("get_livebc_income_detail");
            sb.append("&pc=").append(displayCount);
            sb.append("&pg=").append(page);
            return createRequestNoFields(sb.toString(), false);
        } catch (Throwable ignored) {
        }
        return null;
    }

    public static RequestUrl getWebpageUploadList(int page, int displayCount, int suid) {
        try {
            StringBuilder sb = new StringBuilder(getServiceUrl());
            sb.append("type=").append("webpage_uploadlist");
            sb.append("&pc=").append(displayCount);
            sb.append("&pg=").append(page);
            sb.append("&poster_suid=").append(suid);
            // This is the only createRequestNoFields call in the class that passes true, so the
            // logged-in user's suid and token are appended here.
            return createRequestNoFields(sb.toString(), true);
        } catch (Throwable ignored) {
        }
        return null;
    }

    public static RequestUrl getUserPosts(int authorId, int page, int displayCount) {
        final StringBuilder sb = new StringBuilder(getServiceUrl());
        sb.append("type=userpost");
        sb.append("&poster_suid=").append(authorId);
        sb.append("&pg=").append(page);
        sb.append("&pc=").append(displayCount);
        // Cached under the group "userpost" with the URL as key, so each author and page has its
        // own entry in that group.
        return buildCachedRequest(sb.toString(), "userpost", sb.toString());
    }


    /**
     * No parameters beyond type; the user id and token are attached.
     */
    public static RequestUrl uploadReport() {
        return buildRequest(new StringBuilder(getServiceUrl())
                .append("type=").append("report_upload").toString());
    }

    /**
     * The action string becomes the type value, and the numeric reason follows the id.
     */
    public static RequestUrl reportWithType(String action, int id, int type) {
        final StringBuilder sb = new StringBuilder(getServiceUrl());
        sb.append("type=").append(action);
        sb.append("&").append("id=").append(id);
        sb.append("&reason=").append(type);
        return buildRequest(sb.toString());
    }

    /**
     * reason and id are appended without encoding.
     */
    public static RequestUrl reportErrorVideo(String reason, String id) {
        return buildRequest(new StringBuilder(getServiceUrl())
                .append("type=").append("report_error_video")
                .append("&").append("id=").append(id)
                .append("&reason=").append(reason).toString());
    }

    /**
     * Another name for markSafe with the same arguments.
     */
    public static RequestUrl buildSafeRequest(int fid4del, int auditstatus) {
        return markSafe(fid4del, auditstatus);
    }

    /**
     * auditstatus is sent as is_safe; no cache, user id and token attached.
     */
    public static RequestUrl markSafe(int fid4del, int auditstatus) {
        final StringBuilder sb = new StringBuilder(getServiceUrl());
        sb.append("type=mark_safe");
        sb.append("&id=").append(fid4del);
        sb.append("&is_safe=").append(auditstatus);
        return buildRequest(sb.toString());
    }

    /**
     * The id is the only parameter beyond type.
     */
    public static RequestUrl deletePost(int fid4del) {
        final StringBuilder sb = new StringBuilder(getServiceUrl());
        sb.append("type=delete_post");
        sb.append("&id=").append(fid4del);
        return buildRequest(sb.toString());
    }

    /**
     * Same shape as deletePost, with the comment type.
     */
    public static RequestUrl deleteComment(int fid4del) {
        final StringBuilder sb = new StringBuilder(getServiceUrl());
        sb.append("type=deletecomment");
        sb.append("&id=").append(fid4del);
        return buildRequest(sb.toString());
    }

    /**
     * The long id is sent under postid.
     */
    public static RequestUrl adminRecommend(long fid4del) {
        final StringBuilder sb = new StringBuilder(getServiceUrl());
        sb.append("type=admin_recommend");
        sb.append("&postid=").append(fid4del);
        return buildRequest(sb.toString());
    }

    /**
     * No query parameters beyond type; the profile data is not in the URL.
     */
    public static RequestUrl setUserProfile() {
        final StringBuilder sb = new StringBuilder(getServiceUrl());
        sb.append("&type=set_user_profile2");
        return buildRequest(sb.toString());
    }

    /**
     * dc is sent under id, followed by paging.
     */
    public static RequestUrl getTestList(int dc, int page, int pagesize) {
        final StringBuilder sb = new StringBuilder(getServiceUrl());
        sb.append("type=get_test_list");
        sb.append("&id=").append(dc);
        sb.append("&pg=").append(page);
        sb.append("&ps=").append(pagesize);
        return buildRequest(sb.toString());
    }

    /**
     * The logging builders here carry no parameters beyond type and the common ones.
     */
    public static RequestUrl logBackTime() {
        final StringBuilder sb = new StringBuilder(getServiceUrl());
        sb.append("&type=log_back_time");
        return buildRequest(sb.toString());
    }

    /**
     * Same pattern as logBackTime.
     */
    public static RequestUrl logNewsLoad() {
        final StringBuilder sb = new StringBuilder(getServiceUrl());
        sb.append("&type=log_news_load");
        return buildRequest(sb.toString());
    }

    /**
     * Same pattern as logBackTime.
     */
    public static RequestUrl logWebpageUploadPlay() {
        final StringBuilder sb = new StringBuilder(getServiceUrl());
        sb.append("&type=log_webpage_upload_play");
        return buildRequest(sb.toString());
    }

    /**
     * Same pattern as logBackTime.
     */
    public static RequestUrl logPlayNew() {
        final StringBuilder sb = new StringBuilder(getServiceUrl());
        sb.append("&type=log_play_new");
        return buildRequest(sb.toString());
    }

    /**
     * 资源相关统计，按资源类型选择 id 参数名
     */
    private static RequestUrl buildLogRequest(String type, @Constants.Flag int mediaType, int id, String oid, int authorsuid) {
        // Media type picks the id key: 1 postid, 2 vid, 3 picid, 4 cmtid, anything else "other".
        // Example: ("logdl", 2, 55, "", 0) gives "type=logdl&vid=55".
        String idKey;
        switch (mediaType) {
            case 1:
                idKey = "postid";
                break;
            case 2:
                idKey = "vid";
                break;
            case 3:
                idKey = "picid";
                break;
            case 4:
                idKey = "cmtid";
                break;
            default:
                idKey = "other";
                break;
        }
        final StringBuilder sb = new StringBuilder(getServiceUrl());
        sb.append("type=").append(type);
        // The author is added only for a positive suid, and the id only for a positive id.
        if (authorsuid > 0) {
            sb.append("&author_suid=").append(authorsuid);
        }
        if (id > 0) {
            sb.append("&").append(idKey).append("=").append(id);
        }
        if (!TextUtils.isEmpty(oid)) {
            // oid is appended without encoding as third_id.
            sb.append("&third_id=").append(oid);
        }
        return buildRequest(sb.toString());
    }

    public static RequestUrl logDownload(@Constants.Flag int mediaType, int id, String oid, int authorsuid) {
        return buildLogRequest("logdl", mediaType, id, oid, authorsuid);
    }

    public static RequestUrl logPraise(@PraiseController.PraiseType int action, @Constants.Flag int mediaType,
                                       int id, String oid, int authorsuid) {
        // action 1 logs "praise"; every other action value logs "diss".
        return buildLogRequest(action == 1 ? "praise" : "diss", mediaType, id, oid, authorsuid);
    }

    public static RequestUrl getResDetail(@Constants.Flag int mediaType, int id) {
        String idKey;
        // Same media mapping as buildLogRequest except that type 4 uses commentid instead of
        // cmtid.
        switch (mediaType) {
            case 1:
                idKey = "postid";
                break;
            case 2:
                idKey = "vid";
                break;
            case 3:
                idKey = "picid";
                break;
            case 4:
                idKey = "commentid";
                break;
            default:
                idKey = "other";
                break;
        }
        final StringBuilder sb = new StringBuilder(getServiceUrl());
        sb.append("type=res_detail");
        // For an id of zero or below the key is still sent with an empty value.
        sb.append("&").append(idKey).append("=").append(id > 0 ? String.valueOf(id) : "");
        return buildRequest(sb.toString());
    }

    public static RequestUrl reportShareLivebc() {
        try {
            // Service family; not cached.
            StringBuilder sb = new StringBuilder(getServiceUrl());
            final String type = "report_share_livebc";
            sb.append("type=").append(type);
            return createRequestNoFields(sb.toString(), false);
        } catch (Throwable ignored) {
        }
        return null;
    }

    public static RequestUrl logShare(@Constants.Flag int mediaType, int id, String oid, int authorsuid) {
        // Shares the id-key mapping of buildLogRequest under the logshare type.
        return buildLogRequest("logshare", mediaType, id, oid, authorsuid);
    }

    public static RequestUrl logCollClick(String ids) {
        // ids is appended without encoding, so a multi-id value must already be URL-safe.
        return buildRequest(new StringBuilder(getServiceUrl())
                .append("type=").append("logcollclick")
                .append("&").append("ids=").append(ids).toString());
    }

    public static RequestUrl logEffectPlay() {
        try {
            // Service family; not cached.
            StringBuilder sb = new StringBuilder(getServiceUrl());
            sb.append("type=").append("log_effect_play");
            return createRequestNoFields(sb.toString(), false);
        } catch (Throwable ignored) {
        }
        return null;
    }

    /** The Youku short-video channels. */
    public static RequestUrl channelList() {
        StringBuilder sb = new StringBuilder(getServiceUrl());
        sb.append("type=").append("youku_channel_list");
        // Cached under its URL, so the channel list is one shared entry.
        return buildRequestWithDefaults(sb.toString(), sb.toString());
    }

    /** One page of a Youku short-video channel's feed; pages start at 1. */
    public static RequestUrl feedRequest(String channelKey, int page, int pagesize) {
        // channelKey is appended without encoding; no cache key, user id and token attached.
        StringBuilder sb = new StringBuilder(getServiceUrl());
        sb.append("type=").append("youku_feed");
        sb.append("&channel_key=").append(channelKey);
        sb.append("&pg=").append(page);
        sb.append("&ps=").append(pagesize);
        return buildRequest(sb.toString());
    }

    /** One page of the Youku short videos recommended beside a video; pages start at 1. */
    public static RequestUrl recommendRequest(String videoId, int page, int pagesize) {
        StringBuilder sb = new StringBuilder(getServiceUrl());
        sb.append("type=").append("youku_recommend");
        // videoId is appended without encoding.
        sb.append("&vid=").append(videoId);
        sb.append("&pg=").append(page);
        sb.append("&ps=").append(pagesize);
        return buildRequest(sb.toString());
    }

    public static RequestUrl reportYoukuData(String valueEvent, String label, String title, String desc) {
        // valueEvent is sent as channel_key, label as event_id and title as track_info, all
        // without encoding; desc becomes extra only when non-empty.
        StringBuilder sb = new StringBuilder(getServiceUrl());
        sb.append("type=").append("youku_data_report");
        sb.append("&channel_key=").append(valueEvent);
        sb.append("&event_id=").append(label);
        sb.append("&track_info=").append(title);
        if (!TextUtils.isEmpty(desc)) {
            sb.append("&extra=").append(desc);
        }
        return buildRequest(sb.toString());
    }

    public static RequestUrl getConfig() {
        try {
            StringBuilder sb = new StringBuilder(getServiceUrl());
            // The optional area is included; no cache key, so the config is requested fresh each
            // time.
            sb.append("type=getconfig");
            if (!StringUtils.isEmpty(AppState.eggArea)) {
                sb.append("&area=").append(AppState.eggArea);
            }
            return buildRequest(sb.toString());
        }catch(Throwable ignored){
        }
        return null;
    }

    /**
     * Cached by URL, one entry per id.
     */
    public static RequestUrl getEpList(int id) {
        try {
            StringBuilder sb = new StringBuilder(getServiceUrl());
            sb.append("type=").append("get_ep_list");
            sb.append("&id=").append(id);
            return buildRequestWithDefaults(sb.toString(), sb.toString());
        }catch(Throwable ignored){}
        return null;
    }


    /**
     * lastid is sent only when positive, so the first page, with lastId 0, carries no lastid.
     */
    public static RequestUrl getNewPostList(int lastId, int count) {
        final StringBuilder sb = new StringBuilder(getServiceUrl());
        sb.append("type=get_new_post_list");
        sb.append("&pc=").append(count);
        if (lastId > 0) {
            sb.append("&lastid=").append(lastId);
        }
        // Cached under the group "get_new_post_list" with the URL as key, so first and later pages
        // are separate entries.
        return buildCachedRequest(sb.toString(), "get_new_post_list", sb.toString());
    }

    public static RequestUrl makeXcoinOrder() {
        try {
            // Payment family; not cached.
            StringBuilder sb = new StringBuilder(getPayUrl());
            sb.append("type=").append("make_xcoin_order");
            return createRequestNoFields(sb.toString(), false);
        }catch(Throwable ignored){}
        return null;
    }

    public static RequestUrl checkXcoinOrder() {
        try {
            // Same pattern as makeXcoinOrder.
            StringBuilder sb = new StringBuilder(getPayUrl());
            sb.append("type=").append("check_xcoin_order");
            return createRequestNoFields(sb.toString(), false);
        }catch(Throwable ignored){}
        return null;
    }

    public static RequestUrl getXcoinSaleList() {
        try {
            // Payment family list; not cached.
            StringBuilder sb = new StringBuilder(getPayUrl());
            sb.append("type=").append("get_xcoin_sale_list");
            return createRequestNoFields(sb.toString(), false);
        }catch(Throwable ignored){}
        return null;
    }

    public static RequestUrl bindWithdrawWechat() {
        try {
            // Payment family; not cached.
            StringBuilder sb = new StringBuilder(getPayUrl());
            sb.append("type=").append("bind_withdraw_wechat");
            return createRequestNoFields(sb.toString(), false);
        }catch(Throwable ignored){}
        return null;
    }

    /**
     * orderType is appended without encoding; pc carries the count and pg the page.
     */
    public static RequestUrl getXcoinDetail(final String orderType, final int pageIndex, final int pageCount) {
        try {
            StringBuilder sb = new StringBuilder(getServiceUrl());
            sb.append("type=").append("xcoin_detail");
            sb.append("&order_type=").append(orderType);
            sb.append("&pc=").append(pageCount);
            sb.append("&pg=").append(pageIndex);
            return createRequestNoFields(sb.toString(), false);
        }catch(Throwable ignored){}
        return null;
    }

    public static RequestUrl getXcoinBalance() {
        try {
            // Service family; not cached.
            StringBuilder sb = new StringBuilder(getServiceUrl());
            sb.append("type=").append("get_xcoin_balance");
            return createRequestNoFields(sb.toString(), false);
        }catch(Throwable ignored){}
        return null;
    }

    public static RequestUrl getTempApiKey() {
        try {
            // Service family; not cached, so each call asks the server again.
            StringBuilder sb = new StringBuilder(getServiceUrl());
            sb.append("type=").append("get_temp_api_key");
            return createRequestNoFields(sb.toString(), false);
        }catch(Throwable ignored){}
        return null;
    }

    /**
     * collid is sent under id; cached by URL.
     */
    public static RequestUrl getRepertoryList(int collid, int page, int pagesize) {
        StringBuilder sb = new StringBuilder(getServiceUrl());
        sb.append("&type=getrepertorylist");
        sb.append("&id=").append(collid);
        sb.append("&pg=").append(page);
        sb.append("&ps=").append(pagesize);
        return buildRequestWithDefaults(sb.toString(), sb.toString());
    }

    public static RequestUrl fastLogin() {
        try {
            // Service family; no user id or token.
            StringBuilder sb = new StringBuilder(getServiceUrl());
            sb.append("type=").append("fast_login");
            return createRequestNoFields(sb.toString(), false);
        }catch(Throwable ignored){}
        return null;
    }

    public static RequestUrl realNameVerify() {
        try {
            // Service family; no user id or token.
            StringBuilder sb = new StringBuilder(getServiceUrl());
            sb.append("type=").append("real_name_verify");
            return createRequestNoFields(sb.toString(), false);
        }catch(Throwable ignored){}
        return null;
    }

    public static RequestUrl reportJoinQuestionnaire() {
        try {
            // Service family; not cached.
            StringBuilder sb = new StringBuilder(getServiceUrl());
            sb.append("type=").append("report_join_questionnaire");
            return createRequestNoFields(sb.toString(), false);
        }catch(Throwable ignored){}
        return null;
    }

    public static RequestUrl reportPushToken() {
        // No try/catch, so failures propagate instead of becoming null.
        StringBuilder sb = new StringBuilder(getServiceUrl());
        sb.append("type=").append("report_push_token");
        return createRequestNoFields(sb.toString(), false);
    }

    public static RequestUrl reportPhone(String api) {
        StringBuilder sb = new StringBuilder(getServiceUrl()).append("type=").append("report_phone");
        try {
            // api is null when the caller could not encrypt it: encoding null throws, and the catch
            // turns that into a null return, which the request reports as a failure.
            sb.append("&para=").append(URLEncoder.encode(api, "utf-8"));
            return createRequestNoFields(sb.toString(), false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static RequestUrl verify(String para) {
        // Unlike reportPhone this goes through buildRequest, so the logged-in user's id and token
        // are attached. A null para makes encoding throw, and the method returns null.
        StringBuilder sb = new StringBuilder(getServiceUrl()).append("type=").append("verify");
        try {
            sb.append("&para=").append(URLEncoder.encode(para, "utf-8"));
            return buildRequest(sb.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static RequestUrl requestVerifyCode() {
        try {
            StringBuilder sb = new StringBuilder(getServiceUrl());
            sb.append("type=").append("request_verify_code");
            return createRequestNoFields(sb.toString(), false);
        } catch (Throwable ignored) {
        }
        return null;
    }

    /**
     * The page size is fixed at 20. With an empty list no last_id is sent and the direction is
     * old; otherwise the list's lastId for the chosen direction is sent with new or old.
     */
    public static RequestUrl getUserMessages(int type, boolean bNewer, MessageBeanList listData) {
        final StringBuilder sb = new StringBuilder(getServiceUrl());
        sb.append("type=usermsg");
        sb.append("&cate=").append(type);
        sb.append("&pc=").append(20);
        if (!CollectionUtils.isEmpty(listData)) {
            final int idx = listData.lastId(bNewer);
            sb.append("&last_id=").append(idx);

            if (bNewer) {
                sb.append("&direct=").append("new");
            } else {
                sb.append("&direct=").append("old");
            }
        } else {
            sb.append("&direct=").append("old");
        }

        return buildRequest(sb.toString());
    }

    /**
     * Built through buildRequest, so the current user's suid and token go with it when present.
     */
    public static RequestUrl closeAccount() {
        final StringBuilder sb = new StringBuilder(getServiceUrl());
        sb.append("type=close_account");
        return buildRequest(sb.toString());
    }

    public static RequestUrl oneKeyLogin() {
        // Service family; no user id or token.
        try {
            StringBuilder sb = new StringBuilder(getServiceUrl());
            sb.append("type=").append("one_key_login");
            return createRequestNoFields(sb.toString(), false);
        }catch(Throwable ignored){}
        return null;
    }

    /**
     * pageCount is sent under ps here, not pc; cached by URL.
     */
    public static RequestUrl getUserComments(int ldz_id_number, int latestCmtId, int pageCount) {
        final StringBuilder sb = new StringBuilder(getServiceUrl());
        sb.append("type=usercomment");
        sb.append("&commentor_suid=").append(ldz_id_number);
        sb.append("&last_cmt_id=").append(latestCmtId);
        sb.append("&ps=").append(pageCount);
        return buildRequestWithDefaults(sb.toString(), sb.toString());
    }

    public static RequestUrl genUserSig(LoginInfo loginInfo) {
        try {
            JSONObject obj = new JSONObject();
            try{
                obj.put("Act", "GenUserSig");
                JSONObject subObj = new JSONObject();
                // The Id is the numeric suid when logged in, otherwise the device id string, so
                // the JSON value type differs by login state.
                subObj.put("Id", UserManager.getInstance().isLoggedIn() ? UserManager.getInstance().getSuid() : DeviceInfo.ANDROID_ID);
                // A null loginInfo throws here; the inner catch only logs, so the payload is sent
                // with Act set and no Data.
                subObj.put("Icon", loginInfo.userAvatar);
                subObj.put("Name", loginInfo.userName);
                obj.put("Data", subObj);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The JSON is embedded URL-encoded, as in checkUser.
            String url =  MAIN_HOST + "/im/service.php?prod=opera&data=" + encodeUtf8(obj.toString());
            // Built on MAIN_HOST directly, so the server flag has no effect; no user id or token
            // is appended.
            return createRequestNoFields(url, false);
        } catch (Throwable t) {

        }

        return null;
    }

    public static RequestUrl checkDeposit() {
        try {
            // Payment family; not cached.
            StringBuilder sb = new StringBuilder(getPayUrl());
            sb.append("type=").append("check_deposit");
            return createRequestNoFields(sb.toString(), false);
        }catch(Throwable ignored){}
        return null;
    }

    public static RequestUrl withdrawDeposit() {
        try {
            // Same payment pattern as checkDeposit.
            StringBuilder sb = new StringBuilder(getPayUrl());
            sb.append("type=").append("withdraw_deposit");
            return createRequestNoFields(sb.toString(), false);
        }catch(Throwable ignored){}
        return null;
    }

    public static RequestUrl livebcRedevlpWinners() {
        try {
            // Service family; not cached.
            StringBuilder sb = new StringBuilder(getServiceUrl());
            sb.append("type=").append("livebc_redevlp_winners");
            return createRequestNoFields(sb.toString(), false);
        }catch(Throwable ignored){}
        return null;
    }

    public static RequestUrl livebcSettleRedevlp() {
        try {
            // Same service pattern as the other red envelope calls.
            StringBuilder sb = new StringBuilder(getServiceUrl());
            sb.append("type=").append("livebc_settle_redevlp");
            return createRequestNoFields(sb.toString(), false);
        }catch(Throwable ignored){}
        return null;
    }

    public static RequestUrl reportIllegalLivebc() {
        try {
            // Service family; not cached.
            StringBuilder sb = new StringBuilder(getServiceUrl());
            sb.append("type=").append("report_illegal_livebc");
            return createRequestNoFields(sb.toString(), false);
        }catch(Throwable ignored){}
        return null;
    }

    public static RequestUrl getSingPosts(int collid, int page, int pagesize) {
        final StringBuilder sb = new StringBuilder(getServiceUrl());
        sb.append("type=get_sing_posts");
        // collid is sent under the key bzid.
        sb.append("&bzid=").append(collid);

        sb.append("&pg=").append(page);
        sb.append("&ps=").append(pagesize);
        return buildRequestWithDefaults(sb.toString(), sb.toString());
    }

    public static RequestUrl getRecommendList(int id, int pg, int ps) {
        final StringBuilder sb = new StringBuilder(getServiceUrl());
        // id is sent under listid, with the optional area inside the cache key.
        sb.append("type=getrecommendlist");
        sb.append("&listid=").append(id);
        sb.append("&pg=").append(pg);
        sb.append("&ps=").append(ps);
        if (!StringUtils.isEmpty(AppState.eggArea)) {
            sb.append("&area=").append(AppState.eggArea);
        }
        return buildRequestWithDefaults(sb.toString(), sb.toString());
    }

    public static RequestUrl reportIllegalChat() {
        try {
            // Same null-on-failure pattern as reportIllegalLivebc.
            StringBuilder sb = new StringBuilder(getServiceUrl());
            sb.append("type=").append("report_illegal_chat");
            return createRequestNoFields(sb.toString(), false);
        }catch(Throwable ignored){}
        return null;
    }

}
