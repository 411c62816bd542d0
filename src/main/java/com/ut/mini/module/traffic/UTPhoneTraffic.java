/*
 * Adds received and sent byte counts to separate mobile and Wi-Fi totals from a series of
 * cumulative traffic snapshots. Each increment call subtracts the previous snapshot from the new
 * one, adds the difference to one total, and keeps the new snapshot as the baseline for the next
 * call. clear zeroes both totals and drops the baseline. Every change to the state happens while
 * holding the object's lock.
 */
package com.ut.mini.module.traffic;

public class UTPhoneTraffic {
    private UTTrafficItem mTsMobile = null;
    private UTTrafficItem mTsWifi = null;
    /**
     * The last snapshot passed to either increment method. Mobile and Wi-Fi calls share this one
     * baseline, so each delta is measured from the previous call, whatever its network. It is null
     * after construction or clear.
     */
    private UTTrafficItem mTrafficItem = null;
    
    public UTPhoneTraffic(){
        mTsMobile = new UTTrafficItem();
        mTsWifi = new UTTrafficItem();
    }
    
    /**
     * clear
     */
    public void clear(){
        synchronized(this){
            if (mTsMobile != null){
                mTsMobile.setRX(0l);
                mTsMobile.setTX(0l);
            }
            
            if (mTsWifi != null){
                mTsWifi.setRX(0l);
                mTsWifi.setTX(0l);
            }
            
            // Dropping the baseline makes the next increment call record its snapshot without
            // adding anything.
            mTrafficItem = null;
        }
    }

    /**
     * input mobile traffic
     * @param trafficItem
     */
    public void doMobileIncrement(UTTrafficItem trafficItem){
        synchronized(this){
            if (trafficItem == null){
                return;
            }
            if (mTrafficItem != null){
                // Example: a baseline of RX 1000, TX 400 and a new snapshot of RX 1500, TX 450
                // give 500 and 50, and both are added to the mobile total.
                long lRX = trafficItem.getRX() - mTrafficItem.getRX();
                long lTX = trafficItem.getTX() - mTrafficItem.getTX();
                if (lTX > 0 && lRX > 0){ // count only when both directions grew
                    mTsMobile.increaseRx(lRX);
                    mTsMobile.increaseTx(lTX);
                }
            }
            // The baseline moves even when the delta was skipped, so a skipped interval is not
            // carried into the next call.
            mTrafficItem = trafficItem;
        }
    }
    /**
     * input wifi traffic
     * @param trafficItem
     */
    public void doWifiIncrement(UTTrafficItem trafficItem){
        synchronized(this){
            if (trafficItem == null){
                return;
            }
            // Same delta rule as the mobile path, applied to the Wi-Fi total.
            if (mTrafficItem != null){
                long lRX = trafficItem.getRX() - mTrafficItem.getRX();
                long lTX = trafficItem.getTX() - mTrafficItem.getTX();
                if (lTX > 0 && lRX > 0){// count only when both directions grew
                    mTsWifi.increaseRx(lRX);
                    mTsWifi.increaseTx(lTX);
                }
            }
            mTrafficItem = trafficItem;
        }
    }
    
    /**
     * get mobile item
     */
    public synchronized UTTrafficItem getMobileItem(){
        // Returns the accumulator this object holds, so later increments and clear change what the
        // caller sees.
        return mTsMobile;
    }
    
    /**
     * get mobile rx
     */
    public synchronized long getMobileRx(){
        return (mTsMobile != null) ? mTsMobile.getRX() : 0;
    }
    
    /**
     * get mobile total
     */
    public synchronized long getMobileTotal(){
        return (mTsMobile != null) ? mTsMobile.getTotal() : 0;
    }
    
    /**
     * get mobile tx
     */
    public synchronized long getMobileTx(){
        return (mTsMobile != null) ? mTsMobile.getTX() : 0;
    }
    
    /**
     * get wifi item
     */
    public synchronized UTTrafficItem getWifiItem(){
        return mTsWifi;
    }
    
    /**
     * get wifi rx
     */
    public synchronized long getWifiRx(){
        return (mTsWifi != null) ? mTsWifi.getRX() : 0;
    }
    
    /**
     * get wifi total
     */
    public synchronized long getWifiTotal(){
        return (mTsWifi != null) ? mTsWifi.getTotal() : 0;
    }
    
    /**
     * get wifi tx
     */
    public synchronized long getWifiTx(){
        return (mTsWifi != null) ? mTsWifi.getTX() : 0;
    }
}
