/*
 * Checks that DeviceInfo identifies a renderer by its UDN alone, and that the text helper converts
 * between hh:mm:ss times and milliseconds.
 */
package com.melnodex.oldboy.device.dlna;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.melnodex.oldboy.device.dlna.errors.TextHelper;

import org.fourthline.cling.model.meta.DeviceDetails;
import org.fourthline.cling.model.meta.DeviceIdentity;
import org.fourthline.cling.model.meta.RemoteDevice;
import org.fourthline.cling.model.meta.Service;
import org.fourthline.cling.model.types.DeviceType;
import org.fourthline.cling.model.types.UDN;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {

    /**
     * Builds a media renderer with no services. Only the UDN and the friendly name change between
     * calls.
     */
    private static RemoteDevice renderer(String udn, String name) {
        return new RemoteDevice(new DeviceIdentity(new UDN(udn)), new DeviceType("schemas-upnp-org", "MediaRenderer", 1),
                new DeviceDetails(name), new Service[0]);
    }

    @Test
    public void aReannouncedDeviceEqualsTheListedOneWhateverItsNameOrSelection() {
        DeviceInfo listed = new DeviceInfo(renderer("tv-1", "Living room"));
        listed.setSelected(true);
        DeviceInfo again = new DeviceInfo(renderer("tv-1", "Living room TV"));
        // Same UDN but a different name and selection flag still gives equal objects with equal
        // hashes, so a list lookup finds the entry already listed.
        assertEquals(listed, again);
        assertEquals(listed.hashCode(), again.hashCode());
        assertNotEquals(listed, new DeviceInfo(renderer("tv-2", "Living room")));
        // The name is read from the newer device, not from the listed one.
        assertEquals("Living room TV", again.getName());
    }

    @Test
    public void rendererTimesConvertBetweenTextAndMillis() {
        // 1 h 2 min 3 s is 3600000 + 120000 + 3000 = 3723000 ms.
        assertEquals(3723000, TextHelper.timeToMillis("01:02:03"));
        // Only the three-part form is read, so "02:03" gives 0, not 123000.
        assertEquals(0, TextHelper.timeToMillis("02:03"));
        // Formatting drops the part below a second, so 3723999 ms still shows as 01:02:03.
        assertEquals("01:02:03", TextHelper.formatDuration(3723999));
    }
}
