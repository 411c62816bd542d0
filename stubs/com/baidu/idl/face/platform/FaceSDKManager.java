/* Stand-in for the Baidu face liveness SDK (com.baidu.idl.face.platform), which is not served: no camera detection runs; a liveness check reports that no face was found in its time. */
package com.baidu.idl.face.platform;

import android.content.Context;

public class FaceSDKManager {
    private static final FaceSDKManager INSTANCE = new FaceSDKManager();

    private FaceConfig faceConfig = new FaceConfig();

    public static FaceSDKManager getInstance() {
        return INSTANCE;
    }

    public FaceConfig getFaceConfig() {
        return faceConfig;
    }

    public void setFaceConfig(FaceConfig config) {
        faceConfig = config;
    }

    /** Nothing to load here: reports success, and each check then finds no face. */
    public void initialize(Context context, String licenseId, String licenseFileName, com.baidu.idl.face.platform.listener.IInitCallback callback) {
        // The license arguments are ignored; unlike the real SDK, no license check can lead to
        // initFailure.
        callback.initSuccess();
    }
}
