/*
 * Keeps the user's history and favorite-video lists in step with the server. Id lists are posted
 * through DuoHttpRequestFactory to cloud requests named by an action (cloudadd, cloudremove,
 * cloudclear, cloudget) and a ListType code. Ids travel as one string with a "|" after each id,
 * the same format stored locally under pref_video_like_ids. syncFavoriteLikes and syncList each
 * fetch the server list, keep locally the ids found only on the server, and post back with
 * addToCloud the ids found only locally. Merging and favorite sync are skipped when logged out,
 * but plain add, remove and clear calls do not check login.
 */
package com.melnodex.oldboy.data.mgr;

import com.melnodex.base.utils.PrefUtils;
import com.melnodex.common.util.StringUtils;
import com.melnodex.oldboy.base.db.HistoryDao;
import com.melnodex.oldboy.base.http.HttpError;
import com.melnodex.oldboy.data.CommonBean;
import com.melnodex.oldboy.data.parser.CommonBeanParser;
import com.melnodex.oldboy.data.type.ResType;
import com.melnodex.oldboy.event.EventBus;
import com.melnodex.oldboy.event.model.TextToggleEvent;
import com.melnodex.oldboy.network.DuoHttpRequestFactory;
import com.melnodex.oldboy.network.NetworkApi;
import com.melnodex.oldboy.network.NetworkListeners.ErrorListener;
import com.melnodex.oldboy.network.NetworkListeners.RemoteListener;
import com.melnodex.oldboy.thirdparty.umeng.AnalyticsManager;
import com.melnodex.oldboy.utils.JsonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

// 同步云端数据，一般的操作是合并
public class CloudListMgr {

    private static CloudListMgr sInstance;

    private CloudListMgr() {
    }

    public static CloudListMgr getInstance() {
        if (sInstance == null) {
            sInstance = new CloudListMgr();
        }
        return sInstance;
    }

    /**
     * Does nothing for a zero or negative count. Only a Pvideo resource sends the author id, every
     * type sends the count as content, and isFromPlaying is handed to NetworkApi.setFavorite.
     */
    public void reportPlayCount(int submitCount, int author, ResType resType, boolean isFromPlaying) {
        if (submitCount <= 0) {
            return;
        }

        final Map<String, String> params = new HashMap<>();
        switch (resType) {
            case Pvideo:
                params.put("author", "" + author);
                break;
            default:
                break;
        }
        params.put("content", "" + submitCount);
        // Posted without a listener, so neither the result nor a failure is observed.
        DuoHttpRequestFactory.getInstance().asyncJsonPost(NetworkApi.setFavorite(isFromPlaying), params);
    }

