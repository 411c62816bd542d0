/*
 * Wraps one LocalMedia as a LocalItemBase in a public, mutable field.
 */
package com.melnodex.local.event;

import com.melnodex.componentbase.local.b.LocalMedia;

public class LocalItemWrapper extends LocalItemBase {
    public LocalMedia item;
    public LocalItemWrapper(LocalMedia video) {
        this.item = video;
    }
}
