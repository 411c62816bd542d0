/*
 * All field reading is left to VideoAdvInfo's Parcel constructor, which must follow its writer's
 * order; newArray returns an array of nulls.
 */
package com.youku.playerservice.ad;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 从Parcel还原VideoAdvInfo.
 */
class VideoAdvInfoCreator implements Parcelable.Creator<VideoAdvInfo> {
    @Override
    public VideoAdvInfo createFromParcel(Parcel in) {
        return new VideoAdvInfo(in);
    }

    @Override
    public VideoAdvInfo[] newArray(int size) {
        return new VideoAdvInfo[size];
    }
}
