/*
 * Holds a wallet amount in fen (amt) and converts it to yuan for display.
 */
package com.melnodex.oldboy.data.bean;

import com.melnodex.common.util.StringUtils;

import java.math.RoundingMode;
import java.text.DecimalFormat;

public class UserWalletData {
    private int amt;

    public int getAmt() {
        return amt;
    }

    // 分转元，保留两位小数（银行家舍入）
    public double getRealAmt() {
        // Example: amt 12345 becomes 123.45f, is formatted as "123.45", and is parsed back to
        // 123.45, with 0.0 passed as the fallback value.
        DecimalFormat decimalFormat = new DecimalFormat("0.00");
        decimalFormat.setRoundingMode(RoundingMode.HALF_EVEN);

        return StringUtils.toDouble(decimalFormat.format(amt * 1f / 100), 0.0);
    }

    public void setAmt(int amt) {
        this.amt = amt;
    }
}
