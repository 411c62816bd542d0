/*
 * Holds a player together with a primary URL and a backup URL; all three are final and set once at
 * construction.
 */
package com.youku.playerservice.player;

/**
 * 切换数据源的参数.
 */
class SwitchSourceParams {
    final BaseMediaPlayer player;
    final String url;
    final String backupUrl;

    SwitchSourceParams(BaseMediaPlayer player, String url, String backupUrl) {
        this.player = player;
        this.url = url;
        this.backupUrl = backupUrl;
    }
}
