/*
 * Holds an ad's width and height, both set once in the constructor and never changed.
 */
package com.melnodex.mobads.gdt;

public class AdSize {
    /**
     * These negative constants can be passed as dimensions; the class stores them unchanged.
     */
    public static final int AUTO_HEIGHT = -2;
    public static final int FULL_WIDTH = -1;

    private int width;
    private int height;

    /**
     * 创建指定宽度和高度的AdSize
     */
    public AdSize(int width, int height) {
        super();
        this.width = width;
        this.height = height;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }
}
