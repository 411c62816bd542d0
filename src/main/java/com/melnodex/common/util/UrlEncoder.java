/*
 * Encodes text for a URL query as UTF-8 using URLEncoder, so a space becomes "+". A null value
 * gives "".
 */
package com.melnodex.common.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * URL参数编码
 */
public class UrlEncoder {

    /**
     * 按UTF-8编码为URL参数，null时为""
     */
    public static String encode(String value) {
        if (value == null) {
            return "";
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }
}
