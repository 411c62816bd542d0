package com.youku.playerservice.data.request.service;

import com.youku.playerservice.data.request.RequestCallback;
import com.youku.playerservice.error.PlayerError;
import com.youku.playerservice.util.PlayerLogger;

class UpsService$4 implements Runnable {
    final UpsService upsService;
    final PlayerError val$error;
    final RequestCallback val$callBack;
    
    UpsService$4(UpsService service, PlayerError error, RequestCallback callBack) {
        this.upsService = service;
        this.val$error = error;
        this.val$callBack = callBack;
        return;
    }
    
    @Override
    public void run() {
        PlayerLogger.logError(new StringBuilder("report ups err: ").append(this.val$error.getErrorMessage()).toString());
        if (this.val$callBack != null) {
            this.val$callBack.onError(this.val$error);
        }
        return;
    }
}
