/*
 * Robolectric tests for two rules: the order in which interstitial ad slots are asked and when a
 * loaded slot expires, and how the verification manager reports back after reading its console
 * config. Slots are parsed from strings whose first field becomes source, and they sort by their
 * natural order.
 */
package com.melnodex.oldboy.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.melnodex.common.initializers.AppContextInitializer;
import com.melnodex.oldboy.ad.bean.InterstitialIdPosData;
import com.melnodex.oldboy.live.roomutil.im.IMMessageMgr;
import com.melnodex.oldboy.userverify.UserVerifyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class Ads2SchedulingRulesTest {

    // job: the ad slots of one position are asked in priority order (the smaller number first),
    // and a slot's loaded ad counts only for half an hour
    @Test
    public void slotsAreAskedByPriorityAndGoStaleAfterHalfAnHour() {
        // The slots are listed out of order so that the sort, not the input order, decides:
        // priorities 3, 1 and 2 must come out as tt, ks, gdt.
        List<InterstitialIdPosData> slots = new ArrayList<>(Arrays.asList(
                InterstitialIdPosData.newInstance("gdt|3|1101152570"),
                InterstitialIdPosData.newInstance("tt|1|946289901"),
                InterstitialIdPosData.newInstance("ks|2|5203000003")));
        Collections.sort(slots);
        assertEquals("tt", slots.get(0).source);
        assertEquals("ks", slots.get(1).source);
        assertEquals("gdt", slots.get(2).source);

        InterstitialIdPosData slot = slots.get(0);
        // A slot never loaded is not fresh; loaded 29 minutes ago it is fresh, and at 31 minutes
        // it is not, so the cut-off lies between them.
        assertFalse(slot.isFresh());
        slot.loadTime = System.currentTimeMillis() - 29 * 60000;
        assertTrue(slot.isFresh());
        slot.loadTime = System.currentTimeMillis() - 31 * 60000;
        assertFalse(slot.isFresh());
    }

    // job: real-name verification reads its console config, then starts the face check and the
    // caller hears success
    @Test
    public void faceCheckStartsWithItsConsoleConfig() {
        // The app context is set up before the manager's init runs.
        AppContextInitializer.init(RuntimeEnvironment.getApplication());
        final List<String> heard = new ArrayList<>();
        UserVerifyManager.getInstance().init(RuntimeEnvironment.getApplication(), new IMMessageMgr.Callback() {
            @Override
            public void onError(int code, String msg) {
                heard.add("error " + code);
            }

            @Override
            public void onSuccess(Object... args) {
                heard.add("success");
            }
        });
        // heard is read right after init with no waiting, so the callback must run inside init;
        // exactly one success and no error are expected.
        assertEquals("[success]", heard.toString());
        // The config that init read must hold exactly two actions.
        assertEquals(2, UserVerifyManager.getInstance().getConsoleConfig().getActions().size());
    }
}
