/*
 * Runs social sharing through Umeng's share SDK for live rooms, feed posts, post media and videos.
 * The public entry points build a title, text, thumbnail and URL. They then either open a share
 * board offering WeChat, Moments, QQ and Qzone, or share straight to a given platform. Both routes
 * end in shareRoomToMedia or shareVideoToMedia. All shares use one shareListener. On success it
 * either reports the shared room to the server to refresh intimacy or posts a reward event for the
 * last shared post, depending on which of the shareRoom and lastSharedPost fields is set.
 * getInstance registers the platform keys, so it must run before any share.
 */
package com.melnodex.oldboy.thirdparty.umeng;

import android.app.Activity;

import com.melnodex.base.utils.CustomToast;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.advert.AdManager;
import com.melnodex.oldboy.DeviceInfo;
import com.melnodex.oldboy.base.http.HttpError;
import com.melnodex.oldboy.base.logger.EventLogger;
import com.melnodex.oldboy.event.EventBus;
import com.melnodex.oldboy.event.model.IntimateChangeEvent;
import com.melnodex.oldboy.event.model.IntimateIncreaseEvent;
import com.melnodex.oldboy.event.model.ShareRewardEvent;
import com.melnodex.oldboy.data.CommonBean;
import com.melnodex.oldboy.data.bean.PostBean;
import com.melnodex.oldboy.data.bean.PostMediaBean;
import com.melnodex.oldboy.data.global.PlatformIds;
import com.melnodex.oldboy.data.mgr.AccountManager;
import com.melnodex.oldboy.data.type.SourceType;
import com.melnodex.oldboy.log.Logger;
import com.melnodex.oldboy.live.manager.LivebcRoomState;
import com.melnodex.oldboy.live.roomutil.commondef.EnterRoomInfo;
import com.melnodex.oldboy.live.roomutil.commondef.IntimateInfo;
import com.melnodex.oldboy.live.roomutil.commondef.RoomInfo;
import com.melnodex.oldboy.network.DuoHttpRequestFactory;
import com.melnodex.oldboy.network.NetworkApi;
import com.melnodex.oldboy.network.RequestUrl;
import com.melnodex.oldboy.network.NetworkListeners.ErrorListener;
import com.melnodex.oldboy.network.NetworkListeners.RemoteListener;
import com.melnodex.oldboy.utils.JsonUtils2;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMMin;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.ShareBoardConfig;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import com.melnodex.oldboy.utils.JsonUtils;
import com.melnodex.common.util.StringUtils;
import com.melnodex.common.util.UrlEncoder;

import org.json.JSONObject;

public class ShareHelper {
    /**
     * Read once when the class loads; getInstance later swaps its scheme to http.
     * shareVideoWithMedia appends "ddvid=" or "ykvid=" directly to this value, so it must already
     * end where a query parameter can start.
     */
    private static String shareBaseUrl = NetworkApi.getShareIndexUrl();

    private static ShareHelper instance = null;

    /**
     * Only one of these two fields decides the success reward; a post share clears shareRoom so
     * the newer post decides.
     */
    private PostBean lastSharedPost;
    /**
     * Set in shareRoomToMedia when a platform is clicked, not when the board opens. Cleared by
     * shareFeedPost.
     */
    private RoomInfo shareRoom;

