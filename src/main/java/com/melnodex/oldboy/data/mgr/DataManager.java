/*
 * Stores per-install flags, counters and timestamps as key-value preferences through PrefUtils,
 * mostly as one static getter and setter or counter per key, with no state held in the class
 * itself. Daily limits store a millisecond stamp when something is shown or done. isSameDay then
 * compares that stamp's year and day-of-year with the current ones, so a stamp of 0 or -1 counts
 * as an earlier day. Some readers, such as isUpdateDialogShownToday, canShowNotificationDialog and
 * the today-watch getters, also reset a counter once the day has changed, so reading them can
 * write. Login data is a JSON copy of the user bean plus a flag, and the two are written and
 * cleared together.
 */
package com.melnodex.oldboy.data.mgr;

import com.melnodex.base.utils.PrefUtils;
import com.melnodex.oldboy.DeviceInfo;
import com.melnodex.oldboy.advert.AdManager;
import com.melnodex.oldboy.data.bean.UserBean;
import com.melnodex.oldboy.data.type.AddLotteryType;
import com.melnodex.oldboy.event.EventBus;
import com.melnodex.oldboy.event.model.LotteryTypeEvent;
import com.melnodex.oldboy.live.graphics.LiveConstants;
import com.melnodex.oldboy.log.Logger;
import com.melnodex.oldboy.utils.JsonUtils;

