/*
 * Holds the signed-in user's profile in the static USER_DATA, which is parsed from DataManager's
 * saved login JSON when the singleton is built and written back through saveUserData. Most queries
 * check USER_DATA for null and return a default, while isLoggedIn also needs
 * DataManager.isLoggedIn(). The live room profile (CreateRoomInfo) hangs off USER_DATA, and
 * several room setters also save it as JSON under "local_streamer_room_info", which loadRoomInfo
 * reads back while the "is_first_push" preference is true. Follow and subscribe changes update
 * counts and id lists, persist them and post LoginStateEvent(false), and logout clears the state
 * and posts LogoutEvent.
 */
package com.melnodex.oldboy.data.mgr;

import android.text.TextUtils;

import com.melnodex.common.util.CollectionUtils;
import com.melnodex.common.util.NumberUtils;
import com.melnodex.base.utils.PrefUtils;
import com.melnodex.componentbase.chat.ChatComponent;
import com.melnodex.oldboy.liveroom.VideoCacheMgr;
import com.melnodex.oldboy.data.bean.MobileFeeOrder;
import com.melnodex.oldboy.data.bean.UserBean;
import com.melnodex.oldboy.data.bean.UserWithdrawData;
import com.melnodex.oldboy.data.bean.VipInfoBean;
import com.melnodex.oldboy.event.EventBus;
import com.melnodex.oldboy.event.model.LoginStateEvent;
import com.melnodex.oldboy.event.model.LogoutEvent;
import com.melnodex.oldboy.live.roomutil.commondef.CreateRoomInfo;
import com.melnodex.oldboy.push.PushHelper;
import com.melnodex.oldboy.utils.JsonUtils;
import com.melnodex.oldboy.utils.JsonUtils2;
import com.melnodex.oldboy.utils.PhoneLoginUtils;
import com.melnodex.oldboy.utils.SharedPrefsUtil;
import com.google.gson.Gson;

import com.melnodex.common.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户信息类
 */
public class UserManager {
    /**
     * Created lazily by getInstance under a class lock with a check before and after locking.
     */
    private static  UserManager sInstance;
    /**
     * Kept in memory only; nothing here persists or clears it.
     */
    private String userTag;
    private boolean isLoginPending;

    /**
     * Shared by every caller and reachable directly because it is public; null before a successful
     * load and after logout.
     */
    public static UserBean USER_DATA;
    private boolean hasNewMessages = false;
    private boolean isRecordingActive = false;
    /**
     * In-memory only: set through setMobileFeeOrder and never written to preferences.
     */
    public MobileFeeOrder mobileFeeOrder;
    private long lastSyncTime = 0;

    /**
     * The first call runs the constructor, which loads USER_DATA from saved login data, so later
     * calls see an already loaded profile.
     */
    public static UserManager getInstance() {
        if (sInstance == null) {
            synchronized (UserManager.class) {
                if (sInstance == null) {
                    sInstance = new UserManager();
                }
            }
        }
        return sInstance;
    }

    private UserManager() {
        mobileFeeOrder = null;
        // Loading here means USER_DATA is filled before getInstance returns for the first time.
        loadUserData();
    }

    public boolean isFollowing(final int targetUserId) {
        // The short-circuit keeps a null USER_DATA from being touched; the followee list itself is
        // used without a null check, and the int is boxed to match Integer elements.
        return isLoggedIn() && USER_DATA.getAll_followees().contains(targetUserId);
    }

    public boolean isSelf(final int targetId) {
        // The targetId > 0 guard matters because getSuid returns 0 when logged out, so an id of 0
        // would otherwise match.
        return targetId > 0 && getSuid() == targetId;
    }

    /**
     * Either a matching positive id or a matching non-empty token counts; when logged out getSuid
     * is 0 and getUtoken is "", and both are rejected by the guards, so nothing matches.
     */
    public boolean isCurrentUser(final int targetUserId, final String targetUtoken) {
        if (targetUserId > 0 && getSuid() == targetUserId) {
            return true;
        }
        if (!TextUtils.isEmpty(targetUtoken) && targetUtoken.equals(getUtoken())) {
            return true;
        }
        return false;
    }

