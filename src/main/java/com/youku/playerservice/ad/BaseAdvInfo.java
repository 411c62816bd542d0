/*
 * The Parcel constructor reads nothing, not even mId, so a subclass that needs mId must write and
 * read it itself.
 */
package com.youku.playerservice.ad;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 广告信息基类：广告id. 子类自己写入和读取Parcel中的字段.
 */
public abstract class BaseAdvInfo implements Parcelable {
    public String mId;

    public BaseAdvInfo() {
    }

    public BaseAdvInfo(Parcel in) {
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
