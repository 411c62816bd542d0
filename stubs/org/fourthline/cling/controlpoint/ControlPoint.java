// Stand-in for Cling (org.fourthline.cling, the UPnP/DLNA stack; not served). There is no UPnP
// network stack here: a search finds no device and an executed action fails.
package org.fourthline.cling.controlpoint;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ControlPoint {
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public void search() {
    }

    public void execute(ActionCallback callback) {
        callback.setControlPoint(this);
        executor.execute(callback);
    }

    public void shutdown() {
        executor.shutdownNow();
    }
}
