/*
 * BaseEvent holding one mutable AddLotteryType reference, stored exactly as given by the
 * constructor, null included.
 */
package com.melnodex.oldboy.event.model;

import com.melnodex.oldboy.data.type.AddLotteryType;

public class LotteryTypeEvent extends BaseEvent {
    public AddLotteryType lotteryType;

    public LotteryTypeEvent(AddLotteryType lotteryType) {
        this.lotteryType = lotteryType;
    }
}
