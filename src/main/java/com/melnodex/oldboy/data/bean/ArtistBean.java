/*
 * Holds one artist record (a numeric id plus name, icon and desp strings) as a mutable bean that
 * Android can pass between components as a Parcel. writeToParcel and the Parcel constructor move
 * the four fields in the same order, and keeping that order matched is the one rule to follow when
 * adding fields.
 */
package com.melnodex.oldboy.data.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ArtistBean implements Parcelable {

    private int    artistid;
    private String name;
    private String icon;
    private String desp;

    public int getArtistid() {
        return artistid;
    }

    public String getDesp() {
        return desp;
    }

    public String getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }

    public void setArtistid(int artistid) {
        this.artistid = artistid;
    }

    public void setDesp(String desp) {
        this.desp = desp;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here is the int id, then name, icon, desp; the Parcel constructor must read
        // back in exactly this sequence, or the strings land in the wrong fields.
        dest.writeInt(this.artistid);
        dest.writeString(this.name);
        dest.writeString(this.icon);
        dest.writeString(this.desp);
    }

    public ArtistBean() {
    }

    protected ArtistBean(Parcel in) {
        this.artistid = in.readInt();
        this.name = in.readString();
        this.icon = in.readString();
        this.desp = in.readString();
    }

    /**
     * Android calls CREATOR to rebuild single instances and arrays when unparceling.
     */
    public static final Creator<ArtistBean> CREATOR = new Creator<ArtistBean>() {
        @Override
        public ArtistBean createFromParcel(Parcel source) {
            return new ArtistBean(source);
        }

        @Override
        public ArtistBean[] newArray(int size) {
            return new ArtistBean[size];
        }
    };
}
