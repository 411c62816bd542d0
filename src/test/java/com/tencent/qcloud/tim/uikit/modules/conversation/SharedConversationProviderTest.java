/*
 * Feeds three ConversationInfo items into a ConversationProvider and checks the order it keeps:
 * pinned items first, then newer last-message times first. A watcher receives the total unread
 * count whenever the data changes. Changing an item's pinned flag has no effect until updateOrder
 * is called; deleting an item re-sorts nothing but updates the unread total.
 */
package com.tencent.qcloud.tim.uikit.modules.conversation;

import static org.junit.Assert.assertEquals;

import com.tencent.qcloud.tim.uikit.modules.conversation.base.ConversationInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SharedConversationProviderTest {

    private static ConversationInfo info(String id, long time, boolean top, int unread) {
        ConversationInfo info = new ConversationInfo();
        info.setId(id);
        info.setLastMessageTime(time);
        info.setTop(top);
        info.setUnRead(unread);
        return info;
    }

    @Test
    public void pinnedComeFirstThenLatestAndTheWatcherHearsTheUnreadTotal() {
        ConversationProvider provider = new ConversationProvider();
        // An array lets the lambda write the total. Starting at -1 shows whether the watcher was
        // called at all.
        final int[] unread = {-1};
        provider.setConversationWatcher(total -> unread[0] = total);
        ConversationInfo old = info("old", 100, false, 1);
        ConversationInfo recent = info("recent", 300, false, 2);
        ConversationInfo pinned = info("pinned", 50, true, 0);
        provider.setDataSource(Arrays.asList(old, recent, pinned));
        // pinned has the oldest time (50) but comes first; then recent (300) comes before old
        // (100).
        assertEquals(Arrays.asList(pinned, recent, old), provider.getDataSource());
        // The total is 1 + 2 + 0 = 3.
        assertEquals(3, unread[0]);

        pinned.setTop(false);
        // Once unpinned, the item sorts only by its time of 50, so it moves from first to last.
        provider.updateOrder();
        assertEquals(Arrays.asList(recent, old, pinned), provider.getDataSource());

        provider.deleteConversation(0);
        // Deleting index 0 removes recent and its 2 unread, leaving 1 + 0 = 1.
        assertEquals(1, unread[0]);
        assertEquals(Arrays.asList(old, pinned), provider.getDataSource());
    }
}
