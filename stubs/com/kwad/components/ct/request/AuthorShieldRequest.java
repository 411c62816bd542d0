/* Stand-in for a piece of the Kuaishou content SDK (com.kwad), which is not served: it holds the data the callers use and makes no network request; a request answers with an error, as with no network. */
package com.kwad.components.ct.request;

/** A request to hide an author's videos, by author id and shield rule. */
public class AuthorShieldRequest {
    public final String authorId;
    public final int shieldRule;

    public AuthorShieldRequest(String authorId, int shieldRule) {
        this.authorId = authorId;
        this.shieldRule = shieldRule;
    }
}
