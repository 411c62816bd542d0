// Stand-in for Cling (org.fourthline.cling, the UPnP/DLNA stack; not served): what a browse asks
// for.
package org.fourthline.cling.support.model;

public enum BrowseFlag {
    METADATA, DIRECT_CHILDREN
}
