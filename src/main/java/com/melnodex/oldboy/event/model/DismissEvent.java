package com.melnodex.oldboy.event.model;

/**
 * 提示窗关闭事件
 *
 */
public class DismissEvent extends BaseEvent {
}
