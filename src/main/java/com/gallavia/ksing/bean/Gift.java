/*
 * Models a gift sent between users. It holds catalogue data, animation and sound settings, the
 * sender and recipient, and four string-keyed enums for send mode, visibility, kind and privilege.
 * parseGift fills an instance from a JSON object: it maps string keys to enums through each enum's
 * lookup method and builds the sender SimpleUser when a uid key is present. cope makes a shallow
 * field copy, and getSimpleUser turns a User into the lighter SimpleUser held by the user, touser
 * and userList fields. Fields start with declared defaults, which stay in place for instances that
 * are never parsed.
 */
package com.gallavia.ksing.bean;

import android.text.TextUtils;

import com.melnodex.common.util.DensityUtils;
import com.gallavia.ksing.utils.SoundUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;

public class Gift implements Serializable {
    /**
     * Fixed so that instances serialized with this class shape can still be read back; changing it
     * makes earlier serialized gifts fail to deserialize.
     */
    private static final long serialVersionUID = 988287172609888123L;

    /**
     * Always returns a new SimpleUser, never null. For a null user every field keeps SimpleUser's
     * defaults (uid, nickname and face null, gender and level 0). username and room are never
     * filled from User here.
     */
    public static SimpleUser getSimpleUser(User user) {
        SimpleUser userInfo = new SimpleUser();
        if (user != null) {
            userInfo.uid = user.mUid;
            userInfo.mFullName = user.getFullName();
            userInfo.nickname = user.mNickname;
            userInfo.gender = user.mGender;
            // The face is resolved with a null size and stored in the field, so SimpleUser.getFace
            // later returns this value instead of looking it up again, unless it is empty.
            userInfo.face = user.getFace(null);
            userInfo.level = user.mLevel;
            userInfo.mLevelImage = user.mLevelImage;
            userInfo.auth_info = user.auth_info;
            userInfo.icon = user.authIcon;
            userInfo.mVip = user.mVip;
        }
        return userInfo;
    }

    public String id = "";
    public String gid = "";
    public String price = "0";
    public String name = "";
    public String icon = "";
    public String icon_s = "";
    public String giftcount = "";
    public String message = "";// 自定义信息
    public String recvtime = "";// 服务器接收时间戳
    public String location = "";// 礼物效果的水平定位：left, center, right
    public String animation = "";// 礼物效果的垂直定位：top, middle, bottom
    public String animationbpath = "";//体积大图片
    public String animationspath="";//体积小图片
    public String animationbmd5 = "";//大图片md5校验值
    public String animationsmd5 = "";//小图片md5校验值
    public String animationtime = "4";// 动画循环播放次数
    public String scale = "";// 根据开始坐标，动画移动的距离
    public String yoffset = "";// 礼物播放的底部偏移量, 单位: dp/px
    public String xoffset = "";// 礼物播放的左右两边的偏移量, 单位: dp/px
    /**
     * Held as the JSON value times 1000; the default 1000 equals what parseGift sets when the
     * playtime key is absent.
     */
    public int playtime = 1000;
    public int repeats = 1;
    public String fileType = "gif"; // 文件类型
    public String beginTime = "";
    public String endTime = "";
    public String stock = "-1"; //库存数量
    public String giftValue = "";
    public SimpleUser user = null;
    public SimpleUser touser = null;
    /**
     * parseGift replaces these with DensityUtils.scaleValue applied to the JSON width and height
     * (100 when absent), not the raw numbers.
     */
    public int width = 100; // 宽度
    public int height = 100; // 高度
    public int ifprecious = 0; // 是否是贵重礼物
    public int mBalance = -1; // 剩余的爱点数 (自己送给自己的, 消息是由后台生成 则当前值为: -1)
    public String mSound = ""; // 播放的音效
    public String mSoundPath = "";
    public String mBzid = "";
    public String mMicId = "";
    public String nickname = "";
    public String fcid = "";

    public String mShowValue = "";
    public String mTitle = "";
    /**
     * Starts at 20, but parseGift sets 50 when the wordcount key is absent, so a parsed gift and a
     * fresh one can differ here.
     */
    public int mLimitMessage = 20;
    public String mRoomId = "";
    public double mExChange = 0; // 与爱点的兑换比例
    public int mFreeCount = 0; // 限制免费送出的数量
    public String mGlobal = "0"; // global 0 ->send to view, 1 -> send to screen
    public String[] mCustomMessages = null;
    public boolean mPlaySound = true;
    /**
     * parseGift keeps the current inuse and classType when their keys are missing; useTime is
     * never assigned in this class and starts as null.
     */
    public int inuse; //在使用
    public String useTime; //使用时间（秒）
    public String classType = ""; //礼物分级

    public ArrayList<SimpleUser> userList = new ArrayList<>();

