/*
 * Holds an ad event's two ints, stat list and two texts, parceled in field order T, TYPE, IMP,
 * TX1, TX2.
 */
package com.youku.playerservice.ad;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class EMEvent implements Parcelable {


	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.T);
		dest.writeInt(this.TYPE);
		dest.writeTypedList(IMP);
		dest.writeString(TX1);
		dest.writeString(TX2);
	}

	public EMEvent() {
	}

	/**
	 * Protected, so outside the package instances come from CREATOR or the no-arg constructor;
	 * reads must match writeToParcel's order.
	 */
	protected EMEvent(Parcel in) {
		this.T = in.readInt();
		this.TYPE = in.readInt();
		this.IMP = in.createTypedArrayList(Stat.CREATOR);
		this.TX1 = in.readString();
		this.TX2 = in.readString();
	}

	public static final Parcelable.Creator<EMEvent> CREATOR = new EMEventCreator();
	public int T;
	public int TYPE;
	public ArrayList<Stat> IMP;
	public String TX1;
	public String TX2;
}
