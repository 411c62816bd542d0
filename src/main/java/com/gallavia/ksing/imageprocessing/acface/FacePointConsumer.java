/*
 * Keeps a face filter's settings and its uniform values in maps.
 */
package com.gallavia.ksing.imageprocessing.acface;

import android.graphics.PointF;

import java.util.HashMap;
import java.util.Map;

/**
 * A face filter's settings: its shader source, the landmarks it needs (uniform name to
 * ITEM_TABLE index), and the uniform values it has been given. fillLandmarks reports each landmark
 * through onPoint, which stores it normalised to the frame size.
 */
public class FacePointConsumer {

    protected String shaderSource;
    protected Map<String, Integer> points;
    /**
     * Final maps, so each one is always the same object to lock on. The getters hand out these
     * live maps, so anyone iterating them should lock the same map.
     */
    protected final Map<String, Float> floatUniforms = new HashMap<>();
    protected final Map<String, PointF> pointUniforms = new HashMap<>();

    public void setShaderSource(String source) {
        shaderSource = source;
    }

    public String getShaderSource() {
        return shaderSource;
    }

    /**
     * Keeps the caller's map itself, not a copy.
     */
    public void setPointIndexes(HashMap<String, Integer> indexes) {
        points = indexes;
    }

    public Map<String, Integer> getPoints() {
        return points;
    }

    /**
     * Stores the point as a fraction of the frame; a zero width or height stores it unscaled.
     */
    public void onPoint(PointF point, String key, int width, int height) {
        // Copies the point, so the caller's PointF is never changed. For example, (320, 240) in a
        // 640x480 frame is stored as (0.5, 0.5).
        PointF value = new PointF(point.x, point.y);
        if (width > 0 && height > 0) {
            value.x /= width;
            value.y /= height;
        }
        // A later point for the same key replaces the earlier one.
        synchronized (pointUniforms) {
            pointUniforms.put(key, value);
        }
    }

    public void setFloatUniform(float value, String name) {
        synchronized (floatUniforms) {
            floatUniforms.put(name, value);
        }
    }

    public Map<String, Float> getFloatUniforms() {
        return floatUniforms;
    }

    public Map<String, PointF> getPointUniforms() {
        return pointUniforms;
    }
}
