// Stand-in for Alibaba UT analytics' UTTrafficItem (not served): received and sent byte counts.
package com.ut.mini.module.traffic;

public class UTTrafficItem {
    private long mRX = 0;
    private long mTX = 0;

    public UTTrafficItem() {
    }

    public UTTrafficItem(long rx, long tx) {
        mRX = rx;
        mTX = tx;
    }

    public long getRX() {
        return mRX;
    }

    public void setRX(long rx) {
        mRX = rx;
    }

    public long getTX() {
        return mTX;
    }

    public void setTX(long tx) {
        mTX = tx;
    }

    public void increaseRx(long rx) {
        mRX += rx;
    }

    public void increaseTx(long tx) {
        mTX += tx;
    }

    public long getTotal() {
        return mRX + mTX;
    }
}
