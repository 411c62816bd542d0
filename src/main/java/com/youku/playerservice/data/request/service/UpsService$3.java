package com.youku.playerservice.data.request.service;

import com.youku.playerservice.data.request.RequestCallback;
import com.youku.upsplayer.stat.RequestStat;

class UpsService$3 implements Runnable {
    final UpsService upsService;
    final RequestCallback val$callBack;
    final RequestStat val$stat;
    
    UpsService$3(UpsService service, RequestCallback callBack, RequestStat stat) {
        this.upsService = service;
        this.val$callBack = callBack;
        this.val$stat = stat;
        return;
    }
    
    /**
     * Task that hands the request statistics to the callback. A null callback makes it a no-op,
     * and the stat is passed on unchecked.
     */
    @Override
    public void run() {
        if (this.val$callBack != null) {
            this.val$callBack.onStat(this.val$stat);
        }
        return;
    }
}
