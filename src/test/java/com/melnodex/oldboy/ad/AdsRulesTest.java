/*
 * Checks three parts of the ad and live-gift code against fixed inputs: how the gift banner merges
 * rows and queues gifts, how pipe-separated ad slot strings are parsed, and how app details are
 * read from a JSON reply. Each test builds its subject directly and needs no network. The banner
 * test advances the main looper by hand so that a row's display time runs out.
 */
package com.melnodex.oldboy.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnodex.oldboy.ad.bean.InterstitialIdPosData;
import com.melnodex.oldboy.ad.bean.StreamIdPosData;
import com.melnodex.oldboy.ad.utils.ApkInfo;
import com.melnodex.oldboy.ad.utils.ApkInfoParser;
import com.melnodex.oldboy.thirdparty.gift.GiftManager;
import com.melnodex.oldboy.thirdparty.gift.GiftModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AdsRulesTest {

    /**
     * The display name and gift name are built from the ids, so two calls with the same sender and
     * gift id describe the same gift and differ only in count.
     */
    private static GiftModel gift(String sender, String giftId, int count) {
        return new GiftModel().setSendUserId(sender).setSendUserName("u" + sender)
                .setGiftId(giftId).setGiftName("g" + giftId).setGiftCount(count);
    }

    /**
     * The last child of a row's layout is read as that row's count text, so each row must be a
     * LinearLayout whose final child is a TextView.
     */
    private static String countText(LinearLayout layout, int row) {
        LinearLayout rowView = (LinearLayout) layout.getChildAt(row);
        return ((TextView) rowView.getChildAt(rowView.getChildCount() - 1)).getText().toString();
    }

    // job: a live room's gift banner counts one sender's repeated gift in one row, and a gift with
    // no free row waits until a row ends
    @Test
    public void giftBannerMergesRepeatsAndQueuesOverflow() {
        LinearLayout layout = new LinearLayout(RuntimeEnvironment.getApplication());
        // The layout holds one row through the whole test, which the later child counts confirm.
        GiftManager manager = new GiftManager(RuntimeEnvironment.getApplication()).setGiftLayout(layout, 1);

        manager.loadGift(gift("1", "rose", 1));
        // A second rose from sender 1 adds its count to the existing row, so 1 + 2 shows as "x3"
        // and no second row appears.
        manager.loadGift(gift("1", "rose", 2));
        assertEquals(1, layout.getChildCount());
        assertEquals("x3", countText(layout, 0));

        // A different sender's gift has no free row, so it waits and the row keeps showing the
        // rose count of 3.
        manager.loadGift(gift("2", "car", 1));
        assertEquals(1, layout.getChildCount());
        assertEquals("x3", countText(layout, 0));

        // Advancing the looper by 3.1 seconds ends the rose row's display. The queued car gift
        // then takes the same row, shown as "x1" and visible.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        assertEquals(1, layout.getChildCount());
        assertEquals("x1", countText(layout, 0));
        assertEquals(View.VISIBLE, layout.getChildAt(0).getVisibility());
    }

    // job: ad slots come from the config's "source|priority|adId|..." strings
    @Test
    public void adSlotStringsParseIntoSlots() {
        // As the assertions expect, the fields are read in order as source, priority, ad id, a "1"
        // flag for the new interstitial type, a "B" for bidding, and a price of 5.
        InterstitialIdPosData interstitial = InterstitialIdPosData.newInstance("tt|2|946289901|1|B|5");
        assertEquals("tt", interstitial.source);
        assertEquals(2, interstitial.priority);
        assertEquals("946289901", interstitial.adId);
        assertTrue(interstitial.isNewInterstitial);
        assertTrue(interstitial.isBidding);
        assertEquals(5f, interstitial.price, 0f);
        // A string with only two fields gives null, not a half-filled slot.
        assertNull(InterstitialIdPosData.newInstance("tt|1"));

        // In stream slots the fourth and fifth fields are the buffer and request counts, and a
        // trailing "0" leaves the slot disabled.
        StreamIdPosData stream = StreamIdPosData.newInstance("ks|1|5203000003|2|3|0");
        assertEquals(2, stream.buffCount);
        assertEquals(3, stream.requestCount);
        assertFalse(stream.isEnabled);
    }

    // job: a GDT app download asks first, showing the app details read from its info url
    @Test
    public void downloadConfirmReadsAppInfo() {
        // The details sit under "data" beside "ret" 0. The two-entry permission array becomes a
        // list of size 2, and fileSize stays a plain number.
        ApkInfo info = ApkInfoParser.parse("{\"ret\":0,\"data\":{\"appName\":\"Opera\",\"authorName\":\"Dev\","
                + "\"versionName\":\"1.2\",\"fileSize\":2048,\"permissions\":[\"camera\",\"storage\"]}}");
        assertNotNull(info);
        assertEquals("Opera", info.appName);
        assertEquals("Dev", info.authorName);
        assertEquals("1.2", info.versionName);
        assertEquals(2048, info.fileSize);
        assertEquals(2, info.permissions.size());
        // A reply that lacks "ret" and has empty data gives null, not an empty ApkInfo, and so
        // does an empty body.
        assertNull(ApkInfoParser.parse("{\"data\":{}}"));
        assertNull(ApkInfoParser.parse(""));
    }
}
