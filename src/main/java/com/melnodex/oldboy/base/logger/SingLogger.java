/*
 * Passes the save-tap id straight to EventLogger's sing-save event.
 */
package com.melnodex.oldboy.base.logger;

/**
 * Logs of the recording pages.
 */
public class SingLogger {

    /** The save button of a recording was tapped: logged as a sing save of that accompaniment. */
    public static void logSaveClick(int fId) {
        EventLogger.logSingSave(fId);
    }
}
