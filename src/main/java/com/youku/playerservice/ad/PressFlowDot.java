/*
 * CREATOR reads no bytes and writeToParcel writes none, so a PressFlowDot always comes back from a
 * Parcel as a new instance with nothing restored.
 */
package com.youku.playerservice.ad;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 广告数据中的PressFlowDot项；此处的代码不读取它的字段，故不写入Parcel.
 */
public class PressFlowDot implements Parcelable {
    public static final Parcelable.Creator<PressFlowDot> CREATOR = new Parcelable.Creator<PressFlowDot>() {
        @Override
        public PressFlowDot createFromParcel(Parcel in) {
            return new PressFlowDot();
        }

        @Override
        public PressFlowDot[] newArray(int size) {
            return new PressFlowDot[size];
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
