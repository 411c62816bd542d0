/*
 * Keeps a process-wide set of blocked user ids that mirrors the IM friendship blacklist, so
 * isInBlacklist answers from memory without a network call. refresh replaces the whole set from
 * the server. add and remove change the set first, then ask the server, and reverse the local
 * change if the server call fails. The set is synchronized, so callers and SDK callbacks can touch
 * it from different threads.
 */
package com.melnodex.chat;

import com.tencent.imsdk.v2.V2TIMFriendInfo;
import com.tencent.imsdk.v2.V2TIMFriendOperationResult;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMValueCallback;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The chat's cache of blocked users: read from the IM service by refresh, changed there by add
 * and remove. The cached set answers at once; a change the service refuses is undone.
 */
public class MVCacheMgr {

    private static final MVCacheMgr INSTANCE = new MVCacheMgr();

    /**
     * Starts empty, so every id reads as not blocked until the first refresh succeeds.
     */
    private final Set<String> blacklist = Collections.synchronizedSet(new HashSet<String>());

    public static MVCacheMgr getInstance() {
        return INSTANCE;
    }

    public boolean isInBlacklist(String userId) {
        // A null id is never reported as blocked.
        return userId != null && blacklist.contains(userId);
    }

    public void refresh() {
        V2TIMManager.getFriendshipManager().getBlackList(new V2TIMValueCallback<List<V2TIMFriendInfo>>() {
            @Override
            public void onSuccess(List<V2TIMFriendInfo> list) {
                Set<String> ids = new HashSet<>();
                for (V2TIMFriendInfo info : list) {
                    ids.add(info.getUserID());
                }
                // Clear and refill both hold the set's own lock, the same one its methods use. A
                // concurrent isInBlacklist therefore never sees a half-rebuilt set.
                synchronized (blacklist) {
                    blacklist.clear();
                    blacklist.addAll(ids);
                }
            }

            @Override
            public void onError(int code, String desc) {
            }
        });
    }

    public void addToBlacklist(final String userId) {
        // The id is added before the server answers, so the block shows at once.
        blacklist.add(userId);
        V2TIMManager.getFriendshipManager().addToBlackList(Collections.singletonList(userId),
                new V2TIMValueCallback<List<V2TIMFriendOperationResult>>() {
                    @Override
                    public void onSuccess(List<V2TIMFriendOperationResult> results) {
                    }

                    @Override
                    public void onError(int code, String desc) {
                        // The server refused, so the optimistic add is undone.
                        blacklist.remove(userId);
                    }
                });
    }

    public void removeFromBlacklist(final String userId) {
        blacklist.remove(userId);
        V2TIMManager.getFriendshipManager().deleteFromBlackList(Collections.singletonList(userId),
                new V2TIMValueCallback<List<V2TIMFriendOperationResult>>() {
                    @Override
                    public void onSuccess(List<V2TIMFriendOperationResult> results) {
                    }

                    @Override
                    public void onError(int code, String desc) {
                        // The server refused, so the id is put back.
                        blacklist.add(userId);
                    }
                });
    }
}
