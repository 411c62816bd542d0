// Stand-in for Lancet's me.ele.lancet.base.Origin (a build-time AOP tool, not served). Lancet's
// plugin rewrites call() into a call of the hooked method; this build has no such plugin, so the
// hooks are never woven in and call() is never reached from woven code.
package me.ele.lancet.base;

public final class Origin {
    private Origin() {
    }

    public static Object call() {
        throw new UnsupportedOperationException("Lancet hooks are not woven into this build");
    }

    public static void callVoid() {
        throw new UnsupportedOperationException("Lancet hooks are not woven into this build");
    }
}
