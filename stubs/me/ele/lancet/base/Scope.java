/*
 * Stand-in for me.ele.lancet.base.Scope (Lancet build-time hooks, not served): which classes a
 * @TargetClass hook applies to. No weaver runs in this build; the value is only recorded.
 */
package me.ele.lancet.base;

public enum Scope {
    /**
     * Only SELF exists here, whereas Lancet's enum also has DIRECT, ALL and LEAF.
     */
    SELF
}
