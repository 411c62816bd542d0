// Stand-in for Cling (org.fourthline.cling, the UPnP/DLNA stack; not served): the items of a
// DIDL-Lite document.
package org.fourthline.cling.support.model;

import java.util.ArrayList;
import java.util.List;

public class DIDLContent {
    private final List<DIDLObject> items = new ArrayList<>();

    public DIDLContent addItem(DIDLObject item) {
        items.add(item);
        return this;
    }

    public List<DIDLObject> getItems() {
        return items;
    }
}
