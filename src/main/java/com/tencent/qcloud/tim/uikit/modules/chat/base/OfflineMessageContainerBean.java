/*
 * Holds one OfflineMessageBean, which is null until set or parsed.
 */
package com.tencent.qcloud.tim.uikit.modules.chat.base;

/**
 * The wrapper of an OfflineMessageBean in a push extra.
 */
public class OfflineMessageContainerBean {

    public OfflineMessageBean entity;
}
