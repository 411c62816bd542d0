package com.tencent.xmagic.utils;

/** Stand-in for Tencent Effect (XMagic) beauty SDK (com.tencent.xmagic): progress of a beauty resource download. */
public interface OnDownloadListener {
    void onDownloadFailed(int type);

    void onDownloadSuccess(String path);

    void onDownloading(int progress);
}
