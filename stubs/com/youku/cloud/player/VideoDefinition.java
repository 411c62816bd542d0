// Stand-in for the Youku cloud player SDK (not in the repo, not served): the video qualities.
package com.youku.cloud.player;

public enum VideoDefinition {
    VIDEO_STANDARD, VIDEO_HD, VIDEO_HD2
}
