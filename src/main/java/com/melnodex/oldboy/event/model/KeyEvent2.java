package com.melnodex.oldboy.event.model;

/**
 * 按键事件
 */

public class KeyEvent2 extends BaseEvent {
}
