/*
 * Builds dance-screen requests: each names a service path through RequestFactory.create and chains
 * its query parameters with add.
 */
package com.melnodex.opera.api;

import com.melnodex.opera.request.LoadRequest;
import com.melnodex.opera.request.RequestFactory;

/**
 * Requests of the dance screens.
 */
public class ApiFactory {

    /** One page of the dance tunes, sorted by pinyin. */
    public static LoadRequest getDanceMusicList(int page, int pageSize) {
        return RequestFactory.create("dancemusic")
                .add("page", page)
                .add("size", pageSize);
    }

    /** One page of the videos of a dance tune. */
    public static LoadRequest getDanceVideoList(int danceId, int page, int pageSize) {
        // rid carries the dance tune's id; paging uses the same page and size keys as the tune
        // list.
        return RequestFactory.create("dancevideo")
                .add("rid", danceId)
                .add("page", page)
                .add("size", pageSize);
    }
}
