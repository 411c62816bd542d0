/*
 * Adds only a constructor that passes the value up, so all behaviour lives in
 * ValueMediatorLiveData.
 */
package com.melnodex.common.livedata;

/** A LiveData made with its value: the same as DefaultMutableLiveData, under the scan's name. */
public class ValueLiveData<T> extends DefaultMutableLiveData<T> {

    public ValueLiveData(T value) {
        super(value);
    }
}
