/*
 * Lists the two payment channels and maps their channel strings back to constants.
 */
package com.melnodex.pay;

import android.text.TextUtils;

import java.io.Serializable;

public enum  PayChannel implements Serializable {
    Wx("wx"), Ali("ali");

    private final String mChannel;

    PayChannel(String channel) {
        mChannel = channel;
    }

    /**
     * Matching is exact and case-sensitive, so "WX" returns null, as do null, empty or unknown
     * strings.
     */
    public static PayChannel parse(String channel) {
        if(TextUtils.isEmpty(channel)) {
            return null;
        }
        if(channel.equals("wx")) {
            return Wx;
        }
        if(channel.equals("ali")) {
            return Ali;
        }
        return null;
    }
}
