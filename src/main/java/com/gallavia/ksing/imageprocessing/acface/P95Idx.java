/*
 * Holds up to four point indexes and a type tag for one landmark of the 95-point model.
 */
package com.gallavia.ksing.imageprocessing.acface;

/**
 * Which points of the 95-point face model make one landmark: one index takes that point, two
 * indexes interpolate between them, four are averaged. Unused indexes are -1.
 */
public class P95Idx {

    /**
     * How the point was derived in the source table: N taken as is, I and X from the inner and
     * outer contours, L and R between a left or right pair.
     */
    public enum P95Type {
        N, I, X, L, R
    }

    /**
     * -1 marks an unused slot. Neither constructor sets idx2 or idx3, so they stay -1 unless
     * assigned directly.
     */
    public int idx0 = -1;
    public int idx1 = -1;
    public int idx2 = -1;
    public int idx3 = -1;
    public P95Type type;

    /**
     * One source point; idx1 stays -1.
     */
    public P95Idx(int idx0, P95Type type) {
        this.idx0 = idx0;
        this.type = type;
    }

    public P95Idx(int idx0, int idx1, P95Type type) {
        this.idx0 = idx0;
        this.idx1 = idx1;
        this.type = type;
    }
}
