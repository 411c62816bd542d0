/*
 * Represents a user shown in rooms and lists. It is built either from an Account (the session's
 * current one or a given one) or from a server JSON object via parseUser, and getAccount turns it
 * back into an Account. Users built from an Account carry only identity, face, room, signature,
 * auth and vip fields; parseUser also fills mic, level, ranking, club and stream fields. getFace
 * and getFullName derive display values from the stored fields, and getFace consults the session
 * to decorate the current user's own face.
 */
package com.gallavia.ksing.bean;

import android.text.TextUtils;

import com.gallavia.ksing.AppContext;
import com.gallavia.ksing.utils.AudioDelayUtil;
import com.melnodex.common.util.JsonUtil;
import com.melnodex.oldboy.log.Logger;

import java.io.Serializable;

import org.json.JSONObject;

public class User implements Serializable {

	private static final long serialVersionUID = 2684030268962542023L;
	/**
	 * Face size codes; each constant's constructor replaces the "m" default with its own code.
	 */
	public static enum FACE_SIZE {
		SIM("s"), MID("m"), LARGE("o");

		private String mValue = "m";

		private FACE_SIZE(String value) {
			mValue = value;
		}

		public String getValue() {
			return mValue;
		}
	}

	public String mUid = "";
	public String mNickname = "";
	private String mFullName = "";

	public int mGender = 0;
	public String mFace = "";
	public Room mRoom = null;
    public Club mClub = null;
    public boolean onMic = false;
    public boolean onLine = false;
    public String mBzid = "";
    public String mBzname = "";
    public int micorder = 0;
    public boolean isAdmin = false;
    public boolean isVice = false;
    public boolean isVip = false;
    public String signature = ""; 
    public Banzou mBanzou = null;
    public String mMedia = "";
    public String mMicId = "" ;
    
    public int mLevel = 0;
    public String mLevelName = "";
    public String mLevelImage = "";
    public int mExperience = 0;
    public String mExperienceMsg = "";
    
    
    public  int mRank = -1; //排名
    public String mRankString = "";//排名字符串
    public  int  mHighScore = -1; //最高分
    public int mGiftCount = -1; //鲜花数量
    public  int mGiftValue = -1; //礼物总价值
    public  int mScore = -1; //分数
    public String mSongName = ""; //歌曲名字
	public String auth_info = "";

	public int applyStatu;
	public boolean mInFamily = false;

    public String authIcon ="";
    //MC
	public boolean mIsMultiMic = false;
    public String mVip = null;
    public boolean isMixStreams = false;//是否混流显示

    public User() {

	}

	/**
	 * Copies the session's current account into a new User bound to the given room; with no
	 * account the result keeps all defaults, including an empty uid.
	 */
	public static User getCurrentUser(Room room) {
		Account account = Session.getCurrentAccount();
		User user = new User();

		if (account != null) {
			user.mUid = account.uid;
			user.mNickname = account.nickname;
			user.mFullName = account.getFullName();
			user.mGender = account.gender;
            Logger.log("SimpleMessage" , "getcurrent: " + user.mGender+"; "+user.mUid+"; "+user.mNickname);
			user.mFace = account.getFace();
			user.mRoom = room;
			user.signature = account.signature;
			user.auth_info = account.auth_info;

			user.authIcon = account.authIcon;

			user.mVip = account.mVip;
		}
		return user;
	}
	
	/**
	 * Same copy as getCurrentUser, but from the given account and taking the room from that
	 * account; a null account yields a default User.
	 */
	public static User getUser(Account account) {
		User user = new User();

		if (account != null) {
			user.mUid = account.uid;
			user.mNickname = account.nickname;
			user.mFullName = account.getFullName();
			user.mGender = account.gender;
			user.mFace = account.getFace();
			user.mRoom = account.mRoom;
			user.signature = account.signature;
			user.auth_info = account.auth_info;
			user.authIcon = account.authIcon;
			user.mVip = account.mVip;
		}
		return user;
	}

	/**
	 * Builds a new Account from the same ten fields getUser copies, so a getUser/getAccount round
	 * trip keeps them; mic, level and ranking fields are not carried over.
	 */
	public Account getAccount() {
		Account account = new Account();
		account.uid = this.mUid;
		account.nickname = this.mNickname;
		account.setFullName(this.mFullName);
		account.gender = this.mGender;
		account.setFace(this.mFace);
		account.mRoom = this.mRoom;
		account.signature = this.signature;
		account.auth_info = this.auth_info;
		account.authIcon = this.authIcon;
		account.mVip = this.mVip;
		return account;
	}

