/*
 * Exercises parts of the singing recorder under Robolectric. It checks the record pipeline
 * helper's beauty level and the video composer's result for an empty segment list. It also checks
 * the make-page fragment restored without its songs, and the camera input's turning of a preview
 * frame from a front camera. Each test builds only the objects it needs, and the camera test
 * registers its camera info and display rotation through Robolectric shadows first.
 */
package com.melnodex.oldboy.sing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.hardware.Camera;
import android.support.v4.app.FragmentActivity;
import android.view.Surface;

import com.gallavia.ksing.camera.render.CameraInput;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import project.android.imageprocessing.FastImageProcessingPipeline;
import project.android.imageprocessing.output.ScreenEndpoint;
import project.android.imageprocessing.output.YUVOutput;

@RunWith(RobolectricTestRunner.class)
public class SingRecordPipelineTest {

    /**
     * Builds a helper from a camera input, a screen endpoint on a new pipeline and a YUV output,
     * passing null to the camera input and the output.
     */
    private static RecordPipelineHelper helper(Activity activity) {
        return new RecordPipelineHelper(activity, new CameraInput(null, activity),
                new ScreenEndpoint(new FastImageProcessingPipeline()), new YUVOutput(null));
    }

    @Test
    public void beautyLevelIsClampedAndKeptForTheNextRecording() {
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        RecordPipelineHelper first = helper(activity);
        assertEquals(0, first.getBeautyLevel());

        // 150 is above the top of the range, so the level comes back clamped to 100.
        first.setBeautyLevel(150);
        assertEquals(100, first.getBeautyLevel());
        first.setBeautyLevel(35);

        // A fresh helper on the same activity reads 35, so the level outlives the helper that set
        // it.
        assertEquals(35, helper(activity).getBeautyLevel());
    }

    @Test
    public void composingNoSegmentsFails() throws Exception {
        // The test waits on this latch for the finish callback and gives up after 5 seconds, which
        // fails the assertion.
        final CountDownLatch done = new CountDownLatch(1);
        // Starts true, so the last assertion passes only if the composer actually reports false.
        final boolean[] result = {true};
        VideoComposer composer = new VideoComposer(new ArrayList<String>(), "/tmp/sing-compose-none.mp4");
        composer.setComposeListener(new VideoComposer.ComposeCallback() {
            @Override
            public void onComposeFinished(boolean succeed) {
                result[0] = succeed;
                done.countDown();
            }

            @Override
            public void onComposeProgress(long ms, long maxMs) {
            }
        });
        composer.start();
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertFalse(result[0]);
    }

    @Test
    public void makePageRestoredWithoutItsSongsFinishes() {
        // the system restores a fragment through its no-argument constructor at create, its view at start
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).create();
        controller.get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new RecordMakeFragment()).commitNow();
        // Running the fragment through start, stop and destroy with no songs handed to it must
        // leave its host activity finishing.
        controller.start().stop().destroy();
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void reverseLandscapeFrameIsTurnedUpright() {
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        info.orientation = 270;
        // For a front camera, (270 + 270) mod 360 = 180, which is the turn the assertions at the
        // end expect.
        ShadowCamera.addCameraInfo(Camera.CameraInfo.CAMERA_FACING_FRONT, info);
        Shadows.shadowOf(activity.getWindowManager().getDefaultDisplay()).setRotation(Surface.ROTATION_270);
        final int[] size = new int[2];
        final byte[][] drawn = new byte[1][];
        // Overrides setYuvData to keep a copy of the frame it is handed, along with its width and
        // height.
        CameraInput camera = new CameraInput(null, activity) {
            @Override
            public void setYuvData(byte[] data, int width, int height) {
                drawn[0] = data.clone();
                size[0] = width;
                size[1] = height;
            }
        };
        camera.onResume();
        Camera.Size preview = Camera.open(Camera.CameraInfo.CAMERA_FACING_FRONT).getParameters().getPreviewSize();
        int ySize = preview.width * preview.height;
        // The frame has the YUV 4:2:0 size: a width times height luma plane plus half as many
        // chroma bytes. Only the luma plane is filled.
        byte[] frame = new byte[ySize * 3 / 2];
        for (int i = 0; i < ySize; i++) {
            // Each luma byte holds the low byte of its index, so the order of the pixels can be
            // checked after the turn.
            frame[i] = (byte) i;
        }
        camera.onPreviewFrame(frame, null);

        // turned by 180 degrees: same size, the last pixel comes first
        assertEquals(preview.width, size[0]);
        assertEquals(preview.height, size[1]);
        // A 180-degree turn moves the last luma byte to the front and the first luma byte to the
        // end.
        assertEquals(frame[ySize - 1], drawn[0][0]);
        assertEquals(frame[0], drawn[0][ySize - 1]);
    }
}
