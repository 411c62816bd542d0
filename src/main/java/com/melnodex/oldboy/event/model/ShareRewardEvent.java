/*
 * BaseEvent recording a position and a Flag-annotated int sourceType, both final and set once by
 * the constructor.
 */
package com.melnodex.oldboy.event.model;

import com.melnodex.oldboy.data.global.Constants.Flag;

public class ShareRewardEvent extends BaseEvent {

    public final int position;
    @Flag
    public final int sourceType;

    public ShareRewardEvent(int position, @Flag int sourceType) {
        this.position = position;
        this.sourceType = sourceType;
    }
}
