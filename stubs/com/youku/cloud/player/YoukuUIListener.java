// Stand-in for the Youku cloud player SDK (not in the repo, not served): taps on the player's
// own back and fullscreen buttons.
package com.youku.cloud.player;

public interface YoukuUIListener {
    void onBackBtnClick();

    void onFullBtnClick();
}