    /**
     * Keys match case-insensitively. Only "1" maps to ToAll; any other value, including null,
     * yields ToOne.
     */
    public enum GiftSendType {
        ToOne("0"),
        ToAll("1");

        private String _mKey = "0";

        private GiftSendType(String key) {
            _mKey = key;
        }

        public static GiftSendType getGiftSendType(String key) {
            for (GiftSendType type : values()) {
                if (type._mKey.equalsIgnoreCase(key)) {
                    return type;
                }
            }
            return GiftSendType.ToOne;
        }
    }

    /**
     * "1" and "2" map to OnlyRoom and OnlyPlayer. Empty, null or unknown keys give All, which is
     * what parseGift gets when viewtype is missing.
     */
    public enum GiftViewType {
        All("0"),
        OnlyRoom("1"),
        OnlyPlayer("2");

        private String _mKey = "0";

        private GiftViewType(String key) {
            _mKey = key;
        }

        public static GiftViewType getGiftViewType(String key) {
            for (GiftViewType type : values()) {
                if (type._mKey.equalsIgnoreCase(key)) {
                    return type;
                }
            }
            return GiftViewType.All;
        }
    }

    /**
     * The lookup first turns an empty or null key into "normal", then compares ignoring case, so
     * "SaQian" and "saqian" both give SaQian and unknown kinds fall back to Normal.
     */
    public enum GiftType {
        Normal("normal"),
        SaQian("saqian"),
        HanHua("hanhua"),
        GuiBin("guibin"),
        Vehicle_A("vehicle_a"),
        Vehicle_B("vehicle_b"),
        Vehicle_C("vehicle_c"),
        Vehicle_D("vehicle_d");

        private String _mKey = "normal";

        private GiftType(String key) {
            _mKey = key;
        }

        public static GiftType getGiftType(String key) {
            if (TextUtils.isEmpty(key)) {
                key = "normal";
            }
            for (GiftType type : values()) {
                if (type._mKey.equalsIgnoreCase(key)) {
                    return type;
                }
            }
            return GiftType.Normal;
        }
    }

    /**
     * Same lookup rule as GiftType: empty, null and unknown keys resolve to Normal, and "VIP" or
     * "vip" gives VIP.
     */
    public enum GiftPrivilegeType {
        Normal("normal"),
        Level("level"),
        VIP("vip");

        private String _mKey = "normal";

        private GiftPrivilegeType(String key) {
            _mKey = key;
        }

        public static GiftPrivilegeType getGiftPrivilegeType(String key) {
            if (TextUtils.isEmpty(key)) {
                key = "normal";
            }
            for (GiftPrivilegeType type : values()) {
                if (type._mKey.equalsIgnoreCase(key)) {
                    return type;
                }
            }
            return GiftPrivilegeType.Normal;
        }
    }

    /**
     * These start at the values each lookup returns for missing keys, so an unparsed gift and one
     * parsed from an empty object agree on them.
     */
    public GiftSendType mSendType = GiftSendType.ToOne;
    public GiftViewType mViewType = GiftViewType.All;
    public GiftType mType = GiftType.Normal;
    public GiftPrivilegeType mPrivilegeType = GiftPrivilegeType.Normal;

    // 复制字段（user/touser 共享引用）
    public Gift cope() {
        Gift gift = new Gift();
        gift.id = this.id;
        gift.gid = this.gid;
        gift.price = this.price;
        gift.name = this.name;
        gift.location = this.location;
        gift.animation = this.animation;
        gift.animationbpath = this.animationbpath;
        gift.animationspath=this.animationspath;
        gift.animationbmd5=this.animationbmd5;
        gift.animationsmd5=this.animationsmd5;
        gift.animationtime = this.animationtime;
        gift.scale = this.scale;
        gift.xoffset = this.xoffset;
        gift.yoffset = this.yoffset;
        gift.icon = this.icon;
        gift.icon_s = this.icon_s;
        gift.giftcount = this.giftcount;
        gift.message = this.message;
        gift.recvtime = this.recvtime;
        gift.playtime = this.playtime;
        gift.repeats = this.repeats;
        gift.fileType = this.fileType;
        gift.beginTime = this.beginTime;
        gift.endTime = this.endTime;
        gift.stock = this.stock;
        gift.giftValue = this.giftValue;
        gift.user = this.user;
        gift.touser = this.touser;
        gift.width = this.width;
        gift.height = this.height;
        gift.ifprecious = this.ifprecious;
        gift.mBalance = this.mBalance;
        gift.mSound = this.mSound;
        gift.mSoundPath = this.mSoundPath;
        gift.mBzid = this.mBzid;
        gift.mMicId = this.mMicId;
        gift.nickname = this.nickname;

        gift.mType = this.mType;
        gift.mSendType = this.mSendType;
        gift.mPrivilegeType = this.mPrivilegeType;
        gift.mViewType = this.mViewType;
        gift.mLimitMessage = this.mLimitMessage;
        gift.mShowValue = this.mShowValue;
        gift.mTitle = this.mTitle;
        gift.mGlobal = this.mGlobal;
        gift.mPlaySound = this.mPlaySound;
        return gift;
    }

