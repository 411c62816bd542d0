// Stand-in for the Youku cloud player SDK (not in the repo, not served): the app's Youku
// client credentials.
package com.youku.cloud.player;

public class YoukuProfile {
    public static String CLIENT_ID;
    public static String CLIENT_SECRET;
}
