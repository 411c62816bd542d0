/*
 * Keeps room configuration for the whole process in an eagerly created singleton. It holds a
 * lazily built set of integer ids that callers query by membership, and a SysRedevlpInfo whose
 * max_amt can be overwritten in place.
 */
package com.melnodex.oldboy.live.manager;

import com.melnodex.oldboy.live.roomutil.commondef.SysRedevlpInfo;

import java.util.HashSet;
import java.util.Set;

public class RoomConfigManager {
    private static RoomConfigManager instance = new RoomConfigManager();
    private Set<Integer> ids;
    private SysRedevlpInfo sysInfo;
    public static RoomConfigManager getInstance(){
        return instance;
    }

    /**
     * The set is created on the first add. containsId returns false until then, and adding a
     * duplicate id has no effect.
     */
    public void addId(int id) {
        if (ids == null) {
            ids = new HashSet<>();
        }
        ids.add(id);
    }

    public SysRedevlpInfo getSysInfo() {
        return sysInfo;
    }

    public boolean containsId(int id) {
        if (ids == null) {
            return false;
        }
        if (ids.contains(id)) {
            return true;
        }
        return false;
    }

    public void setSysInfo(SysRedevlpInfo sysInfo) {
        this.sysInfo = sysInfo;
    }

    /**
     * Does nothing when no SysRedevlpInfo has been set yet.
     */
    public void setMaxAmt(int amt) {
        if (sysInfo != null) {
            sysInfo.max_amt = amt;
        }

    }
}
