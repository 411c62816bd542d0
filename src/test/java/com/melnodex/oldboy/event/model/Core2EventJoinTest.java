/*
 * Checks subscribers that use one handler for every BaseEvent and tell events apart by their
 * runtime type. A list refresh reaches only the screen whose code matches, and a fan-level change
 * carries its upgrade flag.
 */
package com.melnodex.oldboy.event.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.melnodex.oldboy.event.EventBus;

import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class Core2EventJoinTest {

    /** Subscribes the way the lists do: one method for every BaseEvent, told apart by type. */
    public static class ListScreen {
        /**
         * The screen's code. A ListRefreshEvent is recorded only when its uniqueCode equals this
         * value.
         */
        final String code;
        final List<String> loads = new ArrayList<>();
        final List<Boolean> fanUpgrades = new ArrayList<>();

        ListScreen(String code) {
            this.code = code;
        }

        /**
         * The test relies on the bus delivering every BaseEvent subclass to this one handler, so
         * the checks below do all the filtering.
         */
        @Subscribe
        public void onMessageEvent(BaseEvent event) {
            // Calling equals on the screen's own code means a null uniqueCode gives false and does
            // not throw.
            if (event instanceof ListRefreshEvent && code.equals(((ListRefreshEvent) event).uniqueCode)) {
                loads.add(code);
            }
            if (event instanceof IntimateChangeEvent) {
                fanUpgrades.add(((IntimateChangeEvent) event).upgraded);
            }
        }
    }

    @Test
    public void aPlayersLoadMoreReachesOnlyTheListWithItsCode() {
        ListScreen mine = new ListScreen("list-1");
        ListScreen other = new ListScreen("list-2");
        EventBus.register(mine);
        EventBus.register(other);
        // The finally block unregisters both screens even if post throws, so they cannot stay on
        // the shared bus and receive events from other tests.
        try {
            EventBus.post(new ListRefreshEvent("list-1"));
        } finally {
            EventBus.unregister(mine);
            EventBus.unregister(other);
        }
        // Both screens receive the refresh, but only the one coded "list-1" records a load.
        assertEquals(1, mine.loads.size());
        assertTrue(other.loads.isEmpty());
    }

    @Test
    public void aGiftThatRaisesTheFanLevelReachesTheRoomAsAnUpgrade() {
        ListScreen room = new ListScreen("room");
        EventBus.register(room);
        try {
            EventBus.post(new IntimateChangeEvent(true));
            EventBus.post(new IntimateChangeEvent(false));
        } finally {
            EventBus.unregister(room);
        }
        // Both posts arrive in the order they were sent: true first, then false.
        assertEquals(2, room.fanUpgrades.size());
        assertTrue(room.fanUpgrades.get(0));
        assertTrue(!room.fanUpgrades.get(1));
    }
}
