/* Stand-in for a piece of the Kuaishou content SDK (com.kwad), which is not served: it holds the data the callers use and makes no network request; a request answers with an error, as with no network. */
package com.kwad.components.ct.response.model.home;

import org.json.JSONObject;

/** The reply to an author shield request: its result code and message. */
public class AuthorShieldResponse {
    public long result;
    public String errorMsg;

    public void parseJson(JSONObject json) {
        if (json == null) {
            return;
        }
        result = json.optLong("result");
        errorMsg = json.optString("errorMsg");
    }
}
