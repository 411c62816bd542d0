/*
 * Holds close-event stat entries and a text, parceled as a typed Stat list followed by the string.
 */
package com.youku.playerservice.ad;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class EMClose implements Parcelable {


	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<EMClose> CREATOR = new EMCloseCreator();
	public ArrayList<Stat> IMP;
	public String TX;


	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Typed-list entries carry no class name, so reading needs Stat.CREATOR and must keep this
		// order.
		dest.writeTypedList(IMP);
		dest.writeString(TX);
	}

	public EMClose() {
	}

	public EMClose(Parcel in) {
		this.IMP = in.createTypedArrayList(Stat.CREATOR);
		TX = in.readString();
	}


}
