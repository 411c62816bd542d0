/*
 * Holds the state of one chat/singing room and fills it from a server JSON object. parseRoom is
 * the main entry: it reads room identity, owner and on-mic user, chat and gift limits, privilege
 * flags, club, vice-admin and VIP lists, and shout gifts into the public fields, then logs the
 * result through toString. Keys missing from the JSON either reset a field to a fixed default or
 * leave its current value, so the order of repeated parses matters. The copy methods move selected
 * groups of fields from a freshly parsed Room into an existing one, and the two enums map server
 * strings to typed values with a fixed fallback.
 */
package com.gallavia.ksing.bean;

import android.text.TextUtils;

import com.melnodex.oldboy.log.Logger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Room extends WeiBoLiuBean implements Serializable {
    /**
     * Fixed so that serialized Room objects stay compatible with this class as long as the fields
     * stay compatible.
     */
    private static final long serialVersionUID = 2684030268962542059L;

    /**
     * Used both as the field's initial value and as parseRoom's fallback when the JSON has no
     * "heartbeat" key.
     */
    public static final int DEFAULT_HEARTBEAT = 5;
    public int           top;
    public String        rid                  = "";
    public String        name                 = "";
    public String        creator              = "";
    public String        passward             = "";
    public String        pic_small            = "";
    public String        pic_mid              = "";
    public String        uploadImg;
    public int           allowmic             = 1;
    public boolean       needpwd              = false;
    public int           allowVideo           = 0;
    public boolean       isonline             = false;
    public int           onlineusers          = 0;
    /**
     * Starts at 100, but parseRoom sets it to 0 when "maxuser" is absent.
     */
    public int           maxuser              = 100;
    public User          owner                = null;
    public User          micUser              = null;
    public boolean       isNew                = false;
    public int           gender               = 1;
    public Club          mClub                = null;
    public GuangChang.Item item               = null;
    public int           heartbeat            = DEFAULT_HEARTBEAT;
    public long          escaped              = 0;
    public long          totalescaped         = 0;
    /**
     * parseRoom appends the entries of the "mics" array to whatever this list already holds.
     */
    public ArrayList<String> mics = new ArrayList<>();

    public enum RoomType { Default, InfoItem }

    public RoomType      mType              = RoomType.Default;
    public String        shareContent;

    public String        welcome              = "";
    public boolean       mPrivilegeNormal     = false;
    public boolean       mPrivilegeMatch      = false;
    public boolean       mPrivilegeShow       = false;
    public boolean       mPrivilegeVideo      = false;
    public String        mShowMessage         = "";
    public String        mMatchMessage        = "";
    public String        mNormalMessage       = "";
    public String        mVideoMessage        = "";

    /**
     * Null until a parse sees an "admins" key; isViceAdmin and viceCount treat null as an empty
     * list.
     */
    public List<String>  mViceAdmins          = null;
    /**
     * Null until a parse sees a "vips" key; isVip treats null as an empty list.
     */
    public List<String>  mVips                = null;
    public int           talk_fre_time        = 0;
    public int           send_flower_fre_time = 0;
    public int           talk_level           = 0;
    public int family_room_rank_level = 21;//亲密度等级限制
    public int emoji_level = 26;//发送表情所需等级

    public String        setting_talk_fre_time = "";
    public String        setting_send_flower_fre_time = "";
    public String        setting_talk_level = "";

    public String        micnt                = "0";
    public long          send_flower_last_time= 0;
    /**
     * Shout gifts from "extents.hanhua"; copyHanHuaInfo shares this same list object between
     * rooms.
     */
    public List<Gift>    mHanhuas = null;

    public String mediatype = "";//房间类型，空字符串-默认
    public RoomOnMicMediaType mOnMicMediaType = RoomOnMicMediaType.Audio;
    public int vip_show_time = 5;
    public int roomvip_show_time = 5;
    public int vip_show_freq = 30;
    public int roomvip_show_freq = 30;
    public String marquee_text = "";
    public int marquee_enable = 0;//[0,1]

    public int gift_value_limit; // 礼物赠送权限等级
    public int send_gift_freq; // 房内礼物赠送频率

    public String label = ""; //房间标签
    /**
     * Never null after construction; parseRoom replaces it only when the JSON holds a non-empty
     * "recommender" object.
     */
    public User recommender = new User();//推荐人
    public String note = "";
    public RoomClass           mClass          = RoomClass.Normal;
    public enum RoomOnMicMediaType {
        Audio("audio"), Video("video"), Multi_Mic("multi_mic");
        private String value;

        RoomOnMicMediaType(String tmpValue) {
            this.value = tmpValue;
        }

        /**
         * Matches case-insensitively against each constant's server value, so "VIDEO" gives Video
         * and "multi_mic" gives Multi_Mic. Null, empty or unknown text such as "rtmp" gives Audio.
         */
        public static RoomOnMicMediaType getType(String value) {
            if (!TextUtils.isEmpty(value)) {
                for (RoomOnMicMediaType type : RoomOnMicMediaType.values()) {
                    if (value.equalsIgnoreCase(type.getValue())) {
                        return type;
                    }
                }
            }
            return RoomOnMicMediaType.Audio;
        }

        public String getValue() {
            return value;
        }
    }

    public enum RoomClass {
        Normal("user"), Match("match"), Show("show");
        private String value;

        RoomClass(String tmpValue) {
            this.value = tmpValue;
        }

        /**
         * Same lookup as the media type: "Show" gives Show and "match" gives Match. Null, empty or
         * unmatched text gives Normal, which is also what the server value "user" maps to.
         */
        public static RoomClass getType(String value) {
            if (!TextUtils.isEmpty(value)) {
                for (RoomClass type : RoomClass.values()) {
                    if (value.equalsIgnoreCase(type.getValue())) {
                        return type;
                    }
                }
            }
            return RoomClass.Normal;
        }

        public String getValue() {
            return value;
        }
    }

    public Room() {

    }

    /**
     * Copies only the live status (online count and online flag), so a light refresh can update
     * those two without touching the other fields. A null source is ignored.
     */
    public void copyBaseInfo(Room src) {
        if (src != null) {
            this.onlineusers = src.onlineusers;
            this.isonline = src.isonline;
        }
    }

    /**
     * Assigns the list reference, so both rooms then hold the same list, and a later parse of
     * either room clears and refills it for both.
     */
    public void copyHanHuaInfo(Room src) {
        if (src != null) {
            this.mHanhuas = src.mHanhuas;
        }
    }

    /**
     * Carries over chat frequency and level limits, display timings and marquee settings. Welcome
     * text, gift limits and privileges are not part of this group.
     */
    public void copyMoreRoomInfo(Room src) {
        if (src != null) {
            this.talk_fre_time = src.talk_fre_time;
            this.send_flower_fre_time = src.send_flower_fre_time;
            this.talk_level = src.talk_level;
            this.family_room_rank_level = src.family_room_rank_level;
            this.emoji_level = src.emoji_level;
            this.vip_show_time = src.vip_show_time;
            this.roomvip_show_time = src.roomvip_show_time;
            this.vip_show_freq = src.vip_show_freq;
            this.roomvip_show_freq = src.roomvip_show_freq;
            this.marquee_text = src.marquee_text;
            this.marquee_enable = src.marquee_enable;
        }
    }

    /**
     * A Club object alone is not enough; it must also report hasClub().
     */
    public boolean isClubRoom() {
        return (mClub != null) && mClub.hasClub();
    }

    /**
     * Uses List.indexOf, so the match is exact and case-sensitive; a null or empty uid always
     * gives false.
     */
    public boolean isViceAdmin(String uid) {
        if (TextUtils.isEmpty(uid)) {
            return false;
        }
        return (mViceAdmins != null) && (mViceAdmins.indexOf(uid) >= 0);
    }

    public boolean isVip(String uid) {
        if (TextUtils.isEmpty(uid)) {
            return false;
        }
        return (mVips != null) && (mVips.indexOf(uid) >= 0);
    }

    /**
     * Keys parsed with a fallback equal to the current field value keep that value when missing.
     * Examples are marquee, welcome, talk and emoji limits, display timings and micnt. Keys parsed
     * with a constant fallback reset the field instead, such as maxuser to 0 or allowmic to 1. A
     * null argument leaves the object unchanged.
     */
    public void parseRoom(JSONObject data) {
        if (data == null) {
            return;
        }
        top = data.optInt("top", 0);
        rid = data.optString("rid", "");
        // "roomname" is read first, and a "name" key, when present, overrides it, even with an
        // empty value.
        name = data.optString("roomname", "");
        if (data.has("name")) {
            name = data.optString("name", "");
        }

        creator = data.optString("creator", "");
        allowmic = data.optInt("allowmic", 1);
        allowVideo = data.optInt("allowvideo", 0);
        // optString turns a number into text, so both "1" and 1 give true. A boolean true becomes
        // "true" and gives false.
        needpwd = data.optString("needpwd", "0").equalsIgnoreCase("1") ? true : false;
        isonline = data.optString("isonline", "0").equalsIgnoreCase("1") ? true : false;
        maxuser = data.optInt("maxuser", 0);
        onlineusers = data.optInt("usercount", 0);
        pic_small = data.optString("img_path_s", "");
        pic_mid = data.optString("img_path_m", "");
        passward = data.optString("password", "");
        note = data.optString("note", "");
        gift_value_limit = data.optInt("gift_value_limit", 0);
        send_gift_freq = data.optInt("send_gift_freq", 0);
        isNew = data.optBoolean("new", false);
        marquee_enable = data.optInt("marquee_enable", marquee_enable);
        marquee_text = data.optString("marquee_text", marquee_text);
        JSONObject anchorData = data.optJSONObject("anchor");
        // An absent or empty "anchor" object keeps the previous micUser rather than clearing it.
        if (anchorData != null && anchorData.length() > 0) {
            micUser = new User();
            micUser.parseUser(anchorData);
        }

        JSONObject recommended = data.optJSONObject("recommender");
        if (recommended != null && recommended.length() > 0) {
            recommender = new User();
            recommender.parseUser(recommended);
        }

        JSONObject ownerData = data.optJSONObject("owner");
        // When an owner is parsed, its uid replaces the "creator" value read above.
        if (ownerData != null && ownerData.length() > 0) {
            owner = new User();
            owner.parseUser(ownerData);
            if (owner != null) {
                creator = owner.mUid;
            }

        }
        // Falls back to the top-level "nickname" only when the owner has none. This also applies
        // to an owner kept from an earlier parse.
        if (owner != null && TextUtils.isEmpty(owner.mNickname)) {
            owner.mNickname = data.optString("nickname", "");
        }
        // A missing "heartbeat" always resets to the default, not to the previous value.
        heartbeat = data.optInt("heartbeat", DEFAULT_HEARTBEAT);
        passward = data.optString("password");
        welcome = data.optString("welcome", welcome);
        talk_fre_time = data.optInt("talk_freq", talk_fre_time);
        talk_level = data.optInt("level_restrict", talk_level);
        send_flower_fre_time = data.optInt("freegift_freq", send_flower_fre_time);

        emoji_level = data.optInt("emoji_level", emoji_level);
        family_room_rank_level = data.optInt("family_room_rank_level", family_room_rank_level);
        vip_show_time = data.optInt("vip_show_time", vip_show_time);
        roomvip_show_time = data.optInt("roomvip_show_time", roomvip_show_time);
        vip_show_freq = data.optInt("vip_show_freq", vip_show_freq);
        roomvip_show_freq = data.optInt("roomvip_show_freq", roomvip_show_freq);
        // When a "type" key exists it decides the class, even if its value is unknown; "roomtype"
        // is read only when "type" is absent.
        if (data.has("type")) {
            mClass = RoomClass.getType(data.optString("type", ""));
        } else {
            mClass = RoomClass.getType(data.optString("roomtype", ""));
        }
        mOnMicMediaType = RoomOnMicMediaType.getType(data.optString("onmic_media_type", ""));

        // A sub-object that is present but has no "allow" key counts as allowed. A missing
        // sub-object leaves that flag and message as they were.
        if (data.has("privilege")) {
            JSONObject json = data.optJSONObject("privilege");
            if (json != null) {
                JSONObject tmpItem = json.optJSONObject("user");
                if (tmpItem != null) {
                    mPrivilegeNormal = tmpItem.optBoolean("allow", true);
                    mNormalMessage = tmpItem.optString("msg", "");
                }
                tmpItem = json.optJSONObject("show");
                if (tmpItem != null) {
                    mPrivilegeShow = tmpItem.optBoolean("allow", true);
                    mShowMessage = tmpItem.optString("msg", "");
                }
                tmpItem = json.optJSONObject("match");
                if (tmpItem != null) {
                    mPrivilegeMatch = tmpItem.optBoolean("allow", true);
                    mMatchMessage = tmpItem.optString("msg", "");
                }
                tmpItem = json.optJSONObject("videoenable");
                if (tmpItem != null) {
                    mPrivilegeVideo = tmpItem.optBoolean("allow", true);
                    mVideoMessage = tmpItem.optString("msg", "");
                }
            }
        }
        // Only a positive "fid" builds a new Club, parsed from the whole room object; otherwise
        // the existing club is kept.
        if (data.optInt("fid", -1) > 0) {
            if (mClub != null) {
                mClub = null;
            }
            mClub = new Club();
            mClub.parseClub(data, false);
        }

        // The presence of the key clears the list, even when its value is empty or not an array;
        // blank uids are skipped.
        if (data.has("admins")) {
            if (mViceAdmins != null) {
                mViceAdmins.clear();
            } else {
                mViceAdmins = new ArrayList<String>();
            }
            JSONArray array = data.optJSONArray("admins");
            if ((array != null) && (array.length() > 0)) {
                for (int i = 0; i < array.length(); ++i) {
                    String uid = array.optString(i, "");
                    if (!TextUtils.isEmpty(uid)) {
                        mViceAdmins.add(uid);
                    }
                }
            }
        }

        // Same rule as "admins": the key's presence empties the VIP list before any uids are
        // added.
        if (data.has("vips")) {
            if (mVips == null){
                mVips = new ArrayList<String>();
            }
            mVips.clear();
            JSONArray array = data.optJSONArray("vips");
            if ((array != null) && (array.length() > 0)) {
                for (int i = 0; i < array.length(); ++i) {
                    String uid = array.optString(i, "");
                    if (!TextUtils.isEmpty(uid)) {
                        mVips.add(uid);
                    }
                }
            }
        }

        // 解析喊话礼物
        if (data.has("extents")) {
            // Unlike the admin lists, the shout-gift list is cleared only when "hanhua" is a
            // non-empty array; entries without a "gid" are skipped.
            JSONObject json = data.optJSONObject("extents");
            if ((json != null) && (json.has("hanhua"))){
                JSONArray array = json.optJSONArray("hanhua");
                if ((array != null) && (array.length() > 0)) {
                    if (mHanhuas == null) {
                        mHanhuas = new ArrayList<Gift>();
                    }
                    mHanhuas.clear();
                    for (int i = 0; i < array.length(); ++i) {
                        JSONObject item = array.optJSONObject(i);
                        if ((item != null) && (item.has("gid"))) {
                            Gift gift = new Gift();
                            gift.parseGift(item);
                            mHanhuas.add(gift);
                        }
                    }
                }
            }
        }
        micnt = data.optString("micnt", micnt);

        if (data.has("label")) {
            label = data.optString("label", "");
        }

        // Elements are stored through String.valueOf, so a numeric entry 3 is kept as "3". An
        // element that fails to read is skipped and its exception printed.
        if (data.has("mics")) {
            JSONArray array = data.optJSONArray("mics");
            if (array != null) {
                for (int i=0;i<array.length();i++){
                    try {
                        mics.add(String.valueOf(array.get(i)));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // Runs after every non-null parse, and logs the whole room through toString.
        Logger.log("room:" + toString());
    }

    @Override
    public String toString() {
        // The password is shown as "***" when set and as an empty string when empty. Object fields
        // such as owner, club and lists appear through their own toString.
        return "Room{" +
                "top='" + top + '\'' +
                "rid='" + rid + '\'' +
                ", name='" + name + '\'' +
                ", creator='" + creator + '\'' +
                ", passward='" + (TextUtils.isEmpty(passward) ? passward : "***") + '\'' +
                ", pic_small='" + pic_small + '\'' +
                ", pic_mid='" + pic_mid + '\'' +
                ", uploadImg='" + uploadImg + '\'' +
                ", allowmic=" + allowmic +
                ", needpwd=" + needpwd +
                ", allowVideo=" + allowVideo +
                ", isonline=" + isonline +
                ", onlineusers=" + onlineusers +
                ", maxuser=" + maxuser +
                ", owner=" + owner +
                ", micUser=" + micUser +
                ", isNew=" + isNew +
                ", gender=" + gender +
                ", mClub=" + mClub +
                ", item=" + item +
                ", heartbeat=" + heartbeat +
                ", escaped=" + escaped +
                ", totalescaped=" + totalescaped +
                ", mType=" + mType +
                ", shareContent='" + shareContent + '\'' +
                ", welcome='" + welcome + '\'' +
                ", mPrivilegeNormal=" + mPrivilegeNormal +
                ", mPrivilegeMatch=" + mPrivilegeMatch +
                ", mPrivilegeShow=" + mPrivilegeShow +
                ", mPrivilegeVideo=" + mPrivilegeVideo +
                ", mShowMessage='" + mShowMessage + '\'' +
                ", mMatchMessage='" + mMatchMessage + '\'' +
                ", mNormalMessage='" + mNormalMessage + '\'' +
                ", mVideoMessage='" + mVideoMessage + '\'' +
                ", mViceAdmins=" + mViceAdmins +
                ", mVips=" + mVips +
                ", talk_fre_time=" + talk_fre_time +
                ", send_flower_fre_time=" + send_flower_fre_time +
                ", talk_level=" + talk_level +
                ", family_room_rank_level=" + family_room_rank_level +
                ", emoji_level=" + emoji_level +
                ", setting_talk_fre_time='" + setting_talk_fre_time + '\'' +
                ", setting_send_flower_fre_time='" + setting_send_flower_fre_time + '\'' +
                ", setting_talk_level='" + setting_talk_level + '\'' +
                ", micnt='" + micnt + '\'' +
                ", send_flower_last_time=" + send_flower_last_time +
                ", mHanhuas=" + mHanhuas +
                ", mediatype='" + mediatype + '\'' +
                ", mOnMicMediaType=" + mOnMicMediaType +
                ", vip_show_time=" + vip_show_time +
                ", roomvip_show_time=" + roomvip_show_time +
                ", vip_show_freq=" + vip_show_freq +
                ", roomvip_show_freq=" + roomvip_show_freq +
                ", marquee_text='" + marquee_text + '\'' +
                ", marquee_enable=" + marquee_enable +
                ", gift_value_limit=" + gift_value_limit +
                ", send_gift_freq=" + send_gift_freq +
                ", label='" + label + '\'' +
                ", mClass=" + mClass +
                '}';
    }

    /**
     * Returns 0 when no "admins" key has been parsed yet, so callers need no null check.
     */
    public int viceCount() {
        return (mViceAdmins != null) ? mViceAdmins.size() : 0;
    }

    /**
     * Used for rooms built from a list item rather than from parsed JSON; all other fields keep
     * their initial values.
     */
    public Room(RoomType type, GuangChang.Item item) {
        mType = type;
        this.item = item;
    }
}
