package com.tencent.liteav.demo.beauty;

import android.graphics.Bitmap;

/** Stand-in for the beauty panel module of Tencent LiteAV demo (com.tencent.liteav.demo.beauty): what the panel sets. */
public interface IBeautyKit {
    void setWhitenessLevel(int whitenessLevel);
    void setRuddyLevel(int ruddyLevel);
    void setBeautyLevel(int beautyLevel);
    void setBeautyStyle(int beautyStyle);
    void setEyeScaleLevel(int eyeScaleLevel);
    void setFaceSlimLevel(int faceSlimLevel);
    void setFaceVLevel(int faceVLevel);
    void setFaceShortLevel(int faceShortLevel);
    void setChinLevel(int chinSlimLevel);
    void setNoseSlimLevel(int noseSlimLevel);
    void setEyeLightenLevel(int eyeLightenLevel);
    void setToothWhitenLevel(int toothWhitenLevel);
    void setWrinkleRemoveLevel(int wrinkleRemoveLevel);
    void setPounchRemoveLevel(int pounchRemoveLevel);
    void setSmileLinesRemoveLevel(int smileLinesRemoveLevel);
    void setForeheadLevel(int foreheadLevel);
    void setEyeDistanceLevel(int eyeDistanceLevel);
    void setEyeAngleLevel(int eyeAngleLevel);
    void setMouthShapeLevel(int mouthShapeLevel);
    void setNoseWingLevel(int noseWingLevel);
    void setNosePositionLevel(int nosePositionLevel);
    void setLipsThicknessLevel(int lipsThicknessLevel);
    void setFaceBeautyLevel(int faceBeautyLevel);
    void setFilter(Bitmap bmp, int index);
    void setGreenScreenFile(String path);
    void setFilterStrength(float strength);
    void setMotionTmpl(String tmplName);
    void setMotionMute(boolean mute);
}
