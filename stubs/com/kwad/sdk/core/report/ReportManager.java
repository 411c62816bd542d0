/* Stand-in for a piece of the Kuaishou content SDK (com.kwad), which is not served: reports are built but sent nowhere, as with no network. */
package com.kwad.sdk.core.report;

/** Sends event reports. The stand-in builds each report and drops it: there is no report server. */
public class ReportManager {
    public static void report(ReportAction action) {
        reportWithFlag(action, false);
    }

    public static void reportWithFlag(ReportAction action, boolean immediately) {
        if (action != null) {
            action.build();
        }
    }
}
