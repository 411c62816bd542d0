// Stand-in for the Youku cloud player SDK (not in the repo, not served): the account's custom
// player settings.
package com.youku.cloud.module;

public class CustomInfo {
    private final String json;

    public CustomInfo(String json) {
        this.json = json;
    }

    public String getJson() {
        return json;
    }
}
