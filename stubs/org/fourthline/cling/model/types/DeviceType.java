// Stand-in for Cling (org.fourthline.cling, the UPnP/DLNA stack; not served): a device type as
// namespace, type and version.
package org.fourthline.cling.model.types;

/**
 * This stub keeps Object's identity equals and hashCode, while Cling's DeviceType compares
 * namespace, type and version.
 */
public class DeviceType {
    private final String namespace;
    private final String type;
    private final int version;

    public DeviceType(String namespace, String type, int version) {
        this.namespace = namespace;
        this.type = type;
        this.version = version;
    }

    public String getNamespace() {
        return namespace;
    }

    public String getType() {
        return type;
    }

    public int getVersion() {
        return version;
    }
}
