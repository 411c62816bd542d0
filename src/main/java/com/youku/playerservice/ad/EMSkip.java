/*
 * Each unparcelled EMSkip is a new instance with nothing restored, because CREATOR reads no bytes
 * and writeToParcel writes none.
 */
package com.youku.playerservice.ad;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 广告数据中的EMSkip项；此处的代码不读取它的字段，故不写入Parcel.
 */
public class EMSkip implements Parcelable {
    public static final Parcelable.Creator<EMSkip> CREATOR = new Parcelable.Creator<EMSkip>() {
        @Override
        public EMSkip createFromParcel(Parcel in) {
            return new EMSkip();
        }

        @Override
        public EMSkip[] newArray(int size) {
            return new EMSkip[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
