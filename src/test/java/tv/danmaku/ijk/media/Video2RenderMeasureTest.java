/*
 * Checks how RenderMeasure sizes a 1920×1080 video in an exact 1000×1000 parent for each aspect
 * mode and at 90°; measure() sets the fields, runs one measure pass and returns the object for the
 * asserts.
 */
package tv.danmaku.ijk.media;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Video2RenderMeasureTest {

    private static RenderMeasure measure(int aspectRatio, int rotation) {
        RenderMeasure measure = new RenderMeasure();
        measure.videoWidth = 1920;
        measure.videoHeight = 1080;
        measure.videoRotation = rotation;
        measure.aspectRatio = aspectRatio;
        int spec = View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY);
        measure.measure(spec, spec);
        return measure;
    }

    @Test
    public void theVideoKeepsItsShapeFittedFilledOrRotated() {
        RenderMeasure fit = measure(RenderView.AR_ASPECT_FIT_PARENT, 0);
        assertEquals(1000, fit.measuredWidth);
        // 1000×1080/1920 = 562.5, and the expected height drops the fraction.
        assertEquals(562, fit.measuredHeight);

        RenderMeasure fill = measure(RenderView.AR_ASPECT_FILL_PARENT, 0);
        // Fill keeps the height at 1000, so the width is 1000×1920/1080 = 1777.7, truncated, which
        // overflows the parent.
        assertEquals(1777, fill.measuredWidth);
        assertEquals(1000, fill.measuredHeight);

        RenderMeasure rotated = measure(RenderView.AR_ASPECT_FIT_PARENT, 90);
        // At 90° the frame is treated as 1080×1920, so fit gives the first case with its sides
        // swapped.
        assertEquals(562, rotated.measuredWidth);
        assertEquals(1000, rotated.measuredHeight);

        RenderMeasure fourThree = measure(RenderView.AR_4_3_FIT_PARENT, 0);
        assertEquals(1000, fourThree.measuredWidth);
        // The 4:3 mode ignores the video's 16:9 and fits the width: 1000×3/4 = 750.
        assertEquals(750, fourThree.measuredHeight);

        RenderMeasure stretched = measure(RenderView.AR_MATCH_PARENT, 0);
        assertEquals(1000, stretched.measuredWidth);
        assertEquals(1000, stretched.measuredHeight);
    }
}
