/*
 * Holds one user's profile, login and third-party sign-in data as a serializable, cloneable bean.
 * It converts to and from the compact JSON record made by toJson and read back by fromJson, which
 * round-trips the login fields, face URLs, level, room id and a few profile strings. getFace and
 * getFullName derive display values from stored fields: the face URL gains a query suffix only for
 * the session's current account, and the full name falls back to the nickname. Equality and
 * hashing depend only on userName and passwordMd5.
 */
package com.gallavia.ksing.bean;

import android.text.TextUtils;

import com.gallavia.ksing.AppContext;
import com.gallavia.ksing.bean.GuangChang.Item;
import com.gallavia.ksing.utils.AudioDelayUtil;
import com.melnodex.oldboy.log.Logger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Account implements Serializable, Cloneable {

    private static final long serialVersionUID = 98828717260886845L;

    /**
     * Both values are read once, when the class loads, so AppContext.getContext() must already
     * return a usable context at that point.
     */
    public static String fri_tid = AudioDelayUtil.getString(AppContext.getContext(), "fri_tid");
    public static String fam_tid = AudioDelayUtil.getString(AppContext.getContext(), "fam_tid");

    /**
     * "-1" is the anonymous marker tested by isAnonymous, so a freshly built Account counts as
     * anonymous until a real uid is assigned.
     */
    public String uid = "-1";
    public String userName = "";
    public String nickname = "";
    public String gallavia_nickname = "";
    public Integer gender = 0;
    public String password = null;
    public String nPassword = null;

    /**
     * Persisted under the JSON key "password" and, with userName, the only input to equals and
     * hashCode; it must stay non-null for those to work.
     */
    public String passwordMd5 = "";

    public String email = "";

    //用户头像
    private String face = "";
    public String face_small = "";
    public String face_original = "";

    public String province = "";
    public String city = "";

    public String topic_count = "0";
    public String fans_count = "0";
    public String follow_count = "0";

    public String favoriteCount = "0";

    public String signature = "";
    public List<UserAlbum> albums = new ArrayList();
    public String willdeletepids = "";
    public String listend_count = "0";
    public String liked_count = "0";
    public String invite_count = "0";
    public String songs_count = "";
    public String gift_count = "0";

    public String distance = "";
    public String address = "";
    public String birthday = "";
    public String constellation = "";

    public OAuthUserInfo qqOAuthUserInfo = null;
    public OAuthUserInfo sinaOAuthUserInfo = null;
    public OAuthUserInfo qqWeiBoOAuthUserInfo = null;
    public OAuthUserInfo weixinOAuthUserInfo = null;
    public OAuthUserInfo mOAuthUserInfo = null;
    public String account_type = null;
    public String bsg_uid = null;
    public String unionid = null;
    public String third_auth = null;

    public int third_gender = 0;

    public void setSNS() {
    }

    public int single = 0;
    public String default_signature = "";

    public String auth_string = "";
    public String picturesCover = "";
    public String homeImage = "";

    public UserList recentList = null;
    public Club mClub = null;
    public int mBalance = 0;
    public String mLevelName = "";
    public int mLevel = 0;
    public boolean isAddedWhiteList = false;
    public String auth_info = "";
    public String authIcon = "";

    public AccountType mType = AccountType.Default;
    public Item item = null;

    public String mFcid = "";
    /**
     * Private so callers go through getFullName, which substitutes nickname when this is empty.
     */
    private String mFullName = "";

    public Gift gift;
    public String rid = "";
    public String mVip = null;
    public String clubId = "";

    public int is_on_mic;
    public String in_room;

    public String mToken;
    public int isNewUser;

    public String smsCode = "";
    public Boolean validate;

    public String uploadImg;

    public enum AccountType {
        Default,
        InfoItem,
    }

    public Account() {

    }

    public Account(String name) {
        super();
        userName = name;
    }

    /**
     * Builds a placeholder account that carries an Item and a non-default AccountType instead of
     * user data.
     */
    public Account(AccountType type, Item item) {
        super();
        mType = type;
        this.item = item;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Object.clone is shallow, so the copy shares lists, OAuthUserInfo, Room and other object
        // fields with the original.
        return super.clone();
    }

    /**
     * Equality uses only userName and passwordMd5, and so does hashCode. Null or a non-Account
     * argument is not equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Account)) {
            return false;
        }
        Account e=(Account)obj;

        return e.userName.equals(userName) && e.passwordMd5.equals(passwordMd5);

    }

    @Override
    public int hashCode() {
        return 31 * userName.hashCode() + passwordMd5.hashCode();
    }
    public Room mRoom;
    /**
     * Reads into a new Account instead of this one and returns it as Object, so callers must cast.
     * A missing required key throws JSONException partway through, which is caught, so the result
     * can be only partly filled.
     */
    public Object fromJson(JSONObject jobj) {
        Account account = new Account("");
        try {
            // getString throws when the key is absent, so username, uid, nickname and password are
            // required, while every later opt* read has a fallback.
            account.userName = jobj.getString("username");
            account.uid = jobj.getString("uid");
            account.nickname = jobj.getString("nickname");
            account.passwordMd5 = jobj.getString("password");
            account.auth_string = jobj.optString("authStr", "");
            // Both face and face_original come from "face_original"; the "face" key written by
            // toJson is not read back.
            account.face = jobj.optString("face_original");
            account.face_small = jobj.optString("face_small");
            account.face_original = jobj.optString("face_original");
            account.gender = jobj.optInt("gender");
            account.mToken = jobj.optString("token", "");
            // When "full" is absent the full name becomes the nickname that was just read.
            account.mFullName = jobj.optString("full", account.nickname);

            // Only a positive integer creates a Room. For example "2051" gives a Room with rid
            // "2051", while the default "-1", "0" or a non-numeric value leaves mRoom null, and
            // the parse error is swallowed.
            String roomID = jobj.optString("roomid", "-1");
            try {
                int tls = Integer.parseInt(roomID);
                if (tls > 0) {
                    Logger.d("accountlog", "load room id: " + tls);
                    account.mRoom = new Room();
                    account.mRoom.rid = roomID;
                }
            } catch (Exception e) {
            }
            account.mLevel = jobj.optInt("level", 0);
            account.mLevelName = jobj.optString("levelname", "");
            // These reads fall back to null, so a missing key replaces the defaults of "" with
            // null on the new account.
            account.mVip = jobj.optString("vip", null);
            account.auth_info = jobj.optString("auth", null);
            account.authIcon = jobj.optString("icon", null);
            account.clubId = jobj.optString("clubId", null);
            // The fallbacks here are the receiver's own signature and city, not the new account's,
            // so the returned value depends on which instance fromJson is called on.
            account.signature = jobj.optString("signature", signature);
            // The city is stored under the key "province", matching what toJson writes, so it
            // round-trips; the province field itself is not serialized.
            account.city = jobj.optString("province", city);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return account;
    }

    /**
     * Any JSONException is caught and printed, and the partly built object is still returned.
     */
    public JSONObject toJson() {
        JSONObject jobj = new JSONObject();
        try {
            jobj.put("username", userName);
            jobj.put("uid", uid);
            jobj.put("nickname", nickname);
            jobj.put("password", passwordMd5);
            jobj.put("authStr", auth_string);
            jobj.put("face", face);
            jobj.put("face_small", face_small);
            jobj.put("face_original", face_original);
            jobj.put("gender", gender);
            jobj.put("token", mToken);
            // Skipping an empty full name lets fromJson fall back to the nickname again on reload.
            if (!TextUtils.isEmpty(mFullName))
                jobj.put("full", mFullName);


            if (mRoom != null) {
                Logger.d("accountlog", "push to json rid: " + mRoom.rid);
                jobj.put("roomid", mRoom.rid);
            }
            // Level 0 is left out; fromJson restores it through its default of 0.
            if (mLevel > 0) {
                jobj.put("level", mLevel);
            }
            jobj.put("levelname", mLevelName);
            // With org.json, putting a null value removes the key, so a null mVip, auth_info,
            // authIcon or clubId is simply absent from the output.
            jobj.put("vip", mVip);

            jobj.put("auth", auth_info);
            jobj.put("icon", authIcon);
            jobj.put("clubId", clubId);
            jobj.put("signature", signature);
            jobj.put("province", city);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jobj;
    }

    /**
     * Only the session's current account, matched by uid, gets the cached face time appended as a
     * query string. For example face "a.jpg" with stored time "123" gives "a.jpg?123". Other
     * accounts get the raw face.
     */
    public String getFace() {
        Account currentAccount = Session.getCurrentAccount();
        if (currentAccount != null && currentAccount.uid.equals(uid)) {
            String time = AudioDelayUtil.getString(AppContext.getContext(), "get_account_face_time");
            if (TextUtils.isEmpty(face)) {
                return "";
            } else if (TextUtils.isEmpty(time)) {
                return face;
            } else {
                return face + "?" + time;
            }
        } else {
            return face;
        }
    }

    public void setFace(String s) {
        face = s;
    }

    /**
     * An empty or null mFullName falls back to nickname.
     */
    public String getFullName() {
        if (TextUtils.isEmpty(mFullName)) {
            return nickname;
        } else {
            return mFullName;
        }
    }

    public void setFullName(String s) {
        mFullName = s;
    }

    @Override
    public String toString() {
        return "usename:" + userName + " nickname:" + nickname
                + " uid:" + uid + " password:" + passwordMd5 + " authString: "
                + auth_string + " face: " + face;
    }

    /**
     * True only while uid still holds the "-1" marker.
     */
    public boolean isAnonymous() {
        return "-1".equals(uid);
    }

    public boolean force = false;
    public String sid = "";
    public String phone="";
    public String opentoken="";
    public String editOldPasswordMd5 = "";
}
