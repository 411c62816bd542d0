/*
 * Checks the EventBusHelper wrappers: registration that tolerates repeats, posting, ending
 * delivery to a subscriber, and sticky events kept on the bus.
 */
package com.melnodex.oldboy.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CoreEventBusTest {

    /**
     * The event carries one number, so a test can see which post reached a subscriber.
     */
    public static class Ping {
        final int n;

        Ping(int n) {
            this.n = n;
        }
    }

    public static class Listener {
        final List<Integer> got = new ArrayList<>();

        @Subscribe
        public void onPing(Ping ping) {
            got.add(ping.n);
        }
    }

    @Test
    public void aRegisteredSubscriberGetsEachPostUntilItIsUnregistered() {
        Listener listener = new Listener();
        EventBusHelper.registerIfNeeded(listener);
        // A repeated registration must neither throw nor double the delivery. The single recorded
        // entry shows that Ping(1) arrived once.
        EventBusHelper.registerIfNeeded(listener);
        EventBusHelper.post(new Ping(1));
        // After this call the listener gets nothing, so Ping(2) never reaches it.
        EventBusHelper.cancelEventDelivery(listener);
        EventBusHelper.post(new Ping(2));
        assertEquals(1, listener.got.size());
        assertEquals(1, (int) listener.got.get(0));
    }

    @Test
    public void aStickyEventIsKeptUntilRemoved() {
        // A sticky event stays on the bus after posting and can be read back by its class until it
        // is removed.
        EventBusHelper.postSticky(new Ping(5));
        assertEquals(5, EventBus.getStickyEvent(Ping.class).n);
        EventBusHelper.removeStickyEvent(Ping.class);
        assertNull(EventBus.getStickyEvent(Ping.class));
    }
}
