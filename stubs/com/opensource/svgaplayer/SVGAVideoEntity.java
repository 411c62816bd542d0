package com.opensource.svgaplayer;

/**
 * Stand-in for SVGAPlayer's decoded animation. It holds the downloaded bytes of the .svga file;
 * this stand-in does not decode or draw them.
 */
public class SVGAVideoEntity {
    private final byte[] data;

    public SVGAVideoEntity(byte[] data) {
        this.data = data;
    }
}
