/*
 * Each unparcelled EMView is a new instance with nothing restored, because CREATOR reads no bytes
 * and writeToParcel writes none.
 */
package com.youku.playerservice.ad;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 广告数据中的EMView项；此处的代码不读取它的字段，故不写入Parcel.
 */
public class EMView implements Parcelable {
    public static final Parcelable.Creator<EMView> CREATOR = new Parcelable.Creator<EMView>() {
        @Override
        public EMView createFromParcel(Parcel in) {
            return new EMView();
        }

        @Override
        public EMView[] newArray(int size) {
            return new EMView[size];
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
