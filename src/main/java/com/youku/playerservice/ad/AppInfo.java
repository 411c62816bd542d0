/*
 * Parcels the package name as a single string. If fields are added, writeToParcel and CREATOR must
 * read and write them in the same order.
 */
package com.youku.playerservice.ad;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 广告推广的应用信息：包名.
 */
public class AppInfo implements Parcelable {
    public String packageName;

    public static final Parcelable.Creator<AppInfo> CREATOR = new Parcelable.Creator<AppInfo>() {
        @Override
        public AppInfo createFromParcel(Parcel in) {
            AppInfo info = new AppInfo();
            // Reads exactly the one string that writeToParcel wrote; a null packageName comes back
            // as null.
            info.packageName = in.readString();
            return info;
        }

        @Override
        public AppInfo[] newArray(int size) {
            return new AppInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(packageName);
    }
}
