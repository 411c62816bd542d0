/*
 * Shows a comment list in which optional hot comments come before the comments of a wrapped
 * CommentList. Loading, paging, caching and listeners are all delegated to the wrapped list, so
 * this wrapper's own inherited list state is bypassed by the overridden methods. Positions below
 * the hot count read from the hot list, and later positions are shifted into the wrapped list. The
 * constructor registers the wrapper with EventBus, which then raises praise and diss counts on
 * matching hot comments; onDestory must be called to unregister it.
 */
package com.melnodex.oldboy.data.bean.list;

import com.melnodex.oldboy.data.bean.CommentBean;
import com.melnodex.oldboy.event.EventBusHelper;
import com.melnodex.oldboy.event.model.BaseEvent;
import com.melnodex.oldboy.event.model.CommentDissEvent;
import com.melnodex.oldboy.event.model.CommentPraiseEvent;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 帖子详情的评论列表，热门评论排在普通评论之前
 */
public class PostDetailCommentListWrapper extends MelnodexList<CommentBean> {
    /**
     * Supplies all normal comments and every load and listener operation that this wrapper
     * forwards.
     */
    private CommentList mCommentList;
    /**
     * Null means no hot comments, and then sizes and positions pass straight to the wrapped list.
     */
    private List<CommentBean> mCommentHotList;

    public PostDetailCommentListWrapper(CommentList commentList) {
        // This id is never read, since getListID returns the wrapped list's id.
        super(-1);
        mCommentList = commentList;
        // The registration lasts until onDestory is called.
        EventBusHelper.register(this);
    }

    @Override
    protected byte[] getListContent(boolean forceRetrieve) {
        return mCommentList.getListContent(forceRetrieve);
    }

    @Override
    protected MyArrayList<CommentBean> parseContent(InputStream in) {
        return mCommentList.parseContent(in);
    }

    public void readCache() {
        mCommentList.readCache();
    }

    @Override
    public int getListID() {
        return mCommentList.getListID();
    }

    @Override
    public void setListener(IMelnodexListListener l) {
        mCommentList.setListener(l);
    }

    @Override
    public void addListener(IMelnodexListListener l) {
        mCommentList.addListener(l);
    }

    @Override
    public void removeListener(IMelnodexListListener l) {
        mCommentList.removeListener(l);
    }

    @Override
    public void removeAllListener() {
        mCommentList.removeAllListener();
    }

    @Override
    public void forceRetrieveData() {
        mCommentList.forceRetrieveData();
    }

    @Override
    public CommentBean getListData(int pos) {
        if (mCommentHotList == null) {
            return mCommentList.getListData(pos);
        }
        // Example: with 3 hot comments, pos 1 reads the hot list and pos 5 reads position 2 of the
        // wrapped list.
        if (mCommentHotList.size() > pos) {
            return mCommentHotList.get(pos);
        } else {
            return mCommentList.getListData(pos - mCommentHotList.size());
        }
    }

    @Override
    public int getListSize() {
        if (mCommentHotList != null) {
            return mCommentList.getListSize() + mCommentHotList.size();
        }
        return mCommentList.getListSize();
    }

    @Override
    public int getPageSize() {
        return mCommentList.getPageSize();
    }

    @Override
    public void setPageSize(int pageSize) {
        mCommentList.setPageSize(pageSize);
    }

    @Override
    public boolean hasMoreData() {
        return mCommentList.hasMoreData();
    }

    @Override
    public void retrieveData() {
        mCommentList.retrieveData();
    }

    @Override
    public boolean isRetrieving() {
        return mCommentList.isRetrieving();
    }

    @Override
    public boolean isForceRetrieving() {
        return mCommentList.isForceRetrieving();
    }

    public void addData(int pos, CommentBean data) {
        // pos is passed on unchanged, so it is not offset by the hot comments.
        mCommentList.addData(pos, data);
    }

    public void addCommentHotData(CommentBean data) {
        if (mCommentHotList == null) {
            mCommentHotList = new ArrayList<CommentBean>();
        }
        mCommentHotList.add(data);
    }

    public int getHotCommentSize() {
        if (mCommentHotList == null) {
            return 0;
        } else {
            return mCommentHotList.size();
        }
    }

    public void setCommentHotList(List<CommentBean> data) {
        // Stores the given list itself, and null clears the hot section.
        mCommentHotList = data;
    }

    /**
     * 监听评论的点赞和踩的数据，并更新数据
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(final BaseEvent baseEvent) {

        // Runs on the main thread; events of any other type are ignored.
        if (baseEvent instanceof CommentPraiseEvent) {
            addCommentPraisenum(((CommentPraiseEvent) baseEvent).id);
        } else if (baseEvent instanceof CommentDissEvent) {
            addCommentDissnum(((CommentDissEvent) baseEvent).id);
        }
    }

    /**
     * Only hot comments are searched; an id of 0 or less, a null hot list or no match changes
     * nothing, and the first match gains one praise.
     */
    private void addCommentPraisenum(int commentId) {
        if (mCommentHotList == null || commentId <= 0) {
            return;
        }
        CommentBean comment = null;
        for (int i = 0; i < mCommentHotList.size(); i++) {
            if (mCommentHotList.get(i) != null && mCommentHotList.get(i).getId() == commentId) {
                comment = mCommentHotList.get(i);
                break;
            }
        }

        if (comment == null) {
            return;
        }
        comment.setPraisenum(comment.getPraisenum() + 1);
    }

    /**
     * Works like addCommentPraisenum, but raises the diss count of the first matching hot comment.
     */
    private void addCommentDissnum(int commentId) {
        if (mCommentHotList == null || commentId <= 0) {
            return;
        }
        CommentBean comment = null;
        for (int i = 0; i < mCommentHotList.size(); i++) {
            if (mCommentHotList.get(i) != null && mCommentHotList.get(i).getId() == commentId) {
                comment = mCommentHotList.get(i);
                break;
            }
        }
        if (comment == null) {
            return;
        }
        comment.setDissnum(comment.getDissnum() + 1);
    }

    /**
     * Without this call, EventBus keeps the wrapper registered and it goes on receiving events.
     */
    public void onDestory() {
        EventBusHelper.unregister(this);
    }
}
