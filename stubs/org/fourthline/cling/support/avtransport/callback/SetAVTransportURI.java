// Stand-in for Cling (org.fourthline.cling, the UPnP/DLNA stack; not served): the AVTransport
// SetAVTransportURI action with the media URL and its DIDL metadata.
package org.fourthline.cling.support.avtransport.callback;

import org.fourthline.cling.controlpoint.ActionCallback;
import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.meta.Service;

public abstract class SetAVTransportURI extends ActionCallback {
    protected final String uri;
    protected final String metadata;

    /**
     * Cling's version sets CurrentURI and CurrentURIMetaData as action inputs, while this
     * constructor only stores them.
     */
    protected SetAVTransportURI(Service service, String uri, String metadata) {
        super(service, "SetAVTransportURI");
        this.uri = uri;
        this.metadata = metadata;
    }

    @Override
    public void success(ActionInvocation invocation) {
    }
}
