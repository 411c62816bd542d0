/*
 * Startup options for the local module, made from a Builder that holds no settings.
 */
package com.melnodex.componentbase.local.b;

public class LocalOptions {

    private Builder builder;

    public LocalOptions(Builder builder) {
        this.builder = builder;
    }

    public static class Builder {
        public LocalOptions build() {
            return new LocalOptions(this);
        }
    }
}
