/*
 * Asks AudioManager whether any headset route is active; a null context or a missing service
 * counts as not connected.
 */
package com.melnodex.oldboy.sing.earback;

import android.content.Context;
import android.media.AudioManager;

/**
 * Whether a wired or Bluetooth headset is connected now.
 */
public class EarphoneUtils {

    @SuppressWarnings("deprecation")
    public static boolean isEarphoneConnected(Context context) {
        if (context == null) {
            return false;
        }
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (am == null) {
            return false;
        }
        // A wired headset, Bluetooth A2DP or Bluetooth SCO each counts. These AudioManager calls
        // are deprecated, hence the suppression.
        return am.isWiredHeadsetOn() || am.isBluetoothA2dpOn() || am.isBluetoothScoOn();
    }
}
