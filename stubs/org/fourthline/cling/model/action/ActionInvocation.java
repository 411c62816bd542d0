// Stand-in for Cling (org.fourthline.cling, the UPnP/DLNA stack; not served): one call of an
// action on a service, and its failure if any.
package org.fourthline.cling.model.action;

import org.fourthline.cling.model.meta.Service;

public class ActionInvocation {
    private final Service service;
    private final String actionName;
    private Exception failure;

    public ActionInvocation(Service service, String actionName) {
        this.service = service;
        this.actionName = actionName;
    }

    public Service getService() {
        return service;
    }

    public String getActionName() {
        return actionName;
    }

    public Exception getFailure() {
        return failure;
    }

    public void setFailure(Exception failure) {
        this.failure = failure;
    }
}
