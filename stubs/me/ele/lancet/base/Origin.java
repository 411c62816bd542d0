/*
 * Stand-in for me.ele.lancet.base.Origin (Lancet build-time hooks, not served): inside a hook,
 * call() stands for the hooked original call, which the weaver puts in its place. No weaver runs
 * in this build, so hooks are never woven in and reaching call() is an error.
 */
package me.ele.lancet.base;

public final class Origin {

    private Origin() {
    }

    public static Object call() {
        throw new IllegalStateException("Origin.call() runs only inside a hook woven in by Lancet");
    }
}
