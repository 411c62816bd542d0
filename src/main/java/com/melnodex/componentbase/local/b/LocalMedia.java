/*
 * Read and update access to one scanned media file: its paths, name, size, dimensions, duration,
 * type, source, thumbnail and compress command.
 */
package com.melnodex.componentbase.local.b;

public interface LocalMedia {
    long getId();


    String getPath();


    String getName();

    void setHeight(int height);

    void setWidth(int width);

    String getOriginPath();

    int getType();

    long getSize();

    String getCompressCmd();

    void setCompressCmd(String command);

    /**
     * 获取播放时长
     *
     * @return 时长
     */
    long getDuration();

    int getHeight();

    int getWidth();

    String getFrom();

    String getThumb();

    void setPath(String path);
}
