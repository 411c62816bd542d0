package com.melnodex.common.livedata;

import android.arch.lifecycle.MutableLiveData;

/**
 * A MutableLiveData that holds a value from the start: getValue gives it on any thread before
 * anything is set, and the first observer gets it when it becomes active.
 */
public class DefaultMutableLiveData<T> extends MutableLiveData<T> {

    private final T defaultValue;
    private volatile boolean valueSet;

    public DefaultMutableLiveData(T defaultValue) {
        this.defaultValue = defaultValue;
    }

    @Override
    public void setValue(T value) {
        valueSet = true;
        super.setValue(value);
    }

    @Override
    public T getValue() {
        return valueSet ? super.getValue() : defaultValue;
    }

    @Override
    protected void onActive() {
        super.onActive();
        if (!valueSet) {
            setValue(defaultValue);
        }
    }
}
