/*
 * Holds one gift list for the whole process in an eagerly created singleton. setGifts stores the
 * list reference, and getGifts returns that same reference.
 */
package com.melnodex.oldboy.live.manager;

import com.melnodex.oldboy.live.roomutil.commondef.GiftInfo;

import java.util.List;

public class GiftManager {
    private static GiftManager instance = new GiftManager();
    private List<GiftInfo> gifts;

    public static GiftManager getInstance() {
        return instance;
    }

    public List<GiftInfo> getGifts() {
        return gifts;
    }

    public void setGifts(List<GiftInfo> gifts) {
        this.gifts = gifts;
    }

}
