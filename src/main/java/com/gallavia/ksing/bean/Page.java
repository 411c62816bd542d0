/*
 * Tracks paging state for a list request: totals and ids from the last response, the limit and
 * page numbers, and an isMore flag that chooses between loading more and reloading.
 */
package com.gallavia.ksing.bean;

public class Page {
    // 总的歌曲数目
    public int mTotal;
    // 本次返回的最小ID
    public int mIdMin;
    // 本次返回的最大ID
    public int mIdMax;
    // 本次返回的当前页面的数目
    public int mCount;
    // 单个页面的最大数目
    public int mLimit = DEFAULT_LIMIT;

    // 默认单个页面的显示数目
    public static final int DEFAULT_LIMIT = 20;

    // 单页面从offset位取limit个歌曲
    public int mOffset = 0;
    // 总页数
    public int mPageCount;
    // 当前页数
    public int mCurrentPage;
    // 上一页的页数
    public int mPrevPage;
    // 下一页的页数
    public int mNextPage;

    public boolean isMore = true;

    public void getMore() {
        isMore = true;
    }

    public void getNew() {
        isMore = false;
        this.refresh();
    }

    /**
     * Resets the counts to 0, the limit to 20 and every page number to 1; mOffset, mIdMin and
     * mIdMax are left unchanged.
     */
    public void refresh() {
        mTotal = mCount = 0;
        mLimit = DEFAULT_LIMIT;
        mPageCount = mCurrentPage = 1;
        mNextPage = mPrevPage = mCurrentPage;
    }

    public boolean hasMore() {
        // Needs more items than fit in one page and a next page beyond the current one. Total 45,
        // limit 20, current 1 and next 2 give true; right after refresh the result is false.
        return mTotal > mLimit && mCurrentPage < mNextPage;
    }

}
