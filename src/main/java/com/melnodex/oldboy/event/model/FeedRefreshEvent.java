/*
 * BaseEvent pairing a follow state code with the UserBean it concerns; both are private with
 * getters only, so they stay fixed after construction. FollowType marks the state parameter but
 * declares no values, so any int is accepted.
 */
package com.melnodex.oldboy.event.model;

import com.melnodex.oldboy.data.bean.UserBean;

public class FeedRefreshEvent extends BaseEvent {
    public static final int FOLLOW = 1;//已关注
    public static final int CANCEL_FOLLOW = 2;//取消关注
    public static final int BEGIN_FOLLOW = 3;//开始关注

    private int state;
    private UserBean user;

    public FeedRefreshEvent(@FollowType int state, UserBean user) {
        this.state = state;
        this.user = user;
    }

    public int getState() {
        return state;
    }

    public UserBean getUser() {
        return user;
    }

    /**
     * True only for FOLLOW; CANCEL_FOLLOW, BEGIN_FOLLOW and any other value give false.
     */
    public boolean isFollowing() {
        return state == FOLLOW;
    }

    public @interface FollowType {
    }
}
