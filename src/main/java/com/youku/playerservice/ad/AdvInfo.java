/*
 * Holds one ad's data and carries it between components as an Android Parcel. writeToParcel and
 * the Parcel constructor walk the fields in the same fixed order, which alone ties a written value
 * to its field, so adding, removing or reordering a field must be done in both. Only the fields
 * written there survive a round trip; others, such as POSITION, mExtend, APPINFO, STA and END,
 * come back as defaults. VIRVAL nests further AdvInfo objects, parceled the same way.
 */
package com.youku.playerservice.ad;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Map;

public class AdvInfo implements Parcelable {
    public int MK;
    public String RS;
    public String FP;
    public String LU;
    public String RST;
    public String VDT;
    public String AT;
    public ArrayList<Stat> SU;
    public ArrayList<Stat> SUS;
    public ArrayList<Stat> SUE;
    public ArrayList<Stat> CUM;
    public ArrayList<Stat> SHU;
    public ArrayList<Stat> DUS;
    public ArrayList<Stat> DUE;
    public ArrayList<Stat> SUP;
    public ArrayList<Stat> SUR;
    public String CU;
    public int AL;
    public int SDKID;
    public int CUF;
    public String BRS;
    public String CUU;
    public int PST;
    public String MD;
    public String IE;
    public Map<String, String> mExtend;
    public String THU;
    public int EF;
    public String POSITION;
    public String SUB_RS;
    public String LG;
    public EventMonitor EM;
    /**
     * Not parceled, so it is false again in a copy rebuilt from a Parcel.
     */
    public boolean mDeepLinkForwardSucceed = false;
    public String VID;
    public String VQT;
    public String TI;
    public String DESC;
    public String TX;
    public int CB;
    public String cdnUrl;
    public int LC;
    public String SC;
    public SceneStyleInfo LOT;
    public String SEQ;
    public ArrayList<AdvInfo> VIRVAL;
    public int INDEX;

    public String SHOWID;
    public String CNAME;
    public int W;
    public int H;
    public String DSPNAME;
    public int LAY;
    public PressFlowDot DOT;
    public String VS;
    public AppInfo APPINFO;
    public long STA;
    public long END;
    public String IMPID;

    public int CZ = 0;

    /**
     * True only when SUS is non-null and has at least one entry.
     */
    public boolean containsSUS() {
        return (null != this.SUS) && (this.SUS.size() > 0);
    }

    /**
     * Returns an empty string, never null, when APPINFO or its package name is missing.
     */
    public String getPackageName() {
        String packageName = "";
        if (this.APPINFO != null && this.APPINFO.packageName != null) {
            packageName = this.APPINFO.packageName;
        }

        return packageName;
    }

    @Override
    public String toString() {
        return "{AdvInfo: POSITION = " + POSITION + ",RS = " + RS + ",VID = " + VID
                + ",CUF = " + CUF + ",deep = " + mDeepLinkForwardSucceed + "}";
    }

    @Override
    public int describeContents() {
        // Zero means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(RS);
        out.writeString(FP);
        out.writeString(LU);
        out.writeString(RST);
        out.writeString(VDT);
        out.writeString(AT);
        // writeList writes each element together with its type, so the matching readArrayList
        // needs a class loader that can resolve Stat.
        out.writeList(SU);
        out.writeList(SUS);
        out.writeList(SUE);
        out.writeList(CUM);
        out.writeList(SHU);
        out.writeList(DUS);
        out.writeList(DUE);
        out.writeList(SUP);
        out.writeList(SUR);
        out.writeString(CU);
        out.writeInt(AL);
        out.writeInt(SDKID);
        out.writeInt(CUF);
        out.writeString(BRS);
        out.writeString(CUU);
        out.writeInt(PST);
        out.writeString(IE);
        out.writeInt(EF);
        // writeParcelable writes the class name before the content and a null marker for a null
        // object, so a null EM, DOT or LOT reads back as null.
        out.writeParcelable(EM, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
        out.writeParcelable(DOT, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
        out.writeString(VID);
        out.writeString(VQT);
        out.writeString(TI);
        out.writeString(DESC);
        out.writeString(TX);
        out.writeInt(CB);
        out.writeString(cdnUrl);
        out.writeInt(LC);
        out.writeString(SC);
        out.writeParcelable(LOT, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
        out.writeString(SEQ);
        out.writeList(VIRVAL);
        // MK is declared first but written here, and the reader reads it at the same position.
        out.writeInt(MK);
        out.writeString(SHOWID);
        out.writeString(CNAME);
        out.writeInt(W);
        out.writeInt(H);
        out.writeString(DSPNAME);
        out.writeInt(LAY);
        out.writeString(VS);
        out.writeString(this.IMPID);
    }

    /**
     * Used by Android to rebuild instances from a Parcel.
     */
    public static final Parcelable.Creator<AdvInfo> CREATOR = new AdvInfoCreator();

    public AdvInfo() {
    }

    /**
     * Reads in exactly the order writeToParcel writes; a mismatch shifts every later field.
     */
    public AdvInfo(Parcel in) {
        RS = in.readString();
        FP = in.readString();
        LU = in.readString();
        RST = in.readString();
        VDT = in.readString();
        AT = in.readString();
        SU = in.readArrayList(Stat.class.getClassLoader());
        SUS = in.readArrayList(Stat.class.getClassLoader());
        SUE = in.readArrayList(Stat.class.getClassLoader());
        CUM = in.readArrayList(Stat.class.getClassLoader());
        SHU = in.readArrayList(Stat.class.getClassLoader());
        DUS = in.readArrayList(Stat.class.getClassLoader());
        DUE = in.readArrayList(Stat.class.getClassLoader());
        SUP = in.readArrayList(Stat.class.getClassLoader());
        SUR = in.readArrayList(Stat.class.getClassLoader());
        CU = in.readString();
        AL = in.readInt();
        SDKID = in.readInt();
        CUF = in.readInt();
        BRS = in.readString();
        CUU = in.readString();
        PST = in.readInt();
        IE = in.readString();
        EF = in.readInt();
        EM = in.readParcelable(EventMonitor.class.getClassLoader());
        DOT = in.readParcelable(EventMonitor.class.getClassLoader());
        VID = in.readString();
        VQT = in.readString();
        TI = in.readString();
        DESC = in.readString();
        TX = in.readString();
        CB = in.readInt();
        cdnUrl = in.readString();
        LC = in.readInt();
        SC = in.readString();
        LOT = in.readParcelable(SceneStyleInfo.class.getClassLoader());
        SEQ = in.readString();
        // Each nested ad is read back with its own full field sequence.
        VIRVAL = in.readArrayList(AdvInfo.class.getClassLoader());
        MK = in.readInt();
        SHOWID = in.readString();
        CNAME = in.readString();
        W = in.readInt();
        H = in.readInt();
        DSPNAME = in.readString();
        LAY = in.readInt();
        VS = in.readString();
        this.IMPID = in.readString();
    }
}
