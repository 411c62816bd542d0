/* Stand-in for the Baidu Mobads SDK, which is not served: no ad is loaded; every request answers as a network with no fill. */
package com.baidu.mobad.feeds;

import android.view.View;

/** A loaded feed ad. The stand-in never loads one, so nothing implements this. */
public interface NativeResponse {
    String getTitle();

    String getDesc();

    String getImageUrl();

    String getIconUrl();

    String getBrandName();

    String getPublisher();

    String getAppVersion();

    long getAppSize();

    String getAppPermissionLink();

    String getAppPrivacyLink();

    boolean isDownloadApp();

    void recordImpression(View view);

    void handleClick(View view);
}