    public boolean isUser(UserBean user) {
        return user != null && isCurrentUser(user.getSuid(), user.getUtoken());
    }

    public boolean isStreamer() {
        // Only the value 1 counts as a streamer; any other value is false.
        return USER_DATA != null && USER_DATA.getStreamer() == 1;
    }

    public boolean isPlaceholder() {
        return false;
    }

    /**
     * The stored login flag alone is not enough, since USER_DATA stays null when parsing the saved
     * login JSON failed.
     */
    public boolean isLoggedIn() {
        return DataManager.isLoggedIn() && USER_DATA != null;
    }

    // type: 1000 admins, 1001 mute, 1002 blocked, 1003 kickout
    public boolean isInRoomList(int suid, int type) {
        // Any type other than 1001–1003, such as 1000 or 5, falls through to the admins list; a
        // missing profile or list gives false.
        if (USER_DATA != null) {
            CreateRoomInfo info = USER_DATA.getLivebc_room_profile();
            if (info == null) {
                return false;
            }
            List<Integer> list = info.admins;
            switch (type) {
                case 1001:
                    list = info.mute;
                    break;
                case 1002:
                    list = info.blocked;
                    break;
                case 1003:
                    list = info.kickout;
            }
            if (list != null) {
                return list.contains(suid);
            }
        }
        return false;
    }

    public boolean isSubscribed(int targetId) {
        // Same pattern as isFollowing; the subscribe list must be non-null once logged in.
        return isLoggedIn() && USER_DATA.getAll_subscribe().contains(targetId);
    }

    public boolean isUploaderVerified() {
        if (USER_DATA == null) {
            return false;
        }
        return USER_DATA.isUploaderVerified();
    }

    public boolean isVip() {
        if (USER_DATA == null) {
            return false;
        }
        return USER_DATA.isVip();
    }

    public boolean isWebUploader() {
        return USER_DATA != null && USER_DATA.getIsWebUploader();
    }

