/*
 * Shows images for an Account's albums and can step through them on a timer. startSlideshow
 * schedules a task every 5 s that advances currentAlbumIndex, wrapping around, and sends
 * MSG_SHOW_IMAGE with that index to a PlayImageHandler. bindAccount, bindWeiBo and resetDownload
 * stop the timer and set canDownload back to true. destroy stops the timer and drops the handler,
 * after which the timer task and sendProgress return without sending.
 */
package com.gallavia.ksing.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.gallavia.ksing.bean.Account;
import com.gallavia.ksing.bean.WeiBo;
import com.melnodex.oldboy.log.Logger;
import com.melnodex.oldboy.device.dlna.errors.NetworkUtils;

import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class PlayImageView extends AppCompatImageView {

    protected static final String TAG = "PlayImageView";

    protected static final int MSG_SHOW_IMAGE = 0x0;

    protected static final int MSG_HIDE_IMAGE = 1;
    Handler handler = new PlayImageHandler(this);

    Account account;
    private List<String> imageUrls;

    private Timer slideTimer;
    int slideDelay = 0;
    private int currentAlbumIndex = 0;


    public PlayImageView(Context context) {
        super(context);
    }

    public PlayImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    final String getAlbumImage(int index) {
        // Requires account to be set. With network type 0 and more than three albums, the index is
        // ignored and one of the first three is picked at random; otherwise it wraps, so 7 with 5
        // albums gives 2.
        if (account.albums.size() == 0) {
            return null;
        }
        if (NetworkUtils.networkType == 0 && account.albums.size() > 3) {
            index = new Random().nextInt(3);
        } else {
            index = index % account.albums.size();
        }
        return account.albums.get(index).image;
    }

    public Account getAlbumsAccount() {
        return account;
    }

    public void setCanDownload(boolean canDownload) {
        this.canDownload = canDownload;
    }

    final void validateAlbumIndex(int index) {
        if (account.albums.size() == 0) {
            return;
        }
        index = index % account.albums.size();
    }

    private void validateAccount(Account account) {
        if (account.albums.size() == 0) {
            return;
        }
    }

    private void onWeiBoBound(WeiBo weiBo) {
    }

    public void bindWeiBo(WeiBo weiBo) {
        canDownload = true;
        stopSlideshow();
        onWeiBoBound(weiBo);
    }

    private boolean canDownload = true;


    public boolean isCanDownload() {
        return canDownload;
    }


    final void startSlideshow() {
        // Only one timer runs at a time, and it starts only when slideDelay is positive; the first
        // run is immediate and the period is fixed at 5 s.
        if (slideTimer == null && slideDelay > 0) {
            slideTimer = new Timer();
            slideTimer.schedule(new TimerTask() {

                @Override
                public void run() {
                    try {
                        // After destroy the handler is null, so later runs do nothing.
                        if (handler == null) {
                            return;
                        }
                        if (account.albums != null && account.albums.size() != 0) {

                            // Wraps at the last album: with 3 albums the index goes 0, 1, 2, 0.
                            if (currentAlbumIndex >= account.albums.size() - 1) {
                                currentAlbumIndex = 0;
                            } else {
                                currentAlbumIndex += 1;
                            }
                            Message message = handler.obtainMessage();
                            Logger.b(TAG, "readFile:" + currentAlbumIndex + "; this: " + PlayImageView.this);
                            message.what = MSG_SHOW_IMAGE;
                            message.arg1 = currentAlbumIndex;
                            handler.sendMessage(message);
                        } else {
                            // Resetting to -1 makes the next run that finds albums start again
                            // from album 0.
                            currentAlbumIndex = -1;
                        }
                    } catch (Exception e) {

                    }
                }
            }, 0, 5 * 1000);
        }
    }

    public void destroy() {
        Logger.a(TAG, "destory: " + this);
        stopSlideshow();
        // The timer is stopped before the handler is dropped.
        handler = null;
    }

    public void stopSlideshow() {
        if (slideTimer != null) {
            slideTimer.cancel();
            slideTimer = null;
        }
    }

    public void resetDownload(String image) {
        stopSlideshow();
        canDownload = true;
    }


    private void sendProgress(int msgType, float progress) {
        if (handler == null) {
            return;
        }
        Message msg = handler.obtainMessage();
        msg.what = msgType;
        // The progress is truncated into arg1, so 42.7 is sent as 42.
        msg.arg1 = (int) progress;
        Logger.a(TAG, "downprogress" + msg.arg1 + "=" + progress);
        if (handler != null) {
            handler.sendMessage(msg);
        }
    }

    public PlayImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void bindAccount(Account account) {
        stopSlideshow();
        this.account = account;
        this.canDownload = true;
        // Both drawables are cleared so nothing from the previous account stays visible.
        setBackgroundDrawable(null);
        setImageBitmap(null);
    }


}
