// Stand-in for Cling (org.fourthline.cling, the UPnP/DLNA stack; not served): the AVTransport
// Play action on instance 0.
package org.fourthline.cling.support.avtransport.callback;

import org.fourthline.cling.controlpoint.ActionCallback;
import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.meta.Service;

public abstract class Play extends ActionCallback {
    protected Play(Service service) {
        super(service, "Play");
    }

    @Override
    public void success(ActionInvocation invocation) {
    }
}
