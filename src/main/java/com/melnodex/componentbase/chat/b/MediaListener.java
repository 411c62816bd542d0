/*
 * Receives a picked image path, or a video with thumbnail and duration.
 */
package com.melnodex.componentbase.chat.b;

public interface MediaListener {
    void onImage(String path);

    void onVideo(String path, String thumb, long duration);
}