    /**
     * Compares gid as a string, ignoring case. "16" gives Kiss, "17" gives ZhangSheng, and every
     * other gid returns null, which callers must handle.
     */
    public SoundUtil.SoundType getSoundType() {
        if ("16".equalsIgnoreCase(this.gid)) {
            return SoundUtil.SoundType.Kiss;
        } else if ("17".equalsIgnoreCase(this.gid)) {
            return SoundUtil.SoundType.ZhangSheng;
        }
        return null;
    }

    /**
     * A lightweight user snapshot. cope shares instances between gifts, so changing a SimpleUser
     * through one gift changes it for the copy too.
     */
    public static class SimpleUser implements Serializable {
        public String uid;
        public String username;
        public String mFullName;
        public String nickname;
        public int gender = 0;
        public String face;
        public String room = "";
        public int level = 0;
        public String icon = "";
        public String auth_info = "";
        public String mLevelImage = "";
        public boolean onLine = false; // 在线状态
        public String mVip = null;

        /**
         * Fills face from User.getFace(uid, size) only when it is empty, then caches it in the
         * field. The size passed on that first call therefore decides the value every later call
         * returns, whatever size they pass.
         */
        public String getFace(User.FACE_SIZE size) {
            if (TextUtils.isEmpty(face)) {
                face = User.getFace(uid, size);
            }
            return face;
        }

        /**
         * Falls back to nickname when mFullName is null or empty; parseGift also defaults full to
         * the nickname when that key is absent.
         */
        public String getFullName() {
            if (TextUtils.isEmpty(mFullName)) {
                return nickname;
            }
            return mFullName;
        }

        public void setFullName(String fullname) {
            this.mFullName = fullname;
        }

        @Override
        public String toString() {
            String info = "uid: " + this.uid;
            info += "; username: " + this.username;
            info += "; nickname: " + this.nickname;
            return info;
        }
    }

    /**
     * Does nothing for a null object. Otherwise it overwrites each listed field with the JSON
     * value or a fixed fallback, so re-parsing resets fields missing from the new object. The
     * exceptions are inuse and classType, which fall back to their current values, and user, which
     * is replaced only when uid is present. message, mBalance and the other fields not listed are
     * never touched.
     */
    public void parseGift(JSONObject jobj) {
        if (null == jobj) {
            return;
        }

        this.id = jobj.optString("id", "0");
        this.gid = jobj.optString("gid", "0");
        this.giftcount = jobj.optString("giftcount", "0");
        this.price = jobj.optString("price", "0");
        this.name = jobj.optString("name", "");
        this.location = jobj.optString("location", "");
        this.animation = jobj.optString("animation", "0");
        this.animationspath = jobj.optString("animationspath", "0");
        this.animationbpath =jobj.optString("animationbpath","0");
        this.animationbmd5 = jobj.optString("animationbmd5", "0");
        this.animationsmd5 = jobj.optString("animationsmd5", "0");
        this.animationtime = jobj.optString("animationtime", "4");
        this.scale = jobj.optString("scale", "0");
        this.xoffset = jobj.optString("xoffset", "0");
        this.yoffset = jobj.optString("yoffset", "0");
        // Several JSON keys differ from the field names here and below (iconpath_b, giftvalue,
        // totype, abbr, wordcount, class, full, auth), so a renamed key must be changed at the
        // read site.
        this.icon = jobj.optString("iconpath_b", "");
        this.icon_s = jobj.optString("iconpath_s", "");
        this.giftValue = jobj.optString("giftvalue", "0");
        this.recvtime = jobj.optString("recvtime", "0");
        // A playtime of 3 becomes 3000 and a missing key gives 1000; the value is read as an int
        // before it is multiplied.
        this.playtime = 1000 * jobj.optInt("playtime", 1);
        this.repeats = jobj.optInt("repeats", 1);
        this.fileType = jobj.optString("filetype", "");
        this.beginTime = jobj.optString("begintime", "0");
        this.endTime = jobj.optString("endtime", "0");
        this.stock = jobj.optString("stock", "-1");
        this.height = DensityUtils.scaleValue(jobj.optInt("height", 100));
        this.width = DensityUtils.scaleValue(jobj.optInt("width", 100));
        this.ifprecious = jobj.optInt("ifprecious", 0);
        this.mSound = jobj.optString("sound", "");
        this.mSoundPath = jobj.optString("soundpath", "");

        this.mViewType = GiftViewType.getGiftViewType(jobj.optString("viewtype", ""));
        this.mType = GiftType.getGiftType(jobj.optString("type", ""));
        // A missing totype uses "0", which resolves to ToOne.
        this.mSendType = GiftSendType.getGiftSendType(jobj.optString("totype", "0"));
        this.mPrivilegeType = GiftPrivilegeType.getGiftPrivilegeType(jobj.optString("privilege", ""));
        this.mShowValue = jobj.optString("abbr", "");
        this.mTitle = jobj.optString("title", "");
        this.mLimitMessage = jobj.optInt("wordcount", 50);
        this.mExChange = jobj.optDouble("exchange", 0);
        this.mFreeCount = jobj.optInt("freecount", 0);
        this.mGlobal = jobj.optString("global", "0");
        this.inuse = jobj.optInt("inuse", inuse);
        this.classType = jobj.optString("class", classType);
        // The sender data sits at the top level of the gift object, not in a nested one. Without a
        // uid key, the previous user, possibly null, is kept.
        if (jobj.has("uid")) {
            this.user = new SimpleUser();
            this.user.uid = jobj.optString("uid", "0");
            this.user.username = jobj.optString("username", "");
            this.user.nickname = jobj.optString("nickname", "");
            // With no fallback given, a missing or non-numeric gender becomes 0.
            this.user.gender = jobj.optInt("gender");
            this.user.face = jobj.optString("face", "");
            this.user.level = jobj.optInt("level", 0);
            this.user.icon = jobj.optString("icon", "");
            // When full is missing it falls back to the nickname just read, so getFullName returns
            // that nickname either way.
            this.user.setFullName(jobj.optString("full", this.user.nickname));
            this.user.auth_info = jobj.optString("auth", "");
            // The user counts as online only when isonline equals "1" ignoring case; any other
            // value or a missing key means offline.
            this.user.onLine = jobj.optString("isonline", "0").equalsIgnoreCase("1");

            // Uses a null fallback so that a gift without vip leaves mVip null, matching
            // SimpleUser's default.
            this.user.mVip = jobj.optString("vip", null);
        }
    }

