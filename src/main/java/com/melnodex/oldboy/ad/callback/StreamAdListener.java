/*
 * Gets data on success, an ad id and message on failure, or a cancel.
 */
package com.melnodex.oldboy.ad.callback;

public interface StreamAdListener {
    void onSuccess(String data);

    void onFailed(String adId, String msg);

    void onCancel();
}
