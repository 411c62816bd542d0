// Stand-in for Cling (org.fourthline.cling, the UPnP/DLNA stack; not served): the AVTransport
// GetTransportInfo query; received() gets the answer.
package org.fourthline.cling.support.avtransport.callback;

import org.fourthline.cling.controlpoint.ActionCallback;
import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.meta.Service;
import org.fourthline.cling.support.model.TransportInfo;

public abstract class GetTransportInfo extends ActionCallback {
    protected GetTransportInfo(Service service) {
        super(service, "GetTransportInfo");
    }

    /**
     * This is empty, so received() never runs, while Cling's version builds a TransportInfo and
     * calls received().
     */
    @Override
    public void success(ActionInvocation invocation) {
    }

    public abstract void received(ActionInvocation invocation, TransportInfo info);
}
