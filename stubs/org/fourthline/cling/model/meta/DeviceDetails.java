// Stand-in for Cling (org.fourthline.cling, the UPnP/DLNA stack; not served): a device's
// descriptive details.
package org.fourthline.cling.model.meta;

public class DeviceDetails {
    private final String friendlyName;

    public DeviceDetails(String friendlyName) {
        this.friendlyName = friendlyName;
    }

    public String getFriendlyName() {
        return friendlyName;
    }
}
