/*
 * Holds one anchor's ID, name, accelerate URL and avatar, and flattens them into an Android Parcel
 * and back through CREATOR so the object can pass between components. writeToParcel and the Parcel
 * constructor must handle the four strings in the same order.
 */
package com.melnodex.oldboy.live.roomutil.commondef;

import android.os.Parcel;
import android.os.Parcelable;

public class AnchorInfo implements Parcelable {
    public String userID;
    public String userName;
    public String accelerateURL;
    public String userAvatar;

    @Override
    public int hashCode() {
        // The hash depends only on userID, so userID must be set before the object is hashed; a
        // null userID throws NullPointerException.
        return userID.hashCode();
    }

    @Override
    public String toString() {
        return "AnchorInfo{" +
                "userID='" + userID + '\'' +
                ", userName='" + userName + '\'' +
                ", accelerateURL='" + accelerateURL + '\'' +
                ", userAvatar='" + userAvatar + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order here is userID, userName, accelerateURL, userAvatar; the Parcel constructor reads
        // in exactly this order, and swapping two writes would swap those fields on the receiving
        // side.
        dest.writeString(this.userID);
        dest.writeString(this.userName);
        dest.writeString(this.accelerateURL);
        dest.writeString(this.userAvatar);
    }

    public AnchorInfo() {
    }

    /**
     * The parameter order puts userAvatar before accelerateURL, unlike the field and Parcel order,
     * so callers must pass them in this order.
     */
    public AnchorInfo(String userID, String userName, String userAvatar, String accelerateURL) {
        this.userID = userID;
        this.userName = userName;
        this.userAvatar = userAvatar;
        this.accelerateURL = accelerateURL;
    }

    protected AnchorInfo(Parcel in) {
        this.userID = in.readString();
        this.userName = in.readString();
        this.accelerateURL = in.readString();
        this.userAvatar = in.readString();
    }

    public static final Parcelable.Creator<AnchorInfo> CREATOR = new Parcelable.Creator<AnchorInfo>() {
        @Override
        public AnchorInfo createFromParcel(Parcel source) {
            return new AnchorInfo(source);
        }

        @Override
        public AnchorInfo[] newArray(int size) {
            return new AnchorInfo[size];
        }
    };
}
