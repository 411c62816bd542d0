package com.melnodex.opera.data;

import java.util.ArrayList;

/**
 * A list of tasks as one page or one group, with the server's "more pages" flag and a title.
 */
public class DownloadGroup extends ArrayList<DownloadTask> {

    private boolean hasMore = false;
    private String title;

    public boolean hasMore() {
        return hasMore;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
