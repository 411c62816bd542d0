/* Stand-in for the Baidu face liveness SDK (com.baidu.idl.face.platform), which is not served: no camera detection runs; a liveness check reports that no face was found in its time. */
package com.baidu.idl.face.platform;

import java.util.ArrayList;
import java.util.List;

/** The liveness check settings; the stand-in keeps them and uses the detection time only. */
public class FaceConfig {
    /**
     * Only four of these settings can be read back here, while the SDK's FaceConfig pairs each
     * setter with a getter.
     */
    private float blurnessValue;
    private float brightnessValue;
    private float brightnessMaxValue;
    private int cacheImageNum;
    private int cropHeight;
    private int cropWidth;
    private float enlargeRatio;
    private float eyeClosedValue;
    private float faceClosedRatio;
    private float faceFarRatio;
    private float headPitchValue;
    private float headRollValue;
    private float headYawValue;
    private boolean livenessRandom;
    private List<LivenessTypeEnum> livenessTypeList = new ArrayList<>();
    private int minFaceSize;
    private float notFaceValue;
    private float occlusionChinValue;
    private float occlusionLeftContourValue;
    private float occlusionLeftEyeValue;
    private float occlusionMouthValue;
    private float occlusionNoseValue;
    private float occlusionRightContourValue;
    private float occlusionRightEyeValue;
    private int outputImageType;
    private float scale;
    private int secType;
    private boolean sound;
    private long timeDetectModule = 15000;

    public void setBlurnessValue(float value) {
        blurnessValue = value;
    }

    public void setBrightnessValue(float value) {
        brightnessValue = value;
    }

    public void setBrightnessMaxValue(float value) {
        brightnessMaxValue = value;
    }

    public void setCacheImageNum(int num) {
        cacheImageNum = num;
    }

    public void setCropHeight(int height) {
        cropHeight = height;
    }

    public void setCropWidth(int width) {
        cropWidth = width;
    }

    public void setEnlargeRatio(float ratio) {
        enlargeRatio = ratio;
    }

    public void setEyeClosedValue(float value) {
        eyeClosedValue = value;
    }

    public void setFaceClosedRatio(float ratio) {
        faceClosedRatio = ratio;
    }

    public void setFaceFarRatio(float ratio) {
        faceFarRatio = ratio;
    }

    public void setHeadPitchValue(float value) {
        headPitchValue = value;
    }

    public void setHeadRollValue(float value) {
        headRollValue = value;
    }

    public void setHeadYawValue(float value) {
        headYawValue = value;
    }

    public void setLivenessRandom(boolean random) {
        livenessRandom = random;
    }

    public void setLivenessTypeList(List<LivenessTypeEnum> list) {
        livenessTypeList = list;
    }

    public List<LivenessTypeEnum> getLivenessTypeList() {
        return livenessTypeList;
    }

    public void setMinFaceSize(int size) {
        minFaceSize = size;
    }

    public void setNotFaceValue(float value) {
        notFaceValue = value;
    }

    public void setOcclusionChinValue(float value) {
        occlusionChinValue = value;
    }

    public void setOcclusionLeftContourValue(float value) {
        occlusionLeftContourValue = value;
    }

    public void setOcclusionLeftEyeValue(float value) {
        occlusionLeftEyeValue = value;
    }

    public void setOcclusionMouthValue(float value) {
        occlusionMouthValue = value;
    }

    public void setOcclusionNoseValue(float value) {
        occlusionNoseValue = value;
    }

    public void setOcclusionRightContourValue(float value) {
        occlusionRightContourValue = value;
    }

    public void setOcclusionRightEyeValue(float value) {
        occlusionRightEyeValue = value;
    }

    public void setOutputImageType(int type) {
        outputImageType = type;
    }

    public int getOutputImageType() {
        return outputImageType;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public void setSecType(int type) {
        secType = type;
    }

    public int getSecType() {
        return secType;
    }

    public void setSound(boolean sound) {
        this.sound = sound;
    }

    public void setTimeDetectModule(long millis) {
        timeDetectModule = millis;
    }

    public long getTimeDetectModule() {
        return timeDetectModule;
    }
}
