package com.melnodex.oldboy.live.common.widget.beauty;

import android.graphics.Bitmap;

import com.melnodex.oldboy.live.roomutil.MLVBLiveRoom;
import com.tencent.liteav.demo.beauty.IBeautyKit;

/**
 * 美颜 sdk
 */
public class BeautyKit implements IBeautyKit {
    /**
     * Every setter forwards to the beauty manager, which is looked up through getBeautyManager()
     * on each call. With a null room every call is silently ignored.
     */
    private MLVBLiveRoom liveRoom;

    public BeautyKit(MLVBLiveRoom room) {
        this.liveRoom = room;
    }

    /**
     * Levels are passed through unchanged. This class neither clamps them nor checks their range.
     */
    @Override
    public void setWhitenessLevel(int whitenessLevel) {
        if (liveRoom != null) {
            liveRoom.getBeautyManager().setWhitenessLevel(whitenessLevel);
        }
    }

    @Override
    public void setRuddyLevel(int ruddyLevel) {
        if (liveRoom != null) {
            liveRoom.getBeautyManager().setRuddyLevel(ruddyLevel);
        }
    }

    @Override
    public void setBeautyLevel(int beautyLevel) {
        if (liveRoom != null) {
            liveRoom.getBeautyManager().setBeautyLevel(beautyLevel);
        }
    }

    @Override
    public void setBeautyStyle(int beautyStyle) {
        if (liveRoom != null) {
            liveRoom.getBeautyManager().setBeautyStyle(beautyStyle);
        }
    }

    @Override
    public void setEyeScaleLevel(int eyeScaleLevel) {
        if (liveRoom != null) {
            liveRoom.getBeautyManager().setEyeScaleLevel(eyeScaleLevel);
        }
    }

    @Override
    public void setFaceSlimLevel(int faceSlimLevel) {
        if (liveRoom != null) {
            liveRoom.getBeautyManager().setFaceSlimLevel(faceSlimLevel);
        }
    }

    @Override
    public void setFaceVLevel(int faceVLevel) {
        if (liveRoom != null) {
            liveRoom.getBeautyManager().setFaceVLevel(faceVLevel);
        }
    }

    @Override
    public void setFaceShortLevel(int faceShortLevel) {
        if (liveRoom != null) {
            liveRoom.getBeautyManager().setFaceShortLevel(faceShortLevel);
        }
    }

    @Override
    public void setChinLevel(int chinSlimLevel) {
        if (liveRoom != null) {
            liveRoom.getBeautyManager().setChinLevel(chinSlimLevel);
        }
    }

    @Override
    public void setNoseSlimLevel(int noseSlimLevel) {
        if (liveRoom != null) {
            liveRoom.getBeautyManager().setNoseSlimLevel(noseSlimLevel);
        }
    }

    @Override
    public void setEyeLightenLevel(int eyeLightenLevel) {
        if (liveRoom != null) {
            liveRoom.getBeautyManager().setEyeLightenLevel(eyeLightenLevel);
        }
    }

    @Override
    public void setToothWhitenLevel(int toothWhitenLevel) {
        if (liveRoom != null) {
            liveRoom.getBeautyManager().setToothWhitenLevel(toothWhitenLevel);
        }
    }

    @Override
    public void setWrinkleRemoveLevel(int wrinkleRemoveLevel) {
        if (liveRoom != null) {
            liveRoom.getBeautyManager().setWrinkleRemoveLevel(wrinkleRemoveLevel);
        }
    }

    @Override
    public void setPounchRemoveLevel(int pounchRemoveLevel) {
        if (liveRoom != null) {
            liveRoom.getBeautyManager().setPounchRemoveLevel(pounchRemoveLevel);
        }
    }

    @Override
    public void setSmileLinesRemoveLevel(int smileLinesRemoveLevel) {
        if (liveRoom != null) {
            liveRoom.getBeautyManager().setSmileLinesRemoveLevel(smileLinesRemoveLevel);
        }
    }

    @Override
    public void setForeheadLevel(int foreheadLevel) {
        if (liveRoom != null) {
            liveRoom.getBeautyManager().setForeheadLevel(foreheadLevel);
        }
    }

    @Override
    public void setEyeDistanceLevel(int eyeDistanceLevel) {
        if (liveRoom != null) {
            liveRoom.getBeautyManager().setEyeDistanceLevel(eyeDistanceLevel);
        }
    }

    @Override
    public void setEyeAngleLevel(int eyeAngleLevel) {
        if (liveRoom != null) {
            liveRoom.getBeautyManager().setEyeAngleLevel(eyeAngleLevel);
        }
    }

    @Override
    public void setMouthShapeLevel(int mouthShapeLevel) {
        if (liveRoom != null) {
            liveRoom.getBeautyManager().setMouthShapeLevel(mouthShapeLevel);
        }
    }

    @Override
    public void setNoseWingLevel(int noseWingLevel) {
        if (liveRoom != null) {
            liveRoom.getBeautyManager().setNoseWingLevel(noseWingLevel);
        }
    }

    @Override
    public void setNosePositionLevel(int nosePositionLevel) {
        if (liveRoom != null) {
            liveRoom.getBeautyManager().setNosePositionLevel(nosePositionLevel);
        }
    }

    @Override
    public void setLipsThicknessLevel(int lipsThicknessLevel) {
        if (liveRoom != null) {
            liveRoom.getBeautyManager().setLipsThicknessLevel(lipsThicknessLevel);
        }
    }

    @Override
    public void setFaceBeautyLevel(int faceBeautyLevel) {
        if (liveRoom != null) {
            liveRoom.getBeautyManager().setFaceBeautyLevel(faceBeautyLevel);
        }
    }

    @Override
    public void setFilter(final Bitmap bmp, int index) {
        if (liveRoom != null) {
            liveRoom.getBeautyManager().setFilter(bmp);
        }
    }

    @Override
    public void setGreenScreenFile(String path) {
        if (liveRoom != null) {
            liveRoom.getBeautyManager().setGreenScreenFile(path);
        }
    }

    @Override
    public void setFilterStrength(float strength) {
        if (liveRoom != null) {
            // The strength is divided by 10 before it reaches the manager, e.g. 7 becomes 0.7. The
            // division is in float, so fractions survive.
            liveRoom.getBeautyManager().setFilterStrength(strength / 10);
        }
    }

    @Override
    public void setMotionTmpl(String tmplName) {
        if (liveRoom != null) {
            liveRoom.getBeautyManager().setMotionTmpl(tmplName);
        }
    }

    @Override
    public void setMotionMute(boolean mute) {
        if (liveRoom != null) {
            liveRoom.getBeautyManager().setMotionMute(mute);
        }
    }
}
