/*
 * Plain holder filled by NotchUtils: hasNotch stays false and rects stays empty unless a cutout
 * with at least one rect was found.
 */
package com.melnodex.oldboy.utils.notch.model;

import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

/**
 * The notch of the screen: whether there is one and its bounding rects in window pixels.
 */
public class NotchResult {
    public boolean hasNotch;
    public List<Rect> rects = new ArrayList<>();
}
