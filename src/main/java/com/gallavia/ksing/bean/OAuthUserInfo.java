/*
 * Carries a user's profile and credentials returned by a third-party login, exposed both as public
 * fields and through getters and setters.
 */
package com.gallavia.ksing.bean;

import android.text.TextUtils;

import com.gallavia.ksing.utils.TimeFormatter;

import java.io.Serializable;

public class OAuthUserInfo implements Serializable{

   private static final long serialVersionUID = -123457172609888683L;

   //nickname
    public String nickname;

    //openId
    public String openId;

    //token
    public String token;

    //face_url
    public String face_url;

    //unionid
    public String unionid;

    //gender
    public Integer gender;

    /**
     * location and unionid have no accessors and are reached only as public fields.
     */
    public String location;

    //expire_in 过期时间
    public long expire_in;

    public long getExpire_in() {
        return expire_in;
    }

    public String getFace_url() {
        return face_url;
    }

    public Integer getGender() {
        return gender;
    }

    public String getNickname() {
        return nickname;
    }

    public String getOpenId() {
        return openId;
    }

    public String getToken() {
        return token;
    }

    public void setExpire_in(long expire_in) {
        this.expire_in = expire_in;
    }

    public void setFace_url(String face_url) {
        this.face_url = face_url;
    }

    public void setGender(Integer gender) {
        this.gender = gender;
    }

    /**
     * Replaces an empty or null nickname with a fixed default, then passes the result through
     * TimeFormatter.format before storing it. Assigning the public nickname field directly skips
     * both steps, so code that needs the default or the formatting must go through this setter.
     */
    public void setNickname(String nickname) {
        if(TextUtils.isEmpty(nickname)){
            nickname = "雅歌";
        }
        nickname = TimeFormatter.format(nickname);
        this.nickname = nickname;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
