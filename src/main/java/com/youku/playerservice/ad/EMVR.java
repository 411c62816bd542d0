/*
 * CREATOR reads no bytes and writeToParcel writes none, so every unparcelled EMVR is a new
 * instance with nothing restored.
 */
package com.youku.playerservice.ad;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 广告数据中的EMVR项；此处的代码不读取它的字段，故不写入Parcel.
 */
public class EMVR implements Parcelable {
    public static final Parcelable.Creator<EMVR> CREATOR = new Parcelable.Creator<EMVR>() {
        @Override
        public EMVR createFromParcel(Parcel in) {
            return new EMVR();
        }

        @Override
        public EMVR[] newArray(int size) {
            return new EMVR[size];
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
