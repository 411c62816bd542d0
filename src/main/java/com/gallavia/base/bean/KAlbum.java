/*
 * Holds album metadata as five strings and makes it Parcelable so it can pass between Android
 * components.
 */
package com.gallavia.base.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class KAlbum implements Parcelable {

	private String cover;
	private String description;
	private String singer;
	private String mid;
	private String name;

	public KAlbum() {
	}

	public String getCover() {
		return cover;
	}

	public String getDescription() {
		return description;
	}

	public String getMid() {
		return mid;
	}

	public String getName() {
		return name;
	}

	public String getSinger() {
		return singer;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setMid(String mid) {
		this.mid = mid;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setSinger(String singer) {
		this.singer = singer;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Fields are written in a fixed order that the Parcel constructor reads back, so adding or
		// reordering one means changing both in step, or values land in the wrong fields.
		dest.writeString(this.singer);
		dest.writeString(this.description);
		dest.writeString(this.cover);
		dest.writeString(this.mid);
		dest.writeString(this.name);
	}

	protected KAlbum(Parcel in) {
		this.singer = in.readString();
		this.description = in.readString();
		this.cover = in.readString();
		this.mid = in.readString();
		this.name = in.readString();
	}

	/**
	 * CREATOR is the static factory Android looks up to rebuild KAlbum instances and arrays from a
	 * Parcel.
	 */
	public static final Creator<KAlbum> CREATOR = new Creator<KAlbum>() {
		@Override
		public KAlbum createFromParcel(Parcel source) {
			return new KAlbum(source);
		}

		@Override
		public KAlbum[] newArray(int size) {
			return new KAlbum[size];
		}
	};

}
