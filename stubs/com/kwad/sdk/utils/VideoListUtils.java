/* Stand-in for a piece of the Kuaishou content SDK (com.kwad), which is not served: it keeps the state the callers use and opens no content page. */
package com.kwad.sdk.utils;

import com.kwad.sdk.core.response.model.AdTemplate;

import java.util.ArrayList;
import java.util.List;

/** Holds the video list a detail page will play, with the position to start from. */
public class VideoListUtils {
    private static final List<AdTemplate> ITEMS = new ArrayList<>();
    private static int position;

    public static void prepare(List<AdTemplate> items, int startPosition) {
        ITEMS.clear();
        if (items != null) {
            ITEMS.addAll(items);
        }
        position = startPosition;
    }

    public static List<AdTemplate> getItems() {
        return ITEMS;
    }

    public static int getPosition() {
        return position;
    }
}
