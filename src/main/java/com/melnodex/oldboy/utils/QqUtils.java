/*
 * Builds a view intent from a QQ chat scheme with the given number and starts it. If nothing
 * handles the intent, the exception is caught and a toast asks the user to install QQ.
 */
package com.melnodex.oldboy.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.melnodex.base.utils.CustomToast;

/**
 * Opens a QQ conversation (the customer service account) in the QQ app.
 */
public class QqUtils {

    public static void openChat(Context context, String qq) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=" + qq));
            // NEW_TASK lets a context that is not an activity start it.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            CustomToast.show("请先安装QQ");
        }
    }
}
