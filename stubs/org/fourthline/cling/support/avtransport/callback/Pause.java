// Stand-in for Cling (org.fourthline.cling, the UPnP/DLNA stack; not served): the AVTransport
// Pause action on instance 0.
package org.fourthline.cling.support.avtransport.callback;

import org.fourthline.cling.controlpoint.ActionCallback;
import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.meta.Service;

public abstract class Pause extends ActionCallback {
    protected Pause(Service service) {
        super(service, "Pause");
    }

    @Override
    public void success(ActionInvocation invocation) {
    }
}
