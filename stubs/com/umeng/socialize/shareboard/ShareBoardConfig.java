/*
 * Stand-in for com.umeng.socialize.shareboard.ShareBoardConfig (umeng share, not served): looks of
 * the share board; the stand-in board is a plain list and only keeps the setting.
 */
package com.umeng.socialize.shareboard;

public class ShareBoardConfig {

    public static final int BG_SHAPE_NONE = 0;
    public static final int BG_SHAPE_CIRCULAR = 1;
    public static final int BG_SHAPE_ROUNDED_SQUARE = 2;

    private int menuItemBackgroundShape = BG_SHAPE_CIRCULAR;

    public ShareBoardConfig setMenuItemBackgroundShape(int shape) {
        menuItemBackgroundShape = shape;
        return this;
    }

    public int getMenuItemBackgroundShape() {
        return menuItemBackgroundShape;
    }
}
