/*
 * Holds a play queue of CommonBean items plus a cursor: mIndex selects a list entry, and
 * mEpisodesIndex selects an episode in that entry's mEpisodesList or, when the entry is itself a
 * video, mirrors mIndex. The constructors fill the list and call setCurIndex to place the cursor.
 * getNext and getPrev move through the episodes of a multi-episode entry before stepping to the
 * neighbouring entry, and moving onto such an entry makes it mParentBean. getCurBean resolves the
 * cursor to the bean to play, and the title accessors read from the parent and the current bean.
 */
package com.melnodex.oldboy.data.list;

import com.melnodex.base.log.AppLog;
import com.melnodex.common.util.CollectionUtils;
import com.melnodex.oldboy.data.CommonBean;
import com.melnodex.oldboy.media.data.PlayMode;

import java.util.Iterator;
import java.util.List;

public class CurPlaylist extends CommonBeanList {
    private static final long serialVersionUID = 1L;

    //当前播放的正剧资源父节点
    public CommonBean mParentBean = null;
    /**
     * -1 means no entry is selected; setCurIndex leaves it at -1 only when the list is empty.
     */
    private int mIndex = -1;

    //当前播放的剧集索引，含多集时有值
    private int mEpisodesIndex = -1;
    /**
     * getNext advances the same way for ORDER, CIRCLE and SINGLE.
     */
    private PlayMode mPlayMode = PlayMode.ORDER;

    private boolean isValide(int listIndex) {
        return listIndex >= 0 && listIndex < this.size();
    }

    /**
     * Checks against the parent bean's episode list, not against the entry at mIndex; the index
     * must be at least 1 and below the episode count, so with 3 episodes only 1 and 2 pass.
     */
    private boolean isValidEpisode(int index) {
        CommonBean n = getParentBean();
        return n != null && !CollectionUtils.isEmpty(n.mEpisodesList) && index > 0 && index < n.mEpisodesList.size();
    }

    /**
     * Removes the first bean whose mRid equals id. If the removed position is at or before mIndex,
     * mIndex drops by one so it follows the entries; for example, mIndex 3 with position 1 removed
     * gives 2, and removing position 0 while mIndex is 0 clamps -1 back to 0.
     */
    public void delete(int id) {
        if (size() == 0) {
            return;
        }
        int i = 0;
        for (Iterator<CommonBean> iter = this.iterator(); iter.hasNext(); i++) {
            CommonBean b = iter.next();
            if (b.mRid == id) {
                remove(b);
                // 同时调整当前索引
                if (i <= mIndex) {
                    mIndex--;
                    mIndex = Math.max(0, mIndex);
                }
                // Leaving the loop right after remove(b) is required: the list was changed outside
                // the iterator, so a further iter.next() would throw
                // ConcurrentModificationException.
                break;
            }
        }
    }

    /**
     * Returns true only when both parents have the same mRid and both lists hold the same mRid at
     * every position; a null pl, a null parent in pl, or a null item on either side gives false.
     */
    public boolean equal(CurPlaylist pl) {
        if (pl == null || pl.mParentBean == null) {
            return false;
        }
        if (pl.mParentBean.mRid != mParentBean.mRid) {
            return false;
        }
        if (size() != pl.size()) {
            return false;
        }
        for (int id = 0; id < size(); id++) {
            if (get(id) == null || pl.get(id) == null) {
                return false;
            }
            if (get(id).mRid != pl.get(id).mRid) {
                return false;
            }
        }
        return true;
    }

    public CurPlaylist(CommonBean curBean) {
        mParentBean = curBean;
    }

    /**
     * An empty list leaves the playlist with no current entry (mIndex -1).
     */
    public CurPlaylist(CommonBean curBean, List<CommonBean> list, int listIndex) {
        this.clear();
        mParentBean = curBean;
        this.addAll(list);
        setCurIndex(listIndex);
    }

    /**
     * mEpisodesIndex set here is decided again by setCurIndex(listIndex, subListIndex), which
     * picks the final value from the chosen entry.
     */
    public CurPlaylist(CommonBean n, List<CommonBean> list, int listIndex,
                       int subListIndex) {
        this.clear();
        mParentBean = n;
        mEpisodesIndex = subListIndex;
        this.addAll(list);
        setCurIndex(listIndex, subListIndex);
    }

