package com.melnodex.oldboy.data.bean;

import com.melnodex.componentbase.local.model.LocalItem;
import com.melnodex.componentbase.local.model.LocalMediaItem;

/**
 * A finished singing recording handed to the upload screens. Its type is 3 (sing video), and
 * its id is the accompaniment id, which the upload sends as bzid.
 */
public class SingVideoData implements LocalItem, LocalMediaItem {
    public long id;
    public String name;
    public String path;
    public String thumb;
    public String from;
    public long duration;
    public long size;
    public int width;
    public int height;

    private String originPath;
    private String compressCmd;

    @Override
    public long getId() {
        return id;
    }

    @Override
    public String getPath() {
        return path;
    }

    @Override
    public String getName() {
        return name;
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
    public String getOriginPath() {
        return originPath == null || originPath.length() == 0 ? path : originPath;
    }

    @Override
    public int getType() {
        return 3;
    }

    @Override
    public long getSize() {
        return size;
    }

    @Override
    public String getCompressCmd() {
        return compressCmd;
    }

    @Override
    public void setCompressCmd(String command) {
        this.compressCmd = command;
    }

    @Override
    public long getDuration() {
        return duration;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public String getFrom() {
        return from;
    }

    @Override
    public String getThumb() {
        return thumb;
    }

    @Override
    public void setPath(String path) {
        // the previous path is kept as the original one
        originPath = this.path;
        this.path = path;
    }
}
