package com.melnodex.oldboy.data.bean;

import com.baidu.idl.face.platform.LivenessTypeEnum;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The face verification thresholds read from the console_config.json asset. Every key must be
 * present: a missing one fails the parse with a JSONException.
 */
public class ConsoleConfig {
    private float blur;
    private float illumination;
    private float maxIllumination;
    private float leftEyeOcclu;
    private float rightEyeOcclu;
    private float noseOcclu;
    private float mouthOcclu;
    private float leftCheekOcclu;
    private float rightCheekOcclu;
    private float chinOcclu;
    private float pitch;
    private float yaw;
    private float roll;
    private List<LivenessTypeEnum> actions = new ArrayList<>();
    private boolean faceVerifyRandom;
    private int secType;

    /**
     * actions holds the names of the liveness actions, in the order they are asked for.
     */
    public void parseFromJSONObject(JSONObject json) throws JSONException {
        blur = (float) json.getDouble("blur");
        illumination = (float) json.getDouble("illumination");
        maxIllumination = (float) json.getDouble("maxIllumination");
        leftEyeOcclu = (float) json.getDouble("leftEyeOcclu");
        rightEyeOcclu = (float) json.getDouble("rightEyeOcclu");
        noseOcclu = (float) json.getDouble("noseOcclu");
        mouthOcclu = (float) json.getDouble("mouthOcclu");
        leftCheekOcclu = (float) json.getDouble("leftCheekOcclu");
        rightCheekOcclu = (float) json.getDouble("rightCheekOcclu");
        chinOcclu = (float) json.getDouble("chinOcclu");
        pitch = (float) json.getDouble("pitch");
        yaw = (float) json.getDouble("yaw");
        roll = (float) json.getDouble("roll");
        faceVerifyRandom = json.getBoolean("faceVerifyRandom");
        secType = json.getInt("secType");
        List<LivenessTypeEnum> list = new ArrayList<>();
        JSONArray array = json.getJSONArray("actions");
        for (int i = 0; i < array.length(); i++) {
            try {
                list.add(LivenessTypeEnum.valueOf(array.getString(i)));
            } catch (IllegalArgumentException e) {
                throw new JSONException("unknown liveness action " + array.getString(i));
            }
        }
        actions = list;
    }

    public float getBlur() {
        return blur;
    }

    public float getIllumination() {
        return illumination;
    }

    public float getMaxIllumination() {
        return maxIllumination;
    }

    public float getLeftEyeOcclu() {
        return leftEyeOcclu;
    }

    public float getRightEyeOcclu() {
        return rightEyeOcclu;
    }

    public float getNoseOcclu() {
        return noseOcclu;
    }

    public float getMouthOcclu() {
        return mouthOcclu;
    }

    public float getLeftCheekOcclu() {
        return leftCheekOcclu;
    }

    public float getRightCheekOcclu() {
        return rightCheekOcclu;
    }

    public float getChinOcclu() {
        return chinOcclu;
    }

    public float getPitch() {
        return pitch;
    }

    public float getYaw() {
        return yaw;
    }

    public float getRoll() {
        return roll;
    }

    public List<LivenessTypeEnum> getActions() {
        return actions;
    }

    public boolean isFaceVerifyRandom() {
        return faceVerifyRandom;
    }

    public int getSecType() {
        return secType;
    }
}