    /**
     * Returns the episode for a multi-episode entry. For a single video whose mEpisodesIndex is a
     * valid list position, it moves mIndex to that position and returns that entry, so this getter
     * can change the cursor. Otherwise it returns the entry itself, or null when mIndex is out of
     * range.
     */
    public CommonBean getCurBean() {
        if (isValide(mIndex)) {
            CommonBean n = get(mIndex);
            if (mEpisodesIndex > -1 && n.mEpisodesList != null && mEpisodesIndex < n.mEpisodesList.size()) {
                // 多剧集内数据
                return n.mEpisodesList.get(mEpisodesIndex);
            } else if (n.videoId > 0 && isValide(mEpisodesIndex)) {
                // 此节点本身剧集就是数据
                mIndex = mEpisodesIndex;
                return get(mIndex);
            } else {
                return n;
            }
        } else {
            return null;
        }
    }

    public int getCurEpisodeIndex() {
        return mEpisodesIndex;
    }

    public int getCurIndex() {
        return mIndex;
    }

    public int getId() {
        if (mParentBean == null) {
            return 0;
        } else {
            return mParentBean.mRid;
        }
    }

    /**
     * Returns null for an empty list. Example: for an entry with 3 episodes, being at episode 1
     * returns episode 2; at episode 2 the counter passes the end, so mIndex moves on, for example
     * from 4 to 0 in a 5-item list.
     */
    public CommonBean getNext() {
        if (size() == 0) {
            return null;
        }
        // mIndex must already be a valid position here, since get(-1) throws; on a non-empty list,
        // setCurIndex places it.
        CommonBean n = get(mIndex);
        if (n != null && !CollectionUtils.isEmpty(n.mEpisodesList)) {
            mEpisodesIndex++;
            if (mEpisodesIndex < n.mEpisodesList.size()) {
                // 说明是整部剧，获取下一集
                return n.mEpisodesList.get(mEpisodesIndex);
            }
        }

        switch (mPlayMode) {
            case ORDER:
                mIndex++;
                mIndex = mIndex % size();
                break;
            case CIRCLE:
                mIndex++;
                mIndex = mIndex % size();
                break;
            case SINGLE:
                mIndex++;
                mIndex = mIndex % size();
                break;
        }
        n = get(mIndex);
        if (n != null) {
            // A videoId of 0 leaves no episode selected; otherwise mEpisodesIndex mirrors mIndex,
            // as getCurBean and setCurIndex expect.
            if (n.videoId == 0) {
                // 说明这是整部剧
                mEpisodesIndex = -1;
            } else {
                mEpisodesIndex = mIndex;
            }
            // An entry with episodes overrides the step above: it becomes the parent, and play
            // starts at its first episode.
            if (!CollectionUtils.isEmpty(n.mEpisodesList)) {
                // 当前要播放的整剧，则获取整剧的第一集
                mEpisodesIndex = 0;
                mParentBean = n;
                n = n.mEpisodesList.get(0);
            }
        }
        return n;
    }

    public CommonBean getParentBean() {
        return mParentBean;
    }

    public PlayMode getPlayMode(PlayMode defaultMode) {
        return mPlayMode;
    }

    /**
     * Because this calls getCurBean, it can move mIndex in the same way that method does.
     */
    public int getPlayingRid() {
        CommonBean b = getCurBean();
        if (b == null) {
            return -1;
        }
        return b.mRid;
    }

