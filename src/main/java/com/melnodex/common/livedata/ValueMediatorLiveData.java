/*
 * Tracks in valueSet whether setValue has run. Until it has, getValue answers with defaultValue,
 * and onActive pushes that default through setValue so observers receive it.
 */
package com.melnodex.common.livedata;

import android.arch.lifecycle.MediatorLiveData;

/**
 * A MediatorLiveData made with its value: getValue gives it on any thread before a source posts a
 * new one, and the first observer gets it when it becomes active.
 */
public class ValueMediatorLiveData<T> extends MediatorLiveData<T> {

    private final T defaultValue;
    /**
     * Volatile so that a getValue on another thread sees a set made on the main thread. postValue
     * also ends in setValue, so it flips this flag too.
     */
    private volatile boolean valueSet;

    public ValueMediatorLiveData(T defaultValue) {
        this.defaultValue = defaultValue;
    }

    @Override
    public void setValue(T value) {
        valueSet = true;
        super.setValue(value);
    }

    @Override
    public T getValue() {
        // After any set, even setValue(null), the stored value is returned and the default is no
        // longer used.
        return valueSet ? super.getValue() : defaultValue;
    }

    @Override
    protected void onActive() {
        super.onActive();
        if (!valueSet) {
            // onActive runs on the main thread, where setValue is allowed. This call both marks
            // the value as set and dispatches it.
            setValue(defaultValue);
        }
    }
}
