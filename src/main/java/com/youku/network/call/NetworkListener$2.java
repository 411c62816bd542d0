package com.youku.network.call;

import anetwork.channel.NetworkEvent;

/**
 * Defers notifyFinish onto another thread with the event and context captured at scheduling time.
 */
class NetworkListener$2 implements Runnable {
    final /* synthetic */ NetworkListener this$0;
    final /* synthetic */ NetworkEvent.FinishEvent val$finishEvent;
    final /* synthetic */ Object val$context;

    NetworkListener$2(NetworkListener networkListener, NetworkEvent.FinishEvent finishEvent, Object context) {
        this.this$0 = networkListener;
        this.val$finishEvent = finishEvent;
        this.val$context = context;
    }

    public void run() {
        this.this$0.notifyFinish(this.val$finishEvent, this.val$context);
    }
}
