package com.youku.oneplayer;

import com.youku.oneplayer.adv.AdvInfoBuilder;

/**
 * Builds the ad info from the pending info on whichever thread runs it, replacing any previous
 * advInfo.
 */
class PlayerContext$1 implements Runnable {
    final /* synthetic */ PlayerContext this$0;

    PlayerContext$1(PlayerContext playerContext) {
        this.this$0 = playerContext;
    }

    public void run() {
        this.this$0.advInfo = new AdvInfoBuilder(this.this$0.mediaContext).build(this.this$0.pendingInfo);
    }
}
