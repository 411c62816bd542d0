package com.melnodex.oldboy.sing;

import android.graphics.Bitmap;

import com.tencent.liteav.demo.beauty.IBeautyKit;
import com.tencent.rtmp.TXLivePusher;

/**
 * 美颜面板接推流器：唱歌页的美颜面板设的每一项交给推流器的美颜
 */
class BeautyKitAdapter implements IBeautyKit {
    /**
     * Every setter forwards to the pusher's beauty manager, which is looked up through
     * getBeautyManager() on each call. With a null pusher every call is silently ignored.
     */
    private TXLivePusher livePusher;

    BeautyKitAdapter(TXLivePusher pusher) {
        this.livePusher = pusher;
    }

    /**
     * Levels are passed through unchanged. This class neither clamps them nor checks their range.
     */
    @Override
    public void setWhitenessLevel(int whitenessLevel) {
        if (livePusher != null) {
            livePusher.getBeautyManager().setWhitenessLevel(whitenessLevel);
        }
    }

    @Override
    public void setRuddyLevel(int ruddyLevel) {
        if (livePusher != null) {
            livePusher.getBeautyManager().setRuddyLevel(ruddyLevel);
        }
    }

    @Override
    public void setBeautyLevel(int beautyLevel) {
        if (livePusher != null) {
            livePusher.getBeautyManager().setBeautyLevel(beautyLevel);
        }
    }

    @Override
    public void setBeautyStyle(int beautyStyle) {
        if (livePusher != null) {
            livePusher.getBeautyManager().setBeautyStyle(beautyStyle);
        }
    }

    @Override
    public void setEyeScaleLevel(int eyeScaleLevel) {
        if (livePusher != null) {
            livePusher.getBeautyManager().setEyeScaleLevel(eyeScaleLevel);
        }
    }

    @Override
    public void setFaceSlimLevel(int faceSlimLevel) {
        if (livePusher != null) {
            livePusher.getBeautyManager().setFaceSlimLevel(faceSlimLevel);
        }
    }

    @Override
    public void setFaceVLevel(int faceVLevel) {
        if (livePusher != null) {
            livePusher.getBeautyManager().setFaceVLevel(faceVLevel);
        }
    }

    @Override
    public void setFaceShortLevel(int faceShortLevel) {
        if (livePusher != null) {
            livePusher.getBeautyManager().setFaceShortLevel(faceShortLevel);
        }
    }

    @Override
    public void setChinLevel(int chinSlimLevel) {
        if (livePusher != null) {
            livePusher.getBeautyManager().setChinLevel(chinSlimLevel);
        }
    }

    @Override
    public void setNoseSlimLevel(int noseSlimLevel) {
        if (livePusher != null) {
            livePusher.getBeautyManager().setNoseSlimLevel(noseSlimLevel);
        }
    }

    @Override
    public void setEyeLightenLevel(int eyeLightenLevel) {
        if (livePusher != null) {
            livePusher.getBeautyManager().setEyeLightenLevel(eyeLightenLevel);
        }
    }

    @Override
    public void setToothWhitenLevel(int toothWhitenLevel) {
        if (livePusher != null) {
            livePusher.getBeautyManager().setToothWhitenLevel(toothWhitenLevel);
        }
    }

    @Override
    public void setWrinkleRemoveLevel(int wrinkleRemoveLevel) {
        if (livePusher != null) {
            livePusher.getBeautyManager().setWrinkleRemoveLevel(wrinkleRemoveLevel);
        }
    }

    @Override
    public void setPounchRemoveLevel(int pounchRemoveLevel) {
        if (livePusher != null) {
            livePusher.getBeautyManager().setPounchRemoveLevel(pounchRemoveLevel);
        }
    }

    @Override
    public void setSmileLinesRemoveLevel(int smileLinesRemoveLevel) {
        if (livePusher != null) {
            livePusher.getBeautyManager().setSmileLinesRemoveLevel(smileLinesRemoveLevel);
        }
    }

    @Override
    public void setForeheadLevel(int foreheadLevel) {
        if (livePusher != null) {
            livePusher.getBeautyManager().setForeheadLevel(foreheadLevel);
        }
    }

    @Override
    public void setEyeDistanceLevel(int eyeDistanceLevel) {
        if (livePusher != null) {
            livePusher.getBeautyManager().setEyeDistanceLevel(eyeDistanceLevel);
        }
    }

    @Override
    public void setEyeAngleLevel(int eyeAngleLevel) {
        if (livePusher != null) {
            livePusher.getBeautyManager().setEyeAngleLevel(eyeAngleLevel);
        }
    }

    @Override
    public void setMouthShapeLevel(int mouthShapeLevel) {
        if (livePusher != null) {
            livePusher.getBeautyManager().setMouthShapeLevel(mouthShapeLevel);
        }
    }

    @Override
    public void setNoseWingLevel(int noseWingLevel) {
        if (livePusher != null) {
            livePusher.getBeautyManager().setNoseWingLevel(noseWingLevel);
        }
    }

    @Override
    public void setNosePositionLevel(int nosePositionLevel) {
        if (livePusher != null) {
            livePusher.getBeautyManager().setNosePositionLevel(nosePositionLevel);
        }
    }

    @Override
    public void setLipsThicknessLevel(int lipsThicknessLevel) {
        if (livePusher != null) {
            livePusher.getBeautyManager().setLipsThicknessLevel(lipsThicknessLevel);
        }
    }

    @Override
    public void setFaceBeautyLevel(int faceBeautyLevel) {
        if (livePusher != null) {
            livePusher.getBeautyManager().setFaceBeautyLevel(faceBeautyLevel);
        }
    }

    @Override
    public void setFilter(final Bitmap bmp, int index) {
        if (livePusher != null) {
            livePusher.getBeautyManager().setFilter(bmp);
        }
    }

    @Override
    public void setGreenScreenFile(String path) {
        if (livePusher != null) {
            livePusher.getBeautyManager().setGreenScreenFile(path);
        }
    }

    @Override
    public void setFilterStrength(float strength) {
        if (livePusher != null) {
            // The strength is divided by 10 before it reaches the manager, e.g. 7 becomes 0.7. The
            // division is in float, so fractions survive.
            livePusher.getBeautyManager().setFilterStrength(strength / 10);
        }
    }

    @Override
    public void setMotionTmpl(String tmplName) {
        if (livePusher != null) {
            livePusher.getBeautyManager().setMotionTmpl(tmplName);
        }
    }

    @Override
    public void setMotionMute(boolean mute) {
        if (livePusher != null) {
            livePusher.getBeautyManager().setMotionMute(mute);
        }
    }
}
