package com.bigkoo.pickerview.listener;

import java.util.Date;

/** Stand-in for Android-PickerView's (com.bigkoo.pickerview) listener called while the wheels turn. */
public interface OnTimeSelectChangeListener {
    void onTimeSelectChanged(Date date);
}
