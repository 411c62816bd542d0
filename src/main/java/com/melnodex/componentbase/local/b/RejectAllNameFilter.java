/*
 * Name filter that accepts no file name; LocalPickConfig's default when none is set.
 */
package com.melnodex.componentbase.local.b;

public class RejectAllNameFilter implements LocalPickConfig.NameFilter {

    public static RejectAllNameFilter create() {
        return new RejectAllNameFilter();
    }

    @Override
    public boolean accept(String name) {
        return false;
    }
}
