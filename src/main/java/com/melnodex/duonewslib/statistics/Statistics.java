/*
 * Reports an event name and its string attributes to whatever implementation the host supplies.
 */
package com.melnodex.duonewslib.statistics;

import android.content.Context;

import java.util.Map;

/**
 * The host app's statistics service, given to the news module through DuoNewsLibConfig.
 */
public interface Statistics {

    void onEvent(Context context, String event, Map<String, String> args);
}
