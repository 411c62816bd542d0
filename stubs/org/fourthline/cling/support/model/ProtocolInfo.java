// Stand-in for Cling (org.fourthline.cling, the UPnP/DLNA stack; not served): a DLNA protocolInfo
// as protocol, network, content format and additional info.
package org.fourthline.cling.support.model;

import org.seamless.util.MimeType;

public class ProtocolInfo {
    private final String protocol;
    private final String network;
    private final String contentFormat;
    private final String additionalInfo;

    public ProtocolInfo(String protocol, String network, String contentFormat, String additionalInfo) {
        this.protocol = protocol;
        this.network = network;
        this.contentFormat = contentFormat;
        this.additionalInfo = additionalInfo;
    }

    public ProtocolInfo(MimeType contentFormatMimeType) {
        this("http-get", "*", contentFormatMimeType.toString(), "*");
    }

    public String getProtocol() {
        return protocol;
    }

    public String getNetwork() {
        return network;
    }

    public String getContentFormat() {
        return contentFormat;
    }

    /**
     * This returns the raw string, while Cling's returns a MimeType parsed from the content
     * format.
     */
    public String getContentFormatMimeType() {
        return contentFormat;
    }

    public String getAdditionalInfo() {
        return additionalInfo;
    }
}
