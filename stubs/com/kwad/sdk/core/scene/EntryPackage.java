/* Stand-in for a piece of the Kuaishou content SDK (com.kwad / com.ksad), which is not served: it holds the data the callers use; reports are built but sent nowhere, as with no network. */
package com.kwad.sdk.core.scene;

/** The page a navigation path started from. */
public class EntryPackage extends URLPackage {
    public String entryPageSource = "";
    public String entryId = "";
}
