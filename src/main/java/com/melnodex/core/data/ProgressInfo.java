/*
 * A plain mutable holder of a playback position and duration in milliseconds. Both start at 0.
 */
package com.melnodex.core.data;

/** A playback progress: the position and the duration, in milliseconds. */
public class ProgressInfo {
    public long position;
    public long duration;
}
