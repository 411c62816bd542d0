package com.melnodex.oldboy.data.codec;

import java.nio.charset.Charset;

/**
 * The reply body as UTF-8 text.
 */
public class StringConverter implements Converter<String> {

    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final StringConverter sInstance = new StringConverter();

    public static StringConverter getInstance() {
        return sInstance;
    }

    @Override
    public String decode(byte[] data) {
        return data == null ? null : new String(data, UTF8);
    }

    @Override
    public Response2<String> decodeResult(byte[] data) {
        String text = decode(data);
        return new Response2<String>(text == null ? -1 : 0, null, text);
    }

    @Override
    public byte[] encode(String obj) {
        return obj == null ? null : obj.getBytes(UTF8);
    }
}
