/*
 * Copies properties in either direction between this object and another through BeanCopier; any
 * exception is swallowed, so callers get no sign that a copy failed.
 */
package com.gallavia.base.bean;

import com.gallavia.base.interfaces.Copiable;
import com.gallavia.base.utils.BeanCopier;

public class CopiableBean implements Copiable {

	@Override
	public void copyFrom(Object other) {
		try {
			BeanCopier.copy(other, this);
		} catch (Exception e) {
		}
	}

	@Override
	public void copyTo(Object other) {
		try {
			BeanCopier.copy(this, other);
		} catch (Exception e) {
		}
	}

}
