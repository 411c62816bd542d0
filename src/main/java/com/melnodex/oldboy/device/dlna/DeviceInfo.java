/*
 * Wraps a Cling device with a selection flag for the device list. Identity is the device's UDN,
 * read once in the constructor, so wrappers built in separate discoveries of one device are equal;
 * DLNAManager's indexOf, remove and selected-device checks rely on this.
 */
package com.melnodex.oldboy.device.dlna;

import org.fourthline.cling.model.meta.Device;
import org.fourthline.cling.model.types.UDN;

public class DeviceInfo implements DlnaDevice {

    private Device device;
    private UDN udn;
    /**
     * Left out of equals and hashCode, so toggling it never changes how a wrapper is found in a
     * list.
     */
    protected boolean selected;

    public DeviceInfo(Device device) {
        this.device = device;
        udn = device.getIdentity().getUdn();
    }

    public Device getDevice() {
        return device;
    }

    public String getName() {
        return device.getDetails().getFriendlyName();
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Uses getClass rather than instanceof, so a subclass instance never equals a plain
        // DeviceInfo even when the UDN is the same.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        DeviceInfo device = (DeviceInfo) obj;

        return udn.equals(device.udn);
    }

    @Override
    public int hashCode() {
        return udn.hashCode();
    }
}
