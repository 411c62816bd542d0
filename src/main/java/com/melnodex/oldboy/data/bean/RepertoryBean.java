/*
 * Holds a named collection with an integer id and two lists of CommonBean called full and
 * excerpts. Both lists go through a Parcel with the generic writeList and readList, which write
 * each element as a value and need CommonBean's class loader to rebuild it. The id and name are
 * written first and read back in the same order.
 */
package com.melnodex.oldboy.data.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.melnodex.oldboy.data.CommonBean;

import java.util.ArrayList;

public class RepertoryBean implements Parcelable {

    private int repertoryid;
    private String name;
    private ArrayList<CommonBean> full;
    private ArrayList<CommonBean> excerpts;

    public ArrayList<CommonBean> getExcerpts() {
        return excerpts;
    }

    public ArrayList<CommonBean> getFull() {
        return full;
    }

    public String getName() {
        return name;
    }

    public int getRepertoryid() {
        return repertoryid;
    }

    public void setExcerpts(ArrayList<CommonBean> excerpts) {
        this.excerpts = excerpts;
    }

    public void setFull(ArrayList<CommonBean> full) {
        this.full = full;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRepertoryid(int repertoryid) {
        this.repertoryid = repertoryid;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.repertoryid);
        dest.writeString(this.name);
        // writeList writes each element through the generic value writer, so CommonBean must be a
        // type the Parcel can write.
        dest.writeList(this.full);
        dest.writeList(this.excerpts);
    }

    public RepertoryBean() {
    }

    protected RepertoryBean(Parcel in) {
        this.repertoryid = in.readInt();
        this.name = in.readString();
        // readList appends into the list it is given, so a fresh list is made first; a list
        // written as null therefore comes back empty, not null.
        this.full = new ArrayList<CommonBean>();
        // The class loader lets the Parcel find CommonBean's creator while it reads each element.
        in.readList(this.full, CommonBean.class.getClassLoader());
        this.excerpts = new ArrayList<CommonBean>();
        in.readList(this.excerpts, CommonBean.class.getClassLoader());
    }

    public static final Creator<RepertoryBean> CREATOR = new Creator<RepertoryBean>() {
        @Override
        public RepertoryBean createFromParcel(Parcel source) {
            return new RepertoryBean(source);
        }

        @Override
        public RepertoryBean[] newArray(int size) {
            return new RepertoryBean[size];
        }
    };
}
