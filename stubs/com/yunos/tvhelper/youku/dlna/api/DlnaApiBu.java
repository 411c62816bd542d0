package com.yunos.tvhelper.youku.dlna.api;

import com.youku.multiscreen.Client;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the Yunos TV-helper DLNA API. There is no UPnP stack here: a search finds no
 * device, so the device list stays empty and no projection ever starts.
 */
public class DlnaApiBu {
    private static final DlnaApiBu API = new DlnaApiBu();
    private final Devs devs = new Devs();
    private final Branding branding = new Branding();
    private final Proj proj = new Proj();

    public static DlnaApiBu api() {
        return API;
    }

    public Devs devs() {
        return devs;
    }

    public Branding branding() {
        return branding;
    }

    public Proj proj() {
        return proj;
    }

    /** The devices found on the network and their listeners. */
    public static class Devs {
        private final List<Client> devs = new ArrayList<>();
        private final List<DlnaPublic.IDlnaDevsListener> listeners = new ArrayList<>();

        public void search() {
        }

        public void stopSearch() {
        }

        public List<Client> devs() {
            return Collections.unmodifiableList(devs);
        }

        public void registerListener(DlnaPublic.IDlnaDevsListener listener) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }

        public void unregisterListenerIf(DlnaPublic.IDlnaDevsListener listener) {
            listeners.remove(listener);
        }
    }

    /** Brand descriptions of known devices: none without the service. */
    public static class Branding {
        public String getBrandingDesc(Client dev) {
            return "";
        }
    }

    /** The projection: always idle without a device. */
    public static class Proj {
        private DlnaPublic.DlnaProjReq req;

        public DlnaPublic.DlnaProjStat stat() {
            return DlnaPublic.DlnaProjStat.IDLE;
        }

        public DlnaPublic.DlnaProjReq req() {
            return req;
        }
    }
}
