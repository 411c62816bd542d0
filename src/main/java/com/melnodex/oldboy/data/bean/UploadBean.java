/*
 * Groups the media list, chosen tags, description, state code and progress of one upload into a
 * single mutable object.
 */
package com.melnodex.oldboy.data.bean;

import com.melnodex.componentbase.local.b.LocalMedia;

import java.util.List;

/**
 * 用来记录 用户上传图片的状态 最重要的就是上传的状态
 */
public class UploadBean {

    public int uploadState;

    public int progress;

    public String desc;

    public List<LocalMedia> data;

    public List<String> selectTag;

    /**
     * The constructor does not set time, so it stays null until assigned.
     */
    public String time;

    public UploadBean(List<LocalMedia> data, int uploadState, List<String> selectTag, String desc, int progress) {
        this.data = data;
        this.uploadState = uploadState;
        this.selectTag = selectTag;
        this.desc = desc;
        this.progress = progress;
    }


}
