/*
 * Models a user profile: counters, message ids, wheel-game chances, VIP data and profile strings,
 * with getters and setters and a few derived checks such as isVip and getPicurl. The Parcel
 * constructor and writeToParcel move a fixed subset of fields in one shared order. gift_bag,
 * bind_type, withdraw_wechat, livebc_room_profile, subscribe_count, newest_subscribe_msg_id,
 * subscribe_msg and the two id sets are not parcelled, so a copy rebuilt through CREATOR holds
 * their initial values instead.
 */
package com.melnodex.oldboy.data.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.melnodex.common.util.StringUtils;
import com.melnodex.oldboy.live.roomutil.commondef.CreateRoomInfo;
import com.google.gson.annotations.Expose;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class UserBean implements Parcelable {

    /**
     * Must read in the same order writeToParcel writes; the two sets are re-created empty by their
     * field initializers, and grade starts at 0 before being overwritten here.
     */
    protected UserBean(Parcel in) {
        suid = in.readInt();
        utoken = in.readString();
        picurl = in.readString();
        pic = in.readString();
        icon = in.readString();
        bg = in.readString();
        name = in.readString();
        from = in.readString();
        last_login = in.readInt();
        first_login = in.readInt();
        login_count = in.readInt();
        desp = in.readString();
        uid = in.readString();
        cmt_count = in.readInt();
        follower_count = in.readInt();
        followee_count = in.readInt();
        msg_count = in.readInt();
        // The six message ids are longs and must stay readLong here to match writeLong; reading
        // one as an int would shift every later field.
        newest_msg_id = in.readLong();
        used_msg_id = in.readLong();
        newest_post_msg_id = in.readLong();
        used_post_msg_id = in.readLong();
        newest_sys_msg_id = in.readLong();
        used_sys_msg_id = in.readLong();
        admin = in.readInt();
        // One byte per boolean; any non-zero byte reads back as true.
        is_followee = in.readByte() != 0;
        phone = in.readString();
        total_dz = in.readLong();
        grade = in.readInt();
        unread_im_msg = in.readLong();
        unreadImMsgCount = in.readLong();
        xcoin = in.readInt();
        streamer = in.readInt();
        web_uploader = in.readInt();
        verified = in.readInt();
        wheel_game_chances = in.readInt();
        wheel_game_login = in.readInt();
        // Uses VipInfoBean's class loader to resolve the parcelled class; a null vip_info written
        // by writeParcelable comes back as null.
        vip_info = in.readParcelable(VipInfoBean.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here defines the Parcel layout read back by the Parcel constructor; a new
        // parcelled field must be added at the same position in both.
        dest.writeInt(suid);
        dest.writeString(utoken);
        dest.writeString(picurl);
        dest.writeString(pic);
        dest.writeString(icon);
        dest.writeString(bg);
        dest.writeString(name);
        dest.writeString(from);
        dest.writeInt(last_login);
        dest.writeInt(first_login);
        dest.writeInt(login_count);
        dest.writeString(desp);
        dest.writeString(uid);
        dest.writeInt(cmt_count);
        dest.writeInt(follower_count);
        dest.writeInt(followee_count);
        dest.writeInt(msg_count);
        dest.writeLong(newest_msg_id);
        dest.writeLong(used_msg_id);
        dest.writeLong(newest_post_msg_id);
        dest.writeLong(used_post_msg_id);
        dest.writeLong(newest_sys_msg_id);
        dest.writeLong(used_sys_msg_id);
        dest.writeInt(admin);
        dest.writeByte((byte) (is_followee ? 1 : 0));
        dest.writeString(phone);
        dest.writeLong(total_dz);
        dest.writeInt(grade);
        dest.writeLong(unread_im_msg);
        dest.writeLong(unreadImMsgCount);
        dest.writeInt(xcoin);
        dest.writeInt(streamer);
        dest.writeInt(web_uploader);
        dest.writeInt(verified);
        dest.writeInt(wheel_game_chances);
        dest.writeInt(wheel_game_login);
        // Writes vip_info last, matching the final read in the Parcel constructor; flags are
        // passed through to the nested write.
        dest.writeParcelable(vip_info, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<UserBean> CREATOR = new Creator<UserBean>() {
        @Override
        public UserBean createFromParcel(Parcel in) {
            return new UserBean(in);
        }

        @Override
        public UserBean[] newArray(int size) {
            return new UserBean[size];
        }
    };

    /**
     * Returns false for every user; no field is consulted.
     */
    public boolean isPushNoDisturb() {
        return false;
    }

    private boolean is_followee;

    private int suid;
    private Map<String, Integer> gift_bag;
    /**
     * Exposed through getBindType and setBindType under a camel-case name; it is not parcelled.
     */
    private String bind_type; // 用户的绑定类型

    public String getBindType() {
        return bind_type;
    }

    public void setBindType(String bindType) {
        bind_type = bindType;
    }

    public int getWheelGameChance() {
        return wheel_game_chances;
    }

    /**
     * Overwrites the chance count directly; nothing in this class decrements it, so a caller that
     * spends a spin must store the new count itself.
     */
    public void setWheelGameChance(int chance) {
        wheel_game_chances = chance;
    }

    public UserWithdrawData getWithdraw_wechat() {
        return withdraw_wechat;
    }

    public void setWithdraw_wechat(UserWithdrawData t) {
        withdraw_wechat = t;
    }

    /**
     * Returns the stored map itself, which may be null since no constructor creates one.
     */
    public Map<String, Integer> getGift_bag() {
        return gift_bag;
    }

    public void setGift_bag(Map<String, Integer> bag) {
        gift_bag = bag;
    }

    /**
     * 该数字大于0表示拥有转盘抽奖机会；0为没有
     **/
    private int wheel_game_chances;
    /**
     * 表示用户有登陆奖励抽奖机会，0为没有
     **/
    private int wheel_game_login;

    /**
     * Paired with hasLoginWheelChance: storing 1 enables the login draw and storing 0 clears it.
     */
    public void setWheel_game_login(int wheel_game_login) {
        this.wheel_game_login = wheel_game_login;
    }

    /**
     * Only exactly 1 counts as a chance: 0 gives false, and so does any other value such as 2.
     */
    public boolean hasLoginWheelChance() {
        return wheel_game_login == 1;
    }

    private UserWithdrawData withdraw_wechat;
    private CreateRoomInfo livebc_room_profile;
    private int streamer;
    // 作品上传用户，1 为是
    private int web_uploader;
    // 作品上传实名认证相关
    private int verified;
    private int xcoin;
    private String utoken;
    private String picurl;
    private String pic;
    private String icon;
    private String bg;// 用户封面
    private String name;
    private String from;
    private int last_login;
    private int first_login;
    private int login_count;
    private String desp;// 个性签名
    private String uid;// 用户账号

    private VipInfoBean vip_info;

    private int cmt_count;
    private int follower_count;// 查看粉丝数
    private int followee_count; // 查看关注数
    private int subscribe_count; // 查看订阅数

    public int getStreamer() {
        return streamer;
    }

    public void setStreamer(int streamer) {
        this.streamer = streamer;
    }

    /**
     * Only the value 1 marks an uploader; 0 or any other value returns false.
     */
    public boolean getIsWebUploader() {
        return web_uploader == 1;
    }

    public void setVerified(int verified) {
        this.verified = verified;
    }

    public int getAdmin() {
        return admin;
    }

    public void setAdmin(int admin) {
        this.admin = admin;
    }

    /**
     * subscribe_count is not written to the Parcel, so a rebuilt copy returns 0 here.
     */
    public int getSubscribe_count() {
        return subscribe_count;
    }

    public void setSubscribe_count(int subscribe_count) {
        this.subscribe_count = subscribe_count;
    }

    public boolean isIs_followee() {
        return is_followee;
    }

    public void setIs_followee(boolean is_followee) {
        this.is_followee = is_followee;
    }

    private int msg_count;
    /**
     * Each newest/used pair below is stored as received; no method in this class compares them, so
     * unread checks are left to callers.
     */
    private long newest_msg_id; //最新的消息id(包括系统，帖子，私信)
    private long used_msg_id; //用户看过的消息id
    private long newest_post_msg_id; //最新的帖子消息id
    private long used_post_msg_id; //用户看过的帖子消息id
    private long newest_sys_msg_id; //最新的系统消息id
    private long used_sys_msg_id; //用户看过的系统消息id
    private int newest_subscribe_msg_id;
    private int admin; //0 非常规用户  1普通用户 2演唱会管理员白名单用户
    /**
     * Starts as an empty set rather than null, so a fresh or unparcelled instance can be queried
     * at once; the setter may still replace it with null.
     */
    private Set<Integer> all_followees = new HashSet<>();
    private SubscribeBean subscribe_msg;
    private Set<Integer> all_subscribe = new HashSet<>();
    private String phone;
    private long total_dz; // 用户的点赞数
    public long getTotal_dz() {
        return total_dz;
    }
    public void setTotal_dz(long total_dz) {
        this.total_dz = total_dz;
    }
    private int grade = 0;
    private long unread_im_msg = 0; //当前用户未读过的IM消息总数
    @Expose(deserialize = false, serialize = false)
    private long unreadImMsgCount; // 记录当前未处理的IM消息总数


    /**
     * Sets these profile strings to empty rather than null; icon, name and phone are left null.
     */
    public UserBean() {
        picurl = "";
        pic = "";
        bg = "";
        desp = "";
        utoken = "";
        uid = "";
        from = "";
        admin = 0;
    }

    /**
     * Same defaults as the no-argument constructor, then records the given suid.
     */
    public UserBean(int suid) {
        picurl = "";
        pic = "";
        bg = "";
        desp = "";
        utoken = "";
        uid = "";
        from = "";
        admin = 0;
        this.suid = suid;
    }

    public int getSuid() {
        return suid;
    }

    public void setSuid(int suid) {
        this.suid = suid;
    }

    public Set<Integer> getAll_followees() {
        return all_followees;
    }

    /**
     * Keeps the caller's set by reference, so later changes to that set are seen through
     * getAll_followees.
     */
    public void setAll_followees(Set<Integer> all_followees) {
        this.all_followees = all_followees;
    }

    public SubscribeBean getSubscribe_msg() {
        return subscribe_msg;
    }

    public void setSubscribe_msg(SubscribeBean subscribe_msg) {
        this.subscribe_msg = subscribe_msg;
    }

    public Set<Integer> getAll_subscribe() {
        return all_subscribe;
    }

    /**
     * Stores the caller's set by reference, like setAll_followees.
     */
    public void setAll_subscribe(Set<Integer> all_subscribe) {
        this.all_subscribe = all_subscribe;
    }

    public int getNewest_subscribe_msg_id() {
        return newest_subscribe_msg_id;
    }

    public void setNewest_subscribe_msg_id(int newest_subscribe_msg_id) {
        this.newest_subscribe_msg_id = newest_subscribe_msg_id;
    }

    /**
     * True only when verified is exactly 1; any other number reads as not verified.
     */
    public boolean isUploaderVerified() {
        return verified == 1;
    }

    public int getMsg_count() {
        return msg_count;
    }

    public void setMsg_count(int msg_count) {
        this.msg_count = msg_count;
    }

    public long getNewest_msg_id() {
        return newest_msg_id;
    }

    public void setNewest_msg_id(long newest_msg_id) {
        this.newest_msg_id = newest_msg_id;
    }

    public long getUsed_msg_id() {
        return used_msg_id;
    }

    public void setUsed_msg_id(long used_msg_id) {
        this.used_msg_id = used_msg_id;
    }

    public long getNewest_post_msg_id() {
        return newest_post_msg_id;
    }

    public void setNewest_post_msg_id(long newest_post_msg_id) {
        this.newest_post_msg_id = newest_post_msg_id;
    }

    public long getUsed_post_msg_id() {
        return used_post_msg_id;
    }

    public void setUsed_post_msg_id(long used_post_msg_id) {
        this.used_post_msg_id = used_post_msg_id;
    }

    public long getNewest_sys_msg_id() {
        return newest_sys_msg_id;
    }

    public void setNewest_sys_msg_id(long newest_sys_msg_id) {
        this.newest_sys_msg_id = newest_sys_msg_id;
    }

    public long getUsed_sys_msg_id() {
        return used_sys_msg_id;
    }

    public void setUsed_sys_msg_id(long used_sys_msg_id) {
        this.used_sys_msg_id = used_sys_msg_id;
    }

    /**
     * Not parcelled: a copy rebuilt through CREATOR returns null here even when the source held a
     * room profile.
     */
    public CreateRoomInfo getLivebc_room_profile() {
        return livebc_room_profile;
    }

    public void setLivebc_room_profile(CreateRoomInfo livebc_room_profile) {
        this.livebc_room_profile = livebc_room_profile;
    }

    public String getUtoken() {
        return utoken;
    }

    public void setUtoken(String t) {
        utoken = t;
    }

    public void setPicurl(String picurl) {
        this.picurl = picurl;
    }

    public String getPicurl() {
        // Falls back to pic whenever StringUtils.isEmpty reports picurl empty; setPicurl and
        // setPic store the two separately, so the fallback is decided on every call.
        if (StringUtils.isEmpty(picurl)) {
            return pic;
        }
        return picurl;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    /**
     * icon is parcelled but neither constructor initializes it, so a new bean returns null here
     * until setIcon is called.
     */
    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getBg() {
        return bg;
    }

    public void setBg(String bg) {
        this.bg = bg;
    }

    /**
     * Likewise null on a new bean until set, unlike the fields the constructors fill.
     */
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getXcoin() {
        return xcoin;
    }

    public void setXcoin(int xcoin) {
        this.xcoin = xcoin;
    }

    public int getGrade() {
        return grade;
    }

    public void setGrade(int grade) {
        this.grade = grade;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public int getLast_login() {
        return last_login;
    }

    public void setLast_login(int last_login) {
        this.last_login = last_login;
    }

    public int getFirst_login() {
        return first_login;
    }

    public void setFirst_login(int first_login) {
        this.first_login = first_login;
    }

    public int getLogin_count() {
        return login_count;
    }

    public void setLogin_count(int login_count) {
        this.login_count = login_count;
    }

    public String getDesp() {
        return desp;
    }

    public void setDesp(String desp) {
        this.desp = desp;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public VipInfoBean getVipInfo() {
        return vip_info;
    }

    public void setVipInfo(VipInfoBean vip_info) {
        this.vip_info = vip_info;
    }

    /**
     * Delegates to the nested VipInfoBean's vip flag and reports false when no VIP info has been
     * set or parcelled.
     */
    public boolean isVip() {
        if (vip_info != null) {
            return vip_info.vip;
        }
        return false;
    }

    public int getCmt_count() {
        return cmt_count;
    }

    public void setCmt_count(int cmt_count) {
        this.cmt_count = cmt_count;
    }

    public int getFollower_count() {
        return follower_count;
    }

    public void setFollower_count(int count) {
        follower_count = count;
    }

    public int getFollowee_count() {
        return followee_count;
    }

    public void setFollowee_count(int count) {
        followee_count = count;
    }

    public String getPhoneNumber() {
        return phone;
    }

    public void setPhoneNumber(String phone) {
        this.phone = phone;
    }

    /**
     * Separate from unread_im_msg: setting one leaves the other unchanged.
     */
    public long getUnreadImMsgCount() {
        return unreadImMsgCount;
    }

    public void setUnreadImMsgCount(long unreadImMsgCount) {
        this.unreadImMsgCount = unreadImMsgCount;
    }

    public long getUnread_im_msg() {
        return unread_im_msg;
    }

    public void setUnread_im_msg(long unread_im_msg) {
        this.unread_im_msg = unread_im_msg;
    }

}
