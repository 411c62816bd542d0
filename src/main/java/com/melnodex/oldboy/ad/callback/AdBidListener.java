/*
 * Receives a bid value for an ad id, or a named event for it.
 */
package com.melnodex.oldboy.ad.callback;

public interface AdBidListener {
    void onValue(String reportedAdId, float win);

    void onEvent(String eventAdId, String event);

}
