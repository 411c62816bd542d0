package com.melnodex.oldboy.event.model;

import com.melnodex.oldboy.data.bean.UserBean;

/**
 * Result of joining a streamer's fan group: notifyType 3 while the request runs, 2 when it
 * ended; success says whether the user joined.
 */
public class FstMemberEvent extends BaseEvent {
    private boolean success;
    private int notifyType;
    private UserBean streamer;

    public FstMemberEvent(boolean success, int notifyType, UserBean streamer) {
        this.success = success;
        this.notifyType = notifyType;
        this.streamer = streamer;
    }

    public boolean isSuccess() {
        return success;
    }

    public int getNotifyType() {
        return notifyType;
    }

    public UserBean getStreamer() {
        return streamer;
    }
}
