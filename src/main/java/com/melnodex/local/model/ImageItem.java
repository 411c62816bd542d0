/*
 * Image-type LocalMedia record: public fields hold the data, getters return them and getType
 * reports 2. The copying constructor fills fields only when the source also reports type 2. The
 * path, size and compression setters do nothing, so changes made through the LocalMedia interface
 * are not kept.
 */
package com.melnodex.local.model;

import com.melnodex.common.util.StringUtils;
import com.melnodex.componentbase.local.b.LocalMedia;

public class ImageItem implements LocalMedia {
    public long id;
    public String name;
    public String thumb;
    public String path;
    public String from;
    public int width;
    public int height;
    public long size;

    @Override
    public boolean equals(Object o) {
        // Equal when the ids match, or when this path is non-null and
        // StringUtils.equalsTrimmedIgnoreCase accepts the two paths; two items with id 0 and
        // different paths are therefore still equal.
        return o instanceof ImageItem
                && (this.id == ((ImageItem) o).id
                || (null != this.path && StringUtils.equalsTrimmedIgnoreCase(this.path, ((ImageItem) o).path)));
    }

    @Override
    public String getFrom() {
        return from;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public long getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getOriginPath() {
        return path;
    }

    @Override
    public String getPath() {
        return path;
    }

    @Override
    public long getSize() {
        return size;
    }

    @Override
    public String getThumb() {
        return thumb;
    }

    @Override
    public int getType() {
        return 2;
    }

    @Override
    public int getWidth() {
        return width;
    }

    public ImageItem() {
    }

    public ImageItem(LocalMedia data) {
        // A source of another type, such as a video, leaves every field at its default: id 0, null
        // strings and zero sizes.
        if (data.getType() == 2) {
            this.id = data.getId();
            this.name = data.getName();
            this.thumb = data.getThumb();
            this.path = data.getPath();
            this.from = data.getFrom();
            this.width = data.getWidth();
            this.height = data.getHeight();
            this.size = data.getSize();
        }
    }

    @Override
    public void setCompressCmd(String response) {

    }

    @Override
    public String getCompressCmd() {
        return null;
    }

    @Override
    public void setHeight(int height) {

    }

    @Override
    public void setWidth(int width) {

    }

    @Override
    public void setPath(String response) {

    }

    /**
     * Images carry no duration, so 0 is reported.
     */
    @Override
    public long getDuration() {
        return 0;
    }

}
