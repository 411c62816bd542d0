/*
 * Checks that ConsoleConfig reads face-check thresholds and an ordered list of liveness actions
 * from one JSON object. The parse fails as a whole, with a JSONException, when a required key is
 * missing or an action name matches no enum constant.
 */
package com.melnodex.oldboy.data.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.baidu.idl.face.platform.LivenessTypeEnum;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CoredataConsoleConfigTest {

    /**
     * A new object is built on every call, so each test can change its own copy without affecting
     * the others.
     */
    private static JSONObject fullConfig() throws JSONException {
        return new JSONObject("{\"blur\":0.5,\"illumination\":40,\"maxIllumination\":220,"
                + "\"leftEyeOcclu\":0.8,\"rightEyeOcclu\":0.8,\"noseOcclu\":0.8,\"mouthOcclu\":0.8,"
                + "\"leftCheekOcclu\":0.8,\"rightCheekOcclu\":0.8,\"chinOcclu\":0.8,"
                + "\"pitch\":20,\"yaw\":18,\"roll\":20,\"faceVerifyRandom\":true,\"secType\":0,"
                + "\"actions\":[\"Eye\",\"HeadLeft\"]}");
    }

    @Test
    public void theAssetsValuesAndActionsAreRead() throws JSONException {
        ConsoleConfig config = new ConsoleConfig();
        config.parseFromJSONObject(fullConfig());
        assertEquals(0.5f, config.getBlur(), 0f);
        assertEquals(220f, config.getMaxIllumination(), 0f);
        assertEquals(18f, config.getYaw(), 0f);
        assertTrue(config.isFaceVerifyRandom());
        // Action names become enum constants of the same name, and their order is kept.
        assertEquals(Arrays.asList(LivenessTypeEnum.Eye, LivenessTypeEnum.HeadLeft), config.getActions());
    }

    @Test
    public void aMissingKeyOrAnUnknownActionFailsTheParse() throws JSONException {
        // Two separate copies each differ from the full config in one way only: one lacks "roll",
        // the other names "Blink", which is no constant. A throw can then be traced to that single
        // change.
        JSONObject missing = fullConfig();
        missing.remove("roll");
        JSONObject unknown = fullConfig();
        unknown.put("actions", new org.json.JSONArray("[\"Blink\"]"));
        for (JSONObject json : new JSONObject[]{missing, unknown}) {
            try {
                new ConsoleConfig().parseFromJSONObject(json);
                // Reaching this line means bad input was accepted. The expected outcome is the
                // JSONException, not a partly filled config.
                fail("parsed " + json);
            } catch (JSONException expected) {
                // UserVerifyManager then keeps no config
            }
        }
    }
}
