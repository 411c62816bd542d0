/*
 * Stand-in for com.umeng.socialize.media.UMMin (umeng share, not served): a WeChat mini program
 * to share (fallback URL, program user name and page path).
 */
package com.umeng.socialize.media;

public class UMMin extends BaseMediaObject {

    private String userName;
    private String path;

    public UMMin(String url) {
        mUrl = url;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
