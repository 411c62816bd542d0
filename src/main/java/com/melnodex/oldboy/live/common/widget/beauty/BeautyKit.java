/*
 * Adapts the beauty panel's IBeautyKit calls onto a TXBeautyManager taken from either an
 * MLVBLiveRoom or a TXLivePusher, depending on which constructor was used. Every setter resolves
 * the manager through beautyManager and passes its argument on, and the room takes priority when
 * it is set. Values go through unchanged, except the filter strength, which is scaled down by ten.
 * No state beyond the two source references is kept, so settings are not remembered in this class.
 */
package com.melnodex.oldboy.live.common.widget.beauty;

import android.graphics.Bitmap;

import com.melnodex.oldboy.live.roomutil.MLVBLiveRoom;
import com.tencent.liteav.beauty.TXBeautyManager;
import com.tencent.liteav.demo.beauty.IBeautyKit;
import com.tencent.rtmp.TXLivePusher;

/**
 * 美颜 sdk
 */
public class BeautyKit implements IBeautyKit {
    /**
     * Every setter forwards to the beauty manager of the room (or of the pusher, on the singing
     * page), looked up on each call. With neither every call is silently ignored.
     */
    private MLVBLiveRoom liveRoom;
    /**
     * Set only by the pusher constructor; the room constructor leaves it null, so each instance
     * holds at most one of the two sources.
     */
    private TXLivePusher livePusher;

    /**
     * The manager is fetched from the room at call time and is not stored here.
     */
    public BeautyKit(MLVBLiveRoom room) {
        this.liveRoom = room;
    }

    public BeautyKit(TXLivePusher pusher) {
        this.livePusher = pusher;
    }

    /**
     * Checks liveRoom first, then livePusher, and returns null when neither is set or when the
     * chosen source returns no manager.
     */
    private TXBeautyManager beautyManager() {
        if (liveRoom != null) {
            return liveRoom.getBeautyManager();
        }
        return livePusher != null ? livePusher.getBeautyManager() : null;
    }

    @Override
    public void setWhitenessLevel(int whitenessLevel) {
        // Each setter calls beautyManager twice, once for the null check and once for the call
        // itself, so the value goes to the manager returned by the second lookup.
        if (beautyManager() != null) {
            beautyManager().setWhitenessLevel(whitenessLevel);
        }
    }

    @Override
    public void setRuddyLevel(int ruddyLevel) {
        if (beautyManager() != null) {
            beautyManager().setRuddyLevel(ruddyLevel);
        }
    }

    /**
     * The level and style are passed as plain ints with no range check in this class; any limits
     * are those the manager applies.
     */
    @Override
    public void setBeautyLevel(int beautyLevel) {
        if (beautyManager() != null) {
            beautyManager().setBeautyLevel(beautyLevel);
        }
    }

    @Override
    public void setBeautyStyle(int beautyStyle) {
        if (beautyManager() != null) {
            beautyManager().setBeautyStyle(beautyStyle);
        }
    }

    /**
     * The face-shape setters from here on follow the same pattern: one int level forwarded
     * unchanged to the resolved manager.
     */
    @Override
    public void setEyeScaleLevel(int eyeScaleLevel) {
        if (beautyManager() != null) {
            beautyManager().setEyeScaleLevel(eyeScaleLevel);
        }
    }

    @Override
    public void setFaceSlimLevel(int faceSlimLevel) {
        if (beautyManager() != null) {
            beautyManager().setFaceSlimLevel(faceSlimLevel);
        }
    }

    @Override
    public void setFaceVLevel(int faceVLevel) {
        if (beautyManager() != null) {
            beautyManager().setFaceVLevel(faceVLevel);
        }
    }

    @Override
    public void setFaceShortLevel(int faceShortLevel) {
        if (beautyManager() != null) {
            beautyManager().setFaceShortLevel(faceShortLevel);
        }
    }

    @Override
    public void setChinLevel(int chinSlimLevel) {
        if (beautyManager() != null) {
            beautyManager().setChinLevel(chinSlimLevel);
        }
    }

    @Override
    public void setNoseSlimLevel(int noseSlimLevel) {
        if (beautyManager() != null) {
            beautyManager().setNoseSlimLevel(noseSlimLevel);
        }
    }

