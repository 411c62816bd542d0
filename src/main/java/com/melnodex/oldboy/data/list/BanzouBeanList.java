package com.melnodex.oldboy.data.list;

import com.melnodex.oldboy.data.bean.BanzouBean;

import java.util.ArrayList;

/**
 * One page of accompaniments with a more-pages flag.
 */
public class BanzouBeanList extends ArrayList<BanzouBean> {
    private boolean hasMore = false;

    public boolean isHasMore() {
        return hasMore;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }
}
