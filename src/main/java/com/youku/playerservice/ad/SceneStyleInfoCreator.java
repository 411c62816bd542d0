/*
 * Delegates unparcelling to SceneStyleInfo's Parcel constructor, which must match its writer's
 * field order; newArray returns an array filled with nulls.
 */
package com.youku.playerservice.ad;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 从Parcel还原SceneStyleInfo.
 */
class SceneStyleInfoCreator implements Parcelable.Creator<SceneStyleInfo> {
    @Override
    public SceneStyleInfo createFromParcel(Parcel in) {
        return new SceneStyleInfo(in);
    }

    @Override
    public SceneStyleInfo[] newArray(int size) {
        return new SceneStyleInfo[size];
    }
}
