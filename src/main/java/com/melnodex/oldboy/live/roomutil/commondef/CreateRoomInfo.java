/*
 * Describes the settings of a room being created. Gson maps each field to the snake_case JSON key
 * in its SerializedName, and the Parcelable methods copy part of the object between components.
 * The nested LocationBean parcels itself and is written inside the outer parcel. writeToParcel and
 * the Parcel constructor must keep the same field order.
 */
package com.melnodex.oldboy.live.roomutil.commondef;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

public class CreateRoomInfo implements Parcelable {
    @SerializedName("room_name")
    public String roomTitle;
    @SerializedName("room_pic")
    public String roomCover;
    @SerializedName("orientation")
    public String liveOrientation;
    @SerializedName("resolution")
    public String resolution;
    @SerializedName("intro")
    public String roomIntro;
    @SerializedName("location")
    public LocationBean location;
    /**
     * Stays 0 when the JSON has no "category" key, because Gson builds the object through the
     * no-arg constructor, which runs this initializer.
     */
    @SerializedName("category")
    public int catid = 0;
    @SerializedName("should_record")
    public int isRecord;
    @SerializedName("anonymous")
    public boolean anonymous;//是否开启匿名访问
    /**
     * Has no SerializedName, so Gson uses the field name "kickout" as the key.
     */
    public List<Integer> kickout;
    @SerializedName("mute_forever")
    public List<Integer> mute;
    @SerializedName("blocked")
    public List<Integer> blocked;
    //管理员白名单
    @SerializedName("admin")
    public List<Integer> admins;

    @SerializedName("group_name")
    public String groupName;
    @SerializedName("wish_list")
    public Map<String,Integer> wishList;
    @SerializedName("wish_list_auto_open")
    public int autoOpenWishList;

    public static class LocationBean implements Parcelable {
        @SerializedName("address")
        public String address;//地址
        @SerializedName("latitude")
        public double lat1;//经纬度
        /**
         * Bound to the JSON key "logitude" exactly as written; Gson matches keys character for
         * character, so a key spelled any other way leaves this at 0.
         */
        @SerializedName("logitude")
        public double long1;

        public LocationBean() {

        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Writes address, then latitude, then longitude; the Parcel constructor below must
            // read the same three values in the same order.
            dest.writeString(this.address);
            dest.writeDouble(this.lat1);
            dest.writeDouble(this.long1);
        }

        protected LocationBean(Parcel in) {
            this.address = in.readString();
            this.lat1 = in.readDouble();
            this.long1 = in.readDouble();
        }

        public static final Creator<LocationBean> CREATOR = new Creator<LocationBean>() {
            @Override
            public LocationBean createFromParcel(Parcel source) {
                return new LocationBean(source);
            }

            @Override
            public LocationBean[] newArray(int size) {
                return new LocationBean[size];
            }
        };
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the nine fields from roomTitle to anonymous are written; kickout, mute, blocked,
        // admins, groupName, wishList and autoOpenWishList are not, so a copy rebuilt from a
        // Parcel has them null or 0.
        dest.writeString(this.roomTitle);
        dest.writeString(this.roomCover);
        dest.writeString(this.liveOrientation);
        dest.writeString(this.resolution);
        dest.writeString(this.roomIntro);
        // The nested LocationBean is written together with its class name, so a null location is
        // carried as null and read back as null.
        dest.writeParcelable(this.location, flags);
        dest.writeInt(this.catid);
        dest.writeInt(this.isRecord);
        // The flag is written as byte 1 or 0; the constructor reads any nonzero byte as true.
        dest.writeByte(this.anonymous ? (byte) 1 : (byte) 0);
    }

    public CreateRoomInfo() {
    }

    protected CreateRoomInfo(Parcel in) {
        this.roomTitle = in.readString();
        this.roomCover = in.readString();
        this.liveOrientation = in.readString();
        this.resolution = in.readString();
        this.roomIntro = in.readString();
        // LocationBean's class loader is passed so the Parcel can find LocationBean's CREATOR when
        // it rebuilds the nested object.
        this.location = in.readParcelable(LocationBean.class.getClassLoader());
        this.catid = in.readInt();
        this.isRecord = in.readInt();
        this.anonymous = in.readByte() != 0;
    }

    public static final Creator<CreateRoomInfo> CREATOR = new Creator<CreateRoomInfo>() {
        @Override
        public CreateRoomInfo createFromParcel(Parcel source) {
            return new CreateRoomInfo(source);
        }

        @Override
        public CreateRoomInfo[] newArray(int size) {
            return new CreateRoomInfo[size];
        }
    };
}
