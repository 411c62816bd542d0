/*
 * Builds StateListDrawables for selected, pressed, focused, disabled and normal states, from
 * drawables, resource ids or drawable names. Name lookups resolve to ids, ids load drawables, and
 * every path ends in createStateList, which adds the states in priority order. A state whose
 * resource is absent is simply left out.
 */
package com.melnodex.ui.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

/**
 * 创建StateListDrawable的辅助类
 *
 */

public class StateDrawables {
    /**
     * createFromName appends these suffixes to a prefix to form the five drawable names it looks
     * up, one per state.
     */
    static final String SUFFIX_NORMAL = "_normal";
    static final String SUFFIX_PRESSED = "_pressed";
    // 禁用状态
    static final String SUFFIX_DISABLED = "_disabled";
    // 选中状态
    static final String SUFFIX_SELECTED = "_selected";
    // 焦点状态
    static final String SUFFIX_FOCUSED = "_focused";

    /**
     * 使用资源id生成一个StateListDrawable
     */
    public static StateListDrawable createFromIds(Context ctx,
                                                  int normRsid,
                                                  int selectedRsid,
                                                  int pressedRsid,
                                                  int disabledRsid,
                                                  int focusedRsid) {

        Resources res = ctx.getResources();

        // An id of 0 marks the state as absent; its drawable stays null and createStateList skips
        // it.
        Drawable drawbleNorm = (normRsid == 0 ? null : res.getDrawable(normRsid));
        Drawable drawbleSelected = (selectedRsid == 0 ? null : res.getDrawable(selectedRsid));
        Drawable drawblePressed = (pressedRsid == 0 ? null : res.getDrawable(pressedRsid));
        Drawable drawbleDisabled = (disabledRsid == 0 ? null : res.getDrawable(disabledRsid));
        Drawable drawbleFocused = (focusedRsid == 0 ? null : res.getDrawable(focusedRsid));

        return createStateList(drawbleNorm, drawbleSelected, drawblePressed,
                drawbleDisabled, drawbleFocused);
    }

    /**
     * 根据资源文件名生成一个StateListDrawable 资源文件要存在于 res/drawable
     *
     * @param prefix 通常是将要显示的图片的名称，不用包含后缀，如 ic_login_bg
     */
    public static StateListDrawable getDrawableByName(Context ctx, String prefix) {
        // Delegates straight to createFromName with the same prefix.
        return createFromName(ctx, prefix);
    }

    /**
     * For prefix ic_login_bg this looks up ic_login_bg_normal, ic_login_bg_selected,
     * ic_login_bg_pressed, ic_login_bg_disabled and ic_login_bg_focused.
     */
    public static StateListDrawable createFromName(Context ctx, String prefix) {
        String normStr = prefix + SUFFIX_NORMAL;
        String selectedStr = prefix + SUFFIX_SELECTED;
        String pressedStr = prefix + SUFFIX_PRESSED;
        String disableStr = prefix + SUFFIX_DISABLED;
        String focusedStr = prefix + SUFFIX_FOCUSED;
        return createFromResourceNames(ctx, normStr, selectedStr, pressedStr, disableStr, focusedStr);
    }

    /**
     * 根据资源文件名生成一个StateListDrawable 资源文件要存在于 res/drawable
     */
    public static StateListDrawable createFromResourceNames(Context ctx,
                                                            String normalResName,
                                                            String selectedResName,
                                                            String pressedResName,
                                                            String disabledResName,
                                                            String focusedResName) {

        Resources res = ctx.getResources();
        // Resources.getIdentifier returns 0 for a name with no matching drawable, and
        // createFromIds treats that as an absent state, so a missing file just drops that state.
        int normRsid = res.getIdentifier(normalResName, "drawable", ctx.getPackageName());
        int pressedRsid = res.getIdentifier(pressedResName, "drawable", ctx.getPackageName());
        int disabledRsid = res.getIdentifier(disabledResName, "drawable", ctx.getPackageName());
        int selectedRsid = res.getIdentifier(selectedResName, "drawable", ctx.getPackageName());
        int focusedRsid = res.getIdentifier(focusedResName, "drawable", ctx.getPackageName());

        // The argument order differs from the lookups above: the ids go in as normal, selected,
        // pressed, disabled, focused.
        return createFromIds(ctx, normRsid, selectedRsid, pressedRsid, disabledRsid, focusedRsid);

    }

    public static StateListDrawable createStateList(Drawable normalDrawable,
                                                    Drawable selectedDrawable,
                                                    Drawable pressedDrawable,
                                                    Drawable disabledDrawable,
                                                    Drawable focusedDrawable) {
        // StateListDrawable picks the first added state whose spec the view's current states
        // satisfy, so the order of the adds below sets the priority.
        StateListDrawable bg = new StateListDrawable();

        //前面的状态优先级最高，要放在最前面
        if (selectedDrawable != null) {
            //同时为选中状态和可用状态
            bg.addState(new int[]{android.R.attr.state_selected, android.R.attr.state_enabled}, selectedDrawable);
            //选中状态
            bg.addState(new int[]{android.R.attr.state_checked}, selectedDrawable);
        }

        if (pressedDrawable != null) {
            // Pressed comes before focused, so a view that is both pressed and focused shows the
            // pressed drawable.
            bg.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);
        }
        if (focusedDrawable != null) {
            bg.addState(new int[]{android.R.attr.state_focused}, focusedDrawable);
        }
        // Checked late: a disabled, selected, unfocused view fails the selected spec, which needs
        // state_enabled, and falls through to here.
        if (disabledDrawable != null) {
            // Disabled
            bg.addState(new int[]{-android.R.attr.state_enabled}, disabledDrawable);
        }

        // Normal
        if (normalDrawable != null) {
            // An empty spec matches every state, so it must be added last or it would hide every
            // entry after it.
            bg.addState(new int[]{}, normalDrawable);
        }

        return bg;
    }
}
