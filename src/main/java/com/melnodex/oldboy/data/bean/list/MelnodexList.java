/*
 * Abstract paged list that loads pages in the background and merges them into one list.
 * retrieveData counts the load as pending, notifies listeners that loading has begun and hands
 * loadList to the network executor. For a first load, loadList can use an unexpired cache;
 * otherwise it calls the subclass's getListContent and parseContent. retrieveFinish posts the
 * outcome to a main-thread handler, and handleMessage then updates the pending count and the force
 * flag, replaces or extends mData, writes network results to the cache and notifies listeners. A
 * non-forced result that started before the last forced refresh finished is discarded.
 */
package com.melnodex.oldboy.data.bean.list;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.melnodex.common.AppExecutors;
import com.melnodex.common.data.list.DataList;
import com.melnodex.oldboy.log.Logger;
import com.melnodex.oldboy.ui.view.comment.DataCache;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public abstract class MelnodexList<T> implements DataList<T> {

    private static final String TAG = "MelnodexList";
    /**
     * These are the "what" codes for handler messages and listener callbacks; success and failure
     * codes lower the pending count in handleMessage, but the begin code does not.
     */
    public static final int MESSAGE_SUCCESS_RETRIEVE_DATA = 0;
    public static final int MESSAGE_FAIL_RETRIEVE_DATA = 1;
    public static final int MESSAGE_FAIL_RETRIEVE_MORE_DATA = 2;
    public static final int MESSAGE_BEGIN_LOAD_LIST = 31;
    public static final int MESSAGE_SUCCESS_RETRIEVE_MORE_DATA = 32;
    /**
     * Bundle keys that carry a load's flags from retrieveFinish to handleMessage.
     */
    private static final String KEY_FORCE_RETRIEVE = "key_force_retrieve";
    private static final String KEY_NEED_UPDATE_CACHE = "key_need_update_cache";
    private static final String KEY_RETRIEVE_START_TIME = "key_retrieve_start_time";
    /**
     * Merged list returned to callers; null until the first successful load, then replaced on a
     * first or forced load and appended to otherwise.
     */
    protected MyArrayList<T> mData;
    protected DataCache<MyArrayList<T>> mCache;
    protected int mID;
    protected int mPageSize = 20;
    /**
     * Loads started but not yet closed by a success or failure message; raised on the caller's
     * thread in retrieveData and lowered on the main thread in handleMessage.
     */
    protected int mRetrievingCount = 0;
    // 是否处于强制刷新状态
    private boolean mForceRetrieve = false;
    // 最近一次强制刷新成功的结束时间
    private long mForceRetrieveSuccessEndTime = 0;
    /**
     * Slot 0 is reserved for setListener, and addListener puts a null placeholder there, so the
     * list can hold nulls that dispatchListener skips.
     */
    private List<IMelnodexListListener> mListeners = null;
    /**
     * Bound to the main looper so results posted from the network thread are handled, and
     * listeners called, on the main thread.
     */
    protected Handler mHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            MelnodexList.this.handleMessage(msg);
        }
    };

    public MelnodexList(int id) {
        mID = id;
    }

    public int getListID() {
        return mID;
    }

    /**
     * 设置监听器，占用第一个位置
     */
    public void setListener(IMelnodexListListener l) {
        if (mListeners == null) {
            mListeners = new ArrayList<IMelnodexListListener>();
        }
        // set(0) would throw on an empty list, so a placeholder is added first to make index 0
        // exist.
        if (mListeners.size() == 0) {
            mListeners.add(null);
        }
        mListeners.set(0, l);
    }

    public void addListener(IMelnodexListListener l) {
        if (mListeners == null) {
            mListeners = new ArrayList<IMelnodexListListener>();
        }
        // Keeps slot 0 free for setListener, so added listeners start at index 1.
        if (mListeners.size() == 0) {
            mListeners.add(null);
        }
        mListeners.add(l);
    }

    public void removeListener(IMelnodexListListener l) {
        if (mListeners == null || mListeners.size() == 0) {
            return;
        }
        mListeners.remove(l);
    }

    public void removeAllListener() {
        if (mListeners == null || mListeners.size() == 0) {
            return;
        }
        mListeners.clear();
    }

    /**
     * Runs on the caller's thread: synchronously from retrieveData for the begin code, and on the
     * main thread from handleMessage for results.
     */
    public void dispatchListener(int what) {
        if (mListeners != null && mListeners.size() > 0) {
            for (IMelnodexListListener l : mListeners) {
                if (l != null) {
                    l.onListUpdate(this, what);
                }
            }
        }
    }

    public void forceRetrieveData() {
        // 如果是强制刷新中的状态，不继续刷新
        if (isForceRetrieving()) {
            return;
        }
        // Cleared only by handleMessage, on a forced success or on any failure, so further forced
        // refreshes are ignored until then.
        mForceRetrieve = true;
        retrieveData(true);
    }

    @Override
    public int getListSize() {
        return mData == null ? 0 : mData.size();
    }

    @Override
    public T getListData(int pos) {
        if (mData == null || pos < 0 || pos >= mData.size()) {
            Logger.info(TAG, "getListData: null");
            return null;
        }
        Logger.info(TAG, "getListData: pos：" + pos);
        return mData.get(pos);
    }

    public int getPageSize() {
        return mPageSize;
    }

    public void setPageSize(int pageSize) {
        mPageSize = pageSize;
    }

    public boolean hasMoreData() {
        // True before anything has loaded so that the first page can be requested; after that it
        // follows the hasMore flag of the last page merged.
        return mData == null || mData.hasMore;
    }

    public void retrieveData() {
        // This guard applies only here: forceRetrieveData calls retrieveData(true) directly and
        // can start while another load is pending.
        if (isRetrieving()) {
            // 避免重复拉取
            return;
        }
        retrieveData(false);
    }

    public boolean isRetrieving() {
        return mRetrievingCount > 0;
    }

    /**
     * 是否处于强制刷新状态
     */
    public boolean isForceRetrieving() {
        return mForceRetrieve;
    }

    public boolean isFromNet() {
        return mData != null && mData.fromNet;
    }

    protected void retrieveData(boolean forceRetrieve) {
        mRetrievingCount++;

        // 向外抛事件，通知开始加载
        dispatchListener(MESSAGE_BEGIN_LOAD_LIST);
        // The start time and loadMore are captured before the hand-off, so the worker thread never
        // reads mData.
        final long retrieveStartTime = System.currentTimeMillis();
        // 非强制刷新且已有数据时，视为加载更多
        final boolean loadMore = !forceRetrieve && mData != null && mData.size() > 0;

        AppExecutors.getInstance().getNetworkExecutor().execute(() -> {
            loadList(loadMore, forceRetrieve, retrieveStartTime);
        });
    }

    private void loadList(boolean loadMore, boolean forceRetrieve, long retrieveStartTime) {
        // Only a first, non-forced load may use an unexpired cache; a hit is reported with
        // needUpdateCache false, so it is not written back and fromNet stays false.
        if (!loadMore && !forceRetrieve) {
            if (mCache != null && !mCache.isCacheOutOfDate()) {
                Logger.info(TAG, "MelnodexList: cache is available! Use Cache!");
                //读取本地缓存
                MyArrayList<T> list = mCache.readCache();
                if (list != null) {
                    Logger.info(TAG,
                            "Read MelnodexList Cache Success! send MESSAGE_SUCCESS_RETRIEVE_DATA");
                    //通过handler传递到主线程中处理
                    retrieveFinish(MESSAGE_SUCCESS_RETRIEVE_DATA, list, false, false,
                            retrieveStartTime);
                    return;
                }
            }
            Logger.info(TAG, "MelnodexList: cache is out of date or cache failed!");
        }
        // getListContent and parseContent run on this worker thread; null bytes, a parse exception
        // or a null parse result all end in a failure code, using the MORE variant when loadMore
        // is set.
        byte[] data = getListContent(forceRetrieve);
        if (data == null) {
            Logger.info(TAG, "MelnodexList: getListContent from network Failed!");
            int what = loadMore ? MESSAGE_FAIL_RETRIEVE_MORE_DATA : MESSAGE_FAIL_RETRIEVE_DATA;
            retrieveFinish(what, null, forceRetrieve, false, retrieveStartTime);
            return;
        }

        MyArrayList<T> list;
        try {
            list = parseContent(new ByteArrayInputStream(data));
        } catch (Exception e) {
            list = null;
        }

        if (list != null) {
            Logger.info(TAG,
                    "MelnodexList: Read from network Success! data parsing success! send MESSAGE_SUCCESS_RETRIEVE_DATA");
            int what = loadMore ? MESSAGE_SUCCESS_RETRIEVE_MORE_DATA : MESSAGE_SUCCESS_RETRIEVE_DATA;
            //读取网络，解析数据成功，传递
            retrieveFinish(what, list, forceRetrieve, true, retrieveStartTime);
        } else {
            Logger.info(TAG,
                    "MelnodexList: Read from network Success, but parse FAILED! send MESSAGE_FAIL_RETRIEVE_DATA");
            int what = loadMore ? MESSAGE_FAIL_RETRIEVE_MORE_DATA : MESSAGE_FAIL_RETRIEVE_DATA;
            retrieveFinish(what, null, forceRetrieve, false, retrieveStartTime);
        }
    }

    /**
     * Runs on its own thread started by handleMessage; write failures are only printed.
     */
    private void saveCache(MyArrayList data) {
        try {
            mCache.writeCache(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Callable from any thread: the list travels as msg.obj and the flags in a Bundle, and the
     * handler delivers them to handleMessage on the main thread.
     */
    protected void retrieveFinish(int what, MyArrayList<T> list, boolean forceRetrieve,
                                  boolean needUpdateCache, long retrieveStartTime) {
        Message msg = mHandler.obtainMessage(what, list);
        Bundle bundle = new Bundle();
        bundle.putBoolean(KEY_FORCE_RETRIEVE, forceRetrieve);
        bundle.putBoolean(KEY_NEED_UPDATE_CACHE, needUpdateCache);
        bundle.putLong(KEY_RETRIEVE_START_TIME, retrieveStartTime);
        msg.setData(bundle);

        mHandler.sendMessage(msg);
    }

    @SuppressWarnings("unchecked")
    protected void handleMessage(Message msg) {
        MyArrayList<T> data = null;

        boolean forceRetrieve = false;
        boolean needUpdateCache = false;
        long retrieveStartTime = 0;

        try {
            data = (MyArrayList<T>) (msg.obj);
            // If the Bundle is missing, the defaults remain: not forced, no cache update and start
            // time 0.
            if (msg.getData() != null) {
                forceRetrieve = msg.getData().getBoolean(KEY_FORCE_RETRIEVE);
                needUpdateCache = msg.getData().getBoolean(KEY_NEED_UPDATE_CACHE);
                retrieveStartTime = msg.getData().getLong(KEY_RETRIEVE_START_TIME);
            }
        } catch (Exception e) {
            Logger.error(TAG, "handleMessage: " + e.getMessage());
        }

        Logger.info(TAG, "handleMessage: message.what = " + msg.what);
        Logger.info(TAG, "handleMessage: forceRetrieve = " + forceRetrieve);
        Logger.info(TAG, "handleMessage: needUpdateCache = " + needUpdateCache);
        Logger.info(TAG, "handleMessage: retrieveStartTime = " + retrieveStartTime);

        switch (msg.what) {
            case MESSAGE_SUCCESS_RETRIEVE_DATA:
            case MESSAGE_SUCCESS_RETRIEVE_MORE_DATA:
                mRetrievingCount--;
                if (forceRetrieve) {
                    mForceRetrieve = false;
                    mForceRetrieveSuccessEndTime = System.currentTimeMillis();
                } else {
                    // 判断：如果当前（成功时）已经存在过强制刷新了，需要判断刷新开始的时间，如果刷新的开始时间早于最后的强制刷新数据之前，都不进行数据刷新
                    if (retrieveStartTime < mForceRetrieveSuccessEndTime) {
                        // Example: a forced refresh finishes at 1000 ms while a page request that
                        // started at 900 ms is still running; when that page arrives, 900 < 1000,
                        // so it is dropped and listeners get the success code with the list
                        // unchanged.
                        dispatchListener(msg.what);
                        return;
                    }
                }
                if (data != null) {
                    updateData(forceRetrieve, data);
                    // After a replacement mData is data itself and these copies change nothing;
                    // after an append they move the new page's paging state onto the merged list.
                    mData.hasMore = data.hasMore;
                    mData.baseURL = data.baseURL;
                    // Only network results carry needUpdateCache true, so fromNet marks data that
                    // did not come from the cache.
                    mData.fromNet = needUpdateCache;
                    if (needUpdateCache && mCache != null) {
                        MyArrayList<T> finalTemp = mData;
                        new Thread(() -> saveCache(finalTemp)).start();
                    }
                }
                dispatchListener(msg.what);
                break;
            case MESSAGE_FAIL_RETRIEVE_DATA:
            case MESSAGE_FAIL_RETRIEVE_MORE_DATA:
                mRetrievingCount--;
                mForceRetrieve = false;
                dispatchListener(msg.what);
                break;
            case MESSAGE_BEGIN_LOAD_LIST:
                dispatchListener(msg.what);
                break;
            default:
                // Unknown codes are treated like a failure.
                mRetrievingCount--;
                mForceRetrieve = false;
                dispatchListener(msg.what);
                break;
        }
    }

    /**
     * Example: with 20 items held, a non-forced page of 20 makes mData 40 items long, while a
     * forced result of 20 replaces the list with those 20.
     */
    protected void updateData(boolean forceRetrieve, MyArrayList<T> data) {
        if (mData == null || mData.size() == 0 || forceRetrieve) {
            mData = data;
        } else {
            mData.addAll(data);
        }
    }

    /**
     * Called on the network executor; returns the raw list bytes, or null on failure.
     */
    protected abstract byte[] getListContent(boolean forceRetrieve);

    /**
     * Called on the network executor; a thrown exception or a null result is reported as a
     * failure.
     */
    protected abstract MyArrayList<T> parseContent(InputStream in);
}
