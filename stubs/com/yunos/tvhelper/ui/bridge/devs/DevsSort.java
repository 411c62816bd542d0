package com.yunos.tvhelper.ui.bridge.devs;

import com.youku.multiscreen.Client;
import com.yunos.tvhelper.ui.bridge.UiBridgeDef;
import com.yunos.tvhelper.youku.dlna.api.DlnaApiBu;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Yunos TV-helper device sorter: online devices are the DLNA API's devices; no
 * history of used devices is kept, so there are no recent devices and no labels.
 */
public class DevsSort {
    private static final DevsSort INST = new DevsSort();

    public static DevsSort getInst() {
        return INST;
    }

    public List<Client> onlineDevs() {
        return new ArrayList<>(DlnaApiBu.api().devs().devs());
    }

    public List<Client> recentDevs() {
        return new ArrayList<>();
    }

    public UiBridgeDef.DlnaDevLabel getDevLabel(Client dev) {
        return UiBridgeDef.DlnaDevLabel.NONE;
    }
}
