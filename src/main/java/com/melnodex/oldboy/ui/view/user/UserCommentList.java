/*
 * Pages a user's comments from the server and mirrors the loaded list into a per-user cache file.
 * getListContent requests the next page, using the id of the last loaded comment as the cursor.
 * parseContent turns the response JSON into a MyArrayList carrying the hasmore flag. CommentCache
 * writes the same hasmore/comment layout and reads it back through parseContent, so network and
 * cache share one format. removeComment drops an item by id and rewrites the cache.
 */
package com.melnodex.oldboy.ui.view.user;

import com.melnodex.common.util.StringUtils;
import com.melnodex.common.log.AppLog2;
import com.melnodex.common.util.FileUtil2;
import com.melnodex.oldboy.data.bean.CommentBean;
import com.melnodex.oldboy.data.bean.list.CommentList;
import com.melnodex.oldboy.data.bean.list.MelnodexList;
import com.melnodex.oldboy.data.bean.list.MyArrayList;
import com.melnodex.oldboy.network.DuoHttpRequestFactory;
import com.melnodex.oldboy.network.NetworkApi;
import com.melnodex.oldboy.ui.view.comment.DataCache;
import com.melnodex.oldboy.utils.JsonUtils2;
import com.melnodex.oldboy.utils.StreamUtil;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UserCommentList extends MelnodexList<CommentBean> {
    private static final String TAG = "UserCommentList";
    private int userId;

    public UserCommentList(int user_id) {
        super(CommentList.LID_USER_COMMENT_LIST);
        this.userId = user_id;
        // The cache name joins the list id, the user id and a suffix, for example mID +
        // "_42.list.tmp" for user 42, so each user gets a separate file.
        mCache = new CommentCache(mID + "_" + userId + ".list.tmp");
    }

    /**
     * Matches by getId rather than identity and removes only the first match; it returns false for
     * a null target, an empty list or no match.
     */
    public boolean removeComment(CommentBean target) {
        if (target == null || mData == null || mData.size() == 0) {
            return false;
        }

        for (CommentBean comment : mData) {
            if (comment != null && comment.getId() == target.getId()) {
                // Returning right after the removal means the for-each iterator is never advanced
                // past the structural change.
                mData.remove(comment);
                if (mCache != null) {
                    mCache.writeCache(mData);
                }
                return true;
            }
        }

        return false;
    }

    @Override
    protected byte[] getListContent(boolean refresh) {
        // -1 asks for the first page; otherwise the last item's id is the cursor, for example ids
        // 10, 8, 5 loaded gives 5.
        int lastId = -1;
        if(!refresh && mData != null && mData.size() > 0){
            lastId = mData.get(mData.size()-1).getId();
        }
        return DuoHttpRequestFactory.newJsonRequest().syncJsonGet(NetworkApi.getUserComments(userId, lastId, mPageSize));
    }

    @Override
    protected MyArrayList<CommentBean> parseContent(InputStream json) {
        try {
            String content = StreamUtil.readString(json);
            MyArrayList<CommentBean> ret = new MyArrayList<>();
            JSONObject jsonObj = new JSONObject(content);
            // A missing "hasmore" or "comment" key makes JSONObject.get throw JSONException, which
            // ends in a null return.
            ret.hasMore = StringUtils.toBoolean(jsonObj.get("hasmore"), true);
            List<CommentBean> list = JsonUtils2.parseList(jsonObj.get("comment").toString(), CommentBean.class);
            // A null list from JsonUtils2 makes the whole parse return null rather than an empty
            // list.
            if (list == null) {
                return null;
            }
            ret.addAll(list);
            return ret;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    private class CommentCache extends DataCache<MyArrayList<CommentBean>> {
        public CommentCache(String fname) {
            super(fname);
        }

        @Override
        protected MyArrayList<CommentBean> onReadCache() {
            MyArrayList<CommentBean> ret = null;
            try {
                // A missing file is logged and yields null, as does an
                // ArrayIndexOutOfBoundsException; JSON errors already come back as null from
                // parseContent.
                ret = parseContent(new FileInputStream(mCachePath + mCacheKey));
            } catch (FileNotFoundException e) {
                AppLog2.error(TAG, "onReadCache: " + e.getMessage());
            } catch (ArrayIndexOutOfBoundsException e) {
                AppLog2.error(TAG, "onReadCache: " + e.getMessage());
            }
            return ret;
        }

        @Override
        protected boolean onWriteCache(MyArrayList<CommentBean> data) {
            if (data == null) {
                return false;
            }
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("hasmore", data.hasMore);
                // "num" is written for completeness, but parseContent reads only "hasmore" and
                // "comment".
                jsonObject.put("num", data.size());
                jsonObject.put("comment", JsonUtils2.toJsonArray(data));
                // Returns FileUtil2's result; any exception while building the JSON or writing is
                // logged and gives false.
                return FileUtil2.writeToFile(mCachePath + mCacheKey, jsonObject.toString());
            } catch (Exception e) {
                AppLog2.error(TAG, "onWriteCache: " + e.getMessage());
            }
            return false;
        }
    }
}
