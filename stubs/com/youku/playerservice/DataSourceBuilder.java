package com.youku.playerservice;

import com.youku.playerservice.data.MediaDataSource;

/** Stand-in for the Youku player service's play-address builder. */
public interface DataSourceBuilder {
    String buildUrl(MediaDataSource dataSource);
}
