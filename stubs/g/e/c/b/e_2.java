package g.e.c.b;

import java.io.UnsupportedEncodingException;

/**
 * Stand-in for the obfuscated text decoder g.e.c.b.e_2 that HttpError uses (not in any served
 * artifact): d(data, encoding) decodes the bytes in the named charset.
 */
public class e_2 {

    public String d(byte[] data, String encoding) throws UnsupportedEncodingException {
        return new String(data, encoding);
    }
}