    /**
     * The eye and tooth levels are forwarded as given, with no conversion.
     */
    @Override
    public void setEyeLightenLevel(int eyeLightenLevel) {
        if (beautyManager() != null) {
            beautyManager().setEyeLightenLevel(eyeLightenLevel);
        }
    }

    @Override
    public void setToothWhitenLevel(int toothWhitenLevel) {
        if (beautyManager() != null) {
            beautyManager().setToothWhitenLevel(toothWhitenLevel);
        }
    }

    /**
     * The removal levels are forwarded like the others; no clamping or conversion happens in this
     * class.
     */
    @Override
    public void setWrinkleRemoveLevel(int wrinkleRemoveLevel) {
        if (beautyManager() != null) {
            beautyManager().setWrinkleRemoveLevel(wrinkleRemoveLevel);
        }
    }

    @Override
    public void setPounchRemoveLevel(int pounchRemoveLevel) {
        if (beautyManager() != null) {
            beautyManager().setPounchRemoveLevel(pounchRemoveLevel);
        }
    }

    @Override
    public void setSmileLinesRemoveLevel(int smileLinesRemoveLevel) {
        if (beautyManager() != null) {
            beautyManager().setSmileLinesRemoveLevel(smileLinesRemoveLevel);
        }
    }

    @Override
    public void setForeheadLevel(int foreheadLevel) {
        if (beautyManager() != null) {
            beautyManager().setForeheadLevel(foreheadLevel);
        }
    }

    @Override
    public void setEyeDistanceLevel(int eyeDistanceLevel) {
        if (beautyManager() != null) {
            beautyManager().setEyeDistanceLevel(eyeDistanceLevel);
        }
    }

    @Override
    public void setEyeAngleLevel(int eyeAngleLevel) {
        if (beautyManager() != null) {
            beautyManager().setEyeAngleLevel(eyeAngleLevel);
        }
    }

    @Override
    public void setMouthShapeLevel(int mouthShapeLevel) {
        if (beautyManager() != null) {
            beautyManager().setMouthShapeLevel(mouthShapeLevel);
        }
    }

    @Override
    public void setNoseWingLevel(int noseWingLevel) {
        if (beautyManager() != null) {
            beautyManager().setNoseWingLevel(noseWingLevel);
        }
    }

    @Override
    public void setNosePositionLevel(int nosePositionLevel) {
        if (beautyManager() != null) {
            beautyManager().setNosePositionLevel(nosePositionLevel);
        }
    }

    @Override
    public void setLipsThicknessLevel(int lipsThicknessLevel) {
        if (beautyManager() != null) {
            beautyManager().setLipsThicknessLevel(lipsThicknessLevel);
        }
    }

    /**
     * The overall face beauty level is forwarded unchanged, like the individual face-shape levels
     * above.
     */
    @Override
    public void setFaceBeautyLevel(int faceBeautyLevel) {
        if (beautyManager() != null) {
            beautyManager().setFaceBeautyLevel(faceBeautyLevel);
        }
    }

    /**
     * The bitmap reference is handed straight to the manager; this class keeps no copy of it.
     */
    @Override
    public void setFilter(final Bitmap bmp, int index) {
        if (beautyManager() != null) {
            beautyManager().setFilter(bmp);
        }
    }

    /**
     * The path string is forwarded as given, with no check that the file exists.
     */
    @Override
    public void setGreenScreenFile(String path) {
        if (beautyManager() != null) {
            beautyManager().setGreenScreenFile(path);
        }
    }

    /**
     * Scales the panel's value to one tenth before forwarding; for example, 5 becomes 0.5 and 10
     * becomes 1.0, and because the division is done in float, fractional input stays fractional.
     */
    @Override
    public void setFilterStrength(float strength) {
        if (beautyManager() != null) {
            beautyManager().setFilterStrength(strength / 10);
        }
    }

    /**
     * The template name is forwarded as given; the sound of the motion effect is controlled
     * separately through setMotionMute.
     */
    @Override
    public void setMotionTmpl(String tmplName) {
        if (beautyManager() != null) {
            beautyManager().setMotionTmpl(tmplName);
        }
    }

    /**
     * The mute flag goes to the manager unchanged; true or false is applied only when a manager is
     * found.
     */
    @Override
    public void setMotionMute(boolean mute) {
        if (beautyManager() != null) {
            beautyManager().setMotionMute(mute);
        }
    }
}
