/*
 * Declares the callbacks a picker reports through: size, enabled-state and height-range changes,
 * plus a nested callback for a chosen Uri with its path or a chosen index.
 */
package com.melnodex.oldboy.ui.dialog;

import android.net.Uri;

/**
 * 选择
 */
public interface PickerCallback {
    /**
     * 回调的结果
     */
    interface ResultCallback {
        void onUriSelected(Uri uri, String path);

        void onIndexSelected(int index);
    }

    void onSizeChanged(int width, int height);

    void onEnabledChanged(boolean isEnabled);

    void onRangeChanged(int minHeight, int maxHeight);

    /**
     * 设置回调
     */
    void setResultCallback(ResultCallback callback);
}
