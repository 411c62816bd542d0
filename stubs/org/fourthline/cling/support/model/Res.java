// Stand-in for Cling (org.fourthline.cling, the UPnP/DLNA stack; not served): one resource (URL)
// of a DIDL item with its protocol info, size, duration and resolution.
package org.fourthline.cling.support.model;

import org.seamless.util.MimeType;

public class Res {
    private ProtocolInfo protocolInfo;
    private Long size;
    private String duration;
    private String resolution;
    private String value;

    public Res(MimeType httpGetMimeType, Long size, String value) {
        this.protocolInfo = new ProtocolInfo(httpGetMimeType);
        this.size = size;
        this.value = value;
    }

    public ProtocolInfo getProtocolInfo() {
        return protocolInfo;
    }

    public Long getSize() {
        return size;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getResolution() {
        return resolution;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }

    public String getValue() {
        return value;
    }
}
