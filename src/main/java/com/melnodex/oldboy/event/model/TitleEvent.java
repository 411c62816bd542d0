/*
 * BaseEvent carrying one mutable title string, set at construction.
 */
package com.melnodex.oldboy.event.model;

/**
 * 标题事件
 *
 */
public class TitleEvent extends BaseEvent {

    public String title;

    public TitleEvent(String title){
        this.title = title;
    }
}
