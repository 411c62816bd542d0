/* Stand-in for a piece of the Kuaishou content SDK (com.kwad), which is not served: it keeps the state the callers use and opens no content page. */
package com.kwad.components.ct.profile.tabvideo.detail;

import com.kwad.components.ct.response.model.CtAdTemplate;

import java.util.ArrayList;
import java.util.List;

/** The items handed from a profile video list to its detail page. */
public class ProfileVideoDetailCache {
    private static final ProfileVideoDetailCache INSTANCE = new ProfileVideoDetailCache();
    private static final List<CtAdTemplate> ITEMS = new ArrayList<>();

    public static ProfileVideoDetailCache getInstance() {
        return INSTANCE;
    }

    public static void setItems(List<CtAdTemplate> items) {
        ITEMS.clear();
        if (items != null) {
            ITEMS.addAll(items);
        }
    }

    public static List<CtAdTemplate> getItems() {
        return ITEMS;
    }

    public static void clear() {
        ITEMS.clear();
    }
}
