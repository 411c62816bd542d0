/*
 * Keeps an in-memory map from group ID to a small GroupInfo record (ID, name, receive option)
 * behind a lazily created singleton. getGroupInfo answers from the map when an entry exists,
 * otherwise asks the Tencent IM group manager for that one group; the fetch callback converts the
 * first result, stores it through putGroupInfo and then hands it to the caller. setRecvOpt edits a
 * cached entry in place, and clear empties the map so the next lookup for any group goes back to
 * the server.
 */
package com.melnodex.chat;

import com.melnodex.common.util.StringUtils;
import com.tencent.imsdk.v2.V2TIMGroupInfo;
import com.tencent.imsdk.v2.V2TIMGroupInfoResult;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMValueCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GroupInfoCache {

    public static class GroupInfo {
        public String groupId;
        public String groupName;
        /**
         * True when the SDK's receive option is any non-zero value; for example, getRecvOpt() of 0
         * gives false and 2 gives true.
         */
        public boolean recvOpt;

        public GroupInfo() {
        }

        public GroupInfo(String groupId, String groupName, boolean recvOpt) {
            this.groupId = groupId;
            this.groupName = groupName;
            this.recvOpt = recvOpt;
        }

    }

    public interface GroupInfoCallback {
        void onError(int code, String desc);

        void onSuccess(GroupInfo groupInfo);
    }

    /**
     * The holder class is loaded on the first getInstance call, so the single instance is created
     * then without explicit locking.
     */
    private static class SingletonHolder {
        private static final GroupInfoCache INSTANCE = new GroupInfoCache();
    }

    /**
     * Wraps the caller's callback, which may be null; each outcome is forwarded to it only when it
     * is set.
     */
    private static class GroupInfoFetchCallback implements V2TIMValueCallback<List<V2TIMGroupInfoResult>> {

        private GroupInfoCallback callback = null;

        public GroupInfoFetchCallback(GroupInfoCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onSuccess(List<V2TIMGroupInfoResult> v2TIMGroupInfoResults) {
            // A null or empty list or a null entry returns without caching or calling back.
            // A non-zero result code or null group info is passed to onError without caching.
            if (v2TIMGroupInfoResults == null) {
                return;
            }
            if (v2TIMGroupInfoResults.size() <= 0) {
                return;
            }
            // fetchGroupInfo always requests exactly one ID, so only the first result is read.
            V2TIMGroupInfoResult groupResult = v2TIMGroupInfoResults.get(0);
            if (groupResult == null) {
                return;
            }
            int resultCode = groupResult.getResultCode();
            if (resultCode != 0) {
                if (callback != null) {
                    callback.onError(resultCode, groupResult.getResultMessage());
                }
                return;
            }
            V2TIMGroupInfo groupInfo = groupResult.getGroupInfo();
            if (groupInfo == null) {
                if (callback != null) {
                    callback.onError(resultCode, groupResult.getResultMessage());
                }
                return;
            }
            GroupInfo newGroupInfo = new GroupInfo();
            newGroupInfo.groupId = groupInfo.getGroupID();
            newGroupInfo.groupName = groupInfo.getGroupName();
            newGroupInfo.recvOpt = groupInfo.getRecvOpt() != 0;

            // The cache is filled before the caller is notified, so a lookup made inside onSuccess
            // already hits.
            GroupInfoCache.getInstance().putGroupInfo(newGroupInfo.groupId, newGroupInfo);

            if (callback != null) {
                callback.onSuccess(newGroupInfo);
            }
        }

        @Override
        public void onError(int code, String desc) {
            if (callback != null) {
                callback.onError(code, desc);
            }
        }
    }

    private final HashMap<String, GroupInfo> groupInfoCache = new HashMap<>();

    public static GroupInfoCache getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private GroupInfoCache() {
    }

    private void fetchGroupInfo(String groupId, GroupInfoCallback callback) {
        List<String> groupIds = new ArrayList<>();
        groupIds.add(groupId);

        // 从服务端获取群信息，回调中会顺便写入缓存
        V2TIMManager.getGroupManager().getGroupsInfo(groupIds, new GroupInfoFetchCallback(callback));
    }

    public void clear() {
        groupInfoCache.clear();
    }

    /**
     * On a hit the callback runs synchronously on the calling thread; on a miss it runs later from
     * the SDK callback. The callback must be non-null for a hit, since it is invoked there without
     * a check.
     */
    public void getGroupInfo(String groupId, GroupInfoCallback callback) {
        if (groupInfoCache.containsKey(groupId)) {
            GroupInfo groupInfo = groupInfoCache.get(groupId);
            if (groupInfo != null) {
                callback.onSuccess(groupInfo);
                return;
            }
        }
        // 缓存没命中，那就去取吧
        // 从其他地方获取完群信息后，帮忙照应下缓存，存一份。
        fetchGroupInfo(groupId, callback);
    }

    public void putGroupInfo(String groupId, GroupInfo groupInfo) {
        // Entries are never stored with a null value or a key rejected by StringUtils.isEmpty.
        if (StringUtils.isEmpty(groupId)) {
            return;
        }
        if (groupInfo == null) {
            return;
        }
        groupInfoCache.put(groupId, groupInfo);
    }

    /**
     * Changes only the cached copy, and only if the group is already cached; a miss does nothing
     * and nothing is sent to the server.
     */
    public void setRecvOpt(String groupId, boolean recvOpt) {
        if (groupInfoCache.containsKey(groupId)) {
            GroupInfo groupInfo = groupInfoCache.get(groupId);
            if (groupInfo != null) {
                groupInfo.recvOpt = recvOpt;
            }
        }
    }
}
