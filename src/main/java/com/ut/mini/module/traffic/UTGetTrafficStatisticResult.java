// Result of UTTrafficStatistic.finish(): a copy of the mobile and Wi-Fi counts at the time it
// is made.
package com.ut.mini.module.traffic;

public class UTGetTrafficStatisticResult {
    private final UTTrafficItem mMobile;
    private final UTTrafficItem mWifi;

    public UTGetTrafficStatisticResult(UTPhoneTraffic phoneTraffic) {
        // The four counts are read from phoneTraffic once, here. The result then keeps its own
        // items in final fields and never reads phoneTraffic again.
        mMobile = new UTTrafficItem(phoneTraffic.getMobileRx(), phoneTraffic.getMobileTx());
        mWifi = new UTTrafficItem(phoneTraffic.getWifiRx(), phoneTraffic.getWifiTx());
    }

    public UTTrafficItem getMobileTraffic() {
        return mMobile;
    }

    public UTTrafficItem getWifiTraffic() {
        return mWifi;
    }
}