    public void syncFavoriteLikes() {
        if (!UserManager.getInstance().isLoggedIn()) {
            return;
        }

        Map<String, String> params = new HashMap<>();
        DuoHttpRequestFactory.getInstance().asyncJsonPost(NetworkApi.getFavorite(), params, new RemoteListener<JSONObject>() {
            @Override
            public void onRemoteStart() {
            }

            @Override
            public void onRemoteResult(JSONObject object) {
                try {
                    // Both strings are parsed as "|"-separated integers. split drops the empty
                    // string after the final bar, so "12|34|" yields 12 and 34. A non-numeric part
                    // throws NumberFormatException, which the generic catch below absorbs, and the
                    // sync stops there.
                    String strCloudIds = JsonUtils.getString(object, "ids");
                    String localStr = PrefUtils.getString("pref_video_like_ids", "");

                    List<Integer> localIds = new ArrayList<>();
                    if (!StringUtils.isEmpty(localStr)) {
                        String[] localIdStr = localStr.split("\\|");
                        for (int i = 0; i < localIdStr.length; i++) {
                            if (StringUtils.isEmpty(localIdStr[i])) {
                                return;
                            }
                            localIds.add(Integer.valueOf(localIdStr[i]));
                        }
                    }

                    List<Integer> cloudIds = new ArrayList<>();
                    if (!StringUtils.isEmpty(strCloudIds)) {
                        String[] ids = strCloudIds.split("\\|");
                        for (int i = 0; i < ids.length; i++) {
                            if (StringUtils.isEmpty(ids[i])) {
                                return;
                            }
                            cloudIds.add(Integer.valueOf(ids[i]));
                        }
                    }

                    // Ids on the server but not stored locally are prepended to the stored string,
                    // keeping the trailing-bar format. For example, cloud 5|7| and local 7|9|
                    // store 5|7|9| and post a sticky TextToggleEvent(true, "5|").
                    String unfavoriteIds = "";
                    for (int i = 0; i < cloudIds.size(); i++) {
                        int id = cloudIds.get(i);
                        if (!localIds.contains(id)) {
                            unfavoriteIds = unfavoriteIds + (id + "|");
                        }
                    }
                    if (!StringUtils.isEmpty(unfavoriteIds)) {
                        PrefUtils.putString("pref_video_like_ids", unfavoriteIds + localStr);
                        EventBus.postSticky(new TextToggleEvent(true, unfavoriteIds));
                    }

                    // 通知服务器同步
                    List<Integer> needAddIds = new ArrayList<>();
                    // Ids stored only locally, 9 in the example above, are then sent to the server
                    // as favorites.
                    for (int i = 0; i < localIds.size(); i++) {
                        int id = localIds.get(i);
                        if (!cloudIds.contains(id)) {
                            needAddIds.add(id);
                        }
                    }
                    if (needAddIds.size() > 0) {
                        CloudListMgr.this.addToCloud(needAddIds, CloudListMgr.ListType.FAVORITE_VIDEO);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {

                }
            }
        }, new ErrorListener() {
            @Override
            public void onError(HttpError error) {

            }
        });
    }

    /**
     * @param ids       id列表
     * @param cloudType 云端分类
     */
    public void addToCloud(List<Integer> ids, ListType cloudType) {
        // A null or empty list sends nothing. Otherwise [3, 8] becomes "3|8|", posted without a
        // listener.
        if (ids == null || ids.size() <= 0) {
            return;
        }
        StringBuilder ridsInStr = new StringBuilder();
        for (int id : ids) {
            ridsInStr.append(id);
            ridsInStr.append("|");
        }

        Map<String, String> params = new HashMap<>();
        params.put("content", ridsInStr.toString());
        DuoHttpRequestFactory.getInstance().asyncJsonPost(NetworkApi.getCloudList("cloudadd", cloudType.getString()), params);
    }

    /**
     * @param ids             id列表
     * @param cloudListEnable 云端分类
     */
    public void removeFromCloud(List<Integer> ids, ListType cloudListEnable) {
        if (ids == null || ids.size() <= 0) {
            return;
        }
        // Uses the same encoding as addToCloud, sent with the cloudremove action.
        StringBuilder ridsInStr = new StringBuilder();
        for (int id : ids) {
            ridsInStr.append(id);
            ridsInStr.append("|");
        }
        Map<String, String> params = new HashMap<>();
        params.put("content", ridsInStr.toString());
        DuoHttpRequestFactory.getInstance().asyncJsonPost(NetworkApi.getCloudList("cloudremove", cloudListEnable.getString()), params);
    }

    /**
     * 清空云端列表
     */
    public void clearCloud(ListType type) {
        // Sends no parameters. The action and list code alone say what to clear.
        DuoHttpRequestFactory.getInstance().asyncJsonPost(NetworkApi.getCloudList("cloudclear", type.getString()), null);
    }

    public void unlikeVideos(List<Integer> removeIds) {

        // remove from local texts
        String textValue = PrefUtils.getString("pref_video_like_ids", "");
        // An empty stored string skips both the local removal and the event, but the server
        // removal below still runs. The lookbehind rejects a digit or minus sign before the id, so
        // removing 7 from "17|7|" leaves "17|". The preference is rewritten after each id.
        if (!StringUtils.isEmpty(textValue)) {
            String ids = "";
            for (int id : removeIds) {
                // Each id is prepended, so [4, 6] yields "6|4|" for the event.
                ids = id + "|" + ids;
                textValue = textValue.replaceAll("(?<![0-9-])" + id + "\\|", "");
                PrefUtils.putString("pref_video_like_ids", textValue);
            }
            if (!StringUtils.isEmpty(ids)) {
                EventBus.postSticky(new TextToggleEvent(false, ids));
            }
        }

        // remove from cloud
        removeFromCloud(removeIds, ListType.FAVORITE_VIDEO);
    }

    // After a login the screens merge the given lists (refresh, refreshList, refreshLists) and
    // then sync the favorites (refreshAll).
    public void refresh(ListType... listTypes) {
        mergeCloudLists(listTypes);
    }

    public void refreshList(ListType... listTypes) {
        mergeCloudLists(listTypes);
    }

    public void refreshLists(ListType... listTypes) {
        mergeCloudLists(listTypes);
    }

    public void refreshAll() {
        syncFavoriteLikes();
    }

    /**
     * 合并本地列表与云端列表
     */
    public void mergeCloudLists(final ListType... listTypes) {
        // The merge runs on a new thread. Only HISTORY is handled here, so FAVORITE_VIDEO in the
        // arguments does nothing. At most HistoryDao.saveCount records from the first page are
        // compared.
        if (!UserManager.getInstance().isLoggedIn()) {
            return;
        }

        AnalyticsManager.Ins_Analytics.sendEvent("EVENT_CLOUD_LIST_MERGE");
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (ListType each : listTypes) {
                    if (each == ListType.HISTORY) {
                        List<CommonBean> recordList = HistoryDataMgr.getInstance().getHistoryPage(0, HistoryDao.saveCount);
                        syncList(recordList, each);
                    }
                }
            }
        }).start();
    }

    private void syncList(final List<CommonBean> localList, final ListType listType) {
        DuoHttpRequestFactory.getInstance().asyncJsonPost(NetworkApi.getCloudList("cloudget", listType.getString()), null,
                new RemoteListener<JSONObject>() {

                    @Override
                    public void onRemoteStart() {

                    }

                    @Override
                    public void onRemoteResult(JSONObject object) {
                        // The server list is read from the data field. Each parsed bean is
                        // relabelled as a history entry in a default collection whose id is the
                        // negative of its list type's code and whose parent id is that code.
                        ArrayList<CommonBean> newList = CommonBeanParser.getInstance().parseListWithPath(object, "data", "");
                        if (newList == null) {
                            return;
                        }
                        for (CommonBean each : newList) {
                            each.mFrPath = "浏览历史";
                            each.mPid = 0 - each.mListType.code();
                            each.mPname = "默认合集";
                            each.mPPid = each.mListType.code();
                        }

                        if (newList != null) {
                            // Records are matched by mRid only. Server records missing locally are
                            // inserted through HistoryDataMgr.insert, which does not post them
                            // back, and local records missing on the server are collected for
                            // upload.
                            Set<Integer> localSet = new HashSet<>();
                            Set<Integer> cloudSet = new HashSet<Integer>();
                            for (CommonBean vInfo : localList) {       // 本地记录
                                localSet.add(vInfo.mRid);
                            }
                            for (CommonBean vInfo : newList) {    // 云端记录
                                cloudSet.add(vInfo.mRid);
                            }
                            // 数据保存
                            ArrayList<CommonBean> needDownLoad = new ArrayList<>();
                            for (int j = 0; j < newList.size(); j++) {
                                if (!localSet.contains(newList.get(j).mRid)) {    // 云端比本地多
                                    needDownLoad.add(newList.get(j));
                                }
                            }

                            if (listType == ListType.HISTORY) {
                                HistoryDataMgr.getInstance().insert(null, needDownLoad);
                            }

                            // 同步数据到云端
                            ArrayList<CommonBean> needUpload = new ArrayList<>();
                            for (int j = 0; j < localList.size(); j++) {
                                if (!cloudSet.contains(localList.get(j).mRid)) {    // 本地比云端多
                                    needUpload.add(localList.get(j));
                                }
                            }

                            // 逆序上传
                            if (listType == ListType.HISTORY ) {
                                List<Integer> rids = new ArrayList<>();
                                if (needUpload.size() > 0) {
                                    // needUpload keeps the local order, so local rids 1, 2, 3
                                    // missing on the server are posted as "3|2|1|". An empty list
                                    // makes addToCloud send nothing.
                                    for (int i = needUpload.size() - 1; i >= 0; i--) {
                                        rids.add(needUpload.get(i).mRid);
                                    }
                                }
                                addToCloud(rids, listType);
                            }
                        }
                    }
                }, null);
    }

    /**
     * Each constant carries the short code that names its list in cloud requests.
     */
    public enum ListType {
        HISTORY("hry"), FAVORITE_VIDEO("fvl");
        private String mType = "";

        ListType(String type) {
            mType = type;
        }

        public String getString() {
            return mType;
        }
    }

    /**
     * Adds a newly collected id to the cloud favorites, or removes it when the collect was undone.
     */
    public void updateCollect(int id, int pos, ResType resType, boolean removed) {
        List<Integer> ids = new ArrayList<>();
        ids.add(id);
        if (removed) {
            removeFromCloud(ids, ListType.FAVORITE_VIDEO);
        } else {
            addToCloud(ids, ListType.FAVORITE_VIDEO);
        }
    }
}
