/*
 * Holds the openid, pic and name used for a withdrawal. It can be filled through setters after the
 * no-argument constructor, or all at once through the three-argument constructor.
 */
package com.melnodex.oldboy.data.bean;

public class UserWithdrawData {
    private String openid;
    private String pic;
    private String name;
 
    public UserWithdrawData() { 
    }
 
    public String getName() {
        return name;
    }
 
    public String getOpenid() {
        return openid;
    }
 
    public String getPic() {
        return pic;
    }
 
    public void setName(String name) {
        this.name = name;
    }
 
    public void setOpenid(String openid) {
        this.openid = openid;
    }
 
    public void setPic(String pic) {
        this.pic = pic;
    }
 
    /**
     * Arguments are taken in the order openid, pic, name and stored as given.
     */
    public UserWithdrawData(String oid, String pic, String name){
        this.openid = oid;
        this.pic = pic;
        this.name = name;
    }
}
