package com.youku.playerservice.ad;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Every flag is a string; a feature is on only when the value is exactly "A", and null means off.
 */
public class FlowExp implements Parcelable {

    public String DETAILS;
    public String CLOSE_AD;
    public String FEED;
    public String DEEPLINK;

    public boolean canClose() {
        return CLOSE_AD != null && CLOSE_AD.equals("A");
    }

    public boolean feedsAdCanSkip() {
        return FEED != null && FEED.equals("A");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(DETAILS);
        out.writeString(CLOSE_AD);
        out.writeString(FEED);
        out.writeString(DEEPLINK);
    }

    /**
     * This field is private, not public.
     */
    private static final Parcelable.Creator<FlowExp> CREATOR = new FlowExpCreator();

    public FlowExp(Parcel in) {
        DETAILS = in.readString();
        CLOSE_AD = in.readString();
        FEED = in.readString();
        DEEPLINK = in.readString();
    }

    public FlowExp() {
    }

}
