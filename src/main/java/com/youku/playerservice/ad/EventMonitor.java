/*
 * Groups an ad's tracking monitors: eight nested parcelable monitors, SKIP, VIEW, CLOSE, VR, PLAY,
 * FULL, EXFU and PAUSE, and a list of EVENT entries. writeToParcel writes the eight in a fixed
 * order with writeParcelable, then EVENT as a typed list, and the Parcel constructor reads them
 * back in the same order.
 */
package com.youku.playerservice.ad;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class EventMonitor implements Parcelable {

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Any nested monitor may be null; writeParcelable records the null and readParcelable
		// returns null for it.
		dest.writeParcelable(SKIP, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
		dest.writeParcelable(VIEW, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
		dest.writeParcelable(CLOSE, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
		dest.writeParcelable(VR, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
		dest.writeParcelable(PLAY, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
		dest.writeParcelable(FULL, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
		dest.writeParcelable(EXFU, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
		dest.writeParcelable(PAUSE, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
		dest.writeTypedList(EVENT);
	}

	public EventMonitor() {
	}

	public EventMonitor(Parcel in) {
		this.SKIP = in.readParcelable(EMSkip.class.getClassLoader());
		this.VIEW = in.readParcelable(EMView.class.getClassLoader());
		this.CLOSE = in.readParcelable(EMClose.class.getClassLoader());

		this.VR = in.readParcelable(EMClose.class.getClassLoader());
		this.PLAY = in.readParcelable(EMPlay.class.getClassLoader());
		this.FULL = in.readParcelable(EMPlay.class.getClassLoader());
		this.EXFU = in.readParcelable(EMPlay.class.getClassLoader());
		this.PAUSE = in.readParcelable(EMPlay.class.getClassLoader());
		// EVENT comes last and is written without per-element class names, so it is read with
		// EMEvent.CREATOR.
		this.EVENT = in.createTypedArrayList(EMEvent.CREATOR);
	}

	public static final Parcelable.Creator<EventMonitor> CREATOR = new EventMonitorCreator();

	public EMSkip SKIP;
	public EMView VIEW;
	public EMClose CLOSE;
	public EMVR VR;
	public EMPlay PLAY;
	public EMPlay FULL;
	public EMPlay EXFU;
	public EMPlay PAUSE;
	public ArrayList<EMEvent> EVENT;
}
