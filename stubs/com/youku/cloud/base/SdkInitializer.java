// Stand-in for the Youku cloud player SDK's SdkInitializer (not in the repo). The SDK's services
// are not here, so there is nothing to start.
package com.youku.cloud.base;

public class SdkInitializer {
    public static void init() {
    }
}
