package com.youku.player2.data;

/** Stand-in for the Youku player's definition (quality) entry: the name shown for it. */
public class QualityItem {
    private final String displayName;

    public QualityItem(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }
}
