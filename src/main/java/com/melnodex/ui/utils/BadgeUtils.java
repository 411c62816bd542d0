/*
 * Keeps one BadgeView per view id in a static map. It creates the badge on the first show and
 * reuses it afterwards to update text, colours and visibility. Views that share an id share a
 * single badge.
 */
package com.melnodex.ui.utils;

import android.content.Context;
import android.graphics.Color;
import android.util.SparseArray;
import android.view.View;

import com.melnodex.ui.widget.BadgeView;

/**
 * 角标util
 */
public class BadgeUtils {

    /**
     * Keyed by View.getId(); entries stay until remove is called.
     */
    private static SparseArray<BadgeView> badgeViews = new SparseArray< >();

    /**
     * 移除角标
     */
    public static void remove(Context context,View target){
        int id = target.getId();
        // Hides the badge before dropping the map entry, so it is not left showing with nothing to
        // reach it.
        BadgeUtils.hide(context,target);
        badgeViews.delete(id);
    }

    /**
     * 隐藏角标
     */
    public static void hide(Context context,View target) {
        int id = target.getId();
        BadgeView badgeView = badgeViews.get(id);
        if(badgeView != null) {
            badgeView.hide();
        }
    }

    /**
     * 显示角标
     * TextColor-white
     */
    public static void show(Context context,View target,String text){
        BadgeUtils.showBadge(context,target, text, 2,Color.WHITE,Color.RED);
    }
    /**
     * 显示角标
     * TextColor-white
     */
    public static void showWithColor(Context context, View target , String text , int color){
        BadgeUtils.showBadge(context,target, text, 2,Color.WHITE,color);
    }

    /**
     * 显示角标
     */
    public static void showBadge(Context context , View target , String text , int gravity , int textColor , int background){
        // A null target returns without touching the map.
        if(target == null){
            return;
        }
        int id = target.getId();
        BadgeView badgeView = badgeViews.get(id);
        // The first show for this id builds the badge on the target; later calls restyle the same
        // instance.
        if(badgeView == null){
            badgeView = new BadgeView(context, target);
            badgeViews.append(id,badgeView);
        }
        badgeView.setText(text);
        badgeView.setTextColor(textColor);
        badgeView.setBadgeBackgroundColor(background);
        badgeView.setTextSize(13.0f);
        badgeView.show();
    }
}
