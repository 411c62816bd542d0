/*
 * Checks that a video whose JSON has src "youku" and a playkey keeps its source type, origin
 * string and third-party id after CommonBeanParser2 serializes it and parses it back.
 */
package com.melnodex.oldboy.data.parser;

import static org.junit.Assert.assertEquals;

import com.melnodex.oldboy.data.CommonBean;
import com.melnodex.oldboy.data.type.SourceType;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CommonBeanParser2Test {

    @Test
    public void aYoukuVideoWrittenOutAndReadBackIsStillFromYouku() throws Exception {
        CommonBeanParser2 parser = CommonBeanParser2.getInstance();
        CommonBean video = parser.parse(new JSONObject("{\"id\":5,\"src\":\"youku\",\"playkey\":\"XMzA\"}"));

        // Going through toString and a new JSONObject runs the serialized form through text, as
        // stored data would be.
        CommonBean again = parser.parse(new JSONObject(parser.serialize(video).toString()));

        assertEquals(SourceType.Youku, again.mResSrc);
        assertEquals("youku", again.mResFrom);
        assertEquals("XMzA", again.mThirdPartyId);
    }
}
