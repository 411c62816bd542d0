/*
 * Checks the JSON and string converters. A reply decodes into a Response2 carrying the whole
 * object, a body that is not JSON becomes an error response, and an encode followed by a decode
 * returns the same value.
 */
package com.melnodex.oldboy.data.codec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CoreConverterTest {

    @Test
    public void aJsonReplyIsHandedOnWholeWithItsSignature() throws Exception {
        // The reply's own "status" of 3 is not used as the code. The code stays 0, the "sig" value
        // goes into msg, and the object is passed on with status intact.
        Response2<JSONObject> r = JsonConverter.getInstance()
                .decodeResult("{\"status\":3,\"msg\":\"no\",\"sig\":\"abc\"}".getBytes("UTF-8"));
        assertEquals(0, r.code);
        assertEquals("abc", r.msg);
        assertEquals(3, r.data.getInt("status"));
    }

    @Test
    public void aBodyThatIsNoJsonObjectIsAnError() throws Exception {
        // A body that does not parse as a JSON object gives code -1 and null data.
        Response2<JSONObject> r = JsonConverter.getInstance().decodeResult("<html>".getBytes("UTF-8"));
        assertEquals(-1, r.code);
        assertNull(r.data);
    }

    @Test
    public void theCacheKeepsWhatWasDecoded() throws Exception {
        JSONObject json = new JSONObject("{\"list\":[1,2]}");
        byte[] cached = JsonConverter.getInstance().encode(json);
        // The values are compared through toString because JSONObject does not override equals.
        // The string round trip must also keep non-ASCII text intact.
        assertEquals(json.toString(), JsonConverter.getInstance().decode(cached).toString());
        assertEquals("文字", StringConverter.getInstance().decode(StringConverter.getInstance().encode("文字")));
    }
}
