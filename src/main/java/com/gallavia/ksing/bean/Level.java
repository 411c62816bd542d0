/*
 * Bundles a numeric id with an image size and type, defaulting to SIM and Level.
 */
package com.gallavia.ksing.bean;

public class Level {
    public enum ImageSize {
        BIG, MID, SIM
    }

    public enum ImageType {
        Level, Group
    }

    public ImageSize mSize = ImageSize.SIM;
    public ImageType mType = ImageType.Level;
    public int mId = 0;

    public Level(int id) {
        this.mId = id;
    }

}
