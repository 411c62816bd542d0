package tv.danmaku.ijk.media;

/**
 * 播放服务监听器（IjkVideoView只保存它的引用）.
 */
interface ServiceListener {
}
