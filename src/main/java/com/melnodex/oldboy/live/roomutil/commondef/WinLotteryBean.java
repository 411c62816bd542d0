/*
 * Holds one lottery win for display; the name and suid setters store masked forms rather than the
 * values passed in.
 */
package com.melnodex.oldboy.live.roomutil.commondef;

import com.melnodex.common.util.StringUtils;

public class WinLotteryBean {
    private String suid;
    private String name;
    private int result;
    private long time;

    public String getName() {
        return name;
    }

    /**
     * getPrize and getResult both return the same result field.
     */
    public int getPrize() {
        return result;
    }

    public int getResult() {
        return result;
    }

    public String getSuid() {
        return suid;
    }

    public void setName(String name) {
        if (!StringUtils.isEmpty(name)) {
            // Keeps the first and last character around three asterisks: "Alice" becomes "A***e",
            // and a one-letter name "A" becomes "A***A".
            String temp = name.substring(0, 1) + "***" + name.substring(name.length() - 1, name.length());
            this.name = temp;
        } else {
            this.name = name;
        }
    }

    public void setResult(int result) {
        this.result = result;
    }


    public void setSuid(int suid) {
        // For suid 12345 this stores "1****5"; a single digit 7 stores "7****7".
        String temp = suid + "";
        if (!StringUtils.isEmpty(temp)) {
            temp = temp.substring(0, 1) + "****" + temp.substring(temp.length() - 1, temp.length());
        }
        this.suid = temp;
    }
}
