/*
 * Path filter that accepts no path; LocalPickConfig's default when none is set.
 */
package com.melnodex.componentbase.local.b;

public class RejectAllPathFilter implements LocalPickConfig.PathFilter {
    public static RejectAllPathFilter create() {
        return new RejectAllPathFilter();
    }

    @Override
    public boolean accept(String path) {
        return false;
    }
}
