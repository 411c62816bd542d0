package com.opensource.svgaplayer;

/**
 * Stand-in for SVGAPlayer's (com.opensource.svgaplayer) playback callback, with the members the
 * live rooms override: c() when a play has finished, b() and onPause() on pauses, onStep(frame,
 * percentage) per frame.
 */
public interface SVGACallback {
    void onPause();

    void b();

    void c();

    void onStep(int frame, double percentage);
}
