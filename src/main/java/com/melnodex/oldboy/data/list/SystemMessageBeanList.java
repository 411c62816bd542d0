/*
 * Keeps UserSysMessageBean items with the same extra fields as MessageBeanList: code, message,
 * total count and has-more flag. The code starts at -1, and success means code 0. lastId returns a
 * long id from the first or the last item, or -1 when the list is empty.
 */
package com.melnodex.oldboy.data.list;

import com.melnodex.oldboy.data.bean.UserSysMessageBean;

import java.util.ArrayList;

public class SystemMessageBeanList extends ArrayList<UserSysMessageBean> {

    private int code = -1;
    private String msg = "";
    private int allCount = 0;
    private boolean hasMore = false;

    public int getAllCount() {
        return allCount;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public boolean isHasMore() {
        return hasMore;
    }

    public boolean isSuccess() {
        return code == 0;
    }

    public long lastId(boolean first) {
        if (size() > 0) {
            return first ? get(0).getId() : get(size() - 1).getId();
        }
        return -1;
    }

    public void setAllCount(int allCount) {
        this.allCount = allCount;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
