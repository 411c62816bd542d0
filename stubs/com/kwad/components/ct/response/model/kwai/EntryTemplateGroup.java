/* Stand-in for a piece of the Kuaishou content SDK (com.kwad / com.ksad), which is not served: it holds the data the callers use; reports are built but sent nowhere, as with no network. */
package com.kwad.components.ct.response.model.kwai;

import com.kwad.components.ct.response.model.CtAdTemplate;

import java.util.ArrayList;
import java.util.List;

/** The items of one entry block. */
public class EntryTemplateGroup {
    public String entryId = "";
    public List<CtAdTemplate> templateList = new ArrayList<>();
}