    /**
     * Returns null without moving when the list is empty, or when the cursor is at entry 0 and at
     * or before its first episode.
     */
    public CommonBean getPrev() {
        if ((mIndex == 0 && mEpisodesIndex <= 0) || size() == 0) {
            return null;
        }
        CommonBean n = get(mIndex);
        if (n != null && !CollectionUtils.isEmpty(n.mEpisodesList)) {
            // Stepping back from episode 0 gives -1, which skips the episode return below and
            // moves to the previous entry instead.
            mEpisodesIndex--;
            if (mEpisodesIndex < n.mEpisodesList.size()) {
                // 说明是整部剧，获取上一集
                if (mEpisodesIndex >= 0) {
                    return n.mEpisodesList.get(mEpisodesIndex);
                }
            }
        }
        int l = size();
        // Adding l before subtracting keeps the value non-negative, so 0 maps to l-1; for example,
        // 0 becomes 4 in a 5-item list.
        mIndex = (mIndex + l - 1) % l;
        n = get(mIndex);
        if (n != null) {
            if (n.videoId == 0) {
                // 这是整部剧
                mEpisodesIndex = -1;
            } else {
                mEpisodesIndex = mIndex;
            }
            if (!CollectionUtils.isEmpty(n.mEpisodesList)) {
                // 当前要播放的整剧，则获取整剧的第一集
                mEpisodesIndex = 0;
                mParentBean = n;
                n = n.mEpisodesList.get(0);
            }
        }
        return n;
    }

    /**
     * Returns "" rather than null when there is no current bean; getTitle does the same but reads
     * the parent.
     */
    public String getSubTitle() {
        CommonBean b = getCurBean();
        if (b == null) {
            return "";
        }
        return b.mName;
    }

    public String getTitle() {
        if (mParentBean == null) {
            return "";
        }
        return mParentBean.mName;
    }

    public boolean isDataAvaliable() {
        return isValide(mIndex);
    }

    @Override
    public boolean isEmpty() {
        return size() == 0;
    }

    public boolean isFirst() {
        return mIndex == 0;
    }

    /**
     * An empty list counts as last, while isFirst is false for it because mIndex is then -1.
     */
    public boolean isLast() {
        return size() == 0 || mIndex == size() - 1;
    }

    /**
     * Any index that fails isValidEpisode falls back to 0, or to -1 when the list is empty; with a
     * 4-episode parent, 3 is kept and 7 becomes 0.
     */
    public void setCurEpisodeIndex(int episodeIndex) {
        if (isValidEpisode(episodeIndex)) {
            this.mEpisodesIndex = episodeIndex;

        } else if (size() == 0) {
            mEpisodesIndex = -1;
        } else {
            mEpisodesIndex = 0;
        }
        AppLog.d("HistoryDataMgr", "setIndex::" + episodeIndex);
    }

    /**
     * An out-of-range index falls back to 0, so index 5 in a 3-item list gives 0. An entry with
     * epCount above 0 becomes the parent and starts at episode 0; any other entry leaves no
     * episode selected.
     */
    public void setCurIndex(int index) {
        if (isValide(index)) {
            mIndex = index;
        } else if (size() == 0) {
            mIndex = -1;
        } else {
            mIndex = 0;
        }
        // An empty list leaves mIndex at -1 and selects no entry.
        CommonBean n = isValide(mIndex) ? get(mIndex) : null;
        if (n != null && n.epCount > 0) {
            mEpisodesIndex = 0;
            mParentBean = n;

        } else {
            mEpisodesIndex = -1;
        }
        AppLog.d("HistoryDataMgr", "setIndex::" + index);
    }

    /**
     * episodeIndex is stored as given for an entry with episodes, so callers must keep it within
     * that entry's episodes; for a single video (videoId above 0), mEpisodesIndex mirrors mIndex.
     */
    public void setCurIndex(int index, int episodeIndex) {
        if (isValide(index)) {
            mIndex = index;
        } else if (size() == 0) {
            mIndex = -1;
        } else {
            mIndex = 0;
        }
        CommonBean n = isValide(mIndex) ? get(mIndex) : null;
        if (n != null && n.epCount > 0) {
            mEpisodesIndex = episodeIndex;
            mParentBean = n;
        } else if (n != null && n.videoId > 0) {
            mEpisodesIndex = mIndex;
        } else {
            mEpisodesIndex = -1;
        }
        AppLog.d("HistoryDataMgr", "setIndex::" + index);
    }

    /**
     * Replaces the items but leaves mIndex, mEpisodesIndex and mParentBean as they were, so call
     * setCurIndex afterwards if the old cursor may no longer fit.
     */
    public void setPlayList(List<CommonBean> plist) {
        clear();
        addAll(plist);
    }

    public void setPlayMode(PlayMode playMode) {
        mPlayMode = playMode;
    }



}
