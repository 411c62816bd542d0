/*
 * One constant per maker channel; PushManager keys its tokens by these.
 */
package com.melnodex.moudle.push;

/** The phone makers' own push channels. */
public enum PushChannel {
    MI, HW, MZ, OPPO, VIVO
}
