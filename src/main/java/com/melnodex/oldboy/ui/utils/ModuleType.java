/*
 * Integer codes 1013 to 1019 naming module kinds, held as static constants usable as switch case
 * labels.
 */
package com.melnodex.oldboy.ui.utils;

public class ModuleType {
    public static final int USER_HISTORY = 1013;
    public static final int USER_DOWNLOAD = 1014;
    public static final int SMALL_VIDEO = 1015;
    public static final int GCW = 1016;
    public static final int MORE = 1017;
    public static final int SING = 1018;
    public static final int USER_FAVORITE = 1019;//用户收藏列表
}