    /**
     * If parsing throws, USER_DATA keeps its previous value; if it returns null while the flag is
     * set, the next call throws a NullPointerException, so USER_DATA stays null. Either way the
     * exception is printed and swallowed.
     */
    public void loadUserData() {
        try {
            USER_DATA = JsonUtils.fromJson(DataManager.getLoginInfo(), UserBean.class);

            if (SharedPrefsUtil.getBoolean2("is_first_push", true)) {
                // With the "is_first_push" preference true, which is also the default when it is
                // absent, the room profile from login data is replaced by the locally saved one or
                // by an empty CreateRoomInfo.
                USER_DATA.setLivebc_room_profile(loadRoomInfo());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void saveRoomInfo(CreateRoomInfo roomInfo) {
        // Writes nothing when the flag is false or roomInfo is null; loadRoomInfo reads the JSON
        // back with JsonUtils2.
        if (SharedPrefsUtil.getBoolean2("is_first_push", true) && roomInfo != null) {
            Gson gson = new Gson();
            String json = gson.toJson(roomInfo);
            SharedPrefsUtil.putString("local_streamer_room_info", json);
        }
    }

    public void saveUserData(UserBean user) {
        try {
            // USER_DATA is assigned before persisting, so the in-memory profile changes even if
            // DataManager.saveLoginInfo throws.
            USER_DATA = user;
            DataManager.saveLoginInfo(user);

            // Unlike loadUserData, this only fills a missing room profile and keeps one that the
            // passed user already carries.
            if (SharedPrefsUtil.getBoolean2("is_first_push", true) && USER_DATA.getLivebc_room_profile() == null) {
                USER_DATA.setLivebc_room_profile(loadRoomInfo());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void logout() {
        ChatComponent.Ins.service().logout();

        // Memory is cleared before the persisted login data, so isLoggedIn is false from here on;
        // the saved "local_streamer_room_info" entry is left in place.
        USER_DATA = null;
        DataManager.clearLoginData();
        VideoCacheMgr.getInstance().logout();
        PushHelper.removeAccountAlias();
        PhoneLoginUtils.getInstance().releaseAuth();
        HistoryDataMgr.getInstance().clearLocal();
        PrefUtils.putString("pref_video_like_ids", "");
        // Posted last, so listeners run after the profile, login data, cache, push alias and
        // history have all been cleared.
        EventBus.post(new LogoutEvent());
    }

    public void addFollowee(int targetUserId) {
        if (isLoggedIn()) {
            try {
                // The count rises on every call, even when targetUserId is already in the list;
                // the clamp keeps it non-negative, e.g. a stored -3 becomes -2 and is saved as 0.
                int c = USER_DATA.getFollowee_count() + 1;
                USER_DATA.setFollowee_count(c > 0 ? c : 0);

                if (!USER_DATA.getAll_followees().contains(targetUserId)) {
                    USER_DATA.getAll_followees().add(targetUserId);
                }
                saveUserData(USER_DATA);
                // Posted after saveUserData, so listeners read the updated count and list.
                EventBus.post(new LoginStateEvent(false));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void removeFollowee(int targetUserId) {
        if (isLoggedIn()) {
            try {
                // The count drops even if the id was not followed; from 0 it gives -1, which the
                // clamp turns back to 0.
                int c = USER_DATA.getFollowee_count() - 1;
                USER_DATA.setFollowee_count(c > 0 ? c : 0);
                // Boxing makes this remove by value; remove(int) would treat the user id as a list
                // index.
                USER_DATA.getAll_followees().remove(Integer.valueOf(targetUserId));

                saveUserData(USER_DATA);
                EventBus.post(new LoginStateEvent(false));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void addSubscribe(int targetId) {
        if (isLoggedIn()) {
            try {
                // Same counting rules as addFollowee, applied to subscriptions.
                int c = USER_DATA.getSubscribe_count() + 1;
                USER_DATA.setSubscribe_count(c > 0 ? c : 0);

                if (!USER_DATA.getAll_subscribe().contains(targetId)) {
                    USER_DATA.getAll_subscribe().add(targetId);
                }
                saveUserData(USER_DATA);
                EventBus.post(new LoginStateEvent(false));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void removeSubscribe(int targetId) {
        if (isLoggedIn()) {
            try {
                // Clamped as in removeFollowee, so a count of 0 stays 0.
                int c = USER_DATA.getSubscribe_count() - 1;
                USER_DATA.setSubscribe_count(c > 0 ? c : 0);
                // Boxed so the id is removed by value rather than by index.
                USER_DATA.getAll_subscribe().remove(Integer.valueOf(targetId));

                saveUserData(USER_DATA);
                EventBus.post(new LoginStateEvent(false));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void updateMsgId(final int newMsgId) {
        // Sets the used and newest ids to the same value, which records that every message up to
        // newMsgId has been seen, then persists it.
        if (isLoggedIn()) {
            USER_DATA.setUsed_msg_id(newMsgId);
            USER_DATA.setNewest_msg_id(newMsgId);
            saveUserData(USER_DATA);
        }
    }

    public void updateSysMsgId(final long newMsgId) {
        // Same as updateMsgId but for the long system message ids.
        if (isLoggedIn()) {
            USER_DATA.setNewest_sys_msg_id(newMsgId);
            USER_DATA.setUsed_sys_msg_id(newMsgId);
            saveUserData(USER_DATA);
        }
    }

    public void setUserTag(final String tag) {
        userTag = tag;
    }

    public int getAdminCount() {
        // Returns 0 when there is no user, no room profile or no admins list.
        if (USER_DATA != null) {
            CreateRoomInfo info = USER_DATA.getLivebc_room_profile();
            if (info == null) {
                return 0;
            }
            List<Integer> list = info.admins;
            if (list != null) {
                return list.size();
            }
        }
        return 0;
    }

    public String getFrom() {
        if (USER_DATA != null) {
            return USER_DATA.getFrom();
        }
        return null;
    }

    public String getGroupName() {
        if (USER_DATA != null && USER_DATA.getLivebc_room_profile() != null) {
            return USER_DATA.getLivebc_room_profile().groupName;
        }
        return null;
    }

    public int getGrade() {
        if (USER_DATA != null) {
            return USER_DATA.getGrade();
        }
        return -1;
    }

    public String getAvatarUrl() {
        // The icon is preferred; picurl is used only when icon is empty, and the result may still
        // be empty.
        if (USER_DATA != null) {
            String avatarUrl = USER_DATA.getIcon();
            if (StringUtils.isEmpty(avatarUrl)) {
                avatarUrl = USER_DATA.getPicurl();
            }
            return avatarUrl;
        }
        return null;
    }

    public String getName() {
        if (USER_DATA != null) {
            return USER_DATA.getName();
        }
        return null;
    }

    public int getSuid() {
        // Returns 0 whenever isLoggedIn is false, even if USER_DATA is still set; getSuidText, by
        // contrast, checks only USER_DATA.
        return isLoggedIn() ? USER_DATA.getSuid() : 0;
    }

    public String getSuidText() {
        if (USER_DATA != null) {
            return NumberUtils.format(USER_DATA.getSuid());
        }
        return null;
    }

    public UserWithdrawData getWithdrawWechat() {
        if (USER_DATA != null) {
            return USER_DATA.getWithdraw_wechat();
        }
        return null;
    }

    public String getUserTag() {
        return userTag;
    }

    // 2 unless the saved resolution is "super" or there is no room profile, then 3
    public int getVideoQuality() {
        // A resolution of null also gives 2, because "super".equals(null) is false; only "super"
        // or a missing user or profile gives 3.
        if (USER_DATA != null && USER_DATA.getLivebc_room_profile() != null
                && !"super".equals(USER_DATA.getLivebc_room_profile().resolution)) {
            return 2;
        }
        return 3;
    }

    /**
     * Creates a room profile when none exists, so the intro is never dropped, then saves the
     * profile locally through saveRoomInfo, which depends on the flag.
     */
    public void setRoomIntro(String desc) {
        if (USER_DATA != null) {
            if (USER_DATA.getLivebc_room_profile() != null) {
                USER_DATA.getLivebc_room_profile().roomIntro = desc;
            } else {
                CreateRoomInfo info = new CreateRoomInfo();
                info.roomIntro = desc;
                USER_DATA.setLivebc_room_profile(info);
            }
            saveRoomInfo(USER_DATA.getLivebc_room_profile());
        }
    }

    /**
     * Same create-then-save pattern as setRoomIntro.
     */
    public void setAnonymous(boolean anonymous) {
        if (USER_DATA != null) {
            if (USER_DATA.getLivebc_room_profile() != null) {
                USER_DATA.getLivebc_room_profile().anonymous = anonymous;
            } else {
                CreateRoomInfo info = new CreateRoomInfo();
                info.anonymous = anonymous;
                USER_DATA.setLivebc_room_profile(info);
            }
            saveRoomInfo(USER_DATA.getLivebc_room_profile());
        }
    }

    /**
     * Same create-then-save pattern as setRoomIntro.
     */
    public void setLiveOrientation(String liveOrientation) {
        if (USER_DATA != null) {
            if (USER_DATA.getLivebc_room_profile() != null) {
                USER_DATA.getLivebc_room_profile().liveOrientation = liveOrientation;
            } else {
                CreateRoomInfo info = new CreateRoomInfo();
                info.liveOrientation = liveOrientation;
                USER_DATA.setLivebc_room_profile(info);
            }
            saveRoomInfo(USER_DATA.getLivebc_room_profile());
        }
    }

    /**
     * Same create-then-save pattern as setRoomIntro.
     */
    public void setRoomTitle(String title) {
        if (USER_DATA != null) {
            if (USER_DATA.getLivebc_room_profile() != null) {
                USER_DATA.getLivebc_room_profile().roomTitle = title;
            } else {
                CreateRoomInfo info = new CreateRoomInfo();
                info.roomTitle = title;
                USER_DATA.setLivebc_room_profile(info);
            }
            saveRoomInfo(USER_DATA.getLivebc_room_profile());
        }
    }

    /**
     * Same create-then-save pattern as setRoomIntro.
     */
    public void setRoomCover(String cover) {
        if (USER_DATA != null) {
            if (USER_DATA.getLivebc_room_profile() != null) {
                USER_DATA.getLivebc_room_profile().roomCover = cover;
            } else {
                CreateRoomInfo info = new CreateRoomInfo();
                info.roomCover = cover;
                USER_DATA.setLivebc_room_profile(info);
            }
            saveRoomInfo(USER_DATA.getLivebc_room_profile());
        }
    }

    /**
     * Sets the value that getVideoQuality compares with "super", then saves the profile locally.
     */
    public void setResolution(String resolution){
        if (USER_DATA != null) {
            if (USER_DATA.getLivebc_room_profile() != null) {
                USER_DATA.getLivebc_room_profile().resolution = resolution;
            } else {
                CreateRoomInfo info = new CreateRoomInfo();
                info.resolution = resolution;
                USER_DATA.setLivebc_room_profile(info);
            }
            saveRoomInfo(USER_DATA.getLivebc_room_profile());
        }
    }

    /**
     * Stored as 1 or 0 for isRecording; saveRoomInfo is not called, so the local room entry
     * changes only when a saving setter runs later.
     */
    public void setRecord(boolean record) {
        if (USER_DATA != null) {
            if (USER_DATA.getLivebc_room_profile() != null) {
                USER_DATA.getLivebc_room_profile().isRecord = record ? 1 : 0;
            } else {
                CreateRoomInfo info = new CreateRoomInfo();
                info.isRecord = record ? 1 : 0;
                USER_DATA.setLivebc_room_profile(info);
            }
        }
    }

    public void setWithdrawWechat(UserWithdrawData data) {
        // A null data argument is ignored, so this cannot clear the stored value.
        if (USER_DATA != null && data != null) {
            USER_DATA.setWithdraw_wechat(data);
        }
    }

    public boolean isAdmin() {
        // Reads the account-level admin flag, separate from the room's admins list that
        // isInRoomList checks.
        return USER_DATA != null && USER_DATA.getAdmin() == 1;
    }

    public String getRoomTitle() {
        if (USER_DATA != null && USER_DATA.getLivebc_room_profile() != null) {
            return USER_DATA.getLivebc_room_profile().roomTitle;
        }
        return null;
    }

    public int getWheelGameChance() {
        if (USER_DATA != null) {
            return USER_DATA.getWheelGameChance();
        }
        return 0;
    }

    public boolean isRecording() {
        return USER_DATA != null && USER_DATA.getLivebc_room_profile() != null && USER_DATA.getLivebc_room_profile().isRecord == 1;
    }

    public String getRoomIntro() {
        if (USER_DATA != null && USER_DATA.getLivebc_room_profile() != null) {
            return USER_DATA.getLivebc_room_profile().roomIntro;
        }
        return null;
    }

    public String getPhoneNumber() {
        if (USER_DATA != null) {
            return USER_DATA.getPhoneNumber();
        }
        return null;
    }

    public void setRoomProfile(final CreateRoomInfo roomProfile) {
        // Replaces the profile outright, null included, without writing the local room entry.
        if (USER_DATA != null) {
            USER_DATA.setLivebc_room_profile(roomProfile);
        }
    }

    public void setGroupName(final String groupName) {
        // Creates the profile if needed but does not call saveRoomInfo.
        if (USER_DATA != null) {
            if (USER_DATA.getLivebc_room_profile() != null) {
                USER_DATA.getLivebc_room_profile().groupName = groupName;
            } else {
                CreateRoomInfo info = new CreateRoomInfo();
                info.groupName = groupName;
                USER_DATA.setLivebc_room_profile(info);
            }
        }
    }

    public void setStreamer(int streamer) {
        if (USER_DATA != null) {
            USER_DATA.setStreamer(streamer);
        }
    }

    public void setGrade(int grade) {
        if (USER_DATA != null) {
            USER_DATA.setGrade(grade);
        }
    }

    public void setPhoneNumber(String phone) {
        if (USER_DATA != null) {
            USER_DATA.setPhoneNumber(phone);
        }
    }

    public void setMobileFeeOrder(MobileFeeOrder order) {
        mobileFeeOrder = order;
    }

    public MobileFeeOrder getMobileFeeOrder() {
        return mobileFeeOrder;
    }

    public boolean hasPhoneNumber() {
        // A verified phone flag in DataManager is enough; otherwise a non-empty stored number is
        // needed.
        return DataManager.isVerifyPhoneNumber() || (USER_DATA != null && !TextUtils.isEmpty(USER_DATA.getPhoneNumber()));
    }

    public void setVerified(int verified) {
        if (USER_DATA != null) {
            USER_DATA.setVerified(verified);
        }
    }

    public void setVipInfo(VipInfoBean vipInfo) {
        if (USER_DATA != null) {
            USER_DATA.setVipInfo(vipInfo);
        }
    }

    // type: 1000 admins, 1001 mute, 1002 blocked, 1003 kickout
    public void updateAdminList(boolean delete, int suid, int type) {
        // A missing profile is created and attached first, so the list change is kept in
        // USER_DATA; nothing here persists it.
        if (USER_DATA != null) {
            CreateRoomInfo info = USER_DATA.getLivebc_room_profile();
            if (info == null) {
                info = new CreateRoomInfo();
                USER_DATA.setLivebc_room_profile(info);
            }

            List<Integer> list = info.admins;
            switch (type) {
                case 1001:
                    list = info.mute;
                    break;
                case 1002:
                    list = info.blocked;
                    break;
                case 1003:
                    list = info.kickout;
            }
            // An empty list, not only a null one, is replaced by a fresh ArrayList attached back
            // to the matching profile field.
            if (CollectionUtils.isEmpty(list)) {
                list = new ArrayList<Integer>();
                switch (type) {
                    case 1000:
                        info.admins = list;
                        break;
                    case 1001:
                        info.mute = list;
                        break;
                    case 1002:
                        info.blocked = list;
                        break;
                    case 1003:
                        info.kickout = list;
                }
            }
            if (delete) {
                // Removing with a boxed Integer removes by value and only the first match; add
                // does not check for duplicates, so adding the same suid twice stores it twice.
                list.remove(new Integer(suid));
            } else {
                list.add(suid);
            }
        }
    }

    public CreateRoomInfo getRoomInfo() {
        // With no user or profile, a new CreateRoomInfo is returned that is not attached, so
        // changes made to it are not kept.
        if (USER_DATA != null && USER_DATA.getLivebc_room_profile() != null) {
            return USER_DATA.getLivebc_room_profile();
        }
        return new CreateRoomInfo();
    }

    public void setWheelGameChance(int wheelGameChance) {
        if(USER_DATA != null){
            USER_DATA.setWheelGameChance(wheelGameChance);
        }
    }

    public UserBean getUserData() {
        // Returns the shared instance itself, so changes made by callers affect every reader of
        // USER_DATA.
        return USER_DATA;
    }

    public String getUtoken() {
        // An empty string when logged out, which isCurrentUser's empty check relies on.
        return isLoggedIn() ? USER_DATA.getUtoken() : "";
    }

    public CreateRoomInfo loadRoomInfo() {
        // Never returns null: a missing or empty entry, or JSON that parses to null, yields a new
        // CreateRoomInfo.
        String localRoomJson = SharedPrefsUtil.getStringWithDefault("local_streamer_room_info", "");
        if (!StringUtils.isEmpty(localRoomJson)) {
            CreateRoomInfo local = JsonUtils2.fromJson(localRoomJson, CreateRoomInfo.class);
            if (null != local) {
                return local;
            }
        }
        return new CreateRoomInfo();
    }

    public boolean isLogin() {
        // Alias kept alongside isLoggedIn; both return the same result.
        return isLoggedIn();
    }

    public String getPhone() {
        return getPhoneNumber();
    }

    public boolean isPhoneBound() {
        return hasPhoneNumber();
    }

    public void setUser(UserBean user) {
        // Goes through saveUserData, so the user is persisted and may receive the locally saved
        // room profile.
        saveUserData(user);
    }

    /**
     * Every account is asked for real-name verification before a withdrawal.
     */
    public boolean isRealNameRequired() {
        return true;
    }
}
