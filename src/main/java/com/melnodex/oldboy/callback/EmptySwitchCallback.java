/*
 * SwitchCallback that ignores all three setters, for the locked, enabled and shown flags.
 */
package com.melnodex.oldboy.callback;

public class EmptySwitchCallback implements SwitchCallback {

    @Override
    public void setLocked(boolean locked) {

    }

    @Override
    public void setEnabled(boolean enabled) {

    }

    @Override
    public void setShown(boolean shown) {

    }
}
