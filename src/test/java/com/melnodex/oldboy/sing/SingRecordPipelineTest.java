package com.melnodex.oldboy.sing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.gallavia.ksing.camera.render.CameraInput;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import project.android.imageprocessing.FastImageProcessingPipeline;
import project.android.imageprocessing.output.ScreenEndpoint;
import project.android.imageprocessing.output.YUVOutput;

@RunWith(RobolectricTestRunner.class)
public class SingRecordPipelineTest {

    private static RecordPipelineHelper helper(Activity activity) {
        return new RecordPipelineHelper(activity, new CameraInput(null, activity),
                new ScreenEndpoint(new FastImageProcessingPipeline()), new YUVOutput(null));
    }

    @Test
    public void beautyLevelIsClampedAndKeptForTheNextRecording() {
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        RecordPipelineHelper first = helper(activity);
        assertEquals(0, first.getBeautyLevel());

        first.setBeautyLevel(150);
        assertEquals(100, first.getBeautyLevel());
        first.setBeautyLevel(35);

        assertEquals(35, helper(activity).getBeautyLevel());
    }

    @Test
    public void composingNoSegmentsFails() throws Exception {
        final CountDownLatch done = new CountDownLatch(1);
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
}
