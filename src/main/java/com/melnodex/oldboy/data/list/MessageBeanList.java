/*
 * Keeps a page of MessageBean items with a response code, message, total count and has-more flag.
 * The code starts at -1, and isSuccess is true only for 0. lastId returns the id of the first or
 * the last item, chosen by its flag, or -1 for an empty list.
 */
package com.melnodex.oldboy.data.list;

import com.melnodex.oldboy.data.bean.MessageBean;

import java.util.ArrayList;

public class MessageBeanList extends ArrayList<MessageBean> {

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

    public int lastId(boolean first) {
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
