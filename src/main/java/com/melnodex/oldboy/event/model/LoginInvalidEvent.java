package com.melnodex.oldboy.event.model;

/**
 * 清除登陆状态信息事件
 *
 */

public class LoginInvalidEvent extends BaseEvent {
}
