// Stand-in for Cling (org.fourthline.cling, the UPnP/DLNA stack; not served): the AVTransport
// Seek action to a REL_TIME target on instance 0.
package org.fourthline.cling.support.avtransport.callback;

import org.fourthline.cling.controlpoint.ActionCallback;
import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.meta.Service;

public abstract class Seek extends ActionCallback {
    protected final String target;

    /**
     * Cling's Seek sets Unit REL_TIME and Target as action inputs, while this constructor only
     * stores the target.
     */
    protected Seek(Service service, String target) {
        super(service, "Seek");
        this.target = target;
    }

    @Override
    public void success(ActionInvocation invocation) {
    }
}
