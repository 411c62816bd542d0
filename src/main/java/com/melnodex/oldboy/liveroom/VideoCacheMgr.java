/*
 * Keeps one shared instance, created when the class loads, whose logout signs out of the
 * MLVBLiveRoom instance obtained with the App context.
 */
package com.melnodex.oldboy.liveroom;

import com.melnodex.oldboy.App;
import com.melnodex.oldboy.live.roomutil.MLVBLiveRoom;
import com.melnodex.oldboy.live.roomutil.im.IMMessageMgr;

public class VideoCacheMgr {

    public static VideoCacheMgr mIns = new VideoCacheMgr();

    public static VideoCacheMgr getInstance() {
        return mIns;
    }

    private IMMessageMgr imMessageMgr;

    public void logout() {
        MLVBLiveRoom.sharedInstance(App.getApp()).logout();
    }

    private static String TAG = "com.melnodex.oldboy.k.c.a";
}
