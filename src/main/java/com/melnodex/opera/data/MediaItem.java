package com.melnodex.opera.data;

/**
 * An item of the dance screens (a tune's audio, a dance video, or the group they are downloaded
 * under); it is kept and downloaded like any other task.
 */
public class MediaItem extends DownloadTask {
}
