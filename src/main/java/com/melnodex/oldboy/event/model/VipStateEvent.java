package com.melnodex.oldboy.event.model;

/**
 * vip变化事件
 *
 */
public class VipStateEvent extends BaseEvent {
}
