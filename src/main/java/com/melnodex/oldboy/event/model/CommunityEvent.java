package com.melnodex.oldboy.event.model;

/**
 * 打开社区事件
 *
 */

public class CommunityEvent extends BaseEvent {

}
