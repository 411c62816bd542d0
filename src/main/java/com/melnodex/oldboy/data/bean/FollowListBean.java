/*
 * One page of a follow list: the users on it and a has_more flag saying whether another page can
 * be fetched. user is null until set, and has_more defaults to false.
 */
package com.melnodex.oldboy.data.bean;

import java.util.List;

public class FollowListBean {

    private boolean has_more;
    private List<UserBean> user;

    public List<UserBean> getUser() {
        return user;
    }

    public boolean isHas_more() {
        return has_more;
    }

    public void setHas_more(boolean has_more) {
        this.has_more = has_more;
    }

    public void setUser(List<UserBean> user) {
        this.user = user;
    }

}
