/*
 * Holds one mobile-fee order record that can be passed through an Android Parcel. writeToParcel
 * writes the eight fields in a fixed order, the Parcel constructor reads them back in that same
 * order, and CREATOR rebuilds instances through that constructor.
 */
package com.melnodex.oldboy.data.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class MobileFeeOrder implements Parcelable {
    public String submit_time;
    public int ammount;
    public int id;
    public int suid;
    public String obtain_time;
    public String mobile_number;
    public int status;
    public String handle_time;

    public MobileFeeOrder() {
    }

    /**
     * The read order must match writeToParcel exactly: string, three ints, two strings, int,
     * string. A field added to one side but not the other, or at a different position, shifts
     * every later value.
     */
    protected MobileFeeOrder(Parcel in) {
        submit_time = in.readString();
        ammount = in.readInt();
        id = in.readInt();
        suid = in.readInt();
        obtain_time = in.readString();
        mobile_number = in.readString();
        status = in.readInt();
        handle_time = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(submit_time);
        dest.writeInt(ammount);
        dest.writeInt(id);
        dest.writeInt(suid);
        dest.writeString(obtain_time);
        dest.writeString(mobile_number);
        dest.writeInt(status);
        dest.writeString(handle_time);
    }

    @Override
    public int describeContents() {
        // 0 declares that the parcelled contents hold no file descriptors.
        return 0;
    }

    public static final Creator<MobileFeeOrder> CREATOR = new Creator<MobileFeeOrder>() {
        @Override
        public MobileFeeOrder createFromParcel(Parcel in) {
            return new MobileFeeOrder(in);
        }

        @Override
        public MobileFeeOrder[] newArray(int size) {
            // Returns an array of the requested size filled with nulls.
            return new MobileFeeOrder[size];
        }
    };
}
