/*
 * ArrayList of tasks that also carries paging and label metadata, so it can be passed wherever a
 * List is expected. hasMore starts false, and title and area are null until set.
 */
package com.melnodex.opera.data;

import java.util.ArrayList;

/**
 * A list of tasks as one page or one group, with the server's "more pages" flag and a title.
 */
public class DownloadGroup extends ArrayList<DownloadTask> {

    private boolean hasMore = false;
    private String title;
    private String area;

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

    /** The region the list's items come from, as the service labels the list. */
    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }
}
