/*
 * Video-type LocalMedia record, getType 1, whose path, size and compression command can be changed
 * through the interface. setPath moves the replaced path into originPath, and getOriginPath falls
 * back to path while originPath is empty, so a caller can swap in a processed file and still reach
 * the earlier one. Equality uses the same id-or-path rule as ImageItem.
 */
package com.melnodex.local.model;

import com.melnodex.common.util.StringUtils;
import com.melnodex.componentbase.local.b.LocalMedia;

public class VideoItem implements LocalMedia {
    public long id;
    public String name;
    public String thumb;
    public String path;
    public String from, originPath;
    public int width;
    public int height;
    public long duration;
    /**
     * Neither copied by the constructor nor exposed through LocalMedia.
     */
    public long dateAdded;
    public long size;

    /**
     * Stored only so that getCompressCmd can return what setCompressCmd last set.
     */
    private String compressCmd;

    public VideoItem() {
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof VideoItem && (this.id == ((VideoItem) o).id || (null != this.path && StringUtils.equalsTrimmedIgnoreCase(this.path, ((VideoItem) o).path)));
    }

    @Override
    public void setCompressCmd(String compressCmd) {
        this.compressCmd = compressCmd;
    }

    @Override
    public String getCompressCmd() {
        return compressCmd;
    }

    @Override
    public void setHeight(int height) {
        this.height = height;
    }

    @Override
    public void setWidth(int width) {
        this.width = width;
    }

    @Override
    public String getFrom() {
        return this.from;
    }

    @Override
    public int getHeight() {
        return this.height;
    }

    @Override
    public long getId() {
        return this.id;
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public String getOriginPath() {
        // Example: path "/a.mp4", then setPath("/b.mp4") gives getPath "/b.mp4" and getOriginPath
        // "/a.mp4"; before any setPath both return "/a.mp4".
        return StringUtils.isEmpty(originPath) ? this.path : this.originPath;
    }

    @Override
    public String getPath() {
        return this.path;
    }

    @Override
    public long getSize() {
        return this.size;
    }

    @Override
    public String getThumb() {
        return this.thumb;
    }

    @Override
    public int getType() {
        return 1;
    }

    @Override
    public int getWidth() {
        return this.width;
    }

    @Override
    public long getDuration() {
        return this.duration;
    }

    /**
     * Each call overwrites originPath, so setPath("/b.mp4") then setPath("/c.mp4") leaves origin
     * "/b.mp4", not the first path.
     */
    @Override
    public void setPath(String path) {
        // the previous path is kept as the original one
        originPath = this.path;
        this.path = path;
    }

    public VideoItem(LocalMedia data) {
        // Only a type-1 source is copied; originPath, dateAdded and compressCmd stay unset.
        if (data.getType() == 1) {
            this.id = data.getId();
            this.name = data.getName();
            this.thumb = data.getThumb();
            this.path = data.getPath();
            this.from = data.getFrom();
            this.width = data.getWidth();
            this.height = data.getHeight();
            this.duration = data.getDuration();
            this.size = data.getSize();
        }
    }
}
