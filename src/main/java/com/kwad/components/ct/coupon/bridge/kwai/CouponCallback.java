/*
 * Callback that receives the selected coupon's info, which may be null.
 */
package com.kwad.components.ct.coupon.bridge.kwai;

import android.support.annotation.Nullable;

import com.kwad.components.ct.coupon.bridge.CouponBridge;

public interface CouponCallback {

    void onCouponSelected(@Nullable CouponBridge.CouponInfo info);
}
