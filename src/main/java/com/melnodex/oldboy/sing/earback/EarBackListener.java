/*
 * The callback pair through which a controller reports whether its init started ear-back.
 */
package com.melnodex.oldboy.sing.earback;

/**
 * Result of EarBackController.init.
 */
public interface EarBackListener {

    void initSuccess();

    void initFailed(String reason);
}
