/* Stand-in for a piece of the Kuaishou content SDK (com.kwad), which is not served: reports are built but sent nowhere, as with no network. */
package com.kwad.components.core.report;

import com.kwad.sdk.core.report.ReportAction;
import com.kwad.sdk.core.response.model.AdTemplate;

/** Creates the report objects for one part of the SDK. */
public abstract class BaseReporter {
    public abstract ReportAction createAction(long actionType, AdTemplate adTemplate);

    public abstract ReportAction createSceneAction(long actionType);

    public abstract ReportAction createActionWithExtra(long actionType, AdTemplate adTemplate, String extra);
}
