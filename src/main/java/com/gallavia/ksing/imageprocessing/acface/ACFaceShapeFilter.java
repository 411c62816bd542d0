/*
 * Maps face-shape slider values and preset levels to float uniforms f0–f4, passed on through
 * setFloatUniform. setFacePosition sets cheek (f0) or jaw (f2) directly and remembers the value.
 * applyFaceShape recomputes eyes from a level table and cheek/jaw from a chin table. Remembered
 * slider values take precedence, except on chin calls, which overwrite them.
 */
package com.gallavia.ksing.imageprocessing.acface;

import android.text.TextUtils;

public class ACFaceShapeFilter extends FacePointConsumer {
    private static final String TAG = "ACFaceShapeFilter";
    /**
     * -1 means unset; only positive values override the chin table.
     */
    private float cheekScale = -1;
    private float jawScale = -1;
    private static final float SHAPE_MIN_SCALE = 0.85f;
    private static final float SHAPE_MAX_SCALE = 1.2f;


    private int eyesLevel = 0;
    private int chinLevel = 0;


    public enum FacePositionType {
        Cheek, //脸颊
        Jaw  // 腮
    }

    /**
     * Linear maps from the slider value: cheek 50 gives 0.99-0.07=0.92, and jaw 50 gives
     * 0.99+0.105=1.095.
     */
    public void setFacePosition(FacePositionType faceposition, int value) {
        float scale = 0;
        String uniformKey = null;
        switch (faceposition) {
            case Cheek:
                scale = (float) (0.99 - 0.0013999997f * value);
                uniformKey = "f0";
                cheekScale = scale;
                break;
            case Jaw:
                scale = (float) (0.99 + 0.0021000006f * value);
                uniformKey = "f2";
                jawScale = scale;
                break;
        }

        if (!TextUtils.isEmpty(uniformKey)) {
            setFloatUniform(scale, uniformKey);
        }
    }


    public static enum FaceShapeType {
        EYES, //大眼
        CHIN  // 收下巴
    }

    /**
     * Each call updates one stored level and re-sends all five uniforms, so the other level's
     * effect is kept.
     */
    public void applyFaceShape(FaceShapeType faceShapeType, int value) {
        if (faceShapeType == FaceShapeType.EYES) {
            eyesLevel = value;
        }

        if (faceShapeType == FaceShapeType.CHIN) {
            chinLevel = value;
        }

        float realEyesScale = 0;
        // Eye levels 1 to 5 step by 0.03; any other level leaves 0.
        if (eyesLevel != 0) {
            switch (eyesLevel) {
                case 1:
                    realEyesScale = 0.03f;
                    break;
                case 2:
                    realEyesScale = 0.06f;
                    break;
                case 3:
                    realEyesScale = 0.09f;
                    break;
                case 4:
                    realEyesScale = 0.12f;
                    break;
                case 5:
                    realEyesScale = 0.15f;
                    break;

            }
        }
        float realCheekScale = 0.93f;
        float realjawScale = 1.10f;
        // Level 0 and unknown levels give 0.99 for both cheek and jaw.
        switch (chinLevel) {
            case 1:
                realCheekScale = 0.99f;
                realjawScale = 1.05f;
                break;
            case 2:
                realCheekScale = 0.95f;
                realjawScale = 1.05f;
                break;
            case 3:
                realCheekScale = 0.95f;
                realjawScale = 1.10f;
                break;
            case 4:
                realCheekScale = 0.93f;
                realjawScale = 1.10f;
                break;
            case 5:
                realCheekScale = 0.93f;
                realjawScale = 1.15f;
                break;
            case 0:
            default:
                realCheekScale = 0.99f;
                realjawScale = 0.99f;
                break;
        }

        // Eye calls keep earlier slider or chin-derived values; e.g. after setFacePosition(Cheek,
        // 50), an eyes call sends 0.92 for f0 whatever the chin level.
        if (faceShapeType != FaceShapeType.CHIN) {
            if (cheekScale > 0) {
                realCheekScale = cheekScale;
            }

            if (jawScale > 0) {
                realjawScale = jawScale;
            }
        }


        // A chin call stores its table values, replacing earlier slider positions for later eye
        // calls.
        if (faceShapeType == FaceShapeType.CHIN) {
            cheekScale = realCheekScale;
            jawScale = realjawScale;
        }

        setFloatUniform(realCheekScale, "f0");
        // f1 and f3 are always sent as a fixed 0.99.
        setFloatUniform(0.99f, "f1");
        setFloatUniform(realjawScale, "f2");
        setFloatUniform(0.99f, "f3");
        setFloatUniform(realEyesScale, "f4");

    }


}
