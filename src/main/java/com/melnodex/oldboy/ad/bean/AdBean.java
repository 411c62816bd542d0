/*
 * The platform-neutral view of one loaded ad: abstract accessors for text, image, video, app-ad
 * status and bidding reports, plus a shared ecpm, slot type and id. Instances sort by descending
 * ecpm and stay valid for thirty minutes after construction. performClick runs the platform
 * handleClick and then the app's click callback.
 */
package com.melnodex.oldboy.ad.bean;

import android.view.View;

import com.melnodex.oldboy.ad.callback.AdEventListener;

import java.util.List;

public abstract class AdBean implements Comparable {
    public int slotType = 2;
    protected String adId;
    public float ecpm;
    public AdClickListener clickListener;
    private long createTime = System.currentTimeMillis();

    /**
     * Runs the platform handleClick first, then notifies clickListener if one was set; a null
     * listener only skips the second step.
     */
    public void performClick(View view) {
        handleClick(view);
        if (clickListener != null) {
            clickListener.onAdClick();
        }
    }

    @Override
    public int compareTo(Object o) {
        AdBean b = (AdBean) o;
        // The arguments are reversed for descending order: with this.ecpm 3 and b.ecpm 5 the
        // result is 1, so the higher bid sorts first. This reads the field, not getEcpm(), so a
        // lazily filled value counts only once it has been computed or set.
        return Float.compare(b.ecpm, ecpm);
    }

    public boolean isValid() {
        // 30 * 60000 ms is 1,800,000 ms: an ad built 29 minutes ago is valid, and one built 31
        // minutes ago is not.
        return System.currentTimeMillis() - createTime < 30 * 60000;
    }

    public abstract String getPlatform();

    public abstract String getDescription(); //广告描述信息

    public abstract String getAdId();

    public abstract String getImageUrl(); //广告图片

    public abstract int getPatternType();

    public abstract float getEcpm();

    public abstract String getTitle(); //广告标题

    public abstract int getSlotType();

    public abstract double getVideoDuration(); //视频时长

    public abstract View getVideoView(); //视频组件

    public abstract boolean isAppAd(); //是否APP下载类广告

    public abstract void handleClick(View view); //处理点击

    public abstract void registerView(View view, List<View> list); //注册点击视图

    public abstract void reportLoss(); //上报竞价失败

    public abstract void reportWin();//上报竞价成功

    public abstract void setAdListener(AdEventListener listener);

    public void setClickListener(AdClickListener listener) {
        clickListener = listener;
    }

    public void setEcpm(float ecpm) {
        this.ecpm = ecpm;
    }

    public void setSlotType(int adSlotType) {
        this.slotType = adSlotType;
    }

    public interface AdClickListener {
        void onAdClick();
    }
}
