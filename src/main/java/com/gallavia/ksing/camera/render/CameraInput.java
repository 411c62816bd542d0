/*
 * Drives the camera for the recording filter pipeline. onResume opens the chosen camera, picks a
 * preview size near the requested video size and registers two callback buffers. Each
 * onPreviewFrame first hands the raw NV21 frame to the listener, then rotates it upright, reorders
 * its chroma into I420 in a reused buffer and passes it to setYuvData, and only then returns the
 * buffer to the camera. onPause releases the camera, and switchCamera reopens it on the next id.
 * The preview size, rotation and I420 buffer are set when the camera opens and read by the frame
 * callback.
 */
package com.gallavia.ksing.camera.render;

import android.app.Activity;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;
import android.view.Surface;

import com.gallavia.ksing.utils.YuvRotationUtils;
import com.melnodex.oldboy.log.Logger;

import java.util.List;

import project.android.imageprocessing.input.YUVInput;

/**
 * 摄像头输入：录制页滤镜管线的第一级。打开摄像头，把每一帧预览(NV21)交给监听者，
 * 转正后转成I420画进管线。
 */
public class CameraInput extends YUVInput implements Camera.PreviewCallback {

    private static final String TAG = "CameraInput";

    /**
     * 摄像头原始帧(NV21)，rotation为画面需要顺时针转的角度
     */
    public interface YuvDataListener {
        void onYuvData(byte[] data, int width, int height, int rotation, long timeStamp);
    }

    private final Activity activity;
    private Camera camera;
    private SurfaceTexture previewTexture;
    private int cameraId = Camera.CameraInfo.CAMERA_FACING_FRONT;
    /**
     * Default video size, kept landscape; setVideoConfig keeps the longer side here.
     */
    private int videoWidth = 1280;
    private int videoHeight = 720;
    private int previewWidth;
    private int previewHeight;
    private int rotation;
    /**
     * Reused across frames and reallocated only when the upright frame size changes.
     */
    private byte[] i420;
    private YuvDataListener yuvDataListener;

    public CameraInput(GLSurfaceView view, Activity activity) {
        super(view);
        this.activity = activity;
    }

    /**
     * 视频的{宽, 高}，预览取最接近的尺寸
     */
    public void setVideoConfig(int[] size) {
        // Invalid input is ignored. {720, 1280}, for example, becomes videoWidth 1280 and
        // videoHeight 720. The new size applies at the next open.
        if (size != null && size.length >= 2 && size[0] > 0 && size[1] > 0) {
            // 摄像头的尺寸是横向的
            videoWidth = Math.max(size[0], size[1]);
            videoHeight = Math.min(size[0], size[1]);
        }
    }

    public void setYuvDataListener(YuvDataListener listener) {
        this.yuvDataListener = listener;
    }

    public void setCameraId(int id) {
        // Ids outside the device's camera count are ignored. The change takes effect at the next
        // open.
        if (id >= 0 && id < Camera.getNumberOfCameras()) {
            cameraId = id;
        }
    }

    public int getCameraId() {
        return cameraId;
    }

    /**
     * 换到下一个摄像头
     */
    public void switchCamera() {
        int count = Camera.getNumberOfCameras();
        if (count < 2) {
            return;
        }
        // Cycles through the ids; with two cameras, 1 goes to 0. The camera is reopened only if it
        // is currently open, and otherwise the next onResume uses the new id.
        cameraId = (cameraId + 1) % count;
        if (camera != null) {
            closeCamera();
            openCamera();
        }
    }

    public void onResume() {
        // A second onResume while the camera is open does nothing.
        if (camera == null) {
            openCamera();
        }
    }

    public void onPause() {
        closeCamera();
    }

