package com.melnodex.oldboy.event.model;

/**
 * 绑定手机号码事件
 *
 */
public class PhoneBindEvent extends BaseEvent {
}
