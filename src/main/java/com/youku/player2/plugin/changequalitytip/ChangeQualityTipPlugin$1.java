package com.youku.player2.plugin.changequalitytip;

/**
 * Runnable that clears everything queued on the plugin handler before showing the quality tip.
 */
class ChangeQualityTipPlugin$1 implements Runnable {
final ChangeQualityTipPlugin plugin;
    
    ChangeQualityTipPlugin$1(ChangeQualityTipPlugin changequalitytipplugin) {
        this.plugin = changequalitytipplugin;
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
