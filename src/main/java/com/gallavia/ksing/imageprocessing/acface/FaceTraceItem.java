/*
 * Describes one tracked face point: its index and name, which tracking set it belongs to (95 or
 * 106 points), and a P95Idx value.
 */
package com.gallavia.ksing.imageprocessing.acface;

public class FaceTraceItem {

    enum FaceTraceType {
        ACFaceTrackPoint95,
        ACFaceTrackPoint106
    }
    int index;
    String name;
    FaceTraceType type;
    P95Idx point;
    float confidence;

    public FaceTraceItem(int index, String name, FaceTraceType type, P95Idx p95Idx, float confidence) {
        this.index = index;
        this.name = name;
        this.type = type;
        this.point = p95Idx;
    }


}
