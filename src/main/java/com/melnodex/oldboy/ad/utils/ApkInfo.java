/*
 * Holds the details of a downloadable app and carries them between screens as a Parcelable.
 * setData fills most fields from a Baidu NativeResponse. It leaves permissions and apkPublishTime
 * untouched, so after setData alone they stay null and 0. Writing and reading go through
 * writeToParcel and the Parcel constructor, which must handle the fields in the same order.
 */
package com.melnodex.oldboy.ad.utils;

import android.os.Parcel;
import android.os.Parcelable;

import com.baidu.mobad.feeds.NativeResponse;

import java.util.List;

public class ApkInfo implements Parcelable {
    public String appName;
    public String authorName;
    public String versionName;
    public long fileSize;
    public String iconUrl;
    public String permissionsUrl;
    public String privacyAgreementUrl;
    public List<String> permissions;
    public long apkPublishTime;

    public ApkInfo() {
    }
    public void setData(NativeResponse video) {
        iconUrl = video.getIconUrl();
        appName = video.getBrandName();
        authorName = video.getPublisher();
        versionName = video.getAppVersion();
        permissionsUrl = video.getAppPermissionLink();
        privacyAgreementUrl = video.getAppPrivacyLink();
        fileSize = video.getAppSize();
    }

    @Override
    public int describeContents() {
        // There are no file descriptors among the fields, so no special contents flags are
        // reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.iconUrl);
        dest.writeString(this.appName);
        dest.writeString(this.versionName);
        dest.writeString(this.authorName);
        dest.writeString(this.permissionsUrl);
        // A null list is still written and comes back as null, so the order stays aligned.
        dest.writeStringList(this.permissions);
        dest.writeString(this.privacyAgreementUrl);
        dest.writeLong(this.apkPublishTime);
        dest.writeLong(this.fileSize);
    }

    /**
     * Reads the fields back in exactly the order writeToParcel wrote them. Swapping any two reads
     * would give the wrong values, such as the app name landing in iconUrl.
     */
    protected ApkInfo(Parcel in) {
        this.iconUrl = in.readString();
        this.appName = in.readString();
        this.versionName = in.readString();
        this.authorName = in.readString();
        this.permissionsUrl = in.readString();
        this.permissions = in.createStringArrayList();
        this.privacyAgreementUrl = in.readString();
        this.apkPublishTime = in.readLong();
        this.fileSize = in.readLong();
    }

    /**
     * Android finds this factory by the name CREATOR when it rebuilds ApkInfo objects from a
     * Parcel.
     */
    public static final Creator<ApkInfo> CREATOR = new Creator<ApkInfo>() {
        @Override
        public ApkInfo createFromParcel(Parcel source) {
            return new ApkInfo(source);
        }

        @Override
        public ApkInfo[] newArray(int size) {
            return new ApkInfo[size];
        }
    };
}
