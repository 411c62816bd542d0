package com.yunos.tvhelper.ui.bridge;

/** Stand-in for the Yunos TV-helper UI bridge's shared definitions. */
public class UiBridgeDef {
    /** The label shown beside a cast device. */
    public enum DlnaDevLabel {
        NONE, NEW, RECOMMEND, USED
    }
}
