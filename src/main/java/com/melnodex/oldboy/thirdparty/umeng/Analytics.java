/*
 * Wraps the Umeng MobclickAgent SDK in a single enum instance. init stores the context that later
 * bug reports and events use, and it sets the session timeout, encryption and logging. Every
 * method except the two sendBugEvent overloads catches and drops any Throwable, so SDK failures do
 * not reach callers. Events are skipped until init has stored a context.
 */
package com.melnodex.oldboy.thirdparty.umeng;

import android.content.Context;
import android.text.TextUtils;

import com.melnodex.oldboy.log.Logger;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Map;

public enum Analytics {
    Ins;

    /** The same instance under the name AnalyticsManager gives it, for callers that name it here. */
    public static final Analytics Ins_Analytics = Ins;

    final private static String TAG = "Analytics";
    /**
     * One hour in milliseconds: 1000 * 60 * 60 = 3,600,000. It is passed to
     * setSessionContinueMillis.
     */
    final private static int SESSION_CONTINUE_TIME = 1000 * 60 * 60;
    /**
     * Stays null until init runs. Events check it, but sendBugEvent passes it straight to
     * reportError.
     */
    private Context mContext = null;

    public void init(Context context) {
        try {
            mContext = context;
            MobclickAgent.setSessionContinueMillis(SESSION_CONTINUE_TIME);
            MobclickAgent.enableEncrypt(true);
            MobclickAgent.setDebugMode(false);
            UMConfigure.setLogEnabled(false);
        } catch (Throwable ex) {
        }
    }

    public void onKillProcess(Context context) {
        try {
            MobclickAgent.onKillProcess(context);
        } catch (Throwable ex) {
        }
    }

    public void onPageEnd(String fragmentName) {
        try {
            MobclickAgent.onPageEnd(fragmentName);
            Logger.debug("UMengFragment onFragmentEnd == ", fragmentName);
        } catch (Throwable ex) {
        }
    }

    public void onPageStart(String fragmentName) {
        try {
            MobclickAgent.onPageStart(fragmentName);
            Logger.debug("UMengFragment onFragmentStart == ", fragmentName);
        } catch (Throwable ex) {
        }
    }

    public void onPause(Context context) {
        try {
            MobclickAgent.onPause(context);
        } catch (Throwable ex) {
        }
    }

    public void onResume(Context context) {
        try {
            MobclickAgent.onResume(context);
        } catch (Throwable ex) {
        }
    }

    /**
     * Null or empty messages are dropped. This overload has no try/catch, so SDK errors from
     * reportError reach the caller.
     */
    public void sendBugEvent(String message) {
        if (!TextUtils.isEmpty(message)) {
            MobclickAgent.reportError(mContext, message);
        }
    }

    /**
     * A null exception drops the whole report, even when a message is given. The stack trace
     * follows the message with no separator, so a message of "load" gives "load" followed directly
     * by the trace. A null message becomes the text "null".
     */
    public void sendBugEvent(String message, Exception e) {
        if (e == null) {
            return;
        }
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        e.printStackTrace(printWriter);
        String logMsg = message + writer.toString();
        sendBugEvent(logMsg);
    }

    /**
     * The debug log is written even when mContext is null and the event itself is skipped.
     */
    public void sendEvent(String eventName) {
        try {
            Logger.debug(TAG, "UMeng Event: " + eventName);
            if (mContext != null) {
                MobclickAgent.onEvent(mContext, eventName);
            }
        } catch (Throwable ex) {
        }
    }

    public void sendEvent(String eventName, String attr) {
        try {
            Logger.debug(TAG, "UMeng Event: " + eventName + " - " + attr);
            if (mContext != null) {
                MobclickAgent.onEvent(mContext, eventName, attr);
            }
        } catch (Throwable ex) {
        }
    }

    public void sendEvent(String eventName, Map<String, String> keyMap) {
        try {
            Logger.debug(TAG, "UMeng Event: " + eventName + " - " + keyMap);
            if (mContext != null) {
                MobclickAgent.onEvent(mContext, eventName, keyMap);
            }
        } catch (Throwable ex) {
        }
    }
}
