/* Stand-in for a piece of the Kuaishou content SDK (com.kwad), which is not served: it keeps the state the callers use and opens no content page. */
package com.kwad.components.ct.response.kwai;

import com.kwad.components.ct.response.model.CtAdTemplate;
import com.kwad.sdk.core.response.model.AdTemplate;

import java.util.ArrayList;
import java.util.List;

public class AdTemplateHelper {
    public static List<AdTemplate> toAdTemplates(List<CtAdTemplate> items) {
        List<AdTemplate> templates = new ArrayList<>();
        if (items != null) {
            templates.addAll(items);
        }
        return templates;
    }

    /** The item as a content item, or null when it is not one. */
    public static CtAdTemplate toCtAdTemplate(AdTemplate template) {
        return template instanceof CtAdTemplate ? (CtAdTemplate) template : null;
    }
}
