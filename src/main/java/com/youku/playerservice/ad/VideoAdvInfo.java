/*
 * Holds video ad data, including the pre-roll and embedded ad lists, time markers and two nested
 * Parcelable objects, and makes it Parcelable. Callers fill the public fields directly, while the
 * live-ad play time and the request parameters sit behind getters and setters. writeToParcel and
 * the Parcel constructor must list this class's own fields in the same order.
 */
package com.youku.playerservice.ad;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class VideoAdvInfo extends BaseAdvInfo implements Parcelable {

    public String P;
    public String JS;
    public ArrayList<AdvInfo> VAL; // 前贴广告
    public String BFVAL;
    public String BFSTREAM;
    public String SKIP;
    public String REQID;	// 广告请求标志
    public FlowExp FLOWEXP;
    public VipTips vip_tips;
    /** 顶部角标是否显示，1为不显示 */
    public int FG;
    public int errorCode;
    public ArrayList<AdvInfo> EMBED;

    /**
     * 时刻表列表
     */
    public ArrayList<Integer> ATS;

    private int mLiveAdPlayTime;
    private AdRequestParams mAdReqParams;

    public VideoAdvInfo() {
        super();
    }

    /**
     * Any FG other than 1 yields true, so an FG of 0 (the default) or of 2 both allow the badge.
     */
    public boolean canShowOppoSymbol() {
        return FG != 1;
    }

    public AdRequestParams getAdRequestParams() {
        return mAdReqParams;
    }

    public int getLiveAdPlayTime() {
        return mLiveAdPlayTime;
    }

    public void setAdRequestParams(AdRequestParams reqParams) {
        mAdReqParams = reqParams;
    }

    public void setLiveAdPlayTime(int playTime) {
        mLiveAdPlayTime = playTime;
    }

    @Override
    public String toString() {
        // Builds text such as {VideoAdvInfo: id=7,P=x,REQID=r}@1a2b, where mId comes from the base
        // class and the suffix is hashCode() in hex.
        return "{" + "VideoAdvInfo" + ": " + "id=" + this.mId + ",P="
                + this.P + ",REQID=" + this.REQID + "}@"
                + Integer.toHexString(hashCode());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(P);
        dest.writeString(JS);
        dest.writeList(VAL);
        dest.writeString(BFVAL);
        dest.writeString(BFSTREAM);
        dest.writeString(SKIP);
        dest.writeList(EMBED);
        dest.writeList(ATS);
        dest.writeString(REQID);
        dest.writeInt(FG);
        dest.writeInt(errorCode);
        // PARCELABLE_WRITE_RETURN_VALUE is passed on to the nested objects' own writeToParcel as
        // their flags.
        dest.writeParcelable(FLOWEXP, PARCELABLE_WRITE_RETURN_VALUE);
        dest.writeParcelable(vip_tips, PARCELABLE_WRITE_RETURN_VALUE);
    }

    public static final Creator<VideoAdvInfo> CREATOR = new VideoAdvInfoCreator();

    /**
     * mLiveAdPlayTime and mAdReqParams are not parceled, so a copy built here keeps them at 0 and
     * null until the setters run.
     */
    public VideoAdvInfo(Parcel in) {
        super(in);
        this.P = in.readString();
        this.JS = in.readString();
        this.VAL = in.readArrayList(AdvInfo.class.getClassLoader());
        this.BFVAL = in.readString();
        this.BFSTREAM = in.readString();
        this.SKIP = in.readString();
        this.EMBED = in.readArrayList(AdvInfo.class.getClassLoader());
        this.ATS = in.readArrayList(Integer.class.getClassLoader());
        this.REQID = in.readString();
        this.FG = in.readInt();
        this.errorCode = in.readInt();
        this.FLOWEXP = in.readParcelable(FlowExp.class.getClassLoader());
        this.vip_tips = in.readParcelable(VipTips.class.getClassLoader());
    }

}
