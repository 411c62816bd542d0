/*
 * Wraps each EffectType constant in an EffectInfo, in the order EffectType.values() returns them,
 * so a list position is the constant's ordinal. getEffectList and getEffect read the same array,
 * so getEffect(i) wraps the same constant as getEffectList().get(i), though as a new object.
 */
package com.gallavia.ksing.utils;

import com.garretra.songstudio.EffectType;

import java.util.ArrayList;
import java.util.List;

/**
 * The voice effects offered in the mixer panel, in EffectType order, so an effect's position in
 * the list equals its id.
 */
public class EffectUtils {

    public static class EffectInfo {
        public final EffectType effect;

        public EffectInfo(EffectType effect) {
            this.effect = effect;
        }

        public String getName() {
            return effect.getName();
        }
    }

    /**
     * Builds a fresh list on every call, so a caller may change it freely.
     */
    public static List<EffectInfo> getEffectList() {
        List<EffectInfo> list = new ArrayList<EffectInfo>();
        for (EffectType type : EffectType.values()) {
            list.add(new EffectInfo(type));
        }
        return list;
    }

    /**
     * Null when index is outside the list.
     */
    public static EffectInfo getEffect(int index) {
        EffectType[] types = EffectType.values();
        // With n types, any index from n upward or below 0 gives null instead of an exception.
        if (index < 0 || index >= types.length) {
            return null;
        }
        return new EffectInfo(types[index]);
    }
}
