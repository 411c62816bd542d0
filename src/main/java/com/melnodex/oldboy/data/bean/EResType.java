/*
 * Three resource kinds: image only, video only, or a mix; their ordinals follow declaration order.
 */
package com.melnodex.oldboy.data.bean;

public enum EResType {
    RES_IMAGE,
    RES_VIDEO,
    RES_MIXED
}
