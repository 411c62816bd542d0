/*
 * Keeps a generic list together with a title, a has-more paging flag and a current page number.
 * appendList adds another page and takes its has-more value from that page or from an argument,
 * ignoring a null page; delete removes every item the matcher accepts. writeToParcel and the
 * Parcel constructor handle the title, flag and page in the same order, so a change to one side
 * needs the same change on the other.
 */
package com.melnodex.oldboy.data.list;

import android.os.Parcel;
import android.os.Parcelable;

import com.melnodex.common.util.ItemMatcher;

import java.util.ArrayList;

public class DuoList<T> extends ArrayList<T> implements Parcelable {
	private static final long serialVersionUID = 1L;
	private String _title;
	private boolean _hasMore = false;
	private int _curPage = 0;

	public DuoList() {
	}

	public boolean HasMore() {
		return _hasMore;
	}

	public void appendList(DuoList<T> beans) {
		if (beans != null) {
			this.addAll(beans);
			_hasMore = beans._hasMore;
		}
	}

	public void appendList(DuoList<T> beans, boolean has_more) {
		if (beans != null) {
			this.addAll(beans);
			_hasMore = has_more;
		}
	}

	/**
	 * i advances only when nothing is removed, because remove(i) shifts the next item into slot i;
	 * with matches at positions 1 and 2, slot 1 is checked twice. A null matcher removes nothing.
	 */
	public void delete(ItemMatcher<T> callback) {
		if (this.size() == 0) {
			return;
		}

		int i = 0;
		while (i < size()) {
			T t = get(i);
			if (callback != null && callback.matches(t)) {
				this.remove(i);
			} else {
				i++;
			}
		}
	}

	public int getCurPage() {
		return _curPage;
	}

	public String getTitle() {
		return _title;
	}

	public boolean isEmpty() {
		return this.size() == 0;
	}

	public void setCurPage(int page) {
		_curPage = page;
	}

	public void setHasMore(boolean hasmore) {
		_hasMore = hasmore;
	}

	public void setTitle(String title) {
		this._title = title;
	}

	@Override public int describeContents() {
		return 0;
	}

	@Override public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this._title);
		dest.writeByte(this._hasMore ? (byte) 1 : (byte) 0);
		dest.writeInt(this._curPage);
	}

	protected DuoList(Parcel in) {
		this._title = in.readString();
		this._hasMore = in.readByte() != 0;
		this._curPage = in.readInt();
	}

	public static final Creator<DuoList> CREATOR = new Creator<DuoList>() {
		@Override public DuoList createFromParcel(Parcel source) {
			return new DuoList(source);
		}

		@Override public DuoList[] newArray(int size) {
			return new DuoList[size];
		}
	};
}
