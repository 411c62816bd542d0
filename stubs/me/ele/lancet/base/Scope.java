// Stand-in for Lancet's me.ele.lancet.base.Scope (a build-time AOP tool, not served): which
// classes a hook applies to.
package me.ele.lancet.base;

public enum Scope {
    SELF, DIRECT, ALL, LEAF, ALL_CHILDREN
}
