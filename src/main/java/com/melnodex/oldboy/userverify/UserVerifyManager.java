/*
 * Reads a JSON file from the app's assets, copies its face-detection thresholds and liveness
 * actions into the face SDK's shared config, and only then initializes the SDK with the license
 * constants. Results reach the caller through an IMMessageMgr.Callback. init must run first,
 * because it stores the Context that the asset read depends on. mConsoleConfig keeps the last
 * parse result, so getConsoleConfig returns null before init has run or after a failed parse. The
 * single instance is created lazily by getInstance.
 */
package com.melnodex.oldboy.userverify;

import android.content.Context;
import android.util.Log;

import com.baidu.idl.face.platform.FaceConfig;
import com.baidu.idl.face.platform.FaceSDKManager;
import com.baidu.idl.face.platform.listener.IInitCallback;
import com.baidu.idl.face.platform.utils.FileUtils;
import com.melnodex.base.utils.CustomToast;
import com.melnodex.oldboy.data.bean.ConsoleConfig;
import com.melnodex.oldboy.data.global.Constants;
import com.melnodex.oldboy.live.roomutil.im.IMMessageMgr;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class UserVerifyManager {
    private static final String TAG = "UserVerifyManager";
    /**
     * Created on the first getInstance call and reused after that; it is never reset.
     */
    public static UserVerifyManager mInstance = null;
    /**
     * Overwritten on every applyFaceConfig call, and set to null when loading fails.
     */
    private ConsoleConfig mConsoleConfig;
    /**
     * Set by init. loadConsoleConfig reads assets through it, so it must be assigned before the
     * config is loaded.
     */
    public Context mContext;
    private static final String CONFIG_FILE_NAME = "console_config.json";

    /**
     * Returns a fully parsed config, or null on any failure: a missing or unreadable asset,
     * malformed JSON, or any other exception from parsing. Each failure is logged, and none
     * propagates to the caller.
     */
    private ConsoleConfig loadConsoleConfig() {
        ConsoleConfig consoleConfig = null;
        try {
            // 仅在解析成功后才返回配置对象
            ConsoleConfig parsedConfig = new ConsoleConfig();
            String content = FileUtils.readAssetFileUtf8String(mContext.getAssets(), CONFIG_FILE_NAME);
            parsedConfig.parseFromJSONObject(new JSONObject(content));
            consoleConfig = parsedConfig;
        } catch (IOException e) {
            Log.e(getClass().getName(), "初始配置读取失败", e);
        } catch (JSONException e) {
            Log.e(getClass().getName(), "初始配置读取失败, JSON格式不正确", e);
        } catch (Exception e) {
            // Catches every remaining Exception, including runtime ones such as a null mContext,
            // so callers only ever see null.
            Log.e(getClass().getName(), "初始配置读取失败, JSON格式不正确", e);
        }
        return consoleConfig;
    }

    public static UserVerifyManager getInstance() {
        if (mInstance == null) {
            mInstance = new UserVerifyManager();
        }
        return mInstance;
    }

    /**
     * Returns false before touching the SDK config when loading fails, so the SDK keeps its
     * previous settings. mConsoleConfig is still replaced with null in that case.
     */
    private boolean applyFaceConfig() {
        FaceConfig config = FaceSDKManager.getInstance().getFaceConfig();
        mConsoleConfig = loadConsoleConfig();
        if (mConsoleConfig == null) {
            return false;
        }
        // 模糊度
        config.setBlurnessValue(mConsoleConfig.getBlur());
        // 光照
        config.setBrightnessValue(mConsoleConfig.getIllumination());
        // 最大光照
        config.setBrightnessMaxValue(mConsoleConfig.getMaxIllumination());
        // 左眼遮挡
        config.setOcclusionLeftEyeValue(mConsoleConfig.getLeftEyeOcclu());
        // 右眼遮挡
        config.setOcclusionRightEyeValue(mConsoleConfig.getRightEyeOcclu());
        // 鼻子遮挡
        config.setOcclusionNoseValue(mConsoleConfig.getNoseOcclu());
        // 嘴巴遮挡
        config.setOcclusionMouthValue(mConsoleConfig.getMouthOcclu());
        // 左脸颊遮挡
        config.setOcclusionLeftContourValue(mConsoleConfig.getLeftCheekOcclu());
        // 右脸颊遮挡
        config.setOcclusionRightContourValue(mConsoleConfig.getRightCheekOcclu());
        // 下巴遮挡
        config.setOcclusionChinValue(mConsoleConfig.getChinOcclu());
        // 头部姿态角度 pitch, yaw, roll
        config.setHeadPitchValue(mConsoleConfig.getPitch());
        config.setHeadYawValue(mConsoleConfig.getYaw());
        config.setHeadRollValue(mConsoleConfig.getRoll());
        // The liveness action list, whether those actions are randomized, and the security type
        // also come from the JSON.
        config.setLivenessTypeList(mConsoleConfig.getActions());
        config.setLivenessRandom(mConsoleConfig.isFaceVerifyRandom());
        config.setSecType(mConsoleConfig.getSecType());

        // These values are fixed in code and do not come from the JSON. For example, every crop is
        // 480 wide by 640 high whatever the asset says.
        config.setMinFaceSize(200); // 设置可以检测到的最小人脸阈值
        config.setNotFaceValue(0.6f); // 设置人脸抠图 人脸置信度
        config.setEyeClosedValue(0.7f); // 设置左眼、右眼睁眼闭眼阈值
        config.setCacheImageNum(3); // 设置人脸抠图张数、人脸照片张数
        config.setSound(true); // 是否开启提示音
        config.setScale(1.0f); // 框大小
        config.setCropHeight(640);
        config.setCropWidth(480);
        config.setEnlargeRatio(1.5f);
        config.setOutputImageType(1);
        config.setTimeDetectModule(15000); // 超时时间
        config.setFaceFarRatio(0.4f); // 人脸过远
        config.setFaceClosedRatio(1f); // 人脸过近
        // Writes the modified object back. This must happen before initialize in init, so that
        // initialization sees these thresholds.
        FaceSDKManager.getInstance().setFaceConfig(config);
        return true;
    }

    public ConsoleConfig getConsoleConfig() {
        return mConsoleConfig;
    }

    /**
     * If the config fails to parse, a toast is shown and the method returns early, so the callback
     * receives neither onSuccess nor onError.
     */
    public void init(Context context, final IMMessageMgr.Callback callback) {
        mContext = context;
        boolean hasParseConfigJSONError = !applyFaceConfig();
        if (hasParseConfigJSONError) {
            CustomToast.show("初始化失败 = json配置文件解析出错");
            return;
        }
        // Each SDK init result is forwarded to the callback unchanged. A null callback is allowed
        // and simply ignored.
        FaceSDKManager.getInstance().initialize(context, Constants.licenseID, Constants.licenseFileName,
                new IInitCallback() {
                    @Override
                    public void initSuccess() {
                        if (callback != null) {
                            callback.onSuccess();
                        }
                    }

                    @Override
                    public void initFailure(final int errCode, final String errMsg) {
                        if (callback != null) {
                            callback.onError(errCode, errMsg);
                        }
                    }
                });
    }

}
