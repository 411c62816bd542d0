/*
 * Records likes and video collections locally as preference strings of ids, each id followed by
 * "|", with one string per kind. hasPraised maps a type to its key and looks for the whole id.
 * praise appends the id, sends analytics and an action log, and posts a result event. collectVideo
 * toggles a video id in its string, may show VIP or questionnaire dialogs, posts CollectEvent and
 * passes the change to the cloud list.
 */
package com.melnodex.oldboy.ui.controller;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;

import com.melnodex.base.utils.CustomToast;
import com.melnodex.base.utils.PrefUtils;
import com.melnodex.common.util.StringUtils;
import com.melnodex.oldboy.App;
import com.melnodex.oldboy.advert.AdManager;
import com.melnodex.oldboy.base.logger.EventLogger;
import com.melnodex.oldboy.data.global.Constants;
import com.melnodex.oldboy.data.mgr.CloudListMgr;
import com.melnodex.oldboy.data.mgr.DataManager;
import com.melnodex.oldboy.data.mgr.UserManager;
import com.melnodex.oldboy.data.type.ResType;
import com.melnodex.oldboy.event.EventBus;
import com.melnodex.oldboy.event.model.CommentPraiseEvent;
import com.melnodex.oldboy.event.model.ImagePraiseEvent;
import com.melnodex.oldboy.event.model.PostPraiseEvent;
import com.melnodex.oldboy.event.model.PostPraiseResultEvent;
import com.melnodex.oldboy.event.model.CollectEvent;
import com.melnodex.oldboy.thirdparty.umeng.AnalyticsManager;
import com.melnodex.oldboy.ui.dialog.JoinQuestionnaireDialog;
import com.melnodex.oldboy.ui.dialog.VipRecommendDialog;

import java.util.HashMap;

/**
 * 点赞、收藏控制类
 */
public class PraiseController {
    private static final String PREF_POST_PRAISE_KEY = "pref_post_praise_ids"; // 动态点赞数据
    private static final String PREF_IMAGE_PRAISE_KEY = "pref_image_praise_ids"; // 图片，评论点赞数据
    public static final String PREF_VIDEO_LIKE_IDS = "pref_video_like_ids";// 收藏的视频id
    /**
     * Holds the same string as PREF_IMAGE_PRAISE_KEY, so both constants name one stored entry.
     */
    private static final String PREF_IMAGE_PRAISE_KEY_ALT = "pref_image_praise_ids";


    public static final int PRAISE = 1; //点赞

    public static final int DISS = 2; //踩

    public @interface PraiseType {

    }

    /**
     * 判断是否已经点过赞了
     */
    public static boolean hasPraised(@Constants.Flag int praiseType, int praisedId) {
        // An id of 0 is always reported as not praised.
        if (praisedId == 0) {
            return false;
        }

        String prefKey;

        switch (praiseType) {
            case 1: //动态点赞
                prefKey = PREF_POST_PRAISE_KEY;
                break;
            // Types 3 and 4 share one key, so an image set and a comment with the same id count as
            // a single praise.
            case 3: //图集点赞
            case 4: //评论点赞
                prefKey = PREF_IMAGE_PRAISE_KEY;
                break;
            case 2: //视频收藏
                prefKey = PREF_VIDEO_LIKE_IDS;
                break;
            default:
                return false;
        }
        String prefs = PrefUtils.getString(prefKey, "");

        if (StringUtils.isEmpty(prefs))
            return false;

        // id 以 "|" 分隔，按完整 id 匹配
        if (("|" + prefs).contains("|" + praisedId + "|")) {
            return true;
        }

        return false;
    }