import com.melnodex.common.util.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class DataManager {

  public static boolean isVerifyPhoneNumber() {
    return PrefUtils.getBoolean("key_verify_phone_number", false);
  }

  public static void setVerifyPhoneNumber(boolean d) {
    PrefUtils.putBoolean("key_verify_phone_number", d);
  }

  /**
   * The ".wl" server tree is the test server, used while the test switch is on.
   */
  public static boolean useWlServer() {
    return isOpenTest();
  }

  /**
   * The notification permission is checked only while the server allows the dialog that asks
   * for it.
   */
  public static boolean shouldCheckNotification() {
    return AdManager.getInstance().getMaxNotificationDialogCount() > 0;
  }

  /**
   * 1 for a user whose first launch was today, otherwise 0.
   */
  public static int getUserType() {
    long first = getFirstOpenTime();
    // The stored default is -1, so a user with no first-open stamp is type 0.
    return first > 0 && isSameDay(first) ? 1 : 0;
  }

  public static void setOpenTest(boolean verify) {
    PrefUtils.putBoolean("key_open_test", verify);
  }

  public static boolean isOpenTest() {
    return PrefUtils.getBoolean("key_open_test", false);
  }

  public static List<String> getUploadTags() {
    // A null read means tags were never saved, so an order that depends on the app variant is used
    // instead. An empty saved string, which setUploadTags writes for an empty list, gives an empty
    // list rather than these defaults.
    String tags = PrefUtils.getString("key_upload_tags", null);
    if (tags == null) {
      if (AccountManager.isOldboy()) {
        tags = "广场舞|戏曲|太极|生活";
      } else if (AccountManager.isOpera()) {
        tags = "戏曲|广场舞|太极|生活";
      } else {
        tags = "太极|戏曲|广场舞||生活";
      }
    }
    if (!tags.isEmpty()) {
      // The pipe is escaped because split takes a regex. Empty text between two pipes becomes an
      // empty string element. The list from Arrays.asList is fixed-size, so callers cannot add to
      // it or remove from it.
      return Arrays.asList(tags.split("\\|"));
    }
    return new ArrayList<>();
  }

  public static void setTryVipSpeed() {
    PrefUtils.putBoolean("is_try_vip_speed", true);
  }

  public static boolean isTryVipSpeed() {
    return PrefUtils.getBoolean("is_try_vip_speed", false);
  }

  public static boolean isNeedRefreshPostList() {
    return PrefUtils.getBoolean("key_need_refresh_post_list", false);
  }

  public static void setNeedRefreshPostList(boolean n) {
    PrefUtils.putBoolean("key_need_refresh_post_list", n);
  }

  public static void addSingDuration(long dur) {
    // Accumulates rather than replaces: adding 30 to a stored 100 stores 130.
    dur += getSingDuration();
    PrefUtils.putLong("sing_duration", dur);
  }

  public static long getSingDuration() {
    return PrefUtils.getLong("sing_duration", 0);
  }

  public static void recordWatchOneVideo(long dur, long totalOneDay) {
    // Only a longer single watch replaces the stored value, so it holds the longest one-video
    // watch seen so far.
    if (dur > getWatchOneVideoDuration()) {
      PrefUtils.putLong("watch_one_video_duration", dur);
    }

    // totalOneDay is added to the running total whatever dur is, and each call counts as one play.
    long old = getWatchVideoTotalDuration();
    old = totalOneDay + old;
    setWatchVideoTotalDuration(old);
    PrefUtils.putInt("key_play_count", getPlayCount() + 1);
  }

  /**
   * The number of plays recorded by recordWatchOneVideo.
   */
  public static int getPlayCount() {
    return PrefUtils.getInt("key_play_count", 0);
  }

  public static void setWatchVideoTotalDuration(long d) {
    PrefUtils.putLong("watch_video_total_duration", d);
  }

  public static long getWatchVideoTotalDuration() {
    return PrefUtils.getLong("watch_video_total_duration", 0);
  }

  public static long getWatchOneVideoDuration() {
    return PrefUtils.getLong("watch_one_video_duration", 0);
  }

  public static void increaseFavoriteVideoCount() {
    int c = getFavoriteVideoCount();
    PrefUtils.putInt("favorite_video_count", c + 1);
  }

  public static int getFavoriteVideoCount() {
    return PrefUtils.getInt("favorite_video_count", 0);
  }

  public static void setLastShowPermissionDialogTime(long dur) {
    PrefUtils.putLong("last_show_permission_dialog_time", dur);
  }

  public static long getLastShowPermissionDialogTime() {
    return PrefUtils.getLong("last_show_permission_dialog_time", 0);
  }

  public static void setLastShowUpdateDialogTime() {
    PrefUtils.putLong("last_show_update_dialog_time", System.currentTimeMillis());
  }

  /**
   * True when the stored stamp has today's year and day-of-year. On a later day it also resets the
   * update cancel count to 0 as a side effect, so calling it changes state.
   */
  public static boolean isUpdateDialogShownToday() {
    // With no stamp, the default -1 falls on an earlier day, so the first call returns false and
    // sets the cancel count to 0.
    Long lastTime = PrefUtils.getLong("last_show_update_dialog_time", -1);
    Date lastShowTime = new Date();
    Date lastUpdateTime = new Date(lastTime);
    String lastShowDay = String.format("%1$tY%1$tj", lastShowTime); // year and day of year
    String lastUpdateDay = String.format("%1$tY%1$tj", lastUpdateTime); // year and day of year
    boolean isUpdate = true;
    try {
      int lastShowDayInt = Integer.parseInt(lastShowDay);
      int lastUpdateDayInt = Integer.parseInt(lastUpdateDay);
      int lastDiffDay = lastShowDayInt - lastUpdateDayInt;
      if (lastDiffDay < 1) {
        isUpdate = true;
      } else {
        setUpdateCancelCount(0);
        isUpdate = false;
      }
    } catch (Exception e) {
      // If parsing fails, the dialog is treated as not shown today and the cancel count is left as
      // it is.
      isUpdate = false;
    }
    return isUpdate;
  }

  public static void setLastShowVipExpiredDialogTime() {
    PrefUtils.putLong("last_show_vip_expired_dialog", System.currentTimeMillis());
  }

  public static boolean canShowVipExpiredDialog() {
    Long lastTime = PrefUtils.getLong("last_show_vip_expired_dialog", 0);
    // A never-stored stamp reads as 0, an earlier day, so the dialog may show.
    return !isSameDay(lastTime);
  }

  public static boolean isCloseAd() {
    return PrefUtils.getBoolean("key_close_ad", false);
  }

  public static void setCloseAd(boolean b) {
    PrefUtils.putBoolean("key_close_ad", b);
  }

  public static long getFirstOpenTime() {
    return PrefUtils.getLong("first_open_time", -1);
  }

  public static void saveFirstOpenTime(long time) {
    PrefUtils.putLong("first_open_time", time);
  }

  public static void saveCurrentTime(long time) {
    PrefUtils.putLong("saved_current_time", time);
  }

  public static void saveInstallTime(long time) {
    String val = getCurrentInstallTime();
    // The stored value is the version code, an underscore and the time. It is rewritten only when
    // nothing is stored or the current version code is not a substring of it, so it keeps the
    // first install time seen for each version.
    if (StringUtils.isEmpty(val) || !val.contains(DeviceInfo.VERSION_CODEV2)) {
      PrefUtils.putString("current_install_time", DeviceInfo.VERSION_CODEV2 + "_" + time);
    }
    // Unlike the install stamp, saved_current_time is overwritten on every call.
    saveCurrentTime(time);
  }

  public static String getCurrentInstallTime() {
    return PrefUtils.getString("current_install_time", "");
  }

  public static Long getSavedCurrentTime() {
    return PrefUtils.getLong("saved_current_time", 0);
  }

  public static void saveAppForegroundTime(long foreTime) {
    // Adds this session's foreground time to the stored total and logs the part, the old total and
    // the new total.
    Logger.debug("saveAppForegroundTime", "this_time:" + foreTime);

    long allTime = getAppForegroundTime();
    Logger.debug("saveAppForegroundTime", "all_time:" + allTime);

    allTime += foreTime;

    Logger.debug("saveAppForegroundTime", "new_all_time:" + allTime);
    PrefUtils.putLong("app_foreground_time", allTime);
  }

  public static long getAppForegroundTime() {
    return PrefUtils.getLong("app_foreground_time", 0);
  }

  public static String getAreaEgg() {
    return PrefUtils.getString("area_egg", "");
  }

  public static void setAreaEgg(String country) {
    PrefUtils.putString("area_egg", country);
  }

  public static void resetTodayWatchLbcDuration() {
    PrefUtils.putLong("today_watch_lbc_duration", 0);
  }

  public static void addWatchLbcDuration(long dur) {
    // A stamp from an earlier day starts a fresh day: the duration becomes just dur and the prize
    // count returns to 0. No prize is checked on that call, even if dur alone is over the
    // threshold.
    if (!isSameDay(PrefUtils.getLong("update_watch_lbc_time", 0))) {
      PrefUtils.putLong("today_watch_lbc_duration", dur);
      PrefUtils.putInt("today_watch_lbc_prize_count", 0);
    } else {
      long old = PrefUtils.getLong("today_watch_lbc_duration", 0);
      old = old + dur;
      // The check is strictly greater, so reaching exactly MIN_WATCH_LBC_TIME does not count. On
      // crossing it, one prize is added, the duration restarts at 0 so any excess is dropped, and
      // a sticky lottery event is posted.
      if (old > LiveConstants.MIN_WATCH_LBC_TIME) {
        PrefUtils.putInt("today_watch_lbc_prize_count",
            PrefUtils.getInt("today_watch_lbc_prize_count", 0) + 1);
        PrefUtils.putLong("today_watch_lbc_duration", 0);
        EventBus.postSticky(new LotteryTypeEvent(AddLotteryType.watchlbc));
      } else {
        PrefUtils.putLong("today_watch_lbc_duration", old);
      }
    }

    // The stamp is written last on every call so that the next call's same-day check sees today.
    PrefUtils.putLong("update_watch_lbc_time", System.currentTimeMillis());
  }

  public static void recordGiftSent() {
    // The first gift on a new day starts the count at 1 rather than adding to the earlier day's
    // count.
    if (isSameDay(PrefUtils.getLong("last_send_gift_time", 0))) {
      PrefUtils.putInt("today_send_gift_count",
          PrefUtils.getInt("today_send_gift_count", 0) + 1);
    } else {
      PrefUtils.putInt("today_send_gift_count", 1);
    }
    PrefUtils.putLong("last_send_gift_time", System.currentTimeMillis());
  }

  public static int getTodaySendGiftCount() {
    // A count left from an earlier day reads as 0 but is not cleared here.
    if (!isSameDay(PrefUtils.getLong("last_send_gift_time", 0))) {
      return 0;
    }
    return PrefUtils.getInt("today_send_gift_count", 0);
  }

  public static long getTodayWatchLbcDuration() {
    // Clears an earlier day's duration on read but leaves update_watch_lbc_time alone, so the
    // stamp still marks that earlier day until addWatchLbcDuration runs.
    if (!isSameDay(PrefUtils.getLong("update_watch_lbc_time", 0))) {
      PrefUtils.putLong("today_watch_lbc_duration", 0);
    }
    return PrefUtils.getLong("today_watch_lbc_duration", 0);
  }

  public static int getTodayWatchLbcPrizeCount() {
    // The same reset-on-read applies to the prize count, checked against the same stamp.
    if (!isSameDay(PrefUtils.getLong("update_watch_lbc_time", 0))) {
      PrefUtils.putInt("today_watch_lbc_prize_count", 0);
    }
    return PrefUtils.getInt("today_watch_lbc_prize_count", 0);
  }

  public static void increaseDownVideoCount() {
    int c = getDownVideoCount();
    PrefUtils.putInt("down_video_count", c + 1);
  }

  public static int getDownVideoCount() {
    return PrefUtils.getInt("down_video_count", 0);
  }

  public static void setLastPrizeCommentTime() {
    long dur = System.currentTimeMillis();
    PrefUtils.putLong("last_prize_comment_time", dur);
  }

  public static void setLastPrizePraiseTime() {
    long dur = System.currentTimeMillis();
    PrefUtils.putLong("last_prize_praise_time", dur);
  }

  public static boolean isCommentPrizedToday() {
    long lastTime = PrefUtils.getLong("last_prize_comment_time", 0);
    return isSameDay(lastTime);
  }

  public static boolean isPraisePrizedToday() {
    long lastTime = PrefUtils.getLong("last_prize_praise_time", 0);
    return isSameDay(lastTime);
  }

  public static boolean isReportUserApp() {
    return PrefUtils.getBoolean("key_report_user_app", false);
  }

  public static void setUploadTags(List<String> tags) {

    StringBuilder builder = new StringBuilder();
    // Joins with "|" so getUploadTags can split the string back. A tag that itself contains "|"
    // comes back as two tags.
    for (String str : tags) {
      if (builder.length() != 0) {
        builder.append("|");
      }
      builder.append(str);
    }
    String tagstr = builder.toString();
    PrefUtils.putString("key_upload_tags", tagstr);
  }

  public static void setUploadLastTime(long time) {
    PrefUtils.putLong("key_upload_last_time", time);
  }

  public static long getUploadLastTime() {
    return PrefUtils.getLong("key_upload_last_time", 0);
  }

  public static void setUploadPath(String path) {
    PrefUtils.putString("key_upload_path", path);
  }

  public static String getUploadPath() {
    return PrefUtils.getString("key_upload_path", "");
  }

  public static void increaseAppLaunchCount() {
    int c = getAppLaunchCount();
    PrefUtils.putInt("key_app_launch_cnt", c + 1);
  }

  public static int getAppLaunchCount() {
    return PrefUtils.getInt("key_app_launch_cnt", 0);
  }

  public static void increaseNotificationDialogCount() {
    int c = getNotificationDialogCount();
    PrefUtils.putInt("show_notification_dialog_count", c + 1);
  }

  public static int getNotificationDialogCount() {
    return PrefUtils.getInt("show_notification_dialog_count", 0);
  }

  public static void setLastNotFavoriteVipDialogTime(long time) {
    PrefUtils.putLong("last_not_favorite_vip_dialog_time", time);
  }

  public static boolean canShowNotFavoriteVipDialog() {
    // A never-stored stamp reads as 0, so the dialog may show. Each can-show check below works the
    // same way on its own key.
    Long lastTime = PrefUtils.getLong("last_not_favorite_vip_dialog_time", 0);
    return !isSameDay(lastTime);
  }

  public static void setLastNotDownVipDialogTime(long time) {
    PrefUtils.putLong("last_not_down_vip_dialog_time", time);
  }

  public static boolean canShowNotDownVipDialog() {
    Long lastTime = PrefUtils.getLong("last_not_down_vip_dialog_time", 0);
    return !isSameDay(lastTime);
  }

  public static void setLastNotToastTime(long time) {
    PrefUtils.putLong("last_not_toast_time", time);
  }

  public static boolean canShowToast() {
    Long lastTime = PrefUtils.getLong("last_not_toast_time", 0);
    return !isSameDay(lastTime);
  }

  public static boolean canShowQuestionnaireDialog() {
    // With the default 0 stamp, the questionnaire can show.
    Long lastTime = PrefUtils.getLong("questionnaire_dialog_show_time", 0);
    return !isSameDay(lastTime);
  }

  public static void setLastShowNotificationDialogTime() {
    PrefUtils.putLong("lash_show_notification_dialog_time", System.currentTimeMillis());
  }

  public static boolean canShowNotificationDialog() {
    Long lastTime = PrefUtils.getLong("lash_show_notification_dialog_time", -1);
    int count = getNotificationDialogCount();
    int maxCount = AdManager.getInstance().getMaxNotificationDialogCount();
    // A server maximum of 0 or less turns the dialog off before any date check.
    if (maxCount <= 0) {
      return false;
    }

    Date lastShowTime = new Date();
    Date lastUpdateTime = new Date(lastTime);
    String lastShowDay = String.format("%1$tY%1$tj", lastShowTime); // year and day of year
    String lastUpdateDay = String.format("%1$tY%1$tj", lastUpdateTime); // year and day of year
    try {
      int lastShowDayInt = Integer.parseInt(lastShowDay);
      int lastUpdateDayInt = Integer.parseInt(lastUpdateDay);
      int lastDiffDay = lastShowDayInt - lastUpdateDayInt;
      // On a new day the count is reset and true is returned before the count is compared, so the
      // first check each day allows the dialog. This also holds when no stamp is stored, since -1
      // reads as an earlier day.
      if (lastDiffDay >= 1) {
        // a new day starts the count again
        PrefUtils.putInt("show_notification_dialog_count", 0);
        return true;
      }
    } catch (Exception e) {
      // A parse failure resets the count but still returns false.
      PrefUtils.putInt("show_notification_dialog_count", 0);
      return false;
    }
    // On the same day the dialog is allowed while the shown count is below the maximum: with a
    // maximum of 2 and a count of 2 the result is false.
    return count < maxCount;
  }

  public static boolean isFirstDetectEarphoneInsert() {
    return PrefUtils.getBoolean("key_first_detect_earphone_insert", true);
  }

  public static void setFirstDetectEarphoneInsert(boolean first) {
    PrefUtils.putBoolean("key_first_detect_earphone_insert", first);
  }

  /**
   * The year and day-of-year of now and of the given time are compared together. The result is
   * true whenever today's value is not greater than the stamp's.
   */
  public static boolean isSameDay(long lastPrizeTime) {
    boolean isSameDay;
    Date lastPrizeDate = new Date();
    // Each value becomes a seven-digit number, the four-digit year followed by the zero-padded day
    // of year. Because the year comes first, a later day always gives a larger number, even across
    // a change of year.
    Date currentDate = new Date(lastPrizeTime);
    String lastPrizeDay = String.format("%1$tY%1$tj", lastPrizeDate); // year and day of year
    String currentDay = String.format("%1$tY%1$tj", currentDate); // year and day of year
    try {
      int lastShowDayInt = Integer.parseInt(lastPrizeDay);
      int lastUpdateDayInt = Integer.parseInt(currentDay);
      int lastDiffDay = lastShowDayInt - lastUpdateDayInt;
      if (lastDiffDay < 1) {
        isSameDay = true;
      } else {
        isSameDay = false;
      }
    } catch (Exception e) {
      isSameDay = false;
    }
    return isSameDay;
  }

  public static void setLastSubscribeMsgId(int msgId) {
    PrefUtils.putInt("last_subscribe_msg_id", msgId);
  }

  public static int getLastSubscribeMsgId() {
    return PrefUtils.getInt("last_subscribe_msg_id", 0);
  }

  public static boolean isShowSubscribeTipDialog() {
    return PrefUtils.getBoolean("should_show_subscribe_tip_dialog", true);
  }

  public static void setShouldShowSubscribeTipDialog(boolean b) {
    PrefUtils.putBoolean("should_show_subscribe_tip_dialog", b);
  }

  public static void saveLoginInfo(UserBean userBean) {
    // A null bean is ignored and any earlier login stays in place.
    if (userBean == null) {
      return;
    }
    String ui = JsonUtils.toJson(userBean);
    // isLoggedIn reads only the flag, and getLoginInfo returns the JSON as a raw string.
    PrefUtils.putBoolean("loginFlag", true);
    PrefUtils.putString("loginInfo", ui);
  }

  public static boolean isLoggedIn() {
    return PrefUtils.getBoolean("loginFlag", false);
  }

  public static String getLoginInfo() {
    return PrefUtils.getString("loginInfo", "");
  }

  public static void clearLoginData() {
    // The phone-verification flag is also removed, so isVerifyPhoneNumber falls back to false
    // after logout.
    PrefUtils.remove("loginFlag");
    PrefUtils.remove("loginInfo");
    PrefUtils.remove("key_verify_phone_number");
  }

  public static void setUpdateCancelCount(int cnt) {
    PrefUtils.putInt("key_update_cancel_cnt", cnt);
  }

  public static int getUpdateCancelCount() {
    return PrefUtils.getInt("key_update_cancel_cnt", 0);
  }

  public static void increaseUpdateUploadTimes() {
    PrefUtils.putInt("update_upload_times", PrefUtils.getInt("update_upload_times", 0) + 1);
  }

  public static int getUpdateUploadTimes() {
    return PrefUtils.getInt("update_upload_times", 0);
  }

  public static void setUpdateVersion(String version) {
    PrefUtils.putString("key_update_version", version);
  }

  public static String getUpdateVersion() {
    return PrefUtils.getString("key_update_version", "");
  }

  public static void setWatchSmallVideoCount(int cnt) {
    // Keeps only the highest count reported; a lower cnt is ignored.
    if (cnt > PrefUtils.getInt("watch_small_video_count", 0)) {
      PrefUtils.putInt("watch_small_video_count", cnt);
    }
  }

  public static int getWatchSmallVideoCount() {
    return PrefUtils.getInt("watch_small_video_count", 0);
  }

  public static void setWatchSmallVideoDuration(long dur) {
    long d = PrefUtils.getLong("watch_small_video_duration", 0);
    // Keeps only the longest duration reported, in the same way.
    if (dur > d) {
      PrefUtils.putLong("watch_small_video_duration", dur);
    }
  }

  public static long getWatchSmallVideoDuration() {
    return PrefUtils.getLong("watch_small_video_duration", 0);
  }

  public static long getLastPermissionDialogTime() {
    // These aliases use the same keys as the longer-named methods, so each pair reads what the
    // other wrote.
    return getLastShowPermissionDialogTime();
  }

  public static void setLastPermissionDialogTime(long time) {
    setLastShowPermissionDialogTime(time);
  }

  public static int getLaunchCount() {
    return getAppLaunchCount();
  }

  /**
   * The "not today" stamp of the VIP dialog shown on closing an ad, read by canShowToast.
   */
  public static void setVipAdTipTime(long time) {
    setLastNotToastTime(time);
  }

  public static void setAppExited(boolean exited) {
    PrefUtils.putBoolean("key_app_exited", exited);
  }

  public static boolean useDarkCloseButton() {
    return PrefUtils.getBoolean("key_dark_close_button", false);
  }

}
