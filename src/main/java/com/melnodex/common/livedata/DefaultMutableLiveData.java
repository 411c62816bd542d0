/*
 * Adds only a constructor, and all behaviour comes from ValueMediatorLiveData, including the
 * default value and its first dispatch. Changes to that behaviour therefore belong there.
 */
package com.melnodex.common.livedata;

/**
 * A MutableLiveData that holds a value from the start: getValue gives it on any thread before
 * anything is set, and the first observer gets it when it becomes active. The same as
 * ValueMediatorLiveData (a MediatorLiveData is a MutableLiveData), under the video thread's name.
 */
public class DefaultMutableLiveData<T> extends ValueMediatorLiveData<T> {

    public DefaultMutableLiveData(T defaultValue) {
        super(defaultValue);
    }
}
