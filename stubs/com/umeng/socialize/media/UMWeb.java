/*
 * Stand-in for com.umeng.socialize.media.UMWeb (umeng share, not served): a link to share.
 */
package com.umeng.socialize.media;

public class UMWeb extends BaseMediaObject {

    public UMWeb(String url) {
        mUrl = url;
    }
}
