package com.melnodex.oldboy.data.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A singer who recently sang an accompaniment; the list shows their avatar (pic).
 */
public class HotSingerBean implements Parcelable {

    private String pic;

    public HotSingerBean() {
    }

    protected HotSingerBean(Parcel in) {
        this.pic = in.readString();
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.pic);
    }

    public static final Creator<HotSingerBean> CREATOR = new Creator<HotSingerBean>() {
        @Override
        public HotSingerBean createFromParcel(Parcel source) {
            return new HotSingerBean(source);
        }

        @Override
        public HotSingerBean[] newArray(int size) {
            return new HotSingerBean[size];
        }
    };
}
