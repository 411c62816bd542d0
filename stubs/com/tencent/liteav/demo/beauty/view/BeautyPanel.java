package com.tencent.liteav.demo.beauty.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.tencent.liteav.demo.beauty.BeautyParams;
import com.tencent.liteav.demo.beauty.IBeautyKit;
import com.tencent.liteav.demo.beauty.model.BeautyInfo;
import com.tencent.liteav.demo.beauty.model.ItemInfo;
import com.tencent.liteav.demo.beauty.model.TabInfo;

/**
 * Stand-in for the beauty panel module of Tencent LiteAV demo (com.tencent.liteav.demo.beauty): a plain panel with one tab of three
 * sliders (smoothing, whiteness, ruddiness, 0-9) that set the levels through the IBeautyKit.
 */
public class BeautyPanel extends LinearLayout {
    public static final int ITEM_BEAUTY = 0;
    public static final int ITEM_WHITENESS = 1;
    public static final int ITEM_RUDDY = 2;

    /**
     * Only onLevelChanged is ever called by this panel, which has no tab bar, close control or
     * item click; the real panel also reports onTabChange, onClose and onClick.
     */
    public interface OnBeautyListener {
        void onTabChange(TabInfo tabInfo, int position);

        boolean onClose();

        boolean onClick(TabInfo tabInfo, int tabPosition, ItemInfo itemInfo, int itemPosition);

        boolean onLevelChanged(TabInfo tabInfo, int tabPosition, ItemInfo itemInfo, int itemPosition, int beautyLevel);
    }

    private IBeautyKit beautyKit;
    private OnBeautyListener listener;
    private BeautyInfo beautyInfo;

    public BeautyPanel(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public BeautyPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setBeautyKit(IBeautyKit beautyKit) {
        this.beautyKit = beautyKit;
    }

    public void setOnBeautyListener(OnBeautyListener listener) {
        this.listener = listener;
    }

    public BeautyInfo getDefaultBeautyInfo() {
        BeautyParams params = BeautyParams.getIns();
        BeautyInfo info = new BeautyInfo();
        TabInfo tab = new TabInfo("美颜");
        tab.items.add(new ItemInfo(ITEM_BEAUTY, "磨皮", params.mBeautyLevel));
        tab.items.add(new ItemInfo(ITEM_WHITENESS, "美白", params.mWhiteLevel));
        tab.items.add(new ItemInfo(ITEM_RUDDY, "红润", params.mRuddyLevel));
        info.tabs.add(tab);
        return info;
    }

    public void setBeautyInfo(BeautyInfo info) {
        beautyInfo = info;
        removeAllViews();
        if (info == null) return;
        if (info.beautyBg != null) setBackgroundColor(android.graphics.Color.parseColor(info.beautyBg));
        for (int t = 0; t < info.tabs.size(); t++) {
            final TabInfo tab = info.tabs.get(t);
            final int tabPosition = t;
            for (int i = 0; i < tab.items.size(); i++) {
                final ItemInfo item = tab.items.get(i);
                final int itemPosition = i;
                TextView label = new TextView(getContext());
                label.setText(item.name);
                addView(label);
                SeekBar bar = new SeekBar(getContext());
                bar.setMax(9);
                bar.setProgress(item.level);
                bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        if (!fromUser) return;
                        item.level = progress;
                        if (listener != null && listener.onLevelChanged(tab, tabPosition, item, itemPosition, progress)) {
                            return;
                        }
                        applyLevel(item);
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }
                });
                addView(bar);
            }
        }
    }

    private void applyLevel(ItemInfo item) {
        if (beautyKit == null) return;
        switch (item.type) {
            case ITEM_BEAUTY:
                beautyKit.setBeautyLevel(item.level);
                break;
            case ITEM_WHITENESS:
                beautyKit.setWhitenessLevel(item.level);
                break;
            case ITEM_RUDDY:
                beautyKit.setRuddyLevel(item.level);
                break;
        }
    }
}
