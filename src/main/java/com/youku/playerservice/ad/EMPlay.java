/*
 * Wraps one Stat list, parceled with writeList and read back through Stat's class loader.
 */
package com.youku.playerservice.ad;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class EMPlay implements Parcelable {


	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<EMPlay> CREATOR = new EMPlayCreator();
	public ArrayList<Stat> IMP;

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeList(IMP);
	}

	public EMPlay() {
	}

	public EMPlay(Parcel in) {
		IMP = in.readArrayList(Stat.class.getClassLoader());
	}

}