    public Gift() {
    }

    @Override
    public String toString() {
        // user and touser appear through SimpleUser.toString, and mCustomMessages through
        // Arrays.toString, which prints "null" when the array is unset.
        return "Gift{" +
                "id='" + id + '\'' +
                ", gid='" + gid + '\'' +
                ", price='" + price + '\'' +
                ", name='" + name + '\'' +
                ", location='" + location + '\'' +
                ", animation='" + animation + '\'' +
                ", animationbpath='" + animationbpath + '\'' +
                ", animationspath   ='" + animationspath + '\'' +
                ", animationbmd5   ='" + animationbmd5 + '\'' +
                ", animationtime   ='" + animationtime + '\'' +
                ", scale   ='" + scale + '\'' +
                ", xoffset   ='" + xoffset + '\'' +
                ", yoffset   ='" + yoffset + '\'' +
                ", icon='" + icon + '\'' +
                ", icon_s='" + icon_s + '\'' +
                ", giftcount='" + giftcount + '\'' +
                ", message='" + message + '\'' +
                ", recvtime='" + recvtime + '\'' +
                ", playtime=" + playtime +
                ", repeats=" + repeats +
                ", fileType='" + fileType + '\'' +
                ", beginTime='" + beginTime + '\'' +
                ", endTime='" + endTime + '\'' +
                ", stock='" + stock + '\'' +
                ", giftValue='" + giftValue + '\'' +
                ", user=" + user +
                ", touser=" + touser +
                ", width=" + width +
                ", height=" + height +
                ", ifprecious=" + ifprecious +
                ", mBalance=" + mBalance +
                ", mSound='" + mSound + '\'' +
                ", mSoundPath='" + mSoundPath + '\'' +
                ", mBzid='" + mBzid + '\'' +
                ", mMicId='" + mMicId + '\'' +
                ", nickname='" + nickname + '\'' +
                ", fcid='" + fcid + '\'' +
                ", mShowValue='" + mShowValue + '\'' +
                ", mTitle='" + mTitle + '\'' +
                ", mLimitMessage=" + mLimitMessage +
                ", mRoomId='" + mRoomId + '\'' +
                ", mExChange=" + mExChange +
                ", mFreeCount=" + mFreeCount +
                ", mGlobal='" + mGlobal + '\'' +
                ", mCustomMessages=" + Arrays.toString(mCustomMessages) +
                ", mPlaySound=" + mPlaySound +
                ", inuse=" + inuse +
                ", useTime='" + useTime + '\'' +
                ", classType='" + classType + '\'' +
                ", userList=" + userList +
                ", mSendType=" + mSendType +
                ", mViewType=" + mViewType +
                ", mType=" + mType +
                ", mPrivilegeType=" + mPrivilegeType +
                '}';
    }

}
