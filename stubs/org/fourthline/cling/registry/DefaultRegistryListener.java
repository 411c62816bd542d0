// Stand-in for Cling (org.fourthline.cling, the UPnP/DLNA stack; not served): a listener that
// ignores every event until overridden.
package org.fourthline.cling.registry;

import org.fourthline.cling.model.meta.LocalDevice;
import org.fourthline.cling.model.meta.RemoteDevice;

public class DefaultRegistryListener implements RegistryListener {
    public void remoteDeviceDiscoveryStarted(Registry registry, RemoteDevice device) {
    }

    public void remoteDeviceDiscoveryFailed(Registry registry, RemoteDevice device, Exception ex) {
    }

    /**
     * These bodies are empty in this stub, while Cling's DefaultRegistryListener forwards remote
     * and local additions and removals to deviceAdded and deviceRemoved.
     */
    public void remoteDeviceAdded(Registry registry, RemoteDevice device) {
    }

    public void remoteDeviceRemoved(Registry registry, RemoteDevice device) {
    }

    public void localDeviceAdded(Registry registry, LocalDevice device) {
    }

    public void localDeviceRemoved(Registry registry, LocalDevice device) {
    }
}
