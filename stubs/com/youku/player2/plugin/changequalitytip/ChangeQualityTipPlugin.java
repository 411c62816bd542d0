package com.youku.player2.plugin.changequalitytip;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/** Stand-in for the Youku player's quality-change tip plugin: shows the new quality as a toast. */
public class ChangeQualityTipPlugin {
    final Context context;
    final Handler handler = new Handler(Looper.getMainLooper());
    String quality;

    public ChangeQualityTipPlugin(Context context) {
        this.context = context;
    }

    void showQualityTip(String quality) {
        Toast.makeText(context, quality, Toast.LENGTH_SHORT).show();
    }

    /**
     * Runnable that clears everything queued on the plugin handler before showing the quality tip.
     */
    static class ShowTipTask implements Runnable {
        final ChangeQualityTipPlugin plugin;

        ShowTipTask(ChangeQualityTipPlugin plugin) {
            this.plugin = plugin;
        }

        @Override
        public void run() {
            if(this.plugin.handler != null) {
                // A null token removes all pending callbacks and messages, so no earlier queued tip
                // runs after this one.
                this.plugin.handler.removeCallbacksAndMessages(null);
            }
            this.plugin.showQualityTip(this.plugin.quality);
        }
    }
}