    private void openCamera() {
        try {
            camera = Camera.open(cameraId);
            Camera.Parameters params = camera.getParameters();
            Camera.Size size = choosePreviewSize(params.getSupportedPreviewSizes());
            if (size != null) {
                params.setPreviewSize(size.width, size.height);
            }
            params.setPreviewFormat(ImageFormat.NV21);
            List<String> focusModes = params.getSupportedFocusModes();
            if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            }
            camera.setParameters(params);
            // Reads back the size the camera reports, so the buffers and the conversion use the
            // real preview size even when choosePreviewSize found none.
            Camera.Size preview = camera.getParameters().getPreviewSize();
            previewWidth = preview.width;
            previewHeight = preview.height;
            rotation = computeRotation();
            // 预览帧走回调，不直接上屏
            previewTexture = new SurfaceTexture(0);
            camera.setPreviewTexture(previewTexture);
            // NV21 takes 12 bits per pixel, so 1280x720 needs 1382400 bytes. With two buffers the
            // camera can fill one while the other is processed, and frames arriving while both are
            // in use are dropped.
            int bufferSize = previewWidth * previewHeight * 3 / 2;
            camera.addCallbackBuffer(new byte[bufferSize]);
            camera.addCallbackBuffer(new byte[bufferSize]);
            camera.setPreviewCallbackWithBuffer(this);
            camera.startPreview();
        } catch (Exception e) {
            // Any failure releases whatever was opened and leaves camera null, so the next
            // onResume tries again.
            Logger.log(TAG, "open camera failed", e);
            closeCamera();
        }
    }

    private void closeCamera() {
        if (camera != null) {
            try {
                // The callback is removed before stopping, so no frame arrives during release.
                // Errors are ignored so that release always runs.
                camera.setPreviewCallbackWithBuffer(null);
                camera.stopPreview();
            } catch (Exception ignored) {
            }
            camera.release();
            camera = null;
        }
        if (previewTexture != null) {
            previewTexture.release();
            previewTexture = null;
        }
    }

    /**
     * 宽高比与视频相同且不小于视频的最小尺寸；没有就取面积最接近的
     */
    private Camera.Size choosePreviewSize(List<Camera.Size> sizes) {
        // With 1280x720 requested (ratio 1.78) and sizes 1920x1080, 1280x720 and 640x480, the
        // choice is 1280x720: the smallest size with a matching ratio and width at least 1280. If
        // only 1024x768 and 640x480 exist, the area differences of 135168 and 614400 give
        // 1024x768.
        if (sizes == null || sizes.isEmpty()) {
            return null;
        }
        Camera.Size best = null;
        float ratio = (float) videoWidth / videoHeight;
        for (Camera.Size s : sizes) {
            if (Math.abs((float) s.width / s.height - ratio) < 0.05f && s.width >= videoWidth
                    && (best == null || s.width < best.width)) {
                best = s;
            }
        }
        if (best == null) {
            int area = videoWidth * videoHeight;
            for (Camera.Size s : sizes) {
                if (best == null || Math.abs(s.width * s.height - area) < Math.abs(best.width * best.height - area)) {
                    best = s;
                }
            }
        }
        return best;
    }

    /**
     * For a front camera the display angle is added; for a back camera it is subtracted. Front
     * orientation 270 on an unrotated display gives 270, and back orientation 90 on a display at
     * 90 gives 0. The value is fixed when the camera opens, so a later display rotation counts
     * only after a reopen.
     */
    private int computeRotation() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int degrees = 0;
        switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return (info.orientation + degrees) % 360;
        }
        return (info.orientation - degrees + 360) % 360;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        if (data == null) {
            return;
        }
        int w = previewWidth;
        int h = previewHeight;
        if (yuvDataListener != null) {
            // The listener sees the raw, unrotated buffer that is handed back to the camera at the
            // end of this method, so it must copy anything it keeps.
            yuvDataListener.onYuvData(data, w, h, rotation, System.currentTimeMillis());
        }
        // 转正：顺时针转rotation度，90/270度时宽高互换
        byte[] frame = data;
        if (rotation == 90) {
            frame = YuvRotationUtils.rotate90(data, w, h);
        } else if (rotation == 270) {
            frame = YuvRotationUtils.rotate270(data, w, h);
        } else if (rotation == 180) {
            // The first turn gives an h x w image, so the second is called with (h, w) and returns
            // to w x h; that is why 180 keeps the size.
            frame = YuvRotationUtils.rotate90(YuvRotationUtils.rotate90(data, w, h), h, w);
        }
        // Only a 90 or 270 turn swaps the sides.
        if (frame != data && rotation != 180) {
            w = previewHeight;
            h = previewWidth;
        }
        // NV21 (VU交错) 转 I420 (Y, U, V 三个平面)
        int ySize = w * h;
        if (i420 == null || i420.length != ySize * 3 / 2) {
            i420 = new byte[ySize * 3 / 2];
        }
        System.arraycopy(frame, 0, i420, 0, ySize);
        int quarter = ySize / 4;
        for (int i = 0; i < quarter; i++) {
            i420[ySize + i] = frame[ySize + i * 2 + 1];
            i420[ySize + quarter + i] = frame[ySize + i * 2];
        }
        setYuvData(i420, w, h);
        if (cam != null) {
            // The buffer goes back to the camera last, after the listener and the conversion have
            // read it; returning it earlier would let the camera overwrite data still in use.
            cam.addCallbackBuffer(data);
        }
    }
}
