/*
 * Feeds cumulative (received, sent) byte samples to UTPhoneTraffic, for mobile and wifi
 * separately. Each counter keeps the last sample as a baseline and adds only the growth since that
 * sample. The first sample, and the first sample after clear, only sets the baseline.
 */
package com.ut.mini.module.traffic;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UTPhoneTrafficTest {

    @Test
    public void firstSampleOnlySetsTheBaselineAndLaterDeltasAreCounted() {
        UTPhoneTraffic traffic = new UTPhoneTraffic();
        traffic.doMobileIncrement(new UTTrafficItem(100, 50));
        // The first sample (100, 50) only sets the baseline, so nothing is counted yet.
        assertEquals(0, traffic.getMobileTotal());
        traffic.doMobileIncrement(new UTTrafficItem(180, 70));
        // 180 − 100 = 80 received and 70 − 50 = 20 sent.
        assertEquals(80, traffic.getMobileRx());
        assertEquals(20, traffic.getMobileTx());
        // Mobile and wifi are counted separately: the mobile samples leave wifi at 0.
        assertEquals(0, traffic.getWifiTotal());
    }

    @Test
    public void aDeltaIsSkippedUnlessBothDirectionsGrewButTheBaselineStillMoves() {
        UTPhoneTraffic traffic = new UTPhoneTraffic();
        traffic.doWifiIncrement(new UTTrafficItem(100, 50));
        // Sent stays at 50, so this delta is not counted, but the baseline still moves to (180,
        // 50).
        traffic.doWifiIncrement(new UTTrafficItem(180, 50));
        assertEquals(0, traffic.getWifiTotal());
        traffic.doWifiIncrement(new UTTrafficItem(200, 60));
        // Measured from the moved baseline: 200 − 180 = 20 received and 60 − 50 = 10 sent.
        // Measured from the first sample it would have been 100.
        assertEquals(20, traffic.getWifiRx());
        assertEquals(10, traffic.getWifiTx());
    }

    @Test
    public void clearZeroesTheCountsAndDropsTheBaseline() {
        UTPhoneTraffic traffic = new UTPhoneTraffic();
        traffic.doMobileIncrement(new UTTrafficItem(100, 50));
        traffic.doMobileIncrement(new UTTrafficItem(180, 70));
        traffic.clear();
        assertEquals(0, traffic.getMobileTotal());
        traffic.doMobileIncrement(new UTTrafficItem(300, 100));
        // After clear, (300, 100) only sets a new baseline; the counts stay 0.
        assertEquals(0, traffic.getMobileTotal());
    }
}
