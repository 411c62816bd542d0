/*
 * Keeps a stack of records for synchronous message dispatches in progress, so receivers can tell
 * whether one is running. push claims the next record, pop releases it, and the counters change
 * only records below the current depth whose id matches.
 */
package com.melnodex.oldboy.base.messagemgr;

import com.melnodex.base.log.AppLog;

import java.util.ArrayList;

/**
 * 消息发送记录管理
 * <p></p>
 * 用于让消息接收者了解到，当前是否有正在分发的消息。
 */
public class MessageManager2 {
    private static final int POOL_SIZE = 2;
    private static ArrayList<MessageNode> pool = new ArrayList<MessageNode>(POOL_SIZE);
    private static int depth = 0;

    static {
        for (int i = 0; i < POOL_SIZE; ++i) {
            pool.add(new MessageNode());
        }
    }

    public static void increaseCounter(int clsId) {
        for (int i = 0; i < depth; ++i) {
            MessageNode node = pool.get(i);
            if (node.id == clsId) {
                ++node.count;
            }
        }
    }

    public static void decreaseCounter(int clsId, int level) {
        for (int i = 0; i < depth; ++i) {
            MessageNode node = pool.get(i);
            if (node.id == clsId) {
                --node.count;
                // level moves down only when the given level does not exceed the node's current
                // level.
                if (level <= node.level) {
                    --node.level;
                }
            }
        }
    }

    public static MessageNode push(int clsId, int count) {
        MessageNode node;
        // Nesting past the pool size adds a record that stays for later reuse; for example, a
        // third nested push warns that depth 3 was reached.
        if (depth == pool.size()) {
            node = new MessageNode();
            pool.add(node);
            AppLog.warn("MessageManager", "同步通知嵌套达到" + (depth + 1) + "层");
        } else {
            node = pool.get(depth);
        }

        ++depth;

        node.id = clsId;
        node.level = 0;
        node.count = count;

        return node;
    }

    public static void pop() {
        // Each push must be matched by one pop; the node is not cleared here because push resets
        // its fields on reuse.
        --depth;
    }

    public static final class MessageNode {
        public int id;
        public int count;
        public int level;
    }

}
