/* Stand-in for a piece of the Kuaishou content SDK (com.kwad / com.ksad), which is not served: it holds the data the callers use; reports are built but sent nowhere, as with no network. */
package com.kwad.sdk.core.scene;

import com.kwad.sdk.internal.api.SceneImpl;

import java.util.HashMap;
import java.util.Map;

/** Keeps the pages of the navigation path by identity, and the scene last shown. */
public class ScenePackageManager {
    private static final ScenePackageManager INSTANCE = new ScenePackageManager();

    public final Map<String, URLPackage> urlPackageMap = new HashMap<>();
    public final EntryPackage fallbackEntryPackage = new EntryPackage();
    public final URLPackage fallbackUrlPackage = new URLPackage();
    private SceneImpl currentScene;

    public static ScenePackageManager getInstance() {
        return INSTANCE;
    }

    public void updateScene(SceneImpl scene) {
        currentScene = scene;
    }

    public SceneImpl getCurrentScene() {
        return currentScene;
    }
}
