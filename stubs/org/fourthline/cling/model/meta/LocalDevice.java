// Stand-in for Cling (org.fourthline.cling, the UPnP/DLNA stack; not served): a device this app
// offers on the network.
package org.fourthline.cling.model.meta;

import org.fourthline.cling.model.types.DeviceType;

public class LocalDevice extends Device {
    public LocalDevice(DeviceIdentity identity, DeviceType type, DeviceDetails details, Service[] services) {
        super(identity, type, details, services);
    }
}