    /**
     * The same listener object is passed to every ShareAction. onResult checks the room before the
     * post, so a set shareRoom takes priority.
     */
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
        }

        @Override
        public void onResult(SHARE_MEDIA share_media) {
            CustomToast.show("分享成功");
            if (shareRoom != null) {
                refreshIntimacy(shareRoom);
            } else if (lastSharedPost != null) {
                EventBus.post(new ShareRewardEvent(lastSharedPost.getId(), 1));
            }
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            // The error message is appended as is, so a throwable with no message shows the text
            // "null".
            CustomToast.show("分享失败" + throwable.getMessage());
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
            CustomToast.show("分享已取消");
        }
    };

    /**
     * Runs only through getInstance. It registers the WeChat and QZone keys that ShareAction needs
     * before any share.
     */
    private ShareHelper() {
        PlatformIds wxIds = PlatformIds.WeiXin;
        PlatformConfig.setWeixin(wxIds.AppId, wxIds.AppSecret);
        PlatformIds qqIds = PlatformIds.QQ;
        PlatformConfig.setQQZone(qqIds.AppId, qqIds.AppSecret);
    }

    /**
     * The second null check under the lock makes sure only the first caller creates the instance
     * and rewrites shareBaseUrl. Later calls return the instance without locking.
     */
    public static ShareHelper getInstance() {
        if (instance == null) {
            synchronized (ShareHelper.class) {
                if (instance == null) {
                    instance = new ShareHelper();
                    // String.replace changes every "https" substring, not only the scheme. Because
                    // it runs only when the instance is created, the rewrite never repeats.
                    shareBaseUrl = shareBaseUrl.replace("https", "http");
                }
            }
        }
        return instance;
    }

    /**
     * Returns the attribute for the "event_share" analytics event. SINA and any other platform
     * outside the four listed map to "invalid".
     */
    private String getPlatformTag(SHARE_MEDIA platform) {
        switch (platform) {
            case WEIXIN:
                return "WEIXIN_LIST";
            case WEIXIN_CIRCLE:
                return "CIRCLE_LIST";
            case QQ:
                return "QQ_LIST";
            case QZONE:
                return "QZONE_LIST";
            default:
                return "invalid";
        }
    }

    /**
     * Builds the WeChat mini program path for a direct video. The play URL, title and cover are
     * URL-encoded, while rid is inserted as a plain number; for example, rid 7 gives
     * "...&vid=7&playurl=<encoded>...". If encoding throws, the result is an empty string, which
     * shareVideoToMedia treats as "no mini program".
     */
    private String buildMelnodexPlayPath(int rid, String playUrl, String videoName, String thumbImgUrl) {
        try {
            return "pages/xqhg/xqhg?action=playvideo&restype=melnodex&vid=" + rid + "&playurl=" + UrlEncoder.encode(playUrl) + "&title=" + UrlEncoder.encode(videoName) + "&covermage=" + UrlEncoder.encode(thumbImgUrl);
        } catch (Exception e) {
        }

        return "";
    }

    /**
     * Same layout as buildMelnodexPlayPath, but with restype "youku", and the play value is the
     * third-party identifier passed by the caller.
     */
    private String buildYoukuPlayPath(int rid, String playId, String videoName, String thumbImgUrl) {
        try {
            return "pages/xqhg/xqhg?action=playvideo&restype=youku&vid=" + rid + "&playurl=" + UrlEncoder.encode(playId) + "&title=" + UrlEncoder.encode(videoName) + "&covermage=" + UrlEncoder.encode(thumbImgUrl);
        } catch (Exception e) {
        }

        return "";
    }

    /**
     * roomInfo.streamer must be non-null, because the title reads its name. areaShare replaces the
     * title with first-person wording for the streamer's own room.
     */
    private void shareRoomToMedia(Activity activity, boolean areaShare, RoomInfo roomInfo, String url, SHARE_MEDIA platform) {
        String title = "我正在好戏台看 “" + roomInfo.streamer.name + "” 的直播，快来一起看吧！";
        if (areaShare) {
            title = "我正在好戏台直播，欢迎大家进我的直播间";
        }

        // Stored before sharing so that shareListener.onResult reports this room's streamer when
        // the share succeeds.
        this.shareRoom = roomInfo;

        UMImage thumb;
        // An empty cover URL falls back to the bundled default cover image.
        if (StringUtils.isEmpty(roomInfo.room_pic)) {
            thumb = new UMImage(activity, R.drawable.default_dance_cover);
        } else {
            String coverImgUrl = roomInfo.room_pic;
            thumb = new UMImage(activity, coverImgUrl);
        }

        UMWeb web = new UMWeb(url);
        if (StringUtils.isEmpty(roomInfo.room_name)) {
            web.setTitle("正在热播");
        } else {
            web.setTitle(roomInfo.room_name);
        }
        web.setDescription(title);
        web.setThumb(thumb);

        // SINA gets plain text plus the URL and image instead of a web card. A platform not listed
        // here starts no share, so the listener is never called.
        switch (platform) {
            case WEIXIN:
                new ShareAction(activity).withMedia(web)
                        .setPlatform(platform)
                        .setCallback(shareListener)
                        .share();
                break;
            case WEIXIN_CIRCLE:
                new ShareAction(activity).withMedia(web)
                        .setPlatform(platform)
                        .setCallback(shareListener)
                        .share();
                break;
            case QQ:
                new ShareAction(activity).withMedia(web)
                        .setPlatform(platform)
                        .setCallback(shareListener)
                        .share();
                break;
            case SINA:
                new ShareAction(activity).withText(title + " 地址>>" + url)
                        .withMedia(thumb)
                        .setPlatform(platform)
                        .setCallback(shareListener)
                        .share();
                break;
            case QZONE:
                new ShareAction(activity).withMedia(web)
                        .setPlatform(platform)
                        .setCallback(shareListener)
                        .share();
                break;
        }
    }

    /**
     * Logs the video share first. For WeChat, it then tries to build a mini program card, falling
     * back to a web card. Every other platform gets the web card, except SINA, which gets text.
     */
    private void shareVideoToMedia(Activity activity, String shareTitle, String title, String imgUrl, String url, SHARE_MEDIA platform, CommonBean videoBean, ShareType shareType) {
        if (shareType == ShareType.Video && videoBean != null) {
            // Search results are logged with rid 0 in place of their own rid.
            EventLogger.logShareType2(videoBean.isSearch ? 0 : videoBean.mRid, videoBean.mThirdPartyId, 0);
        }

        UMImage thumb = new UMImage(activity, imgUrl);
        UMMin umMin = null;
        if (shareType == ShareType.Video && videoBean != null) {
            if (platform == SHARE_MEDIA.WEIXIN) {
                String miniProgramPath = "";
                if (videoBean.mResSrc == SourceType.Melnodex) {
                    // Melnodex sources only use the mini program when the direct URL is an .mp4;
                    // otherwise the path stays empty and WeChat gets a web card.
                    if (!StringUtils.isEmpty(videoBean.mDUrl) && videoBean.mDUrl.endsWith(".mp4")) {
                        miniProgramPath = buildMelnodexPlayPath(videoBean.mRid, videoBean.mDUrl, shareTitle, imgUrl);
                    } else {
                        miniProgramPath = "";
                    }
                } else {
                    // A non-Melnodex source with a direct .mp4 URL still uses the Melnodex path.
                    // Otherwise its mUrl goes into the youku path; for example, mDUrl "a.m3u8"
                    // leads to buildYoukuPlayPath with mUrl.
                    if (!StringUtils.isEmpty(videoBean.mDUrl) && videoBean.mDUrl.endsWith(".mp4")) {
                        miniProgramPath = buildMelnodexPlayPath(videoBean.mRid, videoBean.mDUrl, shareTitle, imgUrl);
                    } else {
                        miniProgramPath = buildYoukuPlayPath(videoBean.mRid, videoBean.mUrl, shareTitle, imgUrl);
                    }
                }

                if (!StringUtils.isEmpty(miniProgramPath)) {
                    // The && binds tighter than the ||. Logged-out users always get the mini
                    // program card, while logged-in users get it only when AdManager has it
                    // enabled.
                    if ((AccountManager.isLoggedIn() && AdManager.getInstance().isMiniProgramEnabled() || !AccountManager.isLoggedIn()) ) {
                        umMin = new UMMin(url);
                        umMin.setThumb(thumb);
                        umMin.setTitle(shareTitle);
                        umMin.setDescription(title);
                        if (AccountManager.isLoggedIn()) {
                            umMin.setUserName(AdManager.getInstance().getMiniProgramUserName());
                        } else {
                            // Logged-out users get this fixed user name literal, because the
                            // AdManager value is read only when logged in.
                            umMin.setUserName("MINI_PROGRAM_USER_NAME");
                        }

                        umMin.setPath(miniProgramPath);
                    }
                }
            }
        }

        // The web card is always built. It is used for every platform except SINA, and except
        // WeChat when umMin was created.
        UMWeb web = new UMWeb(url);
        web.setTitle(shareTitle);
        web.setDescription(title);
        web.setThumb(thumb);

        switch (platform) {
            case WEIXIN:
                if (umMin != null) {
                    new ShareAction(activity).withMedia(umMin)
                            .setPlatform(platform)
                            .setCallback(shareListener)
                            .share();
                } else {
                    new ShareAction(activity).withMedia(web)
                            .setPlatform(platform)
                            .setCallback(shareListener)
                            .share();
                }
                break;
            case WEIXIN_CIRCLE:
                new ShareAction(activity).withMedia(web)
                        .setPlatform(platform)
                        .setCallback(shareListener)
                        .share();
                break;
            case QQ:
                new ShareAction(activity).withMedia(web)
                        .setPlatform(platform)
                        .setCallback(shareListener)
                        .share();
                break;
            case SINA:
                new ShareAction(activity).withText(title + " 地址>>" + url)
                        .withMedia(thumb)
                        .setPlatform(platform)
                        .setCallback(shareListener)
                        .share();
                break;
            case QZONE:
                new ShareAction(activity).withMedia(web)
                        .setPlatform(platform)
                        .setCallback(shareListener)
                        .share();
                break;
        }
    }

    /**
     * Posts the streamer's suid through the encrypted JSON request. The reply's "intimate" JSON is
     * compared with the intimacy stored in the current room state. An empty reply, unparsable JSON
     * or no entered room leaves everything unchanged.
     */
    private void refreshIntimacy(RoomInfo roomInfo) {
        RequestUrl requestUrl = NetworkApi.reportShareLivebc();
        JSONObject jsonObject = new JSONObject();
        try {
            // If the put fails, the error is only printed, and the request is still sent with an
            // empty body.
            jsonObject.put("streamer_suid", roomInfo.streamer.suid);
        } catch (Exception e) {
            e.printStackTrace();
        }
        DuoHttpRequestFactory.newJsonRequest().asyncJsonPostEncrypt(requestUrl, jsonObject,
                new RemoteListener<JSONObject>() {
                    @Override
                    public void onRemoteStart() {

                    }

                    @Override
                    public void onRemoteResult(JSONObject jsonObject) {
                        if (jsonObject != null) {
                            String intimateJson = JsonUtils.getString(jsonObject, "intimate", "");
                            if (StringUtils.isEmpty(intimateJson)) {
                                return;
                            }
                            IntimateInfo intimateInfo = JsonUtils2.fromJson(intimateJson, IntimateInfo.class);
                            if (intimateInfo != null) {
                                EnterRoomInfo server = LivebcRoomState.getInstance().getEnterRoomInfo();
                                if (server != null) {
                                    // With no stored intimacy, the whole new value counts as the
                                    // increase and no IntimateChangeEvent is posted.
                                    int intimateIncrease = intimateInfo.intimate;
                                    IntimateInfo originIntimate = server.intimate;
                                    if (originIntimate != null) {
                                        intimateIncrease = intimateInfo.intimate - originIntimate.intimate;
                                        boolean needShowLevelUp = false;
                                        // A level-up shows only above level 3 and only when the
                                        // level rose: 3 to 4 shows it, 2 to 3 does not.
                                        if (intimateInfo.level > 3) {
                                            if (intimateInfo.level > originIntimate.level) {
                                                needShowLevelUp = true;
                                            }
                                        }
                                        server.intimate = intimateInfo;

                                        EventBus.post(new IntimateChangeEvent(needShowLevelUp));
                                    }
                                    // The new intimacy is stored whether or not an old value
                                    // existed.
                                    server.intimate = intimateInfo;
                                    // For example, going from 40 to 55 shows an increase of 15. A
                                    // zero or negative change shows no toast and posts no event.
                                    if (intimateIncrease > 0) {
                                        CustomToast.show(String.format("增加%s亲密值", intimateIncrease));
                                        EventBus.post(new IntimateIncreaseEvent());
                                    }
                                }
                            }
                        }
                    }
                }, new ErrorListener() {
                    // Network errors are dropped with no toast, so the share success toast is the
                    // only feedback.
                    @Override
                    public void onError(HttpError error) {

                    }
                });
    }

    public void shareLiveRoom(Activity activity, RoomInfo roomInfo, boolean areaShare) {
        if (activity == null || roomInfo == null) {
            CustomToast.show("分享失败");
            return;
        }

        // roomInfo.streamer must be non-null here. The URL carries the streamer suid and the live
        // broadcast id.
        String shareUrl = "https://live-share.example/bama/share/livebc/index.html?streamer=" + roomInfo.streamer.suid + "&id=" + roomInfo.livebc_id;

        Logger.debug("share_url", shareUrl);

        ShareBoardConfig config = new ShareBoardConfig();
        config.setMenuItemBackgroundShape(ShareBoardConfig.BG_SHAPE_NONE);

        new ShareAction(activity).setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE)
                .setShareboardclickCallback(new ShareBoardlistener() {
                    @Override
                    public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
                        // The chosen platform is passed through, and shareRoom is set only at this
                        // point.
                        shareRoomToMedia(activity, areaShare, roomInfo, shareUrl, share_media);
                    }
                }).open(config);
    }

    public void shareFeedPost(Activity activity, PostBean post) {
        if (activity == null || post == null) {
            CustomToast.show("分享失败");
            return;
        }

        String thumb = "";
        // getMedia() must return a non-null list. The first non-null entry supplies the thumbnail;
        // with none, the thumbnail stays empty.
        for (PostMediaBean media : post.getMedia()) {
            if (media != null) {
                thumb = media.getThumb();
                break;
            }
        }
        String nickName = "";
        if (post.getUser() != null) {
            nickName = post.getUser().getName();
        }

        String shareTitle = "点开有惊喜 " + post.getText();
        String shareUrl = NetworkApi.getSharePostUrl(post.getId());
        String shareContent = nickName + "发布了一个新动态。来自@" + DeviceInfo.APP_NAME;

        // Set before the board opens so that a successful share rewards this post. Clearing
        // shareRoom stops an earlier room share from taking the reward instead.
        lastSharedPost = post;
        shareRoom = null;

        // The callback runs when a platform is clicked, before sharing. It logs only when the post
        // has a user.
        showShareBoard(activity, shareTitle, shareContent, thumb, shareUrl, null, ShareType.Post, new ShareCallback() {
            @Override
            public void onShare() {
                if (post != null && post.getUser() != null) {
                    EventLogger.logPostShare(post.getId(), post.getUser().getSuid());
                }
            }
        });
    }

    public void sharePostMedia(Activity activity, PostMediaBean mediaBean) {
        if (activity == null || mediaBean == null) {
            CustomToast.show("分享失败");
            return;
        }

        String thumb = mediaBean.getThumb();

        String shareUrl = NetworkApi.getShareUrl(mediaBean.getType(), mediaBean.getId());
        String title = "点开有惊喜 " + mediaBean.getName();
        String desc;
        // Type 1 is treated as video for both the description and the logging. Any other type is
        // treated as an image.
        if (mediaBean.getType() == 1) {
            desc = "分享视频   “" + mediaBean.getName() + "”  来自  @" + DeviceInfo.APP_NAME + " ，快来看看吧！ ";
        } else {
            desc = "分享图片   “" + mediaBean.getName() + "”  来自  @" + DeviceInfo.APP_NAME + " ，快来看看吧！ ";
        }
        showShareBoard(activity, title, desc, thumb, shareUrl, null, ShareType.PostPic, new ShareCallback() {
            @Override
            public void onShare() {
                if (mediaBean != null) {
                    if (mediaBean.getType() == 1) {
                        EventLogger.logShareType2((int) mediaBean.getId(), "", mediaBean.getSuid());
                    } else {
                        EventLogger.logImageShare((int) mediaBean.getId(), mediaBean.getSuid());
                    }
                }
            }
        });
    }

    /**
     * Each platform click runs, in order, the optional callback, the share itself, and the
     * "event_share" analytics event tagged with the platform.
     */
    public void showShareBoard(Activity activity, String shareTitle, String shareText, String thumbImgUrl, String url, CommonBean videoBean, ShareType shareType, ShareCallback callback) {
        ShareBoardConfig config = new ShareBoardConfig();
        config.setMenuItemBackgroundShape(ShareBoardConfig.BG_SHAPE_NONE);

        new ShareAction(activity).setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE)
                .setShareboardclickCallback(new ShareBoardlistener() {
                    @Override
                    public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA platform) {
                        if (callback != null) {
                            callback.onShare();
                        }
                        shareVideoToMedia(activity, shareTitle, shareText, thumbImgUrl, url, platform, videoBean, shareType);
                        AnalyticsManager.Ins_Analytics.sendEvent("event_share", getPlatformTag(platform));

                    }
                })
                .open(config);
    }

    /**
     * A null platform makes shareVideoWithMedia open the share board.
     */
    public void shareVideo(Activity activity, CommonBean videoBean) {
        shareVideoWithMedia(activity, videoBean, null);
    }

    public void shareVideoWithMedia(Activity activity, CommonBean videoBean, SHARE_MEDIA platform) {
        if (activity == null || videoBean == null) {
            CustomToast.show("分享失败");
            return;
        }

        // The share URL is appended to this text below, so the description passed on ends with the
        // link.
        String shareDetail = "分享视频   “" + videoBean.mName + "”  来自  @" + DeviceInfo.APP_NAME + " ，快来看看吧！ ";
        String shareUrl = shareBaseUrl;
        if (videoBean.mResSrc == SourceType.Melnodex) {
            // Example: rid 123 appends "ddvid=123"; non-Melnodex sources without an .mp4 use
            // "ykvid=" plus the third-party id.
            shareUrl += "ddvid=" + videoBean.mRid;
        } else {
            if (!StringUtils.isEmpty(videoBean.mDUrl) && videoBean.mDUrl.endsWith(".mp4")) {
                shareUrl += "ddvid=" + videoBean.mRid;
            } else {
                shareUrl += "ykvid=" + videoBean.mThirdPartyId;
            }
        }

        // Sharing straight to a platform skips the "event_share" analytics event, which only the
        // board sends.
        if (platform == null) {
            showShareBoard(activity, videoBean.mName, shareDetail + shareUrl, videoBean.mImgUrl, shareUrl, videoBean, ShareType.Video, null);
        } else {
            shareVideoToMedia(activity, videoBean.mName, shareDetail + shareUrl, videoBean.mImgUrl, shareUrl, platform, videoBean, ShareType.Video);
        }
    }

    /**
     * Called once per platform click on the board, before the share starts. It does not report
     * whether the share succeeded.
     */
    public interface ShareCallback {
        void onShare();
    }

}
