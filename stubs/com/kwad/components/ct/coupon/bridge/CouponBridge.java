/* Stand-in for a piece of the Kuaishou content SDK (com.kwad), which is not served: it holds the data the callers use and makes no network request; a request answers with an error, as with no network. */
package com.kwad.components.ct.coupon.bridge;

/** Coupons offered in the content pages. */
public class CouponBridge {
    /** One coupon: its id, title and value. */
    public static class CouponInfo {
        public String couponId;
        public String title;
        public int value;
    }
}
