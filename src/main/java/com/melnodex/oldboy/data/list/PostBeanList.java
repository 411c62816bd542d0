/*
 * Keeps PostBean items with a has-more flag; lastId gives the last item's id, or -1 when the list
 * is empty.
 */
package com.melnodex.oldboy.data.list;

import com.melnodex.oldboy.data.bean.PostBean;

import java.util.ArrayList;

public class PostBeanList extends ArrayList<PostBean> {
    private boolean hasMore = false;

    public boolean isHasMore() {
        return hasMore;
    }

    public int lastId() {
        if (size() > 0) {
            return get(size() - 1).getId();
        }
        return -1;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }
}
