// Stand-in for Cling (org.fourthline.cling, the UPnP/DLNA stack; not served): writes DIDL-Lite
// XML for a DIDLContent.
package org.fourthline.cling.support.contentdirectory;

import android.text.TextUtils;

import org.fourthline.cling.support.model.DIDLContent;
import org.fourthline.cling.support.model.DIDLObject;
import org.fourthline.cling.support.model.Res;

public class DIDLParser {
    public String generate(DIDLContent content) throws Exception {
        StringBuilder sb = new StringBuilder();
        sb.append("<DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\"")
                .append(" xmlns:dc=\"http://purl.org/dc/elements/1.1/\"")
                .append(" xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\">");
        // Only items are written, while Cling's generator also writes containers.
        for (DIDLObject item : content.getItems()) {
            sb.append("<item id=\"").append(esc(item.getId())).append("\" parentID=\"").append(esc(item.getParentID()))
                    .append("\" restricted=\"").append(item.isRestricted() ? "1" : "0").append("\">");
            sb.append("<dc:title>").append(esc(item.getTitle())).append("</dc:title>");
            if (item.getCreator() != null) sb.append("<dc:creator>").append(esc(item.getCreator())).append("</dc:creator>");
            if (item.getClazz() != null) sb.append("<upnp:class>").append(esc(item.getClazz().getValue())).append("</upnp:class>");
            // Only protocolInfo and duration become res attributes, while Cling also writes size,
            // resolution and any other Res properties that are set.
            for (Res res : item.getResources()) {
                sb.append("<res");
                if (res.getProtocolInfo() != null) {
                    sb.append(" protocolInfo=\"").append(esc(res.getProtocolInfo().getProtocol())).append(':')
                            .append(esc(res.getProtocolInfo().getNetwork())).append(':')
                            .append(esc(res.getProtocolInfo().getContentFormat())).append(':')
                            .append(esc(res.getProtocolInfo().getAdditionalInfo())).append('"');
                }
                if (!TextUtils.isEmpty(res.getDuration())) sb.append(" duration=\"").append(esc(res.getDuration())).append('"');
                sb.append('>').append(esc(res.getValue())).append("</res>");
            }
            sb.append("</item>");
        }
        sb.append("</DIDL-Lite>");
        return sb.toString();
    }

    private static String esc(String s) {
        if (s == null) return "";
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