	/**
	 * With an empty face, stores and returns the result of the uid-based static overload.
	 * Otherwise, only when this user's uid matches the session account's, it appends "?" and the
	 * string saved under "get_account_face_time", e.g. "a.jpg" with "t=5" gives "a.jpg?t=5"; other
	 * users get mFace unchanged.
	 */
	public String getFace(FACE_SIZE faceSize) {
		if (TextUtils.isEmpty(mFace)) {
			mFace = getFace(mUid, faceSize);
		} else {
			// With no current account the face is returned without the stored query.
			Account currentAccount = Session.getCurrentAccount();
			String currentUid = currentAccount == null ? null : currentAccount.uid;
			if (currentUid != null && currentUid.equals(mUid)) {
				String err = AudioDelayUtil.getString(AppContext.getContext(), "get_account_face_time");
				if (TextUtils.isEmpty(mFace)) {
					return "";
				} else {
					if (TextUtils.isEmpty(err)) {
						return mFace;
					} else {
						return mFace + "?" + err;
					}
				}
			}
		}
		return mFace;
	}

	public void setFace(String face) {
		mFace = face;
	}

	public static String getFace(String uid, FACE_SIZE faceSize) {
		return "";
	}

	/**
	 * Falls back to the nickname when the full name is empty or null.
	 */
	public String getFullName() {
		if (TextUtils.isEmpty(mFullName)) {
			return mNickname;
		}
		return mFullName;
	}

	public boolean isAnonymous() {
		return "-1".equals(mUid) ? true : false;
	}

	/**
	 * Fills this user from a server object; a null object leaves every field as it was. Absent
	 * keys reset most fields to defaults, but authIcon keeps its previous value and mBanzou, mRoom
	 * and mClub are only replaced when their keys exist.
	 */
	public void parseUser(JSONObject json) {
		if (json == null) {
			return;
		}
		mUid = json.optString("uid", "");
		mNickname = JsonUtil.getString(json, "name", "");
		mGender = json.optInt("gender", 0);
		mFace = JsonUtil.getString(json, "face", "");
		// mUid is already set by this point, so the face lookup uses the freshly parsed uid.
		if (TextUtils.isEmpty(mFace))
			mFace = getFace(FACE_SIZE.MID);
		onMic = json.optBoolean("onmic",false);
		micorder = json.optInt("micorder",-1);
		isAdmin = json.optBoolean("admin", false);
        if (json.has("banzou")) {
            mBanzou = new Banzou();
            mBanzou.parseBanzou(json.optJSONObject("banzou"));
        }
		// Runs after "name", so a "nickname" key overrides it.
		if (json.has("nickname"))//在麦上获取nickname
			mNickname = JsonUtil.getString(json, "nickname", "");
		mMedia = json.optString("media",  "");
        // When both keys are present, "mt" wins over "media".
        if(json.has("mt")){//用来连接房间进入视频流
        	mMedia = json.optString("mt",  "");
        }
        mMicId = json.optString("mid", "");


		mLevel = json.optInt("level",0);
		mLevelName = json.optString("levelname", "未知");
		mExperience = json.optInt("exp",0);
		mExperienceMsg = json.optString("msg", "");

        if(json.has("room")){//在麦上获取的房间id
            mRoom = new Room();
            mRoom.parseRoom(json.optJSONObject("room"));
        }
        // Any previous club is discarded and a new one is parsed from "family".
        if(json.has("family")){
            if(mClub!=null){
                mClub=null;
            }
            mClub =new Club();
            mClub.parseClub(json.optJSONObject("family"));
        }

        mScore = json.optInt("score", -1);
		mRank = json.optInt("rank", -1);
		mHighScore = json.optInt("highscore", -1);
		mGiftCount = json.optInt("giftcount", -1);
		mGiftValue = json.optInt("giftvalue", -1);
		mSongName = json.optString("songname", "");
		mRankString = json.optString("rank_str" , "");
        auth_info = json.optString("auth","");

		// Read after the nickname override, so the fallback below uses the final nickname.
		mFullName = json.optString("full", "");
		this.label = json.optString("label", "");
		if (TextUtils.isEmpty(mFullName)) {
			mFullName = mNickname;
		}

		// Only the string "1" counts as true; optString also turns a numeric 1 into "1".
		mInFamily = json.optString("infamily", "0").equalsIgnoreCase("1");

		onLine = json.optString("isonline","0").equalsIgnoreCase("1");

		authIcon = json.optString("icon" ,authIcon);

		if(json.optInt("multi_mic" , 0) == 1){
			mIsMultiMic = true;
		}else{
			mIsMultiMic = false;
		}

		// mVip stays null when "vip" is absent.
		mVip = json.optString("vip" , null);

		// Mixed-stream display is on only when "streams" equals "mix".
		isMixStreams = "mix".equals(json.optString("streams"));
	}

	@Override
	public String toString() {
		return mUid + "; " + mNickname;
	}

	public Object tag;
    public String label;
	public Gift gift;	// 用户赠送的专属礼物，也是赠送的最后一个礼物
}
