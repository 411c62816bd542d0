package com.melnodex.oldboy.base.messagemgr;

/**
 * 消息分发的接收对象。
 *
 * <p>
 * all observer interfaces are required derive it.
 */
public interface MessageObserver {
}