    /**
     * 点赞
     */
    public static void praise(@Constants.Flag int praiseType, int praisedId, String title, int path, int pos) {
        // A repeat praise is refused with a toast, so an id is never appended twice through this
        // path.
        if (hasPraised(praiseType, praisedId)) {
            CustomToast.showMessage("您已经顶过了喔！");
            return;
        }
        PostPraiseResultEvent praiseResultEvent = null;

        String prefKey = "";
        // Only types 1, 3 and 4 build a result event; for any other type none is posted at the
        // end.
        switch (praiseType) {
            case 1: //动态点赞
                praiseResultEvent = new PostPraiseEvent(path, praisedId);
                prefKey = PREF_POST_PRAISE_KEY;
                break;
            case 3: //图集点赞
                praiseResultEvent = new ImagePraiseEvent(path, praisedId);
                prefKey = PREF_IMAGE_PRAISE_KEY;
                break;
            case 4: //评论点赞
                praiseResultEvent = new CommentPraiseEvent(path, praisedId);
                prefKey = PREF_IMAGE_PRAISE_KEY;
                break;
        }

        // Appends the id with a trailing "|", which is the format the lookup in hasPraised
        // expects.
        PrefUtils.putString(prefKey, PrefUtils.getString(prefKey, "") + praisedId + "|");

        String type = "other";
        switch (praiseType) {
            case 1:
                type = "postid";
                break;
            case 3:
                type = "picid";
                break;
            case 2:
                type = "vid";
                break;
            case 4:
                type = "cmtid";
                break;
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("type", type);

        AnalyticsManager.Ins_Analytics.sendEvent("event_praise", map);
        EventLogger.logAction(PRAISE, praiseType, praisedId, title, pos);
        if (praiseResultEvent != null) {
            EventBus.post(praiseResultEvent);
        }
    }


    /**
     * 收藏视频
     */
    public static boolean collectVideo(int vid, int pos, ResType resType) {
        // Returns false only when the collection limit blocks an add; every other path toggles the
        // video and returns true.
        boolean hasCollect = hasPraised(2, vid);
        AnalyticsManager.Ins_Analytics.sendEvent("event_video_collect", hasCollect ? "取消收藏" : "收藏");

        String likeIds = PrefUtils.getString(PREF_VIDEO_LIKE_IDS, "");
        // The limit check is skipped when removing, for VIP users, and when nothing is collected
        // yet; a VIP who adds may instead see the questionnaire if it is enabled and not joined.
        if (hasCollect || UserManager.getInstance().isVip() || StringUtils.isEmpty(likeIds)) {
            if (!hasCollect && UserManager.getInstance().isVip() && AdManager.getInstance().isQuestionnaireEnabled() && !PrefUtils.getBoolean("is_join_questionnaire", false)) {
                Activity context = App.getApp().getCurrentActivity();
                if (context instanceof FragmentActivity) {
                    JoinQuestionnaireDialog.newInstance()
                            .show(((FragmentActivity) context).getSupportFragmentManager(), "JoinQuestionnaireDialog");
                }
            }
        } else {
            // String.split drops trailing empty strings, so "5|7|" yields 2 entries. With 31 or
            // more stored ids the add is blocked; with 30 a 31st is still accepted.
            String[] collectArray = likeIds.split("\\|");
            Activity context = App.getApp().getCurrentActivity();
            if (collectArray.length > 30) {
                //收藏数超过30时弹窗，不再收藏
                new VipRecommendDialog(context, 100004).show();
                return false;
            } else if (DataManager.canShowNotFavoriteVipDialog()) {
                // This VIP dialog does not block; the collection still goes ahead.
                new VipRecommendDialog(context, 100003).show();
            }
        }

        // Removing vid 7 from "5|7|9|" gives "|5|7|9|", then "|5|9|", then "5|9|" after
        // substring(1); adding puts "7|" at the front, so the newest id comes first.
        likeIds = hasCollect ? ("|" + likeIds).replace("|" + vid + "|", "|").substring(1) : vid + "|" + likeIds;

        String toast = hasCollect ? "已取消收藏" : "已收藏";
        // Only plain video resources count toward the favourite video total, and only when added.
        if (resType == ResType.Video && !hasCollect) {
            DataManager.increaseFavoriteVideoCount();
        }

        CustomToast.show(toast);

        PrefUtils.putString(PREF_VIDEO_LIKE_IDS, likeIds);

        EventBus.post(new CollectEvent(!hasCollect, vid));

        //云端收藏
        CloudListMgr.getInstance().updateCollect(vid, pos, resType, hasCollect);
        return true;
    }
}
