package com.melnodex.componentbase.local.model;

import com.melnodex.componentbase.local.b.LocalMedia;

/** A local media entry (a picture, a video or a recording) handed to the upload screens. */
public interface LocalMediaItem extends LocalMedia {
}
