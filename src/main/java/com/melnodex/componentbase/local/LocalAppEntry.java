/*
 * Implemented by the class LocalComponent.init loads by name; receives application and options.
 */
package com.melnodex.componentbase.local;

import android.app.Application;

import com.melnodex.componentbase.local.b.LocalOptions;

public interface LocalAppEntry {
    void init(Application application, LocalOptions options);
}
