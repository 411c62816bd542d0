package com.youku.playerservice.data.request.service;

import com.youku.playerservice.data.request.RequestCallback;
import com.youku.playerservice.error.PlayerError;
import com.youku.playerservice.util.PlayerLogger;
import com.youku.upsplayer.stat.RequestStat;

/**
 * Stand-in for the Youku play-address (UPS) service. There is no Youku service here; its tasks
 * report errors to the request callbacks.
 */
public class UpsService {

    static class StatReportTask implements Runnable {
        final UpsService upsService;
        final RequestCallback callBack;
        final RequestStat stat;

        StatReportTask(UpsService service, RequestCallback callBack, RequestStat stat) {
            this.upsService = service;
            this.callBack = callBack;
            this.stat = stat;
            return;
        }

        /**
         * Task that hands the request statistics to the callback. A null callback makes it a no-op,
         * and the stat is passed on unchecked.
         */
        @Override
        public void run() {
            if (this.callBack != null) {
                this.callBack.onStat(this.stat);
            }
            return;
        }
    }

    static class ErrorReportTask implements Runnable {
        final UpsService upsService;
        final PlayerError error;
        final RequestCallback callBack;

        ErrorReportTask(UpsService service, PlayerError error, RequestCallback callBack) {
            this.upsService = service;
            this.error = error;
            this.callBack = callBack;
            return;
        }

        @Override
        public void run() {
            PlayerLogger.logError(new StringBuilder("report ups err: ").append(this.error.getErrorMessage()).toString());
            if (this.callBack != null) {
                this.callBack.onError(this.error);
            }
            return;
        }
    }
}
