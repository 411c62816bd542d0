/*
 * Loads a page of comments for one resource, picked by a COMMENT_TYPE plus a resource id.
 * getListContent fetches the raw response, and parseContent turns it into a MyArrayList while
 * keeping only approved comments or those written by the current user. A file cache named after
 * the type and id stores the list in the same JSON shape, so it goes back through parseContent
 * when read. If registered on the EventBus, praise, diss, comment-count and detail events update
 * the matching comment in mData and rewrite the cache. The count events also stamp
 * last_opera_comment_time, which getListContent uses to choose the dochache flag.
 */
package com.melnodex.oldboy.data.bean.list;

import com.melnodex.common.util.CountFormatter;
import com.melnodex.oldboy.data.bean.CommentBean;
import com.melnodex.oldboy.data.bean.EsortType;
import com.melnodex.oldboy.data.mgr.UserManager;
import com.melnodex.oldboy.event.EventBus;
import com.melnodex.oldboy.event.model.BaseEvent;
import com.melnodex.oldboy.event.model.CommentDissEvent;
import com.melnodex.oldboy.event.model.CommentNumEvent;
import com.melnodex.oldboy.event.model.CommentPraiseEvent;
import com.melnodex.oldboy.event.model.ResDetailUpdateEvent;
import com.melnodex.oldboy.network.DuoHttpRequestFactory;
import com.melnodex.oldboy.network.NetworkApi;
import com.melnodex.oldboy.ui.view.comment.DataCache;
import com.melnodex.oldboy.utils.SharedPrefsUtil;
import com.melnodex.oldboy.utils.StreamUtil;
import com.melnodex.oldboy.utils.JsonUtils2;
import com.melnodex.common.util.FileUtil2;
import com.melnodex.oldboy.log.Logger;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentList extends MelnodexList<CommentBean> {
    /**
     * Passed to the base constructor and used as the prefix of the cache file name.
     */
    public static final int LID_COMMENT_LIST = 999999984;//专辑详情页的评论
    public static final int LID_USER_COMMENT_LIST = 999999986;//用户评论列表
    public static final int LID_USER_MESSAGE_LIST = 999999987;//用户消息列表

    /**
     * The constant's name() goes into the cache key, and the enum itself is passed to
     * NetworkApi.getComments.
     */
    public enum COMMENT_TYPE {
        POST, VIDEO, PIC, COMMENT;
    }

    private static final String TAG = "CommentList";
    private COMMENT_TYPE mCommentType;
    private int mResId;
    /**
     * 2 × 60 × 60 × 1000 = 7,200,000 ms, which is two hours.
     */
    private static final long SERVER_CACHE_TIME = 2 * 60 * 60 * 1000;
    private EsortType mSortType = EsortType.SORT_BY_NEW;

    public CommentList(COMMENT_TYPE type, int resId) {
        // Delegates with msgupdate set to true, so this list subscribes to events.
        this(type, resId, true);
    }

    public CommentList(COMMENT_TYPE type, int resId, boolean msgupdate) {
        super(LID_COMMENT_LIST);
        this.mCommentType = type;
        this.mResId = resId;
        // Example: type POST and resId 42 give "999999984_POST_42.list.tmp", so each type and id
        // pair gets its own file.
        mCache = new PostDetailCommentCache(LID_COMMENT_LIST + "_" + mCommentType.name() + "_" + mResId + ".list" + ".tmp");
        // Without registration the praise and count handlers never run, and mData only changes on
        // reload.
        if (msgupdate) EventBus.register(this);
    }

    @Override
    protected MyArrayList<CommentBean> parseContent(InputStream is) {
        try {
            String content = StreamUtil.readString(is);
            MyArrayList<CommentBean> list = new MyArrayList<>();
            JSONObject json = new JSONObject(content);
            // A missing hasmore key counts as true, and true is also the fallback handed to
            // toBoolean.
            list.hasMore = json.has("hasmore") ? CountFormatter.toBoolean(json.get("hasmore"), true) : true;
            // A missing cmt key throws JSONException, which the catch below turns into null.
            List<CommentBean> comments = JsonUtils2.parseList(json.get("cmt").toString(), CommentBean.class);
            if (comments == null) return null;
            for (int i = 0; i < comments.size(); i++) {
                CommentBean comment = comments.get(i);
                if (comment == null) continue;
                // 未通过审核的评论只对作者本人可见
                if (comment.getCensor_status() == 0) {
                    list.add(comment);
                } else {
                    // A comment with a nonzero censor status and no user is dropped.
                    if (comment.getUser() != null) {
                        if (comment.getUser().getSuid() == UserManager.getInstance().getSuid()) {
                            list.add(comment);
                        }
                    }
                }
            }
            return list;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected byte[] getListContent(boolean loadMore) {
        // On a refresh with data already loaded, the id of the last loaded comment is sent as
        // pinId. On load-more, or when there is no data, -1 is sent.
        int pinId = -1;
        if (mData != null && mData.size() > 0 && !loadMore) {
            pinId = mData.get(mData.size() - 1).getId();
        }
        int dochache = 1;
        // Example: a comment event 30 minutes ago gives 1,800,000 < 7,200,000, so dochache is 1. A
        // missing key reads as 0, so the gap is far larger and dochache is 0.
        long mLastOperation = SharedPrefsUtil.getLong2("last_opera_comment_time", 0);
        if (System.currentTimeMillis() - mLastOperation < SERVER_CACHE_TIME) {//超过两小时失效
            dochache = 1;
        } else {
            dochache = 0;
        }
        return DuoHttpRequestFactory.newJsonRequest().syncJsonGet(NetworkApi.getComments(mCommentType, mResId, dochache, pinId, mPageSize, mSortType.toString()));
    }

    public void addData(int index, CommentBean comment) {
        // Creates an empty list (hasMore false, empty baseURL) so a comment can be inserted before
        // anything has loaded.
        if (mData == null) {
            mData = new MyArrayList<CommentBean>();
            mData.hasMore = false;
            mData.baseURL = "";
        }
        mData.add(index, comment);
    }

    public void readCache() {
        if (mCache != null) {
            // Replaces mData outright, and may set it to null when the cache file is missing or
            // fails to parse.
            this.mData = mCache.readCache();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BaseEvent event) {
        if (event instanceof CommentPraiseEvent) {
            CommentPraiseEvent praiseEvent = (CommentPraiseEvent) event;
            addCommentPraisenum(praiseEvent.commentId);
        } else if (event instanceof CommentDissEvent) {
            CommentDissEvent dissEvent = (CommentDissEvent) event;
            addCommentDissnum(dissEvent.commentId);
        }
        // 添加评论
        if (event instanceof CommentNumEvent) {
            CommentNumEvent msgEvent = (CommentNumEvent) event;
            // The event's index field is used as the id of the comment to look up.
            addCommentNum(msgEvent.index);
        } else if (event instanceof ResDetailUpdateEvent) {
            ResDetailUpdateEvent msgEvent = (ResDetailUpdateEvent) event;
            updateResDetail(msgEvent.comment);
        }
    }

    /**
     * Declared non-static so that onReadCache can reuse the outer parseContent. Files live at
     * mCachePath plus mCacheKey.
     */
    class PostDetailCommentCache extends DataCache<MyArrayList<CommentBean>> {

        PostDetailCommentCache(String cacheKey) {
            super(cacheKey);
            setCacheValidTime(5);
        }

        @Override
        public MyArrayList<CommentBean> onReadCache() {
            try {
                // Going through parseContent means the censor filter is applied again on every
                // cache read.
                return parseContent(new FileInputStream(mCachePath + mCacheKey));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return null;
            } catch (ArrayIndexOutOfBoundsException e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        public boolean onWriteCache(MyArrayList<CommentBean> data) {
            if (data == null) {
                return false;
            }
            try {
                JSONObject json = new JSONObject();
                // Uses the same hasmore and cmt keys that parseContent reads. parseContent never
                // reads num.
                json.put("hasmore", data.hasMore);
                json.put("num", data.size());
                json.put("cmt", JsonUtils2.toJson(data));
                return FileUtil2.writeString(mCachePath + mCacheKey, json.toString());
            } catch (Exception e) {
                // Any failure while building or writing the JSON is logged and reported as false.
                Logger.e(TAG, "onWriteCache: " + e.getMessage());
            }
            return false;
        }

    }

    /**
     * Finds the first non-null comment with a matching id, then bumps its diss count, rewrites the
     * whole list to the cache and stamps the operation time. Ids of 0 or below, or ids that are
     * not found, change nothing.
     */
    private void addCommentDissnum(int commentID) {
        if (mData == null || commentID <= 0) {
            return;
        }
        CommentBean mComment = null;
        for (int i = 0; i < mData.size(); i++) {
            if (mData.get(i) == null) continue;
            if (mData.get(i).getId() == commentID) {
                mComment = mData.get(i);
                break;
            }
        }
        if (mComment != null) {
            mComment.setDissnum(mComment.getDissnum() + 1);
            if (mCache != null) {
                mCache.writeCache(mData);
            }
            SharedPrefsUtil.putLong("last_opera_comment_time", System.currentTimeMillis());
        }
    }

    /**
     * Same lookup as addCommentDissnum, but it bumps the reply count.
     */
    private void addCommentNum(int commentID) {
        if (mData == null || commentID <= 0) {
            return;
        }
        CommentBean mComment = null;
        for (int i = 0; i < mData.size(); i++) {
            if (mData.get(i) == null) continue;
            if (mData.get(i).getId() == commentID) {
                mComment = mData.get(i);
                break;
            }
        }
        if (mComment != null) {
            mComment.setCommentnum(mComment.getCommentnum() + 1);
            if (mCache != null) {
                mCache.writeCache(mData);
            }
            SharedPrefsUtil.putLong("last_opera_comment_time", System.currentTimeMillis());
        }
    }

    /**
     * Same lookup and increment for praise. Unlike the diss and reply handlers, it stamps
     * last_opera_comment_time even when the id is not in this list.
     */
    private void addCommentPraisenum(int commentID) {
        if (mData == null || commentID <= 0) {
            return;
        }
        CommentBean mComment = null;
        for (int i = 0; i < mData.size(); i++) {
            if (mData.get(i) == null) continue;
            if (mData.get(i).getId() == commentID) {
                mComment = mData.get(i);
                break;
            }
        }
        if (mComment != null) {
            mComment.setPraisenum(mComment.getPraisenum() + 1);
            if (mCache != null) {
                mCache.writeCache(mData);
            }
            SharedPrefsUtil.putLong("last_opera_comment_time", System.currentTimeMillis());
        } else {
            SharedPrefsUtil.putLong("last_opera_comment_time", System.currentTimeMillis());
        }
    }

    /**
     * Copies praise, diss, comment and share counts from the event's bean onto the matching
     * comment and rewrites the cache. It does not stamp last_opera_comment_time.
     */
    private void updateResDetail(CommentBean detailBean) {
        if (mData == null || detailBean == null || detailBean.getId() <= 0) {
            return;
        }
        CommentBean mComment = null;
        for (int i = 0; i < mData.size(); i++) {
            if (mData.get(i) == null) continue;
            if (mData.get(i).getId() == detailBean.getId()) {
                mComment = mData.get(i);
                break;
            }
        }
        if (mComment != null) {
            mComment.setPraisenum(detailBean.getPraisenum());
            mComment.setDissnum(detailBean.getDissnum());
            mComment.setCommentnum(detailBean.getCommentnum());
            mComment.setSharenum(detailBean.getSharenum());
            if (mCache != null) {
                mCache.writeCache(mData);
            }
        }
    }
}
