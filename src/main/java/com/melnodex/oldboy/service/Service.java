/*
 * Two-step lifecycle contract: init starts the component and release stops it.
 */
package com.melnodex.oldboy.service;

/**
 * A component the app starts and stops as a whole (the media cache's record store).
 */
public interface Service {

    void init();

    void release();
}
