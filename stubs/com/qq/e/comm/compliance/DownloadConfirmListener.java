/* Stand-in for the Tencent GDT ad SDK (com.qq.e), which is not served: no ad is loaded; requests answer as a network with no fill. */
package com.qq.e.comm.compliance;

import android.app.Activity;

public interface DownloadConfirmListener {
    void onDownloadConfirm(Activity activity, int scenes, String infoUrl, DownloadConfirmCallBack callBack);
}
