/*
 * Builds download paths by appending the UUID, an underscore and the type to the image folder, so
 * abc with type 1 ends in abc_1.
 */
package com.tencent.qcloud.tim.uikit.utils;

/**
 * Paths of downloaded chat images.
 */
public class ImageUtil {

    /**
     * One file per image UUID and size type (original, large, thumb), so the same image maps to
     * the same file on every open.
     */
    public static String generateImagePath(String uuid, int imageType) {
        return TUIKitConstants.IMAGE_DOWNLOAD_DIR + uuid + "_" + imageType;
    }
}
