/*
 * Stand-in for com.umeng.socialize.bean.SHARE_MEDIA (umeng share, not served): the share and
 * sign-in platforms the app names.
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    /**
     * Only five platforms are listed here; umeng's enum names many more.
     */
    WEIXIN("微信"), WEIXIN_CIRCLE("朋友圈"), QQ("QQ"), QZONE("QQ空间"), SINA("新浪微博");

    private final String showWord;

    SHARE_MEDIA(String showWord) {
        this.showWord = showWord;
    }

    /** Platform key for logs and analytics, e.g. "weixin_circle". */
    public String getName() {
        return name().toLowerCase(java.util.Locale.US);
    }

    public String getShowWord() {
        return showWord;
    }
}
