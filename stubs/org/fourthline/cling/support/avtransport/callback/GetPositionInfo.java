// Stand-in for Cling (org.fourthline.cling, the UPnP/DLNA stack; not served): the AVTransport
// GetPositionInfo query; received() gets the answer.
package org.fourthline.cling.support.avtransport.callback;

import org.fourthline.cling.controlpoint.ActionCallback;
import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.meta.Service;
import org.fourthline.cling.support.model.PositionInfo;

public abstract class GetPositionInfo extends ActionCallback {
    protected GetPositionInfo(Service service) {
        super(service, "GetPositionInfo");
    }

    /**
     * This is empty, so received() never runs, while Cling's version builds a PositionInfo and
     * calls received().
     */
    @Override
    public void success(ActionInvocation invocation) {
    }

    public abstract void received(ActionInvocation invocation, PositionInfo info);
}
