/*
 * Keeps a list of CommonBean items together with a title, image, area, a has-more paging flag and
 * a UUID generated for each instance. appendList adds a page of items and takes the has-more flag
 * either from the other list or from an explicit argument; a null page changes nothing.
 */
package com.melnodex.oldboy.data.list;

import com.melnodex.oldboy.data.CommonBean;
import com.melnodex.oldboy.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class CommonBeanList extends ArrayList<CommonBean> {
	private static final long serialVersionUID = 1L;
	private String _title;
	private String _img;
	private String _area;
	private boolean _hasMore = false;
	/**
	 * Set once at construction, and no setter replaces it, so it tells two list instances apart.
	 */
	private String _uniqueCode = CommonUtils.generateUuid();

	public boolean HasMore() {
		return _hasMore;
	}

	public void appendList(CommonBeanList beans) {
		if (beans != null) {
			this.addAll(beans);
			_hasMore = beans._hasMore;
		}
	}

	public void appendList(List<CommonBean> beans, boolean has_more) {
		if (beans != null) {
			this.addAll(beans);
			_hasMore = has_more;
		}
	}

	public String getArea() {
		return _area;
	}

	public String getImg() {
		return _img;
	}

	public String getTitle() {
		return _title;
	}

	public String getUniqueCode() {
		return _uniqueCode;
	}

	public boolean isEmpty() {
		return this.size() == 0;
	}

	public void setArea(String area) {
		this._area = area;
	}

	public void setHasMore(boolean hasmore) {
		_hasMore = hasmore;
	}

	public void setImg(String img) {
		this._img = img;
	}

	public void setTitle(String title) {
		this._title = title;
	}

}
