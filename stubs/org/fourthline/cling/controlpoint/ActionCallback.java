// Stand-in for Cling (org.fourthline.cling, the UPnP/DLNA stack; not served): runs an action and
// reports success or failure.
package org.fourthline.cling.controlpoint;

import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.message.UpnpResponse;
import org.fourthline.cling.model.meta.Service;

public abstract class ActionCallback implements Runnable {
    protected final ActionInvocation actionInvocation;
    protected ControlPoint controlPoint;

    protected ActionCallback(ActionInvocation actionInvocation) {
        this.actionInvocation = actionInvocation;
    }

    protected ActionCallback(Service service, String actionName) {
        this(new ActionInvocation(service, actionName));
    }

    public ActionInvocation getActionInvocation() {
        return actionInvocation;
    }

    public void setControlPoint(ControlPoint controlPoint) {
        this.controlPoint = controlPoint;
    }

    /**
     * There is no UPnP network stack in this build, so no action can reach a device: every run
     * fails.
     */
    @Override
    public void run() {
        // The controlPoint field is never checked here, while Cling's run throws
        // IllegalStateException for a remote service when the callback was not executed through a
        // ControlPoint.
        Exception failure = new IllegalStateException("no UPnP stack: " + actionInvocation.getActionName() + " not sent");
        actionInvocation.setFailure(failure);
        failure(actionInvocation, null, failure.getMessage());
    }

    public abstract void success(ActionInvocation invocation);

    public abstract void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg);
}
