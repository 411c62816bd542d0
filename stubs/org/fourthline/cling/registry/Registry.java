// Stand-in for Cling (org.fourthline.cling, the UPnP/DLNA stack; not served): the known local and
// remote devices, and the listeners told of changes.
package org.fourthline.cling.registry;

import org.fourthline.cling.model.meta.LocalDevice;
import org.fourthline.cling.model.meta.RemoteDevice;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Registry {
    private final List<RegistryListener> listeners = new CopyOnWriteArrayList<>();
    private final List<LocalDevice> localDevices = new CopyOnWriteArrayList<>();
    private final List<RemoteDevice> remoteDevices = new CopyOnWriteArrayList<>();

    public void addListener(RegistryListener listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public void removeListener(RegistryListener listener) {
        listeners.remove(listener);
    }

    public void addDevice(LocalDevice device) {
        if (device == null || localDevices.contains(device)) return;
        localDevices.add(device);
        // Listeners run here on the caller's thread, while Cling hands each notification to its
        // registry listener executor.
        for (RegistryListener listener : listeners) listener.localDeviceAdded(this, device);
    }

    public void addDevice(RemoteDevice device) {
        if (device == null || remoteDevices.contains(device)) return;
        remoteDevices.add(device);
        for (RegistryListener listener : listeners) listener.remoteDeviceAdded(this, device);
    }

    public boolean removeDevice(LocalDevice device) {
        if (!localDevices.remove(device)) return false;
        for (RegistryListener listener : listeners) listener.localDeviceRemoved(this, device);
        return true;
    }

    public void removeAllRemoteDevices() {
        for (RemoteDevice device : new ArrayList<>(remoteDevices)) {
            remoteDevices.remove(device);
            for (RegistryListener listener : listeners) listener.remoteDeviceRemoved(this, device);
        }
    }

    public List<LocalDevice> getLocalDevices() {
        return new ArrayList<>(localDevices);
    }

    public List<RemoteDevice> getRemoteDevices() {
        return new ArrayList<>(remoteDevices);
    }

    /**
     * This only clears the lists, while Cling's shutdown also calls each listener's beforeShutdown
     * and afterShutdown.
     */
    public void shutdown() {
        listeners.clear();
        localDevices.clear();
        remoteDevices.clear();
    }
}
