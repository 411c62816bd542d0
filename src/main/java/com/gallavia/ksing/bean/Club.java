/*
 * Holds one club record parsed from server JSON, together with enums for the viewer's relation and
 * the club's type. parseClub fills the id, name, counts, image, welcome text and level from one
 * JSON object, and by default also builds a Room from that same object. parseClubReason fills the
 * join permission flag and its messages. hasClub treats a numeric id above zero as a real club.
 */
package com.gallavia.ksing.bean;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class Club implements Serializable
{
    private static final long serialVersionUID = 6123223527500786209L;
    public String rid;
    
    public enum ClubRelation
    {
        /**
         * Each constant carries the server string it matches; NO_GET is the default for mRelation.
         */
        Normal("no"), Member("member"), Apply("apply"), NO_GET("__no__get__"), HAS_FAMILY("hasfamily");
        private String mKey = "";
        private ClubRelation(String key)
        {
            mKey = key;
        }

        /**
         * Matching ignores case, so "MEMBER" gives Member; null, empty or unknown strings such as
         * "x" give Normal.
         */
        public static ClubRelation getClubRelation(String rel)
        {
            if (TextUtils.isEmpty(rel))
            {
                return Normal;
            }

            ClubRelation[] rs = ClubRelation.values();
            for (ClubRelation c : rs)
            {
                if (c.mKey.equalsIgnoreCase(rel))
                {
                    return c;
                }
            }

            return Normal;
        }
    }
    
    public static enum ClubType
    {
        Normal, MyClub, Info
    }
    
    /**
     * "-1" is the no-club value that hasClub rejects.
     */
    public String mId = "-1";
    public String mName = "";
    public String mOwnerId = "";
    public String mQQClub = "";
    public String mCount = "0";
    public Room mRoom = null;
    public Page mPage = null;
    public ClubList mTuijianClubs = null;
    
    public String mTitle = "";
    public boolean mAllow = false;
    public String mAllowReason = "";
    public String mMsg = "";

    public String mRid = "";
    public String img_path_m = "";
    public String topic_count = "0";
    public String level_name = "";
    public String level_icon = "";
    public String welcome = "";
    public ClubType mType = ClubType.Normal;
    public ClubRelation mRelation = ClubRelation.NO_GET;
    public String toUid = "";
    public String level_num = "";

    public Club()
    {
    }
    
    public Club(String id)
    {
        this.mId = id;
    }
    
    public Club(String id, ClubType type)
    {
        this.mId = id;
        this.mType = type;
    }
    
    public Club(ClubType type)
    {
        this.mType = type;
    }
    
    /**
     * Unlike the field defaults, this sets mOwnerId to "-1" and mCount to "".
     */
    public void cleanClubProperty()
    {
        mId = "-1";
        mName = "";
        mOwnerId = "-1";
        mQQClub = "";
        mCount = "";
        mRoom = null;
    }

    public boolean hasClub()
    {
        try
        {
            // "12" gives true, "0" or "-1" give false; a non-numeric or null id makes parseInt
            // throw, which is caught and gives false.
            return Integer.parseInt(mId) > 0;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return false;
    }

    /*
     * Club回包中也有Room的信息, 所以需要用另一个方法来解析room
     */
    public void parseClub(JSONObject json, boolean isRoomExist)
    {
        if (json == null)
        {
            return;
        }

        // Any earlier Room is dropped, so the room reflects only this JSON, or is null when
        // isRoomExist is false.
        if (mRoom != null)
        {
            mRoom = null;
        }
        if (isRoomExist == true)
        {
            mRoom = new Room();
            mRoom.parseRoom(json);
        }

        // Most fields fall back to their current value when the key is absent; population and
        // family_owner instead reset to "0" and "-1".
        mId = json.optString("fid", mId);
        rid = json.optString("rid",rid);
        mName = json.optString("family_name", mName);
        mQQClub = json.optString("qqgroup", mQQClub);
        mCount = json.optString("population", "0");
        mOwnerId = json.optString("family_owner", "-1");
        topic_count = json.optString("topic_count", topic_count);
        img_path_m = json.optString("img_path_m", img_path_m);
        welcome = json.optString("welcome", welcome);

        // The level block is optional and left unchanged when missing.
        if (json.optJSONObject("level") != null)
        {
            JSONObject level_json = json.optJSONObject("level");
            level_icon = level_json.optString("icon", level_icon);
            level_name = level_json.optString("name", level_name);
            level_num = level_json.optString("lid", level_num);
        }
    }
    
    public void parseClubReason(JSONObject json)
    {
        if (json == null)
        {
            return;
        }
        
        // Any non-zero allow, e.g. 2, means allowed; a missing key counts as 0, not allowed.
        int i = json.optInt("allow", 0);
        if (i == 0)
        {
            mAllow = false;
        }
        else
        {
            mAllow = true;
        }
        
        mTitle = json.optString("title", "");
        mMsg = json.optString("msg", "");
        mAllowReason = json.optString("reason", "");
    }

    public String toString()
    {
        String ret = "";
        if (mRoom == null)
        {
            ret += "fid: " + mId + "; fname: " + mName;
        }
        else
        {
            ret += "fid: " + mId + "; fname: " + mName + mRoom.toString();
        }
        return ret;
    }

    /**
     * Assumes the same JSON also carries room data.
     */
    public void parseClub(JSONObject json)
    {
        this.parseClub(json, true);
    }
    
}
