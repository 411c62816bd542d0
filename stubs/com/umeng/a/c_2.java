/*
 * Stand-in for com.umeng.a.c_2, a shrunk name under which one caller writes umeng analytics'
 * MobclickAgent: c(context, eventId) counts an event through the served MobclickAgent.onEvent.
 */
package com.umeng.a;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

public final class c_2 {

    public static void c(Context context, String eventId) {
        MobclickAgent.onEvent(context, eventId);
    }
}
