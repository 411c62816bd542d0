/* Stand-in for a piece of the Kuaishou content SDK (com.kwad / com.ksad), which is not served: it holds the data the callers use; reports are built but sent nowhere, as with no network. */
package com.kwad.sdk.core.scene;

/** A page in the navigation path, linked to the page it came from by identity. */
public class URLPackage {
    public String identity;
    public int page;

    public URLPackage() {
    }

    public URLPackage(String identity, int page) {
        this.identity = identity;
        this.page = page;
    }
}
