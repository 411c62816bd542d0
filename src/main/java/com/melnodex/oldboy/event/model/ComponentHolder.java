/*
 * Wraps one LocalMedia in a final field; unlike the event classes here, it does not extend
 * BaseEvent.
 */
package com.melnodex.oldboy.event.model;

import android.support.annotation.NonNull;
import com.melnodex.componentbase.local.b.LocalMedia;

public class ComponentHolder {

    public final LocalMedia component;

    public ComponentHolder(@NonNull LocalMedia component) {
        this.component = component;
    }
}
